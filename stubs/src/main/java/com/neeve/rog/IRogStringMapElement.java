// Stand-in for the platform's IRogStringMapElement (not the real one): a node that a string-keyed map holds.
package com.neeve.rog;

public interface IRogStringMapElement {
}
