/*
 * Lets code that takes a Vector.TLDeserializer produce TL_keyboard.KeyboardButton values. It
 * delegates buffer, constructor id and exception flag to that type's companion TLdeserialize.
 */
package org.sylelin.tgnet.tl

import org.sylelin.tgnet.InputSerializedData
import org.sylelin.tgnet.Vector

internal class TLKeyboardKeyboardButtonRowReadParamsClosure(
    private val companion: TL_keyboard.KeyboardButton.Companion,
) : Vector.TLDeserializer {
    override fun deserialize(buffer: InputSerializedData, constructor: Int, exception: Boolean): TL_keyboard.KeyboardButton {
        return companion.TLdeserialize(buffer, constructor, exception)
    }
}
