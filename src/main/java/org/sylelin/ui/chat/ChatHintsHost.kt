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
 * What the hint code needs from the chat screen; most members are nullable, so callers must allow
 * for absent views, data or state.
 */
interface ChatHintsHost {
    val context: Context?
    val connectionsManager: ConnectionsManager?
    fun getChatListView(): RecyclerListView?
    val parentActivity: Activity?
    val messagesController: MessagesController?
    fun setEmojiButtonRed(view: View?)
    /**
     * Null when the screen has no avatar container.
     */
    fun getAvatarContainer(): ChatAvatarContainer?
    fun getChatActivityEnterView(): ChatActivityEnterView?
    val themeDelegate: ThemeDelegate?
    val chatInfo: TLRPC.ChatFull?
    val parentLayout: INavigationLayout?
    val userConfig: UserConfig?
    fun getCurrentAccount(): Int
    /**
     * Null when the input views are not present; createChatAttachView builds the attach view when
     * it is needed.
     */
    fun getChatInputViewsContainer(): ChatInputViewsContainer?
    fun createChatAttachView()
    fun getCurrentChat(): TLRPC.Chat?
    val dialogId: Long
    fun getTopicId(): Long
    fun isInPreviewMode(): Boolean
    fun isTopic(): Boolean
    fun getMessages(): ArrayList<MessageObject?>?
    fun isUserSelf(user: TLRPC.User?): Boolean
    fun getUserInfo(): TLRPC.UserFull?
    fun getForwardHintView(): HintView?
    fun setForwardHintView(v: HintView?)
    /**
     * Reports whether the list is currently scrolling.
     */
    fun getScrollingChatListView(): Boolean
    fun moveScrollToLastMessage(forced: Boolean)
    fun getChatAttachAlert(): ChatAttachAlert?
    fun getCurrentUser(): TLRPC.User?
    fun getContentView(): ChatActivityFragmentView?
    fun attachScheduledMessagesDelegate(chatActivity: ChatActivity?, onSend: Function1<*, *>?, resetReactionsKeyboard: Function1<*, *>?)
    fun getMessageChatSendParams(): SendMessageChatArguments?
    fun getMessageSuggestionParams(): MessageSuggestionParams?
    fun getLastTouchY(): Float
    fun getFragmentView(): View?
    fun getPollHintView(): HintView?
    fun getBottomSuggestHintView(): HintView2?
    fun getGuestBotHintView(): HintView2?
    fun getTextSelectionHint(): TextSelectionHint?
    fun setTextSelectionHint(view: TextSelectionHint?)
    fun getNoSoundHintView(): HintView?
    fun setNoSoundHintView(view: HintView?)
    fun getChatMode(): Int
    /**
     * Paired with its setter so the text-selection hint can be marked as already shown.
     */
    fun getTextSelectionHintWasShowed(): Boolean
    fun setTextSelectionHintWasShowed(value: Boolean)
    fun getTimerHintView(): HintView?
    fun setTimerHintView(view: HintView?)
    fun getMediaBanTooltip(): HintView?
    fun setMediaBanTooltip(view: HintView?)
    fun getAllowContextBotPanelSecond(): Boolean
    /**
     * The return value reports whether the fragment was presented.
     */
    fun presentFragment(fragment: BaseFragment?, removeLast: Boolean): Boolean
    fun getVisibleDialog(): Dialog?
    fun getThreadMessage(): MessageObject?
    fun getFwdRestrictedTopHint(): HintView?
    fun getFwdRestrictedBottomHint(): HintView?
    fun hideFieldPanel(notify: Boolean, scheduleDate: Int, tsToDelete: Long, forceClose: Boolean)
    fun getScheduledHint(): HintView?
    fun getScheduledHintShown(): Boolean
    /**
     * Null when no runnable is pending for the scheduled hint.
     */
    fun getShowScheduledHintRunnable(): Runnable?
    fun getChecksHintView(): ChecksHintView?
    fun setChecksHintView(view: ChecksHintView?)
    fun openHashtagSearch(hashtag: String?)
    /**
     * Returns a list that can be null, and its elements can be null too.
     */
    fun createVoiceMessagesPlaylist(firstMessage: MessageObject?, pinnedOnly: Boolean): ArrayList<MessageObject?>?
    fun getScheduledOrNoSoundHint(): HintView?
    fun getScheduledOrNoSoundHintShown(): Boolean
    fun getShowScheduledOrNoSoundRunnable(): Runnable?
    fun getVoiceHintTextView(): HintView?
    fun setVoiceHintTextView(view: HintView?)
    fun getGifHintTextView(): HintView?
    fun setGifHintTextView(view: HintView?)
    fun getSlowModeHint(): HintView?
    fun scrollToMessageId(messageId: Int, startFromId: Int, useOffset: Boolean, i: Int, smoothScroll: Boolean, loadIndex: Int)
    fun chatActivity(): ChatActivity?
    fun showDialog(dialog: Dialog?): Dialog?
}
