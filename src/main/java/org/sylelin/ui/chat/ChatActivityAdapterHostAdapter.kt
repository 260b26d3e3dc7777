/*
 * Lets the message list's adapter and its closures reach the chat through an interface instead of
 * through the ChatActivity class. Reads go straight through, so a value can change between two
 * calls; writes go straight into the chat's members, which is how the closures change chat state
 * such as the highlighted quote or the unread marker. Getters that apply !! throw a
 * NullPointerException when the chat has not made that view or object yet, so they may only be
 * called while the chat's view exists.
 */
package org.sylelin.ui.chat

import android.app.Dialog
import android.content.Context
import android.text.style.CharacterStyle
import android.util.SparseArray
import android.view.View
import android.widget.FrameLayout
import androidx.collection.LongSparseArray
import androidx.recyclerview.widget.GridLayoutManagerFixed
import androidx.recyclerview.widget.RecyclerView
import java.util.ArrayList
import java.util.HashMap
import org.sylelin.messenger.AccountInstance
import org.sylelin.messenger.BotForumHelper
import org.sylelin.messenger.ChatMessageSharedResources
import org.sylelin.messenger.FileLoader
import org.sylelin.messenger.MediaController
import org.sylelin.messenger.MediaDataController
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.UserConfig
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Cells.ChatMessageCell
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.ChatActivityEnterView
import org.sylelin.ui.Components.ChatGreetingsView
import org.sylelin.ui.Components.ChatSearchTabs
import org.sylelin.ui.Components.InstantCameraView
import org.sylelin.ui.Components.TopicsTabsView
import org.sylelin.ui.Components.chat.layouts.ChatActivitySideControlsButtonsLayout
import org.sylelin.ui.EmojiAnimationsOverlay
import org.sylelin.ui.PhotoViewer
import org.sylelin.ui.recyclerview.ChatListItemAnimator

/**
 * Forwards the ChatActivityAdapterHost surface (what the message list's adapter and its closures
 * read and call) to a ChatActivity. Each member is a one-line forward to the matching member of
 * the chat; it keeps no state, so every read sees the chat's current value. The views the chat
 * makes in its view creation are read with !!, as the interface's non-null types ask.
 */
class ChatActivityAdapterHostAdapter(private val facade: ChatActivity) : ChatActivityAdapterHost {
    /**
     * self and getChatActivity both return the same chat.
     */
    override fun self(): ChatActivity = facade
    override fun getChatActivity(): ChatActivity = facade
    /**
     * Passed on as nullable, just as the chat reports it.
     */
    override fun getContext(): Context? = facade.context
    override fun getValidGroupedMessage(message: MessageObject?): MessageObject.GroupedMessages? = facade.getValidGroupedMessage(message)
    override fun getReversed(): Boolean = facade.reversed
    override fun getResourceProvider(): Theme.ResourcesProvider? = facade.getResourceProvider()

    override fun getAccountInstance(): AccountInstance = facade.accountInstance
    override fun getMessagesController(): MessagesController = facade.messagesController
    override fun getMediaDataController(): MediaDataController = facade.mediaDataController
    override fun getConnectionsManager(): ConnectionsManager = facade.connectionsManager
    override fun getMediaController(): MediaController = facade.mediaController
    override fun getFileLoader(): FileLoader = facade.fileLoader
    override fun getUserConfig(): UserConfig = facade.userConfig
    override fun getCurrentAccount(): Int = facade.currentAccount

    /**
     * getDialogId and getDialog_id read two separate chat members, dialogId and dialog_id, each
     * passed on as it stands.
     */
    override fun getDialogId(): Long = facade.dialogId
    override fun getCurrentUser(): TLRPC.User? = facade.currentUser
    override fun getCurrentChat(): TLRPC.Chat? = facade.currentChat
    override fun getUserInfo(): TLRPC.UserFull? = facade.userInfo
    override fun getChatInfo(): TLRPC.ChatFull? = facade.chatInfo
    override fun getMergeDialogId(): Long = facade.mergeDialogId
    override fun isTopic(): Boolean = facade.isTopic
    override fun isComments(): Boolean = facade.isComments
    override fun getBotInfo(): LongSparseArray<TLRPC.BotInfo>? = facade.botInfo
    override fun getDialog_id(): Long = facade.dialog_id

    override fun getScrollingOffsetForView(view: View?): Int = facade.getScrollingOffsetForView(view)

