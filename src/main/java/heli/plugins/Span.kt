/*
 * Reads a three-field FlatBuffers table giving a start offset, a length and a tone byte. It has no
 * builder, so it only views spans inside a buffer it is pointed at through __assign.
 */
package heli.plugins

import com.google.flatbuffers.Table

import java.nio.ByteBuffer

@Suppress("unused")
public class Span : Table() {
    public fun __init(_i: Int, _bb: ByteBuffer): Unit {
        __reset(_i, _bb)
    }

    public fun __assign(_i: Int, _bb: ByteBuffer): Span {
        __init(_i, _bb)
        return this
    }

    public val offset: Int
        get() {
            val o = __offset(4)
            return if (o != 0) bb.getInt(o + bb_pos) else 0
        }

    public val length: Int
        get() {
            val o = __offset(6)
            return if (o != 0) bb.getInt(o + bb_pos) else 0
        }

    public val tone: Byte
        get() {
            val o = __offset(8)
            // Vtable offset 8 is slot 2. An absent tone reads as 0, as do a missing offset and
            // length.
            return if (o != 0) bb.get(o + bb_pos) else 0
        }

    public companion object
}
