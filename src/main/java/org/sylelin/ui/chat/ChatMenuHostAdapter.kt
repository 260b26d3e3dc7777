/*
 * Implements ChatMenuHost by forwarding each method in this class to the ChatActivity it wraps,
 * either reading or writing one of its fields or calling one of its methods with the arguments
 * unchanged. The adapter keeps no state of its own apart from that activity reference, so a value
 * written through a setter here is what the activity and any other reader of it see next. Most
 * getters pass the activity's value through as nullable. A few instead throw when the activity's
 * field is still null, so those must only be called once the activity has built the matching view
 * or structure.
 */
package org.sylelin.ui.chat

import android.text.style.CharacterStyle
import android.util.SparseArray
import android.view.View

import androidx.recyclerview.widget.GridLayoutManagerFixed

import java.util.ArrayList
import java.util.HashMap

import org.sylelin.messenger.ChatObject
import org.sylelin.messenger.MessageObject
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.ActionBarMenuSubItem
import org.sylelin.ui.ActionBar.ActionBarPopupWindow
import org.sylelin.ui.Adapters.MessagesSearchAdapter
import org.sylelin.ui.Cells.ChatMessageCell
import org.sylelin.ui.ChatActivity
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
 * The same activity is handed to ChatZoneHostAdapter, so the inherited members and the ones below
 * act on one shared object.
 */
class ChatMenuHostAdapter(private val facade: ChatActivity) : ChatZoneHostAdapter(facade), ChatMenuHost {

    override fun setSelectedObjectToEditCaption(messageObject: MessageObject) = facade.setSelectedObjectToEditCaption(messageObject)

    /**
     * Returns the activity's selectedObject, which is null when nothing is selected.
     */
    override fun getSelectedObject(): MessageObject? = facade.selectedObject

    /**
     * The parameter is non-null although getSelectedObject can return null, so a selection cannot
     * be cleared through this setter.
     */
    override fun setSelectedObject(selectedObject: MessageObject) { facade.selectedObject = selectedObject }

    /**
     * Nullable like getSelectedObject; a null group on the activity is passed through.
     */
    override fun getSelectedObjectGroup(): MessageObject.GroupedMessages? = facade.selectedObjectGroup

    /**
     * Takes a non-null group, like setSelectedObject, so clearing the group also cannot go through
     * this host.
     */
    override fun setSelectedObjectGroup(selectedObjectGroup: MessageObject.GroupedMessages) { facade.selectedObjectGroup = selectedObjectGroup }

    override fun setForwardingMessage(messageObject: MessageObject) = facade.setForwardingMessage(messageObject)

    override fun setForwardingMessageGroup(groupedMessages: MessageObject.GroupedMessages) = facade.setForwardingMessageGroup(groupedMessages)

    override fun getScrimPopupWindow(): ActionBarPopupWindow? = facade.scrimPopupWindow

    /**
     * Unlike the selection setters, this one accepts null, so a caller can clear the stored popup
     * window through it.
     */
    override fun setScrimPopupWindow(scrimPopupWindow: ActionBarPopupWindow?) { facade.scrimPopupWindow = scrimPopupWindow }

    override fun getScrimPopupWindowHideDimOnDismiss(): Boolean = facade.scrimPopupWindowHideDimOnDismiss

    override fun setScrimPopupWindowHideDimOnDismiss(scrimPopupWindowHideDimOnDismiss: Boolean) { facade.scrimPopupWindowHideDimOnDismiss = scrimPopupWindowHideDimOnDismiss }

    /**
     * The X and Y positions are written separately, each with no range check.
     */
    override fun setScrimPopupX(scrimPopupX: Int) { facade.scrimPopupX = scrimPopupX }

    override fun setScrimPopupY(scrimPopupY: Int) { facade.scrimPopupY = scrimPopupY }

    override fun getScrimPopupWindowItems(): Array<ActionBarMenuSubItem?>? = facade.scrimPopupWindowItems

    override fun setScrimPopupWindowItems(scrimPopupWindowItems: Array<ActionBarMenuSubItem?>?) { facade.scrimPopupWindowItems = scrimPopupWindowItems }

    /**
     * Only a setter is provided for the delete item; this class offers no getter for it.
     */
    override fun setMenuDeleteItem(menuDeleteItem: ActionBarMenuSubItem) { facade.menuDeleteItem = menuDeleteItem }

    override fun getMessageSeenPrivacyBulletin(): Bulletin? = facade.messageSeenPrivacyBulletin

    override fun setMessageSeenPrivacyBulletin(messageSeenPrivacyBulletin: Bulletin?) { facade.messageSeenPrivacyBulletin = messageSeenPrivacyBulletin }

    override fun getCreateGroupCall(): Boolean = facade.createGroupCall

    override fun setCreateGroupCall(createGroupCall: Boolean) { facade.createGroupCall = createGroupCall }

    /**
     * Returns null when the activity has not created its enter view.
     */
    override fun getChatActivityEnterView(): ChatActivityEnterView? = facade.chatActivityEnterView

    override fun getBottomChannelButtonsLayout(): ChatActivityChannelButtonsLayout? = facade.bottomChannelButtonsLayout

    override fun getActionsButtonsLayout(): ChatActivityActionsButtonsLayout? = facade.actionsButtonsLayout

    override fun getBottomOverlayChatWaitsReply(): Boolean = facade.bottomOverlayChatWaitsReply

    override fun getCurrentChat(): TLRPC.Chat? = facade.currentChat

    override fun getCurrentUser(): TLRPC.User? = facade.currentUser

    override fun getChatInfo(): TLRPC.ChatFull? = facade.chatInfo

