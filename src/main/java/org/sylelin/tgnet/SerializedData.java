/*
 * Implements both TL stream interfaces over one ByteBuffer in little-endian order. Writers go
 * through reserve, which grows the buffer or, in calculate mode, only adds to len. Readers go
 * through has, which either throws or returns a default when bytes run short. Byte arrays and
 * strings use the TL framing of a length header plus zero padding to a 4-byte boundary, written by
 * writeByteArray and undone by readByteArray. The out flag, set by the size-based constructors,
 * tells toByteArray whether the content ends at the position or the limit.
 */
package org.sylelin.tgnet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * TL stream over a little-endian byte buffer: reads from given bytes, or writes into a buffer that
 * grows; in calculate mode it only counts the bytes written.
 */
public class SerializedData implements InputSerializedData, OutputSerializedData {

    /**
     * Written and read as 4-byte ints, so a bool takes 4 bytes on the stream.
     */
    public static final int BOOL_TRUE = 0x5e2f23fd;
    public static final int BOOL_FALSE = 0x7b6bca63;

    /**
     * Public and replaceable: reserve swaps in a larger buffer, and NativeByteBuffer.reuse swaps
     * in an empty one.
     */
    public ByteBuffer buffer;
    private boolean justCalc;
    private int len;
    private boolean out;

    public SerializedData() {
        this(64);
    }

    public SerializedData(int size) {
        // At least 16 bytes, so SerializedData(0) still starts with room.
        buffer = ByteBuffer.allocate(Math.max(size, 16)).order(ByteOrder.LITTLE_ENDIAN);
        out = true;
    }

    public SerializedData(boolean calculate) {
        this(16);
        // The 16-byte buffer is allocated but never written, since reserve returns false in this
        // mode.
        justCalc = calculate;
    }