    override fun getMessages(): ArrayList<MessageObject> = facade.messages
    override fun getNewMentionsCount(): Int = facade.newMentionsCount
    /**
     * Writes straight into the chat's counter, so the next read of it sees the new value.
     */
    override fun setNewMentionsCount(count: Int) { facade.newMentionsCount = count }
    override fun getThreadMessageObjects(): ArrayList<MessageObject?>? = facade.threadMessageObjects
    override fun getTopicId(): Long = facade.topicId
    override fun getThreadMessageId(): Long = facade.threadMessageId
    /**
     * Throws when the chat holds no shared resources yet.
     */
    override fun getSharedResources(): ChatMessageSharedResources = facade.sharedResources!!
    override fun getThemeDelegate(): ThemeDelegate = facade.themeDelegate
    override fun getHeliHideBlockedApplied(): Boolean = facade.heliHideBlockedApplied
    /** No row of this list has the type: it leaves no messages out for blocked senders (heliHideBlockedApplied stays false). */
    override fun getViewTypeHeliBlocked(): Int = RecyclerView.INVALID_TYPE
    /** The chat keeps its hint rows (hint2MessageObject, hint3MessageObject) as its search sets them; it makes none of its own. */
    override fun createHint2MessageObject() {}
    /**
     * Like createHint2MessageObject above, this does nothing, so a call never adds a hint row.
     */
    override fun createHint3MessageObject() {}

    /**
     * The list view and its item animator are read with !!, so calling these before the chat's
     * view creation throws.
     */
    override fun getChatListView(): ChatListRecyclerView = facade.chatListView!!
    override fun getChatListItemAnimator(): ChatListItemAnimator = facade.chatListItemAnimator!!
    override fun getChatActivityEnterView(): ChatActivityEnterView = facade.chatActivityEnterView!!
    override fun getSearchContainer(): FrameLayout = facade.searchContainer!!
    override fun getGreetingsViewContainer(): ChatGreetingsView = facade.greetingsViewContainer!!
    override fun getTopicsTabs(): TopicsTabsView = facade.topicsTabs!!
    override fun getHashtagSearchTabs(): ChatSearchTabs = facade.hashtagSearchTabs!!
    override fun getChatMessageCellDelegate(): ChatMessageCell.ChatMessageCellDelegate = facade.chatMessageCellDelegate

    /**
     * Unlike the views above, the fragment view is passed on as nullable, so it may be asked for
     * before the view exists.
     */
    override fun getFragmentView(): View? = facade.fragmentView
    /**
     * Throws when the chat has no action bar.
     */
    override fun getActionBar(): ActionBar = facade.actionBar!!
    override fun getPaddingTopHeight(): Float = facade.paddingTopHeight
    override fun isSideMenued(): Boolean = facade.isSideMenued
    override fun isInsideContainer(): Boolean = facade.isInsideContainer
    override fun isSideMenuEnabled(): Boolean = facade.isSideMenuEnabled
    override fun getSideMenuWidth(): Int = facade.sideMenuWidth
    override fun getSideMenuAlpha(): Float = facade.sideMenuAlpha
    override fun getSideControlsButtonsLayout(): ChatActivitySideControlsButtonsLayout = facade.sideControlsButtonsLayout!!
    override fun getContentView(): ChatActivityFragmentView = facade.contentView!!
    /**
     * The close animation runnable is read from and written to the chat, so a runnable set by one
     * closure is what the next read returns.
     */
    override fun getCloseInstantCameraAnimation(): Runnable? = facade.closeInstantCameraAnimation
    override fun setCloseInstantCameraAnimation(runnable: Runnable?) = facade.setCloseInstantCameraAnimation(runnable)
    override fun checkDispatchHideSkeletons(animated: Boolean) = facade.checkDispatchHideSkeletons(animated)

