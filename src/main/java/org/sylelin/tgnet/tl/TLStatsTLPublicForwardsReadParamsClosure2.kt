package org.sylelin.tgnet.tl

import org.sylelin.tgnet.InputSerializedData
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.Vector

/**
 * TLDeserializer for the Chat vector read by TL_stats.TL_publicForwards.
 * Delegates to TLRPC.Chat.Companion.
 */
internal class TLStatsTLPublicForwardsReadParamsClosure2(
    private val companion: TLRPC.Chat.Companion,
) : Vector.TLDeserializer {
    /**
     * Reads one Chat of the public forwards chat vector, passing constructorId and the exception
     * flag to the Chat companion unchanged.
     */
    override fun deserialize(
        data: InputSerializedData,
        constructorId: Int,
        exception: Boolean,
    ): TLRPC.Chat =
        companion.TLdeserialize(data, constructorId, exception)
}
