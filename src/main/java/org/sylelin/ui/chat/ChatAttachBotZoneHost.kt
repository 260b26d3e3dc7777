/*
 * Declares the chat state, views and callbacks that code working on a chat's bottom overlay, bot
 * buttons and search area reads from or calls on its screen. This covers dialog, chat, user and
 * topic identity, the bottom overlay views, header and search menu items, bot button messages and
 * account objects. Several members are vars, such as botButtons, searchExpandProgress,
 * searchExpandAnimator and sentBotStart, so the consumer writes this state back into the
 * implementation. The functions let the consumer hide the field panel, show overlay progress,
 * create the search container, and refresh padding or sensors without reaching into the screen
 * itself.
 */
package org.sylelin.ui.chat

import android.animation.ValueAnimator
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView

import androidx.collection.LongSparseArray

import java.util.ArrayList

import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.UserConfig
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.ActionBarMenu
import org.sylelin.ui.ActionBar.ActionBarMenuItem
import org.sylelin.ui.ActionBar.INavigationLayout
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.AnimatedTextView
import org.sylelin.ui.Components.ChatActivityEnterView
import org.sylelin.ui.Components.HintView2
import org.sylelin.ui.Components.LinkSpanDrawable
import org.sylelin.ui.Components.RadialProgressView
import org.sylelin.ui.Components.SuggestEmojiView
import org.sylelin.ui.Components.UnreadCounterTextView
import org.sylelin.ui.Components.chat.ChatActivityBottomViewsVisibilityController
import org.sylelin.ui.Components.chat.layouts.ChatActivityChannelButtonsLayout
import org.sylelin.ui.ComposeDrawable

interface ChatAttachBotZoneHost {
    /**
     * dialogId and dialog_id are two separate properties, and nothing in this interface ties their
     * values together.
     */
    val dialogId: Long
    val dialog_id: Long
    val attachItem: ActionBarMenu.LazyItem?
    val currentChat: TLRPC.Chat?
    val currentUser: TLRPC.User?
    val botInfo: LongSparseArray<*>?
    val bottomOverlayChatText: UnreadCounterTextView?
    val bottomOverlayProgress: RadialProgressView?
    val replyingMessageObject: MessageObject?
    val editingMessageObject: MessageObject?
    val forumTopic: TLRPC.TL_forumTopic?
    val topicId: Long
    val isReport: Boolean
    val isSubscriberSuggestions: Boolean
    val isThreadChat: Boolean
    val inPreviewMode: Boolean
    val isInsideContainer: Boolean
    val userInfo: TLRPC.UserFull?
    val chatActivity: ChatActivity
    val chatActivityEnterView: ChatActivityEnterView?
    val bottomViewsVisibilityController: ChatActivityBottomViewsVisibilityController
    val savedDialogId: Long
    val chatMode: Int
    val currentAccount: Int
    val messagesController: MessagesController?
    val bottomChannelButtonsLayout: ChatActivityChannelButtonsLayout?
    val parentLayout: INavigationLayout?
    val parentActivity: Activity?
    val themeDelegate: ThemeDelegate?
    val context: Context?
    val searchContainer: FrameLayout?
    val searchCountText: AnimatedTextView?
    val headerItem: ActionBarMenuItem?
    val searchItem: ActionBarMenuItem?
    val editTextItem: ActionBarMenu.LazyItem?
    val muteItem: ActionBarMenuItem.Item?
    val muteItemGap: ActionBarMenuItem.Item?
    val userBlocked: Boolean
    val searchItemVisible: Boolean
    /**
     * A non-null mutable list, so callers can read or change the messages in place.
     */
    val messages: ArrayList<MessageObject>
    val bottomOverlayStartButton: TextView?
    val bottomOverlayLinksText: LinkSpanDrawable.LinksTextView?
    val suggestEmojiPanel: SuggestEmojiView?
    val otherIcon: ComposeDrawable?
    val closeChatDialog: Dialog?
    val userConfig: UserConfig?
    val botUser: String?
    var groupEmojiPackHint: HintView2?
    var botButtons: MessageObject?
    var botReplyButtons: MessageObject?
    var searchExpandProgress: Float
    /**
     * A nullable var holding an animator, so a caller can store a running animator here and later
     * replace or clear it.
     */
    var searchExpandAnimator: ValueAnimator?
    var topViewWasVisible: Int
    var bottomOverlayLinks: Boolean
    var sentBotStart: Boolean

    fun finishFragment()
    fun hideFieldPanel(animated: Boolean)
    fun getThemedColor(key: Int): Int
    fun setBottomOverlayChatWaitsReply(value: Boolean)
    fun showBottomOverlayProgress(show: Boolean, animated: Boolean)
    fun updateActionModeTitle()
    fun shouldDisplaySwipeToLeftToReplyInForum(): Boolean
    fun removeSelfFromStack()
    fun checkRaiseSensors()
    fun createSearchContainer()
    fun invalidateChatListViewTopPadding()
}
