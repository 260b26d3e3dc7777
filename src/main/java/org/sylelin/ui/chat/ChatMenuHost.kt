/*
 * Declares the contract that the chat message menu and selection actions use to reach their host
 * screen, on top of ChatZoneHost. Reads cover chat identity and metadata, the message
 * dictionaries, the current selection, the per-kind selection arrays and many bottom, undo and
 * hint views. Writes cover the scrim popup window, its items, its position and its dim-on-dismiss
 * flag. Operations include forwarding, dimming, running a chosen menu option and refreshing the
 * delete item. Most view getters are nullable, so implementations may answer null while a view
 * does not exist.
 */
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
    fun getChatMode(): Int
    fun getMergeDialogId(): Long
    fun isTopic(): Boolean
    fun getCurrentUser(): TLRPC.User?
    fun getCurrentChat(): TLRPC.Chat?
    fun isInsideContainer(): Boolean
    fun getContentView(): ChatActivityFragmentView?
    fun getChatListView(): ChatListRecyclerView

    // Composer
    fun getChatActivityEnterView(): ChatActivityEnterView?

    fun isReport(): Boolean

    // Scrim popup chrome
    fun setScrimPopupX(value: Int)
    fun setScrimPopupY(value: Int)

    fun getChatInfo(): TLRPC.ChatFull?
    fun getUserInfo(): TLRPC.UserFull?
    fun getThreadMessageId(): Long
    fun getThreadMessageObjects(): ArrayList<*>?
    fun getMessagesDict(): Array<out SparseArray<MessageObject>?>
    fun getPinnedMessageObjects(): HashMap<Int, MessageObject>
    fun getSelectedObject(): MessageObject?
    fun setSelectedObject(value: MessageObject)
    fun getSelectedObjectGroup(): MessageObject.GroupedMessages?
    fun setSelectedObjectGroup(value: MessageObject.GroupedMessages)
    fun getGroupCall(): ChatObject.Call?
    fun getChatLayoutManager(): GridLayoutManagerFixed?
    fun getScrimBlur3Factory(): BlurredBackgroundDrawableViewFactory?
    fun getScrimPopupWindow(): ActionBarPopupWindow?
    fun setScrimPopupWindow(value: ActionBarPopupWindow?)
    fun getScrimPopupWindowItems(): Array<ActionBarMenuSubItem?>?
    fun setScrimPopupWindowItems(value: Array<ActionBarMenuSubItem?>?)
    fun getScrimPopupWindowHideDimOnDismiss(): Boolean
    fun setScrimPopupWindowHideDimOnDismiss(value: Boolean)
    fun getFragmentContextView(): FragmentContextView?
    fun getBottomOverlayChatWaitsReply(): Boolean

    // — methods —
    fun setForwardingMessageGroup(group: MessageObject.GroupedMessages)
    fun setForwardingMessage(message: MessageObject)
    /**
     * Two overloads: this one names the view to dim behind, which may be null, and the next one
     * only toggles dimming.
     */
    fun dimBehindView(view: View?, dim: Boolean)
    fun dimBehindView(dim: Boolean)
    /**
     * Takes a plain int option code, and the implementation decides what each code does.
     */
    fun processSelectedOption(option: Int)
    fun showChatThemeBottomSheet()
    fun setSelectedObjectToEditCaption(message: MessageObject)
    fun updateFilteredMessages(newMessages: Boolean)

    fun showWelcomeMessageRevertOption(message: MessageObject): Boolean
    fun addToSelectedMessages(messageObject: MessageObject, canUndo: Boolean)
    /** Bulletin about the message-seen privacy setting. */
    fun getMessageSeenPrivacyBulletin(): Bulletin?
    fun setMessageSeenPrivacyBulletin(value: Bulletin?)
    fun getSuggestEmojiPanel(): SuggestEmojiView?
    fun didPressMessageUrl(
        span: CharacterStyle,
        started: Boolean,
        message: MessageObject,
        cell: ChatMessageCell,
    )
    fun getThemeDelegate(): ThemeDelegate?

    fun getChatAdapter(): ChatActivityAdapter?
    fun getMessagesSearchAdapter(): MessagesSearchAdapter?
    fun getMentionContainer(): MentionsContainerView?
    fun getSearchingReaction(): ReactionsLayoutInBubble.VisibleReaction?
    fun getSelectedMessagesIds(): Array<out SparseArray<MessageObject>?>
    fun getSelectedMessagesCanCopyIds(): Array<out SparseArray<MessageObject>?>
    fun getSelectedMessagesCanStarIds(): Array<out SparseArray<MessageObject>?>
    fun getInBubbleMode(): Boolean
    fun getBottomViewsVisibilityController(): ChatActivityBottomViewsVisibilityController?
    fun getSelectedMessagesCountTextView(): AnimatedTextView?
    fun getActionModeViews(): ArrayList<*>
    fun getActionsButtonsLayout(): ChatActivityActionsButtonsLayout?
    fun getBottomChannelButtonsLayout(): ChatActivityChannelButtonsLayout?
    fun getUndoView(): UndoView?
    fun getTopUndoView(): UndoView?
    fun getFactCheckHint(): HintView2?
    fun getCreateGroupCall(): Boolean
    /**
     * Together with getCreateGroupCall, lets menu code read and change the host's group-call
     * creation flag.
     */
    fun setCreateGroupCall(value: Boolean)
    /** Updates the delete menu item. */
    fun getUpdateDeleteItemRunnable(): Runnable
    /**
     * Hands the host the delete sub-item that the menu built, replacing any earlier one.
     */
    fun setMenuDeleteItem(item: ActionBarMenuSubItem)
}
