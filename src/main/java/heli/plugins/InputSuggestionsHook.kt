/*
 * Reads and writes the suggestions hook table: an account, an offset to an input table and a
 * vector of Suggestion tables. A writer builds the input and each Suggestion first, packs their
 * offsets with createSuggestionsVector, then calls createInputSuggestionsHook. A reader wraps a
 * finished buffer with getRootAsInputSuggestionsHook.
 */
package heli.plugins

import com.google.flatbuffers.FlatBufferBuilder
import com.google.flatbuffers.Table

import java.nio.ByteBuffer
import java.nio.ByteOrder

@Suppress("unused")
/***
 * Input Hooks: suggestions for the text being typed
 */
public class InputSuggestionsHook : Table() {
    public fun __init(_i: Int, _bb: ByteBuffer): Unit {
        __reset(_i, _bb)
    }

    public fun __assign(_i: Int, _bb: ByteBuffer): InputSuggestionsHook {
        __init(_i, _bb)
        return this
    }

    public fun suggestions(j: Int): Suggestion? = suggestions(Suggestion(), j)
    public fun suggestions(obj: Suggestion, j: Int): Suggestion? {
        // Field 2's vtable slot sits at 4 + 2 × 2 = 8. A 0 there means the vector was left out, so
        // suggestions returns null and suggestionsLength returns 0.
        val o = __offset(8)
        return if (o != 0) {
            // Each element is a 4-byte relative offset that __indirect turns into the Suggestion
            // table's position; j must stay below suggestionsLength.
            obj.__assign(__indirect(__vector(o) + j * 4), bb)
        } else {
            null
        }
    }

    public val suggestionsLength: Int
        get() {
            val o = __offset(8)
            return if (o != 0) __vector_len(o) else 0
        }

    public companion object {
        public fun getRootAsInputSuggestionsHook(bb: ByteBuffer): InputSuggestionsHook =
            getRootAsInputSuggestionsHook(bb, InputSuggestionsHook())

        public fun getRootAsInputSuggestionsHook(bb: ByteBuffer, obj: InputSuggestionsHook): InputSuggestionsHook {
            bb.order(ByteOrder.LITTLE_ENDIAN)
            // The 4 bytes at the buffer's position hold the root table's offset from that
            // position. The byte order is set to little-endian, the FlatBuffers order, before that
            // read.
            return obj.__assign(bb.getInt(bb.position()) + bb.position(), bb)
        }

        public fun createInputSuggestionsHook(builder: FlatBufferBuilder, account: Int, input: Int, suggestions: Int): Int {
            builder.startTable(3)
            addSuggestions(builder, suggestions)
            addInput(builder, input)
            addAccount(builder, account)
            return endInputSuggestionsHook(builder)
        }

        public fun addAccount(builder: FlatBufferBuilder, account: Int): Unit {
            builder.addInt(0, account, 0)
        }

        public fun addInput(builder: FlatBufferBuilder, input: Int): Unit {
            builder.addOffset(1, input, 0)
        }

        public fun addSuggestions(builder: FlatBufferBuilder, suggestions: Int): Unit {
            builder.addOffset(2, suggestions, 0)
        }

        public fun createSuggestionsVector(builder: FlatBufferBuilder, data: IntArray): Int {
            builder.startVector(4, data.size, 4)
            // The builder writes back to front, so adding the last offset first leaves data[0] at
            // index 0.
            for (i in data.size - 1 downTo 0) builder.addOffset(data[i])
            return builder.endVector()
        }

        public fun endInputSuggestionsHook(builder: FlatBufferBuilder): Int = builder.endTable()
    }
}
