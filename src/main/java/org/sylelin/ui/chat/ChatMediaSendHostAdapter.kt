/*
 * Implements ChatMediaSendHost by forwarding each call to the wrapped ChatActivity and keeps no
 * state of its own, so media-sending code reads and changes the same chat state the activity uses,
 * at the moment of each call. Some writes assign activity properties directly, and others go
 * through the activity's setter methods. Getters for views that the interface declares non-null
 * assert with !! and throw if the activity has not created that view yet. Four nullable getters
 * report a null through NullCheckReporter and still pass it back.
 */
package org.sylelin.ui.chat

import android.app.Activity
import android.widget.FrameLayout

import org.sylelin.messenger.AccountInstance
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.SendMessageChatArguments
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.ChatActivityEnterView
import org.sylelin.ui.Components.ChatAttachAlert
import org.sylelin.ui.Components.RecyclerListView
import org.sylelin.ui.Components.TopicsTabsView
import org.sylelin.ui.Components.inset.WindowInsetsStateHolder
import org.sylelin.ui.NullCheckReporter

/**
 * Forwards [ChatMediaSendHost] calls to the owning [ChatActivity].
 */
internal class ChatMediaSendHostAdapter(
    private val facade: ChatActivity,
) : ChatMediaSendHost {
    override fun fragment(): BaseFragment = facade
    override fun getDialog_id(): Long = facade.dialog_id
    override fun getParentActivity(): Activity? = facade.parentActivity
    override fun getCurrentChat(): TLRPC.Chat? = facade.currentChat
    override fun getCurrentUser(): TLRPC.User? = facade.currentUser
    override fun getChatMode(): Int = facade.chatMode
    override fun getMergeDialogId(): Long = facade.mergeDialogId
    /**
     * Non-null assertion: calling this before the activity has its chat list view throws
     * NullPointerException instead of returning null.
     */
    override fun getChatListView(): RecyclerListView = facade.chatListView!!
    override fun getChatListViewPaddingTop(): Float = facade.chatListViewPaddingTop
    override fun getChatListViewPaddingVisibleOffset(): Int = facade.chatListViewPaddingVisibleOffset
    override fun getBlurredViewBottomOffset(): Int = facade.blurredViewBottomOffset
    /**
     * Uses the same !! assertion as the list view, so the content view must already exist when
     * media-sending code asks for it.
     */
    override fun getContentView(): ChatActivityFragmentView = facade.contentView!!
    /**
     * Throws if the input field view has not been created yet, because the interface promises a
     * non-null ChatActivityEnterView.
     */
    override fun getChatActivityEnterView(): ChatActivityEnterView = facade.chatActivityEnterView!!
    override fun getChatAttachAlert(): ChatAttachAlert? = facade.chatAttachAlert
    override fun getEditingMessageObject(): MessageObject? = facade.editingMessageObject
    override fun getReplyingQuote(): ChatActivity.ReplyQuote? = facade.replyingQuote
    override fun getReplyingMessageObject(): MessageObject? = facade.replyingMessageObject
    override fun getThemeDelegate(): ThemeDelegate = facade.themeDelegate
    override fun getCurrentPicturePath(): String? = facade.currentPicturePath
    /**
     * Writes straight to the activity's field, so getCurrentPicturePath and the activity's own
     * code see the new path, or null, on their next read.
     */
    override fun setCurrentPicturePath(path: String?) {
        facade.currentPicturePath = path
    }

    override fun setStartVideoEdit(path: String?) {
        facade.setStartVideoEdit(path)
    }

    override fun getPaused(): Boolean = facade.paused
    override fun getLoading(): Boolean = facade.loading
    override fun getStartMessageAppearTransitionMs(): Long = facade.startMessageAppearTransitionMs
    override fun setStartMessageAppearTransitionMs(ms: Long) {
        facade.setStartMessageAppearTransitionMs(ms)
    }

    override fun getFromPullingDownTransition(): Boolean = facade.fromPullingDownTransition
    override fun getAnimateProgressViewTo(): Boolean = facade.animateProgressViewTo
    override fun setFirst_unread_id(id: Int) {
        facade.setFirst_unread_id(id)
    }

    override fun setLast_message_id(id: Int) {
        facade.setLast_message_id(id)
    }

    override fun getFragmentBeginToShow(): Boolean = facade.fragmentBeginToShow
    /**
     * Unlike the getters around it, this does not read a field: it calls the activity's
     * component-specific transition check and returns that method's result at call time.
     */
    override fun getInTransitionAnimation(): Boolean = facade.isInTransitionAnimationForComponents()
    override fun getAccountInstance(): AccountInstance = facade.accountInstance
    /**
     * Assigns the property directly, while the loading flag below goes through the activity's
     * setter method; keep that split if either side changes.
     */
    override fun setCreateUnreadMessageAfterId(id: Int) {
        facade.createUnreadMessageAfterId = id
    }

    override fun setCreateUnreadMessageAfterIdLoading(loading: Boolean) {
        facade.setCreateUnreadMessageAfterIdLoading(loading)
    }

    override fun getUnreadMessageObject(): MessageObject? = facade.unreadMessageObject
    override fun setUnreadMessageObject(obj: MessageObject?) {
        facade.unreadMessageObject = obj
    }

    /**
     * Reports a null to NullCheckReporter for diagnostics and then returns it anyway, so callers
     * still have to handle null themselves.
     */
    override fun getEndReached(): BooleanArray? {
        val arr = facade.endReached
        if (arr == null) NullCheckReporter.report("endReached is null")
        return arr
    }

    /**
     * Same report-then-return pattern as endReached: a null is logged but still reaches the
     * caller.
     */
    override fun getForwardEndReached(): BooleanArray? {
        val arr = facade.forwardEndReached
        if (arr == null) NullCheckReporter.report("forwardEndReached is null")
        return arr
    }

    override fun getEmptyViewContainer(): FrameLayout = facade.emptyViewContainer!!
    override fun getInputIslandHeightCurrent(): Float = facade.inputIslandHeightCurrent
    /**
     * Reports a missing insets holder but does not throw, so inset-dependent layout code must cope
     * with null.
     */
    override fun getWindowInsetsStateHolder(): WindowInsetsStateHolder? {
        val sh = facade.windowInsetsStateHolder
        if (sh == null) NullCheckReporter.report("windowInsetsStateHolder is null")
        return sh
    }

    override fun getMessageSkeletons(): MutableList<MessageSkeleton?> = facade.messageSkeletons
    /**
     * Returned as a star-projected list, so callers get untyped elements and must cast them; a
     * null is reported and then returned.
     */
    override fun getMessages(): ArrayList<*>? {
        val list = facade.messages
        if (list == null) NullCheckReporter.report("messages is null")
        return list
    }

    override fun getJustCreatedChat(): Boolean = facade.justCreatedChat
    override fun getJustCreatedTopic(): Boolean = facade.justCreatedTopic
    override fun createChatAttachView() {
        facade.createChatAttachView()
    }

    override fun afterMessageSend() {
        facade.afterMessageSend()
    }

    override fun getLiteModeChat(): Boolean = facade.liteModeChat
    override fun getMessageChatSendParams(): SendMessageChatArguments? =
        facade.messageChatSendParams

    override fun getThreadMessage(): MessageObject? = facade.threadMessage
    override fun getTopicTabsSideSize(position: TopicsTabsView.Position?): Float =
        facade.getTopicTabsSideSize(position)

    override fun hideFieldPanel(
        notify: Boolean,
        scheduleDate: Int,
        messageId: Long,
        animated: Boolean,
    ) {
        facade.hideFieldPanel(notify, scheduleDate, messageId, animated)
    }

    override fun openVideoEditor(path: String?, caption: CharSequence?) {
        facade.openVideoEditor(path, caption)
    }

    /**
     * The expression body returns whatever the activity's removeMessageObject returns, so the
     * interface's declared return type has to match it.
     */
    override fun removeMessageObject(messageObject: MessageObject) = facade.removeMessageObject(messageObject)
}
