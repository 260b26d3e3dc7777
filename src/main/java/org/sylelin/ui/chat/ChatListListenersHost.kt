/*
 * Declares the chat screen's side of the message list's touch handling. It offers nullable getters
 * for the list, its adapter, the loaded messages, the selection arrays and the grouped albums. It
 * offers flags for how the chat is shown. It offers callbacks into selection, menus, scrolling,
 * replies, editing and reactions.
 */
package org.sylelin.ui.chat

import android.app.Activity
import android.util.SparseArray
import android.view.View
import androidx.collection.LongSparseArray
import org.sylelin.messenger.MediaDataController
import org.sylelin.messenger.MessageObject
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.Cells.TextSelectionHelper
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.Reactions.ReactionsLayoutInBubble
import org.sylelin.ui.Components.ReactionsContainerLayout
import org.sylelin.ui.Components.RecyclerListView

/** What the chat list's click, long-press and reaction listeners need from the chat screen. */
interface ChatListListenersHost {
    /**
     * The list, adapter, messages, selection and grouped albums may all be null, so a listener
     * must check each one before use.
     */
    fun getChatListView(): RecyclerListView?
    fun getChatAdapter(): ChatActivityAdapter?
    fun getMessages(): ArrayList<MessageObject>?
    fun getSelectedMessagesIds(): Array<SparseArray<MessageObject>>?
    fun getGroupedMessagesMap(): LongSparseArray<MessageObject.GroupedMessages>?
    fun getChatListViewPaddingTop(): Float
    fun getBlurredViewBottomOffset(): Int
    /**
     * These flags tell where and how the chat is shown (inside a container, in preview, scheduled,
     * a report), so a listener can check them before it acts.
     */
    fun isInsideContainer(): Boolean
    fun getInPreviewMode(): Boolean
    fun getTextSelectionHelper(): TextSelectionHelper.ChatListTextSelectionHelper?
    fun setWasManualScroll(value: Boolean)
    fun getDialogId(): Long
    fun getChatInfo(): TLRPC.ChatFull?
    fun getCurrentChat(): TLRPC.Chat?
    fun getActionBar(): ActionBar?
    fun isInPreviewMode(): Boolean
    fun topicId(): Long
    fun isInScheduleMode(): Boolean
    fun isReport(): Boolean
    /**
     * Row selection gets the touched view, the outside flag and the touch point, and the screen
     * decides from these what the touch selects.
     */
    fun processRowSelect(view: View, outside: Boolean, x: Float, y: Float)
    fun addToSelectedMessages(messageObject: MessageObject, outside: Boolean)
    fun updateActionModeTitle()
    fun updateVisibleRows()
    /**
     * The menu and scroll calls take several booleans and ints in a row by position, so a caller
     * must keep the order declared here.
     */
    fun createMenu(v: View?, single: Boolean, listView: Boolean, x: Float, y: Float, onTopOfChat: Boolean)
    fun scrollToMessageId(id: Int, from: Int, select: Boolean, loadIndex: Int, scrollTop: Boolean, flags: Int)
    fun showFieldPanelForReply(message: MessageObject?)
    fun startEditingMessageObject(message: MessageObject?, animateChatPreview: Boolean)
    /**
     * Reaction selection carries the container, the cell and the touch point, plus flags telling
     * whether it came from the cell, from a touch or from a click.
     */
    fun selectReaction(
        managersStorageView: View,
        messageObject: MessageObject,
        containerLayout: ReactionsContainerLayout,
        messageCell: View,
        x: Float,
        y: Float,
        visibleReaction: ReactionsLayoutInBubble.VisibleReaction?,
        big: Boolean,
        fromCell: Boolean,
        fromTouch: Boolean,
        clicked: Boolean
    )
    fun presentFragment(fragment: BaseFragment?): Boolean
    /**
     * Unlike the other lookups, chatActivity() is non-null, so a listener can always reach the
     * screen itself.
     */
    fun chatActivity(): ChatActivity
    fun getParentActivity(): Activity?
    fun getMediaDataController(): MediaDataController?
}
