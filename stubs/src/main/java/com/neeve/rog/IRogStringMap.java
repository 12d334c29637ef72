// Stand-in for the platform's IRogStringMap (not the real one): a string-keyed map of nodes.
package com.neeve.rog;

public interface IRogStringMap<V> {
}
