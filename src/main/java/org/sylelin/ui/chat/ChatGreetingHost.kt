/*
 * Gives the greeting code what it needs from the chat screen, as one interface. It exposes the
 * list state (messages, dictionaries, grouped messages, adapter, item animator) and the chat's
 * identity (dialog, chat, user, mode, account, thread and schedule flags). It also offers theme
 * and resource access, and actions such as sendReaction and doOnIdle. Most members are getters.
 * The setters are where views made by the greeting code, and the scrim state, are handed back to
 * the screen.
 */
package org.sylelin.ui.chat

import android.content.Context
import android.graphics.Paint
import android.util.SparseArray
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.collection.LongSparseArray
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.MessageSuggestionParams
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.NotificationCenter
import org.sylelin.messenger.SendMessageChatArguments
import org.sylelin.messenger.UserConfig
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.ActionBarPopupWindow
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.ChatBigEmptyView
import org.sylelin.ui.Components.ChatGreetingsView
import org.sylelin.ui.Components.Reactions.ReactionsLayoutInBubble
import org.sylelin.ui.Components.RecyclerListView
import org.sylelin.ui.recyclerview.ChatListItemAnimator

/**
 * What the greeting (empty chat) code reads and calls on the chat screen; ChatGreetingHostAdapter implements it over ChatActivity.
 */
interface ChatGreetingHost {
    /**
     * Filtered messages keyed by long id; nullable, like the message list and the dictionaries.
     */
    fun getFilteredMessagesDict(): LongSparseArray<MessageObject>?
    fun getAnimatingDocuments(): HashMap<*, *>
    /**
     * Write-only: like setEmptyView, it has no getter here.
     */
    fun setBigEmptyView(view: ChatBigEmptyView?)
    fun getBlurredViewBottomOffset(): Int
    fun getChatAdapter(): ChatActivityAdapter
    fun getChatListItemAnimator(): ChatListItemAnimator?
    fun getChatListView(): RecyclerListView
    fun getChatListViewPaddingTop(): Float
    fun getChatListViewPaddingVisibleOffset(): Int
    fun getChatMode(): Int
    fun getContentView(): ChatActivityFragmentView
    fun getCurrentChat(): TLRPC.Chat?
    fun getCurrentUser(): TLRPC.User?
    fun getDialogId(): Long
    fun setEmptyView(view: TextView?)
    /**
     * Getter and setter pair: ChatGreetingZone.createEmptyView uses this slot as its run-once
     * guard and fills it last.
     */
    fun getEmptyViewContainer(): FrameLayout?
    fun setEmptyViewContainer(view: FrameLayout?)
    /**
     * Set by createEmptyView only in the greeting branch; in the other branch it is not touched.
     */
    fun getGreetingsViewContainer(): ChatGreetingsView?
    fun setGreetingsViewContainer(view: ChatGreetingsView?)
    fun getGroupedMessagesMap(): LongSparseArray<*>?
    fun getMessages(): ArrayList<MessageObject>?
    fun getMessagesDict(): Array<SparseArray<MessageObject>>?
    fun getPreloadedGreetingsSticker(): TLRPC.Document?
    fun getReplyingQuote(): ChatActivity.ReplyQuote?
    fun getScrimPopupWindow(): ActionBarPopupWindow?
    fun setScrimPopupWindowHideDimOnDismiss(value: Boolean)
    /**
     * Scrim state is only pushed: alpha and the hide-dim flag have no getters here.
     */
    fun setScrimViewAlpha(alpha: Float)
    fun getThemeDelegate(): ThemeDelegate
    fun getUserBlocked(): Boolean
    fun getUserInfo(): TLRPC.UserFull?
    fun isComments(): Boolean
    fun isTopic(): Boolean
    fun getServiceHeight(view: View): Int
    fun getSideMenuWidth(): Int
    fun getSendMessageSuggestionParams(): MessageSuggestionParams?
    fun getSendMonoForumPeerId(): Long
    fun getMessageChatSendParams(): SendMessageChatArguments?
    fun isInScheduleMode(): Boolean
    fun isThreadChat(): Boolean
    fun doOnIdle(runnable: Runnable)
    fun getResourceProvider(): Theme.ResourcesProvider
    /**
     * Themed paint looked up by a String key, may be null; themed colours take an Int key instead.
     */
    fun getThemedPaint(themeKey: String): Paint?
    fun getCurrentAccount(): Int
    fun getMessagesController(): MessagesController
    fun getUserConfig(): UserConfig
    fun getThemedColor(key: Int): Int
    fun getContext(): Context
    fun getNotificationCenter(): NotificationCenter
    fun getFragmentView(): View
    fun getString(resId: Int): String?
    fun sendReaction(messageObject: MessageObject?, visibleReactions: ArrayList<ReactionsLayoutInBubble.VisibleReaction?>?, visibleReaction: ReactionsLayoutInBubble.VisibleReaction?, longpress: Boolean, addToRecent: Boolean, callback: Runnable?)
    /**
     * The screen itself; createEmptyView writes the chosen greeting sticker straight onto it.
     */
    fun chatActivity(): ChatActivity
}
