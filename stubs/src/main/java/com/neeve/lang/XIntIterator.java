// Stand-in for the platform's XIntIterator (not the real one): walks a sequence of ints.
package com.neeve.lang;

public interface XIntIterator {
    boolean hasNext();

    int next();
}
