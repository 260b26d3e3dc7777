/*
 * Builds each TL_businessWeeklyOpen element of a vector through a supplied companion and keeps
 * nothing between calls.
 */
package org.sylelin.tgnet.tl

import org.sylelin.tgnet.InputSerializedData
import org.sylelin.tgnet.Vector

// Adapts `TL_businessWeeklyOpen.Companion.TLdeserialize` to `Vector.TLDeserializer` for vector element parsing.
internal class TLAccountTLBusinessWorkHoursReadParamsClosure(
    private val companion: TL_account.TL_businessWeeklyOpen.Companion,
) : Vector.TLDeserializer {
    /**
     * The stream, the constructor id and the unknown flag reach the companion untouched, so all
     * reading behaviour is the companion's own.
     */
    override fun deserialize(data: InputSerializedData, constructorId: Int, unknown: Boolean): TL_account.TL_businessWeeklyOpen =
        companion.TLdeserialize(data, constructorId, unknown)
}
