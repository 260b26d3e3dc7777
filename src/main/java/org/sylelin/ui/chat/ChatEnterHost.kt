/*
 * Declares the ChatActivity state and actions that chat input, search and layout code can reach
 * through a host. Most members are getter and setter pairs over one host value, and the rest are
 * commands that update layout, search, hints, scrolling or animations. Several members take an
 * explicit ChatActivity argument, so a call can act on a given activity instance, such as a
 * parent, and not only on the host's own. Most view, controller and data getters return nullable
 * types, so callers must handle null.
 */
package org.sylelin.ui.chat

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.util.SparseArray
import android.view.View
import android.widget.FrameLayout

import androidx.collection.LongSparseArray

import java.util.ArrayList

import org.sylelin.messenger.MediaDataController
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.UserConfig
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.AlertDialog
import org.sylelin.ui.ActionBar.INavigationLayout
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Adapters.MessagesSearchAdapter
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.ChatActivityEnterTopView
import org.sylelin.ui.Components.ChatActivityEnterView
import org.sylelin.ui.Components.ChatActivityTopPanelLayout
import org.sylelin.ui.Components.ChatSearchTabs
import org.sylelin.ui.Components.InstantCameraView
import org.sylelin.ui.Components.MessagePreviewView
import org.sylelin.ui.Components.Reactions.ReactionsLayoutInBubble
import org.sylelin.ui.Components.RecyclerListView
import org.sylelin.ui.Components.ViewPagerFixed
import org.sylelin.ui.Components.blur3.BlurredBackgroundDrawableViewFactory
import org.sylelin.ui.Components.blur3.DownscaleScrollableNoiseSuppressor
import org.sylelin.ui.Components.blur3.drawable.color.BlurredBackgroundColorProviderThemed
import org.sylelin.ui.Components.blur3.source.BlurredBackgroundSourceWrapped
import org.sylelin.ui.Components.chat.ChatActivityBottomViewsVisibilityController
import org.sylelin.ui.Components.chat.ChatActivitySearchContainer
import org.sylelin.ui.Components.chat.ChatInputViewsContainer
import org.sylelin.ui.Components.chat.layouts.ChatActivityActionsButtonsLayout
import org.sylelin.ui.Components.chat.layouts.ChatActivitySideControlsButtonsLayout
import org.sylelin.ui.Components.inset.WindowInsetsStateHolder

/**
 * Declared internal, so only code in the same module can implement or call it.
 */
internal interface ChatEnterHost {
    /**
     * Non-null, unlike most getters below, so every implementation must be able to return its
     * activity.
     */
    fun chatActivity(): ChatActivity

    fun getActionBar(): ActionBar?
    fun getParentActivity(): Activity?
    fun getParentLayout(): INavigationLayout?
    fun getCurrentAccount(): Int
    fun getResourceProviderField(): Theme.ResourcesProvider?
    fun getThemeDelegate(): ThemeDelegate?
    fun getParentThemeDelegate(): ThemeDelegate?
    fun getBlurredBackgroundColorProvider(): BlurredBackgroundColorProviderThemed?
    fun getGlassBackgroundDrawableFactory(): BlurredBackgroundDrawableViewFactory?
    fun getNavbarContentDrawableFactory(): BlurredBackgroundDrawableViewFactory?
    fun getNavbarContentSourceWallpaper(): BlurredBackgroundSourceWrapped?
    fun setNavbarSourceFor(chatActivity: ChatActivity, navbarSource: BlurredBackgroundSourceWrapped?)
    fun getWindowInsetsStateHolder(): WindowInsetsStateHolder?
    fun scrollableViewNoiseSuppressor(chatActivity: ChatActivity): DownscaleScrollableNoiseSuppressor?

    fun setChatActivityDelegateOf(chatActivity: ChatActivity, delegate: ChatActivityDelegateBridge)
    fun setParentChatActivityOf(chatActivity: ChatActivity, parentChatActivity: ChatActivity?)
    fun getParentChatActivity(): ChatActivity?
    fun isInsideContainer(): Boolean
    fun isComments(): Boolean
    /**
     * A raw Int with no constants declared in this interface, so its meaning is set by the
     * implementation.
     */
    fun getChatMode(): Int
    fun getOpenAnimationEnded(): Boolean
    fun getInPreviewMode(): Boolean
    fun isReport(): Boolean

