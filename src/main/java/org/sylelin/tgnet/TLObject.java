package org.sylelin.tgnet;

/**
 * Base of every TL schema object: reads its fields from a stream after the constructor id
 * ({@link #readParams}) and writes its constructor id and fields ({@link #serializeToStream}).
 * A request answers with the object {@link #deserializeResponse} reads.
 */
public class TLObject {

    /** Id written in place of an absent (null) object field. */
    public static final int NULL_CONSTRUCTOR = 0x25cbfc4f;

    public boolean disableFree = false;

    public TLObject() {
    }

    public void readParams(InputSerializedData stream, boolean exception) {
    }

    /** Writes the constructor id, then the fields. */
    public void serializeToStream(OutputSerializedData stream) {
        stream.writeInt32(classId());
        writeParams(stream);
    }

    /** Writes the fields that {@link #readParams} reads back. */
    protected void writeParams(OutputSerializedData stream) {
    }

    /** The constructor id this object is written with. */
    public int classId() {
        return 0;
    }

    public TLObject deserializeResponse(InputSerializedData stream, int constructor, boolean exception) {
        return null;
    }

    public void freeResources() {
    }

    /** Bytes {@link #serializeToStream} writes. */
    public int getObjectSize() {
        SerializedData byteBuffer = new SerializedData(true);
        serializeToStream(byteBuffer);
        return byteBuffer.length();
    }

    public static boolean hasFlag(int flags, int flag) {
        return (flags & flag) != 0;
    }

    public static int setFlag(int flags, int flag, boolean value) {
        return value ? (flags | flag) : (flags & ~flag);
    }

    /** Reads an object field that {@link #writeNullable} wrote; null for the null marker. */
    public static <T> T readNullable(InputSerializedData stream, boolean exception, Reader<T> reader) {
        int constructor = stream.readInt32(exception);
        if (constructor == NULL_CONSTRUCTOR) {
            return null;
        }
        return reader.read(stream, constructor, exception);
    }

    /** Writes an object field, or the null marker for none. */
    public static void writeNullable(OutputSerializedData stream, TLObject object) {
        if (object == null) {
            stream.writeInt32(NULL_CONSTRUCTOR);
        } else {
            object.serializeToStream(stream);
        }
    }

    /** Ends a TLdeserialize: reads the fields of a known constructor, or reports an unknown one. */
    public static <T extends TLObject> T finish(T result, InputSerializedData stream, int constructor, boolean exception, String type) {
        if (result == null) {
            if (exception) {
                throw new RuntimeException(String.format("can't parse magic %x in %s", constructor, type));
            }
            return null;
        }
        result.readParams(stream, exception);
        return result;
    }

    /** Writes a string field that may be absent (null): a presence flag, then the string. */
    public static void writeNullableString(OutputSerializedData stream, String value) {
        stream.writeBool(value != null);
        if (value != null) {
            stream.writeString(value);
        }
    }

    public static String readNullableString(InputSerializedData stream, boolean exception) {
        return stream.readBool(exception) ? stream.readString(exception) : null;
    }

    /** Writes a bytes field that may be absent (null): a presence flag, then the bytes. */
    public static void writeNullableBytes(OutputSerializedData stream, byte[] value) {
        stream.writeBool(value != null);
        if (value != null) {
            stream.writeByteArray(value);
        }
    }

    public static byte[] readNullableBytes(InputSerializedData stream, boolean exception) {
        return stream.readBool(exception) ? stream.readByteArray(exception) : null;
    }

    /** Reads a vector answer of a request. */
    public static Vector readVectorResponse(InputSerializedData stream, int constructor, boolean exception, Reader<? extends TLObject> reader) {
        Vector vector = new Vector(reader::read);
        if (constructor != Vector.constructor) {
            if (exception) {
                throw new RuntimeException(String.format("wrong Vector magic, got %x", constructor));
            }
            return null;
        }
        vector.readParams(stream, exception);
        return vector;
    }

    /** Reads a vector answer of plain values ("int", "long", "string" or "bytes"). */
    public static Vector readPrimitiveVectorResponse(InputSerializedData stream, int constructor, boolean exception, String type) {
        if (constructor != Vector.constructor) {
            if (exception) {
                throw new RuntimeException(String.format("wrong Vector magic, got %x", constructor));
            }
            return null;
        }
        Vector vector = new Vector();
        int count = stream.readInt32(exception);
        for (int a = 0; a < count; a++) {
            switch (type) {
                case "int": vector.objects.add(stream.readInt32(exception)); break;
                case "long": vector.objects.add(stream.readInt64(exception)); break;
                case "string": vector.objects.add(stream.readString(exception)); break;
                default: vector.objects.add(stream.readByteArray(exception)); break;
            }
        }
        return vector;
    }

    /** Reads one element of a vector from its constructor id. */
    public interface Reader<T> {
        T read(InputSerializedData stream, int constructor, boolean exception);
    }
}
