/*
 * Builds the input-state table from a dialog id, the query as an offset to data already in the
 * buffer, and the selection start. The query, for example a string from builder.createString, must
 * be written before createInputState opens the table, because FlatBuffers cannot nest objects.
 * Fields go in largest first, with the long ahead of the 4-byte ones.
 */
package heli.plugins

import com.google.flatbuffers.FlatBufferBuilder
import com.google.flatbuffers.Table

@Suppress("unused")
/***
 * The text being typed in a chat's input field
 */
public abstract class InputState : Table() {
    public companion object {
        public fun createInputState(builder: FlatBufferBuilder, dialogId: Long, query: Int, selStart: Int): Int {
            builder.startTable(3)
            addDialogId(builder, dialogId)
            addSelStart(builder, selStart)
            addQuery(builder, query)
            return endInputState(builder)
        }

        public fun addDialogId(builder: FlatBufferBuilder, dialogId: Long): Unit {
            builder.addLong(0, dialogId, 0L)
        }

        public fun addQuery(builder: FlatBufferBuilder, query: Int): Unit {
            builder.addOffset(1, query, 0)
        }

        public fun addSelStart(builder: FlatBufferBuilder, selStart: Int): Unit {
            builder.addInt(2, selStart, 0)
        }

        public fun endInputState(builder: FlatBufferBuilder): Int = builder.endTable()
    }
}
