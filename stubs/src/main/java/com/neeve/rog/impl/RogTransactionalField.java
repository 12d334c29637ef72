// Stand-in for the platform's RogTransactionalField (not the real one): the base of a node type's field reflectors.
package com.neeve.rog.impl;

import com.neeve.rog.IRogFieldReflector;

public abstract class RogTransactionalField<N, T> implements IRogFieldReflector<N, T> {
    /**
     * The arguments describe the field to tools; the reflector itself needs none of them.
     */
    protected RogTransactionalField(int id, String name, Class<N> owner, String propertyName, Class<T> type, Object extra) {
    }
}
