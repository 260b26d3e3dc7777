/*
 * Adapts the TL_iv.PageListOrderedItem companion to Vector.TLDeserializer by handing buffer,
 * constructor id and exception flag unchanged to its TLdeserialize and returning the result.
 */
package org.sylelin.tgnet.tl

import org.sylelin.tgnet.InputSerializedData
import org.sylelin.tgnet.Vector

internal class TLIvPageBlockOrderedListLayer226ReadParamsClosure(
    private val companion: TL_iv.PageListOrderedItem.Companion,
) : Vector.TLDeserializer {
    override fun deserialize(buffer: InputSerializedData, constructor: Int, exception: Boolean): TL_iv.PageListOrderedItem {
        return companion.TLdeserialize(buffer, constructor, exception)
    }
}
