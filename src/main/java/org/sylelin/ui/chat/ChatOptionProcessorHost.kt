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
    fun getDialog_id(): Long
    fun getFragmentView(): View
    fun getContext(): Context
    fun getParentActivity(): Activity
    fun getThemeDelegate(): ThemeDelegate
    fun getResourceProvider(): Theme.ResourcesProvider
    fun getFileLoader(): FileLoader
    /**
     * Returns the dialog that was passed in, so calls can be chained.
     */
    fun showDialog(dialog: Dialog): Dialog
    fun getString(keyRes: Int): String

    // --- messages / groups ---
    fun getMessages(): ArrayList<MessageObject>
    /**
     * Returns a non-null group for any id; callers needing to test membership check getMessages or
     * the message itself.
     */
    fun getGroup(groupedId: Long): MessageObject.GroupedMessages

    // --- reply / forward / edit message objects ---
    fun getReplyingMessageObject(): MessageObject?
    fun setReplyingMessageObject(messageObject: MessageObject?)
    fun getSelectedObject(): MessageObject?
    fun setSelectedObject(messageObject: MessageObject?)
    fun getSelectedObjectGroup(): MessageObject.GroupedMessages?
    fun setSelectedObjectGroup(group: MessageObject.GroupedMessages?)
    fun getSelectedObjectToEditCaption(): MessageObject?
    fun setSelectedObjectToEditCaption(messageObject: MessageObject?)
    fun startEditingMessageObject(messageObject: MessageObject?)
    fun setForwardingMessage(messageObject: MessageObject?)
    fun setForwardingMessageGroup(group: MessageObject.GroupedMessages?)

    // --- mode / identity ---
    fun getChatMode(): Int
    fun isThreadChat(): Boolean
    fun isTopic(): Boolean
    fun isComments(): Boolean
    fun isReplyChatComment(): Boolean
    fun getReplyOriginalChat(): TLRPC.Chat?
    fun getReplyOriginalMessageId(): Int
    fun getTopicId(): Long
    fun getCurrentUser(): TLRPC.User?
    fun getCurrentChat(): TLRPC.Chat?
    fun getDialogId(): Long
    fun getParentFragment(): ChatActivity?

    // --- pinned-message state ---
    fun getCurrentPinnedMessageId(): Int
    fun getPinnedMessageObjects(): HashMap<Int, MessageObject>
    fun getPinnedMessageIds(): ArrayList<Int>

    // --- subsystem accessors ---
    fun getAccountInstance(): AccountInstance
    fun getUserInfo(): TLRPC.UserFull?
    fun getConnectionsManager(): ConnectionsManager
    fun getSendMessagesHelper(): SendMessagesHelper
    fun getMessagesController(): MessagesController
    fun getMediaDataController(): MediaDataController
    fun getUserConfig(): UserConfig
    fun getMediaController(): MediaController
    fun getUndoView(): UndoView?
    fun getChatActivityEnterView(): ChatActivityEnterView?
    fun getBottomChannelButtonsLayout(): ChatActivityChannelButtonsLayout?

    // --- text helpers ---
    fun getMessageContent(messageObject: MessageObject, previousCaption: Long, isCaption: Boolean): CharSequence
    fun getMessageCaption(messageObject: MessageObject, group: MessageObject.GroupedMessages?): CharSequence?
    fun copy(message: TLRPC.Message): TLRPC.TL_message?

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
    fun checkSlowMode(view: View): Boolean
    fun openUserProfile(id: Long)
    /**
     * Many positional ids of mixed types; argument order must match exactly since ints and longs
     * are easy to swap.
     */
    fun openDiscussionMessageChat(botDialogId: Long, messageObject: MessageObject?, idWithoutLink: Int, threadId: Long, linkedChatId: Int, highlightMessageId: Int, quoteObject: MessageObject?)
    fun moveScrollToLastMessage(force: Boolean, smoothScroll: Boolean, arrowBelowScroll: Runnable?)
    fun setScheduleNowDialog(dialog: AlertDialog?)
    /**
     * Stored and applied when the chat view is recreated, not immediately.
     */
    fun setScrollToPositionOnRecreate(position: Int)
    fun showGifHint(): Boolean
    fun showFieldPanelForReply(messageObject: MessageObject?)
    fun dimBehindView(dim: Boolean)
    fun createDeleteMessagesAlert(messageObject: MessageObject?, group: MessageObject.GroupedMessages?, reversed: Boolean)
}
