// Stand-in for the platform's IRogFieldReflector (not the real one): reads and writes one field of a node type.
package com.neeve.rog;

import com.neeve.lang.XString;

public interface IRogFieldReflector<N, T> {
    T getValue(N node);

    void setValue(N node, T value);

    boolean hasValue(N node);

    /**
     * Appends the field's value to target; false when the field has no value.
     */
    boolean appendValueTo(N node, XString target);
}
