/*
 * A reusable read view of an EditDraft table; __assign repoints one instance at offset _i, so
 * reads create no new object.
 */
package heli.plugins

import com.google.flatbuffers.Table

import java.nio.ByteBuffer

@Suppress("unused")
/***
 * The message a hook gets before it is edited
 */
public class EditDraft : Table() {
    public fun __init(_i: Int, _bb: ByteBuffer): Unit {
        __reset(_i, _bb)
    }

    public fun __assign(_i: Int, _bb: ByteBuffer): EditDraft {
        __init(_i, _bb)
        return this
    }
}
