/*
 * Dismissal undoes the host's scrim-menu state: popup references are cleared, vertical scrolling
 * is re-enabled, the dim is handled and the input cursor is drawn again.
 */
package org.sylelin.ui.chat

import org.sylelin.ui.ActionBar.ActionBarPopupWindow
import org.sylelin.ui.Components.ScrimPopupContainerLayout

// Scrim popup window of FirstViewPageZone's reaction handling.
// Overrides dismiss() to clear the host's scrim popup state and restore dim + cursor.
class FirstViewPageZoneDidPressReactionScrimPopupWindowClosure(
    layout: ScrimPopupContainerLayout,
    private val zone: FirstViewPageZone
) : ActionBarPopupWindow(layout, -2, -2) {

    override fun dismiss() {
        super.dismiss()
        // Reset only while the host still points at this window, so a newer popup that replaced it
        // keeps its state.
        if (zone.host.scrimPopupWindow === this) {
            zone.host.setScrimPopupWindow(null)
            zone.host.setMenuDeleteItem(null)
            zone.host.setScrimPopupWindowItems(null)
            zone.host.chatLayoutManager?.setCanScrollVertically(true)
            // A false flag leaves the dim up this once, then resets to true for the next
            // dismissal.
            if (zone.host.scrimPopupWindowHideDimOnDismiss) {
                zone.host.dimBehindView(false)
            } else {
                zone.host.setScrimPopupWindowHideDimOnDismiss(true)
            }
            val chatActivityEnterView = zone.host.chatActivityEnterView
            val editField = chatActivityEnterView?.editField
            if (chatActivityEnterView != null && editField != null) {
                editField.setAllowDrawCursor(true)
            }
        }
    }
}
