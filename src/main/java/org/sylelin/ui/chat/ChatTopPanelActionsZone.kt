package org.sylelin.ui.chat

import android.view.View
import org.sylelin.tgnet.TLRPC

/**
 * The action bars of the chat's top panel: the bar that offers to set a photo for a group the
 * user made that has none, and the translate bar, which the translate module offers ([updateTopPanel]).
 */
class ChatTopPanelActionsZone(@JvmField val host: ChatTopPanelActionsHost) {

    /** Shows the bars the chat needs now and hides the others; the list then keeps clear of them. */
    fun updateTopPanel(animated: Boolean) {
        val chat = host.currentChat
        val wantsPhoto = chat != null && chat.creator && (chat.photo == null || chat.photo is TLRPC.TL_chatPhotoEmpty) &&
            host.chatMode == 0 && !host.isInPreviewMode
        if (wantsPhoto) host.createAddProfilePictureButton()
        host.addProfilePictureButton?.visibility = if (wantsPhoto) View.VISIBLE else View.GONE
        host.shownExtraPanel = wantsPhoto
        if (host.translateButton == null) host.createTranslateButton()
        host.setShownTranslateTopic(host.translateButton?.view?.visibility == View.VISIBLE)
        host.invalidateChatListViewTopPadding()
    }
}
