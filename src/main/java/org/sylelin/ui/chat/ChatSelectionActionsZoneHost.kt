/*
 * Declares what the chat screen's selection and actions code may read and change, on top of the
 * ChatZoneHost members it restates with override. It covers header and bottom-bar views, the chat
 * mode ids, peer, thread and topic state, reply and edit state, the selection collections with
 * their counters, and a few screen operations. Most members are nullable, so a caller has to
 * handle a missing view or missing state itself. The current user and chat, the mention animation
 * and several counters are var, so a caller can write values back.
 * ChatSelectionActionsZoneHostAdapter implements it by forwarding to a ChatActivity.
 */
package org.sylelin.ui.chat

import android.animation.AnimatorSet
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.SparseArray
import android.widget.FrameLayout
import android.widget.TextView

import androidx.collection.LongSparseArray

import org.sylelin.messenger.AccountInstance
import org.sylelin.messenger.ContactsController
import org.sylelin.messenger.MediaController
import org.sylelin.messenger.MediaDataController
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.MessageSuggestionParams
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.SendMessageChatArguments
import org.sylelin.messenger.VideoEditedInfo
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.ActionBar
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
import org.sylelin.ui.PhotoViewer

/**
 * Members marked override restate ChatZoneHost ones; each member declared only here is implemented
 * in ChatSelectionActionsZoneHostAdapter by reading or writing the matching ChatActivity member.
 */
interface ChatSelectionActionsZoneHost : ChatZoneHost {
    val actionsButtonsLayout: ChatActivityActionsButtonsLayout?
    val bottomChannelButtonsLayout: ChatActivityChannelButtonsLayout?
    val chatActivityEnterView: ChatActivityEnterView?

    val avatarContainer: ChatAvatarContainer?

    val headerItem: ActionBarMenuItem?

    val clearHistoryItem: ActionBarMenuItem.Item?

    val viewAsTopics: ActionBarMenuItem.Item?

    val closeTopicItem: ActionBarMenuItem.Item?

    val muteItem: ActionBarMenuItem.Item?

    val chatNotificationsPopupWrapper: ChatNotificationsPopupWrapper?

    val chatThemeBottomSheet: ChatThemeBottomSheet?

    val MODE_SCHEDULED: Int

    /**
     * The MODE_ ids are meant for comparison with chatMode; the adapter fixes them at scheduled 1,
     * pinned 2, saved 3, suggestions 8 and welcome messages 9, so chatMode == MODE_PINNED holds
     * exactly when chatMode is 2.
     */
    val MODE_PINNED: Int

    val MODE_SAVED: Int

    val MODE_SUGGESTIONS: Int

    val MODE_WELCOME_MESSAGES: Int

    /**
     * Writable: the adapter stores a value set here straight on the activity, so the activity
     * itself then holds it.
     */
    var currentUser: TLRPC.User?

    var currentChat: TLRPC.Chat?

    val chatInfo: TLRPC.ChatFull?

    val userInfo: TLRPC.UserFull?

    override val topicId: Long

    val savedDialogId: Long

    override val sendMonoForumPeerId: Long

    /**
     * Writable so a caller can keep its running AnimatorSet on the activity; the adapter's setter
     * only assigns, so it neither cancels nor starts the set it replaces.
     */
    val mentionContainer: MentionsContainerView?

    var mentionListAnimation: AnimatorSet?

    override val accountInstance: AccountInstance?

    val suggestEmojiPanel: SuggestEmojiView?

    val chatMode: Int

    override val contactsController: ContactsController?

    override val context: Context?

    override val currentAccount: Int

    override val mediaDataController: MediaDataController?

    override val messagesController: MessagesController?

    override val parentActivity: Activity?

    override val chatActivity: ChatActivity?

    val chatAttachAlert: ChatAttachAlert?

    override val messageChatSendParams: SendMessageChatArguments?

    override val sendMessageSuggestionParams: MessageSuggestionParams?

    override fun showDialog(dialog: Dialog?): Dialog?

    override val isPeerNoForwards: Boolean

    override val isKeyboardVisible: Boolean

    override val isThreadChat: Boolean

    override val dialog_id: Long

    override fun updateVisibleRows()

    /**
     * The bottom overlay views are nullable and may be absent on a given screen, so callers check
     * before touching them.
     */
    val bottomOverlay: FrameLayout?

    val bottomOverlayText: TextView?

    val bottomOverlayChatText: UnreadCounterTextView?

