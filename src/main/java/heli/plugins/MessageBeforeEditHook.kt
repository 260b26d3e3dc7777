/*
 * Reads and writes a FlatBuffers table that pairs an account id with a nested EditDraft table.
 * getRootAsMessageBeforeEditHook finds the root table in a received buffer, and draft then views
 * the nested table in place in the same buffer, without copying. createMessageBeforeEditHook
 * writes the same two slots, and the draft table must be finished before it is called.
 */
package heli.plugins

import com.google.flatbuffers.FlatBufferBuilder
import com.google.flatbuffers.Table

import java.nio.ByteBuffer
import java.nio.ByteOrder

@Suppress("unused")
public class MessageBeforeEditHook : Table() {
    public fun __init(_i: Int, _bb: ByteBuffer): Unit {
        __reset(_i, _bb)
    }

    public fun __assign(_i: Int, _bb: ByteBuffer): MessageBeforeEditHook {
        __init(_i, _bb)
        return this
    }

    /**
     * Vtable offset 6 is slot 1 (4 + 2 × 1), the slot addDraft writes. The given EditDraft is
     * re-pointed and returned, so one instance can be reused across calls. Null means the draft
     * field was never written.
     */
    public fun draft(draft: EditDraft): EditDraft? {
        val o = __offset(6)
        return if (o != 0) {
            draft.__assign(__indirect(o + bb_pos), bb)
        } else {
            null
        }
    }

    public companion object {
        public fun getRootAsMessageBeforeEditHook(bb: ByteBuffer): MessageBeforeEditHook =
            getRootAsMessageBeforeEditHook(bb,
                MessageBeforeEditHook())

        public fun getRootAsMessageBeforeEditHook(bb: ByteBuffer, obj: MessageBeforeEditHook): MessageBeforeEditHook {
            bb.order(ByteOrder.LITTLE_ENDIAN)
            // The four bytes at the current position hold the root table's offset relative to that
            // position. With position 0 and a stored 12, the table starts at byte 12.
            return obj.__assign(bb.getInt(bb.position()) + bb.position(), bb)
        }

        public fun createMessageBeforeEditHook(
            builder: FlatBufferBuilder,
            accountId: Long,
            draftOffset: Int,
        ): Int {
            // Slot 0 takes accountId and slot 1 the draft offset. An accountId of 0 or a draft
            // offset of 0 equals the default and is not stored, so readers see the default or
            // null.
            builder.startTable(2)
            addAccountId(builder, accountId)
            addDraft(builder, draftOffset)
            return endMessageBeforeEditHook(builder)
        }

        public fun addAccountId(builder: FlatBufferBuilder, accountId: Long): Unit {
            builder.addLong(0, accountId, 0L)
        }

        public fun addDraft(builder: FlatBufferBuilder, draft: Int): Unit {
            builder.addOffset(1, draft, 0)
        }

        public fun endMessageBeforeEditHook(builder: FlatBufferBuilder): Int = builder.endTable()
    }
}
