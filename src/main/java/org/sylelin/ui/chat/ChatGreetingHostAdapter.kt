/*
 * Implements ChatGreetingHost by forwarding every member to a ChatActivity, so greeting and
 * empty-view code can reach the chat screen's lists, views, theme and account objects through one
 * narrow interface. Getters read the activity's fields at call time and setters write straight
 * back into them, so greeting code and the activity share the same view references. Some getters
 * assert non-null with !! or error(), which turns a missing field into an exception at the call
 * instead of a null for callers to check.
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
 * Holds no state besides the facade reference, so every value is read fresh on each call and
 * nothing goes stale if the activity replaces a view.
 */
class ChatGreetingHostAdapter(private val facade: ChatActivity) : ChatGreetingHost {
    override fun getFilteredMessagesDict(): LongSparseArray<MessageObject>? = facade.filteredMessagesDict
    override fun getAnimatingDocuments(): HashMap<*, *> = facade.animatingDocuments
    /**
     * Setters like this one write into the activity's field, so a view installed here becomes the
     * one the activity itself uses.
     */
    override fun setBigEmptyView(view: ChatBigEmptyView?) { facade.bigEmptyView = view }
    override fun getBlurredViewBottomOffset(): Int = facade.blurredViewBottomOffset
    /**
     * Uses !! so a null adapter throws NullPointerException here; the list view, content view,
     * context and fragment view getters work the same way and must only be called while those
     * fields are set.
     */
    override fun getChatAdapter(): ChatActivityAdapter = facade.chatAdapter!!
    override fun getChatListItemAnimator(): ChatListItemAnimator? = facade.chatListItemAnimator
    override fun getChatListView(): RecyclerListView = facade.chatListView!!
    override fun getChatListViewPaddingTop(): Float = facade.chatListViewPaddingTop
    override fun getChatListViewPaddingVisibleOffset(): Int = facade.chatListViewPaddingVisibleOffset
    override fun getChatMode(): Int = facade.chatMode
    override fun getContentView(): ChatActivityFragmentView = facade.contentView!!
    override fun getCurrentChat(): TLRPC.Chat? = facade.currentChat
    override fun getCurrentUser(): TLRPC.User? = facade.currentUser
    override fun getDialogId(): Long = facade.dialogId
    override fun setEmptyView(view: TextView?) { facade.emptyView = view }
    override fun getEmptyViewContainer(): FrameLayout? = facade.emptyViewContainer
    override fun setEmptyViewContainer(view: FrameLayout?) { facade.emptyViewContainer = view }
    override fun getGreetingsViewContainer(): ChatGreetingsView? = facade.greetingsViewContainer
    override fun setGreetingsViewContainer(view: ChatGreetingsView?) { facade.greetingsViewContainer = view }
    /**
     * Declared nullable but never returns null: when the activity's map is null, error() throws
     * IllegalStateException naming the field. The messages and messagesDict getters below follow
     * the same rule.
     */
    override fun getGroupedMessagesMap(): LongSparseArray<*>? = facade.groupedMessagesMap ?: error("groupedMessagesMap is null")
    override fun getMessages(): ArrayList<MessageObject>? = facade.messages ?: error("messages is null")
    override fun getMessagesDict(): Array<SparseArray<MessageObject>>? = facade.messagesDict ?: error("messagesDict is null")
    override fun getPreloadedGreetingsSticker(): TLRPC.Document? = facade.preloadedGreetingsSticker
    override fun getReplyingQuote(): ChatActivity.ReplyQuote? = facade.replyingQuote
    override fun getScrimPopupWindow(): ActionBarPopupWindow? = facade.scrimPopupWindow
    override fun setScrimPopupWindowHideDimOnDismiss(value: Boolean) { facade.scrimPopupWindowHideDimOnDismiss = value }
    override fun setScrimViewAlpha(alpha: Float) { facade.setScrimViewAlpha(alpha) }
    override fun getThemeDelegate(): ThemeDelegate = facade.themeDelegate
    override fun getUserBlocked(): Boolean = facade.userBlocked
    override fun getUserInfo(): TLRPC.UserFull? = facade.userInfo
    override fun isComments(): Boolean = facade.isComments
    override fun isTopic(): Boolean = facade.isTopic
    override fun getServiceHeight(view: View): Int = facade.getServiceHeight(view)
    override fun getSideMenuWidth(): Int = facade.sideMenuWidth
    override fun getSendMessageSuggestionParams(): MessageSuggestionParams? = facade.messageSuggestionParams
    override fun getSendMonoForumPeerId(): Long = facade.sendMonoForumPeerId
    override fun getMessageChatSendParams(): SendMessageChatArguments? = facade.messageChatSendParams
    override fun isInScheduleMode(): Boolean = facade.isInScheduleMode
    override fun isThreadChat(): Boolean = facade.isThreadChat
    override fun doOnIdle(runnable: Runnable) = facade.doOnIdle(runnable)
    /**
     * Prefers the activity's own resourceProvider and falls back to the theme delegate when it is
     * null. The elvis type-checks only because ThemeDelegate is itself a Theme.ResourcesProvider,
     * so callers always get a non-null provider.
     */
    override fun getResourceProvider(): Theme.ResourcesProvider = facade.resourceProvider ?: facade.themeDelegate
    override fun getThemedPaint(themeKey: String): Paint? = facade.getThemedPaint(themeKey)
    override fun getCurrentAccount(): Int = facade.currentAccount
    override fun getMessagesController(): MessagesController = facade.messagesController
    override fun getUserConfig(): UserConfig = facade.userConfig
    override fun getThemedColor(key: Int): Int = facade.getThemedColor(key)
    override fun getContext(): Context = facade.context!!
    override fun getNotificationCenter(): NotificationCenter = facade.notificationCenter
    override fun getFragmentView(): View = facade.fragmentView!!
    override fun getString(resId: Int): String? = facade.getString(resId)
    /**
     * Passes all six arguments to the activity's sendReaction unchanged and in the same order.
     */
    override fun sendReaction(messageObject: MessageObject?, visibleReactions: ArrayList<ReactionsLayoutInBubble.VisibleReaction?>?, visibleReaction: ReactionsLayoutInBubble.VisibleReaction?, longpress: Boolean, addToRecent: Boolean, callback: Runnable?) {
        facade.sendReaction(messageObject, visibleReactions, visibleReaction, longpress, addToRecent, callback)
    }
    /**
     * Exposes the wrapped activity itself for callers that need members the interface lacks.
     */
    override fun chatActivity(): ChatActivity = facade
}
