package org.sylelin.tgnet.tl

import org.sylelin.tgnet.InputSerializedData
import org.sylelin.tgnet.Vector

/**
 * TLDeserializer for the top poster vector read by TL_stats.TL_megagroupStats.
 * Delegates to TL_stats.TL_statsGroupTopPoster.Companion.
 */
internal class TLStatsTLMegagroupStatsReadParamsClosure(private val companion: TL_stats.TL_statsGroupTopPoster.Companion) :
    Vector.TLDeserializer {
    /**
     * Runs once per top poster element; the returned type is fixed to TL_statsGroupTopPoster, and
     * the companion alone handles an unknown constructorId.
     */
    override fun deserialize(
        data: InputSerializedData,
        constructorId: Int,
        exception: Boolean,
    ): TL_stats.TL_statsGroupTopPoster =
        companion.TLdeserialize(data, constructorId, exception)
}
