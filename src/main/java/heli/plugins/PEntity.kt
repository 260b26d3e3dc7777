/*
 * Describes one entity as a four-slot FlatBuffers table: a kind byte, an integer offset and
 * length, and an optional extra string. Readers return 0 or null for slots missing from the
 * vtable, and createPEntity writes the same slots, with the extra string built beforehand.
 * Instances are positioned through __assign, so a caller can reuse one object while walking a
 * vector of entities.
 */
package heli.plugins

import com.google.flatbuffers.FlatBufferBuilder
import com.google.flatbuffers.Table

import java.nio.ByteBuffer

@Suppress("unused")
/***
 * Plugin Entity
 */
public class PEntity : Table() {
    public fun __init(_i: Int, _bb: ByteBuffer): Unit {
        __reset(_i, _bb)
    }

    public fun __assign(_i: Int, _bb: ByteBuffer): PEntity {
        __init(_i, _bb)
        return this
    }

    public val kind: Byte
        get() {
            // Slot 0. addKind never stores a kind of 0, since that is its default, so 0 also
            // stands for an absent field.
            val o = __offset(4)
            return if (o != 0) {
                bb.get(o + bb_pos)
            } else {
                0
            }
        }

    public val offset: Int
        get() {
            // Vtable offset 6 is slot 1, matching addOffset. An absent field and a stored 0 both
            // read as 0, so the two cannot be told apart.
            val o = __offset(6)
            return if (o != 0) {
                bb.getInt(o + bb_pos)
            } else {
                0
            }
        }

    public val length: Int
        get() {
            val o = __offset(8)
            return if (o != 0) {
                bb.getInt(o + bb_pos)
            } else {
                0
            }
        }

    public val extra: String?
        get() {
            // Slot 3 at vtable offset 10. A missing extra string reads as null.
            val o = __offset(10)
            return if (o != 0) __string(o + bb_pos) else null
        }

    public companion object {
        public fun createPEntity(
            builder: FlatBufferBuilder,
            kind: Byte,
            `offset`: Int,
            length: Int,
            extraOffset: Int,
        ): Int {
            // Added in falling size order: the extra offset and two ints at 4 bytes, then the kind
            // byte last, which keeps padding small. Slot numbers, not call order, decide where
            // readers find each field.
            builder.startTable(4)
            addExtra(builder, extraOffset)
            addLength(builder, length)
            addOffset(builder, `offset`)
            addKind(builder, kind)
            return endPEntity(builder)
        }

        public fun addKind(builder: FlatBufferBuilder, kind: Byte): Unit {
            builder.addByte(0, kind, 0)
        }

        public fun addOffset(builder: FlatBufferBuilder, `offset`: Int): Unit {
            builder.addInt(1, `offset`, 0)
        }

        public fun addLength(builder: FlatBufferBuilder, length: Int): Unit {
            builder.addInt(2, length, 0)
        }

        public fun addExtra(builder: FlatBufferBuilder, extra: Int): Unit {
            builder.addOffset(3, extra, 0)
        }

        public fun endPEntity(builder: FlatBufferBuilder): Int = builder.endTable()
    }
}
