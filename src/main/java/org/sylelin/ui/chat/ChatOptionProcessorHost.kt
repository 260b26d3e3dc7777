/*
 * Declares what the chat option processor needs from a chat screen: context and theme access, the
 * messages and albums it acts on, mode and identity flags, pinned state, account subsystems, and
 * actions such as pinning, deleting, forwarding, opening chats and scrolling. The reply, selection
 * and caption-edit objects are read-write properties, so the processor can both read the message
 * an option was invoked on and replace it. Most other state is read-only through this contract and
 * is changed only via the action methods.
 */
package org.sylelin.ui.chat

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.View

import java.util.ArrayList
import java.util.HashMap

import org.sylelin.messenger.AccountInstance
import org.sylelin.messenger.FileLoader
import org.sylelin.messenger.MediaController
import org.sylelin.messenger.MediaDataController
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.SendMessagesHelper
import org.sylelin.messenger.UserConfig
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.AlertDialog
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.ChatActivityEnterView
import org.sylelin.ui.Components.UndoView
import org.sylelin.ui.Components.chat.layouts.ChatActivityChannelButtonsLayout

/**
 * Host boundary for the chat option processor: accessors for the chat state
 * it reads and writes, plus the chat helpers it calls.
 */
interface ChatOptionProcessorHost {
    // --- context / infrastructure ---
    fun getCurrentAccount(): Int
    /**
     * Both getDialog_id and the dialogId property are declared, and nothing here states they
     * return the same value, so check the implementation before using one in place of the other.
     */
    fun getDialog_id(): Long
    fun getFragmentView(): View?
    val context: Context?
    val parentActivity: Activity?
    fun getThemeDelegate(): ThemeDelegate
    val resourceProvider: Theme.ResourcesProvider
    val fileLoader: FileLoader
    /**
     * The returned dialog is nullable, so a caller that keeps it must check for null.
     */
    fun showDialog(dialog: Dialog?): Dialog?
    fun getString(keyRes: Int): String

    // --- messages / groups ---
    fun getMessages(): ArrayList<MessageObject>?
    /**
     * Returns the loaded album of that id, or null when none is loaded (or the id is 0).
     */
    fun getGroup(groupedId: Long): MessageObject.GroupedMessages?

    // --- reply / forward / edit message objects ---
    var replyingMessageObject: MessageObject?
    var selectedObject: MessageObject?
    var selectedObjectGroup: MessageObject.GroupedMessages?
    var selectedObjectToEditCaption: MessageObject?
    fun startEditingMessageObject(messageObject: MessageObject?)
    /**
     * Forwarding is set through separate calls for one message or for a whole album.
     */
    fun setForwardingMessage(messageObject: MessageObject?)
    fun setForwardingMessageGroup(group: MessageObject.GroupedMessages?)

    // --- mode / identity ---
    fun getChatMode(): Int
    val isThreadChat: Boolean
    val isTopic: Boolean
    val isComments: Boolean
    val isReplyChatComment: Boolean
    /**
     * The chat is nullable while its paired message id is a plain Int, so check the chat before
     * relying on the id.
     */
    val replyOriginalChat: TLRPC.Chat?
    val replyOriginalMessageId: Int
    val topicId: Long
    val currentUser: TLRPC.User?
    val currentChat: TLRPC.Chat?
    val dialogId: Long
    fun getParentFragment(): ChatActivity

    // --- pinned-message state ---
    val currentPinnedMessageId: Int
    /**
     * The pinned map is non-null but the id list below may be null, so callers must null-check the
     * list even when the map has entries.
     */
    val pinnedMessageObjects: HashMap<Int, MessageObject>
    val pinnedMessageIds: ArrayList<Int>?

    // --- subsystem accessors ---
    val accountInstance: AccountInstance?
    val userInfo: TLRPC.UserFull?
    val connectionsManager: ConnectionsManager
    val sendMessagesHelper: SendMessagesHelper
    val messagesController: MessagesController
    val mediaDataController: MediaDataController
    val userConfig: UserConfig
    val mediaController: MediaController?
    fun getUndoView(): UndoView?
    val chatActivityEnterView: ChatActivityEnterView?
    val bottomChannelButtonsLayout: ChatActivityChannelButtonsLayout?

    // --- text helpers ---
    fun getMessageContent(message: MessageObject?, index: Long, addSenders: Boolean): CharSequence?
    fun getMessageCaption(messageObject: MessageObject?, group: MessageObject.GroupedMessages?): CharSequence?
    fun copy(message: TLRPC.Message?): TLRPC.TL_message?

    // --- view state ---
    fun isKeyboardVisible(): Boolean

    // --- helpers ---
    fun updateVisibleRows()
    fun finishFragment()
    fun presentFragment(fragment: BaseFragment): Boolean
    fun createUndoView()
    fun closeMenu(allowCloseAnimation: Boolean)
    fun unpinMessage(messageObject: MessageObject?)
    fun onUnpin(unpinAll: Boolean, isManually: Boolean)
    fun saveMessageToGallery(messageObject: MessageObject?)
    fun checkSlowMode(v: View?): Boolean
    fun openUserProfile(id: Long)
    /**
     * Takes seven positional arguments, several of the same Int or Long type, so they are easy to
     * swap; naming them at the call site keeps the order clear.
     */
    fun openDiscussionMessageChat(chatId: Long, message: MessageObject?, threadMessageId: Int, startId: Long, messageType: Int, openType: Int, thread: MessageObject?)
    /**
     * The runnable may be null, so a scroll can be requested without a follow-up action.
     */
    fun moveScrollToLastMessage(force: Boolean, smoothScroll: Boolean, arrowBelowScroll: Runnable?)
    fun setScheduleNowDialog(dialog: AlertDialog?)
    fun setScrollToPositionOnRecreate(position: Int)
    fun showGifHint(): Boolean
    fun showFieldPanelForReply(messageObject: MessageObject?)
    fun dimBehindView(dim: Boolean)
    /**
     * Takes the message and the album as separate nullable arguments, plus a reversed flag passed
     * through to the alert.
     */
    fun createDeleteMessagesAlert(messageObject: MessageObject?, group: MessageObject.GroupedMessages?, reversed: Boolean)
}
