/*
 * Declares what a chat-screen component can read from or invoke on its host: account and dialog
 * identity, nullable account services, screen mode flags, views, and operations on the message
 * list, menus, panels, scrolling and reactions. ChatZoneHostAdapter implements it by forwarding
 * each member to one ChatActivity, so a component written against this interface can be handed any
 * other implementation instead. In that adapter each property is read again on every access, so
 * callers see the host's current state rather than a snapshot.
 */
package org.sylelin.ui.chat

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.View

import java.util.ArrayList

import org.sylelin.messenger.AccountInstance
import org.sylelin.messenger.ContactsController
import org.sylelin.messenger.FileLoader
import org.sylelin.messenger.MediaDataController
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.MessageSuggestionParams
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.MessagesStorage
import org.sylelin.messenger.NotificationCenter
import org.sylelin.messenger.SendMessageChatArguments
import org.sylelin.messenger.SendMessagesHelper
import org.sylelin.messenger.UserConfig
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.INavigationLayout
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Cells.BaseCell
import org.sylelin.ui.Cells.ChatMessageCell
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.Reactions.ReactionsLayoutInBubble
import org.sylelin.ui.Components.ReactionsContainerLayout
import org.sylelin.ui.Components.UndoView

interface ChatZoneHost {
    val currentAccount: Int
    /**
     * Declared alongside dialogId, and nothing here ties the two together. ChatZoneHostAdapter
     * reads them from separate ChatActivity members.
     */
    val dialog_id: Long
    val context: Context?
    val parentActivity: Activity?
    fun getThemedColor(key: Int): Int
    /**
     * The account services are nullable, so callers must handle a missing service. Of the service
     * properties, connectionsManager and notificationCenter further down are the only non-null
     * ones.
     */
    val userConfig: UserConfig?
    val messagesController: MessagesController?
    val mediaDataController: MediaDataController?
    val messagesStorage: MessagesStorage?
    val accountInstance: AccountInstance?
    val fileLoader: FileLoader?
    val contactsController: ContactsController?
    val sendMessagesHelper: SendMessagesHelper?
    val resourceProvider: Theme.ResourcesProvider?
    fun presentFragment(fragment: BaseFragment?): Boolean
    fun showDialog(dialog: Dialog?): Dialog?
    val dialogId: Long
    val topicId: Long
    val threadId: Long
    val threadMessage: MessageObject?
    val isKeyboardVisible: Boolean
    val isInScheduleMode: Boolean
    val isInPreviewMode: Boolean
    val isThreadChat: Boolean
    val isPeerNoForwards: Boolean
    val actionBar: ActionBar?
    val parentLayout: INavigationLayout?
    val fragmentView: View?
    val classGuid: Int
    /**
     * ChatZoneHostAdapter resolves this through LocaleController rather than through the host, so
     * the result does not depend on host state.
     */
    fun getString(resId: Int): String?
    val connectionsManager: ConnectionsManager
    val notificationCenter: NotificationCenter
    fun startActivityForResult(intent: Intent?, requestCode: Int)
    /**
     * ChatZoneHostAdapter narrows both chatActivity and parentFragment to non-null types and
     * returns the same wrapped object for each.
     */
    val chatActivity: ChatActivity?
    val parentFragment: BaseFragment?

    fun invalidateChatListViewTopPadding()
    fun movePreviewFragment(dy: Float)
    fun finishPreviewFragment()
    fun checkSlowModeAlert(): Boolean
    fun fillEditingMediaWithCaption(caption: CharSequence?, entities: ArrayList<TLRPC.MessageEntity?>?)
    val messageChatSendParams: SendMessageChatArguments?
    val sendMonoForumPeerId: Long
    val sendMessageSuggestionParams: MessageSuggestionParams?
    fun undoViewOrCreate(): UndoView?
    fun restartSticker(cell: ChatMessageCell?)
    fun createMenuTextOption(
        context: Context?,
        resourcesProvider: Theme.ResourcesProvider?,
        text: CharSequence?
    ): View?
    fun createMenuTextOption(
        context: Context?,
        resourcesProvider: Theme.ResourcesProvider?,
        text: CharSequence?,
        type: Int
    ): View?
    fun getMessageType(messageObject: MessageObject?): Int
    fun getMessageCaption(
        messageObject: MessageObject?,
        groupedMessages: MessageObject.GroupedMessages?
    ): CharSequence?
    fun getValidGroupedMessage(message: MessageObject?): MessageObject.GroupedMessages?
    fun findMessageCell(id: Int, isFloating: Boolean): BaseCell?
    fun hideHints(animated: Boolean)
    fun closeMenu()
    fun closeMenu(closeMenu: Boolean)
    fun updateVisibleRows()
    fun updatePinnedMessageView(animated: Boolean)
    fun updatePinnedListButton(show: Boolean)
    fun updateScheduledInterface(notify: Boolean)
    fun hideFieldPanel(animated: Boolean)
    fun checkShowBlur(show: Boolean)
    fun updateScrimSourceBitmap()
    fun openAttachMenu()
    fun checkUi_botMenuPosition()

    /**
     * The three overloads share their first six parameters. The nine-argument form takes an
     * untyped payload that ChatZoneHostAdapter casts to ByteArray?, so callers must pass a
     * ByteArray or null there.
     */
    fun scrollToMessageId(
        messageId: Int,
        originalMessageId: Int,
        smooth: Boolean,
        direction: Int,
        useOffset: Boolean,
        headerOffset: Int
    )
    fun scrollToMessageId(
        messageId: Int,
        originalMessageId: Int,
        smooth: Boolean,
        direction: Int,
        useOffset: Boolean,
        headerOffset: Int,
        offset: Int?,
        payload: Any?,
        onOpenedListener: Runnable?
    )
    fun scrollToMessageId(
        messageId: Int,
        originalMessageId: Int,
        smooth: Boolean,
        direction: Int,
        useOffset: Boolean,
        headerOffset: Int,
        offset: Int?,
        onOpenedListener: Runnable?
    )
    fun scrollToLastMessage(animated: Boolean, post: Boolean, onDone: Runnable?)
    fun createActionMode()
    fun hideActionMode()
    /**
     * ChatZoneHostAdapter's undoViewOrCreate calls this and then reads the host's undo view. An
     * implementation must leave a view in place after this returns for that call to yield
     * non-null.
     */
    fun createUndoView()
    fun fallbackFieldPanel()

    fun jumpToDate(date: Int)
    fun doOnIdle(runnable: Runnable?)
    fun toggleMesagesSearchListView()
    val isMessagesSearchListVisible: Boolean
    fun processSelectedAttach(which: Int)
    /**
     * ChatZoneHostAdapter passes all eleven arguments through by position. The order of x, y and
     * the four Boolean flags therefore has to match ChatActivity.selectReaction.
     */
    fun selectReaction(
        fromView: View?,
        message: MessageObject?,
        reactionsLayout: ReactionsContainerLayout?,
        view: View?,
        x: Float,
        y: Float,
        baseReaction: ReactionsLayoutInBubble.VisibleReaction?,
        fromDoubleTap: Boolean,
        maybeStar: Boolean,
        isBigStar: Boolean,
        forceSelect: Boolean
    )
}
