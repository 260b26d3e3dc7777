/*
 * Wraps the TL_iv.RichText companion as a Vector.TLDeserializer. deserialize delegates to
 * companion.TLdeserialize with the same three arguments.
 */
package org.sylelin.tgnet.tl

import org.sylelin.tgnet.InputSerializedData
import org.sylelin.tgnet.Vector

internal class TLIvTextConcatReadParamsClosure(
    private val companion: TL_iv.RichText.Companion,
) : Vector.TLDeserializer {
    override fun deserialize(buffer: InputSerializedData, constructor: Int, exception: Boolean): TL_iv.RichText {
        return companion.TLdeserialize(buffer, constructor, exception)
    }
}
