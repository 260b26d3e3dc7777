package org.sylelin.ui.chat

import android.content.Context
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.MessagesController
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.Components.ChatActivityTopPanelLayout
import org.sylelin.ui.Components.ChatAvatarContainer
import org.sylelin.ui.Components.PinnedLineView
import org.sylelin.ui.Components.RadialProgressView

/**
 * The host a topic header draws from; getters may return null before the views they name are
 * created.
 */
interface ChatTopicHeaderHost {
    fun chatContext(): Context
    fun themedColor(key: Int): Int

    fun getTopPanelLayout(): ChatActivityTopPanelLayout?
    fun getAlertView(): FrameLayout?
    fun setAlertView(view: FrameLayout?)
    fun getAlertTextView(): TextView?
    fun setAlertTextView(view: TextView?)
    fun getAlertNameTextView(): TextView?
    fun setAlertNameTextView(view: TextView?)
    /**
     * Holds the pending runnable that hides the alert view, so it can be replaced or cancelled.
     */
    fun getHideAlertViewRunnable(): Runnable?
    fun setHideAlertViewRunnable(runnable: Runnable?)
    fun updateTopicTitleIcon()
    /**
     * The list of pinned message ids, paired with getCurrentPinnedMessageId for the message
     * currently shown.
     */
    fun getPinnedMessageIds(): java.util.ArrayList<Int>
    fun getCurrentPinnedMessageId(): Int
    fun getPinnedMessageView(): FrameLayout?
    fun getPinnedProgress(): RadialProgressView?
    fun getPinnedListAnimator(): android.animation.AnimatorSet?
    fun setPinnedListAnimator(animator: android.animation.AnimatorSet?)
    fun getClosePinned(): ImageView?
    fun getPinnedListButton(): ImageView?
    fun getPinnedLineView(): PinnedLineView?
    fun getPinnedMessageButtonShown(): Boolean
    /**
     * Sets the setPinnedTextTranslationX flag held by the host.
     */
    fun setSetPinnedTextTranslationX(value: Boolean)
    /**
     * The array of animator sets for the next pinned message; both the array and its entries may
     * be null.
     */
    fun getPinnedNextAnimation(): Array<android.animation.AnimatorSet?>?
    fun getChatAdapter(): ChatActivityAdapter?
    fun getPinnedProgressIsShowing(): Boolean
    fun getMessagesController(): MessagesController
    fun getEditingMessageObject(): MessageObject?
    fun getReplyingMessageObject(): MessageObject?
    fun getCurrentUser(): TLRPC.User?
    fun getCurrentChat(): TLRPC.Chat?
    fun getChatMode(): Int
    fun getCurrentAccount(): Int
    fun getReplyMessageHeaderObject(): MessageObject?
    fun getThreadMessageId(): Long
    fun getThreadMessageObject(): MessageObject?
    fun getAvatarContainer(): ChatAvatarContainer?
    fun getFragmentOpened(): Boolean
    /**
     * A forum being viewed as a message list rather than as topics.
     */
    fun isForumInViewAsMessagesMode(): Boolean
    fun getForumTopic(): TLRPC.TL_forumTopic?
    fun isTopic(): Boolean
    fun isThreadChat(): Boolean
    fun isComments(): Boolean
}
