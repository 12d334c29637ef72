// Stand-in for the platform's RogTransactionalField (not the real one): the base of a node type's field reflectors.
package com.neeve.rog.impl;

import com.neeve.rog.IRogFieldReflector;

public abstract class RogTransactionalField<N, T> implements IRogFieldReflector<N, T> {
    private final int _id;
    private final String _name;

    /**
     * The owner and value classes and the last argument describe the field to tools; the
     * reflector itself only keeps its id and name.
     */
    protected RogTransactionalField(int id, String name, Class<N> owner, String propertyName, Class<T> type, Object extra) {
        _id = id;
        _name = name;
    }

    @Override
    public String toString() {
        return _name + "#" + _id;
    }
}
