/*
 * Implements ChatZoneHost by delegating to the single ChatActivity held in facade. Each getter and
 * method reads or calls the matching facade member at call time, and the adapter keeps no state of
 * its own. A few members add behaviour: presentFragment and startActivityForResult stop null
 * arguments before they reach the facade, and contactsController goes through the account
 * instance. getString uses LocaleController, undoViewOrCreate combines two facade steps, and one
 * scrollToMessageId overload casts its payload. The class is open, so a subclass can override
 * single members and inherit the forwarding for the rest.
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
import org.sylelin.messenger.LocaleController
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

/**
 * Forwards every ChatZoneHost call to the wrapped ChatActivity.
 */
open class ChatZoneHostAdapter(private val facade: ChatActivity) : ChatZoneHost {

    /**
     * Every get() here re-reads the facade, so a value changed on the ChatActivity after this
     * adapter was built shows up on the next access.
     */
    override val currentAccount: Int
        get() = facade.currentAccount
    override val dialog_id: Long
        get() = facade.dialog_id
    override val context: Context?
        get() = facade.context
    override val parentActivity: Activity?
        get() = facade.parentActivity

    override fun getThemedColor(key: Int): Int = facade.getThemedColor(key)

    override val userConfig: UserConfig?
        get() = facade.userConfig
    override val messagesController: MessagesController?
        get() = facade.messagesController
    override val mediaDataController: MediaDataController?
        get() = facade.mediaDataController
    override val messagesStorage: MessagesStorage?
        get() = facade.messagesStorage
    override val accountInstance: AccountInstance?
        get() = facade.accountInstance
    override val fileLoader: FileLoader?
        get() = facade.fileLoader
    /**
     * Unlike the other services, this is not read from a direct facade getter but through
     * facade.accountInstance. It therefore follows whatever account instance the facade returns at
     * that moment.
     */
    override val contactsController: ContactsController?
        get() = facade.accountInstance.contactsController
    override val sendMessagesHelper: SendMessagesHelper?
        get() = facade.sendMessagesHelper
    override val resourceProvider: Theme.ResourcesProvider?
        get() = facade.resourceProvider

    /**
     * A null fragment short-circuits to false and the facade is not called. Otherwise the facade's
     * own result is returned: presentFragment(null) gives false, while a non-null fragment gives
     * whatever facade.presentFragment reports.
     */
    override fun presentFragment(fragment: BaseFragment?): Boolean =
        fragment != null && facade.presentFragment(fragment)

    /**
     * Unlike presentFragment, a null dialog is passed on unchanged and the facade decides the
     * result.
     */
    override fun showDialog(dialog: Dialog?): Dialog? = facade.showDialog(dialog)

    /**
     * Read from facade.dialogId, which is a different member from the facade.dialog_id read above.
     */
    override val dialogId: Long
        get() = facade.dialogId
    override val topicId: Long
        get() = facade.topicId
    override val threadId: Long
        get() = facade.threadId
    override val threadMessage: MessageObject?
        get() = facade.threadMessage
    override val isKeyboardVisible: Boolean
        get() = facade.isKeyboardVisible
    override val isInScheduleMode: Boolean
        get() = facade.isInScheduleMode
    override val isInPreviewMode: Boolean
        get() = facade.isInPreviewMode
    override val isThreadChat: Boolean
        get() = facade.isThreadChat
    override val isPeerNoForwards: Boolean
        get() = facade.isPeerNoForwards
    override val actionBar: ActionBar?
        get() = facade.actionBar
    override val parentLayout: INavigationLayout?
        get() = facade.parentLayout
    override val fragmentView: View?
        get() = facade.fragmentView
    override val classGuid: Int
        get() = facade.classGuid

    /**
     * Looked up statically through LocaleController, so neither the facade nor its account affects
     * the string returned.
     */
    override fun getString(resId: Int): String? = LocaleController.getString(resId)

