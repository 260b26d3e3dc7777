package org.sylelin.ui.chat.update

import android.animation.ValueAnimator
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.util.SparseArray
import android.view.TextureView
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.collection.LongSparseArray
import androidx.recyclerview.widget.GridLayoutManagerFixed

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout

import java.util.ArrayList
import java.util.HashMap

import org.sylelin.messenger.ChatObject
import org.sylelin.messenger.FileLoader
import org.sylelin.messenger.FlagSecureReason
import org.sylelin.messenger.MediaDataController
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.MessagePreviewParams
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.MessagesStorage
import org.sylelin.messenger.NotificationCenter
import org.sylelin.messenger.NotificationsController
import org.sylelin.messenger.UserConfig
import org.sylelin.messenger.Utilities
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.tl.TL_keyboard
import org.sylelin.ui.ActionBar.ActionBarMenu
import org.sylelin.ui.ActionBar.ActionBarMenuItem
import org.sylelin.ui.ActionBar.AlertDialog
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.EmojiThemes
import org.sylelin.ui.ActionBar.INavigationLayout
import org.sylelin.ui.ActionBar.SimpleTextView
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Adapters.MessagesSearchAdapter
import org.sylelin.ui.Cells.BaseCell
import org.sylelin.ui.Cells.ChatActionCell
import org.sylelin.ui.Cells.ChatMessageCell
import org.sylelin.ui.Cells.ProfileChannelCell
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.ChatActivityEnterView
import org.sylelin.ui.Components.ChatAttachAlert
import org.sylelin.ui.Components.ChatAvatarContainer
import org.sylelin.ui.Components.ChatBigEmptyView
import org.sylelin.ui.Components.ChatThemeBottomSheet
import org.sylelin.ui.Components.FireworksOverlay
import org.sylelin.ui.Components.FragmentContextView
import org.sylelin.ui.Components.HintView2
import org.sylelin.ui.Components.MentionsContainerView
import org.sylelin.ui.Components.Reactions.ReactionsLayoutInBubble
import org.sylelin.ui.Components.RecyclerAnimationScrollHelper
import org.sylelin.ui.Components.RecyclerListView
import org.sylelin.ui.Components.StickerEmptyView
import org.sylelin.ui.Components.TopicSeparator
import org.sylelin.ui.Components.TopicsTabsView
import org.sylelin.ui.Components.UndoView
import org.sylelin.ui.Components.chat.ChatActivityDraftMessageMeasureController
import org.sylelin.ui.Components.chat.layouts.ChatActivityChannelButtonsLayout
import org.sylelin.ui.Components.chat.layouts.ChatActivitySideControlsButtonsLayout
import org.sylelin.ui.Delegates.ChatActivityMemberRequestsDelegate
import org.sylelin.ui.MessageEnterTransitionContainer
import org.sylelin.ui.ProfileBirthdayEffect
import org.sylelin.ui.chat.ChatActivityAdapter
import org.sylelin.ui.chat.ChatActivityFragmentView
import org.sylelin.ui.chat.ChatScrollCallback
import org.sylelin.ui.chat.ThemeDelegate
import org.sylelin.ui.recyclerview.ChatListItemAnimator

/**
 * Contract a chat screen exposes to the update code in this package: read and write access to its
 * state plus the UI refresh calls. Nullable return types mean callers must handle null; non-null
 * ones do not need a check.
 */
