/*
 * Bridges the TL_iv.pageTableRow companion to Vector.TLDeserializer. Buffer, constructor id and
 * exception flag go through untouched, and the companion's pageTableRow result is returned.
 */
package org.sylelin.tgnet.tl

import org.sylelin.tgnet.InputSerializedData
import org.sylelin.tgnet.Vector

internal class TLIvPageBlockTableReadParamsClosure(
    private val companion: TL_iv.pageTableRow.Companion,
) : Vector.TLDeserializer {
    override fun deserialize(buffer: InputSerializedData, constructor: Int, exception: Boolean): TL_iv.pageTableRow {
        return companion.TLdeserialize(buffer, constructor, exception)
    }
}
