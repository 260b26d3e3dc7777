/*
 * Bridges the TL_keyboard.KeyboardInlineButton companion to Vector.TLDeserializer. deserialize
 * forwards buffer, constructor id and exception flag to companion.TLdeserialize and returns its
 * KeyboardInlineButton.
 */
package org.sylelin.tgnet.tl

import org.sylelin.tgnet.InputSerializedData
import org.sylelin.tgnet.Vector

internal class TLKeyboardTLKeyboardInlineButtonRowReadParamsClosure(
    private val companion: TL_keyboard.KeyboardInlineButton.Companion,
) : Vector.TLDeserializer {
    override fun deserialize(buffer: InputSerializedData, constructor: Int, exception: Boolean): TL_keyboard.KeyboardInlineButton {
        return companion.TLdeserialize(buffer, constructor, exception)
    }
}
