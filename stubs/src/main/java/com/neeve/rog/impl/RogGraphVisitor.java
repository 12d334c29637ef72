// Stand-in for the platform's RogGraphVisitor (not the real one): visits the fields of nodes.
package com.neeve.rog.impl;

public interface RogGraphVisitor {
    void visitField(RogNode node, String name, Object value);
}
