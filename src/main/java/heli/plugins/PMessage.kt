/*
 * Writes a twelve-slot FlatBuffers table describing a message: ids, peer and sender, date,
 * direction, text, entity vector, media kind, MIME string, reply target and forwarded flag. The
 * class has no readers and is used only through its companion. Text and MIME strings, each PEntity
 * table and then the vector from createEntitiesVector must be finished before createPMessage opens
 * the table, since the builder cannot nest objects.
 */
package heli.plugins

import com.google.flatbuffers.FlatBufferBuilder
import com.google.flatbuffers.Table

@Suppress("unused")
public abstract class PMessage : Table() {
    public companion object {
        public fun createPMessage(
            builder: FlatBufferBuilder,
            id: Int,
            peerId: Long,
            peerKind: Byte,
            fromId: Long,
            date: Int,
            out: Boolean,
            textOffset: Int,
            entities: Int,
            mediaKind: Byte,
            mimeOffset: Int,
            replyToId: Int,
            forwarded: Boolean,
        ): Int {
            // The calls go widest first: the two longs, then the six 4-byte values and offsets,
            // then the four single-byte fields, so alignment padding stays small. Any argument
            // equal to its default (0, 0L or false) is left out of the table.
            builder.startTable(12)
            addFromId(builder, fromId)
            addPeerId(builder, peerId)
            addReplyToId(builder, replyToId)
            addMime(builder, mimeOffset)
            addEntities(builder, entities)
            addText(builder, textOffset)
            addDate(builder, date)
            addId(builder, id)
            addForwarded(builder, forwarded)
            addMediaKind(builder, mediaKind)
            addOut(builder, out)
            addPeerKind(builder, peerKind)
            return endPMessage(builder)
        }

        public fun addId(builder: FlatBufferBuilder, id: Int): Unit {
            builder.addInt(0, id, 0)
        }

        public fun addPeerId(builder: FlatBufferBuilder, peerId: Long): Unit {
            builder.addLong(1, peerId, 0L)
        }

        public fun addPeerKind(builder: FlatBufferBuilder, peerKind: Byte): Unit {
            builder.addByte(2, peerKind, 0)
        }

        public fun addFromId(builder: FlatBufferBuilder, fromId: Long): Unit {
            builder.addLong(3, fromId, 0L)
        }

        public fun addDate(builder: FlatBufferBuilder, date: Int): Unit {
            builder.addInt(4, date, 0)
        }

        public fun addOut(builder: FlatBufferBuilder, out: Boolean): Unit {
            builder.addBoolean(5, out, false)
        }

        public fun addText(builder: FlatBufferBuilder, text: Int): Unit {
            builder.addOffset(6, text, 0)
        }

        public fun addEntities(builder: FlatBufferBuilder, entities: Int): Unit {
            builder.addOffset(7, entities, 0)
        }

        /**
         * Builds a vector of 4-byte offsets aligned to 4. Iterating from the last index down puts
         * values[0] first, because the builder grows backwards. An empty array yields a
         * zero-length vector.
         */
        public fun createEntitiesVector(builder: FlatBufferBuilder, values: IntArray): Int {
            builder.startVector(4, values.size, 4)
            for (i in values.size - 1 downTo 0) {
                builder.addOffset(values[i])
            }
            return builder.endVector()
        }

        public fun addMediaKind(builder: FlatBufferBuilder, mediaKind: Byte): Unit {
            builder.addByte(8, mediaKind, 0)
        }

        public fun addMime(builder: FlatBufferBuilder, mime: Int): Unit {
            builder.addOffset(9, mime, 0)
        }

        /**
         * Slot 10. A replyToId of 0 is not stored, so 0 reads the same as no reply target.
         */
        public fun addReplyToId(builder: FlatBufferBuilder, replyToId: Int): Unit {
            builder.addInt(10, replyToId, 0)
        }

        public fun addForwarded(builder: FlatBufferBuilder, forwarded: Boolean): Unit {
            builder.addBoolean(11, forwarded, false)
        }

        public fun endPMessage(builder: FlatBufferBuilder): Int = builder.endTable()
    }
}