    /**
     * Only the underscore-named dialog id accessor is offered here.
     */
    fun getDialog_id(): Long
    fun getCurrentChat(): TLRPC.Chat?
    fun getChatInfo(): TLRPC.ChatFull?

    fun getUserConfig(): UserConfig?
    fun getMediaDataController(): MediaDataController?
    fun getSelectedMessagesIds(): Array<SparseArray<MessageObject>>?
    fun getSelectedMessagesCanCopyIds(): Array<SparseArray<MessageObject>>?
    fun getSelectedMessagesCanStarIds(): Array<SparseArray<MessageObject>>?
    fun getBotsCount(): Int
    fun getHasBotsCommands(): Boolean
    /**
     * The loading flag and last load index each have a getter and setter over one host value, so a
     * write here changes what the host reads afterwards.
     */
    fun getLoading(): Boolean
    fun setLoading(value: Boolean)
    fun getLastLoadIndex(): Int
    fun setLastLoadIndex(value: Int)
    /**
     * Nullable, so callers check it before indexing.
     */
    fun getEndReached(): BooleanArray?
    fun getWaitingForSendingMessageLoad(): Boolean
    fun getWaitingForLoad(): ArrayList<*>?
    fun getMessagesDict(): Array<SparseArray<MessageObject>>?
    fun getBotInfo(): LongSparseArray<*>?

    fun getChatListView(): ChatListRecyclerView?
    fun getProgressView(): FrameLayout?
    fun setOverlayView(value: View?)
    /**
     * Paired with setters so callers can store a new animator on the host or clear it by passing
     * null.
     */
    fun getMessageEditTextAnimator(): ValueAnimator?
    fun setMessageEditTextAnimator(value: ValueAnimator?)
    fun getChangeBoundAnimator(): ValueAnimator?
    fun setChangeBoundAnimator(value: ValueAnimator?)
    fun getBottomViewsVisibilityController(): ChatActivityBottomViewsVisibilityController?
    fun getChatInputViewsContainer(): ChatInputViewsContainer?
    fun getChatInputBubbleContainer(): FrameLayout?
    fun getChatInputInAppContainer(): FrameLayout?
    fun getChatActivityEnterView(): ChatActivityEnterView?
    fun setChatActivityEnterView(value: ChatActivityEnterView?)
    /**
     * The animate-from-top value has both accessors, while the before-sending flag below can only
     * be set.
     */
    fun getChatActivityEnterViewAnimateFromTop(): Int
    fun setChatActivityEnterViewAnimateFromTop(value: Int)
    fun setChatActivityEnterViewAnimateBeforeSending(value: Boolean)
    fun setInstantCameraView(value: InstantCameraView?)
    fun setRoundVideoRecordBackground(value: View?)
    fun setChatActivityEnterTopView(value: ChatActivityEnterTopView?)
    fun getMessagesSearchListContainer(): ChatActivitySearchContainer?
    fun setMessagesSearchListContainer(value: ChatActivitySearchContainer?)
    fun getMessagesSearchAdapter(): MessagesSearchAdapter?
    fun setMessagesSearchAdapter(value: MessagesSearchAdapter?)
    fun getSearchViewPager(): ViewPagerFixed?
    fun setSearchViewPager(value: ViewPagerFixed?)
    /**
     * These search values are read-only through this interface.
     */
    fun getSearchType(): Int
    fun getSearchExpandProgress(): Float
    fun getSearchingHashtag(): String?
    fun getSearchingReaction(): ReactionsLayoutInBubble.VisibleReaction?
    fun getRequestClearSearchPages(): Boolean
    /**
     * With getRequestClearSearchPages this forms a flag that callers can set and later read back.
     */
    fun setRequestClearSearchPages(value: Boolean)
    fun setSearchingFiltered(value: Boolean)
    fun setMessagesSearchListView(value: RecyclerListView?)
    /**
     * A command separate from setMessagesSearchListView, which only takes the view to store.
     */
    fun showMessagesSearchListView(show: Boolean)
    fun getTopPanelLayout(): ChatActivityTopPanelLayout?
    fun setActionsButtonsLayout(value: ChatActivityActionsButtonsLayout?)
    fun getSideControlsButtonsLayout(): ChatActivitySideControlsButtonsLayout?
    fun getForwardingPreviewView(): MessagePreviewView?
    fun getHashtagSearchTabs(): ChatSearchTabs?
    fun setHashtagSearchTabs(value: ChatSearchTabs?)
    /**
     * Read-only here; no setter for this listener is declared.
     */
    fun getPostponedScrollCancelListener(): DialogInterface.OnCancelListener?
    fun getOnHideFieldPanelRunnable(): Runnable?
    fun setOnHideFieldPanelRunnable(value: Runnable?)
    fun getRestoringFirstViewPageVisibility(): Boolean
    /**
     * Nullable text pair, so passing null to the setter clears the stored text.
     */
    fun getTextToSet(): CharSequence?
    fun setTextToSet(value: CharSequence?)
    /**
     * A Boolean setter next to a no-argument method of similar name; they are separate members, so
     * calling one does not imply the other.
     */
    fun setInvalidateChatListViewTopPadding(value: Boolean)
    fun invalidateChatListViewTopPadding()
    fun invalidateMessagesVisiblePart()
    /**
     * Unlike the other invalidate commands, this one takes a count argument.
     */
    fun invalidateMergedVisibleBlurredPositionsAndSources(count: Int)

