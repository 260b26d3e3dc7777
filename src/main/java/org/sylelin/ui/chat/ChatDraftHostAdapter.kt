/*
 * Implements ChatDraftHost as a thin pass-through over one ChatActivity. Each getter reads the
 * matching facade member at the moment of use, and each setter or method writes to or calls that
 * member, so nothing is cached and every value reflects the screen's current state. Two getters,
 * messages and chatActivityEnterView, turn a null on the screen into an IllegalStateException
 * instead of handing null on.
 */
package org.sylelin.ui.chat

import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.MessageSuggestionParams
import org.sylelin.messenger.UserConfig
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.ChatActivityEnterView
import org.sylelin.ui.Components.ChatAvatarContainer
import org.sylelin.ui.Components.HintView

internal class ChatDraftHostAdapter(private val facade: ChatActivity) : ChatDraftHost {

    override val currentAccount: Int
        get() = facade.currentAccount

    override val userConfig: UserConfig
        get() = facade.userConfig

    /**
     * Properties written without a type take the facade member's type, and that type must still
     * fit the interface declaration for the override to compile.
     */
    override val actionBar
        get() = facade.actionBar

    override val parentLayout
        get() = facade.parentLayout

    /**
     * Returns the facade itself, so a caller holding this host can reach every public ChatActivity
     * member, not only those listed in the interface.
     */
    override val activity
        get() = facade

    override val arguments
        get() = facade.arguments

    override val chatMode: Int
        get() = facade.chatMode

    override val dialog_id: Long
        get() = facade.dialog_id

    /**
     * Both accessors go straight to the facade, so setting null here clears the screen's reply
     * message with no further step in this class.
     */
    override var replyingMessageObject: MessageObject?
        get() = facade.replyingMessageObject
        set(value) { facade.replyingMessageObject = value }


    override var replyingQuote: ChatActivity.ReplyQuote?
        get() = facade.replyingQuote
        set(value) { facade.replyingQuote = value }


    override val replyingQuoteGroup: MessageObject.GroupedMessages?
        get() = facade.replyingQuoteGroup

    override val threadMessageId: Long
        get() = facade.threadMessageId

    override val threadMessageObject: MessageObject?
        get() = facade.threadMessageObject

    /**
     * checkNotNull runs on every read, so a null list fails at the first access with the message
     * below rather than later at a use site.
     */
    override val messages: ArrayList<MessageObject>
        get() = checkNotNull(facade.messages) { "messages is null" }

    override val messagesController
        get() = facade.messagesController

    override val mediaDataController
        get() = facade.mediaDataController

    override val chatAdapter: ChatActivityAdapter?
        get() = facade.chatAdapter

    override val chatListView: ChatListRecyclerView?
        get() = facade.chatListView

    override val avatarContainer: ChatAvatarContainer?
        get() = facade.avatarContainer

    override val noSoundHintView: HintView?
        get() = facade.noSoundHintView

    /**
     * Same check without a custom message, so the thrown exception reads Required value was null.
     */
    override val chatActivityEnterView: ChatActivityEnterView
        get() = checkNotNull(facade.chatActivityEnterView)

    override val currentChat
        get() = facade.currentChat

    override val messagePreviewParams
        get() = facade.messagePreviewParams

    override fun setMessageSuggestionParams(value: MessageSuggestionParams?) {
        facade.messageSuggestionParams = value
    }

    override fun setScrollToVideo(value: Boolean) {
        facade.scrollToVideo = value
    }

    /**
     * Reads facade.dialogId, which is a different member from the dialog_id read above.
     */
    override val dialogId: Long
        get() = facade.dialogId

    override val topicId: Long
        get() = facade.topicId

    override val savedDialogId: Long
        get() = facade.savedDialogId

    override val isForumInViewAsMessagesMode: Boolean
        get() = facade.isForumInViewAsMessagesMode

    /**
     * The result is nullable and passed on unchanged, so callers must handle null.
     */
    override fun getGroup(groupedId: Long): MessageObject.GroupedMessages? {
        return facade.getGroup(groupedId)
    }

    override fun hideFieldPanel(animated: Boolean) {
        facade.hideFieldPanel(animated)
    }

    override fun showFieldPanelForReply(messageObject: MessageObject) {
        facade.showFieldPanelForReply(messageObject)
    }

    override fun showFieldPanelForReplyQuote(messageObject: MessageObject, replyQuote: ChatActivity.ReplyQuote) {
        facade.showFieldPanelForReplyQuote(messageObject, replyQuote)
    }

    override fun updateBottomOverlay() {
        facade.updateBottomOverlay()
    }

    override fun fallbackFieldPanel() {
        facade.fallbackFieldPanel()
    }

    override fun hideHints(animated: Boolean) {
        facade.hideHints(animated)
    }

    override fun createVoiceMessagesPlaylist(startFromMessage: MessageObject, playInOrder: Boolean): ArrayList<MessageObject> {
        return facade.createVoiceMessagesPlaylist(startFromMessage, playInOrder)
    }
}
