package org.sylelin.ui.chat

import android.view.View

/**
 * The action bars of the chat's top panel ([updateTopPanel]): the panel with the stranger's bar and
 * the set-photo button of a bot the user owns (made by the search zone), and the translate bar,
 * which the translate module offers.
 */
class ChatTopPanelActionsZone(@JvmField val host: ChatTopPanelActionsHost) {

    /** Makes the bars the chat needs once and notes which show; the list then keeps clear of them. */
    fun updateTopPanel(animated: Boolean) {
        host.createTopPanel()
        if (host.translateButton == null) host.createTranslateButton()
        host.setShownTranslateTopic(host.translateButton?.view?.visibility == View.VISIBLE)
        host.shownExtraPanel = host.addProfilePictureButton?.visibility == View.VISIBLE
        host.invalidateChatListViewTopPadding()
    }
}
