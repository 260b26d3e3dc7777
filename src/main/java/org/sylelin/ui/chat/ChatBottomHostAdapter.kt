/*
 * Lets code written against ChatBottomHost reach a ChatActivity without depending on it directly.
 * Every member here either reads a property of the wrapped activity, assigns one, or forwards a
 * call with the same arguments, and the adapter keeps no state of its own. Because setters write
 * straight into the activity's fields, values stored through the adapter are what the activity and
 * any later getter see. Getters read at call time, so a result reflects the activity's current
 * state, not a snapshot taken at construction. Several getters require the activity's field to be
 * non-null and throw otherwise, so they only work after the activity has created those objects.
 */
package org.sylelin.ui.chat

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.util.SparseArray
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.WindowInsetsCompat

import me.vkryl.android.animator.BoolAnimator

import org.sylelin.messenger.FlagSecureReason
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.MessageSuggestionParams
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.AnimatedTextView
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
import org.sylelin.ui.Components.UndoView
import org.sylelin.ui.Components.UnreadCounterTextView
import org.sylelin.ui.Components.blur3.BlurredBackgroundDrawableViewFactory
import org.sylelin.ui.Components.chat.ChatActivityBottomViewsVisibilityController
import org.sylelin.ui.Components.chat.ChatActivityMessageMetricsView
import org.sylelin.ui.Components.chat.layouts.ChatActivityChannelButtonsLayout
import org.sylelin.ui.Components.inset.WindowInsetsStateHolder
import org.sylelin.ui.EmojiAnimationsOverlay
import org.sylelin.ui.MessageEnterTransitionContainer
import org.sylelin.ui.PinchToZoomHelper

/**
 * Thin adapter: wraps [ChatActivity] and implements [ChatBottomHost] by delegation.
 */
class ChatBottomHostAdapter(private val facade: ChatActivity) : ChatBottomHost {

    /**
     * Hands back the wrapped instance itself, for callers that need activity members the interface
     * does not expose; anything done through it bypasses the adapter.
     */
    override fun chatActivity(): ChatActivity = facade
    override fun getCurrentAccount(): Int = facade.currentAccount
    override fun getActionBar() = facade.actionBar
    override fun getThemeDelegate() = facade.themeDelegate
    /**
     * Color lookup is left to the activity, so a themed color follows whatever theme the activity
     * applies at call time rather than a value cached here.
     */
    override fun getThemedColor(key: Int): Int = facade.getThemedColor(key)
    override fun getParentActivity(): Activity? = facade.parentActivity
    override fun getContext(): Context? = facade.context
    override fun getUserConfig() = facade.userConfig
    override fun getMessagesController() = facade.messagesController
    override fun getMediaDataController() = facade.mediaDataController
    override fun getConnectionsManager() = facade.connectionsManager
    override fun getSendMessagesHelper() = facade.sendMessagesHelper
    override fun getNotificationCenter() = facade.notificationCenter
    override fun getDialogId(): Long = facade.dialogId

    /**
     * Reads the same themeDelegate property as getThemeDelegate, only typed as ThemeDelegate?. The
     * resourceProviderField on the next line is a separate property of the activity and is not
     * derived from it.
     */
    override fun getResourceProvider(): ThemeDelegate? = facade.themeDelegate
    override fun getResourceProviderField(): Theme.ResourcesProvider? = facade.resourceProviderField
    override fun isInScheduleMode(): Boolean = facade.isInScheduleMode
    override fun isReport(): Boolean = facade.isReport
    override fun isSupportedTags(): Boolean = facade.isSupportedTags
    override fun isPeerNoForwards(): Boolean = facade.isPeerNoForwards
    override fun finishFragment() = facade.finishFragment()
    override fun presentFragment(fragment: BaseFragment): Boolean = facade.presentFragment(fragment)
    override fun showDialog(dialog: Dialog): Dialog? = facade.showDialog(dialog)
    override fun slidingViewSetOffset(offsetX: Float) = facade.slidingViewSetOffset(offsetX)

