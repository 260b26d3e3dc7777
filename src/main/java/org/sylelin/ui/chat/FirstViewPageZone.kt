package org.sylelin.ui.chat

import android.view.Gravity
import android.view.View
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.Components.ScrimPopupContainerLayout

/**
 * The first page of the chat screen (the list with the bars over and under it) and what it does
 * with a reaction under a message: a tap hands on to the host, a long press shows who reacted in
 * a scrim popup over the dimmed chat ([FirstViewPageZoneDidPressReactionScrimPopupWindowClosure]).
 */
class FirstViewPageZone(@JvmField val host: FirstViewPageHost) {

    /** A press on [reaction] of the message in [cell]; a long one opens the reaction's popup at ([x], [y]) in the cell. */
    fun didPressReaction(cell: View?, reaction: TLRPC.ReactionCount?, longPress: Boolean, x: Float, y: Float) {
        if (!longPress || cell == null || reaction == null) {
            host.pressedReaction(cell, reaction, x, y)
            return
        }
        val context = host.context ?: return
        host.closeMenu()
        host.hideHints(false)
        val layout = ScrimPopupContainerLayout(context)
        val emoji = reaction.reaction?.emoticon ?: ""
        host.createMenuTextOption(context, host.resourcesProvider, "$emoji ${reaction.count}")?.let { layout.addView(it) }
        val window = FirstViewPageZoneDidPressReactionScrimPopupWindowClosure(layout, this)
        host.setScrimViewReaction(reaction.reaction?.emoticon?.hashCode())
        host.setScrimPopupWindow(window)
        host.setScrimPopupWindowHideDimOnDismiss(true)
        host.chatLayoutManager?.setCanScrollVertically(false)
        host.dimBehindView(cell, true, true)
        val location = IntArray(2)
        cell.getLocationInWindow(location)
        val popupX = (location[0] + x).toInt() - AndroidUtilities.dp(24f)
        val popupY = (location[1] + y).toInt() - AndroidUtilities.dp(56f)
        host.setScrimPopupX(popupX)
        host.setScrimPopupY(popupY)
        window.showAtLocation(host.chatListView, Gravity.LEFT or Gravity.TOP, popupX, popupY)
    }
}
