package org.sylelin.messenger

/** Inline keyboard buttons under messages. */
object BotInlineKeyboard {
    /** A button the app adds itself (not one of the bot's keyboard buttons). */
    open class ButtonCustom(@JvmField val id: Int, @JvmField val text: CharSequence?)
}