    override fun getContentView() = facade.contentView
    override fun getChatListView() = facade.chatListView
    override fun getChatAdapter() = facade.chatAdapter
    override fun getChatLayoutManager() = facade.chatLayoutManager
    override fun getChatInputViewsContainer() = facade.chatInputViewsContainer

    /**
     * The !! turns a null chatInputBubbleContainer into a NullPointerException, so callers may
     * only ask for it once the activity has created the container. The non-null return type lets
     * them use it without checks.
     */
    override fun getChatInputBubbleContainer(): FrameLayout = facade.chatInputBubbleContainer!!
    override fun getFragmentView(): View? = facade.fragmentView

    override fun getTopPanelLayout(): ChatActivityTopPanelLayout? = facade.topPanelLayout
    override fun getChatActivityEnterView() = facade.chatActivityEnterView
    override fun getChatActivityEnterTopView() = facade.chatActivityEnterTopView
    override fun getBlurredBackgroundColorProvider() = facade.blurredBackgroundColorProvider
    /**
     * checkNotNull throws IllegalStateException with the given message when the field is null. For
     * example, calling this before the activity sets glassBackgroundDrawableFactory fails with
     * "glassBackgroundDrawableFactory is null" instead of returning null.
     */
    override fun getGlassBackgroundDrawableFactory(): BlurredBackgroundDrawableViewFactory =
        checkNotNull(facade.glassBackgroundDrawableFactory) { "glassBackgroundDrawableFactory is null" }
    /**
     * Same non-null contract as above: a null controller raises IllegalStateException named after
     * the field.
     */
    override fun getBottomViewsVisibilityController(): ChatActivityBottomViewsVisibilityController =
        checkNotNull(facade.bottomViewsVisibilityController) { "bottomViewsVisibilityController is null" }
    override fun getWindowInsetsStateHolder(): WindowInsetsStateHolder =
        checkNotNull(facade.windowInsetsStateHolder) { "windowInsetsStateHolder is null" }
    override fun getChatAttachAlert(): ChatAttachAlert? = facade.chatAttachAlert
    /**
     * Returns whatever callback object the activity holds at call time; a null value raises
     * IllegalStateException rather than reaching the caller.
     */
    override fun getChatScrollHelperCallback(): ChatScrollCallback =
        checkNotNull(facade.chatScrollHelperCallback) { "chatScrollHelperCallback is null" }
    override fun getTextSelectionHelper(): ChatActivityTextSelectionHelper? = facade.textSelectionHelper
    override fun getCurrentChat() = facade.currentChat
    override fun getCurrentUser() = facade.currentUser
    override fun getChatInfo() = facade.chatInfo
    override fun getChatMode(): Int = facade.chatMode

    /**
     * Reads dialog_id, a different property from the dialogId read by getDialogId. The two getters
     * can only be assumed equal if the activity keeps those properties equal.
     */
    override fun getDialog_id(): Long = facade.dialog_id
    override fun getThreadMessageObject(): MessageObject? = facade.threadMessageObject
    override fun getForumTopic(): TLRPC.TL_forumTopic? = facade.forumTopic
    override fun isTopic(): Boolean = facade.isTopic
    override fun isSubscriberSuggestions(): Boolean = facade.isSubscriberSuggestions
    override fun getReversed(): Boolean = facade.reversed
    override fun getLoading(): Boolean = facade.loading
    /**
     * A null message list raises IllegalStateException, which lets the result type promise callers
     * a non-null ArrayList.
     */
    override fun getMessages(): ArrayList<MessageObject> = checkNotNull(facade.messages) { "messages is null" }
    /**
     * Not null-checked: the result carries the activity's declared type, and callers index into
     * the array of SparseArray objects in whatever layout the activity uses.
     */
    override fun getSelectedMessagesIds(): Array<SparseArray<MessageObject>> = facade.selectedMessagesIds
    override fun getEmptyViewContainer(): FrameLayout? = facade.emptyViewContainer
    override fun getReportSpamButton(): TextView? = facade.reportSpamButton
    override fun getTextSelectionHint(): TextSelectionHint? = facade.textSelectionHint
    /**
     * Unlike most optional views here, this animator must exist; a null field throws
     * IllegalStateException with the field's name.
     */
    override fun getAnimatorSearchResultAsListVisibility(): BoolAnimator =
        checkNotNull(facade.animatorSearchResultAsListVisibility) { "animatorSearchResultAsListVisibility is null" }
    /**
     * Calls the activity's getSearchExpandList method rather than reading a field, so any logic in
     * that method runs on every call.
     */
    override fun getSearchExpandList(): AnimatedTextView? = facade.getSearchExpandList()
    override fun getUndoView(): UndoView? = facade.undoView