    public SerializedData(byte[] data) {
        buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * order() changes the passed buffer itself, so its owner sees little-endian order too.
     */
    protected SerializedData(ByteBuffer buffer) {
        this.buffer = buffer.order(ByteOrder.LITTLE_ENDIAN);
    }

    /** Bytes written so far (counted in calculate mode). */
    public int length() {
        return justCalc ? len : buffer.position();
    }

    public int limit() {
        return buffer.limit();
    }

    public void cleanup() {
    }

    /** The written bytes, or all bytes of a buffer made for reading. */
    public byte[] toByteArray() {
        if (justCalc) {
            return new byte[0];
        }
        // A reading buffer copies all its data up to the limit, however much has been read.
        // array() needs a heap-backed buffer.
        int end = out ? buffer.position() : buffer.limit();
        byte[] result = new byte[end];
        System.arraycopy(buffer.array(), buffer.arrayOffset(), result, 0, end);
        return result;
    }

    private boolean reserve(int count) {
        if (justCalc) {
            len += count;
            return false;
        }
        if (buffer.remaining() < count) {
            // Grows to at least double, or to enough for this write: capacity 16 with 14 bytes
            // written and an 8-byte write gives max(32, 22) = 32.
            int capacity = Math.max(buffer.capacity() * 2, buffer.position() + count);
            ByteBuffer grown = ByteBuffer.allocate(capacity).order(ByteOrder.LITTLE_ENDIAN);
            // flip limits the copy to the bytes written so far, and after put the new buffer's
            // position sits just past them.
            buffer.flip();
            grown.put(buffer);
            buffer = grown;
        }
        return true;
    }

    private boolean has(int count, boolean exception, String what) {
        if (buffer.remaining() >= count) {
            return true;
        }
        if (exception) {
            throw new RuntimeException(what + " error: buffer underflow");
        }
        return false;
    }

    @Override
    public void writeInt32(int x) {
        if (reserve(4)) buffer.putInt(x);
    }

    @Override
    public void writeInt64(long x) {
        if (reserve(8)) buffer.putLong(x);
    }

    @Override
    public void writeBool(boolean value) {
        writeInt32(value ? BOOL_TRUE : BOOL_FALSE);
    }

    @Override
    public void writeByte(int b) {
        if (reserve(1)) buffer.put((byte) b);
    }

    @Override
    public void writeBytes(byte[] b) {
        writeBytes(b, 0, b.length);
    }

    @Override
    public void writeBytes(byte[] b, int offset, int count) {
        if (reserve(count)) buffer.put(b, offset, count);
    }

    /** TL bytes: a 1-byte length (or 254 and a 3-byte length), the bytes, zero padding to 4. */
    @Override
    public void writeByteArray(byte[] b) {
        if (b == null) {
            b = new byte[0];
        }
        int header;
        // Up to 253 bytes fit a one-byte length. The value 254 marks the long form with a 3-byte
        // little-endian length. E.g. 300 bytes are written as 254, 0x2C, 0x01, 0x00 and then the
        // data, 304 bytes in all with no padding.
        if (b.length <= 253) {
            writeByte(b.length);
            header = 1;
        } else {
            writeByte(254);
            // writeByte keeps only the low 8 bits of each shifted length.
            writeByte(b.length);
            writeByte(b.length >> 8);
            writeByte(b.length >> 16);
            header = 4;
        }
        writeBytes(b);
        int total = header + b.length;
        // Pads header plus data to a multiple of 4: 5 bytes take 1 + 5 = 6 and get 2 zero bytes, 8
        // in all. In calculate mode the same calls add 8 to len.
        while (total % 4 != 0) {
            writeByte(0);
            total++;
        }
    }

    @Override
    public void writeString(String s) {
        // null is written like the empty string: a zero length byte and three padding bytes.
        writeByteArray(s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void writeDouble(double d) {
        // Raw bits keep the exact bit pattern, NaN payload included.
        writeInt64(Double.doubleToRawLongBits(d));
    }

    @Override
    public void writeFloat(float f) {
        writeInt32(Float.floatToRawIntBits(f));
    }

    @Override
    public int getPosition() {
        return justCalc ? len : buffer.position();
    }

    /**
     * Moves only the buffer position, so in calculate mode len is unaffected.
     */
    public void setPosition(int position) {
        buffer.position(position);
    }

    @Override
    public void skip(int count) {
        if (justCalc) {
            len += count;
        } else {
            buffer.position(buffer.position() + count);
        }
    }

    @Override
    public int remaining() {
        return buffer.remaining();
    }

    @Override
    public int readInt32(boolean exception) {
        // On underflow without exception nothing is consumed, and 0 is returned.
        return has(4, exception, "read int32") ? buffer.getInt() : 0;
    }

    @Override
    public long readInt64(boolean exception) {
        return has(8, exception, "read int64") ? buffer.getLong() : 0;
    }

    @Override
    public boolean readBool(boolean exception) {
        // With exception false, a short stream or an unknown value gives false. With exception
        // true, readInt32 throws on underflow and an unknown value throws here.
        int constructor = readInt32(exception);
        if (constructor == BOOL_TRUE) {
            return true;
        }
        if (constructor != BOOL_FALSE && exception) {
            throw new RuntimeException("Not bool value!");
        }
        return false;
    }

    @Override
    public byte readByte(boolean exception) {
        return has(1, exception, "read byte") ? buffer.get() : 0;
    }

    @Override
    public void readBytes(byte[] b, boolean exception) {
        // Without enough bytes and no exception, b stays as it was, so readData returns zeros.
        if (has(b.length, exception, "read bytes")) buffer.get(b);
    }

    @Override
    public byte[] readData(int count, boolean exception) {
        byte[] result = new byte[count];
        readBytes(result, exception);
        return result;
    }

    @Override
    public byte[] readByteArray(boolean exception) {
        if (!has(1, exception, "read byte array")) {
            return new byte[0];
        }
        int header = 1;
        // & 0xff reads the byte as unsigned, so 254 isn't seen as -2.
        int length = buffer.get() & 0xff;
        // Both 254 and 255 switch to the 3-byte length.
        if (length >= 254) {
            if (!has(3, exception, "read byte array")) {
                return new byte[0];
            }
            length = (buffer.get() & 0xff) | ((buffer.get() & 0xff) << 8) | ((buffer.get() & 0xff) << 16);
            header = 4;
        }
        if (!has(length, exception, "read byte array")) {
            return new byte[0];
        }
        byte[] result = new byte[length];
        buffer.get(result);
        int total = header + length;
        // Padding is skipped only while bytes remain, so data that ends without its padding still
        // reads.
        while (total % 4 != 0 && buffer.hasRemaining()) {
            buffer.get();
            total++;
        }
        return result;
    }

    @Override
    public String readString(boolean exception) {
        // A failed read gives the empty string.
        return new String(readByteArray(exception), StandardCharsets.UTF_8);
    }

    @Override
    public double readDouble(boolean exception) {
        return Double.longBitsToDouble(readInt64(exception));
    }

    @Override
    public float readFloat(boolean exception) {
        return Float.intBitsToFloat(readInt32(exception));
    }
}
