// Stand-in for the platform's IRogContainerNode (not the real one): a node that holds other nodes.
package com.neeve.rog;

public interface IRogContainerNode extends IRogNode {
}
