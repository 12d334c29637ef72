// Stand-in for the platform's IRogNode (not the real one): a node of the application's object graph.
package com.neeve.rog;

public interface IRogNode {
}