    override val connectionsManager: ConnectionsManager
        get() = facade.connectionsManager
    override val notificationCenter: NotificationCenter
        get() = facade.notificationCenter

    override fun startActivityForResult(intent: Intent?, requestCode: Int) {
        // A null intent is dropped silently: no activity starts and requestCode is ignored.
        if (intent != null) facade.startActivityForResult(intent, requestCode)
    }

    /**
     * Narrowed from the interface's nullable type to non-null. This and parentFragment both return
     * the same facade instance, so callers holding the adapter type get it without a null check.
     */
    override val chatActivity: ChatActivity
        get() = facade
    override val parentFragment: BaseFragment
        get() = facade

    override fun invalidateChatListViewTopPadding() {
        facade.invalidateChatListViewTopPadding()
    }

    override fun movePreviewFragment(dy: Float) {
        facade.movePreviewFragment(dy)
    }

    override fun finishPreviewFragment() {
        facade.finishPreviewFragment()
    }

    override fun checkSlowModeAlert(): Boolean = facade.checkSlowModeAlert()

    override fun fillEditingMediaWithCaption(
        caption: CharSequence?,
        entities: ArrayList<TLRPC.MessageEntity?>?
    ) {
        facade.fillEditingMediaWithCaption(caption, entities)
    }

    override val messageChatSendParams: SendMessageChatArguments?
        get() = facade.messageChatSendParams
    override val sendMonoForumPeerId: Long
        get() = facade.sendMonoForumPeerId
    override val sendMessageSuggestionParams: MessageSuggestionParams?
        get() = facade.sendMessageSuggestionParams

    /**
     * Creates the undo view when there is none yet, so repeated calls return the same view.
     */
    override fun undoViewOrCreate(): UndoView? = facade.run { createUndoView(); undoView }

    override fun restartSticker(cell: ChatMessageCell?) {
        facade.restartSticker(cell)
    }

    /**
     * The two overloads map to the facade's overloads with the same number of parameters. The
     * three-argument form leaves the choice of type to the facade.
     */
    override fun createMenuTextOption(
        context: Context?,
        resourcesProvider: Theme.ResourcesProvider?,
        text: CharSequence?
    ): View? = facade.createMenuTextOption(context, resourcesProvider, text)

    override fun createMenuTextOption(
        context: Context?,
        resourcesProvider: Theme.ResourcesProvider?,
        text: CharSequence?,
        type: Int
    ): View? = facade.createMenuTextOption(context, resourcesProvider, text, type)

    override fun getMessageType(messageObject: MessageObject?): Int =
        facade.getMessageType(messageObject)

    override fun getMessageCaption(
        messageObject: MessageObject?,
        groupedMessages: MessageObject.GroupedMessages?
    ): CharSequence? = facade.getMessageCaption(messageObject, groupedMessages)

    override fun getValidGroupedMessage(message: MessageObject?): MessageObject.GroupedMessages? =
        facade.getValidGroupedMessage(message)

    /**
     * Returns whatever the facade's lookup returns, including null. No search happens here.
     */
    override fun findMessageCell(id: Int, isFloating: Boolean): BaseCell? =
        facade.findMessageCell(id, isFloating)

    override fun hideHints(animated: Boolean) {
        facade.hideHints(animated)
    }

    /**
     * closeMenu() and closeMenu(Boolean) stay separate facade calls. The no-argument form is not
     * routed through the Boolean one here.
     */
    override fun closeMenu() {
        facade.closeMenu()
    }

    override fun closeMenu(closeMenu: Boolean) {
        facade.closeMenu(closeMenu)
    }

    override fun updateVisibleRows() {
        facade.updateVisibleRows()
    }

    override fun updatePinnedMessageView(animated: Boolean) {
        facade.updatePinnedMessageView(animated)
    }

    override fun updatePinnedListButton(show: Boolean) {
        facade.updatePinnedListButton(show)
    }

