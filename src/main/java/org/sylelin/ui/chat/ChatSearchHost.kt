/*
 * Declares the chat-screen state and operations that search code works through, so that code can
 * read and change the screen without depending on its concrete class. Properties declared var can
 * be reassigned by callers, while val properties can only be read through this interface. Nearly
 * every reference type is nullable, so callers must check for null before using it. The members
 * mix search state (query, hashtag, user or chat filter, reaction), views and animators owned by
 * the screen, account-level controllers, and callbacks that ask the screen to rebuild or
 * reposition parts of its UI. The interface itself imposes no call order; any ordering is up to
 * its callers and its implementation.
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

import java.util.ArrayList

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

interface ChatSearchHost {
    /**
     * The element type is a star projection, so callers can only read entries as nullable Any and
     * cannot put values into the map through this interface.
     */
    val groupedMessagesMap: LongSparseArray<*>?

    var searchingQuery: String?
    var searchingChatMessages: TLRPC.Chat?
    var searchingUserMessages: TLRPC.User?
    val searchIconItem: ActionBarMenuItem?
    val instantCameraView: InstantCameraView?
    val undoView: UndoView?
    var searchingHashtag: String?
    var lastLoadIndex: Int
    /**
     * The search menu item, result list, tabs and buttons are read-only references here: callers
     * can use these views but cannot swap them. The search inputs declared above are var, so code
     * driving a search assigns them directly.
     */
    val searchItem: ActionBarMenuItem?
    val messagesSearchListView: RecyclerListView?
    val hashtagSearchTabs: ChatSearchTabs?
    val searchOtherButton: AnimatedTextView?
    val searchUserButton: ImageView?
    val searchCalendarButton: ImageView?
    var hashtagHistoryView: HashtagHistoryView?
    var hint3MessageObject: MessageObject?
    var hint2MessageObject: MessageObject?
    var reportSpamButton: TextView?
    var addToContactsButton: TextView?
    val addToContactsButtonArchive: Boolean
    /**
     * The interface enforces no range on these two writable counters. Any bounds they need are
     * kept by the code that assigns them.
     */
    var startLoadFromMessageId: Int
    var lastStableId: Int
    val otherIcon: ComposeDrawable?
    val minMessageId: IntArray?
    val waitingForLoad: ArrayList<Int>?
    val replyMaxReadId: Int

    /**
     * The context is nullable, so callers must handle a host without one, for example by skipping
     * view creation such as the undo view.
     */
    fun getContext(): Context?
    fun createUndoView()
    fun setScrollToTopOnResume(value: Boolean)
    fun updateBottomOverlay()
    fun finishFragment()
    fun updateSearchingHashtagOn(chatActivity: ChatActivity, hashtag: String?)
    fun showMessagesSearchListView(show: Boolean)
    /**
     * Pairs with showMessagesSearchListView above: this form names the ChatActivity to act on
     * instead of leaving it implied.
     */
    fun showMessagesSearchListViewOf(chatActivity: ChatActivity, show: Boolean)
    fun setSearching(value: Boolean)
    /**
     * Like the other checkUi_ methods, this takes no arguments and returns nothing. It can
     * therefore work only from state the host already holds, so that state must be set before the
     * call.
     */
    fun checkUi_BlurHeight()
    val windowInsetsStateHolder: WindowInsetsStateHolder?
    fun createSearchContainer()
    fun getActionBar(): ActionBar?
    fun setSearchItemVisible(visible: Boolean)
    fun hideSendButtonHints()
    fun removeSelectedMessageHighlight()
    fun checkSystemBarColors()
    fun updateBotforumTabsBottomMargin()
    fun invalidateClipRectForBackgroundAndChatList()
    fun checkUi_messagesSearchListPadding()
    fun updateTopicButtons()
    fun createEmptyView(isLink: Boolean)
    fun setHashtagLoadingView(loadingView: FlickerLoadingView)
    fun updateInfoTopView(isSavedMessages: Boolean)
    /**
     * Returns a non-null delegate, so callers can hand it to a message cell without a null check.
     */
    fun createChatMessageCellDelegate(): ChatMessageCell.ChatMessageCellDelegate
    fun invalidateChatListViewTopPadding()
    fun checkUi_botMenuPosition()
    fun checkEditTextItemMenu()
    fun isMessagesSearchListVisible(): Boolean
    fun checkUi_hashtagSearchHistoryVisibility()
    fun checkUi_emptyContainerPosition()
    fun checkUi_chatListViewPaddings()
    /**
     * Counterpart of isMessagesSearchListVisible that names the ChatActivity to check explicitly.
     */
    fun isMessagesSearchListVisibleOf(chatActivity: ChatActivity): Boolean
    fun setRequestClearSearchPages(value: Boolean)
    val mentionContainer: MentionsContainerView?
    fun setRestartTopicButton(button: TextView)
    /**
     * The postponed-scroll values are written one by one through these setters. Nothing here
     * groups them, so a caller must set each value it relies on itself.
     */
    fun setFakePostponedScroll(value: Boolean)
    fun setPostponedScrollMessageId(messageId: Int)
    fun showProgressView(show: Boolean)
    fun getScrollingOffsetForView(child: View): Int
    fun getStableIdForDateObject(dateObject: Int): Int
    fun setCreateUnreadMessageAfterIdLoading(value: Boolean)
    val isInsideContainer: Boolean
    fun moveScrollToLastMessage(smoothScroll: Boolean)
    fun setPostponedScrollIsCanceled(isCanceled: Boolean)
    fun setPostponedScrollToLastMessageQueryIndex(index: Int)
    fun setPostponedScrollMinMessageId(messageId: Int)
    fun setScrollToMessagePosition(position: Int)
    fun shareMyContact(mode: Int, replyingMessageObject: MessageObject?)
    fun updatePinnedMessageView(animated: Boolean, fromTop: Int)
    fun removeKeyboardPositionBeforeTransition()
    fun saveKeyboardPositionBeforeTransition()
    val isTopic: Boolean
    fun isThreadChat(): Boolean
    val isSubscriberSuggestions: Boolean
    val savedMessagesSearchHint: HintView2?
    val savedMessagesHint: HintView2?
    fun showDialog(dialog: Dialog): Dialog?
    fun setCloseReportSpam(closedReportSpam: ImageView)
    fun updatePagedownButtonsPosition()
    fun updateVisibleRows()
    fun afterMessageSend()
    fun searchUserMessages(user: TLRPC.User?, chat: TLRPC.Chat?)
    fun setCloseInstantCameraAnimation(runnable: Runnable)
    fun checkSlowModeAlert(): Boolean
    fun updatePagedownButtonVisibility(animated: Boolean)
    fun updateTopPanel(animated: Boolean)
    fun presentFragment(fragment: BaseFragment): Boolean
    fun setEmojiStatusSpamHint(textView: LinkSpanDrawable.LinksTextView)
    fun updateSearchUpDownButtonVisibility(animated: Boolean)
    fun getThemedColor(key: Int): Int
    fun updateSearchButtons(mask: Int, searchCount: Int, currentSearchIndex: Int)
    fun fillEditingMediaWithCaption(caption: CharSequence?, entities: ArrayList<TLRPC.MessageEntity?>?)
    /**
     * The result is nullable, so a host need not be backed by a ChatActivity, and code that needs
     * one must check.
     */
    fun chatActivity(): ChatActivity?
    fun chatAdapterBotInfoRow(): Int
    fun setShowScrollToMessageError(value: Boolean)
    fun setShownBotVerification(value: Boolean)

    /**
     * Unlike most members, the account-level controllers, helpers and account instance are
     * returned non-null, so callers can use them directly.
     */
    fun getUserConfig(): UserConfig
    fun getMessagesController(): MessagesController
    fun getNotificationsController(): NotificationsController
    fun getMediaDataController(): MediaDataController
    val chatAdapter: ChatActivityAdapter?
    fun getConnectionsManager(): ConnectionsManager
    val currentUser: TLRPC.User?
    val currentChat: TLRPC.Chat?
    val chatInfo: TLRPC.ChatFull?
    val userInfo: TLRPC.UserFull?
    val threadMessageObject: MessageObject?
    val searchType: Int
    fun getMessageChatSendParams(): SendMessageChatArguments?
    val chatInputViewsContainer: ChatInputViewsContainer?
    val topicCreateItem: ActionBarMenuItem?
    fun getParentActivity(): Activity?
    fun getParentLayout(): INavigationLayout?
    fun getClassGuid(): Int
    val loading: Boolean
    /**
     * The message list is nullable and read-only here. The filtered-by-days map below can be
     * replaced but never set to null, while the filtered dictionary may be null.
     */
    val messages: ArrayList<MessageObject>?
    var filteredMessagesDict: LongSparseArray<MessageObject>?
    var filteredMessagesByDays: LongSparseArray<ArrayList<MessageObject>>
    val forumTopic: TLRPC.TL_forumTopic?
    fun getTopicId(): Long
    val chatActivityEnterView: ChatActivityEnterView?
    fun getSendMessagesHelper(): SendMessagesHelper
    val mergeDialogId: Long
    var addProfilePictureButton: TextView?
    val editTextItem: ActionBarMenu.LazyItem?
    val audioCallIconItem: ActionBarMenu.LazyItem?
    val attachItem: ActionBarMenu.LazyItem?
    val showSearchAsIcon: Boolean
    val themeDelegate: ThemeDelegate?
    val bottomChannelButtonsLayout: ChatActivityChannelButtonsLayout?
    val emptyViewContainer: FrameLayout?
    val chatLayoutManager: GridLayoutManagerFixed?
    val editingMessageObject: MessageObject?
    val chatAttachAlert: ChatAttachAlert?
    val chatMode: Int
    /**
     * dialogId is a plain non-null Long, for example as passed to the undo view after a contact is
     * added.
     */
    val dialogId: Long
    fun getResourceProvider(): Theme.ResourcesProvider?
    val paused: Boolean
    fun getAccountInstance(): AccountInstance
    /**
     * The animators are nullable, read-only references: callers can use the objects but cannot
     * replace them.
     */
    val animatorRoundMessageCameraVisibility: BoolAnimator?
    val animatorSearchFieldVisibility: BoolAnimator?
    val animatorSearchHashtagHistoryVisibility: BoolAnimator?
    val animatorSearchResultAsListVisibility: BoolAnimator?
    fun getArguments(): Bundle?
    val chatListView: RecyclerListView?
    val contentView: ChatActivityFragmentView?
    fun getCurrentAccount(): Int
    fun getFragmentView(): View?
    val groupCall: ChatObject.Call?
    var hashtagSearchEmptyView: StickerEmptyView?
    val headerItem: ActionBarMenuItem?
    val inlineReturn: Long
    val insetSystemLeft: Int
    val insetSystemRight: Int
    var messageSuggestionParams: MessageSuggestionParams?
    val messagesSearchAdapter: MessagesSearchAdapter?
    val messagesSearchListContainer: ChatActivitySearchContainer?
    val replyLayout: View?
    val replyingMessageObject: MessageObject?
    val replyingQuote: ChatActivity.ReplyQuote?
    val replyingTopMessage: MessageObject?
    val reversed: Boolean
    val searchViewPager: ViewPagerFixed?
    var searchingForUser: Boolean
    var searchingReaction: ReactionsLayoutInBubble.VisibleReaction?
    val showAudioCallAsIcon: Boolean
    val threadMessageId: Long
    var topChatPanelView: FrameLayout?
    val topPanelLayout: ChatActivityTopPanelLayout?
    val topicsTabs: TopicsTabsView?
}
