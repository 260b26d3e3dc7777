/*
 * Declares the contract a chat screen object fulfils so that other code can reach its account
 * controllers, identity, loaded messages, loading, scroll and pause flags, views and UI actions
 * through one interface instead of the concrete class. Every object-typed return is declared
 * nullable, so each caller has to null-check or use safe calls. Mutable state is exposed mostly as
 * get/set pairs, but many values have only a setter here and cannot be read back through this
 * contract. The interface fixes no call order; any sequencing rules belong to implementations and
 * callers.
 */
package org.sylelin.ui.chat

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import androidx.recyclerview.widget.GridLayoutManagerFixed
import androidx.recyclerview.widget.RecyclerView

import org.sylelin.messenger.ChatMessagesMetadataController
import org.sylelin.messenger.ChatObject
import org.sylelin.messenger.FlagSecureReason
import org.sylelin.messenger.MediaDataController
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.MessageSuggestionParams
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.MessagesStorage
import org.sylelin.messenger.NotificationCenter
import org.sylelin.messenger.NotificationsController
import org.sylelin.messenger.SendMessagesHelper
import org.sylelin.messenger.UserConfig
import org.sylelin.messenger.browser.Browser
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.TLObject
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.ActionBarMenu
import org.sylelin.ui.ActionBar.ActionBarMenuItem
import org.sylelin.ui.ActionBar.ActionBarPopupWindow
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.INavigationLayout
import org.sylelin.ui.Adapters.MessagesSearchAdapter
import org.sylelin.ui.Cells.TextSelectionHelper
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.BackupImageView
import org.sylelin.ui.Components.Bulletin
import org.sylelin.ui.Components.ChatActivityEnterView
import org.sylelin.ui.Components.ChatAttachAlert
import org.sylelin.ui.Components.ChatAvatarContainer
import org.sylelin.ui.Components.ChatReplyContainer
import org.sylelin.ui.Components.ChatThemeBottomSheet
import org.sylelin.ui.Components.FragmentContextView
import org.sylelin.ui.Components.MentionsContainerView
import org.sylelin.ui.Components.Reactions.ChatSelectionReactionMenuOverlay
import org.sylelin.ui.Components.RecyclerAnimationScrollHelper
import org.sylelin.ui.Components.RecyclerListView
import org.sylelin.ui.Components.StickerEmptyView
import org.sylelin.ui.Components.SuggestEmojiView
import org.sylelin.ui.Components.TopicsTabsView
import org.sylelin.ui.Components.UndoView
import org.sylelin.ui.Components.UnreadCounterTextView
import org.sylelin.ui.Components.blur3.BlurredBackgroundDrawableViewFactory
import org.sylelin.ui.Components.chat.ChatActivityMessageMetricsView
import org.sylelin.ui.Components.chat.ChatInputViewsContainer
import org.sylelin.ui.Components.chat.layouts.ChatActivityChannelButtonsLayout
import org.sylelin.ui.Components.chat.layouts.ChatActivitySideControlsButtonsLayout
import org.sylelin.ui.Components.inset.WindowInsetsStateHolder
import org.sylelin.ui.ContentPreviewViewer
import org.sylelin.ui.PinchToZoomHelper
import org.sylelin.ui.ProfileBirthdayEffect
import org.sylelin.ui.recyclerview.ChatListItemAnimator

/**
 * The interface has no default bodies, so every member must be implemented; adding a member here
 * breaks each implementing class until it supplies one.
 */
