// Stand-in for the platform's IRogCopyableNode (not the real one): a node that can copy itself.
package com.neeve.rog;

public interface IRogCopyableNode<T> {
    T copy();
}
