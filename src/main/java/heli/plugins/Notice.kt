/*
 * Holds a notification's text and flags as a seven-slot FlatBuffers table. createNotice writes
 * account, peer and message ids, two string offsets and two flags, while the reader side exposes
 * only title, body, silent and suppress. A Notice is positioned by __assign, which
 * NotificationBeforeShowHook.notice calls on the nested table, so one object can be re-pointed at
 * each new notice.
 */
package heli.plugins

import com.google.flatbuffers.FlatBufferBuilder
import com.google.flatbuffers.Table

import java.nio.ByteBuffer

/***
 * Notification Payload
 */
@Suppress("unused")
public class Notice : Table() {
    public fun __init(_i: Int, _bb: ByteBuffer): Unit {
        __reset(_i, _bb)
    }

    public fun __assign(_i: Int, _bb: ByteBuffer): Notice {
        __init(_i, _bb)
        return this
    }

    public val title: String?
        get() {
            // Vtable offset 10 is slot 3 (4 + 2 × 3), the slot addTitle writes. A missing title
            // reads as null, and each access decodes a new String from the buffer.
            val o = __offset(10)
            return if (o != 0) __string(o + bb_pos) else null
        }

    public val body: String?
        get() {
            val o = __offset(12)
            return if (o != 0) __string(o + bb_pos) else null
        }

    public val silent: Boolean
        get() {
            val o = __offset(14)
            // A flag written as false equals the default and is not stored, so absence and false
            // both read as false. Any nonzero stored byte counts as true.
            return o != 0 && 0.toByte() != bb.get(o + bb_pos)
        }

    public val suppress: Boolean
        get() {
            val o = __offset(16)
            // Slot 6 at vtable offset 16, matching addSuppress, with the same absent-means-false
            // rule as silent.
            return o != 0 && 0.toByte() != bb.get(o + bb_pos)
        }

    public companion object {
        public fun createNotice(
            builder: FlatBufferBuilder,
            accountId: Long,
            peerId: Long,
            msgId: Int,
            titleOffset: Int,
            bodyOffset: Int,
            silent: Boolean,
            suppress: Boolean,
        ): Int {
            // Fields go in widest first: the two longs, then the 4-byte string offsets and msgId,
            // then the two booleans, which keeps alignment padding down. The title and body
            // strings must already exist, because the builder rejects creating an object while a
            // table is open.
            builder.startTable(7)
            addPeerId(builder, peerId)
            addAccountId(builder, accountId)
            addBody(builder, bodyOffset)
            addTitle(builder, titleOffset)
            addMsgId(builder, msgId)
            addSuppress(builder, suppress)
            addSilent(builder, silent)
            return endNotice(builder)
        }

        public fun addAccountId(builder: FlatBufferBuilder, accountId: Long): Unit {
            builder.addLong(0, accountId, 0L)
        }

        public fun addPeerId(builder: FlatBufferBuilder, peerId: Long): Unit {
            builder.addLong(1, peerId, 0L)
        }

        public fun addMsgId(builder: FlatBufferBuilder, msgId: Int): Unit {
            builder.addInt(2, msgId, 0)
        }

        public fun addTitle(builder: FlatBufferBuilder, title: Int): Unit {
            builder.addOffset(3, title, 0)
        }

        public fun addBody(builder: FlatBufferBuilder, body: Int): Unit {
            builder.addOffset(4, body, 0)
        }

        public fun addSilent(builder: FlatBufferBuilder, silent: Boolean): Unit {
            builder.addBoolean(5, silent, false)
        }

        public fun addSuppress(builder: FlatBufferBuilder, suppress: Boolean): Unit {
            builder.addBoolean(6, suppress, false)
        }

        public fun endNotice(builder: FlatBufferBuilder): Int = builder.endTable()
    }
}
