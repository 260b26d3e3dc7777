package org.sylelin.modules.mini_apps

import org.sylelin.tgnet.tl.TL_keyboard

/** Receives bot keyboard button presses. */
interface MiniAppsBotKeyboardDelegate {
    /**
     * The button may be null; implementations must handle it.
     */
    fun didPressedButton(button: TL_keyboard.KeyboardButton?)
}
