/*
 * Reads a FlatBuffers table of three optional strings (title, subtitle and replacement text) from
 * vtable slots 1 to 3, leaving slot 0 unread. There is no builder here, and each object is
 * positioned through __assign.
 */
package heli.plugins

import com.google.flatbuffers.Table

import java.nio.ByteBuffer

@Suppress("unused")
public class Suggestion : Table() {
    public fun __init(_i: Int, _bb: ByteBuffer): Unit {
        __reset(_i, _bb)
    }

    public fun __assign(_i: Int, _bb: ByteBuffer): Suggestion {
        __init(_i, _bb)
        return this
    }

    public val title: String?
        get() {
            // Vtable offset 6 is slot 1. Any string left unwritten reads as null, and each read
            // decodes a new String.
            val o = __offset(6)
            return if (o != 0) __string(o + bb_pos) else null
        }

    public val subtitle: String?
        get() {
            val o = __offset(8)
            return if (o != 0) __string(o + bb_pos) else null
        }

    public val replaceText: String?
        get() {
            val o = __offset(10)
            return if (o != 0) __string(o + bb_pos) else null
        }

    public companion object
}
