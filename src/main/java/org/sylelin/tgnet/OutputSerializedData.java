/*
 * Writing side of the TL streams, implemented by SerializedData, which in calculate mode only
 * counts bytes. getPosition reports how many bytes have been written.
 */
package org.sylelin.tgnet;

/** A stream TL objects are written to. */
public interface OutputSerializedData {
    void writeInt32(int x);

    void writeInt64(long x);

    void writeBool(boolean value);

    void writeByte(int b);

    void writeBytes(byte[] b);

    void writeBytes(byte[] b, int offset, int count);

    void writeByteArray(byte[] b);

    void writeString(String s);

    void writeDouble(double d);

    void writeFloat(float f);

    int getPosition();
}