    /**
     * From here on, the setters store views and helpers built elsewhere into the activity's fields
     * so the activity can reach them later; passing null clears the field.
     */
    override fun setReplyLayout(container: ChatReplyContainer?) { facade.replyLayout = container }
    override fun setReplyCloseImageView(imageView: ImageView?) { facade.replyCloseImageView = imageView }
    override fun setSuggestEmojiPanel(panel: SuggestEmojiView?) { facade.suggestEmojiPanel = panel }
    override fun setBottomOverlay(overlay: FrameLayout?) { facade.bottomOverlay = overlay }
    override fun setBottomOverlayText(text: TextView?) { facade.bottomOverlayText = text }
    override fun setBottomChannelButtonsLayout(layout: ChatActivityChannelButtonsLayout?) { facade.bottomChannelButtonsLayout = layout }
    override fun setBottomOverlayStartButton(button: TextView?) { facade.bottomOverlayStartButton = button }
    override fun setBottomOverlayLinksText(text: LinkSpanDrawable.LinksTextView?) { facade.bottomOverlayLinksText = text }
    override fun getBottomOverlayChatText(): UnreadCounterTextView? = facade.bottomOverlayChatText
    override fun setBottomOverlayChatText(text: UnreadCounterTextView?) { facade.bottomOverlayChatText = text }
    override fun setBottomOverlayProgress(progress: RadialProgressView?) { facade.bottomOverlayProgress = progress }
    /**
     * Throws NullPointerException when no hint view is stored, so setBottomSuggestHintView must
     * have run first.
     */
    override fun getBottomSuggestHintView(): HintView2 = facade.bottomSuggestHintView!!
    override fun setBottomSuggestHintView(view: HintView2) { facade.bottomSuggestHintView = view }
    /**
     * Unlike the other setters, this one ignores a null argument and keeps the previously stored
     * container; only a non-null container replaces it.
     */
    override fun setMessageEnterTransitionContainer(container: MessageEnterTransitionContainer?) { container?.let { facade.messageEnterTransitionContainer = it } }
    override fun setSlowModeHint(hint: HintView?) { facade.slowModeHint = hint }
    override fun setChatScrollHelper(helper: RecyclerAnimationScrollHelper?) { facade.chatScrollHelper = helper }
    override fun setFlagSecure(flagSecure: FlagSecureReason?) { facade.flagSecure = flagSecure }
    override fun setMessageMetricsView(view: ChatActivityMessageMetricsView?) { facade.messageMetricsView = view }
    override fun setPinchToZoomHelper(helper: PinchToZoomHelper?) { facade.pinchToZoomHelper = helper }
    override fun setEmojiAnimationsOverlay(overlay: EmojiAnimationsOverlay?) { facade.emojiAnimationsOverlay = overlay }
    /**
     * Counts are stored as given, with no range check. Callers decide when to refresh the matching
     * button through updateReactionsMentionButton or updatePollVotesMentionButton.
     */
    override fun setReactionsMentionCount(count: Int) { facade.reactionsMentionCount = count }
    override fun setPollVotesMentionCount(count: Int) { facade.pollVotesMentionCount = count }
    override fun setSavedMessagesHint(hint: HintView2?) { facade.savedMessagesHint = hint }
    override fun getSavedMessagesSearchHint(): HintView2? = facade.savedMessagesSearchHint
    override fun setSavedMessagesSearchHint(hint: HintView2?) { facade.savedMessagesSearchHint = hint }
    override fun setSavedMessagesTagHint(hint: HintView2?) { facade.savedMessagesTagHint = hint }
    override fun getSearchContainer(): FrameLayout? = facade.searchContainer
    override fun setSearchContainer(container: FrameLayout?) { facade.searchContainer = container }
    override fun setFireworksOverlay(overlay: FireworksOverlay?) { facade.fireworksOverlay = overlay }

