/*
 * Unwraps one level of rich-text styling or linking: each listed wrapper type gives back its inner
 * text, and every other text yields a fresh empty text. Only one level is removed, so a bold text
 * wrapping an italic one returns the italic text, not its contents.
 */
package org.sylelin.tgnet.tl

/** The text that a styling or link wrapper of [TL_iv.RichText] holds. */
object RichTextBaseText {
    /** The wrapped text of a bold, link, anchor, ... text; an empty text when there is none. */
    @JvmStatic
    fun getBaseText(text: TL_iv.RichText): TL_iv.RichText {
        val inner: TL_iv.RichText? = when (text) {
            is TL_iv.textBold -> text.text
            is TL_iv.textItalic -> text.text
            is TL_iv.textUnderline -> text.text
            is TL_iv.textStrike -> text.text
            is TL_iv.textFixed -> text.text
            is TL_iv.textSubscript -> text.text
            is TL_iv.textSuperscript -> text.text
            is TL_iv.textMarked -> text.text
            is TL_iv.textSpoiler -> text.text
            is TL_iv.textMention -> text.text
            is TL_iv.textHashtag -> text.text
            is TL_iv.textCashtag -> text.text
            is TL_iv.textBotCommand -> text.text
            is TL_iv.textAutoUrl -> text.text
            is TL_iv.textAutoEmail -> text.text
            is TL_iv.textAutoPhone -> text.text
            is TL_iv.textBankCard -> text.text
            is TL_iv.textUrl -> text.text
            is TL_iv.textEmail -> text.text
            is TL_iv.textPhone -> text.text
            is TL_iv.textAnchor -> text.text
            is TL_iv.textMentionName -> text.text
            is TL_iv.textDate -> text.text
            is TL_iv.textDiff -> text.text
            is TL_iv.textButton -> text.text
            else -> null
        }
        // Callers never see null: an unlisted type and a listed wrapper whose inner text is null
        // both end here as a new textEmpty instance.
        return inner ?: TL_iv.textEmpty()
    }
}
