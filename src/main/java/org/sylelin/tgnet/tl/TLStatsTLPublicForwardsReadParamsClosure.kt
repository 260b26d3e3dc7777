/*
 * Connects a generic vector read to the companion that builds each typed public-forward element.
 */
package org.sylelin.tgnet.tl

import org.sylelin.tgnet.InputSerializedData
import org.sylelin.tgnet.Vector

/**
 * TLDeserializer for the PublicForward vector read by TL_stats.TL_publicForwards.
 * Delegates to TL_stats.PublicForward.Companion.
 */
internal class TLStatsTLPublicForwardsReadParamsClosure(
    private val companion: TL_stats.PublicForward.Companion,
) : Vector.TLDeserializer {
    /**
     * Output and failure behavior match a direct companion.TLdeserialize call with the same
     * arguments.
     */
    override fun deserialize(
        data: InputSerializedData,
        constructorId: Int,
        exception: Boolean,
    ): TL_stats.PublicForward =
        companion.TLdeserialize(data, constructorId, exception)
}
