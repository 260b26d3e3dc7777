package org.sylelin.tgnet.tl

import org.sylelin.tgnet.InputSerializedData
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.Vector

/**
 * TLDeserializer for the User vector read by TL_stats.TL_publicForwards.
 * Delegates to TLRPC.User.Companion.
 */
internal class TLStatsTLPublicForwardsReadParamsClosure3(
    private val companion: TLRPC.User.Companion,
) : Vector.TLDeserializer {
    /**
     * Reads one User of the public forwards user vector, passing constructorId and the exception
     * flag to the User companion unchanged.
     */
    override fun deserialize(
        data: InputSerializedData,
        constructorId: Int,
        exception: Boolean,
    ): TLRPC.User =
        companion.TLdeserialize(data, constructorId, exception)
}
