// Stand-in for the platform's XIntSequence (not the real one): a sequence of ints.
package com.neeve.lang;

public interface XIntSequence {
    XIntIterator iterator();
}
