package com.galnedex.libad;

import java.util.Arrays;

/**
 * A read-only view of length bytes of an array, starting at an offset. Offsets of the accessors
 * are relative to the start of the record; reading past its end throws.
 */
public class ByteRecord {
    protected final byte[] data;
    protected final int offset;
    protected int length;

    public ByteRecord(byte[] data) {
        this(data, 0, data.length);
    }

    public ByteRecord(ByteRecord other) {
        this(other.data, other.offset, other.length);
    }

    protected ByteRecord(byte[] data, int offset, int length) {
        if (offset < 0 || length < 0 || offset + length > data.length)
            throw new IndexOutOfBoundsException("record " + offset + "+" + length + " outside " + data.length + " bytes");
        this.data = data;
        this.offset = offset;
        this.length = length;
    }

    public int length() {
        return length;
    }

    public int getDataUInt8(int offset) {
        return data[index(offset, 1)] & 0xff;
    }

    public int getDataUInt16Le(int offset) {
        int i = index(offset, 2);
        return (data[i] & 0xff) | (data[i + 1] & 0xff) << 8;
    }

    public long getDataUInt32Le(int offset) {
        int i = index(offset, 4);
        return (data[i] & 0xffL) | (data[i + 1] & 0xffL) << 8 | (data[i + 2] & 0xffL) << 16 | (data[i + 3] & 0xffL) << 24;
    }

    /** The bytes from offset on, length of them, as a record over the same array. */
    public ByteRecord getSlice(int offset, int length) {
        if (offset < 0 || length < 0 || offset + length > this.length)
            throw new IndexOutOfBoundsException("slice " + offset + "+" + length + " outside a record of " + this.length);
        return new ByteRecord(data, this.offset + offset, length);
    }

    /** A copy of the record's bytes. */
    public byte[] getBytes() {
        return Arrays.copyOfRange(data, offset, offset + length);
    }

    private int index(int offset, int size) {
        if (offset < 0 || offset + size > length)
            throw new IndexOutOfBoundsException("offset " + offset + " outside a record of " + length);
        return this.offset + offset;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(getClass().getSimpleName()).append('[').append(length).append("]:");
        for (int i = 0; i < length; i++)
            sb.append(String.format(" %02x", data[offset + i] & 0xff));
        return sb.toString();
    }
}