interface ChatLifecycleHost {
    // ── Context / parent ────────────────────────────────────────
    fun getParentActivity(): Activity?
    fun getCurrentAccount(): Int
    /**
     * The parent layout and the controller and helper getters below all return nullable types, so
     * callers must handle null. The contract gives no guarantee that a controller is present at
     * any particular point.
     */
    fun getParentLayout(): INavigationLayout?
    fun getParentThemeDelegate(): ThemeDelegate?
    fun getMessagesController(): MessagesController?
    fun getMessagesStorage(): MessagesStorage?
    fun getConnectionsManager(): ConnectionsManager?
    fun getMediaDataController(): MediaDataController?
    fun getSendMessagesHelper(): SendMessagesHelper?
    fun getNotificationCenter(): NotificationCenter?
    fun getNotificationsController(): NotificationsController?
    fun getUserConfig(): UserConfig?
    fun chatActivity(): ChatActivity?
    fun fragment(): BaseFragment?
    fun notificationDelegate(): NotificationCenter.NotificationCenterDelegate?
    fun getObserversGroup(): NotificationCenter.ObserversGroup?
    fun setObserversGroup(group: NotificationCenter.ObserversGroup?)
    /**
     * Kept as two independent get/set pairs, and the contract gives no link between them. Code
     * that stores a group in one slot must read and clear it through that same pair.
     */
    fun getGlobalObserversGroup(): NotificationCenter.ObserversGroup?
    fun setGlobalObserversGroup(group: NotificationCenter.ObserversGroup?)
    /**
     * May be null, so anything it is passed to must tolerate a missing callback.
     */
    fun getPostponeNotificationsWhileLoadingCallback(): NotificationCenter.PostponeNotificationCallback?
    fun getFlagSecure(): FlagSecureReason?
    fun getWindowInsetsStateHolder(): WindowInsetsStateHolder?

    // ── Fragment navigation ─────────────────────────────────────
    fun finishFragment()
    /**
     * Declared separately from finishFragment, so two finishing entry points exist; the contract
     * does not say that either one calls the other.
     */
    fun callSuperFinishFragment()
    fun callSuperOnBeginSlide()
    /**
     * This is the only callSuper member with a result; the others return Unit, so only this one
     * can report an outcome.
     */
    fun callSuperOnFragmentCreate(): Boolean
    fun callSuperOnFragmentDestroy()
    fun callSuperOnPause()
    fun callSuperOnResume()
    fun callSuperSetInPreviewMode(inPreviewMode: Boolean)
    /**
     * Both the argument and the result are nullable, so callers must cope with a null Dialog
     * coming back.
     */
    fun showDialog(dialog: Dialog?): Dialog?

    // ── Identity ────────────────────────────────────────────────
    fun getDialogId(): Long
    /**
     * Takes a non-null Long. The next setter takes Long?, so only that one can be handed null.
     */
    fun setDialogId(value: Long)
    fun setDialogIdLong(value: Long?)
    fun savedDialogId(): Long
    fun setDialogFolderId(value: Int)
    fun setDialogFilterId(value: Int)
    fun setInlineReturn(value: Long)
    fun topicId(): Long
    fun getMergeDialogId(): Long
    fun setMergeDialogId(value: Long)
    /**
     * The migration target is an Int while dialog ids here are Long. Kotlin has no implicit
     * numeric conversion, so mixing them needs an explicit toLong or toInt; narrowing a Long drops
     * its high bits.
     */
    fun getMigratedTo(): Int
    fun setMigratedTo(value: Int)
    fun getLastMessageId(): Int
    fun getCurrentPinnedMessageId(): Int

