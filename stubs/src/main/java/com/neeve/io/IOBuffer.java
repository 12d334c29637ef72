// Stand-in for the platform's IOBuffer (not the real one): native memory by address, on sun.misc.Unsafe.
package com.neeve.io;

import java.lang.ref.Cleaner;
import java.nio.ByteBuffer;

/**
 * A block of native memory, plus static helpers that read and write native memory by address and
 * offset. Values are in the machine's byte order.
 */
public final class IOBuffer {
    static final sun.misc.Unsafe U;
    static {
        try {
            final java.lang.reflect.Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            f.setAccessible(true);
            U = (sun.misc.Unsafe)f.get(null);
        }
        catch (ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }
    private static final Cleaner CLEANER = Cleaner.create();

    private final long _addr;
    private final int _length;

    private IOBuffer(int length) {
        final long addr = _addr = U.allocateMemory(Math.max(length, 1));
        _length = length;
        // the block is freed once the buffer is unreachable
        CLEANER.register(this, () -> U.freeMemory(addr));
    }

    public static IOBuffer create(int length) {
        return new IOBuffer(length);
    }

    public long getNativeAddress() {
        return _addr;
    }

    public int getLength() {
        return _length;
    }

    public void putFrom(int off, long srcAddr, int srcOff, int len) {
        copy(srcAddr, srcOff, _addr, off, len);
    }

    public void getTo(int off, long dstAddr, int dstOff, int len) {
        copy(_addr, off, dstAddr, dstOff, len);
    }

    /**
     * Grows a block allocated here to newCapacity, keeping its content; a block that is already
     * large enough is returned as it is. Address 0 allocates a new block. With zeroFill the added
     * bytes are zeroed.
     */
    public static long ensureMemoryBlockCapacity(long addr, int capacity, int newCapacity, boolean zeroFill) {
        if (addr != 0 && newCapacity <= capacity) return addr;
        final long grown = U.reallocateMemory(addr, newCapacity);
        if (zeroFill) U.setMemory(grown + capacity, newCapacity - capacity, (byte)0);
        return grown;
    }

    public static void freeMemoryBlock(long addr, int capacity) {
        U.freeMemory(addr);
    }

    public static void copy(long srcAddr, int srcOff, long dstAddr, int dstOff, int len) {
        U.copyMemory(srcAddr + srcOff, dstAddr + dstOff, len);
    }

    public static void putFrom(long addr, int off, byte[] src, int srcOff, int len) {
        U.copyMemory(src, sun.misc.Unsafe.ARRAY_BYTE_BASE_OFFSET + srcOff, null, addr + off, len);
    }

    public static void putFrom(long addr, int off, ByteBuffer src, int srcPos, int len) {
        for (int i = 0; i < len; i++) U.putByte(addr + off + i, src.get(srcPos + i));
    }

    public static void getTo(long addr, int off, byte[] dst, int dstOff, int len) {
        U.copyMemory(null, addr + off, dst, sun.misc.Unsafe.ARRAY_BYTE_BASE_OFFSET + dstOff, len);
    }

    /**
     * Copies len bytes into dst from its position on, and advances the position.
     */
    public static void getTo(long addr, int off, ByteBuffer dst, int len) {
        for (int i = 0; i < len; i++) dst.put(U.getByte(addr + off + i));
    }

    public static void putASCIICharSequence(long addr, int off, CharSequence val) {
        for (int i = 0; i < val.length(); i++) U.putByte(addr + off + i, (byte)val.charAt(i));
    }

    public static void putByte(long addr, int off, byte val) {U.putByte(addr + off, val);}
    public static byte getByte(long addr, int off) {return U.getByte(addr + off);}
    public static void putShort(long addr, int off, short val) {U.putShort(addr + off, val);}
    public static short getShort(long addr, int off) {return U.getShort(addr + off);}
    public static void putInt(long addr, int off, int val) {U.putInt(addr + off, val);}
    public static int getInt(long addr, int off) {return U.getInt(addr + off);}
    public static void putLong(long addr, int off, long val) {U.putLong(addr + off, val);}
    public static long getLong(long addr, int off) {return U.getLong(addr + off);}
    public static void putDouble(long addr, int off, double val) {U.putDouble(addr + off, val);}
    public static double getDouble(long addr, int off) {return U.getDouble(addr + off);}
}
