/*
 * Declares what the draft and reply flow uses from the chat screen: chat identity and controllers,
 * the enter view, reply and quote state, list and header views, and panel, hint and playlist
 * operations. Only replyingMessageObject and replyingQuote are declared as var; every other write
 * goes through a setter method such as setMessageSuggestionParams or setScrollToVideo.
 * ChatDraftHostAdapter implements each member by forwarding it to a single ChatActivity.
 */
package org.sylelin.ui.chat

import android.os.Bundle
import org.sylelin.messenger.MediaDataController
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.MessagePreviewParams
import org.sylelin.messenger.MessageSuggestionParams
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.UserConfig
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.INavigationLayout
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.ChatActivityEnterView
import org.sylelin.ui.Components.ChatAvatarContainer
import org.sylelin.ui.Components.HintView

/**
 * ChatActivity'nin taslak/yanıt akışına açtığı dar yüzey.
 */
internal interface ChatDraftHost {

    // ── chat state / domain ──
    val currentAccount: Int
    /**
     * Declared alongside dialog_id below, but the adapter reads the two from separate ChatActivity
     * properties, so keep each caller on the one it already uses.
     */
    val dialogId: Long
    val topicId: Long
    val savedDialogId: Long
    val currentChat: TLRPC.Chat?
    val userConfig: UserConfig
    val chatMode: Int
    val isForumInViewAsMessagesMode: Boolean
    val messagesController: MessagesController
    val mediaDataController: MediaDataController

    // ── view state ──
    val chatActivityEnterView: ChatActivityEnterView
    fun hideFieldPanel(animated: Boolean)

    // ── draft reply state (set edilir) ──
    var replyingMessageObject: MessageObject?
    var replyingQuote: ChatActivity.ReplyQuote?
    val replyingQuoteGroup: MessageObject.GroupedMessages?
    fun setMessageSuggestionParams(value: MessageSuggestionParams?)

    // ── reply/quote akışı dokunduğu view dünyası ──
    val chatAdapter: ChatActivityAdapter?
    val chatListView: ChatListRecyclerView?
    val avatarContainer: ChatAvatarContainer?
    val noSoundHintView: HintView?
    val messagePreviewParams: MessagePreviewParams?

    // ── ChatActivity erişimleri ──
    val activity: ChatActivity
    val actionBar: ActionBar?
    val arguments: Bundle?
    val parentLayout: INavigationLayout?
    val threadMessageId: Long
    /**
     * Non-null in this interface, and the adapter throws IllegalStateException when the screen's
     * own list is null, so callers need no null check here.
     */
    val messages: ArrayList<MessageObject>
    val dialog_id: Long
    val threadMessageObject: MessageObject?

    fun getGroup(groupedId: Long): MessageObject.GroupedMessages?
    fun setScrollToVideo(value: Boolean)
    fun showFieldPanelForReply(messageObject: MessageObject)
    fun showFieldPanelForReplyQuote(messageObject: MessageObject, replyQuote: ChatActivity.ReplyQuote)
    fun updateBottomOverlay()
    fun fallbackFieldPanel()
    fun hideHints(animated: Boolean)
    /**
     * The adapter passes startFromMessage and playInOrder to the screen unchanged and hands back
     * the list it gets.
     */
    fun createVoiceMessagesPlaylist(startFromMessage: MessageObject, playInOrder: Boolean): ArrayList<MessageObject>
}
