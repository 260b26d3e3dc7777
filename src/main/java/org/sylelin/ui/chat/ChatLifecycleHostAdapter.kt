/*
 * Implements the ChatLifecycleHost contract by forwarding every call to the one ChatActivity held
 * as facade. It keeps no state of its own beyond that reference. Getters read an activity property
 * or call an activity method, setters assign an activity property, and action methods invoke the
 * activity method of the same name, so controllers using this contract always see the activity's
 * current values. A few calls reach one step further: into the activity's MessagesController or
 * its accountInstance. Several getters log a NullCheckReporter entry before returning null. The
 * adapter imposes no call order of its own; any ordering comes from the activity members it
 * reaches.
 */
package org.sylelin.ui.chat

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import androidx.recyclerview.widget.GridLayoutManagerFixed
import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList
import java.util.HashMap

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
import org.sylelin.ui.NullCheckReporter
import org.sylelin.ui.PinchToZoomHelper
import org.sylelin.ui.ProfileBirthdayEffect
import org.sylelin.ui.recyclerview.ChatListItemAnimator

/**
 * Thin pass-through to [ChatActivity], giving controllers the
 * [ChatLifecycleHost] contract instead of coupling them to the
 * activity directly.
 */
class ChatLifecycleHostAdapter(private val facade: ChatActivity) : ChatLifecycleHost {
    /**
     * Bot-command and read-checks hints are plain forwards; whatever the activity method does,
     * including any UI updates, happens synchronously inside this call.
     */
    override fun checkBotCommands() = facade.checkBotCommands()
    override fun checkChecksHint() = facade.checkChecksHint()
    /**
     * Unlike most overrides, this one does not call a same-named activity method. It goes to the
     * activity's MessagesController and passes the activity itself as the first argument, so the
     * sensitivity check runs against this fragment. Either runnable may be null and is handed over
     * unchanged.
     */
    override fun checkSensitive(dialogId: Long, onAllowed: Runnable?, onDenied: Runnable?) {
        facade.messagesController.checkSensitive(facade, dialogId, onAllowed, onDenied)
    }
    override fun closeMenu() = facade.closeMenu()
    override fun createSearchHashtagViewsIfNeeded() = facade.createSearchHashtagViewsIfNeeded()
    /**
     * These account-scoped services are read from the activity on every request, not cached in the
     * adapter, so a caller that asks twice sees whatever the activity holds at that moment.
     */
    override fun getConnectionsManager(): ConnectionsManager = facade.connectionsManager
    override fun finishFragment() = facade.finishFragment()
    override fun fixLayout() = facade.fixLayout()
    override fun gotChatInfo() = facade.gotChatInfo()
    override fun isInScheduleMode(): Boolean = facade.isInScheduleMode
    override fun isReport(): Boolean = facade.isReport
    override fun isThreadChat(): Boolean = facade.isThreadChat
    override fun getMediaDataController(): MediaDataController = facade.mediaDataController
    override fun getMessagesController(): MessagesController = facade.messagesController
    override fun getMessagesStorage(): MessagesStorage = facade.messagesStorage
    override fun getNotificationCenter(): NotificationCenter = facade.notificationCenter
    /**
     * This is the only service not taken from a direct activity property: it is read through the
     * activity's accountInstance, so it follows whichever account instance the activity currently
     * exposes.
     */
    override fun getNotificationsController(): NotificationsController = facade.accountInstance.notificationsController
    override fun getSendMessagesHelper(): SendMessagesHelper = facade.sendMessagesHelper
    /**
     * Returns exactly what the activity's showDialog returns for the given dialog, including null.
     * A null argument is passed through rather than rejected here.
     */
    override fun showDialog(dialog: Dialog?): Dialog? = facade.showDialog(dialog)
    override fun updateBottomOverlay() = facade.updateBottomOverlay()
    override fun updateChatStatus() = facade.updateChatStatus()
    override fun updateInformationForScreenshotDetector() = facade.updateInformationForScreenshotDetector()
    override fun updateSearchListEmptyView() = facade.updateSearchListEmptyView()
    override fun getUserConfig(): UserConfig = facade.userConfig

    /**
     * The three accessors starting here return the same facade object typed three ways: as
     * ChatActivity, as a NotificationCenter delegate and as a BaseFragment. They compile only
     * because ChatActivity is both a NotificationCenterDelegate and a BaseFragment subtype, so no
     * casts are needed.
     */
    override fun chatActivity(): ChatActivity = facade

