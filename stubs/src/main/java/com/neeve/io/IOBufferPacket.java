// Stand-in for the platform's IOBufferPacket (not the real one): a region of an IOBuffer.
package com.neeve.io;

public final class IOBufferPacket {
    public IOBuffer buf;
    public int offset;
    public int length;
}