interface ChatUpdateHost {
    fun addReplyMessageOwner(messageObject: MessageObject?, replyId: Int?)
    fun addToPolls(messageObject: MessageObject?, reply: MessageObject?)
    fun applyDraftMaybe(fromUser: Boolean, forceKeyboard: Boolean)
    fun calculateHeightUntilOutOwner(position: Int): Int
    /**
     * Non-null here, unlike most view getters below, so callers may use the result without a null
     * check.
     */
    fun chatActivity(): ChatActivity
    fun chatTheme(themeDelegate: ThemeDelegate?): EmojiThemes?
    fun checkActionBarMenu(animated: Boolean)
    fun checkAndUpdateAvatar()
    fun checkBotKeyboard()
    fun checkChecksHint()
    fun checkDispatchHideSkeletons(animated: Boolean)
    fun checkGroupCallJoin(fromServer: Boolean)
    fun checkGroupEmojiPackHint()
    fun checkGroupMessagesOrder()
    fun checkLeaveChannelButton()
    fun checkNewMessagesOnQuoteEdit(animated: Boolean)
    fun checkRaiseSensors()
    fun checkSavedMessagesHint()
    fun checkScrollForLoad(scroll: Boolean)
    fun checkSendButtonBlockedByTyping(animated: Boolean)
    fun checkThemeEmoticonOrWallpaper()
    fun checkTranslation(force: Boolean)
    fun checkWaitingForReplies()
    fun clearChatData(full: Boolean)
    fun clearHistory(overwrite: Boolean, differenceTooLong: TLRPC.TL_updates_channelDifferenceTooLong?)
    fun createEmptyView(animated: Boolean)
    fun createTextureView(add: Boolean): TextureView?
    fun createUndoView()
    fun currentAccount(): Int
    fun doOnIdle(runnable: Runnable?)
    fun fallbackFieldPanel()
    fun fillInviterId(load: Boolean)
    fun findMessageCell(id: Int, visibleForUser: Boolean): BaseCell?
    fun finishFragment()
    fun firstLoadMessages()
    fun fragment(): BaseFragment
    fun fragmentTransitionRunnable(): Runnable?
    fun getAlertTextView(): TextView?
    fun getAnimateSendingViews(): ArrayList<ChatMessageCell>
    fun getAnimatingMessageObjects(): ArrayList<MessageObject>
    fun getAspectRatioFrameLayout(): AspectRatioFrameLayout?
    fun getAudioCallIconItem(): ActionBarMenu.LazyItem?
    fun getAvatarContainer(): ChatAvatarContainer?
    fun getBigEmptyView(): ChatBigEmptyView?
    fun getBirthdayAssetsFetcher(): ProfileBirthdayEffect.BirthdayEffectFetcher?
    fun getBlurredViewBottomOffset(): Int
    fun getBotButtons(): MessageObject?
    fun getBotDraftHeightController(): ChatActivityDraftMessageMeasureController?
    fun getBotInfo(): LongSparseArray<TLRPC.BotInfo>
    fun getBotReplyButtons(): MessageObject?
    fun getBotUser(): String?
    fun getBotsCount(): Int
    fun getBottomChannelButtonsLayout(): ChatActivityChannelButtonsLayout?
    fun getBottomOverlayStartButton(): TextView?
    fun getCacheEndReached(): BooleanArray
    fun getChangeBoundAnimator(): ValueAnimator?
    fun getChatActivityEnterView(): ChatActivityEnterView?
    fun getChatAdapter(): ChatActivityAdapter?
    fun getChatAttachAlert(): ChatAttachAlert?
    fun getChatInfo(): TLRPC.ChatFull?
    fun getChatInviterId(): Long
    fun getChatLayoutManager(): GridLayoutManagerFixed?
    fun getChatListItemAnimator(): ChatListItemAnimator?
    fun getChatListView(): RecyclerListView?
    fun getChatListViewPaddingTop(): Float
    fun getChatMode(): Int
    fun getChatScrollHelper(): RecyclerAnimationScrollHelper?
    fun getChatScrollHelperCallback(): ChatScrollCallback?
    fun getChatThemeBottomSheet(): ChatThemeBottomSheet?
    fun getChatWasReset(): Boolean
    fun getClassGuid(): Int
    fun getClearOnLoad(): Boolean
    fun getClearOnLoadAndScrollMessageId(): Int
    fun getClearOnLoadAndScrollOffset(): Int
    fun getClearOnLoadButIsNewTopic(): Boolean
    fun getCloseChatDialog(): Dialog?
    fun getConnectionsManager(): ConnectionsManager
    fun getContentPanTranslation(): Float
    fun getContentView(): ChatActivityFragmentView?
    fun getContext(): Context?
    fun getConversionMessages(): LongSparseArray<MessageObject>
    fun getConvertingToastMessageId(): Int
    fun getCreateUnreadMessageAfterId(): Int
    fun getCreateUnreadMessageAfterIdLoading(): Boolean
    fun getCurrentChat(): TLRPC.Chat?
    fun getCurrentPinnedMessageId(): Int
    fun getCurrentUser(): TLRPC.User?
    fun getDelayedReadRunnable(): Runnable?
    fun getDestroyTextureViewRunnable(): Runnable?
    fun getDialogId(): Long
    /**
     * Kept alongside getDialogId as a separate member; the signatures alone do not tie their
     * results together.
     */
    fun getDialog_id(): Long
    fun getDrawLaterRoundProgressCell(): ChatMessageCell?
    fun getEditingMessageObject(): MessageObject?
    fun getEmptyView(): TextView?
    fun getEmptyViewContainer(): FrameLayout?
    fun getEndReached(): BooleanArray
    fun getFactCheckHint(): HintView2?
    fun getFakePostponedScroll(): Boolean
    fun getFileLoader(): FileLoader
    /**
     * Nullable, unlike the unfiltered dictionary, so callers must handle null.
     */
    fun getFilteredMessagesDict(): LongSparseArray<MessageObject>?
    fun getFireworksOverlay(): FireworksOverlay?
    fun getFirst(): Boolean
    fun getFirstLoading(): Boolean
    fun getFirst_unread_id(): Int
    fun getFlagSecure(): FlagSecureReason?
    fun getFloatingDateView(): ChatActionCell?
    fun getFloatingTopicSeparator(): TopicSeparator.Cell?
    fun getForceScrollToTop(): Boolean
    /**
     * Array-typed, like the other load-boundary getters.
     */
    fun getForwardEndReached(): BooleanArray
    fun getFoundWebPage(): TLRPC.WebPage?
    fun getFragmentBeginToShow(): Boolean
    fun getFragmentContextView(): FragmentContextView?
    fun getFragmentOpened(): Boolean
    fun getFragmentView(): View?
    fun getGroup(groupId: Long): MessageObject.GroupedMessages?
    fun getGroupedMessagesMap(): LongSparseArray<MessageObject.GroupedMessages>
    fun getHasBotsCommands(): Boolean
    fun getHashtagSearchEmptyView(): StickerEmptyView?
    fun getHashtagSearchSelectedIndex(): Int
    fun getHeaderItem(): ActionBarMenuItem?
    fun getHeightForMessage(messageObject: MessageObject?, forceAnimatedTopics: Boolean): Int
    fun getHeliHideBlockedApplied(): Boolean
    fun getHighlightMessageId(): Int
    /**
     * Nullable byte array; null is a valid value, so it cannot be assumed to be present.
     */
    fun getHighlightPollOptionId(): ByteArray?
    fun getHighlightTaskId(): Int?
    fun getInMenuMode(): Boolean
    fun getInlineReturn(): Long
    fun getJustCreatedTopic(): Boolean
    fun getLastLoadIndex(): Int
    fun getLast_message_id(): Int
    fun getLoading(): Boolean
    fun getLoadingFromOldPosition(): Boolean
    fun getLoadingPinnedMessages(): SparseArray<Boolean>
    fun getLoadingPinnedMessagesList(): Boolean
    fun getLoadsCount(): Int
    /**
     * Array-typed; read and write the same slot as the matching min getters and end-reached flags.
     */
    fun getMaxDate(): IntArray
    fun getMaxMessageId(): IntArray
    fun getMediaDataController(): MediaDataController
    fun getMentionContainer(): MentionsContainerView?
    fun getMergeDialogId(): Long
    fun getMessageEnterTransitionContainer(): MessageEnterTransitionContainer?
    fun getMessagePreviewParams(): MessagePreviewParams?
    fun getMessages(): ArrayList<MessageObject>
    /**
     * Keyed by string; the sorted variant below is keyed by int. Changes to one are not reflected
     * in the other through this interface.
     */
    fun getMessagesByDays(): HashMap<Int, ArrayList<MessageObject>>
    fun getMessagesByDaysSorted(): SparseArray<ArrayList<MessageObject>>
    fun getMessagesController(): MessagesController
    /**
     * One map per slot, indexed like the other load-boundary arrays. A message is looked up by id
     * within a slot.
     */
    fun getMessagesDict(): Array<SparseArray<MessageObject>>
    fun getMessagesSearchAdapter(): MessagesSearchAdapter?
    fun getMessagesSearchListView(): RecyclerListView?
    fun getMessagesStorage(): MessagesStorage
    fun getMinDate(): IntArray
    fun getMinMessageId(): IntArray
    fun getNeedAnimateToMessage(): MessageObject?
    fun getNeedSelectFromMessageId(): Boolean
    fun getNewMentionsCount(): Int
    fun getNewUnreadMessageCount(): Int
    fun getNotificationCenter(): NotificationCenter
    fun getNotificationsController(): NotificationsController
    fun getOnChatMessagesLoaded(): Runnable?
    fun getOpenAnimationEnded(): Boolean
    fun getOpenAnimationStartTime(): Long
    fun getParentActivity(): Activity?
    fun getParentLayout(): INavigationLayout?
    fun getPaused(): Boolean
    fun getPendingRequestsDelegate(): ChatActivityMemberRequestsDelegate?
    fun getPendingSendMessages(): ArrayList<MessageObject>
    fun getPendingSendMessagesDict(): SparseArray<MessageObject>
    fun getPinnedEndReached(): Boolean
    fun getPinnedMessageButton(): Array<out View?>?
    fun getPinnedMessageIds(): ArrayList<Int>
    fun getPinnedMessageObjects(): HashMap<Int, MessageObject>
    fun getPinnedMessageTextView(): Array<out SimpleTextView?>?
    fun getPinnedMessagesCount(): Int
    fun getPollVotesMentionCount(): Int
    fun getPolls(): LongSparseArray<ArrayList<MessageObject>>
    fun getPostponedScrollIsCanceled(): Boolean
    fun getPostponedScrollMessageId(): Int
    fun getPostponedScrollMinMessageId(): Int
    fun getPostponedScrollToLastMessageQueryIndex(): Int
    fun getPrevSetUnreadCount(): Int
    fun getProfileChannelMessageFetcher(): ProfileChannelCell.ChannelMessageFetcher?
    fun getProgressDialog(): AlertDialog?
    fun getProgressView2(): View?
    fun getReactionsMentionCount(): Int
    /**
     * Each id maps to a list of messages rather than to one message.
     */
    fun getRepliesMessagesDict(): SparseArray<ArrayList<MessageObject>>
    fun getReplyMaxReadId(): Int
    fun getReplyOriginalChat(): TLRPC.Chat?
    fun getReplyOriginalMessageId(): Int
    fun getReplyingMessageObject(): MessageObject?
    fun getReplyingQuote(): ChatActivity.ReplyQuote?
    fun getReplyingQuoteGroup(): MessageObject.GroupedMessages?
    fun getResourceProvider(): Theme.ResourcesProvider?
    fun getReversed(): Boolean
    fun getSavedChatsGap(): ActionBarMenuItem.Item?
    fun getSavedChatsItem(): ActionBarMenuItem.Item?
    fun getSavedDialogId(): Long
    fun getSavedMessagesTagHint(): HintView2?
    fun getScheduleNowDialog(): AlertDialog?
    fun getScrollOffsetForMessage(messageObject: MessageObject?): Int
    fun getScrollToMessage(): MessageObject?
    fun getScrollToMessagePosition(): Int
    fun getScrollToPositionOnRecreate(): Int
    fun getScrollToThreadMessage(): Boolean
    fun getScrollToTopOnResume(): Boolean
    fun getScrollToTopUnReadOnResume(): Boolean
    fun getScrollingOffsetForView(view: View?): Int
    fun getSearchItem(): ActionBarMenuItem?
    fun getSearchingFiltered(): Boolean
    fun getSearchingHashtag(): String?
    fun getSearchingQuery(): String?
    fun getSearchingReaction(): ReactionsLayoutInBubble.VisibleReaction?
    fun getSelectedMessagesCanCopyIds(): Array<SparseArray<MessageObject>>
    fun getSelectedMessagesCanStarIds(): Array<SparseArray<MessageObject>>
    fun getSelectedMessagesIds(): Array<SparseArray<MessageObject>>
    fun getSelectedObject(): MessageObject?
    fun getSendMonoForumPeerId(): Long
    fun getSentBotStart(): Boolean
    fun getShowAudioCallAsIcon(): Boolean
    fun getShowScrollToMessageError(): Boolean
    fun getSideControlsButtonsLayout(): ChatActivitySideControlsButtonsLayout?
    fun getStableIdForConversionObject(id: Int): Int
    fun getStableIdForDateObject(date: Int): Int
    fun getStartLoadFromDate(): Int
    fun getStartLoadFromMessageId(): Int
    fun getStartLoadFromMessageOffset(): Int
    fun getStartReplyTo(): Int
    fun getThemeDelegate(): ThemeDelegate?
    fun getThemedColor(key: Int): Int
    fun getThreadId(): Long
    fun getThreadMaxInboxReadId(): Int
    fun getThreadMaxOutboxReadId(): Int
    fun getThreadMessageAdded(): Boolean
    fun getThreadMessageId(): Long
    fun getThreadMessageObject(): MessageObject?
    fun getThreadMessageObjects(): ArrayList<MessageObject>?
    fun getThreadUnreadMessagesCount(): Int
    fun getTopicId(): Long
    fun getTopicsTabs(): TopicsTabsView?
    fun getTotalPinnedMessagesCount(): Int
    fun getTransitionAnimationIndex(): Int
    fun getUndoView(): UndoView?
    fun getUnreadMessageObject(): MessageObject?
    fun getUpdateStreamingTopic(): Runnable?
    fun getUserBlocked(): Boolean
    fun getUserConfig(): UserConfig
    fun getUserInfo(): TLRPC.UserFull?
    fun getVideoConversionTimeHint(): HintView2?
    fun getVideoPlayerContainer(): FrameLayout?
    fun getVideoTextureView(): TextureView?
    fun getWaitingForLoad(): ArrayList<Int>
    fun getWaitingForReplies(): SparseArray<ArrayList<MessageObject>>
    fun getWaitingForReplyMessageLoad(): Boolean
    fun getWaitingForSendingMessageLoad(): Boolean
    fun gotChatInfo()
    fun hideActionMode()
    /**
     * All four arguments are required; there is no shorter overload here.
     */
    fun hideFieldPanel(notify: Boolean, scheduleDate: Int, payStars: Long, animated: Boolean)
    fun hideInfoView()
    fun hidePinnedMessageView(animated: Boolean)
    fun invalidateMessagesVisiblePart()
    fun invalidatePremiumBlocked()
    fun isComments(): Boolean
    fun isFullyVisible(): Boolean
    fun isInBotForumMode(): Boolean
    fun isInPreviewMode(): Boolean
    fun isInScheduleMode(): Boolean
    fun isInsideContainer(): Boolean
    fun isPaused(): Boolean
    fun isPeerNoForwards(): Boolean
    fun isSideMenued(): Boolean
    fun isThreadChat(): Boolean
    fun isTopic(): Boolean
    fun loadSendAsPeers(animatedUpdate: Boolean)
    fun migrateToNewChat(messageObject: MessageObject?)
    fun moveScrollToLastMessage(skipSponsored: Boolean)
    fun needRemovePreviousSameChatActivity(fragment: ChatActivity?): Boolean
    /**
     * Nullable: callers must handle the case where no ChatActivity is returned.
     */
    fun of(dialogId: Long, messageId: Int): ChatActivity?
    fun onSearchLoadingUpdate(loading: Boolean)
    fun openScheduledMessages(scrollToMessageId: Int, animated: Boolean)
    fun playReactionAnimation(messageId: Int?)
    /**
     * Overloaded with a variant that adds removeLast. The shorter form has no explicit removeLast
     * argument.
     */
    fun presentFragment(fragment: BaseFragment?): Boolean
    fun presentFragment(fragment: BaseFragment?, removeLast: Boolean): Boolean
    /**
     * The shorter overload has no quickReplies argument.
     */
    fun processDeletedMessages(ids: ArrayList<Int>?, channelId: Long, scheduled: Boolean)
    fun processDeletedMessages(ids: ArrayList<Int>?, channelId: Long, scheduled: Boolean, quickReplies: Boolean)
    fun processNewMessages(messages: ArrayList<MessageObject>?)
    fun processSwitchButton(button: TL_keyboard.TL_inlineButtonTypeSwitchInline?): Boolean
    fun removeMessageObject(messageObject: MessageObject?)
    fun removeSelectedMessageHighlight()
    fun removeSelfFromStack()
    fun removeSelfFromStack(immediate: Boolean)
    fun removeUnreadPlane(scrollToEnd: Boolean)
    /**
     * The shorter overload has no fromTranslation argument.
     */
    fun replaceMessageObjects(messageObjects: ArrayList<MessageObject>?, loadIndex: Int, remove: Boolean)
    fun replaceMessageObjects(messageObjects: ArrayList<MessageObject>?, loadIndex: Int, remove: Boolean, fromTranslation: Boolean)
    fun resetProgressDialogLoading()
    fun resumeDelayedFragmentAnimation()
    fun rotateMotionBackgroundDrawable()
    fun saveGeneralScroll()
    fun saveScrollPosition2()
    fun scrollOffsetForQuote(messageObject: MessageObject?): Int
    fun scrollToLastMessage(skipSponsored: Boolean, top: Boolean, inCaseLoading: Runnable?)
    /**
     * Every argument is positional and required, so argument order matters when calling it.
     */
    fun scrollToMessageId(id: Int, fromMessageId: Int, select: Boolean, loadIndex: Int, forceScroll: Boolean, forcePinnedMessageId: Int)
    fun sendSecretMessageRead(messageObject: MessageObject?, force: Boolean)
    fun setAspectRatioFrameLayout(layout: AspectRatioFrameLayout?)
    fun setBirthdayAssetsFetcher(fetcher: ProfileBirthdayEffect.BirthdayEffectFetcher?)
    fun setBotButtons(messageObject: MessageObject?)
    fun setBotReplyButtons(messageObject: MessageObject?)
    fun setBotUser(botUser: String?)
    fun setBotsCount(count: Int)
    fun setCanShowPagedownButton(value: Boolean)
    fun setChatInfo(chatInfo: TLRPC.ChatFull?)
    fun setChatInviterId(inviterId: Long)
    fun setChatThemeEmoticon(chatTheme: TLRPC.ChatTheme?)
    fun setChatWasReset(value: Boolean)
    fun setCheckTextureViewPosition(value: Boolean)
    fun setClearOnLoad(value: Boolean)
    fun setClearOnLoadAndScrollMessageId(messageId: Int)
    fun setClearOnLoadButIsNewTopic(value: Boolean)
    fun setCloseChatDialog(dialog: Dialog?)
    fun setCreateUnreadMessageAfterId(messageId: Int)
    fun setCurrentChat(chat: TLRPC.Chat?)
    fun setCurrentPinnedMessageId(messageId: Int)
    fun setCurrentUser(user: TLRPC.User?)
    fun setDelayedReadRunnable(runnable: Runnable?)
    fun setFakePostponedScroll(value: Boolean)
    fun setFilterMessages(filter: Boolean)
    /**
     * The one-argument overload takes only the filter flag.
     */
    fun setFilterMessages(filter: Boolean, ignoreMessageNotFound: Boolean, update: Boolean)
    fun setFirst(value: Boolean)
    fun setFirstLoading(value: Boolean)
    fun setFirst_unread_id(messageId: Int)
    fun setForceHistoryEmpty(value: Boolean)
    fun setForceScrollToMessageBottom(value: Boolean)
    fun setForceScrollToTop(value: Boolean)
    fun setFoundWebPage(webPage: TLRPC.WebPage?)
    fun setGroupCall(call: ChatObject.Call?)
    fun setHasAllMentionsLocal(value: Boolean)
    fun setHasBotWebView(value: Boolean)
    fun setHasBotsCommands(value: Boolean)
    fun setHashtagSearchSelectedIndex(index: Int)
    fun setHideForwardEndReached(value: Boolean)
    fun setHighlightMessageId(messageId: Int)
    fun setHighlightPollOptionId(optionId: ByteArray?)
    fun setHighlightTaskId(taskId: Int?)
    fun setLastLoadIndex(index: Int)
    fun setLast_message_id(messageId: Int)
    fun setLoadedPinnedMessagesCount(count: Int)
    fun setLoading(value: Boolean)
    fun setLoadingForward(value: Boolean)
    fun setLoadingFromOldPosition(value: Boolean)
    fun setLoadingPinnedMessagesList(value: Boolean)
    fun setLoadsCount(count: Int)
    fun setMaxPinnedMessageId(messageId: Int)
    fun setMergeDialogId(dialogId: Long)
    fun setNeedAnimateToMessage(messageObject: MessageObject?)
    fun setNeedSelectFromMessageId(value: Boolean)
    fun setNewMentionsCount(count: Int)
    fun setNewUnreadMessageCount(count: Int)
    fun setOnChatMessagesLoaded(runnable: Runnable?)
    fun setPauseOnThemePreview(value: Boolean)
    fun setPinnedEndReached(value: Boolean)
    fun setPinnedMessageIds(ids: ArrayList<Int>?)
    fun setPinnedMessageObjects(objects: HashMap<Int, MessageObject>?)
    fun setPollVotesMentionCount(count: Int)
    fun setPostponedScrollMessageId(messageId: Int)
    fun setPostponedScrollToLastMessageQueryIndex(index: Int)
    fun setPrevSetUnreadCount(count: Int)
    fun setProfileChannelMessageFetcher(fetcher: ProfileChannelCell.ChannelMessageFetcher?)
    fun setReactionsMentionCount(count: Int)
    fun setReplyMessageHeaderObject(messageObject: MessageObject?)
    fun setReplyingMessageObject(messageObject: MessageObject?)
    fun setScheduleNowDialog(dialog: AlertDialog?)
    fun setScheduledMessagesCount(count: Int)
    fun setScrollToMessage(messageObject: MessageObject?)
    fun setScrollToMessagePosition(position: Int)
    fun setScrollToOffsetOnRecreate(offset: Int)
    fun setScrollToPositionOnRecreate(position: Int)
    fun setScrollToTopOnResume(value: Boolean)
    fun setScrollToTopUnReadOnResume(value: Boolean)
    fun setSentBotStart(value: Boolean)
    fun setShowAudioCallAsIcon(value: Boolean)
    fun setShowCloseChatDialogLater(value: Boolean)
    fun setShowScrollToMessageError(value: Boolean)
    fun setStartLoadFromMessageId(messageId: Int)
    fun setStartLoadFromMessageOffset(offset: Int)
    fun setStartReplyTo(messageId: Int)
    fun setThreadMaxInboxReadId(messageId: Int)
    fun setThreadMaxOutboxReadId(messageId: Int)
    fun setThreadMessageAdded(value: Boolean)
    fun setThreadUnreadMessagesCount(count: Int)
    fun setTotalPinnedMessagesCount(count: Int)
    fun setTransitionAnimationIndex(index: Int)
    fun setUnreadMessageObject(messageObject: MessageObject?)
    fun setUpdateStreamingTopic(runnable: Runnable?)
    fun setUserBlocked(value: Boolean)
    fun setUserInfo(userInfo: TLRPC.UserFull?)
    fun setVideoPlayerContainer(container: FrameLayout?)
    fun setVideoTextureView(textureView: TextureView?)
    fun setWaitingForGetDifference(value: Boolean)
    fun setWaitingForReplyMessageLoad(value: Boolean)
    fun setWaitingForSendingMessageLoad(value: Boolean)
    /**
     * Returns a nullable Dialog, so callers must handle a null result.
     */
    fun showDialog(dialog: Dialog?): Dialog?
    fun showFieldPanelForReply(messageObject: MessageObject?)
    fun showFieldPanelForWebPage(show: Boolean, webPage: TLRPC.WebPage?, cancel: Boolean)
    fun showFloatingDateView(scroll: Boolean)
    fun showFloatingTopicView(scroll: Boolean)
    fun showGigagroupConvertAlert()
    fun showMentionDownButton(show: Boolean, animated: Boolean)
    fun showMessagesSearchListView(show: Boolean)
    fun showPinnedProgress(show: Boolean)
    fun showPollSolution(messageObject: MessageObject?, results: TLRPC.PollResults?)
    fun showProgressView(show: Boolean)
    fun showVoiceHint(hide: Boolean, video: Boolean)
    fun toggleIsAllChats()
    fun updateBackground()
    fun updateBotButtons()
    fun updateBottomOverlay(animated: Boolean)
    fun updateChatStatus()
    fun updateFilteredMessages(forcePositionUpdate: Boolean)
    fun updateGreetInfo()
    fun updateGreetingLock()
    fun updateInfoTopView(animated: Boolean)
    fun updateInformationForScreenshotDetector()
    fun updateMessageAnimated(messageObject: MessageObject?, allowInPlace: Boolean)
    fun updateMessageTranslation(messageObject: MessageObject?, animated: Boolean): Boolean
    fun updateMessagesVisiblePart(inLayout: Boolean)
    fun updatePagedownButtonVisibility(animated: Boolean)
    fun updatePinnedListButton(animated: Boolean)
    fun updatePinnedMessageView(animated: Boolean)
    /**
     * The shorter overload has no animateToNext argument.
     */
    fun updatePinnedMessageView(animated: Boolean, animateToNext: Int)
    fun updatePinnedTopicStarterMessage()
    fun updatePollVotesMentionButton(animated: Boolean)
    fun updateReactionsMentionButton(animated: Boolean)
    fun updateReplyMessageHeader(animated: Boolean)
    fun updateScheduledInterface(animated: Boolean)
    fun updateSearchButtons(mask: Int, num: Int, count: Int)
    fun updateSearchUpDownButtonVisibility(animated: Boolean)
    fun updateTextureViewPosition(needScroll: Boolean, needLayout: Boolean)
    fun updateTitle(animated: Boolean)
    fun updateTitleIcons()
    fun updateTopPanel(animated: Boolean)
    fun updateTopicHeader()
    fun updateTopicTitleIcon()
    fun updateTranslateItemVisibility()
    fun updateVisibleRows()
    /**
     * A null filter is accepted by the type; the overload above takes no filter at all.
     */
    fun updateVisibleRows(filter: Utilities.CallbackReturn<ChatMessageCell, Boolean>?)
    fun updateVisibleWallpaperActions()
    fun wallpaper(themeDelegate: ThemeDelegate?): TLRPC.WallPaper?
}
