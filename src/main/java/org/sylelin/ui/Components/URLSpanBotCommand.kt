package org.sylelin.ui.Components

import android.text.TextPaint
import android.text.style.URLSpan

/** A bot command in a message; type 1 draws it in the outgoing link colour, 0 incoming. */
open class URLSpanBotCommand(url: String?, @JvmField val currentType: Int) : URLSpan(url) {
    override fun updateDrawState(p: TextPaint) {
        super.updateDrawState(p)
        p.isUnderlineText = false
    }
}
