// Stand-in for the platform's XStringDeserializer (not the real one): reads a string from a region of native memory.
package com.neeve.lang;

import com.neeve.io.IOBuffer;

public final class XStringDeserializer {
    private long _addr;
    private int _offset;
    private int _length;

    public static XStringDeserializer create() {
        return new XStringDeserializer();
    }

    public XStringDeserializer init(long addr, int off, int len) {
        _addr = addr;
        _offset = off;
        _length = len;
        return this;
    }

    public int serializedLength() {
        return _length;
    }

    /**
     * Copies the bytes to native memory and returns how many were copied.
     */
    public int getTo(long addr, int off) {
        IOBuffer.copy(_addr, _offset, addr, off, _length);
        return _length;
    }

    public void getTo(XString dst) {
        dst.setFrom(_addr, _offset, _length);
    }
}
