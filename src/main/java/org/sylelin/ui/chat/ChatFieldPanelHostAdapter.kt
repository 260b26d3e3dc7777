/*
 * Implements ChatFieldPanelHost by forwarding each property and call straight to the wrapped
 * ChatActivity. This lets the field panel code read and change reply, edit, forward, web page
 * preview and reply-image state without holding the activity type directly. No value is cached:
 * getters read the activity at the moment of the call and setters write through, so the panel and
 * the activity see the same state. Several fields are exposed only through setX methods rather
 * than mutable properties, which makes them write-only from the panel's side. The settings lookup
 * is the one member that goes to MessagesController by account number instead of through the
 * activity.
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

/**
 * Holds no state besides the activity reference, so several adapters over one activity are views
 * onto the same fields.
 */
internal class ChatFieldPanelHostAdapter(
    private val facade: ChatActivity,
) : ChatFieldPanelHost {
    override fun chatActivity(): ChatActivity = facade

    override val currentAccount: Int get() = facade.currentAccount
    override val messagesController: MessagesController get() = facade.messagesController
    override val actionBar: ActionBar? get() = facade.actionBar
    /**
     * Reports false, not an error, when the activity has no action bar.
     */
    override val actionBarSearchFieldVisible: Boolean
        get() = facade.actionBar?.isSearchFieldVisible ?: false
    /**
     * Writes from the panel land directly on the activity field, so other activity code reading
     * fieldPanelShown sees the change at once.
     */
    override var fieldPanelShown: Int
        get() = facade.fieldPanelShown
        set(value) { facade.fieldPanelShown = value }
    override val chatActivityEnterView get() = facade.chatActivityEnterView
    override val chatActivityEnterTopView get() = facade.chatActivityEnterTopView
    override val replyLayout get() = facade.replyLayout
    override val replyCloseImageView get() = facade.replyCloseImageView
    override val mentionContainer get() = facade.mentionContainer
    override val searchItem get() = facade.searchItem
    override var messagePreviewParams: MessagePreviewParams?
        get() = facade.messagePreviewParams
        set(value) { facade.messagePreviewParams = value }
    override var editingMessageObject: MessageObject?
        get() = facade.editingMessageObject
        set(value) { facade.editingMessageObject = value }
    override var foundWebPage: TLRPC.WebPage?
        get() = facade.foundWebPage
        set(value) { facade.foundWebPage = value }
    /**
     * Write-only: the panel can set suggestion parameters but has no getter for them here.
     */
    override fun setMessageSuggestionParams(value: MessageSuggestionParams?) { facade.messageSuggestionParams = value }
    override var replyingMessageObject: MessageObject?
        get() = facade.replyingMessageObject
        set(value) { facade.replyingMessageObject = value }
    override var replyingQuote: ChatActivity.ReplyQuote?
        get() = facade.replyingQuote
        set(value) { facade.replyingQuote = value }
    override val replyingQuoteGroup get() = facade.replyingQuoteGroup
    override fun setForbidForwardingWithDismiss(value: Boolean) { facade.forbidForwardingWithDismiss = value }
    override val forwardingPreviewView get() = facade.forwardingPreviewView
    override val currentChat get() = facade.currentChat
    override val isTopic get() = facade.isTopic
    /**
     * Bridges the activity's dialog_id field to the host's dialogId name.
     */
    override val dialogId get() = facade.dialog_id
    override val threadMessageId get() = facade.threadMessageId
    override val threadMessageObject get() = facade.threadMessageObject
    override val waitingForSendingMessageLoad get() = facade.waitingForSendingMessageLoad
    override fun setTopViewWasVisible(value: Int) { facade.topViewWasVisible = value }
    override val pendingLinkSearchString get() = facade.pendingLinkSearchString
    override fun setFormwardingNameText(value: CharSequence?) { facade.setFormwardingNameText(value) }
    override val topicsTabs get() = facade.topicsTabs
    override var showTapForForwardingOptionsHit: Boolean
        get() = facade.showTapForForwardingOptionsHit
        set(value) { facade.showTapForForwardingOptionsHit = value }
    override var tapForForwardingOptionsHitRunnable: Runnable?
        get() = facade.tapForForwardingOptionsHitRunnable
        set(value) { facade.tapForForwardingOptionsHitRunnable = value }
    /**
     * The reply image location is readable and writable, while the matching object, size, cache
     * type and thumbnail location below are only settable, so the panel cannot read those back
     * through this host.
     */
    override var replyImageLocation: TLRPC.PhotoSize?
        get() = facade.replyImageLocation
        set(value) { facade.replyImageLocation = value }
    override fun setReplyImageLocationObject(value: TLObject?) { facade.replyImageLocationObject = value }
    override fun setReplyImageSize(value: Int) { facade.replyImageSize = value }
    override fun setReplyImageCacheType(value: Int) { facade.replyImageCacheType = value }
    override fun setReplyImageThumbLocation(value: TLRPC.PhotoSize?) { facade.replyImageThumbLocation = value }

    override fun hideHints(apply: Boolean) { facade.hideHints(apply) }
    override fun getValidGroupedMessage(message: MessageObject?) =
        facade.getValidGroupedMessage(message)
    /**
     * Looks the id up in the activity's grouped-message map, giving null for an id that is not
     * present.
     */
    override fun getGroup(groupId: Long) =
        facade.groupedMessagesMap[groupId]
    override fun isPeerNoForwards() = facade.isPeerNoForwards
    override fun isForumInViewAsMessagesMode() = facade.isForumInViewAsMessagesMode
    override fun getTopicId() = facade.topicId
    override fun updateBottomOverlay() = facade.updateBottomOverlay()
    /**
     * Passes all six arguments unchanged and returns whatever the activity's forwardMessages
     * returns.
     */
    override fun forwardMessages(messages: ArrayList<MessageObject>?, fromMyName: Boolean, notify: Boolean, scheduled: Boolean, ttl: Int, effectId: Long) =
        facade.forwardMessages(messages, fromMyName, notify, scheduled, ttl, effectId)

    /**
     * Ignores the wrapped activity and asks MessagesController for the main settings of the given
     * account, which need not equal currentAccount.
     */
    override fun mainSettings(account: Int) = MessagesController.getMainSettings(account)
}
