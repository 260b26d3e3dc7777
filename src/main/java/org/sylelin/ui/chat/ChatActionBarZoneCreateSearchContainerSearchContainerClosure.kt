/*
 * Places the search count text to the right of whichever search buttons are visible. Its left
 * margin is recomputed on every measure pass, before the normal measuring, so it follows changes
 * in button visibility.
 */
package org.sylelin.ui.chat

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import org.sylelin.messenger.AndroidUtilities

class ChatActionBarZoneCreateSearchContainerSearchContainerClosure(
    context: Context,
    private val zone: ChatActionBarZone,
) : FrameLayout(context) {
    override fun measureChildWithMargins(child: View, parentWidthMeasureSpec: Int, widthUsed: Int, parentHeightMeasureSpec: Int, heightUsed: Int) {
        if (child === zone.host.searchCountText) {
            val searchCalendarButton = zone.host.searchCalendarButton
            // Width is in dp: 66 with the calendar button shown, otherwise 18. A visible user
            // button adds 48, so both visible gives 114 dp.
            var buttonWidth = if (searchCalendarButton != null && searchCalendarButton.visibility != View.GONE) 66 else 18
            val searchUserButton = zone.host.searchUserButton
            if (searchUserButton != null && searchUserButton.visibility != View.GONE) {
                buttonWidth += 48
            }
            val layoutParams = child.layoutParams as ViewGroup.MarginLayoutParams
            // The margin is set before super.measureChildWithMargins so that measurement already
            // accounts for the new offset.
            layoutParams.leftMargin = AndroidUtilities.dp(buttonWidth.toFloat())
        }
        super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed)
    }
}
