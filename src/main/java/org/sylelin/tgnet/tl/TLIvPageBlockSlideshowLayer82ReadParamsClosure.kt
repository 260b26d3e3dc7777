/*
 * Lets code that takes a Vector.TLDeserializer read TL_iv.PageBlock values. It passes all three
 * arguments straight to the PageBlock companion's TLdeserialize.
 */
package org.sylelin.tgnet.tl

import org.sylelin.tgnet.InputSerializedData
import org.sylelin.tgnet.Vector

internal class TLIvPageBlockSlideshowLayer82ReadParamsClosure(
    private val companion: TL_iv.PageBlock.Companion,
) : Vector.TLDeserializer {
    override fun deserialize(buffer: InputSerializedData, constructor: Int, exception: Boolean): TL_iv.PageBlock {
        return companion.TLdeserialize(buffer, constructor, exception)
    }
}
