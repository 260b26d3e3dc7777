/*
 * Implements ChatEnterHost by forwarding every call to the single ChatActivity given at
 * construction, so the enter-view code can read and change that activity's state without holding
 * it directly. Most members read or write one property, or call one method of that activity, at
 * the moment they are called, so results always reflect its current state. Getters for objects
 * that are expected to exist report a missing value through NullCheckReporter and still return
 * null, so callers must handle null. The methods ending in "Of" or "For", and
 * scrollableViewNoiseSuppressor, act on a ChatActivity passed as an argument instead of the
 * wrapped one. One UI check goes through a ChatUiChecks helper built over the same activity, while
 * the others call the activity directly.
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
import org.sylelin.ui.NullCheckReporter

/**
 * Keeps no state of its own apart from uiChecks. Every getter and setter goes to facade on each
 * call, so replacing a field on the activity is seen here immediately.
 */
internal class ChatEnterHostAdapter(
    private val facade: ChatActivity,
) : ChatEnterHost {

    /**
     * Built once with the adapter and bound to the same facade. Only checkUi_backgroundViewVisible
     * uses it.
     */
    private val uiChecks = ChatUiChecks(ChatUiChecksHostAdapter(facade))

    /**
     * Hands back the same ChatActivity the adapter wraps, so callers can reach members this
     * interface does not expose.
     */
    override fun chatActivity(): ChatActivity = facade

    override fun chatActivityEnterViewDelegate(): ChatActivityEnterView.ChatActivityEnterViewDelegate =
        facade.chatActivityEnterViewDelegate()

    override fun createFirstViewPage(context: Context): View? = facade.createFirstViewPage(context)

    /**
     * These getters only read from facade. Nullable results are passed through as they are, with
     * no report when the value is missing.
     */
    override fun getCurrentAccount(): Int = facade.currentAccount
    override fun getActionBar(): ActionBar? = facade.actionBar
    override fun getClassGuid(): Int = facade.classGuid
    override fun isInsideContainer(): Boolean = facade.isInsideContainer
    override fun getThemeDelegate(): ThemeDelegate? = facade.themeDelegate
    override fun getParentActivity(): Activity? = facade.parentActivity
    override fun getUserConfig(): UserConfig? = facade.userConfig
    override fun getMediaDataController(): MediaDataController? = facade.mediaDataController
    override fun getResourceProviderField(): Theme.ResourcesProvider? = facade.resourceProviderField
    override fun getInPreviewMode(): Boolean = facade.isInPreviewMode
    override fun getParentLayout(): INavigationLayout? = facade.parentLayout
    override fun isReport(): Boolean = facade.isReport
    override fun checkRecordLocked(video: Boolean, audio: Boolean): Boolean =
        facade.checkRecordLocked(video, audio)

    override fun getContentView(): ChatActivityFragmentView? = facade.contentView
    override fun getChatListView(): ChatListRecyclerView? = facade.chatListView
    override fun getTopPanelLayout(): ChatActivityTopPanelLayout? = facade.topPanelLayout
    override fun getChatInputViewsContainer(): ChatInputViewsContainer? =
        facade.chatInputViewsContainer
    override fun getChatInputBubbleContainer(): FrameLayout? = facade.chatInputBubbleContainer
    override fun getChatInputInAppContainer(): FrameLayout? = facade.chatInputInAppContainer
    override fun getFragmentView(): View? = facade.fragmentView
    override fun getProgressView(): FrameLayout? = facade.progressView
    override fun getSideControlsButtonsLayout(): ChatActivitySideControlsButtonsLayout? =
        facade.sideControlsButtonsLayout

    override fun getBlurredBackgroundColorProvider(): BlurredBackgroundColorProviderThemed? =
        facade.blurredBackgroundColorProvider
    /**
     * When the facade has no factory, reportNull runs and the run block then yields null, so the
     * caller receives null either way. The report is only an added side effect, and a non-null
     * factory is returned untouched.
     */
    override fun getGlassBackgroundDrawableFactory(): BlurredBackgroundDrawableViewFactory? =
        facade.glassBackgroundDrawableFactory ?: run {
            NullCheckReporter.reportNull("glassBackgroundDrawableFactory is null")
            null
        }
    /**
     * Same pattern as the glass factory: a null value is reported, then returned as null.
     */
    override fun getNavbarContentDrawableFactory(): BlurredBackgroundDrawableViewFactory? =
        facade.navbarContentDrawableFactory ?: run {
            NullCheckReporter.reportNull("navbarContentDrawableFactory is null")
            null
        }
    /**
     * The same wallpaper source is changed on another activity through setNavbarSourceFor. Here it
     * is only read from facade, with null reported.
     */
    override fun getNavbarContentSourceWallpaper(): BlurredBackgroundSourceWrapped? =
        facade.navbarContentSourceWallpaper ?: run {
            NullCheckReporter.reportNull("navbarContentSourceWallpaper is null")
            null
        }
    /**
     * Reported and returned as null when the facade has not created the controller.
     */
    override fun getBottomViewsVisibilityController(): ChatActivityBottomViewsVisibilityController? =
        facade.bottomViewsVisibilityController ?: run {
            NullCheckReporter.reportNull("bottomViewsVisibilityController is null")
            null
        }
    /**
     * Null is reported before it is returned, so callers that adjust layout from insets need their
     * own fallback.
     */
    override fun getWindowInsetsStateHolder(): WindowInsetsStateHolder? =
        facade.windowInsetsStateHolder ?: run {
            NullCheckReporter.reportNull("windowInsetsStateHolder is null")
            null
        }

    /**
     * Chat data getters: each value is read fresh from facade and never stored here.
     */
    override fun getCurrentChat(): TLRPC.Chat? = facade.currentChat
    override fun getChatMode(): Int = facade.chatMode
    override fun getChatInfo(): TLRPC.ChatFull? = facade.chatInfo
    override fun getDialog_id(): Long = facade.dialog_id
    override fun getParentChatActivity(): ChatActivity? = facade.parentChatActivity
    override fun getParentThemeDelegate(): ThemeDelegate? = facade.parentThemeDelegate
    override fun getBotsCount(): Int = facade.botsCount
    /**
     * The star projection means callers can read entries only as Any? unless they cast. A null map
     * is reported before null is returned.
     */
    override fun getBotInfo(): LongSparseArray<*>? =
        facade.botInfo ?: run {
            NullCheckReporter.reportNull("botInfo is null")
            null
        }
    override fun getHasBotsCommands(): Boolean = facade.hasBotsCommands
    override fun isComments(): Boolean = facade.isComments
    /**
     * Only a setter is exposed for the filtered-search flag, and it writes straight to facade.
     */
    override fun setSearchingFiltered(filtered: Boolean) {
        facade.isSearchingFiltered = filtered
    }
    override fun getSearchingHashtag(): String? = facade.searchingHashtag
    override fun getSearchingReaction(): ReactionsLayoutInBubble.VisibleReaction? =
        facade.searchingReaction
    override fun getSearchType(): Int = facade.searchType
    override fun getLoading(): Boolean = facade.loading
    /**
     * Writes the loading flag shared with the facade, so loading code and the activity see the
     * same value.
     */
    override fun setLoading(loading: Boolean) {
        facade.loading = loading
    }
    /**
     * A missing endReached array is reported, then null is returned. Callers indexing into it must
     * check for null first.
     */
    override fun getEndReached(): BooleanArray? =
        facade.endReached ?: run {
            NullCheckReporter.reportNull("endReached is null")
            null
        }
    override fun getLastLoadIndex(): Int = facade.lastLoadIndex
    /**
     * Paired with getLastLoadIndex; both act on the single lastLoadIndex field of facade.
     */
    override fun setLastLoadIndex(index: Int) {
        facade.lastLoadIndex = index
    }
    /**
     * Null is reported and returned. Elements are typed by star projection, so callers can read
     * them only as Any?.
     */
    override fun getWaitingForLoad(): ArrayList<*>? =
        facade.waitingForLoad ?: run {
            NullCheckReporter.reportNull("waitingForLoad is null")
            null
        }
    override fun getRequestClearSearchPages(): Boolean = facade.requestClearSearchPages
    /**
     * Sets the facade flag that getRequestClearSearchPages reads back.
     */
    override fun setRequestClearSearchPages(request: Boolean) {
        facade.requestClearSearchPages = request
    }
    override fun getOpenAnimationEnded(): Boolean = facade.openAnimationEnded
    override fun getForwardingPreviewView(): MessagePreviewView? = facade.forwardingPreviewView
    override fun getRestoringFirstViewPageVisibility(): Boolean = facade.restoringFirstViewPageVisibility
    override fun getSearchExpandProgress(): Float = facade.searchExpandProgress
    override fun getChangeBoundAnimator(): ValueAnimator? = facade.changeBoundAnimator
    /**
     * Stores the animator on facade, so a later getChangeBoundAnimator returns it until it is
     * replaced or set to null.
     */
    override fun setChangeBoundAnimator(animator: ValueAnimator?) {
        facade.changeBoundAnimator = animator
    }
    /**
     * The cast succeeds for null or a ValueAnimator. Any other object held in that field makes
     * this getter throw ClassCastException.
     */
    override fun getMessageEditTextAnimator(): ValueAnimator? = facade.messageEditTextAnimator as ValueAnimator?
    override fun setMessageEditTextAnimator(animator: ValueAnimator?) {
        facade.messageEditTextAnimator = animator
    }
    override fun getWaitingForSendingMessageLoad(): Boolean = facade.waitingForSendingMessageLoad
    override fun getChatActivityEnterViewAnimateFromTop(): Int = facade.chatActivityEnterViewAnimateFromTop
    /**
     * Paired with the getter above. The before-sending flag below has a setter only.
     */
    override fun setChatActivityEnterViewAnimateFromTop(fromTop: Int) {
        facade.chatActivityEnterViewAnimateFromTop = fromTop
    }
    override fun setChatActivityEnterViewAnimateBeforeSending(beforeSending: Boolean) {
        facade.chatActivityEnterViewAnimateBeforeSending = beforeSending
    }
    override fun getOnHideFieldPanelRunnable(): Runnable? = facade.onHideFieldPanelRunnable
    /**
     * Stores the runnable on facade, where getOnHideFieldPanelRunnable can read it back or it can
     * be cleared with null.
     */
    override fun setOnHideFieldPanelRunnable(runnable: Runnable?) {
        facade.onHideFieldPanelRunnable = runnable
    }
    override fun getTextToSet(): CharSequence? = facade.textToSet
    override fun setTextToSet(text: CharSequence?) {
        // The cast accepts null or a String. Any other CharSequence, such as a Spannable, throws
        // ClassCastException before the field is written.
        facade.textToSet = text as String?
    }
    /**
     * Each of these four selection and message arrays follows the same rule: a null array is
     * reported and returned as null.
     */
    override fun getSelectedMessagesIds(): Array<SparseArray<MessageObject>>? =
        facade.selectedMessagesIds ?: run {
            NullCheckReporter.reportNull("selectedMessagesIds is null")
            null
        }
    override fun getSelectedMessagesCanCopyIds(): Array<SparseArray<MessageObject>>? =
        facade.selectedMessagesCanCopyIds ?: run {
            NullCheckReporter.reportNull("selectedMessagesCanCopyIds is null")
            null
        }
    override fun getSelectedMessagesCanStarIds(): Array<SparseArray<MessageObject>>? =
        facade.selectedMessagesCanStarIds ?: run {
            NullCheckReporter.reportNull("selectedMessagesCanStarIds is null")
            null
        }
    override fun getMessagesDict(): Array<SparseArray<MessageObject>>? =
        facade.messagesDict ?: run {
            NullCheckReporter.reportNull("messagesDict is null")
            null
        }
    /**
     * Only read here; this adapter never sets the listener.
     */
    override fun getPostponedScrollCancelListener(): DialogInterface.OnCancelListener? = facade.postponedScrollCancelListener
    /**
     * Setter only; the dialog is stored on facade and is not shown or dismissed here.
     */
    override fun setProgressDialog(dialog: AlertDialog?) {
        facade.progressDialog = dialog
    }

    override fun getMessagesSearchListContainer(): ChatActivitySearchContainer? = facade.messagesSearchListContainer
    /**
     * Paired with getMessagesSearchListContainer, and both act on the same facade field.
     */
    override fun setMessagesSearchListContainer(container: ChatActivitySearchContainer?) {
        facade.messagesSearchListContainer = container
    }
    /**
     * The search list view can only be set here; no getter is exposed.
     */
    override fun setMessagesSearchListView(messagesSearchListView: RecyclerListView?) {
        facade.messagesSearchListView = messagesSearchListView
    }
    override fun getMessagesSearchAdapter(): MessagesSearchAdapter? = facade.messagesSearchAdapter
    override fun setMessagesSearchAdapter(adapter: MessagesSearchAdapter?) {
        facade.messagesSearchAdapter = adapter
    }
    override fun getSearchViewPager(): ViewPagerFixed? = facade.searchViewPager
    /**
     * Stores the pager on facade, so getSearchViewPager returns it afterwards.
     */
    override fun setSearchViewPager(pager: ViewPagerFixed?) {
        facade.searchViewPager = pager
    }
    override fun getHashtagSearchTabs(): ChatSearchTabs? = facade.hashtagSearchTabs
    override fun setHashtagSearchTabs(hashtagSearchTabs: ChatSearchTabs?) {
        facade.hashtagSearchTabs = hashtagSearchTabs
    }
    /**
     * Overlay, camera and round-video background can only be set through this adapter, not read
     * back.
     */
    override fun setOverlayView(view: View?) {
        facade.overlayView = view
    }
    override fun setInstantCameraView(instantCameraView: InstantCameraView?) {
        facade.instantCameraView = instantCameraView
    }
    override fun getChatActivityEnterView(): ChatActivityEnterView? = facade.chatActivityEnterView
    /**
     * Read and set through the same facade field, so a null written here is what later getter
     * calls return.
     */
    override fun setChatActivityEnterView(chatActivityEnterView: ChatActivityEnterView?) {
        facade.chatActivityEnterView = chatActivityEnterView
    }
    override fun setRoundVideoRecordBackground(view: View?) {
        facade.roundVideoRecordBackground = view
    }
    override fun setActionsButtonsLayout(actionsButtonsLayout: ChatActivityActionsButtonsLayout?) {
        facade.actionsButtonsLayout = actionsButtonsLayout
    }
    override fun setChatActivityEnterTopView(view: ChatActivityEnterTopView?) {
        facade.chatActivityEnterTopView = view
    }
    /**
     * Only writes the flag. The invalidateChatListViewTopPadding method below instead calls the
     * facade's own invalidate method.
     */
    override fun setInvalidateChatListViewTopPadding(invalidate: Boolean) {
        facade.invalidateChatListViewTopPadding = invalidate
    }

    /**
     * Acts on the given activity, not on the wrapped one. While that activity has no
     * navbarContentSourceWallpaper yet, nothing is set. Passing null hands null to setSource.
     */
    override fun setNavbarSourceFor(activity: ChatActivity, wrapped: BlurredBackgroundSourceWrapped?) {
        activity.navbarContentSourceWallpaper?.setSource(wrapped)
    }

    /**
     * Writes to the given activity, not to facade; a null delegate is stored as given.
     */
    override fun setParentThemeDelegateOf(activity: ChatActivity, delegate: ThemeDelegate?) {
        activity.parentThemeDelegate = delegate
    }

    /**
     * Also targets the given activity, letting one ChatActivity record another as its parent.
     */
    override fun setParentChatActivityOf(activity: ChatActivity, parentActivity: ChatActivity?) {
        activity.parentChatActivity = parentActivity
    }

    /**
     * Creates a new wrapper on every call. Hashtag requests from the given activity then go to
     * bridge, not to facade.
     */
    override fun setChatActivityDelegateOf(activity: ChatActivity, bridge: ChatActivityDelegateBridge) {
        activity.setChatActivityDelegate(object : ChatActivity.ChatActivityDelegate {
            override fun openHashtagSearch(hashtag: String) = bridge.openHashtagSearch(hashtag)
        })
    }

    /**
     * A null hashtag is reported and the method returns, so the given activity never receives null
     * and its hashtag is left unchanged.
     */
    override fun updateSearchingHashtagOf(activity: ChatActivity, hashtag: String?) {
        if (hashtag == null) {
            NullCheckReporter.reportNull("hashtag is null")
            return
        }
        activity.updateSearchingHashtag(hashtag)
    }
    override fun openMessageInOriginalDialog(message: MessageObject) {
        facade.openMessageInOriginalDialog(message)
    }
    override fun setFilterMessages(includeReplies: Boolean, includeMedia: Boolean, includeForwards: Boolean) {
        facade.setFilterMessages(includeReplies, includeMedia, includeForwards)
    }
    override fun updateSearchButtons(mask: Int, count: Int, currentIndex: Int) {
        facade.updateSearchButtons(mask, count, currentIndex)
    }
    /**
     * All eight arguments go to facade unchanged and in the same order; extraOffset and
     * jumpToMessageRunnable may be null.
     */
    override fun scrollToMessageId(id: Int, index: Int, useScrollToPosition: Boolean, scrollPosition: Int, checkRestriction: Boolean, offsetY: Int, extraOffset: Int?, jumpToMessageRunnable: Runnable?) {
        facade.scrollToMessageId(id, index, useScrollToPosition, scrollPosition, checkRestriction, offsetY, extraOffset, jumpToMessageRunnable)
    }
    override fun showPinnedProgress(visible: Boolean) {
        facade.showPinnedProgress(visible)
    }
    override fun showMessagesSearchListView(show: Boolean) {
        facade.showMessagesSearchListView(show)
    }
    override fun invalidateMergedVisibleBlurredPositionsAndSources(positionIndex: Int) {
        facade.invalidateMergedVisibleBlurredPositionsAndSources(positionIndex)
    }

    /**
     * The only checkUi_ call routed through uiChecks; the other checks call facade directly.
     */
    override fun checkUi_backgroundViewVisible() {
        uiChecks.checkUi_backgroundViewVisible()
    }

    override fun checkUi_topFade() {
        facade.checkUi_topFade()
    }

    override fun checkUi_messagesSearchListPadding() {
        facade.checkUi_messagesSearchListPadding()
    }

    override fun checkUi_topPanelLayoutWidth() {
        facade.checkUi_topPanelLayoutWidth()
    }

    override fun checkUi_topPanelPositions() {
        facade.checkUi_topPanelPositions()
    }

    override fun checkUi_inputIslandHeight() {
        facade.checkUi_inputIslandHeight()
    }

    /**
     * Acts on the wrapped activity, whereas a delegate set with setChatActivityDelegateOf sends
     * the target activity's hashtag requests to its bridge.
     */
    override fun openHashtagSearch(hashtag: String) {
        facade.openHashtagSearch(hashtag)
    }

    override fun updateChatListViewTopPadding() {
        facade.updateChatListViewTopPadding()
    }

    /**
     * Calls the facade method, unlike setInvalidateChatListViewTopPadding, which only sets a flag.
     */
    override fun invalidateChatListViewTopPadding() {
        facade.invalidateChatListViewTopPadding()
    }

    override fun invalidateMessagesVisiblePart() {
        facade.invalidateMessagesVisiblePart()
    }

    override fun checkSendButtonBlockedByTyping(animated: Boolean) {
        facade.checkSendButtonBlockedByTyping(animated)
    }

    override fun openForward(notify: Boolean) {
        facade.openForward(notify)
    }

    override fun hideActionMode() {
        facade.hideActionMode()
    }

    /**
     * A null message is reported and the call ends early, so facade never receives null. The reply
     * panel is then left as it was.
     */
    override fun showFieldPanelForReply(messageObjectToReply: MessageObject?) {
        if (messageObjectToReply == null) {
            NullCheckReporter.reportNull("messageObjectToReply is null")
            return
        }
        facade.showFieldPanelForReply(messageObjectToReply)
    }

    override fun updatePinnedMessageView(animated: Boolean) {
        facade.updatePinnedMessageView(animated)
    }

    override fun updateVisibleRows() {
        facade.updateVisibleRows()
    }

    override fun updateSelectedMessageReactions() {
        facade.updateSelectedMessageReactions()
    }

    override fun hideHints(animated: Boolean) {
        facade.hideHints(animated)
    }

    /**
     * Reads from the instance argument rather than facade, so it can return another activity's
     * suppressor, or null.
     */
    override fun scrollableViewNoiseSuppressor(instance: ChatActivity): DownscaleScrollableNoiseSuppressor? =
        instance.scrollableViewNoiseSuppressor
}