    override fun updateScheduledInterface(notify: Boolean) {
        facade.updateScheduledInterface(notify)
    }

    override fun hideFieldPanel(animated: Boolean) {
        facade.hideFieldPanel(animated)
    }

    override fun checkShowBlur(show: Boolean) {
        facade.checkShowBlur(show)
    }

    override fun updateScrimSourceBitmap() {
        facade.updateScrimSourceBitmap()
    }

    override fun openAttachMenu() {
        facade.openAttachMenu()
    }

    override fun checkUi_botMenuPosition() {
        facade.checkUi_botMenuPosition()
    }

    /**
     * Each scrollToMessageId overload calls the facade overload with the identical parameter list,
     * so the matching facade overload is picked at compile time.
     */
    override fun scrollToMessageId(
        messageId: Int,
        originalMessageId: Int,
        smooth: Boolean,
        direction: Int,
        useOffset: Boolean,
        headerOffset: Int
    ) {
        facade.scrollToMessageId(
            messageId,
            originalMessageId,
            smooth,
            direction,
            useOffset,
            headerOffset
        )
    }

    override fun scrollToMessageId(
        messageId: Int,
        originalMessageId: Int,
        smooth: Boolean,
        direction: Int,
        useOffset: Boolean,
        headerOffset: Int,
        offset: Int?,
        payload: Any?,
        onOpenedListener: Runnable?
    ) {
        // The payload must be a ByteArray or null. Any other non-null object throws
        // ClassCastException at this cast, before the facade is reached, while null passes through
        // as null.
        facade.scrollToMessageId(
            messageId,
            originalMessageId,
            smooth,
            direction,
            useOffset,
            headerOffset,
            offset,
            payload as ByteArray?,
            onOpenedListener
        )
    }

    /**
     * Has no payload parameter, so it reaches a different facade overload from the nine-argument
     * form instead of passing a null payload.
     */
    override fun scrollToMessageId(
        messageId: Int,
        originalMessageId: Int,
        smooth: Boolean,
        direction: Int,
        useOffset: Boolean,
        headerOffset: Int,
        offset: Int?,
        onOpenedListener: Runnable?
    ) {
        facade.scrollToMessageId(
            messageId,
            originalMessageId,
            smooth,
            direction,
            useOffset,
            headerOffset,
            offset,
            onOpenedListener
        )
    }

    override fun scrollToLastMessage(animated: Boolean, post: Boolean, onDone: Runnable?) {
        facade.scrollToLastMessage(animated, post, onDone)
    }

    override fun createActionMode() {
        facade.createActionMode()
    }

    override fun hideActionMode() {
        facade.hideActionMode()
    }

    /**
     * undoViewOrCreate depends on this same facade call before it reads facade.undoView.
     */
    override fun createUndoView() {
        facade.createUndoView()
    }

    override fun fallbackFieldPanel() {
        facade.fallbackFieldPanel()
    }

    override fun jumpToDate(date: Int) {
        facade.jumpToDate(date)
    }

    /**
     * The runnable is passed on without a null check, unlike startActivityForResult, which filters
     * out a null intent.
     */
    override fun doOnIdle(runnable: Runnable?) {
        facade.doOnIdle(runnable)
    }

    override fun toggleMesagesSearchListView() {
        facade.toggleMesagesSearchListView()
    }

    override val isMessagesSearchListVisible: Boolean
        get() = facade.isMessagesSearchListVisible

    override fun processSelectedAttach(which: Int) {
        facade.processSelectedAttach(which)
    }

    /**
     * All eleven arguments are passed by position, so adding or reordering a parameter needs the
     * same change in ChatActivity.selectReaction.
     */
    override fun selectReaction(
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
    ) {
        facade.selectReaction(
            fromView,
            message,
            reactionsLayout,
            view,
            x,
            y,
            baseReaction,
            fromDoubleTap,
            maybeStar,
            isBigStar,
            forceSelect
        )
    }
}
