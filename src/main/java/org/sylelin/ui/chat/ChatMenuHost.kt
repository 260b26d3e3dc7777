package org.sylelin.ui.chat

import android.text.style.CharacterStyle
import android.util.SparseArray
import android.view.View

import androidx.recyclerview.widget.GridLayoutManagerFixed

import org.sylelin.messenger.ChatObject
import org.sylelin.messenger.MessageObject
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.ActionBarMenuSubItem
import org.sylelin.ui.ActionBar.ActionBarPopupWindow
import org.sylelin.ui.Adapters.MessagesSearchAdapter
import org.sylelin.ui.Cells.ChatMessageCell
import org.sylelin.ui.Components.AnimatedTextView
import org.sylelin.ui.Components.Bulletin
import org.sylelin.ui.Components.ChatActivityEnterView
import org.sylelin.ui.Components.FragmentContextView
import org.sylelin.ui.Components.HintView2
import org.sylelin.ui.Components.MentionsContainerView
import org.sylelin.ui.Components.Reactions.ReactionsLayoutInBubble
import org.sylelin.ui.Components.SuggestEmojiView
import org.sylelin.ui.Components.UndoView
import org.sylelin.ui.Components.blur3.BlurredBackgroundDrawableViewFactory
import org.sylelin.ui.Components.chat.ChatActivityBottomViewsVisibilityController
import org.sylelin.ui.Components.chat.layouts.ChatActivityActionsButtonsLayout
import org.sylelin.ui.Components.chat.layouts.ChatActivityChannelButtonsLayout

/**
 * Host surface used by the chat message menu and selection actions.
 */
internal interface ChatMenuHost : ChatZoneHost {
    // Identity / chat meta
    val chatMode: Int
    val mergeDialogId: Long
    val isTopic: Boolean
    val currentUser: TLRPC.User?
    val currentChat: TLRPC.Chat?
    val isInsideContainer: Boolean
    val contentView: ChatActivityFragmentView?
    val chatListView: ChatListRecyclerView

    // Composer
    val chatActivityEnterView: ChatActivityEnterView?

    val isReport: Boolean

    // Scrim popup chrome
    fun setScrimPopupX(value: Int)
    /**
     * X and Y are set separately; the popup position needs both calls.
     */
    fun setScrimPopupY(value: Int)

    val chatInfo: TLRPC.ChatFull?
    val userInfo: TLRPC.UserFull?
    val threadMessageId: Long
    /**
     * Element type is unchecked, so readers must cast the elements themselves.
     */
    val threadMessageObjects: ArrayList<*>
    /**
     * Each array slot holds a separate SparseArray keyed by message id, and a slot may be null.
     */
    val messagesDict: Array<out SparseArray<MessageObject>?>
    val pinnedMessageObjects: HashMap<Int, MessageObject>
    /**
     * Writable so menu code can swap the message the popup acts on; selectedObjectGroup sits
     * beside it for album selections.
     */
    var selectedObject: MessageObject?
    var selectedObjectGroup: MessageObject.GroupedMessages?
    val groupCall: ChatObject.Call?
    val chatLayoutManager: GridLayoutManagerFixed?
    val scrimBlur3Factory: BlurredBackgroundDrawableViewFactory?
    var scrimPopupWindow: ActionBarPopupWindow?
    var scrimPopupWindowItems: Array<ActionBarMenuSubItem>?
    var scrimPopupWindowHideDimOnDismiss: Boolean
    /**
     * Nullable, so callers must handle the case where no context view exists.
     */
    val fragmentContextView: FragmentContextView?
    val bottomOverlayChatWaitsReply: Boolean

    // — methods —
    fun setForwardingMessageGroup(group: MessageObject.GroupedMessages?)
    fun setForwardingMessage(message: MessageObject?)
    /**
     * Two overloads exist: one dims behind a given view, the other only toggles the dim.
     */
    fun dimBehindView(view: View, dim: Boolean)
    fun dimBehindView(dim: Boolean)
    /**
     * Option is a plain int code that the host interprets.
     */
    fun processSelectedOption(option: Int)
    fun showChatThemeBottomSheet()
    fun setSelectedObjectToEditCaption(message: MessageObject?)
    fun updateFilteredMessages(newMessages: Boolean)

    /**
     * Returns a Boolean, so callers can tell whether the revert option was handled.
     */
    fun showWelcomeMessageRevertOption(message: MessageObject?): Boolean
    /**
     * canUndo is passed in so the caller decides whether the selection change can be undone.
     */
    fun addToSelectedMessages(messageObject: MessageObject?, canUndo: Boolean)
    /** Bulletin about the message-seen privacy setting. */
    var messageSeenPrivacyBulletin: Bulletin?
    val suggestEmojiPanel: SuggestEmojiView
    /**
     * Started comes in as a flag and cell may be null, so URL handling cannot rely on a cell being
     * present.
     */
    fun didPressMessageUrl(
        span: CharacterStyle?,
        started: Boolean,
        message: MessageObject,
        cell: ChatMessageCell?,
    )
    val themeDelegate: ThemeDelegate

    val chatAdapter: ChatActivityAdapter?
    val messagesSearchAdapter: MessagesSearchAdapter?
    val mentionContainer: MentionsContainerView?
    val searchingReaction: ReactionsLayoutInBubble.VisibleReaction?
    val selectedMessagesIds: Array<out SparseArray<MessageObject>?>
    /**
     * Tracks the selected messages that allow copying, kept separately from the full selection.
     */
    val selectedMessagesCanCopyIds: Array<out SparseArray<MessageObject>?>
    /**
     * Tracks the selected messages that can be starred, with the same slot layout as the other
     * selection arrays.
     */
    val selectedMessagesCanStarIds: Array<out SparseArray<MessageObject>?>
    val inBubbleMode: Boolean
    val bottomViewsVisibilityController: ChatActivityBottomViewsVisibilityController?
    val selectedMessagesCountTextView: AnimatedTextView
    /**
     * Also untyped, so elements need casting before use.
     */
    val actionModeViews: ArrayList<*>
    val actionsButtonsLayout: ChatActivityActionsButtonsLayout?
    val bottomChannelButtonsLayout: ChatActivityChannelButtonsLayout?
    val undoView: UndoView?
    val topUndoView: UndoView?
    val factCheckHint: HintView2?
    var createGroupCall: Boolean
    /** Updates the delete menu item. */
    val updateDeleteItemRunnable: Runnable
    /**
     * Accepts null, so the delete item reference can be cleared.
     */
    fun setMenuDeleteItem(item: ActionBarMenuSubItem?)
}
