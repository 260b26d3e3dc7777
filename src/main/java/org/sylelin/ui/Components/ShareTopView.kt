/*
 * Shows a preview of shared text in a frame, grey and at most two lines long. A static helper
 * picks the first web address out of a text using Android's Patterns.WEB_URL.
 */
package org.sylelin.ui.Components

import android.content.Context
import android.util.Patterns
import android.util.TypedValue
import android.widget.FrameLayout
import android.widget.TextView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.ui.ActionBar.Theme

/** The strip above the chat picker that shows what is being shared (the text or link). */
class ShareTopView(context: Context) : FrameLayout(context) {

    private val textView = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText2))
        maxLines = 2
        setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(8), AndroidUtilities.dp(16), AndroidUtilities.dp(8))
    }

    init {
        addView(textView)
    }

    fun setText(text: CharSequence?) {
        textView.text = text
    }

    companion object {
        /** The first web link in [text], or null when it has none. */
        @JvmStatic
        fun extractFirstUrl(text: CharSequence?): String? {
            if (text.isNullOrEmpty()) return null
            val matcher = Patterns.WEB_URL.matcher(text)
            // find() scans from the start, so for "see a.com and b.org" the result is a.com.
            // WEB_URL also matches bare domains, so the result may have no scheme.
            return if (matcher.find()) matcher.group() else null
        }
    }
}
