// Stand-in for the platform's XStringIterator (not the real one): walks a repeated string field.
package com.neeve.lang;

public interface XStringIterator {
    boolean hasNext();

    /**
     * Copies the next string into dst.
     */
    void nextInto(XString dst);
}
