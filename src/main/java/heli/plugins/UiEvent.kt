/*
 * Writes a three-slot FlatBuffers table with surface, action and args, each an offset to an object
 * built beforehand. There are no readers.
 */
package heli.plugins

import com.google.flatbuffers.FlatBufferBuilder
import com.google.flatbuffers.Table

@Suppress("unused")
/***
 * Ui Payload
 */
public abstract class UiEvent : Table() {
    public companion object {
        public fun createUiEvent(
            builder: FlatBufferBuilder,
            surface: Int,
            action: Int,
            args: Int,
        ): Int {
            // Slots 0 to 2 take surface, action and args. They are added in reverse slot order,
            // which works because each add records its own slot. Any offset of 0 is skipped, so
            // that slot reads as absent.
            builder.startTable(3)
            addArgs(builder, args)
            addAction(builder, action)
            addSurface(builder, surface)
            return endUiEvent(builder)
        }

        public fun addSurface(builder: FlatBufferBuilder, surface: Int): Unit {
            builder.addOffset(0, surface, 0)
        }

        public fun addAction(builder: FlatBufferBuilder, action: Int): Unit {
            builder.addOffset(1, action, 0)
        }

        public fun addArgs(builder: FlatBufferBuilder, args: Int): Unit {
            builder.addOffset(2, args, 0)
        }

        public fun endUiEvent(builder: FlatBufferBuilder): Int = builder.endTable()
    }
}
