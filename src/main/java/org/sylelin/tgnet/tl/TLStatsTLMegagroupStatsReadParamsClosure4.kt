package org.sylelin.tgnet.tl

import org.sylelin.tgnet.InputSerializedData
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.Vector

/**
 * TLDeserializer for the User vector read by TL_stats.TL_megagroupStats.
 * Delegates to TLRPC.User.Companion.
 */
internal class TLStatsTLMegagroupStatsReadParamsClosure4(private val companion: TLRPC.User.Companion) : Vector.TLDeserializer {
    /**
     * Reads one User of the megagroup stats user vector; constructorId and exception are passed
     * through without change to the User companion.
     */
    override fun deserialize(
        data: InputSerializedData,
        constructorId: Int,
        exception: Boolean,
    ): TLRPC.User =
        companion.TLdeserialize(data, constructorId, exception)
}
