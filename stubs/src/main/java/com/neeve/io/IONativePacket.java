// Stand-in for the platform's IONativePacket (not the real one): a region of native memory.
package com.neeve.io;

public final class IONativePacket {
    public long addr;
    public int offset;
    public int length;
}
