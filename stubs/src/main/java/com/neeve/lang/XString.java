// Stand-in for the platform's XString (not the real one): a mutable one-byte-per-char string with content equality.
package com.neeve.lang;

import com.neeve.io.IOBuffer;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A string of one byte per char, reusable without allocation. It starts null; a set makes it hold a
 * value and clear makes it null again. Two XStrings are equal when they hold the same bytes, so an
 * XString can key a hash map. One made from a String is immutable.
 */
public class XString {
    private byte[] _bytes;
    private int _length;
    private boolean _null = true;
    private boolean _immutable;

    protected XString(int capacity) {
        _bytes = new byte[capacity];
    }

    public static XString create() {
        return new XString(16);
    }

    public static XString create(int capacity) {
        return new XString(capacity);
    }

    public static XString create(String val) {
        final XString x = new XString(val.length());
        x.setFrom(val);
        x._immutable = true;
        return x;
    }

    private final byte[] mutable(int capacity) {
        if (_immutable) throw new IllegalStateException("xstring is immutable");
        if (capacity > _bytes.length) _bytes = Arrays.copyOf(_bytes, Math.max(capacity, _bytes.length * 2));
        _null = false;
        return _bytes;
    }

    public final boolean isNull() {
        return _null;
    }

    public final boolean hasValue() {
        return !_null;
    }

    public final boolean isImmutable() {
        return _immutable;
    }

    /**
     * Makes the string null; with release its storage is dropped as well.
     */
    public final void clear(boolean release) {
        mutable(0);
        _null = true;
        _length = 0;
        if (release) _bytes = new byte[0];
    }

    public final void clear() {
        clear(false);
    }

    public final int serializedLength() {
        return _length;
    }

    /**
     * Writes the bytes to native memory and returns how many were written.
     */
    public final int getTo(long addr, int off) {
        IOBuffer.putFrom(addr, off, _bytes, 0, _length);
        return _length;
    }

    public final void getTo(XString dst) {
        dst.setFrom(this);
    }

    public final void setFrom(CharSequence val) {
        if (val == null) {
            clear();
            return;
        }
        final byte[] b = mutable(val.length());
        for (int i = 0; i < val.length(); i++) b[i] = (byte)val.charAt(i);
        _length = val.length();
    }

    public final void setFrom(String val) {
        setFrom((CharSequence)val);
    }

    /**
     * Sets the decimal text of the value.
     */
    public final void setFrom(long val) {
        setFrom(Long.toString(val));
    }

    public final void setFrom(byte[] val, int off, int len) {
        System.arraycopy(val, off, mutable(len), 0, len);
        _length = len;
    }

    public final void setFrom(XString val) {
        if (val == null || val._null) clear();
        else setFrom(val._bytes, 0, val._length);
    }

    final void setFrom(long addr, int off, int len) {
        IOBuffer.getTo(addr, off, mutable(len), 0, len);
        _length = len;
    }

    public final void append(XString val) {
        System.arraycopy(val._bytes, 0, mutable(_length + val._length), _length, val._length);
        _length += val._length;
    }

    public final void append(String val) {
        final byte[] b = mutable(_length + val.length());
        for (int i = 0; i < val.length(); i++) b[_length + i] = (byte)val.charAt(i);
        _length += val.length();
    }

    /**
     * The value, or null when the string is null.
     */
    public final String getValue() {
        return _null ? null : getAsString();
    }

    public final String getAsString() {
        return new String(_bytes, 0, _length, StandardCharsets.ISO_8859_1);
    }

    @Override
    public final boolean equals(Object o) {
        return o instanceof XString && ((XString)o)._null == _null && Arrays.equals(_bytes, 0, _length, ((XString)o)._bytes, 0, ((XString)o)._length);
    }

    @Override
    public final int hashCode() {
        int h = 1;
        for (int i = 0; i < _length; i++) h = 31 * h + _bytes[i];
        return h;
    }

    @Override
    public final String toString() {
        return getAsString();
    }
}
