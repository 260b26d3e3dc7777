/*
 * Reading side of the TL streams. In SerializedData, the exception flag chooses between throwing
 * when bytes run short and returning zero, false or an empty array.
 */
package org.sylelin.tgnet;

/** A stream TL objects are read from. */
public interface InputSerializedData {
    int readInt32(boolean exception);

    long readInt64(boolean exception);

    boolean readBool(boolean exception);

    byte readByte(boolean exception);

    void readBytes(byte[] b, boolean exception);

    byte[] readData(int count, boolean exception);

    String readString(boolean exception);

    byte[] readByteArray(boolean exception);

    double readDouble(boolean exception);

    float readFloat(boolean exception);

    int remaining();

    int getPosition();

    void skip(int count);
}
