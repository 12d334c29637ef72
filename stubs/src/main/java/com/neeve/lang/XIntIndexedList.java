// Stand-in for the platform's XIntIndexedList (not the real one): a reusable growable list of ints.
package com.neeve.lang;

import java.util.Arrays;

public final class XIntIndexedList implements XIntSequence {
    private int[] _values = new int[8];
    private int _size;

    public static XIntIndexedList newInstance() {
        return new XIntIndexedList();
    }

    public void clear() {
        _size = 0;
    }

    public void add(int val) {
        if (_size == _values.length) _values = Arrays.copyOf(_values, _size * 2);
        _values[_size++] = val;
    }

    @Override
    public XIntIterator iterator() {
        return new XIntIterator() {
            private int _next;

            @Override
            public boolean hasNext() {
                return _next < _size;
            }

            @Override
            public int next() {
                return _values[_next++];
            }
        };
    }
}