    override fun showDialog(dialog: Dialog?): Dialog? = facade.showDialog(dialog)
    override fun showMentionDownButton(show: Boolean, animated: Boolean) = facade.showMentionDownButton(show, animated)
    /** The chat's createMenu returns nothing: true when its menu shows afterwards. */
    override fun createMenu(view: View?, animate: Boolean, sendAnimationEnabled: Boolean, touchedExX: Float, touchedExY: Float, useTouchedPos: Boolean): Boolean {
        facade.createMenu(view, animate, sendAnimationEnabled, touchedExX, touchedExY, useTouchedPos)
        // The result is read from scrimPopupWindow as soon as createMenu returns.
        return facade.scrimPopupWindow != null
    }
    /**
     * lastStableId is a static member of ChatActivity, so every chat shares one counter, not only
     * this one.
     */
    override fun setLastStableId(id: Int) { ChatActivity.lastStableId = id }
    override fun getLastStableId(): Int = ChatActivity.lastStableId
    /**
     * Two overloads; the longer one also passes the reply id and the jump runnable, both
     * unchanged.
     */
    override fun scrollToMessageId(id: Int, fromMessageId: Int, smooth: Boolean, scrollDir: Int, forceJump: Boolean, forceReturn: Int) =
        facade.scrollToMessageId(id, fromMessageId, smooth, scrollDir, forceJump, forceReturn)
    override fun scrollToMessageId(id: Int, fromMessageId: Int, smooth: Boolean, scrollDir: Int, forceJump: Boolean, forceReturn: Int, replyToMessageId: Int?, jumpToMessageId: Runnable?) =
        facade.scrollToMessageId(id, fromMessageId, smooth, scrollDir, forceJump, forceReturn, replyToMessageId, jumpToMessageId)
    /**
     * Reads the chat's clearingHistory field under the interface's name.
     */
    override fun isClearingHistory(): Boolean = facade.clearingHistory
    override fun startMessageUnselect() { facade.startMessageUnselect() }
    override fun processExternalUrl(type: Int, url: String?, forceDeepLink: CharacterStyle?, style: ChatMessageCell?, dismiss: Boolean, useProxy: Boolean) =
        facade.processExternalUrl(type, url, forceDeepLink, style, dismiss, useProxy)
    override fun showNoQuoteFound() = facade.showNoQuoteFound()
    override fun getFragmentOpened(): Boolean = facade.fragmentOpened
    override fun getFragmentBeginToShow(): Boolean = facade.fragmentBeginToShow
    /**
     * Writes the same highlightQuote field that the adapter reads when it marks a found quote in a
     * row.
     */
    override fun setHighlightMessageQuote(quote: String?) { facade.highlightQuote = quote }
    override fun getShowNoQuoteAlert(): Boolean = facade.showNoQuoteAlert
    override fun setShowNoQuoteAlert(value: Boolean) { facade.showNoQuoteAlert = value }
    /**
     * The first-highlight flag and its time are written here and read back through the matching
     * getters further down.
     */
    override fun setHighlightMessageQuoteFirst(value: Boolean) { facade.highlightMessageQuoteFirst = value }
    override fun setHighlightMessageQuoteFirstTime(value: Long) { facade.highlightMessageQuoteFirstTime = value }
    override fun getThemedColor(key: Int): Int = facade.getThemedColor(key)
    /** A tap on a reaction toggles it; a long press ([fromDoubleTap] carries the cell's long-press flag) opens the first view page's popup. */
    override fun didPressReaction(cell: View?, reaction: TLRPC.ReactionCount?, fromDoubleTap: Boolean, x: Float, y: Float) =
        facade.firstViewPageZone.didPressReaction(cell, reaction, fromDoubleTap, x, y)
    override fun getBotDraftAnimationsPool(): BotForumHelper.BotDraftAnimationsPool = facade.botDraftAnimationsPool
    override fun getEmojiAnimationsOverlay(): EmojiAnimationsOverlay = facade.emojiAnimationsOverlay!!
    override fun isInPreviewMode(): Boolean = facade.isInPreviewMode
    override fun getAnimateSendingViews(): ArrayList<ChatMessageCell> = facade.animateSendingViews
    /**
     * The unread marker's position is read and written through, so the list can move it in the
     * chat.
     */
    override fun setCreateUnreadMessageAfterId(value: Int) { facade.createUnreadMessageAfterId = value }
    override fun getCreateUnreadMessageAfterId(): Int = facade.createUnreadMessageAfterId
    override fun isForumInViewAsMessagesMode(): Boolean = facade.isForumInViewAsMessagesMode
    override fun getLoadsCount(): Int = facade.loadsCount
    override fun getEndReached(): BooleanArray = facade.endReached
    override fun getForwardEndReached(): BooleanArray = facade.forwardEndReached
    override fun getHideForwardEndReached(): Boolean = facade.hideForwardEndReached
    override fun getChatMode(): Int = facade.chatMode
    override fun getPinnedMessageObjects(): HashMap<Int, MessageObject> = facade.pinnedMessageObjects
    override fun getHintMessageType(): Int = facade.hintMessageType
    override fun getHint2MessageObject(): MessageObject? = facade.hint2MessageObject
    override fun getHint3MessageObject(): MessageObject? = facade.hint3MessageObject
    override fun getHintMessageObject(): MessageObject? = facade.hintMessageObject
    override fun getInstantCameraView(): InstantCameraView? = facade.instantCameraView
    override fun getUnreadMessageObject(): MessageObject? = facade.unreadMessageObject
    override fun getAnimatingDocuments(): HashMap<*, *> = facade.animatingDocuments
    override fun getAnimatingMessageObjects(): ArrayList<MessageObject> = facade.animatingMessageObjects
    /** The row of [message] is drawn again. */
    override fun updateMessageAnimatedInternal(message: MessageObject?, early: Boolean) = facade.updateMessageAnimated(message, early)
    override fun setFilterMessages(afterScroll: Boolean, includeCaptions: Boolean, onlyPrev: Boolean) =
        facade.setFilterMessages(afterScroll, includeCaptions, onlyPrev)
    override fun getPhotoViewerProvider(): PhotoViewer.PhotoViewerProvider? = facade.photoViewerProvider
    /**
     * A null message is ignored, because the chat's method takes only a non-null message.
     */
    override fun removeMessageObject(message: MessageObject?) { facade.removeMessageObject(message ?: return) }
    /** The chat's list shows its loading-progress row while more history loads. */
    override fun getDisableProgressView(): Boolean = false
    override fun getHasSendingMessagesInBotForum(): Boolean = facade.getHasSendingMessagesInBotForum()
    override fun setHasSendingMessagesInBotForum(value: Boolean) = facade.setHasSendingMessagesInBotForum(value)
    override fun setHasAllMentionsLocal(value: Boolean) = facade.setHasAllMentionsLocal(value)
    override fun isReport(): Boolean = facade.isReport
    override fun getHighlightPollOptionId(): ByteArray? = facade.highlightPollOptionId
    override fun getWasManualScroll(): Boolean = facade.wasManualScroll
    override fun hideFieldPanel(animated: Boolean) = facade.hideFieldPanel(animated)
    override fun openUserProfile(userId: Long) = facade.openUserProfile(userId)
    /**
     * A null fragment gives false without reaching the chat; otherwise the chat's own result is
     * returned.
     */
    override fun presentFragment(fragment: BaseFragment?): Boolean = fragment != null && facade.presentFragment(fragment)
    override fun setCellSelectionBackground(message: MessageObject?, cell: ChatMessageCell?, position: Int, animated: Boolean) {
        // A null message skips the call, while a null cell is still passed on.
        facade.setCellSelectionBackground(message ?: return, cell, position, animated)
    }
    override fun showChatThemeBottomSheet() = facade.showChatThemeBottomSheet()

