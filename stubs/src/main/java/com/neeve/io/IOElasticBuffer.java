// Stand-in for the platform's IOElasticBuffer (not the real one): a native buffer that grows to the length set on it.
package com.neeve.io;

public final class IOElasticBuffer {
    private IOBuffer _buffer = IOBuffer.create(64);
    private int _length;

    /**
     * Grows the backing buffer when needed, keeping the content up to the old length.
     */
    public void setLength(int length) {
        if (length > _buffer.getLength()) {
            final IOBuffer grown = IOBuffer.create(Math.max(length, _buffer.getLength() * 2));
            grown.putFrom(0, _buffer.getNativeAddress(), 0, _length);
            _buffer = grown;
        }
        _length = length;
    }

    public int getLength() {
        return _length;
    }

    /**
     * The buffer that holds the bytes; it is replaced when the length grows past its size.
     */
    public IOBuffer getBackingBufferUnsafe() {
        return _buffer;
    }

    /**
     * The content always starts at the backing buffer's first byte.
     */
    public int getOffset() {
        return 0;
    }
}
