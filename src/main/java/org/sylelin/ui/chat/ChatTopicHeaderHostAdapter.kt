/*
 * Exposes a chat screen's state and views to topic-header code through the ChatTopicHeaderHost
 * interface by forwarding each member to the wrapped ChatActivity. The adapter holds no state of
 * its own, so every read returns whatever the activity holds at that moment. The mutable
 * properties write straight back into the activity, which lets header code and the activity share
 * the same alert and animator fields. The pinned message id list is the one member that also logs
 * when its value is missing.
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
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.ChatActivityTopPanelLayout
import org.sylelin.ui.Components.ChatAvatarContainer
import org.sylelin.ui.Components.PinnedLineView
import org.sylelin.ui.Components.RadialProgressView
import org.sylelin.ui.NullCheckReporter

/**
 * Values are fetched on each access rather than captured at construction, so a view created or
 * replaced on the activity after this adapter is built is still seen by callers.
 */
class ChatTopicHeaderHostAdapter(private val facade: ChatActivity) : ChatTopicHeaderHost {
    override val currentAccount: Int get() = facade.currentAccount
    override val messagesController: MessagesController get() = facade.messagesController
    override fun chatContext(): Context? = facade.context
    override fun themedColor(key: Int): Int = facade.getThemedColor(key)
    override val chatMode: Int get() = facade.chatMode
    override val currentChat: TLRPC.Chat? get() = facade.currentChat
    override val currentUser: TLRPC.User? get() = facade.currentUser
    override val isTopic: Boolean get() = facade.isTopic
    override val isComments: Boolean get() = facade.isComments
    override val forumTopic: TLRPC.TL_forumTopic? get() = facade.forumTopic
    override val threadMessageId: Long get() = facade.threadMessageId
    override val threadMessageObject: MessageObject? get() = facade.threadMessageObject
    override val avatarContainer: ChatAvatarContainer? get() = facade.avatarContainer
    override val replyingMessageObject: MessageObject? get() = facade.replyingMessageObject
    override val editingMessageObject: MessageObject? get() = facade.editingMessageObject
    override val replyMessageHeaderObject: MessageObject? get() = facade.replyMessageHeaderObject
    override val chatAdapter: ChatActivityAdapter? get() = facade.chatAdapter
    override val fragmentOpened: Boolean get() = facade.fragmentOpened

    /**
     * Each setter assigns the activity's own field, so a view or runnable stored here by header
     * code is the same one the activity later reads, and clearing it to null clears it there too.
     */
    override var alertView: FrameLayout? get() = facade.alertView; set(v) { facade.alertView = v }
    override var alertNameTextView: TextView? get() = facade.alertNameTextView; set(v) { facade.alertNameTextView = v }
    override var alertTextView: TextView? get() = facade.alertTextView; set(v) { facade.alertTextView = v }
    override var hideAlertViewRunnable: Runnable? get() = facade.hideAlertViewRunnable; set(v) { facade.hideAlertViewRunnable = v }
    override val topPanelLayout: ChatActivityTopPanelLayout? get() = facade.topPanelLayout
    override val pinnedMessageView: FrameLayout? get() = facade.pinnedMessageView
    override val pinnedNextAnimation: Array<AnimatorSet?>? get() = facade.pinnedNextAnimation
    /**
     * Only writes the activity's flag; the interface offers no way to read it back here.
     */
    override fun setSetPinnedTextTranslationX(value: Boolean) { facade.setPinnedTextTranslationX = value }

    /**
     * A null list is reported through NullCheckReporter with a fixed message and then still
     * returned as null, so callers must handle null themselves. The report is sent again on every
     * read that finds the list missing.
     */
    override val pinnedMessageIds: ArrayList<Int>? get() = facade.pinnedMessageIds ?: run { NullCheckReporter.reportNull("pinnedMessageIds is null"); null }

    override val pinnedMessageButtonShown: Boolean get() = facade.pinnedMessageButtonShown
    override val pinnedListButton: ImageView? get() = facade.pinnedListButton
    override val closePinned: ImageView? get() = facade.closePinned
    override val pinnedProgress: RadialProgressView? get() = facade.pinnedProgress
    override val pinnedProgressIsShowing: Boolean get() = facade.pinnedProgressIsShowing
    /**
     * Writing through lets header code store or clear a running pinned-list animation that the
     * activity can also cancel.
     */
    override var pinnedListAnimator: AnimatorSet? get() = facade.pinnedListAnimator; set(v) { facade.pinnedListAnimator = v }
    override val pinnedLineView: PinnedLineView? get() = facade.pinnedLineView
    override val currentPinnedMessageId: Int get() = facade.currentPinnedMessageId
    override val isForumInViewAsMessagesMode: Boolean get() = facade.isForumInViewAsMessagesMode
    override val isThreadChat: Boolean get() = facade.isThreadChat
    /**
     * Runs the activity's own icon update, so any title icon state is kept in the activity, not
     * here.
     */
    override fun updateTopicTitleIcon() { facade.updateTopicTitleIcon() }
}
