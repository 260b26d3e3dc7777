/*
 * Lists the fragment state and actions that a text-selection helper relies on: read-only views of
 * the chat, its input field and theming, two mutable reply fields, and calls that open screens or
 * change reply, preview and forwarding state.
 */
package org.sylelin.ui.chat

import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.MessagePreviewParams
import org.sylelin.messenger.MessagesController
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.ChatActivityEnterView
import org.sylelin.ui.DialogsActivity

// The ChatActivity surface the message text-selection helper needs.
interface ChatTextSelectionHost {
    val actionBar: ActionBar?
    val blurredViewBottomOffset: Int
    val chatActivityEnterView: ChatActivityEnterView?
    val chatListViewPaddingTop: Float
    val currentChat: TLRPC.Chat?
    val currentEncryptedChat: TLRPC.EncryptedChat?
    val dialogId: Long
    val dialog_id: Long
    val messagesController: MessagesController?
    val textSelectionHelper: ChatActivityTextSelectionHelper?
    val themeDelegate: ThemeDelegate
    val isPeerNoForwards: Boolean

    /**
     * These are the only mutable properties; writing them changes the fragment's reply target and
     * quote.
     */
    var replyingMessageObject: MessageObject?
    var replyingQuote: ChatActivity.ReplyQuote?

    fun getGroup(groupId: Long): MessageObject.GroupedMessages?
    fun presentFragment(fragment: BaseFragment): Boolean
    fun setForbidForwardingWithDismiss(value: Boolean)
    fun setMessagePreviewParams(params: MessagePreviewParams?)
    fun setDialogsDelegate(delegate: DialogsActivity)
    /**
     * The shown adapter dereferences messageObject with !!, so although the type admits null, a
     * null argument throws there.
     */
    fun showFieldPanelForReplyQuote(messageObject: MessageObject?, quote: ChatActivity.ReplyQuote?)
    fun clearSelectionMode()
    fun currentAccount(): Int
}
