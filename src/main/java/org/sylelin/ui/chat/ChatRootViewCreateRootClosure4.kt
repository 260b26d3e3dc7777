/*
 * On long press, asks BackButtonMenu for a popup anchored to the back button. If one is returned,
 * it becomes the host's scrim popup and the chat behind it is frozen: scrolling stops, the chat is
 * dimmed, hints and both undo views are hidden, and the input cursor is turned off. The dismiss
 * listener then re-enables scrolling and the cursor and decides whether to clear the dim.
 */
package org.sylelin.ui.chat

import android.widget.ImageView

import org.sylelin.ui.Components.BackButtonMenu
import org.sylelin.ui.LongPressListenerWithMovingGesture

/**
 * Long-press listener for the chat back button. Shows BackButtonMenu on long press,
 * wires dismiss to restore scroll/cursor state, and dims the chat behind.
 */
class ChatRootViewCreateRootClosure4(
    private val rootView: ChatRootView,
    private val backButton: ImageView,
) : LongPressListenerWithMovingGesture() {

    override fun onLongPress() {
        val popupLayout = BackButtonMenu.show(
            rootView.host.chatActivity(),
            backButton,
            rootView.host.getDialogId(),
            rootView.host.getTopicId(),
            rootView.host.getThemeDelegate(),
        )
        // Runs before the null check, so a null result also sets the host's scrim popup to null.
        rootView.host.setScrimPopupWindow(popupLayout)
        if (popupLayout != null) {
            setSubmenu(popupLayout)
            popupLayout.setOnDismissListener {
                onPopupDismissed(rootView)
            }
            val listView = rootView.host.getChatListView()
            // Stopping the current fling and disabling vertical scrolling keeps the list still
            // while the menu is open; onPopupDismissed turns scrolling back on.
            listView?.stopScroll()
            val lm = rootView.host.getChatLayoutManager()
            lm?.setCanScrollVertically(false)
            rootView.host.dimBehindView(backButton, 0.3f)
            rootView.host.hideHints(false)
            rootView.host.getTopUndoView()?.hide(true, 1)
            rootView.host.getUndoView()?.hide(true, 1)
            rootView.host.getChatActivityEnterView()?.editField?.setAllowDrawCursor(false)
        }
    }

    private fun onPopupDismissed(rootView: ChatRootView) {
        setSubmenu(null)
        rootView.host.setScrimPopupWindow(null)
        rootView.host.setMenuDeleteItem(null)
        rootView.host.setScrimPopupWindowItems(null)
        val lm = rootView.host.getChatLayoutManager()
        lm?.setCanScrollVertically(true)
        // If the flag is false, the dim stays and the flag is reset to true, so only this dismiss
        // skips clearing it and the next one clears it.
        if (rootView.host.getScrimPopupWindowHideDimOnDismiss()) {
            rootView.host.dimBehindView(false)
        } else {
            rootView.host.setScrimPopupWindowHideDimOnDismiss(true)
        }
        rootView.host.getChatActivityEnterView()?.editField?.setAllowDrawCursor(true)
    }
}
