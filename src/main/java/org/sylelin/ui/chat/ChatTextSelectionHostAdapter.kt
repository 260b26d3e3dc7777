/*
 * Implements ChatTextSelectionHost over a ChatActivity by forwarding each property and call to the
 * fragment. Getters read the fragment on every access, and the two var properties and the
 * setter-style methods write straight into fragment properties, so the helper's changes take
 * effect on the fragment immediately. Two calls differ from plain forwarding:
 * showFieldPanelForReplyQuote asserts its message is non-null, and setDialogsDelegate makes the
 * fragment the delegate of another screen.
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

// Adapter implementing ChatTextSelectionHost by forwarding to the ChatActivity fragment.
class ChatTextSelectionHostAdapter(private val facade: ChatActivity) : ChatTextSelectionHost {
    override val actionBar: ActionBar? get() = facade.actionBar
    override val blurredViewBottomOffset: Int get() = facade.blurredViewBottomOffset
    override val chatActivityEnterView: ChatActivityEnterView? get() = facade.chatActivityEnterView
    override val chatListViewPaddingTop: Float get() = facade.chatListViewPaddingTop
    override val currentChat: TLRPC.Chat? get() = facade.currentChat
    override val currentEncryptedChat: TLRPC.EncryptedChat? get() = facade.currentEncryptedChat
    override val dialogId: Long get() = facade.dialogId
    override val dialog_id: Long get() = facade.dialog_id
    override val messagesController: MessagesController? get() = facade.messagesController
    override val textSelectionHelper: ChatActivityTextSelectionHelper? get() = facade.textSelectionHelper
    override val themeDelegate: ThemeDelegate get() = facade.themeDelegate
    override val isPeerNoForwards: Boolean get() = facade.isPeerNoForwards

    override var replyingQuote: ChatActivity.ReplyQuote?
        get() = facade.replyingQuote
        set(quote) { facade.replyingQuote = quote }
    override var replyingMessageObject: MessageObject?
        get() = facade.replyingMessageObject
        set(messageObject) { facade.replyingMessageObject = messageObject }

    override fun getGroup(groupId: Long): MessageObject.GroupedMessages? = facade.getGroup(groupId)
    override fun clearSelectionMode() = facade.clearSelectionMode()
    /**
     * messageObject!! throws NullPointerException when the helper passes null, before the fragment
     * is reached.
     */
    override fun showFieldPanelForReplyQuote(messageObject: MessageObject?, quote: ChatActivity.ReplyQuote?) = facade.showFieldPanelForReplyQuote(messageObject!!, quote)
    /**
     * The interface exposes a setter-style function; here it assigns the fragment's
     * forbidForwardingWithDismiss property.
     */
    override fun setForbidForwardingWithDismiss(value: Boolean) { facade.forbidForwardingWithDismiss = value }
    override fun presentFragment(fragment: BaseFragment): Boolean = facade.presentFragment(fragment)
    /**
     * The direction is reversed from the other members: the fragment becomes the delegate of the
     * given DialogsActivity, and nothing is stored on the fragment.
     */
    override fun setDialogsDelegate(delegate: DialogsActivity) {
        delegate.setDelegate(facade)
    }
    /**
     * Null is passed through as is, leaving the fragment's preview params cleared.
     */
    override fun setMessagePreviewParams(params: MessagePreviewParams?) { facade.messagePreviewParams = params }
    override fun currentAccount(): Int = facade.currentAccount
}