    /** The chat never turns its list's item animations off. */
    override fun getIgnoreItemAnimation(): Boolean = false
    /**
     * Throws when the chat has no layout manager yet.
     */
    override fun getChatLayoutManager(): GridLayoutManagerFixed = facade.chatLayoutManager!!
    override fun isAllChats(): Boolean = facade.isAllChats
    override fun getSearchType(): Int = facade.searchType
    override fun getSearchingHashtag(): String? = facade.searchingHashtag
    override fun getSearchingQuery(): String? = facade.searchingQuery
    /**
     * The adapter looks up index 0 of this array to decide which rows get the selection tint.
     */
    override fun getSelectedMessagesIds(): Array<SparseArray<MessageObject>> = facade.selectedMessagesIds
    override fun getHighlightTaskId(): Int? = facade.highlightTaskId
    /**
     * Reads highlightQuoteMessageId, the id the adapter compares with each row's message before
     * marking a quote.
     */
    override fun getHighlightMessageId(): Int = facade.highlightQuoteMessageId
    override fun getHighlightMessageQuote(): String? = facade.highlightQuote
    override fun getHighlightMessageQuoteFirst(): Boolean = facade.highlightMessageQuoteFirst
    override fun getHighlightMessageQuoteFirstTime(): Long = facade.highlightMessageQuoteFirstTime
    /**
     * Where the highlighted quote starts in the message text; the adapter marks it only when the
     * offset is 0 or more and the quote ends within the text.
     */
    override fun getHighlightMessageQuoteOffset(): Int = facade.highlightQuoteOffset
    override fun invalidateMessagesVisiblePart() = facade.invalidateMessagesVisiblePart()
}