    override fun setSwipeBackEnabled(isSet: Boolean) = facade.setSwipeBackEnabled(isSet)
    /**
     * Throws NullPointerException while no sliding view is set, and setSlidingView(null) makes
     * later calls fail the same way.
     */
    override fun getSlidingView(): View = facade.slidingView!!
    override fun setSlidingView(view: View?) { facade.slidingView = view }
    /**
     * These two flags are plain assignments; the order in which they are set and how they drive
     * tracking are left to the activity and the caller.
     */
    override fun setMaybeStartTrackingSlidingView(maybe: Boolean) { facade.maybeStartTrackingSlidingView = maybe }
    override fun setStartedTrackingSlidingView(started: Boolean) { facade.startedTrackingSlidingView = started }
    override fun setForbidForwardingWithDismiss(noForwardsWithDismiss: Boolean) {
        facade.forbidForwardingWithDismiss = noForwardsWithDismiss
    }
    override fun getMessagePreviewParams() = facade.messagePreviewParams

    override fun getMessageSuggestionParams() = facade.messageSuggestionParams
    override fun setMessageSuggestionParams(params: MessageSuggestionParams?) { facade.messageSuggestionParams = params }

    override fun getReplyingQuote() = facade.replyingQuote
    override fun setReplyingQuote(quote: ChatActivity.ReplyQuote?) { facade.replyingQuote = quote }

    override fun getReplyingMessageObject() = facade.replyingMessageObject
    override fun setReplyingMessageObject(obj: MessageObject?) { facade.replyingMessageObject = obj }

    /**
     * Only valid while a message is being edited: when there is no editingMessageObject, the !!
     * throws NullPointerException.
     */
    override fun getEditingMessageObject(): MessageObject = facade.editingMessageObject!!
    override fun getEditingMessageObjectReqId(): Int = facade.editingMessageObjectReqId

    override fun setFoundWebPage(webPage: TLRPC.WebPage?) { facade.foundWebPage = webPage }
    override fun getBotUser(): String? = facade.botUser
    override fun setBotUser(user: String?) { facade.botUser = user }
    override fun getUserBlocked(): Boolean = facade.userBlocked
    override fun getChatInviteRunnable(): Runnable? = facade.chatInviteRunnable
    override fun setChatInviteRunnable(runnable: Runnable?) { facade.chatInviteRunnable = runnable }
    override fun getFieldPanelShown(): Int = facade.fieldPanelShown
    override fun getPullingDownOffset(): Float = facade.pullingDownOffset
    override fun getReportOption(): ByteArray? = facade.reportOption
    override fun getReportMessage(): String? = facade.reportMessage

    /**
     * Forwards to the activity's method, so the value is computed there on each call rather than
     * read from a stored field.
     */
    override fun botInfoRow(): Int = facade.botInfoRow()

    override fun openEditingMessageInPhotoEditor() = facade.openEditingMessageInPhotoEditor()

    override fun fixLayoutInternal() = facade.fixLayoutInternal()

    override fun createChatAttachView() = facade.createChatAttachView()

    override fun openAttachMenu() = facade.openAttachMenu()

    /**
     * Arguments pass through unchanged and in the same order. The adapter adds no defaults, so
     * callers must supply every value, including preserveDst.
     */
    override fun scrollToMessageId(id: Int, fromId: Int, scrollExact: Boolean,
                                   topicId: Int, highlight: Boolean, preserveDst: Int) =
        facade.scrollToMessageId(id, fromId, scrollExact, topicId, highlight, preserveDst)