    // ── Chat data ───────────────────────────────────────────────
    fun getCurrentUser(): TLRPC.User?
    fun setCurrentUser(user: TLRPC.User?)
    fun getCurrentChat(): TLRPC.Chat?
    fun setCurrentChat(chat: TLRPC.Chat?)
    /**
     * User info has no setter in this contract, unlike chat info just below, so it cannot be
     * replaced through this interface.
     */
    fun getUserInfo(): TLRPC.UserFull?
    fun getChatInfo(): TLRPC.ChatFull?
    fun setChatInfo(chatInfo: TLRPC.ChatFull?)
    /**
     * Takes no arguments and returns nothing. The contract does not bind it to a preceding
     * setChatInfo call.
     */
    fun gotChatInfo()
    fun getChatInvite(): TLRPC.ChatInvite?
    fun getChatInviteRunnable(): Runnable?
    fun setChatInviteRunnable(runnable: Runnable?)
    fun getChatInviterId(): Long
    fun setChatInviterId(value: Long)
    fun getChatMode(): Int
    fun setChatMode(value: Int)
    fun isThreadChat(): Boolean
    fun isTopic(): Boolean
    fun isInScheduleMode(): Boolean
    fun isComments(): Boolean
    fun isReport(): Boolean
    fun isInsideContainer(): Boolean
    /**
     * These collections are star-projected. Elements read back as Any?, or as Any? keys and values
     * for the map, and nothing can be added without an unchecked cast, so callers needing
     * MessageObject or Int elements must cast each one.
     */
    fun getMessages(): ArrayList<*>?
    fun getWaitingForLoad(): ArrayList<*>?
    fun getPinnedMessageObjects(): HashMap<*, *>?
    fun getPinnedMessageIds(): ArrayList<*>?
    fun getThreadMessageId(): Long
    fun setThreadUnreadMessagesCount(value: Int)
    /**
     * The result is a nullable array whose length is not declared here, so indexing without
     * checking size risks ArrayIndexOutOfBoundsException. The same applies to the end-reached and
     * max-id arrays below.
     */
    fun getForwardEndReached(): BooleanArray?
    fun getEndReached(): BooleanArray?
    fun getMaxMessageId(): IntArray?
    fun getReplyMaxReadId(): Int
    fun getNewMentionsCount(): Int
    fun setHasAllMentionsLocal(value: Boolean)
    fun getChatMessagesMetadataController(): ChatMessagesMetadataController?
    fun getMessageSuggestionParams(): MessageSuggestionParams?
    fun setGroupCall(call: ChatObject.Call?)
    fun setUserBlocked(value: Boolean)
    fun setJustCreatedChat(value: Boolean)
    fun setWelcomeMessagesChatId(value: Long)
    fun setSubscriberSuggestions(value: Boolean)

    // ── Loading state ───────────────────────────────────────────
    fun getFirstLoading(): Boolean
    fun setFirstLoading(value: Boolean)
    fun getFirstMessagesLoaded(): Boolean
    fun setFirstMessagesLoaded(value: Boolean)
    fun getForceHistoryEmpty(): Boolean
    fun getHistoryPreloaded(): Boolean
    fun setHistoryPreloaded(value: Boolean)
    fun getInitialMessagesSize(): Int
    fun setInitialMessagesSize(value: Int)
    fun getLastLoadIndex(): Int
    fun setLastLoadIndex(value: Int)
    fun getLoadInfo(): Boolean
    fun setLoadInfo(value: Boolean)
    /**
     * setLoading, setLoadingFromOldPosition and the clear-on-load setters are write-only through
     * this contract. Code holding only this interface cannot read their current values back.
     */
    fun setLoading(value: Boolean)
    fun setLoadingFromOldPosition(value: Boolean)
    fun getWaitingForGetDifference(): Boolean
    fun setWaitingForGetDifference(value: Boolean)
    fun setClearOnLoad(value: Boolean)
    fun setClearOnLoadAndScrollMessageId(value: Int)
    fun setClearOnLoadAndScrollOffset(value: Int)
    /**
     * Unlike the setters around it, this is an action that takes a Boolean, not a stored field.
     */
    fun clearChatData(value: Boolean)
    fun getStartLoadFromDate(): Int
    fun setStartLoadFromDate(value: Int)
    fun getStartLoadFromMessageId(): Int
    fun setStartLoadFromMessageId(value: Int)
    fun setStartLoadFromMessageIdSaved(value: Int)
    fun setStartLoadFromMessageOffset(value: Int)
    fun setStartReplyTo(value: Int)
    fun getStartFromVideoTimestamp(): Int
    fun setStartFromVideoTimestamp(value: Int)
    fun setStartFromVideoMessageId(value: Int)
    /**
     * Nullable String; the setter below also accepts null.
     */
    fun getStartVideoEdit(): String?
    fun setStartVideoEdit(value: String?)
    /**
     * Takes a Long in milliseconds, per its name, unlike the Int-typed start values above.
     */
    fun setStartMessageAppearTransitionMs(value: Long)

