/*
 * Exposes one ChatActivity through the ChatSearchHost interface, so search code can read and
 * change the activity's views, search state and scroll state without depending on the activity
 * type. Each getter reads the activity at the moment of the call and each setter writes straight
 * back to it, so nothing is cached here and a write is visible to the activity at once. Several
 * nullable getters report a null result to NullCheckReporter before returning it. lastStableId is
 * kept on the ChatActivity class rather than on the wrapped instance, and three helpers act on an
 * activity passed in as an argument.
 */
package org.sylelin.ui.chat

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.collection.LongSparseArray
import androidx.recyclerview.widget.GridLayoutManagerFixed
import me.vkryl.android.animator.BoolAnimator
import org.sylelin.messenger.AccountInstance
import org.sylelin.messenger.ChatObject
import org.sylelin.messenger.MediaDataController
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.MessageSuggestionParams
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.NotificationsController
import org.sylelin.messenger.SendMessageChatArguments
import org.sylelin.messenger.SendMessagesHelper
import org.sylelin.messenger.UserConfig
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.ActionBarMenu
import org.sylelin.ui.ActionBar.ActionBarMenuItem
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.INavigationLayout
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Adapters.MessagesSearchAdapter
import org.sylelin.ui.Cells.ChatMessageCell
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.AnimatedTextView
import org.sylelin.ui.Components.ChatActivityEnterView
import org.sylelin.ui.Components.ChatActivityTopPanelLayout
import org.sylelin.ui.Components.ChatAttachAlert
import org.sylelin.ui.Components.ChatReplyContainer
import org.sylelin.ui.Components.ChatSearchTabs
import org.sylelin.ui.Components.FlickerLoadingView
import org.sylelin.ui.Components.HashtagHistoryView
import org.sylelin.ui.Components.HintView2
import org.sylelin.ui.Components.InstantCameraView
import org.sylelin.ui.Components.LinkSpanDrawable
import org.sylelin.ui.Components.MentionsContainerView
import org.sylelin.ui.Components.Reactions.ReactionsLayoutInBubble
import org.sylelin.ui.Components.RecyclerListView
import org.sylelin.ui.Components.StickerEmptyView
import org.sylelin.ui.Components.TopicsTabsView
import org.sylelin.ui.Components.UndoView
import org.sylelin.ui.Components.ViewPagerFixed
import org.sylelin.ui.Components.chat.ChatActivitySearchContainer
import org.sylelin.ui.Components.chat.ChatInputViewsContainer
import org.sylelin.ui.Components.chat.layouts.ChatActivityChannelButtonsLayout
import org.sylelin.ui.Components.inset.WindowInsetsStateHolder
import org.sylelin.ui.ComposeDrawable
import org.sylelin.ui.LaunchActivity
import org.sylelin.ui.NullCheckReporter

/**
 * Default adapter: direct delegation to the live [ChatActivity].
 * Every [ChatSearchHost] member is forwarded to `facade` (the ChatActivity).
 */
