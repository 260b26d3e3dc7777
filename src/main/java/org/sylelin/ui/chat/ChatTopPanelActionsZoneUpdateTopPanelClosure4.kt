package org.sylelin.ui.chat

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

// Clickable status link in the top panel, drawn without an underline.
class ChatTopPanelActionsZoneUpdateTopPanelClosure4(private val status: Runnable) : ClickableSpan() {
    /**
     * Any tap on the span runs the supplied action directly.
     */
    override fun onClick(widget: View) {
        status.run()
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        // Must come after super, which turns the underline on, so that the link is drawn without
        // one.
        ds.isUnderlineText = false
    }
}
