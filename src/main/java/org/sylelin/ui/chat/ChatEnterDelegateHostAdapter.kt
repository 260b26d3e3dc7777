/*
 * Exposes a ChatActivity to code written against ChatEnterDelegateHost by forwarding every member
 * to the wrapped activity. Getters read the activity's current values on each call, and setters
 * write straight back into the activity, so the adapter holds no state of its own beyond the
 * activity reference. Command-style members such as hideFieldPanel or scrollToMessageId pass their
 * arguments through unchanged, so their behaviour, ordering and side effects are those of the
 * matching ChatActivity method. Nullable getters return whatever the activity currently holds,
 * including null.
 */
package org.sylelin.ui.chat

import android.app.Activity
import android.view.View

import java.util.ArrayList

import me.vkryl.android.animator.BoolAnimator

import org.sylelin.messenger.MediaDataController
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.MessagePreviewParams
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.SendMessagesHelper
import org.sylelin.messenger.UserConfig
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.ActionBarMenu
import org.sylelin.ui.ActionBar.ActionBarMenuItem
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.ChatActivityEnterView
import org.sylelin.ui.Components.ChatAttachAlert
import org.sylelin.ui.Components.HintView
import org.sylelin.ui.Components.InstantCameraView
import org.sylelin.ui.Components.MentionsContainerView
import org.sylelin.ui.Components.SuggestEmojiView
import org.sylelin.ui.ComposeDrawable
import org.sylelin.ui.EmojiAnimationsOverlay
import org.sylelin.ui.recyclerview.ChatListItemAnimator

/**
 * Holds only the activity passed at construction, as a val, so one adapter stays bound to one
 * ChatActivity for its whole lifetime; pointing the host at another activity means building a new
 * adapter.
 */
