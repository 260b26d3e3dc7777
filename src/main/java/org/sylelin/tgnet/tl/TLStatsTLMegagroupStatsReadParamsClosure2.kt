package org.sylelin.tgnet.tl

import org.sylelin.tgnet.InputSerializedData
import org.sylelin.tgnet.Vector

/**
 * TLDeserializer for the top admin vector read by TL_stats.TL_megagroupStats.
 * Delegates to TL_stats.TL_statsGroupTopAdmin.Companion.
 */
internal class TLStatsTLMegagroupStatsReadParamsClosure2(private val companion: TL_stats.TL_statsGroupTopAdmin.Companion) :
    Vector.TLDeserializer {
    /**
     * Runs once per top admin element; the returned type is fixed to TL_statsGroupTopAdmin, and
     * the companion alone handles an unknown constructorId.
     */
    override fun deserialize(
        data: InputSerializedData,
        constructorId: Int,
        exception: Boolean,
    ): TL_stats.TL_statsGroupTopAdmin =
        companion.TLdeserialize(data, constructorId, exception)
}
