/*
 * Implements ChatQuoteZoneHost so that every member reads from or writes to the wrapped
 * ChatActivity at the moment it is used. The adapter keeps no state beyond that reference. Plain
 * properties and UI functions pass straight through. The message collections, paging arrays,
 * selection arrays and reply maps instead go through an Elvis branch that reports a null to
 * NullCheckReporter, naming the member, and still returns null. Writable members either assign the
 * activity's property or call its setter method. createEmptyView is the one function that changes
 * behaviour, acting only when show is true.
 */
package org.sylelin.ui.chat

import android.app.Dialog

import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.NullCheckReporter

/**
 * Holds no cache: each getter reads the activity again. For example, reading chatListView before
 * and after the activity replaces its list view yields the two different instances.
 */
class ChatQuoteZoneHostAdapter(private val facade: ChatActivity) : ChatQuoteZoneHost {

        override val currentAccount get() = facade.currentAccount
        override val dialog_id get() = facade.dialog_id
        /**
         * Returns the wrapped activity itself, never null, even though the interface allows null.
         */
        override val chatActivity get() = facade
        override val parentLayout get() = facade.parentLayout
        override val fragmentView get() = facade.fragmentView
        override val context get() = facade.context
        override val parentActivity get() = facade.parentActivity
        override val resourceProvider get() = facade.resourceProvider

        override val messagesController get() = facade.messagesController
        override val messagesStorage get() = facade.messagesStorage
        override val mediaDataController get() = facade.mediaDataController
        override val accountInstance get() = facade.accountInstance
        override val connectionsManager get() = facade.connectionsManager

        override fun getThemedDrawable(key: String) = facade.getThemedDrawable(key)
        override fun presentFragment(fragment: BaseFragment, animated: Boolean) =
            facade.presentFragment(fragment, animated)

        override fun showDialog(dialog: Dialog) = facade.showDialog(dialog)
        override fun finishFragment() = facade.finishFragment()
        override fun addToPulledDialogsMyself() = facade.addToPulledDialogsMyself()

        override val chatListView get() = facade.chatListView
        override val chatLayoutManager get() = facade.chatLayoutManager
        override val chatAdapter get() = facade.chatAdapter
        override val chatListViewPaddingTop get() = facade.chatListViewPaddingTop
        /**
         * A null list is reported once per read, not once overall: three reads while the
         * activity's list is null produce three reports, and each read still returns null. A
         * non-null list is returned without any report.
         */
        override val messages
            get() = facade.messages ?: run {
                NullCheckReporter.report("messages is null"); null
            }
        override val messagesDict
            get() = facade.messagesDict ?: run {
                NullCheckReporter.report("messagesDict is null"); null
            }
        override val groupedMessagesMap
            get() = facade.groupedMessagesMap ?: run {
                NullCheckReporter.report("groupedMessagesMap is null"); null
            }
        /**
         * Passed through without the null report the neighbouring collections get, so a null here
         * reaches the caller silently.
         */
        override val messagesByDays get() = facade.messagesByDays
        override val messagesByDaysSorted
            get() = facade.messagesByDaysSorted ?: run {
                NullCheckReporter.report("messagesByDaysSorted is null"); null
            }
        override val waitingForLoad
            get() = facade.waitingForLoad ?: run {
                NullCheckReporter.report("waitingForLoad is null"); null
            }
        /**
         * The paging bounds are the activity's own arrays, so writing an element through the
         * returned array changes the activity's state directly.
         */
        override val maxMessageId
            get() = facade.maxMessageId ?: run {
                NullCheckReporter.report("maxMessageId is null"); null
            }
        override val minMessageId
            get() = facade.minMessageId ?: run {
                NullCheckReporter.report("minMessageId is null"); null
            }
        override val maxDate
            get() = facade.maxDate ?: run {
                NullCheckReporter.report("maxDate is null"); null
            }
        override val minDate
            get() = facade.minDate ?: run {
                NullCheckReporter.report("minDate is null"); null
            }
        override val forwardEndReached
            get() = facade.forwardEndReached ?: run {
                NullCheckReporter.report("forwardEndReached is null"); null
            }
        /**
         * Selection arrays follow the same rule: report, then return null.
         */
        override val selectedMessagesIds
            get() = facade.selectedMessagesIds ?: run {
                NullCheckReporter.report("selectedMessagesIds is null"); null
            }
        override val selectedMessagesCanCopyIds
            get() = facade.selectedMessagesCanCopyIds ?: run {
                NullCheckReporter.report("selectedMessagesCanCopyIds is null"); null
            }
        override val selectedMessagesCanStarIds
            get() = facade.selectedMessagesCanStarIds ?: run {
                NullCheckReporter.report("selectedMessagesCanStarIds is null"); null
            }

