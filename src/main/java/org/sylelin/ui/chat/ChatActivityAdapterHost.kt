/*
 * Declares what the chat adapter classes read from and call on their hosting chat screen. It
 * covers account services, the current dialog and its user or chat, message lists, views and
 * overlays, and operations forwarded to the host such as scrolling, showing dialogs and quote
 * highlighting. Paired getters and setters let adapter code change host state as well as read it:
 * the mention count, last stable id, quote highlight, unread-after id and the bot forum sending
 * flag. The photo-viewer provider in this document reaches account services, the current account,
 * fragment presentation and the host's own photo-viewer provider only through this interface.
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
import java.util.ArrayList
import java.util.HashMap
import org.sylelin.messenger.AccountInstance
import org.sylelin.messenger.BotForumHelper
import org.sylelin.messenger.ChatMessageSharedResources
import org.sylelin.messenger.FileLoader
import org.sylelin.messenger.ImageReceiver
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
 * Adapter-facing view of the hosting [ChatActivity]: the state, views and
 * operations that the chat adapter classes read and call.
 */
interface ChatActivityAdapterHost {

    // --- platform / core objects ------------------------------------------------
    fun self(): ChatActivity
    /**
     * Unlike self(), which is declared non-null, this may return null, so callers must check the
     * result before using it.
     */
    fun getChatActivity(): ChatActivity?
    fun getContext(): Context?
    fun getValidGroupedMessage(message: MessageObject?): MessageObject.GroupedMessages?
    fun getReversed(): Boolean
    fun getResourceProvider(): Theme.ResourcesProvider?

    // --- AccountInstance / services --------------------------------------------
    fun getAccountInstance(): AccountInstance
    fun getMessagesController(): MessagesController
    fun getMediaDataController(): MediaDataController
    fun getConnectionsManager(): ConnectionsManager
    fun getMediaController(): MediaController
    fun getFileLoader(): FileLoader
    fun getUserConfig(): UserConfig
    /**
     * Account index; the photo-viewer provider passes it to UserConfig.getInstance to read the
     * client user id for the profile link.
     */
    fun getCurrentAccount(): Int

    // --- dialog / user state ----------------------------------------------------
    fun getDialogId(): Long
    fun getCurrentUser(): TLRPC.User?
    fun getCurrentChat(): TLRPC.Chat?
    fun getUserInfo(): TLRPC.UserFull?
    fun getChatInfo(): TLRPC.ChatFull?
    fun getMergeDialogId(): Long
    fun isTopic(): Boolean
    fun isComments(): Boolean
    /**
     * The map is nullable, so adapter code must handle the case where no bot info is present.
     */
    fun getBotInfo(): LongSparseArray<TLRPC.BotInfo>?
    fun getDialog_id(): Long

    // --- chat mode / configuration ---------------------------------------------
    fun getScrollingOffsetForView(view: View?): Int

    // --- message models / view state -------------------------------------------
    fun getMessages(): ArrayList<MessageObject>
    fun getNewMentionsCount(): Int
    /**
     * Together with getNewMentionsCount, this lets adapter code write back the count it reads.
     */
    fun setNewMentionsCount(count: Int)
    /**
     * Both the list and its elements are nullable, so each entry needs its own check.
     */
    fun getThreadMessageObjects(): ArrayList<MessageObject?>?
    fun getTopicId(): Long
    fun getThreadMessageId(): Long
    fun getSharedResources(): ChatMessageSharedResources
    fun getThemeDelegate(): ThemeDelegate
    fun getHeliHideBlockedApplied(): Boolean
    fun getViewTypeHeliBlocked(): Int
    fun createHint2MessageObject()
    fun createHint3MessageObject()

    // --- views / overlays -------------------------------------------------------
    fun getChatListView(): ChatListRecyclerView
    fun getChatListItemAnimator(): ChatListItemAnimator
    fun getChatActivityEnterView(): ChatActivityEnterView
    fun getSearchContainer(): FrameLayout
    fun getGreetingsViewContainer(): ChatGreetingsView
    fun getTopicsTabs(): TopicsTabsView
    fun getHashtagSearchTabs(): ChatSearchTabs
    fun getChatMessageCellDelegate(): ChatMessageCell.ChatMessageCellDelegate

    // --- UI / lifecycle ---------------------------------------------------------
    fun getFragmentView(): View?
    fun getActionBar(): ActionBar
    fun getPaddingTopHeight(): Float

    fun isSideMenued(): Boolean
    fun isInsideContainer(): Boolean
    fun isSideMenuEnabled(): Boolean
    fun getSideMenuWidth(): Int
    fun getSideMenuAlpha(): Float
    fun getSideControlsButtonsLayout(): ChatActivitySideControlsButtonsLayout
    fun getContentView(): ChatActivityFragmentView
    fun getCloseInstantCameraAnimation(): Runnable?
    fun setCloseInstantCameraAnimation(runnable: Runnable?)
    fun checkDispatchHideSkeletons(animated: Boolean)

