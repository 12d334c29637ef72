// Stand-in for the platform's IXStringFactory (not the real one): makes XStrings of a given type.
package com.neeve.lang;

public interface IXStringFactory<T extends XString> {
    T create(boolean immutable);
}
