package org.sylelin.ui.Components

import android.text.TextPaint

/** A mention of a user by id (the url is the id); type 1 outgoing, 0 incoming. */
open class URLSpanUserMention(url: String?, @JvmField val currentType: Int) : URLSpanNoUnderline(url) {
    override fun updateDrawState(p: TextPaint) {
        super.updateDrawState(p)
        p.isUnderlineText = false
    }
}
