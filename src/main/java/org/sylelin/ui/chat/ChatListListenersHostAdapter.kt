/*
 * Lets list-listener code that depends on a ChatListListenersHost drive a single ChatActivity
 * supplied at construction. Callers read the list view, adapter, message collections, selection
 * state and chat metadata through it, and send selection, menu, scroll, editing, reaction and
 * navigation actions back to it. The adapter keeps no state beyond that reference, so every call
 * reads the activity's current values at that moment rather than a snapshot. The activity must
 * already exist when the adapter is created, because the constructor takes a non-null instance.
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
import org.sylelin.ui.NullCheckReporter

/**
 * Forwarding adapter that exposes a [ChatActivity] as a [ChatListListenersHost].
 * Each override simply delegates to the wrapped activity.
 *
 * When the activity's message collections are `null`, the case is passed to
 * [NullCheckReporter] before `null` is returned.
 */
class ChatListListenersHostAdapter(private val facade: ChatActivity) : ChatListListenersHost {

    override fun getChatListView(): RecyclerListView? {
        return facade.chatListView
    }

    override fun getChatAdapter(): ChatActivityAdapter? {
        return facade.chatAdapter
    }

    override fun getMessages(): ArrayList<MessageObject>? {
        // If the activity has no message list, the run block reports it and then returns null from
        // getMessages itself, so the final return is reached only with a non-null list.
        val list = facade.messages ?: run {
            NullCheckReporter.report("messages is null")
            return null
        }
        return list
    }

    override fun getSelectedMessagesIds(): Array<SparseArray<MessageObject>>? {
        // Like getMessages, this reports on every call that finds null, so repeated calls while
        // the activity has no selection state produce repeated reports.
        val arr = facade.selectedMessagesIds ?: run {
            NullCheckReporter.report("selectedMessagesIds is null")
            return null
        }
        return arr
    }

    override fun getGroupedMessagesMap(): LongSparseArray<MessageObject.GroupedMessages>? {
        // The same pattern as getMessages: a null map is reported and null is returned, while a
        // non-null map is handed back unchanged.
        val map = facade.groupedMessagesMap ?: run {
            NullCheckReporter.report("groupedMessagesMap is null")
            return null
        }
        return map
    }

    override fun getChatListViewPaddingTop(): Float {
        return facade.chatListViewPaddingTop
    }

    override fun getBlurredViewBottomOffset(): Int {
        return facade.blurredViewBottomOffset
    }

    override fun isInsideContainer(): Boolean {
        return facade.isInsideContainer
    }

    /**
     * This and isInPreviewMode read the same activity property, so the two interface members
     * always agree.
     */
    override fun getInPreviewMode(): Boolean {
        return facade.isInPreviewMode
    }

    override fun getTextSelectionHelper(): TextSelectionHelper.ChatListTextSelectionHelper? {
        return facade.textSelectionHelper
    }

    /**
     * This only sets the value on the activity; what a manual-scroll flag changes there depends on
     * the activity's own handling.
     */
    override fun setWasManualScroll(value: Boolean) {
        facade.setWasManualScroll(value)
    }

    /**
     * The interface's dialog id comes from the activity's dialog_id field as it stands when
     * called.
     */
    override fun getDialogId(): Long {
        return facade.dialog_id
    }

    override fun getChatInfo(): TLRPC.ChatFull? {
        return facade.chatInfo
    }

    override fun getCurrentChat(): TLRPC.Chat? {
        return facade.currentChat
    }

    override fun getActionBar(): ActionBar? {
        return facade.actionBar
    }

    override fun isInPreviewMode(): Boolean {
        return facade.isInPreviewMode
    }

    override fun topicId(): Long {
        return facade.topicId
    }

    override fun isInScheduleMode(): Boolean {
        return facade.isInScheduleMode
    }

    override fun isReport(): Boolean {
        return facade.isReport
    }

    /**
     * The touch coordinates and the outside flag pass through unchanged, so the activity receives
     * them in the same coordinate space the caller used.
     */
    override fun processRowSelect(view: View, outside: Boolean, x: Float, y: Float) {
        facade.processRowSelect(view, outside, x, y)
    }

    override fun addToSelectedMessages(messageObject: MessageObject, outside: Boolean) {
        facade.addToSelectedMessages(messageObject, outside)
    }

    override fun updateActionModeTitle() {
        facade.updateActionModeTitle()
    }

    override fun updateVisibleRows() {
        facade.updateVisibleRows()
    }

    override fun createMenu(
        v: View?,
        single: Boolean,
        listView: Boolean,
        x: Float,
        y: Float,
        onTopOfChat: Boolean
    ) {
        // A null view is forwarded as-is, so the activity decides how to build a menu without an
        // anchor view.
        facade.createMenu(v, single, listView, x, y, onTopOfChat)
    }

    override fun scrollToMessageId(
        id: Int,
        from: Int,
        select: Boolean,
        loadIndex: Int,
        scrollTop: Boolean,
        flags: Int
    ) {
        // The arguments keep their positions, so a reordering in either signature must be mirrored
        // here, or ids and flags would silently swap.
        facade.scrollToMessageId(id, from, select, loadIndex, scrollTop, flags)
    }

    override fun showFieldPanelForReply(message: MessageObject?) {
        facade.showFieldPanelForReply(message)
    }

    override fun startEditingMessageObject(message: MessageObject?, animateChatPreview: Boolean) {
        facade.startEditingMessageObject(message, animateChatPreview)
    }

    override fun selectReaction(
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
    ) {
        // Eleven arguments are forwarded by position; the three Boolean flags near the end sit
        // next to each other, so a change in order on either side would still compile and pass
        // them to the wrong parameters.
        facade.selectReaction(
            managersStorageView,
            messageObject,
            containerLayout,
            messageCell,
            x,
            y,
            visibleReaction,
            big,
            fromCell,
            fromTouch,
            clicked
        )
    }

    override fun presentFragment(fragment: BaseFragment?): Boolean {
        // A null fragment short-circuits to false without reaching the activity; otherwise the
        // activity's own result is returned.
        return fragment != null && facade.presentFragment(fragment)
    }

    override fun chatActivity(): ChatActivity {
        // Hands out the wrapped instance itself, so callers can reach activity members that the
        // interface does not expose.
        return facade
    }

    override fun getParentActivity(): Activity? {
        return facade.parentActivity
    }

    override fun getMediaDataController(): MediaDataController? {
        return facade.mediaDataController
    }
}
