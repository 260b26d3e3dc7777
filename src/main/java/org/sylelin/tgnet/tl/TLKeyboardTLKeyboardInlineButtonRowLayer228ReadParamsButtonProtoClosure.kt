/*
 * Adapts TL_keyboard's own companion to Vector.TLDeserializer. Unlike the other adapters, it calls
 * TLdeserializeLegacy and returns a plain TLObject instead of a narrower type.
 */
package org.sylelin.tgnet.tl

import org.sylelin.tgnet.InputSerializedData
import org.sylelin.tgnet.TLObject
import org.sylelin.tgnet.Vector

internal class TLKeyboardTLKeyboardInlineButtonRowLayer228ReadParamsButtonProtoClosure(
    private val companion: TL_keyboard.Companion,
) : Vector.TLDeserializer {
    override fun deserialize(buffer: InputSerializedData, constructor: Int, exception: Boolean): TLObject {
        return companion.TLdeserializeLegacy(buffer, constructor, exception)
    }
}
