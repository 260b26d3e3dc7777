/*
 * Lets code written against the ChatVisiblePartHost interface reach one ChatActivity by forwarding
 * each member to that activity. Getters read the activity's properties on every call and setters
 * write them straight back, so the adapter keeps no state beyond the facade reference and never
 * caches a value between calls. Action methods such as scrolling, pinned-view updates and floating
 * date or topic handling pass their arguments through unchanged and return nothing of their own. A
 * group of array and collection getters call NullCheckReporter with the field's name when they
 * read null and then return null, while the other nullable getters hand back the facade's value
 * with no report.
 */
package org.sylelin.ui.chat

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.util.SparseArray
import android.view.TextureView
import android.view.View
import android.widget.FrameLayout

import androidx.collection.LongSparseArray
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout

import org.sylelin.messenger.ChatMessagesMetadataController
import org.sylelin.messenger.DownloadController
import org.sylelin.messenger.MediaDataController
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.MessagesStorage
import org.sylelin.messenger.NotificationCenter
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.AlertDialog
import org.sylelin.ui.Cells.ChatActionCell
import org.sylelin.ui.Cells.ChatMessageCell
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.ChatActivityEnterView
import org.sylelin.ui.Components.HintView2
import org.sylelin.ui.Components.RecyclerAnimationScrollHelper
import org.sylelin.ui.Components.RecyclerListView
import org.sylelin.ui.Components.TopicSeparator
import org.sylelin.ui.Components.chat.layouts.ChatActivitySideControlsButtonsLayout
import org.sylelin.ui.EmojiAnimationsOverlay
import org.sylelin.ui.NullCheckReporter
import org.sylelin.ui.PinchToZoomHelper
import org.sylelin.ui.recyclerview.ChatListItemAnimator

/**
 * The facade is fixed at construction and never replaced, so every member reads or writes the same
 * activity. There is no lifecycle check here: a call made after the activity has cleared one of
 * its fields gets whatever the activity holds at that moment.
 */
