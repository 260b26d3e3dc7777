/*
 * Encodes lists as a 32-bit vector id, a 32-bit count, then the elements in order. The instance
 * form fills objects from a stream already past the vector id, and it writes back elements of
 * mixed kinds. The static helpers read and write typed lists inside other objects' params. Object
 * lists go through a TLObject.Reader that is given each element's id. Primitive lists are read
 * only after readHeader has checked the vector id. Writers always emit the id and a count, and the
 * count is 0 for a null list.
 */
package org.sylelin.tgnet;

import java.util.ArrayList;

/**
 * A bare TL vector answered by a request: its elements, read one by one with a
 * {@link TLDeserializer}.
 */
public class Vector extends TLObject {
    public static final int constructor = 0x1cb5c415;

    /**
     * Typed as Object so that serializeToStream can write TLObjects next to boxed Integer, Long,
     * String and byte[] values; readParams only ever adds TLObjects.
     */
    public final ArrayList<Object> objects = new ArrayList<>();
    private final TLDeserializer itemDeserializer;

    public Vector() {
        this(null);
    }

    public Vector(TLDeserializer itemDeserializer) {
        this.itemDeserializer = itemDeserializer;
    }

    /** Builds one element from its constructor id. */
    public interface TLDeserializer {
        TLObject deserialize(InputSerializedData stream, int constructor, boolean exception);
    }

    @Override
    public void readParams(InputSerializedData stream, boolean exception) {
        // Starts at the count: this path does not read the vector id, whereas the static
        // deserialize reads and checks it first.
        int count = stream.readInt32(exception);
        for (int a = 0; a < count; a++) {
            // Each element carries its own 32-bit constructor id, read here and handed to the
            // deserializer to choose the element type.
            TLObject object = itemDeserializer.deserialize(stream, stream.readInt32(exception), exception);
            if (object == null) {
                // A null element ends the read and keeps the elements added so far; the remaining
                // elements stay unread in the stream, and no error is raised here.
                return;
            }
            objects.add(object);
        }
    }

    @Override
    public void serializeToStream(OutputSerializedData stream) {
        stream.writeInt32(constructor);
        stream.writeInt32(objects.size());
        for (Object object : objects) {
            if (object instanceof TLObject) {
                ((TLObject) object).serializeToStream(stream);
            } else if (object instanceof Integer) {
                stream.writeInt32((Integer) object);
            } else if (object instanceof Long) {
                stream.writeInt64((Long) object);
            } else if (object instanceof String) {
                stream.writeString((String) object);
            } else if (object instanceof byte[]) {
                stream.writeByteArray((byte[]) object);
            }
        }
    }

    /** Reads a vector of objects (constructor id, count, elements); an empty list on a wrong id. */
    public static <T extends TLObject> ArrayList<T> deserialize(InputSerializedData stream, TLObject.Reader<T> reader, boolean exception) {
        ArrayList<T> result = new ArrayList<>();
        int magic = stream.readInt32(exception);
        // On a wrong id the count is never read. With exception set, the message shows the id in
        // hex: a read of 0x12 gives "wrong Vector magic, got 12".
        if (magic != constructor) {
            if (exception) {
                throw new RuntimeException(String.format("wrong Vector magic, got %x", magic));
            }
            return result;
        }
        int count = stream.readInt32(exception);
        for (int a = 0; a < count; a++) {
            T object = reader.read(stream, stream.readInt32(exception), exception);
            // A null from the reader ends the read early. For example, with a count of 3 and a
            // null second element, the list holds one element and the third is never read.
            if (object == null) {
                return result;
            }
            result.add(object);
        }
        return result;
    }

    public static void serialize(OutputSerializedData stream, ArrayList<? extends TLObject> objects) {
        stream.writeInt32(constructor);
        // A null list is written as the vector id plus a count of 0, so it reads back as an empty
        // list rather than null.
        int count = objects == null ? 0 : objects.size();
        stream.writeInt32(count);
        for (int a = 0; a < count; a++) {
            objects.get(a).serializeToStream(stream);
        }
    }

    public static ArrayList<Integer> deserializeInt(InputSerializedData stream, boolean exception) {
        ArrayList<Integer> result = new ArrayList<>();
        // Primitive elements carry no per-element id, unlike in deserialize; when readHeader
        // reports a wrong id, the count is skipped and the list stays empty.
        if (readHeader(stream, exception)) {
            int count = stream.readInt32(exception);
            for (int a = 0; a < count; a++) result.add(stream.readInt32(exception));
        }
        return result;
    }

    public static ArrayList<Long> deserializeLong(InputSerializedData stream, boolean exception) {
        ArrayList<Long> result = new ArrayList<>();
        if (readHeader(stream, exception)) {
            int count = stream.readInt32(exception);
            for (int a = 0; a < count; a++) result.add(stream.readInt64(exception));
        }
        return result;
    }

    public static ArrayList<String> deserializeString(InputSerializedData stream, boolean exception) {
        ArrayList<String> result = new ArrayList<>();
        if (readHeader(stream, exception)) {
            int count = stream.readInt32(exception);
            for (int a = 0; a < count; a++) result.add(stream.readString(exception));
        }
        return result;
    }

    public static ArrayList<byte[]> deserializeByteArray(InputSerializedData stream, boolean exception) {
        ArrayList<byte[]> result = new ArrayList<>();
        if (readHeader(stream, exception)) {
            int count = stream.readInt32(exception);
            for (int a = 0; a < count; a++) result.add(stream.readByteArray(exception));
        }
        return result;
    }

    public static void serializeInt(OutputSerializedData stream, ArrayList<Integer> list) {
        stream.writeInt32(constructor);
        stream.writeInt32(list == null ? 0 : list.size());
        if (list != null) for (Integer x : list) stream.writeInt32(x);
    }

    public static void serializeLong(OutputSerializedData stream, ArrayList<Long> list) {
        stream.writeInt32(constructor);
        stream.writeInt32(list == null ? 0 : list.size());
        if (list != null) for (Long x : list) stream.writeInt64(x);
    }

    public static void serializeString(OutputSerializedData stream, ArrayList<String> list) {
        stream.writeInt32(constructor);
        stream.writeInt32(list == null ? 0 : list.size());
        if (list != null) for (String x : list) stream.writeString(x);
    }

    public static void serializeByteArray(OutputSerializedData stream, ArrayList<byte[]> list) {
        stream.writeInt32(constructor);
        stream.writeInt32(list == null ? 0 : list.size());
        if (list != null) for (byte[] x : list) stream.writeByteArray(x);
    }

    private static boolean readHeader(InputSerializedData stream, boolean exception) {
        int magic = stream.readInt32(exception);
        // Throws only when exception is set; otherwise the caller learns of the wrong id from the
        // false result and skips the count.
        if (magic != constructor && exception) {
            throw new RuntimeException(String.format("wrong Vector magic, got %x", magic));
        }
        return magic == constructor;
    }
}
