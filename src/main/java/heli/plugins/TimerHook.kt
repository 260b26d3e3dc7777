/*
 * Writes a one-slot FlatBuffers table carrying a timer id; the class is builder-only and used
 * through its companion.
 */
package heli.plugins

import com.google.flatbuffers.FlatBufferBuilder
import com.google.flatbuffers.Table

@Suppress("unused")
public abstract class TimerHook : Table() {
    public companion object {
        public fun createTimerHook(builder: FlatBufferBuilder, timerId: Int): Int {
            builder.startTable(1)
            addTimerId(builder, timerId)
            return endTimerHook(builder)
        }

        public fun addTimerId(builder: FlatBufferBuilder, timerId: Int): Unit {
            // timerId is written through addOffset into slot 0. A value of 0 matches the default
            // and leaves the slot out.
            builder.addOffset(0, timerId, 0)
        }

        public fun endTimerHook(builder: FlatBufferBuilder): Int = builder.endTable()
    }
}