    fun getContentView(): ChatActivityFragmentView?
    fun getFragmentView(): View?
    fun getClassGuid(): Int

    /**
     * Accepts null, so callers can clear the stored dialog through the same setter.
     */
    fun setProgressDialog(value: AlertDialog?)
    fun openForward(withDestination: Boolean)
    fun hideHints(animated: Boolean)
    fun updateSearchButtons(mask: Int, searchPostsMask: Int, searchReactionsMask: Int)
    fun openHashtagSearch(hashtag: String)
    fun updateChatListViewTopPadding()
    fun setFilterMessages(filterMessages: Boolean, animated: Boolean, mode: Boolean)
    /**
     * Eight arguments, with swipeRight and onDone nullable so callers can pass no callback; this
     * differs from the six-argument scrollToMessageId forwarded by ChatEnterDelegateHostAdapter.
     */
    fun scrollToMessageId(messageId: Int, fromMessageId: Int, select: Boolean, loadIndex: Int, smooth: Boolean, mode: Int, swipeRight: Int?, onDone: Runnable?)
    fun updateVisibleRows()
    fun hideActionMode()
    fun checkUi_topPanelPositions()
    /**
     * Both take the activity to update as an argument, and the hashtag or delegate passed in may
     * be null.
     */
    fun updateSearchingHashtagOf(chatActivity: ChatActivity, hashtag: String?)
    fun setParentThemeDelegateOf(chatActivity: ChatActivity, themeDelegate: ThemeDelegate?)
    fun openMessageInOriginalDialog(messageObject: MessageObject)
    /**
     * Needs a Context and may return null, so callers check the result before adding it to a
     * layout.
     */
    fun createFirstViewPage(context: Context): View?
    fun updateSelectedMessageReactions()
    fun checkUi_topFade()
    fun checkUi_backgroundViewVisible()
    fun checkUi_messagesSearchListPadding()
    fun checkUi_inputIslandHeight()
    fun checkUi_topPanelLayoutWidth()
    /**
     * Nullable return, so callers check it before handing it to an enter view.
     */
    fun chatActivityEnterViewDelegate(): ChatActivityEnterView.ChatActivityEnterViewDelegate?
    fun checkRecordLocked(forceCloseVideo: Boolean, checkSelected: Boolean): Boolean
    fun showPinnedProgress(animated: Boolean)
    fun showFieldPanelForReply(messageObject: MessageObject?)
    fun updatePinnedMessageView(animated: Boolean)
    fun checkSendButtonBlockedByTyping(isDeleted: Boolean)
}
