/*
 * Adapts the TL_iv.pageTableCell companion to Vector.TLDeserializer. Its only method forwards its
 * arguments to companion.TLdeserialize and returns the resulting pageTableCell.
 */
package org.sylelin.tgnet.tl

import org.sylelin.tgnet.InputSerializedData
import org.sylelin.tgnet.Vector

internal class TLIvPageTableRowReadParamsClosure(
    private val companion: TL_iv.pageTableCell.Companion,
) : Vector.TLDeserializer {
    override fun deserialize(buffer: InputSerializedData, constructor: Int, exception: Boolean): TL_iv.pageTableCell {
        return companion.TLdeserialize(buffer, constructor, exception)
    }
}
