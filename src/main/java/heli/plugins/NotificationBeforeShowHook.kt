/*
 * Wraps a single Notice as the root table of a notification hook buffer. Reading starts at
 * getRootAsNotificationBeforeShowHook, which fixes byte order and finds the root table; notice
 * then views the nested Notice without copying. Writing builds the Notice first, then passes its
 * offset to createNotificationBeforeShowHook.
 */
package heli.plugins

import com.google.flatbuffers.FlatBufferBuilder
import com.google.flatbuffers.Table

import java.nio.ByteBuffer
import java.nio.ByteOrder

@Suppress("unused")
/***
 * Notification Hooks
 */
public class NotificationBeforeShowHook : Table() {
    public fun __init(_i: Int, _bb: ByteBuffer): Unit {
        __reset(_i, _bb)
    }

    public fun __assign(_i: Int, _bb: ByteBuffer): NotificationBeforeShowHook {
        __init(_i, _bb)
        return this
    }

    /**
     * Allocates a fresh Notice on every access. Call notice(Notice) with a kept instance to avoid
     * that when reading many buffers.
     */
    public val notice: Notice? get() = notice(Notice())
    public fun notice(notice: Notice): Notice? {
        // Vtable offset 4 is slot 0, the table's only slot, written by addNotice. __indirect turns
        // the stored relative offset into the nested table's absolute position.
        val o = __offset(4)
        return if (o != 0) {
            notice.__assign(__indirect(o + bb_pos), bb)
        } else {
            null
        }
    }

    public companion object {
        public fun getRootAsNotificationBeforeShowHook(bb: ByteBuffer): NotificationBeforeShowHook =
            getRootAsNotificationBeforeShowHook(bb, NotificationBeforeShowHook())

        public fun getRootAsNotificationBeforeShowHook(
            bb: ByteBuffer,
            obj: NotificationBeforeShowHook,
        ): NotificationBeforeShowHook {
            bb.order(ByteOrder.LITTLE_ENDIAN)
            return obj.__assign(bb.getInt(bb.position()) + bb.position(), bb)
        }

        public fun createNotificationBeforeShowHook(builder: FlatBufferBuilder, noticeOffset: Int): Int {
            // A notice offset of 0 equals the default and is skipped, leaving a table whose notice
            // reads back as null.
            builder.startTable(1)
            addNotice(builder, noticeOffset)
            return endNotificationBeforeShowHook(builder)
        }

        public fun addNotice(builder: FlatBufferBuilder, notice: Int): Unit {
            builder.addOffset(0, notice, 0)
        }

        public fun endNotificationBeforeShowHook(builder: FlatBufferBuilder): Int = builder.endTable()
    }
}
