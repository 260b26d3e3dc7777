/*
 * Builds each EmojiStatus element of a vector by delegating to a supplied companion, so repeated
 * calls stay independent.
 */
package org.sylelin.tgnet.tl

import org.sylelin.tgnet.InputSerializedData
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.Vector

// Adapts `EmojiStatus.Companion.TLdeserialize` to `Vector.TLDeserializer` for vector element parsing.
internal class TLAccountTLEmojiStatusesReadParamsClosure(
    private val companion: TLRPC.EmojiStatus.Companion,
) : Vector.TLDeserializer {
    /**
     * All three arguments are forwarded as received, so the stream advances exactly as the
     * companion's TLdeserialize reads it.
     */
    override fun deserialize(data: InputSerializedData, constructorId: Int, unknown: Boolean): TLRPC.EmojiStatus =
        companion.TLdeserialize(data, constructorId, unknown)
}
