package org.sylelin.ui.Components

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan
import org.sylelin.tgnet.TLRPC

/** Inline text style of a run of a message (bold, italic, mono, strike, underline, ...). */
open class TextStyleSpan(@JvmField val style: TextStyleRun) : MetricAffectingSpan() {

    /** The flags of one styled run and, for links, the entity it came from. */
    class TextStyleRun {
        @JvmField var flags = 0
        @JvmField var start = 0
        @JvmField var end = 0
        @JvmField var urlEntity: TLRPC.MessageEntity? = null

        fun applyStyle(p: TextPaint) {
            val bold = flags and FLAG_STYLE_BOLD != 0
            val italic = flags and FLAG_STYLE_ITALIC != 0
            if (flags and FLAG_STYLE_MONO != 0) {
                p.typeface = Typeface.MONOSPACE
            } else if (bold || italic) {
                val style = (if (bold) Typeface.BOLD else 0) or (if (italic) Typeface.ITALIC else 0)
                p.typeface = Typeface.create(p.typeface, style)
            }
            p.isUnderlineText = flags and (FLAG_STYLE_UNDERLINE or FLAG_STYLE_INSERTED) != 0
            p.isStrikeThruText = flags and (FLAG_STYLE_STRIKE or FLAG_STYLE_DELETED) != 0
            if (flags and (FLAG_STYLE_SUBSCRIPT or FLAG_STYLE_SUPERSCRIPT) != 0) {
                val shift = (p.ascent() / 3).toInt()
                p.baselineShift += if (flags and FLAG_STYLE_SUPERSCRIPT != 0) shift else -shift
                p.textSize = p.textSize * 0.75f
            }
            if (flags and FLAG_STYLE_MARKED != 0) {
                p.bgColor = (p.color and 0x00ffffff) or 0x33000000
            }
        }
    }

    fun getStyleFlags(): Int = style.flags

    fun isSpoiler(): Boolean = style.flags and FLAG_STYLE_SPOILER != 0

    fun isMono(): Boolean = style.flags and FLAG_STYLE_MONO != 0

    fun getTextStyleRun(): TextStyleRun = style

    override fun updateMeasureState(p: TextPaint) = style.applyStyle(p)

    override fun updateDrawState(p: TextPaint) {
        style.applyStyle(p)
        if (style.flags and FLAG_STYLE_URL != 0) p.isUnderlineText = false
    }

    companion object {
        const val FLAG_STYLE_BOLD = 1
        const val FLAG_STYLE_ITALIC = 2
        const val FLAG_STYLE_MONO = 4
        const val FLAG_STYLE_STRIKE = 8
        const val FLAG_STYLE_UNDERLINE = 16
        const val FLAG_STYLE_SPOILER = 256
        const val FLAG_STYLE_URL = 1024
        /** New text of a changed run. */
        const val FLAG_STYLE_INSERTED = 4096
        /** Old text of a changed run. */
        const val FLAG_STYLE_DELETED = 8192
        const val FLAG_STYLE_SUBSCRIPT = 0x4000
        const val FLAG_STYLE_SUPERSCRIPT = 0x8000
        const val FLAG_STYLE_MARKED = 0x10000
    }
}
