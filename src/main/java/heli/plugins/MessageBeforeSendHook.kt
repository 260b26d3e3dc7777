/*
 * Carries an account id and a nested Draft table for a message about to be sent. Reading starts at
 * getRootAsMessageBeforeSendHook, which sets byte order and locates the root table; draft then
 * views the nested Draft inside that same buffer. Writing must finish the Draft first and pass its
 * offset to createMessageBeforeSendHook.
 */
package heli.plugins

import com.google.flatbuffers.FlatBufferBuilder
import com.google.flatbuffers.Table

import java.nio.ByteBuffer
import java.nio.ByteOrder

@Suppress("unused")
/***
 * Message Hooks
 */
public class MessageBeforeSendHook : Table() {
    public fun __init(_i: Int, _bb: ByteBuffer): Unit {
        __reset(_i, _bb)
    }

    public fun __assign(_i: Int, _bb: ByteBuffer): MessageBeforeSendHook {
        __init(_i, _bb)
        return this
    }

    /**
     * Reads vtable offset 6, which is slot 1 and matches addDraft. __indirect follows the stored
     * relative offset to the Draft's absolute position, and the passed object is re-pointed there
     * so callers can reuse it.
     */
    public fun draft(draft: Draft): Draft? {
        val o = __offset(6)
        return if (o != 0) {
            draft.__assign(__indirect(o + bb_pos), bb)
        } else {
            null
        }
    }

    public companion object {
        public fun getRootAsMessageBeforeSendHook(bb: ByteBuffer): MessageBeforeSendHook =
            getRootAsMessageBeforeSendHook(bb,
                MessageBeforeSendHook())

        public fun getRootAsMessageBeforeSendHook(bb: ByteBuffer, obj: MessageBeforeSendHook): MessageBeforeSendHook {
            // Switches the caller's buffer to little-endian, the order the format uses. The change
            // stays on the buffer after this call returns.
            bb.order(ByteOrder.LITTLE_ENDIAN)
            return obj.__assign(bb.getInt(bb.position()) + bb.position(), bb)
        }

        public fun createMessageBeforeSendHook(
            builder: FlatBufferBuilder,
            accountId: Long,
            draftOffset: Int,
        ): Int {
            // Both fields equal to their defaults (0L, offset 0) are skipped, so an empty hook is
            // valid and reads back with a null draft.
            builder.startTable(2)
            addAccountId(builder, accountId)
            addDraft(builder, draftOffset)
            return endMessageBeforeSendHook(builder)
        }

        public fun addAccountId(builder: FlatBufferBuilder, accountId: Long): Unit {
            builder.addLong(0, accountId, 0L)
        }

        public fun addDraft(builder: FlatBufferBuilder, draft: Int): Unit {
            builder.addOffset(1, draft, 0)
        }

        public fun endMessageBeforeSendHook(builder: FlatBufferBuilder): Int = builder.endTable()
    }
}