internal class ChatSearchHostAdapter(
    private val facade: ChatActivity
) : ChatSearchHost {

    /**
     * Returns the wrapped activity itself, so this implementation never yields null even though
     * the interface return type allows it.
     */
    override fun chatActivity(): ChatActivity? = facade

    /**
     * The setter assigns the activity's own field, so the search code and the activity share one
     * reference; assigning null here clears the activity's button as well.
     */
    override var addProfilePictureButton: TextView?
        get() = facade.addProfilePictureButton
        set(value) {
            facade.addProfilePictureButton = value
        }

    override var addToContactsButton: TextView?
        get() = facade.addToContactsButton
        set(value) {
            facade.addToContactsButton = value
        }

    /**
     * Read-only through this interface: the host can observe the flag but has no way to change it.
     */
    override val addToContactsButtonArchive: Boolean
        get() = facade.addToContactsButtonArchive

    /**
     * If the activity's animator is null, the run block first sends a report and then evaluates to
     * null, so callers still get null and must check for it.
     */
    override val animatorRoundMessageCameraVisibility: BoolAnimator?
        get() = facade.animatorRoundMessageCameraVisibility ?: @Suppress("DEPRECATION") run { NullCheckReporter.report("animatorRoundMessageCameraVisibility is null"); null }

    /**
     * A report is sent on every read that finds null, so polling a missing animator repeatedly
     * sends repeated reports.
     */
    override val animatorSearchFieldVisibility: BoolAnimator?
        get() = facade.animatorSearchFieldVisibility ?: @Suppress("DEPRECATION") run { NullCheckReporter.report("animatorSearchFieldVisibility is null"); null }

    override val animatorSearchHashtagHistoryVisibility: BoolAnimator?
        get() = facade.animatorSearchHashtagHistoryVisibility ?: @Suppress("DEPRECATION") run { NullCheckReporter.report("animatorSearchHashtagHistoryVisibility is null"); null }

    override val animatorSearchResultAsListVisibility: BoolAnimator?
        get() = facade.animatorSearchResultAsListVisibility ?: @Suppress("DEPRECATION") run { NullCheckReporter.report("animatorSearchResultAsListVisibility is null"); null }

    /**
     * Lazy menu items may be null when the action bar menu lacks them, and the value passes
     * through unchanged.
     */
    override val attachItem: ActionBarMenu.LazyItem?
        get() = facade.attachItem

    override val audioCallIconItem: ActionBarMenu.LazyItem?
        get() = facade.audioCallIconItem

    override val bottomChannelButtonsLayout: ChatActivityChannelButtonsLayout?
        get() = facade.bottomChannelButtonsLayout

    override val chatActivityEnterView: ChatActivityEnterView?
        get() = facade.chatActivityEnterView

    /**
     * The same chat adapter that chatAdapterBotInfoRow reads further down.
     */
    override val chatAdapter: ChatActivityAdapter?
        get() = facade.chatAdapter

    override val chatAttachAlert: ChatAttachAlert?
        get() = facade.chatAttachAlert

    override val chatInfo: TLRPC.ChatFull?
        get() = facade.chatInfo

    override val userInfo: TLRPC.UserFull?
        get() = facade.userInfo

    override val currentChat: TLRPC.Chat?
        get() = facade.currentChat

    override val currentUser: TLRPC.User?
        get() = facade.currentUser

    override val chatInputViewsContainer: ChatInputViewsContainer?
        get() = facade.chatInputViewsContainer

    override val chatLayoutManager: GridLayoutManagerFixed?
        get() = facade.chatLayoutManager

    override val chatListView: RecyclerListView?
        get() = facade.chatListView

    /**
     * An Int read fresh from the activity on every access, so a mode change in the activity is
     * seen on the next read.
     */
    override val chatMode: Int
        get() = facade.chatMode

    /**
     * Goes through the activity's setter method, unlike the neighbouring setters that assign a
     * field directly.
     */
    override fun setCloseInstantCameraAnimation(runnable: Runnable) {
        facade.setCloseInstantCameraAnimation(runnable)
    }

    /**
     * Write-only: the host can hand the view to the activity but cannot read it back through this
     * interface.
     */
    override fun setCloseReportSpam(view: ImageView) {
        facade.closeReportSpam = view
    }

    override val contentView: ChatActivityFragmentView?
        get() = facade.contentView

    override val editTextItem: ActionBarMenu.LazyItem?
        get() = facade.editTextItem

    override val editingMessageObject: MessageObject?
        get() = facade.editingMessageObject

    override fun setEmojiStatusSpamHint(view: LinkSpanDrawable.LinksTextView) {
        facade.emojiStatusSpamHint = view
    }

    override val emptyViewContainer: FrameLayout?
        get() = facade.emptyViewContainer

    override val forumTopic: TLRPC.TL_forumTopic?
        get() = facade.forumTopic

    override val groupCall: ChatObject.Call?
        get() = facade.groupCall

    /**
     * Exposed with a star projection, so callers can treat the map's values only as nullable Any
     * and cannot insert into it.
     */
    override val groupedMessagesMap: LongSparseArray<*>?
        get() = facade.groupedMessagesMap ?: @Suppress("DEPRECATION") run { NullCheckReporter.report("groupedMessagesMap is null"); null }

    /**
     * Both directions pass straight through, so replacing the view here replaces the activity's
     * reference too.
     */
    override var hashtagHistoryView: HashtagHistoryView?
        get() = facade.hashtagHistoryView
        set(value) {
            facade.hashtagHistoryView = value
        }

    /**
     * Forwards to the activity's setter method; no getter exists on this side.
     */
    override fun setHashtagLoadingView(view: FlickerLoadingView) {
        facade.setHashtagLoadingView(view)
    }

    override var hashtagSearchEmptyView: StickerEmptyView?
        get() = facade.hashtagSearchEmptyView
        set(value) {
            facade.hashtagSearchEmptyView = value
        }

    override val hashtagSearchTabs: ChatSearchTabs?
        get() = facade.hashtagSearchTabs

    override val headerItem: ActionBarMenuItem?
        get() = facade.headerItem

    /**
     * Holds the message that the second hint is anchored to; writes replace the activity's value
     * directly.
     */
    override var hint2MessageObject: MessageObject?
        get() = facade.hint2MessageObject
        set(value) {
            facade.hint2MessageObject = value
        }

    override var hint3MessageObject: MessageObject?
        get() = facade.hint3MessageObject
        set(value) {
            facade.hint3MessageObject = value
        }

    override val instantCameraView: InstantCameraView?
        get() = facade.instantCameraView

    override val mentionContainer: MentionsContainerView?
        get() = facade.mentionContainer

    /**
     * Read and write are direct, so clearing it here clears the activity's suggestion state.
     */
    override var messageSuggestionParams: MessageSuggestionParams?
        get() = facade.messageSuggestionParams
        set(value) {
            facade.messageSuggestionParams = value
        }

    /**
     * Reported when null, like groupedMessagesMap. The activity's own list, not a copy.
     */
    override val messages: ArrayList<MessageObject>?
        get() = facade.messages ?: @Suppress("DEPRECATION") run { NullCheckReporter.report("messages is null"); null }

    /**
     * The search list adapter, view and container below are read on each access and may be null
     * before the activity creates them.
     */
    override val messagesSearchAdapter: MessagesSearchAdapter?
        get() = facade.messagesSearchAdapter

    override val messagesSearchListContainer: ChatActivitySearchContainer?
        get() = facade.messagesSearchListContainer

    override val messagesSearchListView: RecyclerListView?
        get() = facade.messagesSearchListView

    override val otherIcon: ComposeDrawable?
        get() = facade.otherIcon

    override val replyLayout: View?
        get() = facade.replyLayout

    override var reportSpamButton: TextView?
        get() = facade.reportSpamButton
        set(value) {
            facade.reportSpamButton = value
        }

    override fun setRestartTopicButton(view: TextView) {
        facade.restartTopicButton = view
    }

    override val savedMessagesHint: HintView2?
        get() = facade.savedMessagesHint

    override val savedMessagesSearchHint: HintView2?
        get() = facade.savedMessagesSearchHint

    /**
     * Nullable because the activity may not have built the search bar buttons yet.
     */
    override val searchCalendarButton: ImageView?
        get() = facade.searchCalendarButton

    override val searchIconItem: ActionBarMenuItem?
        get() = facade.searchIconItem

    override val searchItem: ActionBarMenuItem?
        get() = facade.searchItem

    /**
     * Forwards to the activity's method, so any visibility logic inside it runs rather than a raw
     * field write.
     */
    override fun setSearchItemVisible(visible: Boolean) {
        facade.setSearchItemVisible(visible)
    }

    override val searchOtherButton: AnimatedTextView?
        get() = facade.searchOtherButton

    /**
     * searchType is read-only here; the host cannot switch the search type through this interface.
     */
    override val searchType: Int
        get() = facade.searchType

    override val searchUserButton: ImageView?
        get() = facade.searchUserButton

    override val searchViewPager: ViewPagerFixed?
        get() = facade.searchViewPager

    /**
     * Delegated as a method call, so the activity applies its own handling of the searching state.
     */
    override fun setSearching(searching: Boolean) {
        facade.setSearching(searching)
    }

    override var searchingChatMessages: TLRPC.Chat?
        get() = facade.searchingChatMessages
        set(value) {
            facade.searchingChatMessages = value
        }

    /**
     * The getter reads the field, but the setter calls setSearchingForUser, so writes go through
     * the activity's method rather than a plain assignment.
     */
    override var searchingForUser: Boolean
        get() = facade.searchingForUser
        set(value) {
            facade.setSearchingForUser(value)
        }

    /**
     * A plain field write; updateSearchingHashtagOn below is the path that calls the activity's
     * update method instead.
     */
    override var searchingHashtag: String?
        get() = facade.searchingHashtag
        set(value) {
            facade.searchingHashtag = value
        }

    /**
     * Stores the query on the activity; null is accepted and passed through as-is.
     */
    override var searchingQuery: String?
        get() = facade.searchingQuery
        set(value) {
            facade.searchingQuery = value
        }

    /**
     * The reaction filter for search, written directly to the activity.
     */
    override var searchingReaction: ReactionsLayoutInBubble.VisibleReaction?
        get() = facade.searchingReaction
        set(value) {
            facade.searchingReaction = value
        }

    /**
     * Together with searchingChatMessages, holds the sender filter; both are plain field writes.
     */
    override var searchingUserMessages: TLRPC.User?
        get() = facade.searchingUserMessages
        set(value) {
            facade.searchingUserMessages = value
        }

    override val themeDelegate: ThemeDelegate?
        get() = facade.themeDelegate

    /**
     * threadMessageId and threadMessageObject describe the thread the activity is showing; both
     * are read-only here.
     */
    override val threadMessageId: Long
        get() = facade.threadMessageId

    override val threadMessageObject: MessageObject?
        get() = facade.threadMessageObject

    /**
     * A writable reference, so the search code can install or clear the activity's top panel view.
     */
    override var topChatPanelView: FrameLayout?
        get() = facade.topChatPanelView
        set(value) {
            facade.topChatPanelView = value
        }

    override val topPanelLayout: ChatActivityTopPanelLayout?
        get() = facade.topPanelLayout

    override val topicCreateItem: ActionBarMenuItem?
        get() = facade.topicCreateItem

    override val topicsTabs: TopicsTabsView?
        get() = facade.topicsTabs

    override val undoView: UndoView?
        get() = facade.undoView

    /**
     * Reported when null, like the animators above.
     */
    override val windowInsetsStateHolder: WindowInsetsStateHolder?
        get() = facade.windowInsetsStateHolder ?: @Suppress("DEPRECATION") run { NullCheckReporter.report("windowInsetsStateHolder is null"); null }

    /**
     * Delegated to the activity's method rather than assigning a field.
     */
    override fun setRequestClearSearchPages(clear: Boolean) {
        facade.setRequestClearSearchPages(clear)
    }

    override val showAudioCallAsIcon: Boolean
        get() = facade.showAudioCallAsIcon

    override val showSearchAsIcon: Boolean
        get() = facade.showSearchAsIcon

    /**
     * Write-only; the host cannot query whether the verification was shown.
     */
    override fun setShownBotVerification(shown: Boolean) {
        facade.setShownBotVerification(shown)
    }

    override val isInsideContainer: Boolean
        get() = facade.isInsideContainer

    override val isSubscriberSuggestions: Boolean
        get() = facade.isSubscriberSuggestions

    override val isTopic: Boolean
        get() = facade.isTopic

    /**
     * A function here, although the activity exposes isThreadChat as a property read.
     */
    override fun isThreadChat(): Boolean {
        return facade.isThreadChat
    }

    override val reversed: Boolean
        get() = facade.reversed

    override val loading: Boolean
        get() = facade.loading

    override val paused: Boolean
        get() = facade.paused

    /**
     * Backed by the ChatActivity class rather than facade, so a value written through any adapter
     * is seen by every host that reads lastStableId, whichever activity it wraps.
     */
    override var lastStableId: Int
        get() = ChatActivity.lastStableId
        set(value) {
            ChatActivity.lastStableId = value
        }

    /**
     * Unlike lastStableId, this counter belongs to the wrapped activity alone.
     */
    override var lastLoadIndex: Int
        get() = facade.lastLoadIndex
        set(value) {
            facade.lastLoadIndex = value
        }

    /**
     * Returns the activity's array reference, or null after a report when the activity holds none.
     */
    override val minMessageId: IntArray?
        get() = facade.minMessageId ?: @Suppress("DEPRECATION") run { NullCheckReporter.report("minMessageId is null"); null }

    /**
     * Reported and passed through as null when the activity has no list.
     */
    override val waitingForLoad: ArrayList<Int>?
        get() = facade.waitingForLoad ?: @Suppress("DEPRECATION") run { NullCheckReporter.report("waitingForLoad is null"); null }

    /**
     * Maps the interface's camel-case name onto the activity's dialog_id field.
     */
    override val dialogId: Long
        get() = facade.dialog_id

    override val mergeDialogId: Long
        get() = facade.mergeDialogId

    override val replyMaxReadId: Int
        get() = facade.replyMaxReadId

    override val replyingMessageObject: MessageObject?
        get() = facade.replyingMessageObject

    override val replyingQuote: ChatActivity.ReplyQuote?
        get() = facade.replyingQuote

    override val replyingTopMessage: MessageObject?
        get() = facade.replyingTopMessage

    override val inlineReturn: Long
        get() = facade.inlineReturn

    /**
     * Write-only setter; the host cannot read the pending scroll position back.
     */
    override fun setScrollToMessagePosition(position: Int) {
        facade.scrollToMessagePosition = position
    }

    /**
     * Read and written directly, so the activity sees the new starting message id immediately.
     */
    override var startLoadFromMessageId: Int
        get() = facade.startLoadFromMessageId
        set(value) {
            facade.startLoadFromMessageId = value
        }

    /**
     * Delegated to the activity's method instead of a field write.
     */
    override fun setCreateUnreadMessageAfterIdLoading(create: Boolean) {
        facade.setCreateUnreadMessageAfterIdLoading(create)
    }

    /**
     * This setter and the next four each write one postponed-scroll field on the activity; none
     * has a getter here, so the host cannot confirm what it stored.
     */
    override fun setFakePostponedScroll(fake: Boolean) {
        facade.fakePostponedScroll = fake
    }

    override fun setPostponedScrollIsCanceled(canceled: Boolean) {
        facade.postponedScrollIsCanceled = canceled
    }

    override fun setPostponedScrollMessageId(messageId: Int) {
        facade.postponedScrollMessageId = messageId
    }

    override fun setPostponedScrollMinMessageId(minMessageId: Int) {
        facade.postponedScrollMinMessageId = minMessageId
    }

    override fun setPostponedScrollToLastMessageQueryIndex(queryIndex: Int) {
        facade.postponedScrollToLastMessageQueryIndex = queryIndex
    }

    /**
     * Delegated to the activity's setter method.
     */
    override fun setShowScrollToMessageError(show: Boolean) {
        facade.setShowScrollToMessageError(show)
    }

    override fun setScrollToTopOnResume(scroll: Boolean) {
        facade.scrollToTopOnResume = scroll
    }

    override val insetSystemLeft: Int
        get() = facade.insetSystemLeft

    override val insetSystemRight: Int
        get() = facade.insetSystemRight

    /**
     * Nullable, so the host may clear the dictionary by assigning null.
     */
    override var filteredMessagesDict: LongSparseArray<MessageObject>?
        get() = facade.filteredMessagesDict
        set(value) {
            facade.filteredMessagesDict = value
        }

    /**
     * Non-null by type, so replacing the grouping needs a map, even an empty one, rather than
     * null.
     */
    override var filteredMessagesByDays: LongSparseArray<ArrayList<MessageObject>>
        get() = facade.filteredMessagesByDays
        set(value) {
            facade.filteredMessagesByDays = value
        }

    override fun checkEditTextItemMenu() {
        facade.checkEditTextItemMenu()
    }

    override fun checkSlowModeAlert(): Boolean {
        return facade.checkSlowModeAlert()
    }

    /**
     * The annotation suppresses deprecation warnings for this forwarding method only.
     */
    @Suppress("DEPRECATION") override fun checkUi_BlurHeight() {
        facade.checkUi_BlurHeight()
    }

    override fun checkUi_botMenuPosition() {
        facade.checkUi_botMenuPosition()
    }

    /**
     * The checkUi methods each forward one layout recheck to the activity, with no arguments and
     * no result.
     */
    override fun checkUi_chatListViewPaddings() {
        facade.checkUi_chatListViewPaddings()
    }

    override fun checkUi_emptyContainerPosition() {
        facade.checkUi_emptyContainerPosition()
    }

    override fun checkUi_hashtagSearchHistoryVisibility() {
        facade.checkUi_hashtagSearchHistoryVisibility()
    }

    override fun checkUi_messagesSearchListPadding() {
        facade.checkUi_messagesSearchListPadding()
    }

    override fun createEmptyView(visible: Boolean) {
        facade.createEmptyView()
    }

    /**
     * Asks the activity to build its search container; the containers read above can be null until
     * this has run.
     */
    override fun createSearchContainer() {
        facade.createSearchContainer()
    }

    override fun createUndoView() {
        facade.createUndoView()
    }

    override fun afterMessageSend() {
        facade.afterMessageSend()
    }

    /**
     * Caption and entity list pass through unchanged, nulls included.
     */
    override fun fillEditingMediaWithCaption(caption: CharSequence?, media: ArrayList<TLRPC.MessageEntity?>?) {
        facade.fillEditingMediaWithCaption(caption, media)
    }

    override fun finishFragment() {
        facade.finishFragment()
    }

    /**
     * A getter-style function that reads the activity's messageChatSendParams property; null
     * passes through.
     */
    override fun getMessageChatSendParams(): SendMessageChatArguments? {
        return facade.messageChatSendParams
    }

    /**
     * The offset is computed entirely by the activity for the given view.
     */
    override fun getScrollingOffsetForView(view: View): Int {
        return facade.getScrollingOffsetForView(view)
    }

    /**
     * Maps a date value to a stable id using the activity's logic; nothing is stored here.
     */
    override fun getStableIdForDateObject(date: Int): Int {
        return facade.getStableIdForDateObject(date)
    }

    override fun hideSendButtonHints() {
        facade.hideSendButtonHints()
    }

    override fun invalidateChatListViewTopPadding() {
        facade.invalidateChatListViewTopPadding()
    }

    override fun invalidateClipRectForBackgroundAndChatList() {
        facade.invalidateClipRectForBackgroundAndChatList()
    }

    /**
     * Reports whether the wrapped activity's search list is visible; isMessagesSearchListVisibleOf
     * asks an explicitly passed activity instead.
     */
    override fun isMessagesSearchListVisible(): Boolean {
        return facade.isMessagesSearchListVisible
    }

    override fun moveScrollToLastMessage(animate: Boolean) {
        facade.moveScrollToLastMessage(animate)
    }

    override fun removeKeyboardPositionBeforeTransition() {
        facade.removeKeyboardPositionBeforeTransition()
    }

    override fun removeSelectedMessageHighlight() {
        facade.removeSelectedMessageHighlight()
    }

    /**
     * Pairs with removeKeyboardPositionBeforeTransition above; both forward to the activity's
     * methods of the same name.
     */
    override fun saveKeyboardPositionBeforeTransition() {
        facade.saveKeyboardPositionBeforeTransition()
    }

    /**
     * Either argument may be null; both are passed unchanged to the activity's search.
     */
    override fun searchUserMessages(user: TLRPC.User?, chat: TLRPC.Chat?) {
        facade.searchUserMessages(user, chat)
    }

    override fun shareMyContact(mode: Int, messageObject: MessageObject?) {
        facade.shareMyContact(mode, messageObject)
    }

    /**
     * Acts on the wrapped activity; showMessagesSearchListViewOf does the same for another
     * activity.
     */
    override fun showMessagesSearchListView(show: Boolean) {
        facade.showMessagesSearchListView(show)
    }

    override fun showProgressView(show: Boolean) {
        facade.showProgressView(show)
    }

    override fun updateBotforumTabsBottomMargin() {
        facade.updateBotforumTabsBottomMargin()
    }

    override fun updateBottomOverlay() {
        facade.updateBottomOverlay()
    }

    override fun updateInfoTopView(animated: Boolean) {
        facade.updateInfoTopView(animated)
    }

    override fun updatePagedownButtonVisibility(animated: Boolean) {
        facade.updatePagedownButtonVisibility(animated)
    }

    override fun updatePagedownButtonsPosition() {
        facade.updatePagedownButtonsPosition()
    }

    /**
     * checkCreate is an Int, not a Boolean; the activity's pinned bar has no use for it.
     */
    override fun updatePinnedMessageView(animated: Boolean, checkCreate: Int) {
        facade.updatePinnedMessageView(animated)
    }

    /**
     * All three values are Ints, including animated, and they are passed unchanged in the same
     * order.
     */
    override fun updateSearchButtons(mask: Int, calendarVisible: Int, animated: Int) {
        facade.updateSearchButtons(mask, calendarVisible, animated)
    }

    override fun updateSearchUpDownButtonVisibility(animated: Boolean) {
        facade.updateSearchUpDownButtonVisibility(animated)
    }

    override fun updateTopPanel(animated: Boolean) {
        facade.updateTopPanel(animated)
    }

    override fun updateTopicButtons() {
        facade.updateTopicButtons()
    }

    override fun updateVisibleRows() {
        facade.updateVisibleRows()
    }

    /**
     * Reads the activity's topicId property, which is a Long.
     */
    override fun getTopicId(): Long {
        return facade.topicId
    }

    // BaseFragment API forwarders.
    override fun getParentActivity(): Activity? = facade.parentActivity
    /**
     * The value is whatever the activity reports at the moment of the call (null once detached).
     */
    override fun getContext(): Context? = facade.context
    /**
     * May be null when the activity supplies no resources provider.
     */
    override fun getResourceProvider(): Theme.ResourcesProvider? = facade.resourceProvider
    override fun getActionBar(): ActionBar? = facade.actionBar
    override fun presentFragment(fragment: BaseFragment): Boolean = facade.presentFragment(fragment)
    override fun showDialog(dialog: Dialog): Dialog? = facade.showDialog(dialog)
    /**
     * The account index the activity was opened for; the controllers below belong to the
     * activity's account.
     */
    override fun getCurrentAccount(): Int = facade.currentAccount
    override fun getMessagesController(): MessagesController = facade.messagesController
    override fun getMediaDataController(): MediaDataController = facade.mediaDataController
    override fun getConnectionsManager(): ConnectionsManager = facade.connectionsManager
    /**
     * Reached through the account instance, since the activity's notifications controller is read
     * off getAccountInstance's object.
     */
    override fun getNotificationsController(): NotificationsController = facade.accountInstance.notificationsController
    override fun getSendMessagesHelper(): SendMessagesHelper = facade.sendMessagesHelper
    override fun getUserConfig(): UserConfig = facade.userConfig
    override fun getAccountInstance(): AccountInstance = facade.accountInstance
    /**
     * Resolved by the activity, so any theme override it applies is used.
     */
    override fun getThemedColor(key: Int): Int = facade.getThemedColor(key)
    /**
     * The activity's class guid, used to tag requests and notifications for this screen.
     */
    override fun getClassGuid(): Int = facade.classGuid
    /**
     * Returns -1 when the activity has no chat adapter; otherwise the adapter's botInfoRow is
     * returned as it stands, so a missing adapter reads like an absent row.
     */
    override fun chatAdapterBotInfoRow(): Int = facade.chatAdapter?.botInfoRow ?: -1
    /**
     * Acts on the activity passed in, not on facade. For hashtag "#news" it calls
     * updateSearchingHashtag on that activity; for null it only sends a report and leaves the
     * activity unchanged.
     */
    override fun updateSearchingHashtagOn(activity: ChatActivity, hashtag: String?) {
        @Suppress("DEPRECATION")
        if (hashtag != null) activity.updateSearchingHashtag(hashtag) else NullCheckReporter.report("hashtag is null")
    }

    /**
     * Queries the given activity, which may differ from the wrapped one.
     */
    override fun isMessagesSearchListVisibleOf(activity: ChatActivity): Boolean {
        return activity.isMessagesSearchListVisible
    }

    /**
     * Shows or hides the search list on the given activity rather than on facade.
     */
    override fun showMessagesSearchListViewOf(activity: ChatActivity, show: Boolean) {
        activity.showMessagesSearchListView(show)
    }

    /**
     * The Bundle the fragment was created with, or null when it had none.
     */
    override fun getArguments(): Bundle? = facade.arguments
    /**
     * Runs only when the parent activity is a LaunchActivity, passing true for all three flags;
     * with no parent, or any other activity type, nothing happens.
     */
    override fun checkSystemBarColors() {
        val parentActivity = facade.parentActivity
        if (parentActivity is LaunchActivity) parentActivity.checkSystemBarColors(true, true, true)
    }

    /**
     * Null until the activity has created its view.
     */
    override fun getFragmentView(): View? = facade.fragmentView
    override fun getParentLayout(): INavigationLayout? = facade.parentLayout

    /**
     * Returns whatever the activity's factory produces; the adapter keeps no reference to the
     * delegate.
     */
    override fun createChatMessageCellDelegate(): ChatMessageCell.ChatMessageCellDelegate = facade.createChatMessageCellDelegate()
}