internal class ChatEnterDelegateHostAdapter(
    private val facade: ChatActivity,
) : ChatEnterDelegateHost {
    override fun getContentView(): ChatActivityFragmentView? = facade.contentView
    override fun getChatActivityEnterView(): ChatActivityEnterView? = facade.chatActivityEnterView
    /**
     * Getter and setter pairs like this one share a single activity member, so a value written
     * through the setter is what the getter, and the activity itself, sees next.
     */
    override fun getChatActivityEnterViewAnimateFromTop(): Int = facade.chatActivityEnterViewAnimateFromTop
    override fun setChatActivityEnterViewAnimateFromTop(value: Int) {
        facade.chatActivityEnterViewAnimateFromTop = value
    }

    /**
     * This adapter offers no matching getter for the flag, so through this host it can only be
     * written.
     */
    override fun setChatActivityEnterViewAnimateBeforeSending(value: Boolean) {
        facade.chatActivityEnterViewAnimateBeforeSending = value
    }

    override fun getChatListItemAnimator(): ChatListItemAnimator? = facade.chatListItemAnimator
    override fun getMentionContainer(): MentionsContainerView? = facade.mentionContainer
    override fun getScheduledMessagesCount(): Int = facade.scheduledMessagesCount
    override fun setScheduledMessagesCount(value: Int) {
        facade.scheduledMessagesCount = value
    }

    override fun getMessagePreviewParams(): MessagePreviewParams? = facade.messagePreviewParams
    override fun getCurrentChat(): TLRPC.Chat? = facade.currentChat
    override fun getCurrentUser(): TLRPC.User? = facade.currentUser
    override fun isTopic(): Boolean = facade.isTopic
    override fun getReplyingMessageObject(): MessageObject? = facade.replyingMessageObject
    /**
     * Returned with a star-projected element type, so callers can read elements but cannot add
     * typed ones through this reference.
     */
    override fun getMessages(): ArrayList<*> = facade.messages

    override fun getSuggestEmojiPanel(): SuggestEmojiView? = facade.suggestEmojiPanel
    override fun getEditTextItem(): ActionBarMenu.LazyItem? = facade.editTextItem
    override fun getHeaderItem(): ActionBarMenuItem? = facade.headerItem
    override fun getAttachItem(): ActionBarMenu.LazyItem? = facade.attachItem
    override fun getOtherIcon(): ComposeDrawable? = facade.otherIcon
    /**
     * Start and end are separate setters that each write their own activity member, so a caller
     * updating a range has to call both.
     */
    override fun setEditTextStart(value: Int) {
        facade.editTextStart = value
    }

    override fun setEditTextEnd(value: Int) {
        facade.editTextEnd = value
    }

    override fun getChatMode(): Int = facade.chatMode
    override fun getThreadMessageId(): Long = facade.threadMessageId
    /**
     * Stored as given, including null, so passing null is how a caller clears the pending runnable
     * through this host.
     */
    override fun getWaitingForCharaterEnterRunnable(): Runnable? = facade.waitingForCharaterEnterRunnable
    override fun setWaitingForCharaterEnterRunnable(value: Runnable?) {
        facade.waitingForCharaterEnterRunnable = value
    }

    override fun getEmojiAnimationsOverlay(): EmojiAnimationsOverlay? = facade.emojiAnimationsOverlay
    override fun getScheduledOrNoSoundHint(): HintView? = facade.scheduledOrNoSoundHint
    override fun getScheduledHint(): HintView? = facade.scheduledHint
    override fun getEditingMessageObject(): MessageObject? = facade.editingMessageObject
    /**
     * No check is added on either side, so whatever Int is written is exactly what the next call
     * to the getter returns.
     */
    override fun getEditingMessageObjectReqId(): Int = facade.editingMessageObjectReqId
    override fun setEditingMessageObjectReqId(value: Int) {
        facade.editingMessageObjectReqId = value
    }

    override fun getOverlayView(): View? = facade.overlayView
    /**
     * Each of these three setters writes one separate activity flag; setting one leaves the other
     * two unchanged.
     */
    override fun setAllowStickersPanel(value: Boolean) {
        facade.allowStickersPanel = value
    }

    override fun setAllowContextBotPanel(value: Boolean) {
        facade.allowContextBotPanel = value
    }

    override fun setAllowContextBotPanelSecond(value: Boolean) {
        facade.allowContextBotPanelSecond = value
    }

    override fun getEmojiButtonRed(): View? = facade.emojiButtonRed
    /**
     * Unlike most getters here this one has a non-null return type, so callers can use the
     * animator without a null check.
     */
    override fun getAnimatorHideTopPanelByEmojiKeyboardExpanded(): BoolAnimator =
        facade.animatorHideTopPanelByEmojiKeyboardExpanded

    override fun getInstantCameraView(): InstantCameraView? = facade.instantCameraView
    override fun getChatListView(): ChatListRecyclerView? = facade.chatListView
    override fun getChatAdapter(): ChatActivityAdapter? = facade.chatAdapter
    /**
     * Calls the activity's setter method instead of assigning a field, so any logic inside that
     * method runs as part of this call.
     */
    override fun setWasManualScroll(value: Boolean) {
        facade.setWasManualScroll(value)
    }

    /**
     * getDialog_id and getDialogId below read two differently named activity members, so each
     * caller gets the one its interface member names.
     */
    override fun getDialog_id(): Long = facade.dialog_id
    override fun setWaitingForSendingMessageLoad(value: Boolean) {
        facade.waitingForSendingMessageLoad = value
    }

    override fun getSendAsPeersObj(): TLRPC.TL_channels_sendAsPeers? = facade.sendAsPeersObj
    override fun getReplyingQuote(): ChatActivity.ReplyQuote? = facade.replyingQuote
    override fun getChatAttachAlert(): ChatAttachAlert? = facade.chatAttachAlert
    override fun getActionBar(): ActionBar? = facade.actionBar
    override fun getFragmentView(): View? = facade.fragmentView
    /**
     * Hands back the wrapped activity itself, for callers that need ChatActivity members this host
     * does not forward.
     */
    override fun self(): ChatActivity = facade
    override fun getParentActivity(): Activity? = facade.parentActivity
    override fun getDialogId(): Long = facade.dialogId
    override fun getTopicId(): Long = facade.topicId
    override fun getSavedDialogId(): Long = facade.savedDialogId
    /**
     * These controller and helper getters are declared non-null, so callers can use the results
     * without null checks.
     */
    override fun getMessagesController(): MessagesController = facade.messagesController
    override fun getMediaDataController(): MediaDataController = facade.mediaDataController
    override fun getUserConfig(): UserConfig = facade.userConfig
    override fun getSendMessagesHelper(): SendMessagesHelper = facade.sendMessagesHelper
    override fun getConnectionsManager(): ConnectionsManager = facade.connectionsManager
    override fun isInPreviewMode(): Boolean = facade.isInPreviewMode
    override fun isReport(): Boolean = facade.isReport
    override fun updateScheduledInterface(value: Boolean) {
        facade.updateScheduledInterface(value)
    }

    /**
     * The two hideFieldPanel overloads are forwarded separately; the one-argument form leaves the
     * remaining values to ChatActivity instead of this adapter filling them in.
     */
    override fun hideFieldPanel(notify: Boolean, scrollToMessage: Int, id: Long, showKeyboard: Boolean) {
        facade.hideFieldPanel(notify, scrollToMessage, id, showKeyboard)
    }

    override fun hideFieldPanel(notify: Boolean) {
        facade.hideFieldPanel(notify)
    }

    override fun checkSendButtonBlockedByTyping(isDeleted: Boolean) {
        facade.checkSendButtonBlockedByTyping(isDeleted)
    }

    override fun showVoiceHint(hide: Boolean, video: Boolean) {
        facade.showVoiceHint(hide, video)
    }

    override fun showSlowModeHint(cancel: View, godMode: Boolean, blockingText: CharSequence) {
        facade.showSlowModeHint(cancel, godMode, blockingText)
    }

    override fun showScheduledHint() {
        facade.showScheduledHint()
    }

    override fun hideSendButtonHints() {
        facade.hideSendButtonHints()
    }

    override fun showMediaBannedHint() {
        facade.showMediaBannedHint()
    }

    override fun checkEditTextItemMenu() {
        facade.checkEditTextItemMenu()
    }

    override fun checkInstantCameraView() {
        facade.checkInstantCameraView()
    }

    override fun checkRaiseSensors() {
        facade.checkRaiseSensors()
    }

    override fun checkAdjustResize() {
        facade.checkAdjustResize()
    }

    override fun checkEditLinkRemoved(visibleLink: CharSequence) {
        facade.checkEditLinkRemoved(visibleLink)
    }

    override fun searchLinks(text: CharSequence, force: Boolean) {
        facade.searchLinks(text, force)
    }

    override fun openAttachMenu() {
        facade.openAttachMenu()
    }

    override fun openScheduledMessages() {
        facade.openScheduledMessages()
    }

    /**
     * All six arguments pass through in the same order, with no defaulting or validation added
     * here.
     */
    override fun scrollToMessageId(messageId: Int, fromMessageId: Int, select: Boolean, loadIndex: Int, allowInCache: Boolean, statusChange: Int) {
        facade.scrollToMessageId(messageId, fromMessageId, select, loadIndex, allowInCache, statusChange)
    }

    override fun updatePinnedMessageView(animated: Boolean) {
        facade.updatePinnedMessageView(animated)
    }

    override fun updateBottomOverlay() {
        facade.updateBottomOverlay()
    }

    override fun updateVisibleRows() {
        facade.updateVisibleRows()
    }

    override fun updatePagedownButtonVisibility(scheduled: Boolean) {
        facade.updatePagedownButtonVisibility(scheduled)
    }

    override fun updateTextureViewPosition(hide: Boolean, scheduled: Boolean) {
        facade.updateTextureViewPosition(hide, scheduled)
    }

    override fun updateBulletinLayout() {
        facade.updateBulletinLayout()
    }

    override fun invalidateChatListViewTopPadding() {
        facade.invalidateChatListViewTopPadding()
    }

    override fun invalidateMessagesVisiblePart() {
        facade.invalidateMessagesVisiblePart()
    }

    /**
     * The result comes straight from the activity's check, with no extra condition applied by the
     * adapter.
     */
    override fun checkCanRemoveRestrictionsByBoosts(): Boolean = facade.checkCanRemoveRestrictionsByBoosts()
}
