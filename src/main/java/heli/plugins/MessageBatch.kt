/*
 * Writes a two-slot FlatBuffers table holding an account id and a vector of message offsets, and
 * is used only through its companion because the class has no readers. Build each message table
 * first, pass their offsets to createMessagesVector, then pass that vector's offset to
 * createMessageBatch, since the builder cannot start a vector while a table is open.
 */
package heli.plugins

import com.google.flatbuffers.FlatBufferBuilder
import com.google.flatbuffers.Table

@Suppress("unused")
public abstract class MessageBatch : Table() {
    public companion object {
        public fun createMessageBatch(
            builder: FlatBufferBuilder,
            accountId: Long,
            messages: Int,
        ): Int {
            builder.startTable(2)
            addAccountId(builder, accountId)
            addMessages(builder, messages)
            return endMessageBatch(builder)
        }

        public fun addAccountId(builder: FlatBufferBuilder, accountId: Long): Unit {
            builder.addLong(0, accountId, 0L)
        }

        public fun addMessages(builder: FlatBufferBuilder, messages: Int): Unit {
            builder.addOffset(1, messages, 0)
        }

        public fun createMessagesVector(builder: FlatBufferBuilder, values: IntArray): Int {
            builder.startVector(4, values.size, 4)
            // The builder fills its buffer from the end backwards, so pushing from the last index
            // down leaves values[0] first: for [a, b, c] the pushes are c, b, a and a reader sees
            // a, b, c.
            for (i in values.size - 1 downTo 0) {
                builder.addOffset(values[i])
            }
            return builder.endVector()
        }

        public fun endMessageBatch(builder: FlatBufferBuilder): Int = builder.endTable()
    }
}