        /**
         * Chat, user and full chat info are passed through with no report, so null is returned
         * silently for whichever one the activity lacks.
         */
        override val currentChat get() = facade.currentChat
        override val currentUser get() = facade.currentUser
        override val chatInfo get() = facade.chatInfo

        override val chatActivityEnterView get() = facade.chatActivityEnterView
        override val contentView get() = facade.contentView
        override val messagePreviewParams get() = facade.messagePreviewParams
        override val replyingMessageObject get() = facade.replyingMessageObject
        override val undoView get() = facade.undoView
        override val themeDelegate get() = facade.themeDelegate
        override val sideControlsButtonsLayout get() = facade.sideControlsButtonsLayout
        override val progressView get() = facade.progressView
        override val emptyViewContainer get() = facade.emptyViewContainer

        override val visibleDialog get() = facade.visibleDialog
        override val paused get() = facade.paused
        override val openAnimationEnded get() = facade.openAnimationEnded

        /**
         * Writes go through the activity's setVoiceChatHash method rather than a field assignment,
         * so any work that method does runs on each set. Reads use the property.
         */
        override var voiceChatHash
            get() = facade.voiceChatHash
            set(value) { facade.setVoiceChatHash(value) }
        /**
         * openVideoChat is assigned directly on the activity, with no setter method involved.
         */
        override var openVideoChat
            get() = facade.openVideoChat
            set(value) { facade.openVideoChat = value }

        override fun setLastCallCheckFromServer(value: Boolean) { facade.setLastCallCheckFromServer(value) }
        /**
         * A plain assignment to the activity's createUnreadMessageAfterId property.
         */
        override fun setCreateUnreadMessageAfterId(value: Int) { facade.createUnreadMessageAfterId = value }
        override fun setHideForwardEndReached(hide: Boolean) { facade.setHideForwardEndReached(hide) }
        /**
         * No range check: a value such as -1 set here is stored on the activity unchanged.
         */
        override var newUnreadMessageCount
            get() = facade.newUnreadMessageCount
            set(value) { facade.newUnreadMessageCount = value }
        override var newMentionsCount
            get() = facade.newMentionsCount
            set(value) { facade.newMentionsCount = value }
        override var prevSetUnreadCount
            get() = facade.prevSetUnreadCount
            set(value) { facade.prevSetUnreadCount = value }
        override fun setHasAllMentionsLocal(value: Boolean) { facade.setHasAllMentionsLocal(value) }
        override fun setThreadMessageAdded(value: Boolean) { facade.setThreadMessageAdded(value) }
        override var botButtons
            get() = facade.botButtons
            set(value) { facade.botButtons = value }
        override var botUser
            get() = facade.botUser
            set(value) { facade.botUser = value }
        override var inlineReturn
            get() = facade.inlineReturn
            set(value) { facade.inlineReturn = value }
        override var sendAsPeersObj
            get() = facade.sendAsPeersObj
            set(value) { facade.sendAsPeersObj = value }
        override val groupCall get() = facade.groupCall
        override val createGroupCall get() = facade.createGroupCall
        /**
         * The reply maps use the same report-then-return-null pattern as the message collections
         * above.
         */
        override val waitingForReplies
            get() = facade.waitingForReplies ?: run {
                NullCheckReporter.report("waitingForReplies is null"); null
            }
        override val replyMessageOwners
            get() = facade.replyMessageOwners ?: run {
                NullCheckReporter.report("replyMessageOwners is null"); null
            }
        override val firstLoading get() = facade.firstLoading

        override fun openForwardingPreview(type: Int) { facade.openForwardingPreview(type) }

        override fun hideFieldPanel(hide: Boolean) { facade.hideFieldPanel(hide) }
        override fun hideActionMode() { facade.hideActionMode() }
        override fun updatePinnedMessageView(show: Boolean) { facade.updatePinnedMessageView(show) }
        override fun showProgressView(show: Boolean) { facade.showProgressView(show) }
        /**
         * Only a true argument reaches the activity. createEmptyView(false) returns without any
         * call, so it does not hide an empty view that already exists.
         */
        override fun createEmptyView(show: Boolean) { if (show) facade.createEmptyView() }
        override fun updateBottomOverlay() { facade.updateBottomOverlay() }
        override fun updatePagedownButtonVisibility(show: Boolean) { facade.updatePagedownButtonVisibility(show) }
        override fun showMentionDownButton(show: Boolean, animated: Boolean) { facade.showMentionDownButton(show, animated) }
        override fun checkScrollForLoad(scroll: Boolean) { facade.checkScrollForLoad(scroll) }
        override fun createUndoView() { facade.createUndoView() }

}