    // --- forwarded local methods ------------------------------------------------
    fun showDialog(dialog: Dialog?): Dialog?
    fun showMentionDownButton(show: Boolean, animated: Boolean)
    fun createMenu(view: View?, animate: Boolean, sendAnimationEnabled: Boolean, touchedExX: Float, touchedExY: Float, useTouchedPos: Boolean): Boolean
    /**
     * Paired with getLastStableId, so the adapter can advance the stable-id counter it reads.
     */
    fun setLastStableId(id: Int)
    fun getLastStableId(): Int
    fun scrollToMessageId(id: Int, fromMessageId: Int, smooth: Boolean, scrollDir: Int, forceJump: Boolean, forceReturn: Int)
    /**
     * Same as the six-argument overload, plus an optional reply message id and an optional
     * Runnable for the jump; both may be passed as null.
     */
    fun scrollToMessageId(id: Int, fromMessageId: Int, smooth: Boolean, scrollDir: Int, forceJump: Boolean, forceReturn: Int, replyToMessageId: Int?, jumpToMessageId: Runnable?)
    fun isClearingHistory(): Boolean
    fun startMessageUnselect()
    fun processExternalUrl(type: Int, url: String?, forceDeepLink: CharacterStyle?, style: ChatMessageCell?, dismiss: Boolean, useProxy: Boolean)
    fun showNoQuoteFound()
    fun getFragmentOpened(): Boolean
    fun getFragmentBeginToShow(): Boolean
    /**
     * This and the two setters below write the quote-highlight state that getHighlightMessageQuote
     * and its companions near the end of the interface read back.
     */
    fun setHighlightMessageQuote(quote: String?)
    fun getShowNoQuoteAlert(): Boolean
    fun setShowNoQuoteAlert(value: Boolean)
    fun setHighlightMessageQuoteFirst(value: Boolean)
    fun setHighlightMessageQuoteFirstTime(value: Long)
    fun getThemedColor(key: Int): Int
    fun didPressReaction(cell: View?, reaction: TLRPC.ReactionCount?, fromDoubleTap: Boolean, x: Float, y: Float)
    fun getBotDraftAnimationsPool(): BotForumHelper.BotDraftAnimationsPool
    fun getEmojiAnimationsOverlay(): EmojiAnimationsOverlay
    fun isInPreviewMode(): Boolean
    fun getAnimateSendingViews(): ArrayList<ChatMessageCell>
    fun setCreateUnreadMessageAfterId(value: Int)
    fun getCreateUnreadMessageAfterId(): Int
    fun isForumInViewAsMessagesMode(): Boolean
    fun getLoadsCount(): Int
    fun getEndReached(): BooleanArray
    fun getForwardEndReached(): BooleanArray
    fun getHideForwardEndReached(): Boolean
    fun getChatMode(): Int
    /**
     * Pinned messages are keyed by Int.
     */
    fun getPinnedMessageObjects(): HashMap<Int, MessageObject>
    fun getHintMessageType(): Int
    fun getHint2MessageObject(): MessageObject?
    fun getHint3MessageObject(): MessageObject?
    fun getHintMessageObject(): MessageObject?
    fun getInstantCameraView(): InstantCameraView?
    fun getUnreadMessageObject(): MessageObject?
    fun getAnimatingDocuments(): HashMap<*, *>
    fun getAnimatingMessageObjects(): ArrayList<MessageObject>
    fun updateMessageAnimatedInternal(message: MessageObject?, early: Boolean)
    fun setFilterMessages(afterScroll: Boolean, includeCaptions: Boolean, onlyPrev: Boolean)
    /**
     * The image-click provider forwards getPlaceForPhoto to this provider when it is non-null, and
     * reports no place otherwise.
     */
    fun getPhotoViewerProvider(): PhotoViewer.PhotoViewerProvider?
    fun removeMessageObject(message: MessageObject?)
    fun getDisableProgressView(): Boolean
    fun getHasSendingMessagesInBotForum(): Boolean
    fun setHasSendingMessagesInBotForum(value: Boolean)
    fun setHasAllMentionsLocal(value: Boolean)
    fun isReport(): Boolean
    fun getHighlightPollOptionId(): ByteArray?
    fun getWasManualScroll(): Boolean
    fun hideFieldPanel(animated: Boolean)
    fun openUserProfile(userId: Long)
    /**
     * The photo-viewer provider opens ProfileActivity through this call and ignores the Boolean
     * result.
     */
    fun presentFragment(fragment: BaseFragment?): Boolean
    fun setCellSelectionBackground(message: MessageObject?, cell: ChatMessageCell?, position: Int, animated: Boolean)
    fun showChatThemeBottomSheet()

    fun getIgnoreItemAnimation(): Boolean
    fun getChatLayoutManager(): GridLayoutManagerFixed
    fun isAllChats(): Boolean
    fun getSearchType(): Int
    fun getSearchingHashtag(): String?
    fun getSearchingQuery(): String?
    fun getSelectedMessagesIds(): Array<SparseArray<MessageObject>>
    /**
     * Nullable, unlike getHighlightMessageId, so an absent task must be handled.
     */
    fun getHighlightTaskId(): Int?
    fun getHighlightMessageId(): Int
    fun getHighlightMessageQuote(): String?
    fun getHighlightMessageQuoteFirst(): Boolean
    fun getHighlightMessageQuoteFirstTime(): Long
    fun getHighlightMessageQuoteOffset(): Int

    fun invalidateMessagesVisiblePart()
}
