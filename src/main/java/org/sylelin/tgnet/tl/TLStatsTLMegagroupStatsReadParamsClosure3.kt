package org.sylelin.tgnet.tl

import org.sylelin.tgnet.InputSerializedData
import org.sylelin.tgnet.Vector

/**
 * TLDeserializer for the top inviter vector read by TL_stats.TL_megagroupStats.
 * Delegates to TL_stats.TL_statsGroupTopInviter.Companion.
 */
internal class TLStatsTLMegagroupStatsReadParamsClosure3(
    private val companion: TL_stats.TL_statsGroupTopInviter.Companion,
) : Vector.TLDeserializer {
    /**
     * Runs once per top inviter element; the return type is fixed to TL_statsGroupTopInviter, and
     * the companion alone handles a mismatched constructorId and the exception flag.
     */
    override fun deserialize(
        data: InputSerializedData,
        constructorId: Int,
        exception: Boolean,
    ): TL_stats.TL_statsGroupTopInviter =
        companion.TLdeserialize(data, constructorId, exception)
}