    // ── Scrolling / highlight ───────────────────────────────────
    fun getHighlightMessageId(): Int
    /**
     * Kotlin compares ByteArray with == by reference. To check a stored poll option id against
     * another, use contentEquals, since two arrays holding the same bytes are not == to each
     * other.
     */
    fun getHighlightPollOptionId(): ByteArray?
    fun setHighlightPollOptionId(value: ByteArray?)
    /**
     * A nullable Int, unlike the plain Int highlight message id above, so "no value" is kept apart
     * from every number, 0 included.
     */
    fun getHighlightTaskId(): Int?
    fun setHighlightTaskId(value: Int?)
    fun getScrollToMessage(): MessageObject?
    fun setScrollToMessage(message: MessageObject?)
    fun getScrollToMessagePosition(): Int
    fun getScrollToTopOnResume(): Boolean
    fun setScrollToTopOnResume(value: Boolean)
    fun getScrollToTopUnReadOnResume(): Boolean
    fun setScrollToTopUnReadOnResume(value: Boolean)
    fun setShowScrollToMessageError(value: Boolean)
    fun setNeedSelectFromMessageId(value: Boolean)
    fun setWasManualScroll(value: Boolean)
    /**
     * These animation index getters have no setters here; only the global transition index below
     * can be written.
     */
    fun getScrollAnimationIndex(): Int
    fun getScrollCallbackAnimationIndex(): Int
    fun getTransitionAnimationIndex(): Int
    fun getTransitionAnimationGlobalIndex(): Int
    fun setTransitionAnimationGlobalIndex(value: Int)
    fun getPullingDownOffset(): Float
    fun setPullingDownOffset(value: Float)
    fun setPulled(value: Boolean)
    /**
     * Despite the Boolean parameter this is an action, not a setter, and has no getter
     * counterpart.
     */
    fun moveScrollToLastMessage(value: Boolean)
    fun checkScrollForLoad(value: Boolean)
    /**
     * Both offset helpers accept a null argument and still must return an Int, so implementations
     * pick a value for the null case.
     */
    fun scrollOffsetForMessage(message: MessageObject?): Int
    fun scrollingOffsetForView(view: View?): Int

    // ── Pause / resume state ────────────────────────────────────
    fun getWasPaused(): Boolean
    fun setWasPaused(value: Boolean)
    /**
     * Paused has only a setter, while wasPaused above has both, so only the latter can be read
     * back here.
     */
    fun setPaused(value: Boolean)
    fun getPausedOnLastMessage(): Boolean
    fun setPausedOnLastMessage(value: Boolean)
    fun getIgnoreAttachOnPause(): Boolean
    fun setIgnoreAttachOnPause(value: Boolean)
    /**
     * Takes a Long, per its name a time value. This contract has no getter for it.
     */
    fun setActivityResumeTime(value: Long)

