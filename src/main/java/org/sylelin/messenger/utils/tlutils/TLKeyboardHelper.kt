package org.sylelin.messenger.utils.tlutils

import org.sylelin.tgnet.tl.TL_keyboard

/** Checks on keyboard and page buttons. */
object TLKeyboardHelper {
    /** True when the button's type is an instance of [type]. */
    @JvmStatic
    fun isType(button: TL_keyboard.PageButton?, type: Class<*>): Boolean = type.isInstance(button?.type)
}
