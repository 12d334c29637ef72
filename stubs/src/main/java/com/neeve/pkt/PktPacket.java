// Stand-in for the platform's PktPacket (not the real one): a typed packet whose body holds bytes.
package com.neeve.pkt;

import com.neeve.io.IOBuffer;
import com.neeve.io.IOElasticBuffer;

public final class PktPacket {
    /**
     * The packet's content, as bytes in an elastic native buffer.
     */
    public static final class Body {
        private final IOElasticBuffer _buffer = new IOElasticBuffer();

        /**
         * The body holds nothing but its bytes, so there is nothing to bring up to date.
         */
        public void sync() {
        }

        public IOElasticBuffer getBuffer() {
            return _buffer;
        }

        /**
         * Replaces the content with len bytes of native memory.
         */
        public void deserialize(long addr, int off, int len) {
            _buffer.setLength(len);
            IOBuffer.copy(addr, off, _buffer.getBackingBufferUnsafe().getNativeAddress(), 0, len);
        }

        public void putFrom(Body other) {
            deserialize(other._buffer.getBackingBufferUnsafe().getNativeAddress(), other._buffer.getOffset(), other._buffer.getLength());
        }
    }

    private Body _body = new Body();

    public Body getBody() {
        if (_body == null) throw new IllegalStateException("packet is disposed");
        return _body;
    }

    /**
     * Releases the body; the packet can't be used afterwards.
     */
    public void dispose() {
        _body = null;
    }
}
