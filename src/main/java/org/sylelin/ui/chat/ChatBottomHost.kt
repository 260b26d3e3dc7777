/*
 * Declares what code building a chat screen's input, reply and bottom-overlay views needs from the
 * screen that hosts it. It has getters for views, controllers and chat state, setters that hand
 * newly built views and values back to the host, and callbacks that ask the host to open, show or
 * refresh parts of the UI. It only declares abstract members, so all behaviour lives in the
 * implementing class. A caller holding a ChatBottomHost reads what it needs, stores what it
 * creates through the set methods, and then triggers the matching update or show method.
 */
package org.sylelin.ui.chat

import android.app.Dialog
import android.content.Context
import android.util.SparseArray
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.WindowInsetsCompat

import java.util.ArrayList

import me.vkryl.android.animator.BoolAnimator

import org.sylelin.messenger.FlagSecureReason
import org.sylelin.messenger.MediaDataController
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.MessagePreviewParams
import org.sylelin.messenger.MessageSuggestionParams
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.SendMessagesHelper
import org.sylelin.messenger.UserConfig
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.AnimatedTextView
import org.sylelin.ui.Components.ChatActivityEnterView
import org.sylelin.ui.Components.ChatActivityTopPanelLayout
import org.sylelin.ui.Components.ChatAttachAlert
import org.sylelin.ui.Components.ChatReplyContainer
import org.sylelin.ui.Components.FireworksOverlay
import org.sylelin.ui.Components.HintView
import org.sylelin.ui.Components.HintView2
import org.sylelin.ui.Components.LinkSpanDrawable
import org.sylelin.ui.Components.RadialProgressView
import org.sylelin.ui.Components.RecyclerAnimationScrollHelper
import org.sylelin.ui.Components.SuggestEmojiView
import org.sylelin.ui.Components.TextSelectionHint
import org.sylelin.ui.Components.UnreadCounterTextView
import org.sylelin.ui.Components.blur3.BlurredBackgroundDrawableViewFactory
import org.sylelin.ui.Components.blur3.drawable.color.BlurredBackgroundColorProviderThemed
import org.sylelin.ui.Components.chat.ChatActivityBottomViewsVisibilityController
import org.sylelin.ui.Components.chat.ChatActivityMessageMetricsView
import org.sylelin.ui.Components.chat.ChatInputViewsContainer
import org.sylelin.ui.Components.chat.layouts.ChatActivityChannelButtonsLayout
import org.sylelin.ui.Components.inset.WindowInsetsStateHolder
import org.sylelin.ui.EmojiAnimationsOverlay
import org.sylelin.ui.MessageEnterTransitionContainer
import org.sylelin.ui.PinchToZoomHelper

interface ChatBottomHost {
    /**
     * Many view and context getters return nullable types, so callers must null-check them;
     * getters such as getUserConfig, getMessagesController and getConnectionsManager are declared
     * non-null.
     */
    fun getContext(): Context?
    fun getParentActivity(): android.app.Activity?
    fun getActionBar(): org.sylelin.ui.ActionBar.ActionBar?
    fun getFragmentView(): View?
    fun getChatInputViewsContainer(): ChatInputViewsContainer?
    fun getChatListView(): ChatListRecyclerView?
    fun getChatLayoutManager(): androidx.recyclerview.widget.GridLayoutManagerFixed?
    fun getPullingDownOffset(): Float
    fun getChatActivityEnterView(): ChatActivityEnterView?
    fun getChatActivityEnterTopView(): View?
    fun getUndoView(): org.sylelin.ui.Components.UndoView?
    fun getMessagePreviewParams(): MessagePreviewParams?
    fun checkUi_topPanelLayoutWidth()
    fun getBotUser(): String?
    fun fixLayoutInternal()
    fun getReportMessage(): String?
    fun getCurrentAccount(): Int
    fun isPeerNoForwards(): Boolean
    fun getNotificationCenter(): org.sylelin.messenger.NotificationCenter
    fun checkBotKeyboard()
    fun getChatInputBubbleContainer(): android.widget.FrameLayout
    fun getThemedColor(key: Int): Int
    /**
     * Returns the package's ThemeDelegate type and may be null. getResourceProviderField returns a
     * Theme.ResourcesProvider instead, and getThemeDelegate returns a non-null ThemeDelegate, so
     * pick the one whose type and nullability the caller needs.
     */
    fun getResourceProvider(): ThemeDelegate?
    fun getDialogId(): Long
    fun isSubscriberSuggestions(): Boolean
    fun isTopic(): Boolean
    fun getUserConfig(): UserConfig
    fun getMessagesController(): MessagesController
    fun getMediaDataController(): MediaDataController
    fun slidingViewSetOffset(start: Float)
    fun getSavedMessagesSearchHint(): HintView2?
    fun setSavedMessagesSearchHint(value: HintView2?)
    fun getCurrentChat(): TLRPC.Chat?
    fun isReport(): Boolean
    fun getBottomSuggestHintView(): org.sylelin.ui.Components.HintView2?
    fun setBottomSuggestHintView(value: org.sylelin.ui.Components.HintView2)
    fun getReplyingQuote(): org.sylelin.ui.ChatActivity.ReplyQuote?
    fun getForumTopic(): TLRPC.TL_forumTopic?
    fun isSupportedTags(): Boolean
    fun setSavedMessagesTagHint(value: HintView2?)
    fun getThreadMessageObject(): MessageObject?
    fun openForwardingPreview(forwardOnlyThis: Int)