    val bottomOverlayChatWaitsReply: Boolean

    override fun fillEditingMediaWithCaption(caption: CharSequence?, result: ArrayList<TLRPC.MessageEntity?>?)

    override fun processSelectedAttach(which: Int)

    val selectedMessagesCountTextView: AnimatedTextView?

    var hasUnfavedSelected: Boolean

    /**
     * Write-only: there is no matching getter here, and the adapter just stores the set on the
     * activity without starting or cancelling anything.
     */
    fun setForwardButtonAnimation(animatorSet: AnimatorSet?)

    override fun createActionMode()

    val selectionReactionsOverlay: ChatSelectionReactionMenuOverlay?

    override fun hideActionMode()

    /**
     * Both the key and the result are nullable, so a caller must cope with getting no drawable
     * back.
     */
    fun getThemedDrawable(drawableKey: String?): Drawable?

    override fun getThemedColor(key: Int): Int

    override val threadMessage: MessageObject?

    override fun updatePinnedMessageView(animated: Boolean)

    /**
     * A separate member from threadMessage and threadMessageObject; each one is read from the
     * activity on its own.
     */
    val threadMessageId: Long

    override fun updateScheduledInterface(notify: Boolean)

    val threadMessageObject: MessageObject?

    val forumTopic: TLRPC.TL_forumTopic?

    val botInfo: LongSparseArray<*>?

    val loadedPinnedMessagesCount: Int

    /**
     * Only readable here: nothing in this interface updates the loaded or total pinned counts.
     */
    val totalPinnedMessagesCount: Int

    val replyingMessageObject: MessageObject?

    val replyingQuote: ChatActivity.ReplyQuote?

    val editingMessageObject: MessageObject?

    val editingMessageObjectReqId: Int

    /**
     * Distinct from sendMessageSuggestionParams; the adapter reads this one from the activity's
     * messageSuggestionParams.
     */
    val messageSuggestionParams: MessageSuggestionParams?

    var scheduledMessagesCount: Int

    val isSubscriberSuggestions: Boolean

    val isTopic: Boolean

    val isComments: Boolean

    fun afterMessageSend()

    val inPreviewMode: Boolean

    val createGroupCall: Boolean

    /**
     * The collections below can be null; apart from threadMessageObjects, the adapter also reports
     * each null through NullCheckReporter. Their element types are star-projected, so callers cast
     * the entries themselves.
     */
    val threadMessageObjects: ArrayList<MessageObject?>?

    val groupedMessagesMap: LongSparseArray<*>?

    val selectedMessagesIds: Array<out SparseArray<*>>?

    val selectedMessagesCanCopyIds: Array<out SparseArray<*>>?

    val selectedMessagesCanStarIds: Array<out SparseArray<*>>?

    var cantDeleteMessagesCount: Int

    /**
     * The selection counters are plain writable ints kept on the activity; nothing here keeps them
     * in step with the selected collections or bounds their range.
     */
    var canEditMessagesCount: Int

    var cantForwardMessagesCount: Int

    var canForwardMessagesCount: Int

    var canSaveMusicCount: Int

    var canSaveDocumentsCount: Int

    var cantSaveMessagesCount: Int

    val themeDelegate: ThemeDelegate?

    override val actionBar: ActionBar?

    fun createEmptyView(createTextView: Boolean)

    fun updateMessageListAccessibilityVisibility()

    val isReport: Boolean

    fun hasSelectedNoforwardsMessage(): Boolean

    fun canSendMessageToTopic(messageObject: MessageObject?): Boolean

    /**
     * The adapter does nothing when the activity has no parent activity, so the title may stay
     * unchanged.
     */
    fun setParentActivityTitle(title: CharSequence?)

    fun updateTopicHeader()

    fun showTextSelectionHint(messageObject: MessageObject?)

    /**
     * May return null; the adapter passes all five arguments to the activity unchanged.
     */
    fun getPlaceForPhoto(
        messageObject: MessageObject?, fileLocation: TLRPC.FileLocation?, index: Int,
        needPreview: Boolean, closing: Boolean
    ): PhotoViewer.PlaceProviderObject?

    fun sendMedia(
        photoEntry: MediaController.PhotoEntry?, videoEditedInfo: VideoEditedInfo?,
        notify: Boolean, scheduleDate: Int,
        scheduleRepeatPeriod: Int, forceDocument: Boolean, payStars: Long
    )
}
