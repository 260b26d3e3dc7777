/*
 * Declares the part of the chat screen that the input-field delegate code needs: getter and setter
 * pairs for screen state, plus actions it can trigger. Because callers depend only on this
 * interface, they never hold the activity type directly; self() is the single way to reach the
 * concrete ChatActivity. Views and panels come back nullable and must be checked before use.
 * Controllers, ids and the animator come back non-null.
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
 * What the input field delegate code reads and calls on the chat screen; ChatEnterDelegateHostAdapter implements it over ChatActivity.
 */
interface ChatEnterDelegateHost {
    /**
     * Nullable, like most view getters here, because the screen may not have built that view yet.
     */
    fun getContentView(): ChatActivityFragmentView?
    fun getChatActivityEnterView(): ChatActivityEnterView?
    fun getChatActivityEnterViewAnimateFromTop(): Int
    /**
     * The interface stores nothing, so each setter writes into the implementing screen, and the
     * paired getter reads it back from there.
     */
    fun setChatActivityEnterViewAnimateFromTop(value: Int)
    fun setChatActivityEnterViewAnimateBeforeSending(value: Boolean)
    /**
     * Callers must handle null before touching item animations.
     */
    fun getChatListItemAnimator(): ChatListItemAnimator?
    fun getMentionContainer(): MentionsContainerView?
    fun getScheduledMessagesCount(): Int
    /**
     * Paired with the getter above, so a caller can read the count, change it and write it back.
     */
    fun setScheduledMessagesCount(value: Int)
    /**
     * Nullable, because the preview params exist only once something creates them.
     */
    fun getMessagePreviewParams(): MessagePreviewParams?
    fun getCurrentChat(): TLRPC.Chat?
    fun getCurrentUser(): TLRPC.User?
    fun isTopic(): Boolean
    /**
     * Null means the next message answers nothing.
     */
    fun getReplyingMessageObject(): MessageObject?
    fun getMessages(): ArrayList<*>
    /**
     * The next getters return lazy or nullable menu items that may not be inflated yet.
     */
    fun getSuggestEmojiPanel(): SuggestEmojiView?
    fun getEditTextItem(): ActionBarMenu.LazyItem?
    fun getHeaderItem(): ActionBarMenuItem?
    fun getAttachItem(): ActionBarMenu.LazyItem?
    fun getOtherIcon(): ComposeDrawable?
    fun setEditTextStart(value: Int)
    /**
     * Set together with setEditTextStart, above, to mark a range in the field.
     */
    fun setEditTextEnd(value: Int)
    fun getChatMode(): Int
    fun getThreadMessageId(): Long
    /**
     * The names are used exactly as declared, and a null runnable means none is pending.
     */
    fun getWaitingForCharaterEnterRunnable(): Runnable?
    fun setWaitingForCharaterEnterRunnable(value: Runnable?)
    fun getEmojiAnimationsOverlay(): EmojiAnimationsOverlay?
    fun getScheduledOrNoSoundHint(): HintView?
    fun getScheduledHint(): HintView?
    fun getEditingMessageObject(): MessageObject?
    fun getEditingMessageObjectReqId(): Int
    /**
     * Paired with the getter above.
     */
    fun setEditingMessageObjectReqId(value: Int)
    fun getOverlayView(): View?
    fun setAllowStickersPanel(value: Boolean)
    fun setAllowContextBotPanel(value: Boolean)
    fun setAllowContextBotPanelSecond(value: Boolean)
    fun getEmojiButtonRed(): View?
    fun getAnimatorHideTopPanelByEmojiKeyboardExpanded(): BoolAnimator
    fun getInstantCameraView(): InstantCameraView?
    fun getChatListView(): ChatListRecyclerView?
    fun getChatAdapter(): ChatActivityAdapter?
    fun setWasManualScroll(value: Boolean)
    /**
     * Both getDialog_id and getDialogId are declared and return a Long; the interface itself does
     * not tie them together.
     */
    fun getDialog_id(): Long
    fun setWaitingForSendingMessageLoad(value: Boolean)
    fun getSendAsPeersObj(): TLRPC.TL_channels_sendAsPeers?
    fun getReplyingQuote(): ChatActivity.ReplyQuote?
    fun getChatAttachAlert(): ChatAttachAlert?
    fun getActionBar(): ActionBar?
    fun getFragmentView(): View?
    fun self(): ChatActivity
    fun getParentActivity(): Activity?
    fun getDialogId(): Long
    fun getTopicId(): Long
    fun getSavedDialogId(): Long
    /**
     * These service getters are non-null, so callers can use them for the current account without
     * checks.
     */
    fun getMessagesController(): MessagesController
    fun getMediaDataController(): MediaDataController
    fun getUserConfig(): UserConfig
    fun getSendMessagesHelper(): SendMessagesHelper
    fun getConnectionsManager(): ConnectionsManager
    fun isInPreviewMode(): Boolean
    fun isReport(): Boolean
    fun updateScheduledInterface(value: Boolean)
    /**
     * Two overloads: one takes only notify, the other also takes a message to scroll to, an id,
     * and whether to show the keyboard.
     */
    fun hideFieldPanel(notify: Boolean, scrollToMessage: Int, id: Long, showKeyboard: Boolean)
    fun hideFieldPanel(notify: Boolean)
    fun checkSendButtonBlockedByTyping(isDeleted: Boolean)
    fun showVoiceHint(hide: Boolean, video: Boolean)
    fun showSlowModeHint(cancel: View, godMode: Boolean, blockingText: CharSequence)
    fun showScheduledHint()
    fun hideSendButtonHints()
    fun showMediaBannedHint()
    fun checkEditTextItemMenu()
    fun checkInstantCameraView()
    fun checkRaiseSensors()
    fun checkAdjustResize()
    fun checkEditLinkRemoved(visibleLink: CharSequence)
    fun searchLinks(text: CharSequence, force: Boolean)
    fun openAttachMenu()
    fun openScheduledMessages()
    /**
     * Six positional arguments of types Int, Int, Boolean, Int, Boolean, Int, passed in that
     * order.
     */
    fun scrollToMessageId(messageId: Int, fromMessageId: Int, select: Boolean, loadIndex: Int, allowInCache: Boolean, statusChange: Int)
    fun updatePinnedMessageView(animated: Boolean)
    fun updateBottomOverlay()
    fun updateVisibleRows()
    fun updatePagedownButtonVisibility(scheduled: Boolean)
    fun updateTextureViewPosition(hide: Boolean, scheduled: Boolean)
    fun updateBulletinLayout()
    fun invalidateChatListViewTopPadding()
    /**
     * Here this is a method, while the fragment view sets a Boolean property of the same name on
     * its own host type.
     */
    fun invalidateMessagesVisiblePart()
    /**
     * Unlike the check methods above, which return nothing, this one answers with a Boolean.
     */
    fun checkCanRemoveRestrictionsByBoosts(): Boolean
}
