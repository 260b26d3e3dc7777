/*
 * Implements ChatSelectionActionsZoneHost on top of ChatZoneHostAdapter by forwarding to the
 * ChatActivity it is built with, so that activity keeps the actual state. Each getter reads the
 * activity on every access instead of caching, and the setter of each var property writes straight
 * into the activity. Five collection getters report to NullCheckReporter before returning null,
 * the mode ids are fixed numbers, and two methods add a null guard of their own; every other
 * member is a direct pass-through.
 */
package org.sylelin.ui.chat

import android.animation.AnimatorSet
import android.graphics.drawable.Drawable
import android.util.SparseArray
import android.widget.FrameLayout
import android.widget.TextView

import androidx.collection.LongSparseArray

import org.sylelin.messenger.MediaController
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.MessageSuggestionParams
import org.sylelin.messenger.VideoEditedInfo
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.ActionBarMenuItem
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.AnimatedTextView
import org.sylelin.ui.Components.ChatActivityEnterView
import org.sylelin.ui.Components.ChatAttachAlert
import org.sylelin.ui.Components.ChatAvatarContainer
import org.sylelin.ui.Components.ChatNotificationsPopupWrapper
import org.sylelin.ui.Components.ChatThemeBottomSheet
import org.sylelin.ui.Components.MentionsContainerView
import org.sylelin.ui.Components.Reactions.ChatSelectionReactionMenuOverlay
import org.sylelin.ui.Components.SuggestEmojiView
import org.sylelin.ui.Components.UnreadCounterTextView
import org.sylelin.ui.Components.chat.layouts.ChatActivityActionsButtonsLayout
import org.sylelin.ui.Components.chat.layouts.ChatActivityChannelButtonsLayout
import org.sylelin.ui.NullCheckReporter
import org.sylelin.ui.PhotoViewer

/**
 * PropertyName is suppressed for the upper-case MODE_ overrides the interface requires.
 */
