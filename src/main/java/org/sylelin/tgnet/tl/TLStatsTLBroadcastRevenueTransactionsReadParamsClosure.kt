/*
 * Plugs the companion's element reader into Vector.TLDeserializer so a generic vector read yields
 * typed transactions.
 */
package org.sylelin.tgnet.tl

import org.sylelin.tgnet.InputSerializedData
import org.sylelin.tgnet.Vector

/**
 * TLDeserializer for the BroadcastRevenueTransaction vector read by
 * TL_stats.TL_broadcastRevenueTransactions.
 * Delegates to TL_stats.BroadcastRevenueTransaction.Companion.
 */
internal class TLStatsTLBroadcastRevenueTransactionsReadParamsClosure(
    private val companion: TL_stats.BroadcastRevenueTransaction.Companion,
) : Vector.TLDeserializer {
    /**
     * Passes every argument through unchanged and adds no checks, so unknown constructor ids
     * follow the companion's rules.
     */
    override fun deserialize(
        data: InputSerializedData,
        constructorId: Int,
        exception: Boolean,
    ): TL_stats.BroadcastRevenueTransaction =
        companion.TLdeserialize(data, constructorId, exception)
}
