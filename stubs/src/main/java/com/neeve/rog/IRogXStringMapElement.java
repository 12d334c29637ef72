// Stand-in for the platform's IRogXStringMapElement (not the real one): a map element that carries its own XString key.
package com.neeve.rog;

import com.neeve.lang.XString;

public interface IRogXStringMapElement {
    void setXStringMapKey(XString key);

    XString getXStringMapKey();
}
