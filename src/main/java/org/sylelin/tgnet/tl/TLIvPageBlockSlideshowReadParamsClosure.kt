/*
 * Exposes the TL_iv.PageBlock companion through Vector.TLDeserializer. deserialize returns
 * whatever companion.TLdeserialize produces for the given buffer, constructor id and exception
 * flag.
 */
package org.sylelin.tgnet.tl

import org.sylelin.tgnet.InputSerializedData
import org.sylelin.tgnet.Vector

internal class TLIvPageBlockSlideshowReadParamsClosure(
    private val companion: TL_iv.PageBlock.Companion,
) : Vector.TLDeserializer {
    override fun deserialize(buffer: InputSerializedData, constructor: Int, exception: Boolean): TL_iv.PageBlock {
        return companion.TLdeserialize(buffer, constructor, exception)
    }
}
