/*
 * Gives chat option processors the ChatOptionProcessorHost view of a ChatActivity by forwarding
 * each property and call to the one activity passed in. The adapter holds no state beyond that
 * reference. Every getter reads the activity live, and every var and setter writes straight into
 * the activity's field, so a value set through the adapter is what the activity and any later read
 * see. A few members check for null first. On null they report a short message through
 * NullCheckReporter and then return null or false, or skip the call, instead of passing the null
 * on.
 */
package org.sylelin.ui.chat

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.View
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
import org.sylelin.ui.NullCheckReporter

/**
 * Wrapper поверх реального возвращающий на активити и протаскивающий в процессоры.
 */
class ChatOptionProcessorHostAdapter(private val facade: ChatActivity) : ChatOptionProcessorHost {

    override fun getCurrentAccount(): Int = facade.currentAccount

    override fun getDialog_id(): Long = facade.dialog_id

    override fun getChatMode(): Int = facade.chatMode

    override fun getThemeDelegate(): ThemeDelegate {
        return facade.themeDelegate
    }

    /**
     * Hands back the wrapped activity itself. A processor that uses it can reach activity members
     * the interface does not expose, and it also bypasses the null reporting done below.
     */
    override fun getParentFragment(): ChatActivity = facade

    override fun getFragmentView(): View? = facade.fragmentView

    /**
     * Reads and writes the activity's own field, so a processor that sets null here clears the
     * selection for the whole screen, not just for itself. The group and caption properties below
     * work the same way.
     */
    override var selectedObject: MessageObject?
        get() = facade.selectedObject
        set(value) {
            facade.selectedObject = value
        }

    override var selectedObjectGroup: MessageObject.GroupedMessages?
        get() = facade.selectedObjectGroup
        set(value) {
            facade.selectedObjectGroup = value
        }

    override var selectedObjectToEditCaption: MessageObject?
        get() = facade.selectedObjectToEditCaption
        set(value) {
            facade.selectedObjectToEditCaption = value
        }

    override fun getUndoView(): UndoView? = facade.undoView

    /**
     * Only records the position in the activity's field; this call itself does not scroll.
     */
    override fun setScrollToPositionOnRecreate(position: Int) {
        facade.scrollToPositionOnRecreate = position
    }

    override fun setScheduleNowDialog(dialog: AlertDialog?) {
        facade.scheduleNowDialog = dialog
    }

    override fun setForwardingMessage(message: MessageObject?) {
        facade.forwardingMessage = message
    }

    override fun setForwardingMessageGroup(group: MessageObject.GroupedMessages?) {
        facade.forwardingMessageGroup = group
    }

    override val currentChat: TLRPC.Chat? get() = facade.currentChat

    override val currentUser: TLRPC.User? get() = facade.currentUser

    override val userInfo: TLRPC.UserFull? get() = facade.userInfo

    override val isComments: Boolean get() = facade.isComments

    override val isTopic: Boolean get() = facade.isTopic

    override val replyOriginalChat: TLRPC.Chat? get() = facade.replyOriginalChat

    override val replyOriginalMessageId: Int
        get() = facade.replyOriginalMessageId

    /**
     * Writable, unlike the reply origin values above it, so a processor can set or clear the
     * message being replied to directly on the activity.
     */
    override var replyingMessageObject: MessageObject?
        get() = facade.replyingMessageObject
        set(value) { facade.replyingMessageObject = value }

    override val currentPinnedMessageId: Int
        get() = facade.currentPinnedMessageId

    override val pinnedMessageIds: ArrayList<Int>?
        get() {
            // When the activity has no list, the message "pinnedMessageIds is null" is reported
            // and null is still returned, so callers have to handle null. pinnedMessageObjects
            // below has a non-null type and no such check.
            val ids = facade.pinnedMessageIds
            if (ids != null) {
                return ids
            }

            NullCheckReporter.report("pinnedMessageIds is null")
            return null
        }

    override val pinnedMessageObjects: HashMap<Int, MessageObject>
        get() = facade.pinnedMessageObjects

    override fun getMessages(): ArrayList<MessageObject>? {
        // Same pattern as pinnedMessageIds: a missing list is reported as "messages is null" and
        // the null is still passed on, so the report does not replace the caller's own null
        // handling.
        val msgList = facade.messages
        if (msgList != null) {
            return msgList
        }

        NullCheckReporter.report("messages is null")
        return null
    }

    override val chatActivityEnterView: ChatActivityEnterView?
        get() = facade.chatActivityEnterView

    override val bottomChannelButtonsLayout: ChatActivityChannelButtonsLayout?
        get() = facade.bottomChannelButtonsLayout

    override val parentActivity: Activity?
        get() = facade.parentActivity

    override val context: Context?
        get() = facade.context

    override val resourceProvider: Theme.ResourcesProvider
        get() = facade.resourceProvider ?: facade.themeDelegate

    override val messagesController: MessagesController
        get() = facade.messagesController

    /**
     * Null-checked like messages, while the other controllers and helpers below are forwarded with
     * no check.
     */
    override val mediaController: MediaController? get() {
        val mediaController = facade.mediaController
        if (mediaController != null) {
            return mediaController
        }

        NullCheckReporter.report("mediaController is null")
        return null
    }

