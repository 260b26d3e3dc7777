/*
 * Defines the link between the field panel and the chat screen. The screen exposes read-only views
 * and chat identity: account, dialog, chat, topic and thread. What the next message carries is
 * held in mutable properties, covering the reply and its quote, the edited message, the forward
 * preview and the found web page, which the panel both reads and writes. Write-only setters take
 * values the panel only pushes back. Calls such as forwardMessages, updateBottomOverlay and
 * hideHints let the panel act on the screen through this interface alone.
 */
package org.sylelin.ui.chat

import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.MessagePreviewParams
import org.sylelin.messenger.MessageSuggestionParams
import org.sylelin.messenger.MessagesController
import org.sylelin.tgnet.TLObject
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ChatActivity
import java.util.ArrayList
import android.content.SharedPreferences
import android.view.View
import android.widget.ImageView
import org.sylelin.ui.ActionBar.ActionBarMenuItem
import org.sylelin.ui.Components.ChatActivityEnterView
import org.sylelin.ui.Components.MentionsContainerView

/**
 * What the field panel (reply, edit and forward strip above the input) reads and calls on the chat screen; ChatFieldPanelHostAdapter implements it over ChatActivity.
 */
interface ChatFieldPanelHost {
    /**
     * Gives the panel the screen itself, for what the other members do not cover.
     */
    fun chatActivity(): ChatActivity
    val currentAccount: Int
    val messagesController: MessagesController
    val actionBar: ActionBar?
    val actionBarSearchFieldVisible: Boolean
    /**
     * Read and written: the panel records here which state it shows.
     */
    var fieldPanelShown: Int
    val chatActivityEnterView: ChatActivityEnterView?
    val chatActivityEnterTopView: View?
    val replyLayout: View?
    val replyCloseImageView: ImageView?
    val mentionContainer: MentionsContainerView?
    val searchItem: ActionBarMenuItem?
    var messagePreviewParams: MessagePreviewParams?
    var editingMessageObject: MessageObject?
    var foundWebPage: TLRPC.WebPage?
    fun setMessageSuggestionParams(value: MessageSuggestionParams?)
    /**
     * The replying message and quote are writable; the quoted album group that goes with them can
     * only be read.
     */
    var replyingMessageObject: MessageObject?
    var replyingQuote: ChatActivity.ReplyQuote?
    val replyingQuoteGroup: MessageObject.GroupedMessages?
    fun setForbidForwardingWithDismiss(value: Boolean)
    val forwardingPreviewView: View?
    val currentChat: TLRPC.Chat?
    val isTopic: Boolean
    val dialogId: Long
    val threadMessageId: Long
    val threadMessageObject: MessageObject?
    val waitingForSendingMessageLoad: Boolean
    fun setTopViewWasVisible(value: Int)
    val pendingLinkSearchString: String?
    fun setFormwardingNameText(value: CharSequence?)
    val topicsTabs: View?
    var showTapForForwardingOptionsHit: Boolean
    /**
     * Both this runnable and the flag above it are writable, so the panel can replace either.
     */
    var tapForForwardingOptionsHitRunnable: Runnable?
    var replyImageLocation: TLRPC.PhotoSize?
    fun setReplyImageLocationObject(value: TLObject?)
    fun setReplyImageSize(value: Int)
    fun setReplyImageCacheType(value: Int)
    fun setReplyImageThumbLocation(value: TLRPC.PhotoSize?)
    fun hideHints(apply: Boolean)
    /**
     * Takes a nullable message and gives its album group or null; getGroup finds a group by id
     * instead.
     */
    fun getValidGroupedMessage(message: MessageObject?): MessageObject.GroupedMessages?
    fun getGroup(groupId: Long): MessageObject.GroupedMessages?
    fun isPeerNoForwards(): Boolean
    fun isForumInViewAsMessagesMode(): Boolean
    fun getTopicId(): Long
    fun updateBottomOverlay()
    /**
     * Forwards at once; the sender-name, notify, scheduled, ttl and effect options are passed on
     * as given.
     */
    fun forwardMessages(messages: ArrayList<MessageObject>?, fromMyName: Boolean, notify: Boolean, scheduled: Boolean, ttl: Int, effectId: Long)
    /**
     * Shared preferences of the given account, not of the current one by default.
     */
    fun mainSettings(account: Int): SharedPreferences
}
