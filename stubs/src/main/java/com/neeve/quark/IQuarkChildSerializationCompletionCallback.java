// Stand-in for the platform's IQuarkChildSerializationCompletionCallback (not the real one): told where a nested entity's encoding ends.
package com.neeve.quark;

public interface IQuarkChildSerializationCompletionCallback {
    /**
     * absoluteEndOffset is the offset in the parent's buffer just past the child's last byte.
     */
    void childSerializeComplete(int absoluteEndOffset);
}