@Suppress("LocalVariableName", "PropertyName")
internal class ChatSelectionActionsZoneHostAdapter(
    private val facade: ChatActivity,
) : ChatZoneHostAdapter(facade), ChatSelectionActionsZoneHost {
    override val suggestEmojiPanel: SuggestEmojiView?
        get() = facade.suggestEmojiPanel
    /**
     * Maps to the activity's isInPreviewMode, whose name differs from the interface's.
     */
    override val inPreviewMode: Boolean
        get() = facade.isInPreviewMode

    // Chat mode ids as used by ChatActivity
    override val MODE_PINNED: Int
        get() = 2
    /**
     * These are literals, not read from the activity, so they stay fixed whatever facade.chatMode
     * holds; a chatMode of 3, for example, compares equal to MODE_SAVED.
     */
    override val MODE_SAVED: Int
        get() = 3
    override val MODE_SCHEDULED: Int
        get() = 1
    override val MODE_SUGGESTIONS: Int
        get() = 8
    override val MODE_WELCOME_MESSAGES: Int
        get() = 9
    override var currentUser: TLRPC.User?
        get() = facade.currentUser
        set(value) {
            // Assigns the activity's field directly, so any later read of facade.currentUser sees
            // this value.
            facade.currentUser = value
        }
    override var currentChat: TLRPC.Chat?
        get() = facade.currentChat
        set(value) {
            // Same write-through as currentUser: the chat is replaced on the activity itself.
            facade.currentChat = value
        }

    override val chatInfo: TLRPC.ChatFull?
        get() = facade.chatInfo
    override val userInfo: TLRPC.UserFull?
        get() = facade.userInfo
    override val threadMessageId: Long
        get() = facade.threadMessageId
    override val chatMode: Int
        get() = facade.chatMode
    override val isSubscriberSuggestions: Boolean
        get() = facade.isSubscriberSuggestions
    override val isTopic: Boolean
        get() = facade.isTopic
    override val isComments: Boolean
        get() = facade.isComments
    override val mentionContainer: MentionsContainerView?
        get() = facade.mentionContainer
    override var mentionListAnimation: AnimatorSet?
        get() = facade.mentionListAnimation
        set(value) { facade.mentionListAnimation = value }
    override val bottomOverlay: FrameLayout?
        get() = facade.bottomOverlay
    override val bottomOverlayText: TextView?
        get() = facade.bottomOverlayText
    override val bottomOverlayChatText: UnreadCounterTextView?
        get() = facade.bottomOverlayChatText
    override val bottomOverlayChatWaitsReply: Boolean
        get() = facade.bottomOverlayChatWaitsReply
    override val actionsButtonsLayout: ChatActivityActionsButtonsLayout?
        get() = facade.actionsButtonsLayout
    override val bottomChannelButtonsLayout: ChatActivityChannelButtonsLayout?
        get() = facade.bottomChannelButtonsLayout
    override val chatActivityEnterView: ChatActivityEnterView?
        get() = facade.chatActivityEnterView
    override val chatAttachAlert: ChatAttachAlert?
        get() = facade.chatAttachAlert
    override val chatThemeBottomSheet: ChatThemeBottomSheet?
        get() = facade.chatThemeBottomSheet
    override val themeDelegate: ThemeDelegate?
        get() = facade.themeDelegate
    override val avatarContainer: ChatAvatarContainer?
        get() = facade.avatarContainer
    override val headerItem: ActionBarMenuItem?
        get() = facade.headerItem
    override val clearHistoryItem: ActionBarMenuItem.Item?
        get() = facade.clearHistoryItem
    override val viewAsTopics: ActionBarMenuItem.Item?
        get() = facade.viewAsTopics
    override val closeTopicItem: ActionBarMenuItem.Item?
        get() = facade.closeTopicItem
    /**
     * The activity's field is named muteMenuItem, while the interface calls it muteItem.
     */
    override val muteItem: ActionBarMenuItem.Item?
        get() = facade.muteMenuItem
    override val chatNotificationsPopupWrapper: ChatNotificationsPopupWrapper?
        get() = facade.chatNotificationsPopupWrapper
    override val createGroupCall: Boolean
        get() = facade.createGroupCall
    override val threadMessageObjects: ArrayList<MessageObject?>?
        get() = facade.threadMessageObjects
    /**
     * The elvis operator runs the block only when the activity's map is null; a non-null map is
     * returned as is.
     */
    override val groupedMessagesMap: LongSparseArray<*>?
        get() = facade.groupedMessagesMap ?: run {
            // The report is a side effect only; the getter still yields null afterwards, so
            // callers must handle null as before.
            NullCheckReporter.report("groupedMessagesMap is null")
            null
        }
    /**
     * Same pattern as groupedMessagesMap: on null, one report per access, then null is returned.
     */
    override val selectedMessagesIds: Array<out SparseArray<*>>?
        get() = facade.selectedMessagesIds ?: run {
            NullCheckReporter.report("selectedMessagesIds is null")
            null
        }
    override val selectedMessagesCanCopyIds: Array<out SparseArray<*>>?
        get() = facade.selectedMessagesCanCopyIds ?: run {
            NullCheckReporter.report("selectedMessagesCanCopyIds is null")
            null
        }
    override val selectedMessagesCanStarIds: Array<out SparseArray<*>>?
        get() = facade.selectedMessagesCanStarIds ?: run {
            NullCheckReporter.report("selectedMessagesCanStarIds is null")
            null
        }
    /**
     * Each counter is a direct write to the activity with no bounds or consistency check, so a
     * caller can set any Int, including a negative one.
     */
    override var cantDeleteMessagesCount: Int
        get() = facade.cantDeleteMessagesCount
        set(value) { facade.cantDeleteMessagesCount = value }
    override var canEditMessagesCount: Int
        get() = facade.canEditMessagesCount
        set(value) { facade.canEditMessagesCount = value }
    override var cantForwardMessagesCount: Int
        get() = facade.cantForwardMessagesCount
        set(value) { facade.cantForwardMessagesCount = value }
    override var canForwardMessagesCount: Int
        get() = facade.canForwardMessagesCount
        set(value) { facade.canForwardMessagesCount = value }
    override var canSaveMusicCount: Int
        get() = facade.canSaveMusicCount
        set(value) { facade.canSaveMusicCount = value }
    override var canSaveDocumentsCount: Int
        get() = facade.canSaveDocumentsCount
        set(value) { facade.canSaveDocumentsCount = value }
    override var cantSaveMessagesCount: Int
        get() = facade.cantSaveMessagesCount
        set(value) { facade.cantSaveMessagesCount = value }
    override val selectedMessagesCountTextView: AnimatedTextView?
        get() = facade.selectedMessagesCountTextView
    override var hasUnfavedSelected: Boolean
        get() = facade.hasUnfavedSelected
        set(value) { facade.hasUnfavedSelected = value }

    /**
     * run wraps the assignment so the expression body returns Unit; the set is stored but not
     * started or cancelled.
     */
    override fun setForwardButtonAnimation(animatorSet: AnimatorSet?) =
        run { facade.forwardButtonAnimation = animatorSet }

    override val selectionReactionsOverlay: ChatSelectionReactionMenuOverlay?
        get() = facade.selectionReactionsOverlay
    override val threadMessageObject: MessageObject?
        get() = facade.threadMessageObject
    override val forumTopic: TLRPC.TL_forumTopic?
        get() = facade.forumTopic
    /**
     * Reports and returns null in the same way as the selection arrays.
     */
    override val botInfo: LongSparseArray<*>?
        get() = facade.botInfo ?: run {
            NullCheckReporter.report("botInfo is null")
            null
        }
    override val loadedPinnedMessagesCount: Int
        get() = facade.loadedPinnedMessagesCount
    override val totalPinnedMessagesCount: Int
        get() = facade.totalPinnedMessagesCount
    override val replyingMessageObject: MessageObject?
        get() = facade.replyingMessageObject
    override val replyingQuote: ChatActivity.ReplyQuote?
        get() = facade.replyingQuote
    override val editingMessageObject: MessageObject?
        get() = facade.editingMessageObject
    override val editingMessageObjectReqId: Int
        get() = facade.editingMessageObjectReqId
    override val messageSuggestionParams: MessageSuggestionParams?
        get() = facade.messageSuggestionParams
    /**
     * Writable counter stored on the activity; nothing here checks the value written.
     */
    override var scheduledMessagesCount: Int
        get() = facade.scheduledMessagesCount
        set(value) { facade.scheduledMessagesCount = value }
    override val savedDialogId: Long
        get() = facade.savedDialogId

    override fun updateMessageListAccessibilityVisibility() =
        facade.updateMessageListAccessibilityVisibility()

    override fun createEmptyView(createTextView: Boolean) = facade.createEmptyView(createTextView)

    override fun showTextSelectionHint(messageObject: MessageObject?) =
        facade.showTextSelectionHint(messageObject)

    override val isReport: Boolean
        get() = facade.isReport

    override fun hasSelectedNoforwardsMessage(): Boolean =
        facade.hasSelectedNoforwardsMessage()

    override fun canSendMessageToTopic(messageObject: MessageObject?): Boolean =
        facade.canSendMessageToTopic(messageObject)

    /**
     * Guards against a missing parent activity: when facade.parentActivity is null the call does
     * nothing and no title is set.
     */
    override fun setParentActivityTitle(title: CharSequence?) {
        // Reading parentActivity once into a local means the null check and setTitle act on the
        // same reference.
        val activity = facade.parentActivity
        if (activity != null) activity.setTitle(title)
    }

    override fun updateTopicHeader() = facade.updateTopicHeader()

    override fun getThemedDrawable(drawableKey: String?): Drawable? =
        facade.getThemedDrawable(drawableKey)

    override fun afterMessageSend() = facade.afterMessageSend()

    /**
     * A pure pass-through: the same five arguments go to the activity, and its possibly null
     * result is returned unchanged.
     */
    override fun getPlaceForPhoto(
        messageObject: MessageObject?, fileLocation: TLRPC.FileLocation?, index: Int,
        needPreview: Boolean, closing: Boolean
    ): PhotoViewer.PlaceProviderObject? =
        facade.getPlaceForPhoto(messageObject, fileLocation, index, needPreview, closing)

    override fun sendMedia(
        photoEntry: MediaController.PhotoEntry?,
        videoEditedInfo: VideoEditedInfo?,
        notify: Boolean,
        scheduleDate: Int,
        scheduleRepeatPeriod: Int,
        forceDocument: Boolean,
        payStars: Long
    ) {
        // With a null entry nothing is sent and the caller gets no signal, so the activity's
        // sendMedia only ever receives a non-null entry.
        if (photoEntry == null) return
        // All other arguments, including scheduleDate, scheduleRepeatPeriod and payStars, are
        // passed in the same order, with no range checks here.
        facade.sendMedia(
            photoEntry,
            videoEditedInfo,
            notify,
            scheduleDate,
            scheduleRepeatPeriod,
            forceDocument,
            payStars
        )
    }
}
