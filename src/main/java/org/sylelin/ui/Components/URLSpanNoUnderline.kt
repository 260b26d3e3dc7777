package org.sylelin.ui.Components

import android.text.TextPaint
import android.text.style.URLSpan

/** A link drawn in the link colour without an underline; a mention or hashtag carries its run. */
open class URLSpanNoUnderline @JvmOverloads constructor(
    url: String?,
    @JvmField val style: TextStyleSpan.TextStyleRun? = null,
) : URLSpan(url) {
    fun getTextStyleRun(): TextStyleSpan.TextStyleRun? = style

    override fun updateDrawState(p: TextPaint) {
        val color = p.color
        super.updateDrawState(p)
        style?.applyStyle(p)
        p.isUnderlineText = false
        if (style != null && style.flags and TextStyleSpan.FLAG_STYLE_URL == 0) p.color = color
    }
}