    // ── UI references ───────────────────────────────────────────
    fun getActionBar(): ActionBar?
    fun getAvatarContainer(): ChatAvatarContainer?
    fun getChatListView(): RecyclerListView?
    fun getChatAdapter(): ChatActivityAdapter?
    fun getChatLayoutManager(): GridLayoutManagerFixed?
    fun getChatActivityEnterView(): ChatActivityEnterView?
    fun getChatInputViewsContainer(): ChatInputViewsContainer?
    fun getUndoView(): UndoView?
    fun getFragmentContextView(): FragmentContextView?
    fun getFragmentLocationContextView(): FragmentContextView?
    fun getChatAttachAlert(): ChatAttachAlert?
    fun getHeaderItem(): ActionBarMenuItem?
    fun getAudioCallIconItem(): ActionBarMenu.LazyItem?
    fun getAttachItem(): ActionBarMenu.LazyItem?
    fun getContentView(): ChatActivityFragmentView?
    fun getChatListItemAnimator(): ChatListItemAnimator?
    fun getChatListViewPool(): RecyclerView.RecycledViewPool?
    fun setChatListViewPool(pool: RecyclerView.RecycledViewPool?)
    /**
     * Like every view getter in this block, the result may be null, so each use needs a null
     * check.
     */
    fun getChatScrollHelper(): RecyclerAnimationScrollHelper?
    fun getBottomChannelButtonsLayout(): ChatActivityChannelButtonsLayout?
    fun getBottomOverlayChatText(): UnreadCounterTextView?
    fun getSideControlsButtonsLayout(): ChatActivitySideControlsButtonsLayout?
    fun getMentionContainer(): MentionsContainerView?
    fun getMessageMetricsView(): ChatActivityMessageMetricsView?
    fun getMessagesSearchAdapter(): MessagesSearchAdapter?
    fun getMessagesSearchListView(): RecyclerListView?
    fun getHashtagSearchEmptyView(): StickerEmptyView?
    fun getOnItemClickListener(): RecyclerListView.OnItemClickListenerExtended?
    fun getOnItemLongClickListener(): RecyclerListView.OnItemLongClickListenerExtended?
    fun getPinBulletin(): Bulletin?
    fun getPinchToZoomHelper(): PinchToZoomHelper?
    fun getPinnedMessageImageView(): Array<BackupImageView?>?
    fun getPinnedMessageView(): FrameLayout?
    fun getReplyLayout(): View?
    fun getScrimPopupWindow(): ActionBarPopupWindow?
    fun getSelectionReactionsOverlay(): ChatSelectionReactionMenuOverlay?
    fun getSuggestEmojiPanel(): SuggestEmojiView?
    fun getTextSelectionHelper(): TextSelectionHelper.ChatListTextSelectionHelper?
    fun getTopUndoView(): UndoView?
    fun getContentPreviewViewerDelegate(): ContentPreviewViewer.ContentPreviewViewerDelegate?
    fun setChatThemeBottomSheet(sheet: ChatThemeBottomSheet?)
    /**
     * The parameter is non-null, unlike most setters here, so a delegate cannot be cleared through
     * this method.
     */
    fun setBulletinDelegate(delegate: Bulletin.Delegate)

    // ── Pinned / reply images ───────────────────────────────────
    fun getPinnedImageCacheType(): Int
    /**
     * Only the pinned set has a blur flag; the reply set below has no counterpart.
     */
    fun getPinnedImageHasBlur(): Boolean
    /**
     * Pinned and reply images are described by parallel groups of getters: cache type, location,
     * location object, size and thumb location. Code loading one kind of image should read all
     * five from its own group.
     */
    fun getPinnedImageLocation(): TLRPC.PhotoSize?
    fun getPinnedImageLocationObject(): TLObject?
    fun getPinnedImageSize(): Int
    fun getPinnedImageThumbLocation(): TLRPC.PhotoSize?
    fun getReplyImageCacheType(): Int
    fun getReplyImageLocation(): TLRPC.PhotoSize?
    fun getReplyImageLocationObject(): TLObject?
    fun getReplyImageSize(): Int
    fun getReplyImageThumbLocation(): TLRPC.PhotoSize?

