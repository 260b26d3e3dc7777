/*
 * Declares what hint and tooltip logic reads from, and asks of, the chat screen, so that logic can
 * run against this interface instead of the screen class. It gathers account and networking
 * objects, the message list, the input and attach views, the current chat, user, topic and thread
 * state, and the hint views themselves. Many hint views are declared var, so the implementer
 * stores them while hint code can create, replace or clear them. Actions cover scrolling,
 * presenting fragments, showing dialogs and closing the input field panel.
 */
package org.sylelin.ui.chat

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.View

import kotlin.jvm.functions.Function1

import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.MessageSuggestionParams
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.SendMessageChatArguments
import org.sylelin.messenger.UserConfig
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.INavigationLayout
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.ChatActivityEnterView
import org.sylelin.ui.Components.ChatAttachAlert
import org.sylelin.ui.Components.ChatAvatarContainer
import org.sylelin.ui.Components.ChecksHintView
import org.sylelin.ui.Components.HintView
import org.sylelin.ui.Components.HintView2
import org.sylelin.ui.Components.RecyclerListView
import org.sylelin.ui.Components.TextSelectionHint
import org.sylelin.ui.Components.chat.ChatInputViewsContainer

/**
 * Every object-valued property here is nullable, while ids, counts and flags are not, so callers
 * must null-check views and controllers before use.
 */
interface ChatHintsHost {
    val context: Context?
    val connectionsManager: ConnectionsManager?
    val chatListView: RecyclerListView?
    val parentActivity: Activity?
    val messagesController: MessagesController?
    fun setEmojiButtonRed(view: View?)
    val avatarContainer: ChatAvatarContainer?
    val chatActivityEnterView: ChatActivityEnterView?
    val themeDelegate: ThemeDelegate?
    val chatInfo: TLRPC.ChatFull?
    val parentLayout: INavigationLayout?
    val userConfig: UserConfig?
    val currentAccount: Int
    val chatInputViewsContainer: ChatInputViewsContainer?
    fun createChatAttachView()
    val currentChat: TLRPC.Chat?
    val dialogId: Long
    fun getTopicId(): Long
    val isInPreviewMode: Boolean
    val isTopic: Boolean
    val messages: ArrayList<MessageObject>?
    fun isUserSelf(user: TLRPC.User?): Boolean
    val userInfo: TLRPC.UserFull?
    var forwardHintView: HintView?
    val scrollingChatListView: Boolean
    fun moveScrollToLastMessage(forced: Boolean)
    val chatAttachAlert: ChatAttachAlert?
    val currentUser: TLRPC.User?
    val contentView: ChatActivityFragmentView?
    fun attachScheduledMessagesDelegate(chatActivity: ChatActivity, onSend: Function1<Any?, Unit>, resetReactionsKeyboard: Function1<Any?, Unit>)
    val messageChatSendParams: SendMessageChatArguments?
    val messageSuggestionParams: MessageSuggestionParams?
    val lastTouchY: Float
    val fragmentView: View?
    val pollHintView: HintView?
    val bottomSuggestHintView: HintView2?
    val guestBotHintView: HintView2?
    var textSelectionHint: TextSelectionHint?
    var noSoundHintView: HintView?
    val chatMode: Int
    /**
     * Declared var, unlike most flags here, so hint code can change it as well as read it.
     */
    var textSelectionHintWasShowed: Boolean
    var timerHintView: HintView?
    var mediaBanTooltip: HintView?
    val allowContextBotPanelSecond: Boolean
    fun presentFragment(fragment: BaseFragment?, removeLast: Boolean): Boolean
    fun getVisibleDialog(): Dialog?
    val threadMessage: MessageObject?
    val fwdRestrictedTopHint: HintView?
    val fwdRestrictedBottomHint: HintView?
    fun hideFieldPanel(notify: Boolean, scheduleDate: Int, tsToDelete: Long, forceClose: Boolean)
    val scheduledHint: HintView?
    val scheduledHintShown: Boolean
    val showScheduledHintRunnable: Runnable?
    var checksHintView: ChecksHintView?
    fun openHashtagSearch(hashtag: String?)
    /**
     * Takes a non-null starting message, unlike most parameters here, and may return null instead
     * of a list.
     */
    fun createVoiceMessagesPlaylist(firstMessage: MessageObject, pinnedOnly: Boolean): ArrayList<MessageObject>?
    val scheduledOrNoSoundHint: HintView?
    val scheduledOrNoSoundHintShown: Boolean
    val showScheduledOrNoSoundRunnable: Runnable?
    var voiceHintTextView: HintView?
    var gifHintTextView: HintView?
    val slowModeHint: HintView?
    fun scrollToMessageId(messageId: Int, startFromId: Int, useOffset: Boolean, i: Int, smoothScroll: Boolean, loadIndex: Int)
    /**
     * Returns the ChatActivity, nullable here, for callers that need members this interface lacks.
     */
    fun chatActivity(): ChatActivity?
    fun showDialog(dialog: Dialog?): Dialog?
}
