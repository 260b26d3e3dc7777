/*
 * Adds to SerializedData only these constructors and reuse. All reading and writing is inherited.
 */
package org.sylelin.tgnet;

import java.nio.ByteBuffer;

/**
 * A TL stream over a byte buffer that callers hand back with {@link #reuse()} when done (the
 * database hands out stored objects in one).
 */
public class NativeByteBuffer extends SerializedData {

    public NativeByteBuffer(int size) {
        super(size);
    }

    public NativeByteBuffer(boolean calculate) {
        super(calculate);
    }

    public NativeByteBuffer(byte[] data) {
        super(data);
    }

    public NativeByteBuffer(ByteBuffer buffer) {
        super(buffer);
    }

    /** Gives the buffer back; it is not read after this. */
    public void reuse() {
        // An empty buffer replaces the old one, so later reads find no bytes and either throw or
        // return zero, depending on their exception flag.
        buffer = ByteBuffer.allocate(0);
    }
}