    fun botInfoRow(): Int
    /**
     * Gives direct, non-null access to the ChatActivity itself, for callers that need members this
     * interface does not declare.
     */
    fun chatActivity(): ChatActivity
    fun checkInstantSearch()
    fun clearSelectionMode()
    fun createChatAttachView()
    fun createEmptyView(animated: Boolean)
    fun createTopicsTabs()
    fun createUndoView()
    fun editResetMediaManual()
    fun fallbackFieldPanel()
    fun finishFragment()
    fun getAnimatorSearchResultAsListVisibility(): BoolAnimator
    fun getBlurredBackgroundColorProvider(): BlurredBackgroundColorProviderThemed
    fun getBottomOverlayChatText(): UnreadCounterTextView?
    fun getBottomViewsVisibilityController(): ChatActivityBottomViewsVisibilityController
    /**
     * ChatActivityAdapter, ChatListRecyclerView, ThemeDelegate, ChatScrollCallback,
     * ChatActivityFragmentView and ChatActivityTextSelectionHelper are used without imports, so
     * under Kotlin's rules they resolve to the org.sylelin.ui.chat package.
     */
    fun getChatAdapter(): ChatActivityAdapter?
    fun getChatAttachAlert(): ChatAttachAlert?
    fun getChatInfo(): TLRPC.ChatFull?
    fun getChatInviteRunnable(): Runnable?
    fun getChatMode(): Int
    fun getChatScrollHelperCallback(): ChatScrollCallback
    fun getConnectionsManager(): ConnectionsManager
    fun getContentView(): ChatActivityFragmentView?
    fun getCurrentUser(): TLRPC.User?
    fun getDialog_id(): Long
    fun getEditingMessageObject(): MessageObject?
    fun getEditingMessageObjectReqId(): Int
    fun getEmptyViewContainer(): FrameLayout?
    fun getFieldPanelShown(): Int
    fun getGlassBackgroundDrawableFactory(): BlurredBackgroundDrawableViewFactory
    fun getLoading(): Boolean
    fun getMessageSuggestionParams(): MessageSuggestionParams?
    fun getMessages(): ArrayList<MessageObject>
    fun getReplyingMessageObject(): MessageObject?
    fun getReportOption(): ByteArray?
    fun getReportSpamButton(): TextView?
    fun getResourceProviderField(): Theme.ResourcesProvider?
    fun getReversed(): Boolean
    fun getSavedDialogId(): Long
    fun getSearchContainer(): FrameLayout?
    fun getSearchExpandList(): AnimatedTextView?
    fun getSelectedMessagesIds(): Array<SparseArray<MessageObject>>
    fun getSendMessagesHelper(): SendMessagesHelper
    fun getSlidingView(): View?
    fun getTextSelectionHelper(): ChatActivityTextSelectionHelper?
    fun getTextSelectionHint(): TextSelectionHint?
    fun getThemeDelegate(): ThemeDelegate
    fun getTopPanelLayout(): ChatActivityTopPanelLayout?
    fun getUserBlocked(): Boolean
    fun getWindowInsetsStateHolder(): WindowInsetsStateHolder
    fun hasReportSpam(): Boolean
    fun invalidateMergedVisibleBlurredPositionsAndSources(index: Int)
    fun invalidateMessagesVisiblePart()
    fun isInScheduleMode(): Boolean
    /**
     * Shaped like an AndroidX inset listener (view and insets in, insets out), but the result is
     * nullable, so a caller forwarding it on must handle null.
     */
    fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat?
    fun onBottomItemsVisibilityChanged()
    fun onUnpin(all: Boolean, hide: Boolean)
    fun openAnotherForward()
    fun openAttachMenu()
    fun openEditingMessageInPhotoEditor()
    fun openSearchWithText(text: String)
    fun presentFragment(fragment: BaseFragment): Boolean
    /**
     * Arguments are positional. id, fromMessageId, loadIndex and forcePinnedMessageId are all Int,
     * so swapping them still compiles. showFieldPanel below has the same hazard: four of its
     * eleven parameters are Boolean (show, notify, cancel, animated).
     */
    fun scrollToMessageId(id: Int, fromMessageId: Int, select: Boolean, loadIndex: Int, forceScroll: Boolean, forcePinnedMessageId: Int)
    fun setBotUser(value: String?)
    fun setBottomChannelButtonsLayout(value: ChatActivityChannelButtonsLayout?)
    fun setBottomOverlay(value: FrameLayout?)
    fun setBottomOverlayChatText(value: UnreadCounterTextView?)
    fun setBottomOverlayLinksText(value: LinkSpanDrawable.LinksTextView?)
    fun setBottomOverlayProgress(value: RadialProgressView?)
    fun setBottomOverlayStartButton(value: TextView?)
    fun setBottomOverlayText(value: TextView?)
    fun setChatInviteRunnable(value: Runnable?)
    fun setChatScrollHelper(value: RecyclerAnimationScrollHelper?)
    fun setEmojiAnimationsOverlay(value: EmojiAnimationsOverlay?)
    fun setFireworksOverlay(value: FireworksOverlay?)
    fun setFlagSecure(value: FlagSecureReason?)
    fun setForbidForwardingWithDismiss(value: Boolean)
    fun setFoundWebPage(value: TLRPC.WebPage?)
    fun setMaybeStartTrackingSlidingView(value: Boolean)
    fun setMessageEnterTransitionContainer(value: MessageEnterTransitionContainer?)
    fun setMessageMetricsView(value: ChatActivityMessageMetricsView?)
    fun setMessageSuggestionParams(value: MessageSuggestionParams?)
    fun setPinchToZoomHelper(value: PinchToZoomHelper?)
    /**
     * The count is a plain Int with no range set by this contract. updatePollVotesMentionButton is
     * a separate call, so setting a count here does not, by this interface, refresh the button.
     */
    fun setPollVotesMentionCount(value: Int)
    /**
     * Same as the poll-votes count: a bare Int, with updateReactionsMentionButton declared as a
     * separate refresh step.
     */
    fun setReactionsMentionCount(value: Int)
    fun setReplyCloseImageView(value: ImageView?)
    fun setReplyLayout(value: ChatReplyContainer?)
    fun setReplyingMessageObject(value: MessageObject?)
    /**
     * Stored separately from setReplyingMessageObject; nothing in this interface links the quote
     * to the message being replied to, so a caller changing one decides whether to change the
     * other.
     */
    fun setReplyingQuote(value: ChatActivity.ReplyQuote?)
    fun setSavedMessagesHint(value: HintView2?)
    fun setSearchContainer(value: FrameLayout?)
    fun setSlidingView(value: View?)
    fun setSlowModeHint(value: HintView?)
    fun setStartedTrackingSlidingView(value: Boolean)
    fun setSuggestEmojiPanel(value: SuggestEmojiView?)
    fun setSwipeBackEnabled(value: Boolean)
    fun showBottomOverlayProgress(show: Boolean, animated: Boolean)
    /**
     * Returns a nullable Dialog, so a caller keeping a reference to the shown dialog must handle a
     * null result.
     */
    fun showDialog(dialog: Dialog): Dialog?
    fun showFieldPanel(
        show: Boolean,
        messageObjectToReply: MessageObject?,
        messageObjectToEdit: MessageObject?,
        messageObjectsToForward: ArrayList<MessageObject>?,
        webPage: TLRPC.WebPage?,
        notify: Boolean,
        scheduleDate: Int,
        quote: ChatActivity.ReplyQuote?,
        cancel: Boolean,
        payStars: Long,
        animated: Boolean
    )
    fun showProgressView(show: Boolean)
    fun toggleMute(instant: Boolean)
    /**
     * Takes no arguments, so the host must build the overlay from its own state, such as the views
     * and values handed over through the setters above.
     */
    fun updateBottomOverlay()
    fun updateChatStatus()
    /**
     * The update methods from here down take an animated flag that is passed straight to the host;
     * the interface does not say how a false value changes the result.
     */
    fun updateInfoTopView(animated: Boolean)
    fun updatePagedownButtonVisibility(animated: Boolean)
    fun updatePinnedMessageView(animated: Boolean)
    fun updatePollVotesMentionButton(animated: Boolean)
    fun updateReactionsMentionButton(animated: Boolean)
    fun updateSearchListEmptyView()
    /**
     * Declared apart from checkUi_topPanelLayoutWidth, which takes no flag, so resizing the top
     * panel and updating it are separate calls.
     */
    fun updateTopPanel(animated: Boolean)
}
