/*
 * Lets a generic vector reader build typed interaction-counter elements by handing each entry to
 * the stored companion.
 */
package org.sylelin.tgnet.tl

import org.sylelin.tgnet.InputSerializedData
import org.sylelin.tgnet.Vector

/**
 * TLDeserializer for the PostInteractionCounters vector read by
 * TL_stats.TL_broadcastStats.
 * Delegates to TL_stats.PostInteractionCounters.Companion.
 */
internal class TLStatsTLBroadcastStatsReadParamsClosure(
    private val companion: TL_stats.PostInteractionCounters.Companion,
) : Vector.TLDeserializer {
    /**
     * Reads no bytes itself; the companion alone consumes the entry, given the same exception
     * flag.
     */
    override fun deserialize(
        data: InputSerializedData,
        constructorId: Int,
        exception: Boolean,
    ): TL_stats.PostInteractionCounters =
        companion.TLdeserialize(data, constructorId, exception)
}