    override val mediaDataController: MediaDataController
        get() = facade.mediaDataController

    override val fileLoader: FileLoader
        get() = facade.fileLoader

    override val sendMessagesHelper: SendMessagesHelper
        get() = facade.sendMessagesHelper

    override val userConfig: UserConfig
        get() = facade.userConfig

    override val accountInstance: AccountInstance?
        get() = facade.accountInstance

    override val connectionsManager: ConnectionsManager
        get() = facade.connectionsManager

    override fun getString(resId: Int): String = facade.getString(resId)

    override fun isKeyboardVisible(): Boolean {
        return facade.isKeyboardVisible
    }

    override fun showDialog(dialog: Dialog?): Dialog? {
        return facade.showDialog(dialog)
    }

    override fun presentFragment(fragment: BaseFragment): Boolean {
        return facade.presentFragment(fragment)
    }

    override fun finishFragment() {
        facade.finishFragment()
    }

    /**
     * Reads the activity's dialogId member, which is separate from the dialog_id read by
     * getDialog_id above. The adapter forwards both as they are and does not check that they
     * match.
     */
    override val dialogId: Long get() = facade.dialogId

    override val topicId: Long get() = facade.topicId

    override fun getGroup(groupedId: Long): MessageObject.GroupedMessages? = facade.getGroup(groupedId)

    override fun getMessageCaption(messageObject: MessageObject?, group: MessageObject.GroupedMessages?): CharSequence? {
        return facade.getMessageCaption(messageObject, group)
    }

    override fun getMessageContent(message: MessageObject?, index: Long, addSenders: Boolean): CharSequence? {
        return facade.getMessageContent(message, index, addSenders)
    }

    override val isThreadChat: Boolean get() = facade.isThreadChat

    override val isReplyChatComment: Boolean get() = facade.isReplyChatComment

    override fun createDeleteMessagesAlert(
        finalSelectedObject: MessageObject?,
        finalSelectedGroup: MessageObject.GroupedMessages?,
        singleMessage: Boolean
    ) {
        facade.createDeleteMessagesAlert(finalSelectedObject, finalSelectedGroup, singleMessage)
    }

    override fun createUndoView() {
        facade.createUndoView()
    }

    override fun startEditingMessageObject(selectedObject: MessageObject?) {
        facade.startEditingMessageObject(selectedObject)
    }

    override fun saveMessageToGallery(selectedObject: MessageObject?) {
        facade.saveMessageToGallery(selectedObject)
    }

    override fun unpinMessage(messageObject: MessageObject?) {
        facade.unpinMessage(messageObject)
    }

    override fun showFieldPanelForReply(messageObjectToReply: MessageObject?) {
        val ob = messageObjectToReply

        // A null message never reaches the activity. It is reported as "messageObjectToReply is
        // null" and the method returns, so this call opens no reply panel. A non-null message goes
        // to showFieldPanelForReply unchanged.
        if (ob != null) {
            facade.showFieldPanelForReply(ob)
            return
        }

        NullCheckReporter.report("messageObjectToReply is null")
    }

    override fun moveScrollToLastMessage(scrollToPositionOnRecreate: Boolean, updateTranslationY: Boolean, runnable: Runnable?) {
        facade.moveScrollToLastMessage(scrollToPositionOnRecreate, updateTranslationY, runnable)
    }

    override fun updateVisibleRows() {
        facade.updateVisibleRows()
    }

    override fun showGifHint(): Boolean {
        return facade.showGifHint()
    }

    override fun checkSlowMode(v: View?): Boolean {
        // With no view, the activity is not asked. The null is reported as "view is null" and
        // false is returned, the same result the caller gets when the activity itself answers
        // false.
        if (v != null) {
            return facade.checkSlowMode(v)
        }

        NullCheckReporter.report("view is null")
        return false
    }

    override fun closeMenu(closeChat: Boolean) {
        facade.closeMenu(closeChat)
    }

    override fun dimBehindView(enable: Boolean) {
        facade.dimBehindView(enable)
    }

    override fun copy(message: TLRPC.Message?): TLRPC.TL_message? {
        return facade.copy(message)
    }

    override fun openUserProfile(uid: Long) {
        facade.openUserProfile(uid)
    }

    override fun openDiscussionMessageChat(
        chatId: Long,
        message: MessageObject?,
        threadMessageId: Int,
        startId: Long,
        messageType: Int,
        openType: Int,
        thread: MessageObject?
    ) {
        // Passes all seven arguments on unchanged and in order. A null message or thread reaches
        // the activity as null, with no report.
        facade.openDiscussionMessageChat(chatId, message, threadMessageId, startId, messageType, openType, thread)
    }

    override fun onUnpin(all: Boolean, forAll: Boolean) {
        // Goes to the activity's delegate rather than the activity. When no delegate is set, the
        // safe call makes this a silent no-op: nothing is reported, unlike the null checks above,
        // and the unpin request is dropped.
        facade.chatActivityDelegate?.onUnpin(all, forAll)
    }
}
