/*
 * Reads a FlatBuffers table holding a surface name string and a byte vector of ops; it has no
 * builder.
 */
package heli.plugins

import com.google.flatbuffers.Table

@Suppress("unused")
/***
 * UI patches
 */
public class UiPatch : Table() {
    public val surface: String?
        get() {
            val o = __offset(4)
            return if (o != 0) __string(o + bb_pos) else null
        }

    public fun ops(j: Int): UByte {
        val o = __offset(6)
        return if (o != 0) {
            // Each op is one byte, so element j lies j bytes past the vector start. No bounds
            // check is made, so keep j below opsLength. The signed byte is reinterpreted, so 0xFF
            // reads as 255.
            bb.get(__vector(o) + j * 1).toUByte()
        } else {
            0u
        }
    }

    public val opsLength: Int
        get() {
            val o = __offset(6)
            return if (o != 0) __vector_len(o) else 0
        }

    public companion object
}