    // ── UI actions ──────────────────────────────────────────────
    fun applyDraftMaybe(value: Boolean)
    fun checkActionBarMenu(animated: Boolean)
    fun checkAdjustResize()
    fun checkBotCommands()
    fun checkChecksHint()
    fun checkDispatchHideSkeletons(value: Boolean)
    fun checkGroupCallJoin(value: Boolean)
    fun checkRaiseSensors()
    /**
     * Both callbacks are nullable, so implementations must handle calls that pass only one, or
     * neither.
     */
    fun checkSensitive(dialogId: Long, onConfirm: Runnable?, onCancel: Runnable?)
    fun checkShowBlur(animated: Boolean)
    fun closeMenu()
    fun createSearchHashtagViewsIfNeeded()
    fun fixLayout()
    /**
     * Path and caption are both nullable. The contract does not say what happens when either is
     * missing.
     */
    fun openVideoEditor(path: String?, caption: CharSequence?)
    fun showGigagroupConvertAlert()
    /**
     * Two Booleans in a row; show comes first and animated second, so swapping the arguments
     * compiles but changes the behaviour.
     */
    fun showMentionDownButton(show: Boolean, animated: Boolean)
    fun showMessagesSearchListView(show: Boolean)
    /**
     * Accepts a null position and still returns a Float.
     */
    fun topicTabsSideSize(position: TopicsTabsView.Position?): Float
    fun updateBottomOverlay()
    fun updateChatStatus()
    fun updateInformationForScreenshotDetector()
    fun updateSearchListEmptyView()
    fun updateTitle(animated: Boolean)

    // ── Misc ────────────────────────────────────────────────────
    fun getReplyingMessageObject(): MessageObject?
    fun getReplyingQuote(): ChatActivity.ReplyQuote?
    fun getGlassBackgroundDrawableFactory(): BlurredBackgroundDrawableViewFactory?
    fun getPaddingTopHeight(): Float
    /**
     * The arguments Bundle may be null, so reads from it need a null check first.
     */
    fun getArguments(): Bundle?
    fun getClassGuid(): Int
    fun setClassGuid(value: Int)
    fun getInPreviewMode(): Boolean
    fun isInPreviewMode(): Boolean
    fun getInBubbleMode(): Boolean
    fun getAllowStickersPanel(): Boolean
    fun getIgnoreDraft(): Boolean
    fun getOpenImport(): Boolean
    fun setOpenImport(value: Boolean)
    fun getPremiumInvoiceBot(): Boolean
    fun setPremiumInvoiceBot(value: Boolean)
    fun getHeliHideBlockedApplied(): Boolean
    fun setHeliHideBlockedApplied(value: Boolean)
    fun getBirthdayAssetsFetcher(): ProfileBirthdayEffect.BirthdayEffectFetcher?
    fun setBirthdayAssetsFetcher(fetcher: ProfileBirthdayEffect.BirthdayEffectFetcher?)
    fun getProgressDialogCurrent(): Browser.Progress?
    fun setProgressDialogCurrent(progress: Browser.Progress?)
    fun getSearchType(): Int
    fun setSearchType(value: Int)
    fun getSearchingHashtag(): String?
    fun setSearchingHashtag(value: String?)
    fun setSearchingQuery(value: String?)
    /**
     * The getter is nullable but the setter below takes a non-null delegate, so the stored
     * delegate cannot be cleared through this pair.
     */
    fun getThemeDelegate(): ThemeDelegate?
    fun setThemeDelegate(delegate: ThemeDelegate)
    fun setAttachMenuBotStartCommand(value: String?)
    fun setAttachMenuBotToOpen(value: String?)
    fun setBotUser(value: String?)
    fun setConvertingToast(value: Boolean)
    fun setConvertingToastMessageId(value: Int)
    fun setLivestream(value: Boolean)
    fun setNeedRemovePreviousSameChatActivity(value: Boolean)
    fun setOpenVideoChat(value: Boolean)
    fun setReportMessage(value: String?)
    /**
     * The report option is a ByteArray; as with the poll option id, compare it with contentEquals,
     * not ==.
     */
    fun setReportOption(value: ByteArray?)
    fun setReportTitle(value: String?)
    fun setShowAudioCallAsIcon(value: Boolean)
    fun setTextToSet(value: String?)
    fun setVoiceChatHash(value: String?)
    /**
     * The seed is a Long, so an Int source needs an explicit toLong.
     */
    fun setWallpaperRandomSeed(value: Long)
}