class ChatVisiblePartHostAdapter(
    private val facade: ChatActivity,
) : ChatVisiblePartHost {
    /**
     * Account and class identifiers come from the activity on each call, so they follow any change
     * the activity makes to them.
     */
    override fun getCurrentAccount(): Int = facade.currentAccount

    override fun getClassGuid(): Int = facade.classGuid

    override fun getFragmentView(): View? = facade.fragmentView

    /**
     * The interface name and the activity property differ here (InPreviewMode against
     * isInPreviewMode), and the same happens for menu mode below, where the source is
     * isInMenuModeForComponents.
     */
    override fun getInPreviewMode(): Boolean = facade.isInPreviewMode

    override fun getInMenuMode(): Boolean = facade.isInMenuModeForComponents

    override fun getContext(): Context? = facade.context

    override fun getParentActivity(): Activity? = facade.parentActivity

    /**
     * The controller, storage, connections and notification getters declare non-null types, so
     * these members do not go through the null reporting used further down.
     */
    override fun getMessagesController(): MessagesController = facade.messagesController

    override fun getMessagesStorage(): MessagesStorage = facade.messagesStorage

    override fun getConnectionsManager(): ConnectionsManager = facade.connectionsManager

    override fun getDownloadController(): DownloadController = facade.downloadController

    override fun getMediaDataController(): MediaDataController = facade.mediaDataController

    override fun getNotificationCenter(): NotificationCenter = facade.notificationCenter

    override fun isAllChats(): Boolean = facade.isAllChats

    override fun isKeyboardVisible(): Boolean = facade.isKeyboardVisible

    override fun isSideMenued(): Boolean = facade.isSideMenued

    override fun isThreadChat(): Boolean = facade.isThreadChat

    override fun getSideMenuWidth(): Int = facade.sideMenuWidth

    override fun getTopicId(): Long = facade.topicId

    /**
     * The message is passed as given, and a null grouped result from the activity reaches the
     * caller unchanged.
     */
    override fun getValidGroupedMessage(messageObject: MessageObject): MessageObject.GroupedMessages? =
        facade.getValidGroupedMessage(messageObject)

    /**
     * The cell may be null and is forwarded without a check, so the activity decides what a null
     * view yields for both service top and service height.
     */
    override fun getServiceTop(cell: View?): Float = facade.getServiceTop(cell)

    override fun getServiceHeight(view: View?): Int = facade.getServiceHeight(view)

    override fun pinnedOnlyStarterMessage(): Boolean = facade.pinnedOnlyStarterMessage()

    /**
     * The notify flag is passed straight through, and the activity decides what notifying means
     * for the floating date and topic views.
     */
    override fun hideFloatingDateView(notify: Boolean) {
        facade.hideFloatingDateView(notify)
    }

    override fun hideFloatingTopicView(notify: Boolean) {
        facade.hideFloatingTopicView(notify)
    }

    override fun inlineUpdate1() {
        facade.inlineUpdate1()
    }

    override fun inlineUpdate2() {
        facade.inlineUpdate2()
    }

    override fun invalidateChatListViewTopPadding() {
        facade.invalidateChatListViewTopPadding()
    }

    override fun openPhotoViewerForMessage(
        cell: ChatMessageCell?,
        messageObject: MessageObject?,
    ) {
        facade.openPhotoViewerForMessage(cell, messageObject)
    }

    override fun removeSelectedMessageHighlight() {
        facade.removeSelectedMessageHighlight()
    }

    override fun resetProgressDialogLoading() {
        facade.resetProgressDialogLoading()
    }

    /**
     * All six arguments are forwarded in the same order. Four of them are Int, so swapping
     * messageId, scrollPos, smoothOffset or scrollType on either side would still compile but
     * scroll to the wrong place. Any reordering must be made in the interface and the activity
     * together.
     */
    override fun scrollToMessageId(
        messageId: Int,
        scrollPos: Int,
        animated: Boolean,
        smoothOffset: Int,
        forward: Boolean,
        scrollType: Int,
    ) {
        facade.scrollToMessageId(messageId, scrollPos, animated, smoothOffset, forward, scrollType)
    }

    override fun showPremiumFloodWaitBulletin(preview: Boolean) {
        facade.showPremiumFloodWaitBulletin(preview)
    }

    override fun showProgressView(show: Boolean) {
        facade.showProgressView(show)
    }

    override fun updateFloatingTopicView() {
        facade.updateFloatingTopicView()
    }

    /**
     * The caller's list is handed over directly. The adapter makes no copy, so changes the
     * activity makes to it are visible to the caller and the reverse.
     */
    override fun updateMessages(messages: ArrayList<MessageObject>, updateGroups: Boolean) {
        facade.updateMessages(messages, updateGroups)
    }

    override fun updatePagedownButtonVisibility(animated: Boolean) {
        facade.updatePagedownButtonVisibility(animated)
    }

    override fun updatePinnedListButton(animated: Boolean) {
        facade.updatePinnedListButton(animated)
    }

    /**
     * Two overloads exist: this one forwards only the animated flag, and the next also passes the
     * extra Int to the matching two-argument method on the activity.
     */
    override fun updatePinnedMessageView(animated: Boolean) {
        facade.updatePinnedMessageView(animated)
    }

    override fun updatePinnedMessageView(animated: Boolean, v: Int) {
        facade.updatePinnedMessageView(animated, v)
    }

    override fun updatePollVotesMentionButton(animated: Boolean) {
        facade.updatePollVotesMentionButton(animated)
    }

    override fun updateReactionsMentionButton(animated: Boolean) {
        facade.updateReactionsMentionButton(animated)
    }

    override fun updateVisibleRows() {
        facade.updateVisibleRows()
    }

    /**
     * Returns the activity itself, which gives callers access beyond this interface. Use it only
     * where no narrower member covers the need.
     */
    override fun chatActivity(): ChatActivity = facade

    /**
     * The view and helper getters below return the activity's current references, which are
     * nullable and can be null before the activity has created its views.
     */
    override fun getActionBar(): ActionBar? = facade.actionBar

    override fun getAspectRatioFrameLayout(): AspectRatioFrameLayout? = facade.aspectRatioFrameLayout

    override fun getChatActivityEnterView(): ChatActivityEnterView? = facade.chatActivityEnterView

    override fun getChatAdapter(): ChatActivityAdapter? = facade.chatAdapter

    override fun getChatLayoutManager(): LinearLayoutManager? = facade.chatLayoutManager

    override fun getChatListItemAnimator(): ChatListItemAnimator? = facade.chatListItemAnimator

    override fun getChatListView(): RecyclerListView? = facade.chatListView

    /**
     * This getter and the theme delegate getter declare non-null types, unlike the surrounding
     * view getters, so a null from the activity would not be passed on quietly as null here.
     */
    override fun getChatMessagesMetadataController(): ChatMessagesMetadataController =
        facade.chatMessagesMetadataController

    override fun getChatScrollHelper(): RecyclerAnimationScrollHelper? = facade.chatScrollHelper

    override fun getChatScrollHelperCallback(): ChatScrollCallback? =
        facade.chatScrollHelperCallback

    override fun getContentView(): ChatActivityFragmentView? = facade.contentView

    override fun getEmojiAnimationsOverlay(): EmojiAnimationsOverlay? = facade.emojiAnimationsOverlay

    override fun getFloatingDateView(): ChatActionCell? = facade.floatingDateView

    override fun getFloatingTopicSeparator(): TopicSeparator.Cell? = facade.floatingTopicSeparator

    override fun getPinchToZoomHelper(): PinchToZoomHelper? = facade.pinchToZoomHelper

    override fun getPinnedMessageView(): FrameLayout? = facade.pinnedMessageView

    override fun getPostponedScrollCancelListener(): DialogInterface.OnCancelListener? =
        facade.postponedScrollCancelListener

    override fun getProgressView2(): View? = facade.progressView2

    override fun getSideControlsButtonsLayout(): ChatActivitySideControlsButtonsLayout? =
        facade.sideControlsButtonsLayout

    /**
     * The return type is written fully qualified. It names the ThemeDelegate in this same package.
     */
    override fun getThemeDelegate(): org.sylelin.ui.chat.ThemeDelegate = facade.themeDelegate

    override fun getVideoPlayerContainer(): FrameLayout? = facade.videoPlayerContainer

    override fun getVideoTextureView(): TextureView? = facade.videoTextureView

    /**
     * The blurred view offsets are plain Int reads, taken fresh on each call.
     */
    override fun getBlurredViewBottomOffset(): Int = facade.blurredViewBottomOffset

    override fun getBlurredViewTopOffset(): Int = facade.blurredViewTopOffset

    /**
     * The field is read once into a local, so the null check and the returned value always refer
     * to the same object. On null, NullCheckReporter gets the field name in its message, for
     * example "cacheEndReached is null", and the caller receives null instead of an exception. The
     * same pattern is repeated for the other array and list getters below.
     */
    override fun getCacheEndReached(): BooleanArray? {
        val value = facade.cacheEndReached
        if (value == null) {
            NullCheckReporter.report("cacheEndReached is null")
            return null
        }
        return value
    }

    /**
     * The activity's padding value is converted to Float on every read. For example, a stored 120
     * comes back as 120.0f, so callers can use it directly in view translations.
     */
    override fun getChatListViewPaddingTop(): Float = facade.chatListViewPaddingTop.toFloat()

    override fun getChatListViewPaddingVisibleOffset(): Int = facade.chatListViewPaddingVisibleOffset

    override fun getChatMode(): Int = facade.chatMode

    override fun getCheckTextureViewPosition(): Boolean = facade.checkTextureViewPosition

    override fun getContentPanTranslationT(): Float = facade.contentPanTranslationT

    override fun getCurrentChat(): TLRPC.Chat? = facade.currentChat

    /**
     * Returns the activity's own array without copying it, so writing into an element changes the
     * activity's state. The other IntArray and BooleanArray getters below behave the same way.
     */
    override fun getCurrentPinnedMessageIndex(): IntArray? {
        val value = facade.currentPinnedMessageIndex
        if (value == null) {
            NullCheckReporter.report("currentPinnedMessageIndex is null")
            return null
        }
        return value
    }

    override fun getCurrentUser(): TLRPC.User? = facade.currentUser

    /**
     * There are two dialog id getters. This one is a non-null Long; getDialogIdLong below is
     * nullable and reads a separate activity property.
     */
    override fun getDialogId(): Long = facade.dialogId

    override fun getDialogIdLong(): Long? = facade.dialogIdLong

    override fun getEndReached(): BooleanArray? {
        val value = facade.endReached
        if (value == null) {
            NullCheckReporter.report("endReached is null")
            return null
        }
        return value
    }

    /**
     * The activity field is named first_unread_id, and only this getter maps it to the interface's
     * camel-case name.
     */
    override fun getFirstUnreadId(): Int = facade.first_unread_id

    override fun getForwardEndReached(): BooleanArray? {
        val value = facade.forwardEndReached
        if (value == null) {
            NullCheckReporter.report("forwardEndReached is null")
            return null
        }
        return value
    }

    override fun getFragmentOpened(): Boolean = facade.fragmentOpened

    override fun getFromPullingDownTransition(): Boolean = facade.fromPullingDownTransition

    /**
     * The grouped messages map is checked and reported on null like the arrays above, and a
     * non-null map is returned as the activity's own instance.
     */
    override fun getGroupedMessagesMap(): LongSparseArray<MessageObject.GroupedMessages>? {
        val value = facade.groupedMessagesMap
        if (value == null) {
            NullCheckReporter.report("groupedMessagesMap is null")
            return null
        }
        return value
    }

    override fun isInsideContainer(): Boolean = facade.isInsideContainer

    override fun isTopic(): Boolean = facade.isTopic

    override fun getLoadingPinnedMessages(): SparseArray<Boolean>? {
        val value = facade.loadingPinnedMessages
        if (value == null) {
            NullCheckReporter.report("loadingPinnedMessages is null")
            return null
        }
        return value
    }

    /**
     * The max and min date and message-id arrays each go through the same null check. A null read
     * logs its own field name, so a report shows which of the four was missing.
     */
    override fun getMaxDate(): IntArray? {
        val value = facade.maxDate
        if (value == null) {
            NullCheckReporter.report("maxDate is null")
            return null
        }
        return value
    }

    override fun getMaxMessageId(): IntArray? {
        val value = facade.maxMessageId
        if (value == null) {
            NullCheckReporter.report("maxMessageId is null")
            return null
        }
        return value
    }

    override fun getMaxPinnedMessageId(): Int = facade.maxPinnedMessageId

    override fun getMergeDialogId(): Long = facade.mergeDialogId

    /**
     * The message list is the activity's own instance. Callers that add or remove entries change
     * what the activity holds.
     */
    override fun getMessages(): ArrayList<MessageObject>? {
        val value = facade.messages
        if (value == null) {
            NullCheckReporter.report("messages is null")
            return null
        }
        return value
    }

    /**
     * Unlike the sorted variant that follows, this map is returned without a null check or report,
     * so a null here reaches the caller silently.
     */
    override fun getMessagesByDays(): HashMap<Int, ArrayList<MessageObject>>? = facade.messagesByDays

    override fun getMessagesByDaysSorted(): SparseArray<ArrayList<MessageObject>>? {
        val value = facade.messagesByDaysSorted
        if (value == null) {
            NullCheckReporter.report("messagesByDaysSorted is null")
            return null
        }
        return value
    }

    /**
     * Returns the activity's array of per-index SparseArrays. The null check covers only the outer
     * array, not its elements.
     */
    override fun getMessagesDict(): Array<SparseArray<MessageObject>>? {
        val value = facade.messagesDict
        if (value == null) {
            NullCheckReporter.report("messagesDict is null")
            return null
        }
        return value
    }

    override fun getMinDate(): IntArray? {
        val value = facade.minDate
        if (value == null) {
            NullCheckReporter.report("minDate is null")
            return null
        }
        return value
    }

    override fun getMinMessageId(): IntArray? {
        val value = facade.minMessageId
        if (value == null) {
            NullCheckReporter.report("minMessageId is null")
            return null
        }
        return value
    }

    override fun getOpenAnimationEnded(): Boolean = facade.openAnimationEnded

    override fun getOpenAnimationStartTime(): Long = facade.openAnimationStartTime

    override fun getPaused(): Boolean = facade.paused

    /**
     * The pinned-state getters below pair a plain Boolean with nullable id and object collections.
     * Only the id list is checked and reported on null.
     */
    override fun getPinnedEndReached(): Boolean = facade.pinnedEndReached

    override fun getPinnedMessageIds(): ArrayList<Int>? {
        val value = facade.pinnedMessageIds
        if (value == null) {
            NullCheckReporter.report("pinnedMessageIds is null")
            return null
        }
        return value
    }

    /**
     * The pinned message objects map is returned as is, with no null report, unlike
     * pinnedMessageIds above.
     */
    override fun getPinnedMessageObjects(): HashMap<Int, MessageObject>? = facade.pinnedMessageObjects

    /**
     * The polls list and the waiting-for-load list below each follow the read-check-report
     * pattern, returning the activity's own list when present.
     */
    override fun getPollsToCheck(): ArrayList<MessageObject>? {
        val value = facade.pollsToCheck
        if (value == null) {
            NullCheckReporter.report("pollsToCheck is null")
            return null
        }
        return value
    }

    /**
     * Reply, video and thread values are read directly. The Int and Long ones cannot be null, and
     * the object ones return the activity's nullable reference.
     */
    override fun getReplyOriginalChat(): TLRPC.Chat? = facade.replyOriginalChat

    override fun getReplyOriginalMessageId(): Int = facade.replyOriginalMessageId

    override fun getReversed(): Boolean = facade.reversed

    override fun getScrollToVideo(): Boolean = facade.scrollToVideo

    override fun getStartFromVideoMessageId(): Int = facade.startFromVideoMessageId

    override fun getThreadMessageId(): Long = facade.threadMessageId

    override fun getThreadMessageObject(): MessageObject? = facade.threadMessageObject

    override fun getTopicStarterMessageObject(): MessageObject? = facade.topicStarterMessageObject

    override fun getWaitingForLoad(): ArrayList<Int>? {
        val value = facade.waitingForLoad
        if (value == null) {
            NullCheckReporter.report("waitingForLoad is null")
            return null
        }
        return value
    }

    /**
     * The setters below assign the activity's properties directly. Each write takes effect at
     * once, with no validation or change notification added by the adapter.
     */
    override fun setCanShowPagedownButton(value: Boolean) {
        facade.canShowPagedownButton = value
    }

    override fun setCreateUnreadMessageAfterId(value: Int) {
        facade.createUnreadMessageAfterId = value
    }

    override fun setCreateUnreadMessageAfterIdLoading(value: Boolean) {
        // This setter calls the activity's setter method rather than assigning a property, so
        // whatever that method does runs here. The force-next-pinned, scroll error, video
        // timestamp and thread-added setters below work the same way.
        facade.setCreateUnreadMessageAfterIdLoading(value)
    }

    override fun setCurrentFloatingDateOnScreen(value: Boolean) {
        facade.currentFloatingDateOnScreen = value
    }

    override fun setCurrentFloatingTopicOnScreen(value: Boolean) {
        facade.currentFloatingTopicOnScreen = value
    }

    /**
     * The floating-top flag has both a getter and a setter, so callers can read the value back
     * after writing it. The two setters above it are write-only through this interface.
     */
    override fun getCurrentFloatingTopIsNotMessage(): Boolean = facade.currentFloatingTopIsNotMessage

    override fun setCurrentFloatingTopIsNotMessage(value: Boolean) {
        facade.currentFloatingTopIsNotMessage = value
    }

    override fun getCurrentPinnedMessageId(): Int = facade.currentPinnedMessageId

    override fun setCurrentPinnedMessageId(value: Int) {
        facade.currentPinnedMessageId = value
    }

    override fun setFakePostponedScroll(value: Boolean) {
        facade.fakePostponedScroll = value
    }

    /**
     * Only a setter exists for this flag. Code behind the interface can change the activity's
     * first state but cannot read it through this adapter.
     */
    override fun setFirst(value: Boolean) {
        facade.first = value
    }

    override fun getFirstLoading(): Boolean = facade.firstLoading

    override fun setFirstLoading(value: Boolean) {
        facade.firstLoading = value
    }

    override fun getFirstUnreadSent(): Boolean = facade.firstUnreadSent

    override fun setFirstUnreadSent(value: Boolean) {
        facade.firstUnreadSent = value
    }

    override fun getFloatingDateAnimation(): AnimatorSet? = facade.floatingDateAnimation

    /**
     * The animation reference is replaced as given and may be null. The adapter does not cancel or
     * end the previous AnimatorSet, so any such step is left to the caller.
     */
    override fun setFloatingDateAnimation(value: AnimatorSet?) {
        facade.floatingDateAnimation = value
    }

    override fun getFloatingDateViewOffset(): Float = facade.floatingDateViewOffset

    override fun setFloatingDateViewOffset(value: Float) {
        facade.floatingDateViewOffset = value
    }

    override fun getFloatingTopicAnimation(): ValueAnimator? = facade.floatingTopicAnimation

    /**
     * As with the date animation, setting a new ValueAnimator only swaps the activity's reference
     * and does nothing to the one it held before.
     */
    override fun setFloatingTopicAnimation(value: ValueAnimator?) {
        facade.floatingTopicAnimation = value
    }

    override fun setFloatingTopicViewOffset(value: Float) {
        facade.floatingTopicViewOffset = value
    }

    /**
     * Reads the value through the activity's explicit getter method, matching the setter method
     * used just below instead of a property.
     */
    override fun getForceNextPinnedMessageId(): Int = facade.getForceNextPinnedMessageId()

    override fun setForceNextPinnedMessageId(value: Int) {
        facade.setForceNextPinnedMessageId(value)
    }

    override fun setForceScrollToFirst(value: Boolean) {
        facade.forceScrollToFirst = value
    }

    override fun getGuestBotHintView(): HintView2? = facade.guestBotHintView

    /**
     * The hint view reference is stored as given, and passing null clears it on the activity.
     */
    override fun setGuestBotHintView(value: HintView2?) {
        facade.guestBotHintView = value
    }

    override fun getLastLoadIndex(): Int = facade.lastLoadIndex

    override fun setLastLoadIndex(value: Int) {
        facade.lastLoadIndex = value
    }

    override fun setLastMessageId(value: Int) {
        facade.lastMessageId = value
    }

    /**
     * The loading flags are written with no check against the current loading state, so the caller
     * is responsible for keeping loading and loadingForward consistent with the requests it has
     * started.
     */
    override fun setLoading(value: Boolean) {
        facade.loading = value
    }

    override fun setLoadingForward(value: Boolean) {
        facade.loadingForward = value
    }

    override fun getLoadingPinnedMessagesList(): Boolean = facade.loadingPinnedMessagesList

    override fun setLoadingPinnedMessagesList(value: Boolean) {
        facade.loadingPinnedMessagesList = value
    }

    override fun setNeedSelectFromMessageId(value: Boolean) {
        facade.needSelectFromMessageId = value
    }

    override fun getNewUnreadMessageCount(): Int = facade.newUnreadMessageCount

    override fun setNewUnreadMessageCount(value: Int) {
        facade.newUnreadMessageCount = value
    }

    override fun setNextScrollToMessageId(value: Int) {
        facade.nextScrollToMessageId = value
    }

    override fun getPollVotesMentionCount(): Int = facade.pollVotesMentionCount

    override fun setPollVotesMentionCount(value: Int) {
        facade.pollVotesMentionCount = value
    }

    /**
     * The postponed-scroll canceled flag, message id and query index are set one at a time, with
     * nothing here tying them together. Callers must set all the values they rely on.
     */
    override fun setPostponedScrollIsCanceled(value: Boolean) {
        facade.postponedScrollIsCanceled = value
    }

    override fun setPostponedScrollMessageId(value: Int) {
        facade.postponedScrollMessageId = value
    }

    override fun setPostponedScrollToLastMessageQueryIndex(value: Int) {
        facade.postponedScrollToLastMessageQueryIndex = value
    }

    override fun getProgressDialog(): AlertDialog? = facade.progressDialog

    /**
     * Assigning a new dialog only replaces the activity's reference. The adapter does not dismiss
     * a dialog that is already showing.
     */
    override fun setProgressDialog(value: AlertDialog?) {
        facade.progressDialog = value
    }

    override fun getReactionsMentionCount(): Int = facade.reactionsMentionCount

    override fun setReactionsMentionCount(value: Int) {
        facade.reactionsMentionCount = value
    }

    override fun getReplyMaxReadId(): Int = facade.replyMaxReadId

    override fun setReplyMaxReadId(value: Int) {
        facade.replyMaxReadId = value
    }

    override fun setShowScrollToMessageError(value: Boolean) {
        facade.setShowScrollToMessageError(value)
    }

    override fun getStartFromVideoTimestamp(): Int = facade.startFromVideoTimestamp

    override fun setStartFromVideoTimestamp(value: Int) {
        facade.setStartFromVideoTimestamp(value)
    }

    override fun getStartLoadFromMessageId(): Int = facade.startLoadFromMessageId

    /**
     * The start message id is assigned as a plain property, unlike the video timestamp setter just
     * above, which goes through a method call.
     */
    override fun setStartLoadFromMessageId(value: Int) {
        facade.startLoadFromMessageId = value
    }

    override fun setThreadMessageAdded(value: Boolean) {
        facade.setThreadMessageAdded(value)
    }

    override fun setWaitingForReplyMessageLoad(value: Boolean) {
        facade.waitingForReplyMessageLoad = value
    }

    override fun getThreadMessageVisible(): Boolean = facade.threadMessageVisible

    /**
     * The thread visibility flag has a matching getter just above, so a value written here can be
     * read back unchanged.
     */
    override fun setThreadMessageVisible(value: Boolean) {
        facade.threadMessageVisible = value
    }

    /**
     * The unread marker object is replaced as given, and null clears it.
     */
    override fun setUnreadMessageObject(value: MessageObject?) {
        facade.unreadMessageObject = value
    }
}
