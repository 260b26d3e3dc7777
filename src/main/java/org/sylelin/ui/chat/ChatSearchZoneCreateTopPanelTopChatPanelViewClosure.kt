/*
 * Lays out the top chat panel so that its report-spam and add-to-contacts buttons share the width.
 * Before the normal measure pass, it recomputes the width, left margin and padding of each visible
 * button. When the zone reports a side menu, it reserves 71dp of the width and starts the buttons
 * at 32dp. Layout requests raised while it adjusts the children are dropped, so resizing them does
 * not schedule another layout.
 */
package org.sylelin.ui.chat

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import org.sylelin.messenger.AndroidUtilities

class ChatSearchZoneCreateTopPanelTopChatPanelViewClosure internal constructor(context: Context, private val zone: ChatSearchZone) : FrameLayout(context) {
    private var ignoreLayout = false

    // Splits the panel width between the report-spam and add-to-contacts buttons when both are shown
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = View.MeasureSpec.getSize(widthMeasureSpec)
        var leftMargin = 0
        var widthQuarter = widthSize
        val h = zone.host
        if (zone.isSideMenued()) {
            widthQuarter -= AndroidUtilities.dp(71f)
            leftMargin = AndroidUtilities.dp(32f)
        }
        val addToContactsButton: TextView? = h.addToContactsButton
        val reportSpamButton: TextView? = h.reportSpamButton
        if (addToContactsButton != null && addToContactsButton.visibility == VISIBLE && reportSpamButton != null && reportSpamButton.visibility == VISIBLE) {
            // Example at density 1 with a 400dp panel and no side menu: (400 - 31) / 2 = 184 with
            // integer division. With a side menu the width is first cut to 329, giving 149.
            widthQuarter = (widthQuarter - AndroidUtilities.dp(31f)) / 2
        }
        // Set before touching the children because setPadding asks for a new layout. The
        // requestLayout override below drops those requests until this flag is cleared.
        ignoreLayout = true
        if (reportSpamButton != null && reportSpamButton.visibility == VISIBLE) {
            // The cast assumes each button was added with FrameLayout layout params; any other
            // params type would throw here.
            val p: FrameLayout.LayoutParams = reportSpamButton.getLayoutParams() as FrameLayout.LayoutParams
            p.width = widthQuarter
            if (addToContactsButton != null && addToContactsButton.visibility == VISIBLE) {
                reportSpamButton.setPadding(AndroidUtilities.dp(4f), 0, AndroidUtilities.dp(4f), 0)
                // With both buttons shown, report spam sits to the right of add to contacts. In
                // the 400dp example its left margin is 184 and its width is 184 - 15 = 169.
                p.leftMargin = leftMargin + widthQuarter
                p.width -= AndroidUtilities.dp(15f)
            } else {
                reportSpamButton.setPadding(AndroidUtilities.dp(48f), 0, AndroidUtilities.dp(48f), 0)
                p.leftMargin = leftMargin
            }
        }
        if (addToContactsButton != null && addToContactsButton.visibility == VISIBLE) {
            val p: FrameLayout.LayoutParams = addToContactsButton.getLayoutParams() as FrameLayout.LayoutParams
            p.width = widthQuarter
            if (reportSpamButton != null && reportSpamButton.visibility == VISIBLE) {
                addToContactsButton.setPadding(AndroidUtilities.dp(11f), 0, AndroidUtilities.dp(4f), 0)
            } else {
                addToContactsButton.setPadding(AndroidUtilities.dp(48f), 0, AndroidUtilities.dp(48f), 0)
            }
            p.leftMargin = leftMargin
        }
        // Cleared before super.onMeasure so that requests from outside this pass are honoured
        // again.
        ignoreLayout = false
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun requestLayout() {
        if (ignoreLayout) {
            return
        }
        super.requestLayout()
    }
}
