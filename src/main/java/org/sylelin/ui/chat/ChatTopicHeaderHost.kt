/*
 * Declares what topic and pinned-message header code needs from its hosting chat screen: a context
 * and themed colors, the alert and pinned-message views, and the chat's message, user, chat and
 * thread state. Members declared var, such as alertView, hideAlertViewRunnable and
 * pinnedListAnimator, let that code store the views, runnables and animators it creates back on
 * the host. The rest are read-only from its side. Views, pinned state and chat objects are
 * nullable, so callers must handle a host that has not created them.
 */
package org.sylelin.ui.chat

import android.animation.AnimatorSet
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

interface ChatTopicHeaderHost {
    fun chatContext(): Context?
    fun themedColor(key: Int): Int

    val topPanelLayout: ChatActivityTopPanelLayout?
    var alertView: FrameLayout?
    var alertTextView: TextView?
    var alertNameTextView: TextView?
    var hideAlertViewRunnable: Runnable?
    fun updateTopicTitleIcon()
    /**
     * The list of pinned message ids, paired with currentPinnedMessageId for the message
     * currently shown.
     */
    val pinnedMessageIds: java.util.ArrayList<Int>?
    val currentPinnedMessageId: Int
    val pinnedMessageView: FrameLayout?
    val pinnedProgress: RadialProgressView?
    var pinnedListAnimator: AnimatorSet?
    val closePinned: ImageView?
    val pinnedListButton: ImageView?
    val pinnedLineView: PinnedLineView?
    val pinnedMessageButtonShown: Boolean
    fun setSetPinnedTextTranslationX(value: Boolean)
    val pinnedNextAnimation: Array<AnimatorSet?>?
    val chatAdapter: ChatActivityAdapter?
    val pinnedProgressIsShowing: Boolean
    /**
     * messagesController, chatMode and currentAccount are non-null, unlike the view members above.
     */
    val messagesController: MessagesController
    val editingMessageObject: MessageObject?
    val replyingMessageObject: MessageObject?
    val currentUser: TLRPC.User?
    val currentChat: TLRPC.Chat?
    val chatMode: Int
    val currentAccount: Int
    val replyMessageHeaderObject: MessageObject?
    val threadMessageId: Long
    val threadMessageObject: MessageObject?
    val avatarContainer: ChatAvatarContainer?
    val fragmentOpened: Boolean
    val isForumInViewAsMessagesMode: Boolean
    val forumTopic: TLRPC.TL_forumTopic?
    val isTopic: Boolean
    val isThreadChat: Boolean
    val isComments: Boolean
}