    override fun getUserInfo(): TLRPC.UserFull? = facade.userInfo

    override fun getChatMode(): Int = facade.chatMode

    override fun getThreadMessageId(): Long = facade.threadMessageId

    override fun getThreadMessageObjects(): ArrayList<MessageObject?>? = facade.threadMessageObjects

    override fun getMergeDialogId(): Long = facade.mergeDialogId

    /**
     * The !! operator throws NullPointerException if the activity has not yet created its list
     * view, rather than returning null.
     */
    override fun getChatListView(): ChatListRecyclerView = facade.chatListView!!

    /**
     * Fails with NullPointerException in the same way when the layout manager is still null.
     */
    override fun getChatLayoutManager(): GridLayoutManagerFixed = facade.chatLayoutManager!!

    override fun getChatAdapter(): ChatActivityAdapter? = facade.chatAdapter

    override fun getContentView(): ChatActivityFragmentView? = facade.contentView

    override fun getFragmentContextView(): FragmentContextView? = facade.fragmentContextView

    override fun getSuggestEmojiPanel(): SuggestEmojiView? = facade.suggestEmojiPanel

    override fun getMentionContainer(): MentionsContainerView? = facade.mentionContainer

    override fun getFactCheckHint(): HintView2? = facade.factCheckHint

    override fun getSelectedMessagesCountTextView(): AnimatedTextView? = facade.selectedMessagesCountTextView

    /**
     * error() throws IllegalStateException with the given message when the field is null, unlike
     * the !! getters above, which throw NullPointerException.
     */
    override fun getActionModeViews(): ArrayList<View> = facade.actionModeViews ?: error("actionModeViews is null")

    override fun getThemeDelegate(): ThemeDelegate? = facade.themeDelegate

    /** Null while the chat has no blur factory (blur unsupported); the interface's type lets callers skip the blur. */
    override fun getScrimBlur3Factory(): BlurredBackgroundDrawableViewFactory? = facade.scrimBlur3Factory

    /**
     * Hands back the Runnable without running it; the caller decides when it runs.
     */
    override fun getUpdateDeleteItemRunnable(): Runnable = facade.updateDeleteItemRunnable ?: error("updateDeleteItemRunnable is null")

    override fun getBottomViewsVisibilityController(): ChatActivityBottomViewsVisibilityController = facade.bottomViewsVisibilityController ?: error("bottomViewsVisibilityController is null")

    override fun getPinnedMessageObjects(): HashMap<Int, MessageObject> = facade.pinnedMessageObjects

    /**
     * These selection and message lookups all throw IllegalStateException with a message naming
     * the field when it is null, so they must only be used after the activity has set them up.
     */
    override fun getSelectedMessagesIds(): Array<SparseArray<MessageObject>> = facade.selectedMessagesIds ?: error("selectedMessagesIds is null")

    override fun getSelectedMessagesCanCopyIds(): Array<SparseArray<MessageObject>> = facade.selectedMessagesCanCopyIds ?: error("selectedMessagesCanCopyIds is null")

    override fun getSelectedMessagesCanStarIds(): Array<SparseArray<MessageObject>> = facade.selectedMessagesCanStarIds ?: error("selectedMessagesCanStarIds is null")

    override fun getMessagesDict(): Array<SparseArray<MessageObject>> = facade.messagesDict ?: error("messagesDict is null")

    override fun getMessagesSearchAdapter(): MessagesSearchAdapter? = facade.messagesSearchAdapter

    override fun getSearchingReaction(): ReactionsLayoutInBubble.VisibleReaction? = facade.searchingReaction

    override fun getUndoView(): UndoView? = facade.undoView

    override fun getTopUndoView(): UndoView? = facade.topUndoView

    override fun isTopic(): Boolean = facade.isTopic

    override fun isInsideContainer(): Boolean = facade.isInsideContainer

    /**
     * The value is read through the activity's isInBubbleMode() method rather than from a field.
     */
    override fun getInBubbleMode(): Boolean = facade.isInBubbleMode()

    override fun isReport(): Boolean = facade.isReport

    override fun getGroupCall(): ChatObject.Call? = facade.groupCall

    override fun showChatThemeBottomSheet() = facade.showChatThemeBottomSheet()

    override fun updateFilteredMessages(isLong: Boolean) = facade.updateFilteredMessages(isLong)

    override fun addToSelectedMessages(messageObject: MessageObject, scale: Boolean) = facade.addToSelectedMessages(messageObject, scale)

    /**
     * The option code is passed through unchanged; its meaning is decided by the activity's
     * processSelectedOption.
     */
    override fun processSelectedOption(option: Int) = facade.processSelectedOption(option)

    override fun showWelcomeMessageRevertOption(msg: MessageObject): Boolean = facade.showWelcomeMessageRevertOption(msg)

    /**
     * This overload always passes false as the middle argument of the activity's three-argument
     * dimBehindView, so callers of the host cannot set that flag.
     */
    override fun dimBehindView(chatMessageCell: View?, value: Boolean) = facade.dimBehindView(chatMessageCell, false, value)

    /**
     * Forwards to the activity's one-argument overload, which takes no cell.
     */
    override fun dimBehindView(value: Boolean) = facade.dimBehindView(value)

    /**
     * Each argument, including the longPress flag, is forwarded unchanged, and the activity
     * decides how to handle the press.
     */
    override fun didPressMessageUrl(span: CharacterStyle, longPress: Boolean, messageObject: MessageObject, cell: ChatMessageCell) = facade.didPressMessageUrl(span, longPress, messageObject, cell)

}
