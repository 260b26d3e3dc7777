package org.sylelin.ui.Components

import android.text.TextPaint
import android.text.style.URLSpan

/** A link whose shown text differs from its target (a text url, an e-mail, a phone). */
open class URLSpanReplacement @JvmOverloads constructor(
    url: String?,
    @JvmField val style: TextStyleSpan.TextStyleRun? = null,
) : URLSpan(url?.replace('\u202E', ' ')) {
    fun getTextStyleRun(): TextStyleSpan.TextStyleRun? = style

    override fun updateDrawState(p: TextPaint) {
        super.updateDrawState(p)
        style?.applyStyle(p)
        p.isUnderlineText = true
    }
}