    override fun notificationDelegate(): NotificationCenter.NotificationCenterDelegate = facade
    override fun fragment(): BaseFragment = facade
    /**
     * ActionBar, arguments and parent activity are nullable here, so callers must handle null, for
     * example before the fragment's views or arguments exist.
     */
    override fun getActionBar(): ActionBar? = facade.actionBar
    override fun getArguments(): Bundle? = facade.arguments
    /**
     * classGuid and chatMode are read-write. The setters only assign the activity fields, so any
     * range or validity check is left to the activity or the caller.
     */
    override fun setClassGuid(value: Int) { facade.classGuid = value }
    override fun getClassGuid(): Int = facade.classGuid
    override fun getCurrentAccount(): Int = facade.currentAccount
    /**
     * Bubble mode is read through an activity method, while preview mode is a property.
     * getInPreviewMode and isInPreviewMode below both return the same isInPreviewMode value, so
     * either interface name gives the same answer.
     */
    override fun getInBubbleMode(): Boolean = facade.isInBubbleMode()
    override fun getInPreviewMode(): Boolean = facade.isInPreviewMode
    override fun isInPreviewMode(): Boolean = facade.isInPreviewMode
    override fun getParentActivity(): Activity? = facade.parentActivity
    override fun setChatMode(value: Int) { facade.chatMode = value }
    override fun getChatMode(): Int = facade.chatMode
    /**
     * Chat, user and chat info are settable, but userInfo has only a getter. Each setter accepts
     * null, which stores null in the activity field.
     */
    override fun setCurrentChat(value: TLRPC.Chat?) { facade.currentChat = value }
    override fun getCurrentChat(): TLRPC.Chat? = facade.currentChat
    override fun setCurrentUser(value: TLRPC.User?) { facade.currentUser = value }
    override fun getCurrentUser(): TLRPC.User? = facade.currentUser
    override fun setChatInfo(value: TLRPC.ChatFull?) { facade.chatInfo = value }
    override fun getChatInfo(): TLRPC.ChatFull? = facade.chatInfo
    override fun getUserInfo(): TLRPC.UserFull? = facade.userInfo
    override fun isTopic(): Boolean = facade.isTopic
    override fun isComments(): Boolean = facade.isComments
    override fun isInsideContainer(): Boolean = facade.isInsideContainer
    /**
     * The parent theme delegate is read-only. setThemeDelegate takes a non-null value while the
     * getter is nullable, so callers must still handle null from the getter even though they
     * cannot store null through this setter.
     */
    override fun getParentThemeDelegate(): ThemeDelegate? = facade.parentThemeDelegate
    override fun setThemeDelegate(value: ThemeDelegate) { facade.themeDelegate = value }
    override fun getThemeDelegate(): ThemeDelegate? = facade.themeDelegate
    /**
     * Maps the camelCase interface name onto the activity's dialog_id field. migrated_to and
     * last_message_id below are mapped the same way.
     */
    override fun setDialogId(value: Long) { facade.dialog_id = value }
    override fun getDialogId(): Long = facade.dialog_id
    override fun getHighlightMessageId(): Int = facade.highlightMessageId
    /**
     * The poll option id is a nullable byte array and the task id a nullable boxed Int, so both
     * can be cleared by passing null. The highlight message id is a primitive Int and is read-only
     * here.
     */
    override fun setHighlightPollOptionId(value: ByteArray?) { facade.highlightPollOptionId = value }
    override fun getHighlightPollOptionId(): ByteArray? = facade.highlightPollOptionId
    override fun setHighlightTaskId(value: Int?) { facade.highlightTaskId = value }
    override fun getHighlightTaskId(): Int? = facade.highlightTaskId
    /**
     * The start-from and start-load values are primitive Ints with no null state; a caller that
     * wants "unset" must use whatever sentinel the activity expects, since none is enforced here.
     */
    override fun setStartFromVideoTimestamp(value: Int) { facade.startFromVideoTimestamp = value }
    override fun getStartFromVideoTimestamp(): Int = facade.startFromVideoTimestamp
    override fun setStartLoadFromDate(value: Int) { facade.startLoadFromDate = value }
    override fun getStartLoadFromDate(): Int = facade.startLoadFromDate
    override fun setStartLoadFromMessageId(value: Int) { facade.startLoadFromMessageId = value }
    override fun getStartLoadFromMessageId(): Int = facade.startLoadFromMessageId
    override fun setPremiumInvoiceBot(value: Boolean) { facade.premiumInvoiceBot = value }
    override fun getPremiumInvoiceBot(): Boolean = facade.premiumInvoiceBot
    override fun setHistoryPreloaded(value: Boolean) { facade.historyPreloaded = value }
    override fun getHistoryPreloaded(): Boolean = facade.historyPreloaded
    /**
     * forceHistoryEmpty has only a getter, so controllers can observe it through this contract but
     * not change it.
     */
    override fun getForceHistoryEmpty(): Boolean = facade.forceHistoryEmpty
    override fun setMigratedTo(value: Int) { facade.migrated_to = value }
    override fun getMigratedTo(): Int = facade.migrated_to
    override fun setOpenImport(value: Boolean) { facade.openImport = value }
    override fun getOpenImport(): Boolean = facade.openImport
    override fun setStartVideoEdit(value: String?) { facade.startVideoEdit = value }
    override fun getStartVideoEdit(): String? = facade.startVideoEdit
    /**
     * The reply quote and suggestion params are read-only nullable values; null means the activity
     * currently holds none.
     */
    override fun getReplyingQuote(): ChatActivity.ReplyQuote? = facade.replyingQuote
    override fun getMessageSuggestionParams(): MessageSuggestionParams? = facade.messageSuggestionParams
    /**
     * The metrics view and the flag-secure reason come from activity methods rather than fields,
     * so any work those methods do runs on each call.
     */
    override fun getMessageMetricsView(): ChatActivityMessageMetricsView? = facade.getMessageMetricsView()
    override fun getFlagSecure(): FlagSecureReason? = facade.getFlagSecure()
    override fun setProgressDialogCurrent(value: Browser.Progress?) { facade.progressDialogCurrent = value }
    override fun getProgressDialogCurrent(): Browser.Progress? = facade.progressDialogCurrent
    override fun setBirthdayAssetsFetcher(value: ProfileBirthdayEffect.BirthdayEffectFetcher?) { facade.birthdayAssetsFetcher = value }
    override fun getBirthdayAssetsFetcher(): ProfileBirthdayEffect.BirthdayEffectFetcher? = facade.birthdayAssetsFetcher
    /**
     * pullingDownOffset is a Float passed through without clamping, so negative or oversized
     * values reach the activity unchanged.
     */
    override fun setPullingDownOffset(value: Float) { facade.pullingDownOffset = value }
    override fun getPullingDownOffset(): Float = facade.pullingDownOffset
    override fun setHeliHideBlockedApplied(value: Boolean) { facade.heliHideBlockedApplied = value }
    override fun getHeliHideBlockedApplied(): Boolean = facade.heliHideBlockedApplied
    /**
     * The global and per-fragment observer groups are separate fields; setting one does not touch
     * the other.
     */
    override fun setGlobalObserversGroup(value: NotificationCenter.ObserversGroup?) { facade.globalObserversGroup = value }
    override fun getGlobalObserversGroup(): NotificationCenter.ObserversGroup? = facade.globalObserversGroup
    override fun setObserversGroup(value: NotificationCenter.ObserversGroup?) { facade.observersGroup = value }
    override fun getObserversGroup(): NotificationCenter.ObserversGroup? = facade.observersGroup
    /**
     * When the activity's callback is null, this logs the field name through NullCheckReporter and
     * still returns null, because run yields its last expression. The caller must therefore check
     * the result; a non-null value is returned untouched. The same elvis-plus-run pattern is used
     * for endReached, forwardEndReached, maxMessageId, messages, waitingForLoad, the metadata
     * controller, pinnedMessageIds, windowInsetsStateHolder, the glass background factory and both
     * item listeners.
     */
    override fun getPostponeNotificationsWhileLoadingCallback(): NotificationCenter.PostponeNotificationCallback? = facade.postponeNotificationsWhileLoadingCallback ?: run {
        NullCheckReporter.report("postponeNotificationsWhileLoadingCallback is null")
        null
    }
    /**
     * Only the global transition index can be written. The per-fragment transition, scroll and
     * scroll-callback indices are read-only here.
     */
    override fun setTransitionAnimationGlobalIndex(value: Int) { facade.transitionAnimationGlobalIndex = value }
    override fun getTransitionAnimationGlobalIndex(): Int = facade.transitionAnimationGlobalIndex
    override fun getTransitionAnimationIndex(): Int = facade.transitionAnimationIndex
    override fun getScrollAnimationIndex(): Int = facade.scrollAnimationIndex
    override fun getScrollCallbackAnimationIndex(): Int = facade.scrollCallbackAnimationIndex
    /**
     * Adapter, layout manager, list view and content view are returned nullable and without a null
     * report, so null here is treated as an expected state rather than logged.
     */
    override fun getChatAdapter(): ChatActivityAdapter? = facade.chatAdapter
    override fun getChatLayoutManager(): GridLayoutManagerFixed? = facade.chatLayoutManager
    override fun getChatListView(): RecyclerListView? = facade.chatListView
    override fun getContentView(): ChatActivityFragmentView? = facade.contentView
    /**
     * endReached and forwardEndReached are BooleanArray values; a null array is reported on each
     * call that finds it null, so repeated polling produces repeated reports.
     */
    override fun getEndReached(): BooleanArray? = facade.endReached ?: run {
        NullCheckReporter.report("endReached is null")
        null
    }
    override fun getForwardEndReached(): BooleanArray? = facade.forwardEndReached ?: run {
        NullCheckReporter.report("forwardEndReached is null")
        null
    }
    /**
     * First-load flags and the initial size are plain read-write fields; this adapter does not
     * keep them consistent with each other.
     */
    override fun setFirstLoading(value: Boolean) { facade.firstLoading = value }
    override fun getFirstLoading(): Boolean = facade.firstLoading
    override fun setFirstMessagesLoaded(value: Boolean) { facade.firstMessagesLoaded = value }
    override fun getFirstMessagesLoaded(): Boolean = facade.firstMessagesLoaded
    override fun setInitialMessagesSize(value: Int) { facade.initialMessagesSize = value }
    override fun getInitialMessagesSize(): Int = facade.initialMessagesSize
    override fun setLastLoadIndex(value: Int) { facade.lastLoadIndex = value }
    override fun getLastLoadIndex(): Int = facade.lastLoadIndex
    override fun getLastMessageId(): Int = facade.last_message_id
    override fun setLoadInfo(value: Boolean) { facade.loadInfo = value }
    override fun getLoadInfo(): Boolean = facade.loadInfo
    /**
     * maxMessageId is an IntArray with the same report-then-null behavior as the boolean arrays
     * above.
     */
    override fun getMaxMessageId(): IntArray? = facade.maxMessageId ?: run {
        NullCheckReporter.report("maxMessageId is null")
        null
    }
    override fun setMergeDialogId(value: Long) { facade.mergeDialogId = value }
    override fun getMergeDialogId(): Long = facade.mergeDialogId
    /**
     * The star projection hides the element type, so callers can read items only as Any? and
     * cannot add to the list through this type without a cast.
     */
    override fun getMessages(): ArrayList<*>? = facade.messages ?: run {
        NullCheckReporter.report("messages is null")
        null
    }
    /**
     * The reply max-read id and thread message id are read-only; the thread id is a Long while the
     * reply id is an Int.
     */
    override fun getReplyMaxReadId(): Int = facade.replyMaxReadId
    override fun getThreadMessageId(): Long = facade.threadMessageId
    override fun setWaitingForGetDifference(value: Boolean) { facade.waitingForGetDifference = value }
    override fun getWaitingForGetDifference(): Boolean = facade.waitingForGetDifference
    /**
     * waitingForLoad is star-projected like messages, with the same read-only element typing and
     * null reporting.
     */
    override fun getWaitingForLoad(): ArrayList<*>? = facade.waitingForLoad ?: run {
        NullCheckReporter.report("waitingForLoad is null")
        null
    }
    /**
     * The inviter id is a Long written and read directly on the activity.
     */
    override fun setChatInviterId(value: Long) { facade.chatInviterId = value }
    override fun getChatInviterId(): Long = facade.chatInviterId
    override fun getChatMessagesMetadataController(): ChatMessagesMetadataController? = facade.chatMessagesMetadataController ?: run {
        NullCheckReporter.report("chatMessagesMetadataController is null")
        null
    }
    /**
     * Pinned message ids are null-reported, while the pinned objects map and the image views below
     * are returned without a report.
     */
    override fun getPinnedMessageIds(): ArrayList<*>? = facade.pinnedMessageIds ?: run {
        NullCheckReporter.report("pinnedMessageIds is null")
        null
    }
    override fun getPinnedMessageObjects(): HashMap<*, *>? = facade.pinnedMessageObjects
    /**
     * Both the array and each of its slots are nullable, so a caller must check the array and
     * every element it reads.
     */
    override fun getPinnedMessageImageView(): Array<BackupImageView?>? = facade.pinnedMessageImageView
    override fun getCurrentPinnedMessageId(): Int = facade.currentPinnedMessageId
    /**
     * The pinned and reply image getters return location, thumb location, size, cache type and
     * blur flag separately; this adapter does not check that they describe the same image.
     */
    override fun getPinnedImageLocation(): TLRPC.PhotoSize? = facade.pinnedImageLocation
    override fun getPinnedImageLocationObject(): TLObject? = facade.pinnedImageLocationObject
    override fun getPinnedImageThumbLocation(): TLRPC.PhotoSize? = facade.pinnedImageThumbLocation
    override fun getPinnedImageSize(): Int = facade.pinnedImageSize
    override fun getPinnedImageCacheType(): Int = facade.pinnedImageCacheType
    override fun getPinnedImageHasBlur(): Boolean = facade.pinnedImageHasBlur
    override fun getPinnedMessageView(): FrameLayout? = facade.pinnedMessageView
    override fun getReplyingMessageObject(): MessageObject? = facade.replyingMessageObject
    override fun getReplyImageLocation(): TLRPC.PhotoSize? = facade.replyImageLocation
    override fun getReplyImageLocationObject(): TLObject? = facade.replyImageLocationObject
    override fun getReplyImageThumbLocation(): TLRPC.PhotoSize? = facade.replyImageThumbLocation
    override fun getReplyImageSize(): Int = facade.replyImageSize
    override fun getReplyImageCacheType(): Int = facade.replyImageCacheType
    /**
     * The reply layout is exposed only as a generic View, so callers need a cast to use any more
     * specific type.
     */
    override fun getReplyLayout(): View? = facade.replyLayout
    override fun getIgnoreDraft(): Boolean = facade.ignoreDraft
    /**
     * ignoreAttachOnPause is read-write; ignoreDraft above is read-only.
     */
    override fun setIgnoreAttachOnPause(value: Boolean) { facade.ignoreAttachOnPause = value }
    override fun getIgnoreAttachOnPause(): Boolean = facade.ignoreAttachOnPause
    /**
     * The enter view, button layouts, mention container, emoji panel and context views are
     * nullable and returned without reporting.
     */
    override fun getChatActivityEnterView(): ChatActivityEnterView? = facade.chatActivityEnterView
    override fun getBottomChannelButtonsLayout(): ChatActivityChannelButtonsLayout? = facade.bottomChannelButtonsLayout
    override fun getMentionContainer(): MentionsContainerView? = facade.mentionContainer
    override fun getSuggestEmojiPanel(): SuggestEmojiView? = facade.suggestEmojiPanel
    override fun getSideControlsButtonsLayout(): ChatActivitySideControlsButtonsLayout? = facade.sideControlsButtonsLayout
    override fun getFragmentContextView(): FragmentContextView? = facade.fragmentContextView
    override fun getFragmentLocationContextView(): FragmentContextView? = facade.fragmentLocationContextView
    override fun getBottomOverlayChatText(): UnreadCounterTextView? = facade.bottomOverlayChatText
    /**
     * The call icon and attach item are lazy menu items, while the header item is a plain
     * ActionBarMenuItem.
     */
    override fun getAudioCallIconItem(): ActionBarMenu.LazyItem? = facade.audioCallIconItem
    override fun getHeaderItem(): ActionBarMenuItem? = facade.headerItem
    override fun getAttachItem(): ActionBarMenu.LazyItem? = facade.attachItem
    override fun getAllowStickersPanel(): Boolean = facade.allowStickersPanel
    /**
     * The top padding is a Float and the mention count an Int, both read straight from the
     * activity.
     */
    override fun getPaddingTopHeight(): Float = facade.paddingTopHeight
    override fun getNewMentionsCount(): Int = facade.newMentionsCount
    override fun getChatInputViewsContainer(): ChatInputViewsContainer? = facade.chatInputViewsContainer
    /**
     * The insets holder is one of the null-reported getters; callers still receive null when the
     * activity has none.
     */
    override fun getWindowInsetsStateHolder(): WindowInsetsStateHolder? = facade.windowInsetsStateHolder ?: run {
        NullCheckReporter.report("windowInsetsStateHolder is null")
        null
    }
    override fun getParentLayout(): INavigationLayout? = facade.parentLayout
    /**
     * Popup window, attach alert, avatar container, scroll helper and item animator are returned
     * as nullable views or helpers with no reporting.
     */
    override fun getScrimPopupWindow(): ActionBarPopupWindow? = facade.scrimPopupWindow
    override fun getChatAttachAlert(): ChatAttachAlert? = facade.chatAttachAlert
    override fun getAvatarContainer(): ChatAvatarContainer? = facade.avatarContainer
    override fun getChatScrollHelper(): RecyclerAnimationScrollHelper? = facade.chatScrollHelper
    override fun getChatListItemAnimator(): ChatListItemAnimator? = facade.chatListItemAnimator
    /**
     * The recycled view pool is settable, so a controller can store a pool, or null, on the
     * activity.
     */
    override fun setChatListViewPool(value: RecyclerView.RecycledViewPool?) { facade.chatListViewPool = value }
    override fun getChatListViewPool(): RecyclerView.RecycledViewPool? = facade.chatListViewPool
    override fun getPinchToZoomHelper(): PinchToZoomHelper? = facade.pinchToZoomHelper
    override fun getTextSelectionHelper(): TextSelectionHelper.ChatListTextSelectionHelper? = facade.textSelectionHelper
    override fun getSelectionReactionsOverlay(): ChatSelectionReactionMenuOverlay? = facade.selectionReactionsOverlay
    override fun getUndoView(): UndoView? = facade.undoView
    override fun getTopUndoView(): UndoView? = facade.topUndoView
    /**
     * Undo views and the pin bulletin are nullable and read-only here.
     */
    override fun getPinBulletin(): Bulletin? = facade.pinBulletin
    override fun getChatInvite(): TLRPC.ChatInvite? = facade.chatInvite
    /**
     * chatInviteRunnable is read-write and nullable; chatInvite itself is read-only.
     */
    override fun setChatInviteRunnable(value: Runnable?) { facade.chatInviteRunnable = value }
    override fun getChatInviteRunnable(): Runnable? = facade.chatInviteRunnable
    /**
     * The glass background factory is null-reported, unlike the preview delegate and search views
     * below.
     */
    override fun getGlassBackgroundDrawableFactory(): BlurredBackgroundDrawableViewFactory? = facade.glassBackgroundDrawableFactory ?: run {
        NullCheckReporter.report("glassBackgroundDrawableFactory is null")
        null
    }
    override fun getContentPreviewViewerDelegate(): ContentPreviewViewer.ContentPreviewViewerDelegate? = facade.contentPreviewViewerDelegate
    override fun getHashtagSearchEmptyView(): StickerEmptyView? = facade.hashtagSearchEmptyView
    override fun getMessagesSearchAdapter(): MessagesSearchAdapter? = facade.messagesSearchAdapter
    override fun getMessagesSearchListView(): RecyclerListView? = facade.messagesSearchListView
    /**
     * These scroll and search flags are read-write: each setter assigns the activity field and the
     * matching getter reads it back.
     */
    override fun setPausedOnLastMessage(value: Boolean) { facade.pausedOnLastMessage = value }
    override fun getPausedOnLastMessage(): Boolean = facade.pausedOnLastMessage
    override fun setScrollToMessage(value: MessageObject?) { facade.scrollToMessage = value }
    override fun getScrollToMessage(): MessageObject? = facade.scrollToMessage
    override fun getScrollToMessagePosition(): Int = facade.scrollToMessagePosition
    override fun setScrollToTopOnResume(value: Boolean) { facade.scrollToTopOnResume = value }
    override fun getScrollToTopOnResume(): Boolean = facade.scrollToTopOnResume
    override fun setScrollToTopUnReadOnResume(value: Boolean) { facade.scrollToTopUnReadOnResume = value }
    override fun getScrollToTopUnReadOnResume(): Boolean = facade.scrollToTopUnReadOnResume
    override fun setSearchType(value: Int) { facade.searchType = value }
    override fun getSearchType(): Int = facade.searchType
    override fun setSearchingHashtag(value: String?) { facade.searchingHashtag = value }
    override fun getSearchingHashtag(): String? = facade.searchingHashtag
    override fun setWasPaused(value: Boolean) { facade.wasPaused = value }
    override fun getWasPaused(): Boolean = facade.wasPaused
    /**
     * From here to the welcome-chat setter, properties are write-only through this interface: only
     * setters are declared, and most assign the value to the activity field of the same name.
     */
    override fun setActivityResumeTime(value: Long) { facade.activityResumeTime = value }
    override fun setAttachMenuBotStartCommand(value: String?) { facade.attachMenuBotStartCommand = value }
    /**
     * This is the only setter that rewrites its input: a null bot name is stored as an empty
     * string, so the activity field always receives a non-null value, and any non-null string is
     * stored as given.
     */
    override fun setAttachMenuBotToOpen(value: String?) { facade.attachMenuBotToOpen = value ?: "" }
    override fun setBotUser(value: String?) { facade.botUser = value }
    override fun setBulletinDelegate(value: Bulletin.Delegate) { facade.bulletinDelegate = value }
    override fun setChatThemeBottomSheet(value: ChatThemeBottomSheet?) { facade.chatThemeBottomSheet = value }
    override fun setClearOnLoad(value: Boolean) { facade.clearOnLoad = value }
    override fun setClearOnLoadAndScrollMessageId(value: Int) { facade.clearOnLoadAndScrollMessageId = value }
    override fun setClearOnLoadAndScrollOffset(value: Int) { facade.clearOnLoadAndScrollOffset = value }
    override fun setConvertingToast(value: Boolean) { facade.convertingToast = value }
    override fun setConvertingToastMessageId(value: Int) { facade.convertingToastMessageId = value }
    override fun setDialogFilterId(value: Int) { facade.dialogFilterId = value }
    override fun setDialogFolderId(value: Int) { facade.dialogFolderId = value }
    /**
     * Writes the nullable Long field dialog_id_Long, separate from the primitive dialog_id written
     * by setDialogId; the two are not synchronized here.
     */
    override fun setDialogIdLong(value: Long?) { facade.`dialog_id_Long` = value }
    override fun setGroupCall(value: ChatObject.Call?) { facade.groupCall = value }
    override fun setHasAllMentionsLocal(value: Boolean) { facade.hasAllMentionsLocal = value }
    override fun setInlineReturn(value: Long) { facade.inlineReturn = value }
    /**
     * The interface name drops the "is" prefix that the activity property carries.
     */
    override fun setSubscriberSuggestions(value: Boolean) { facade.isSubscriberSuggestions = value }
    override fun setJustCreatedChat(value: Boolean) { facade.justCreatedChat = value }
    override fun setLivestream(value: Boolean) { facade.livestream = value }
    /**
     * Loading, pause and pull flags are written directly, with no check against the activity's
     * current state.
     */
    override fun setLoading(value: Boolean) { facade.loading = value }
    override fun setLoadingFromOldPosition(value: Boolean) { facade.loadingFromOldPosition = value }
    override fun setNeedRemovePreviousSameChatActivity(value: Boolean) { facade.needRemovePreviousSameChatActivity = value }
    override fun setNeedSelectFromMessageId(value: Boolean) { facade.needSelectFromMessageId = value }
    override fun setOpenVideoChat(value: Boolean) { facade.openVideoChat = value }
    override fun setPaused(value: Boolean) { facade.paused = value }
    override fun setPulled(value: Boolean) { facade.pulled = value }
    override fun setReportMessage(value: String?) { facade.reportMessage = value }
    /**
     * The report option is stored as a nullable byte array alongside the report message and title
     * strings.
     */
    override fun setReportOption(value: ByteArray?) { facade.reportOption = value }
    override fun setReportTitle(value: String?) { facade.reportTitle = value }
    override fun setSearchingQuery(value: String?) { facade.searchingQuery = value }
    override fun setShowAudioCallAsIcon(value: Boolean) { facade.showAudioCallAsIcon = value }
    override fun setShowScrollToMessageError(value: Boolean) { facade.showScrollToMessageError = value }
    override fun setStartFromVideoMessageId(value: Int) { facade.startFromVideoMessageId = value }
    override fun setStartLoadFromMessageIdSaved(value: Int) { facade.startLoadFromMessageIdSaved = value }
    override fun setStartLoadFromMessageOffset(value: Int) { facade.startLoadFromMessageOffset = value }
    /**
     * The appear-transition time and the random seed are Longs stored as given.
     */
    override fun setStartMessageAppearTransitionMs(value: Long) { facade.startMessageAppearTransitionMs = value }
    override fun setStartReplyTo(value: Int) { facade.startReplyTo = value }
    override fun setTextToSet(value: String?) { facade.textToSet = value }
    override fun setThreadUnreadMessagesCount(value: Int) { facade.threadUnreadMessagesCount = value }
    override fun setUserBlocked(value: Boolean) { facade.userBlocked = value }
    override fun setVoiceChatHash(value: String?) { facade.voiceChatHash = value }
    override fun setWallpaperRandomSeed(value: Long) { facade.wallpaperRandomSeed = value }
    override fun setWasManualScroll(value: Boolean) { facade.wasManualScroll = value }
    override fun setWelcomeMessagesChatId(value: Long) { facade.welcomeMessagesChatId = value }
    /**
     * The draft is applied through the activity; force is passed through unchanged.
     */
    override fun applyDraftMaybe(force: Boolean) = facade.applyDraftMaybe(force)
    /**
     * These forward to same-named activity methods. Only callSuperOnFragmentCreate declares a
     * return type here, passing on the activity's Boolean result.
     */
    override fun callSuperFinishFragment() = facade.callSuperFinishFragment()
    override fun callSuperOnBeginSlide() = facade.callSuperOnBeginSlide()
    override fun callSuperOnFragmentCreate(): Boolean = facade.callSuperOnFragmentCreate()
    override fun callSuperOnFragmentDestroy() = facade.callSuperOnFragmentDestroy()
    override fun callSuperOnPause() = facade.callSuperOnPause()
    override fun callSuperOnResume() = facade.callSuperOnResume()
    override fun callSuperSetInPreviewMode(inPreviewMode: Boolean) = facade.callSuperSetInPreviewMode(inPreviewMode)
    /**
     * Each check method forwards its animated, force or scroll flag to the matching activity
     * method.
     */
    override fun checkActionBarMenu(animated: Boolean) = facade.checkActionBarMenu(animated)
    override fun checkAdjustResize() = facade.checkAdjustResize()
    override fun checkDispatchHideSkeletons(animated: Boolean) = facade.checkDispatchHideSkeletons(animated)
    override fun checkGroupCallJoin(force: Boolean) = facade.checkGroupCallJoin(force)
    override fun checkRaiseSensors() = facade.checkRaiseSensors()
    override fun checkScrollForLoad(scroll: Boolean) = facade.checkScrollForLoad(scroll)
    override fun checkShowBlur(animated: Boolean) = facade.checkShowBlur(animated)
    /**
     * Clearing chat data is delegated entirely; animated only selects how the activity performs
     * it.
     */
    override fun clearChatData(animated: Boolean) = facade.clearChatData(animated)
    /**
     * savedDialogId and topicId read activity properties, while the two offset helpers call
     * activity getters with the given message or view, passing null through unchanged.
     */
    override fun savedDialogId(): Long = facade.savedDialogId
    override fun scrollOffsetForMessage(messageObject: MessageObject?): Int = facade.getScrollOffsetForMessage(messageObject)
    override fun scrollingOffsetForView(view: View?): Int = facade.getScrollingOffsetForView(view)
    override fun topicId(): Long = facade.topicId
    /**
     * The side size is a Float computed by the activity for the given tabs position, which may be
     * null.
     */
    override fun topicTabsSideSize(position: TopicsTabsView.Position?): Float = facade.getTopicTabsSideSize(position)
    override fun moveScrollToLastMessage(force: Boolean) = facade.moveScrollToLastMessage(force)
    /**
     * Both item listeners are null-reported; a caller wiring them into a list must still handle
     * null.
     */
    override fun getOnItemClickListener(): RecyclerListView.OnItemClickListenerExtended? = facade.onItemClickListener ?: run {
        NullCheckReporter.report("onItemClickListener is null")
        null
    }
    override fun getOnItemLongClickListener(): RecyclerListView.OnItemLongClickListenerExtended? = facade.onItemLongClickListener ?: run {
        NullCheckReporter.report("onItemLongClickListener is null")
        null
    }
    /**
     * The video path and caption are both nullable and passed straight to the activity's editor
     * method.
     */
    override fun openVideoEditor(videoPath: String?, caption: CharSequence?) = facade.openVideoEditor(videoPath, caption)
    override fun showGigagroupConvertAlert() = facade.showGigagroupConvertAlert()
    /**
     * on and animated are forwarded in the same order to the activity's mention-button method.
     */
    override fun showMentionDownButton(on: Boolean, animated: Boolean) = facade.showMentionDownButton(on, animated)
    override fun showMessagesSearchListView(show: Boolean) = facade.showMessagesSearchListView(show)
    /**
     * updateTitle passes the animated flag unchanged to the activity.
     */
    override fun updateTitle(animated: Boolean) = facade.updateTitle(animated)
}