    override fun fallbackFieldPanel() = facade.fallbackFieldPanel()
    override fun openForwardingPreview(notify: Int) = facade.openForwardingPreview(notify)
    override fun openAnotherForward() = facade.openAnotherForward()
    override fun editResetMediaManual() = facade.editResetMediaManual()

    /**
     * All eleven arguments are forwarded by position to the activity's showFieldPanel. Several
     * Booleans and Ints sit next to each other, so swapping two of them here would still compile;
     * the order must match the activity's signature exactly.
     */
    override fun showFieldPanel(show: Boolean, editMessageObject: MessageObject?,
                                messageObjectToReply: MessageObject?,
                                msgs: ArrayList<MessageObject>?,
                                webPage: TLRPC.WebPage?, notify: Boolean,
                                scheduleDate: Int, replyQuote: ChatActivity.ReplyQuote?,
                                clearBotButtons: Boolean, sendTodoId: Long,
                                silent: Boolean) =
        facade.showFieldPanel(show, editMessageObject, messageObjectToReply, msgs, webPage,
            notify, scheduleDate, replyQuote, clearBotButtons, sendTodoId, silent)

    override fun openSearchWithText(text: String) = facade.openSearchWithText(text)

    override fun createUndoView() = facade.createUndoView()
    override fun updateBottomOverlay() = facade.updateBottomOverlay()
    /**
     * Both flags are passed on as they are; whether the change animates is left to the activity.
     */
    override fun showBottomOverlayProgress(show: Boolean, animated: Boolean) =
        facade.showBottomOverlayProgress(show, animated)
    override fun toggleMute(animated: Boolean) = facade.toggleMute(animated)
    override fun hasReportSpam(): Boolean = facade.hasReportSpam()
    override fun showProgressView(create: Boolean) = facade.showProgressView(create)
    override fun createEmptyView(createContainer: Boolean) = facade.createEmptyView(createContainer)
    override fun checkBotKeyboard() = facade.checkBotKeyboard()
    override fun updateChatStatus() = facade.updateChatStatus()
    override fun updateTopPanel(animate: Boolean) = facade.updateTopPanel(animate)
    override fun updatePinnedMessageView(animate: Boolean) = facade.updatePinnedMessageView(animate)
    override fun updateInfoTopView(animated: Boolean) = facade.updateInfoTopView(animated)
    /**
     * startAt is forwarded untouched; its meaning and valid range are defined by the activity.
     */
    override fun invalidateMergedVisibleBlurredPositionsAndSources(startAt: Int) =
        facade.invalidateMergedVisibleBlurredPositionsAndSources(startAt)
    override fun invalidateMessagesVisiblePart() = facade.invalidateMessagesVisiblePart()
    override fun updatePagedownButtonVisibility(animate: Boolean) =
        facade.updatePagedownButtonVisibility(animate)
    override fun clearSelectionMode() = facade.clearSelectionMode()
    override fun checkInstantSearch() = facade.checkInstantSearch()
    override fun updateReactionsMentionButton(animatedCount: Boolean) =
        facade.updateReactionsMentionButton(animatedCount)
    override fun updatePollVotesMentionButton(animated: Boolean) =
        facade.updatePollVotesMentionButton(animated)
    override fun checkUi_topPanelLayoutWidth() = facade.checkUi_topPanelLayoutWidth()
    override fun updateSearchListEmptyView() = facade.updateSearchListEmptyView()
    override fun createTopicsTabs() = facade.createTopicsTabs()
    override fun onBottomItemsVisibilityChanged() = facade.onBottomItemsVisibilityChanged()

    override fun getSavedDialogId(): Long = facade.savedDialogId

    /**
     * Uses a safe call: when the activity has no chatActivityDelegate, unpinning through this
     * adapter does nothing and raises no error.
     */
    override fun onUnpin(hideForAll: Boolean, notify: Boolean) {
        facade.chatActivityDelegate?.onUnpin(hideForAll, notify)
    }

    /**
     * Returns the activity's result unchanged, including null, so the caller's inset handling
     * depends entirely on what the activity consumes or passes on.
     */
    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat? =
        facade.onApplyWindowInsets(v, insets)
}
