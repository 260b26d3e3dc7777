/*
 * Wraps one ChatActivity and answers each ChatTopicsTabsHost call by reading, writing or invoking
 * the matching member on it, keeping no state of its own beyond that reference. Setters either
 * assign a property directly or call a setter method, so any side effects come from the activity.
 * Getters whose interface type is non-null turn a missing property into an exception: the !! forms
 * throw NullPointerException, and the checkNotNull forms throw IllegalStateException naming the
 * property. Values drawn from the chat adapter fall back to -1 or false when the adapter is null
 * instead of throwing.
 */
package org.sylelin.ui.chat

import android.widget.FrameLayout
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.MessagePreviewParams
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.Cells.ChatActionCell
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.ChatActivityEnterView
import org.sylelin.ui.Components.ChatAvatarContainer
import org.sylelin.ui.Components.MentionsContainerView
import org.sylelin.ui.Components.RecyclerListView
import org.sylelin.ui.Components.TopicSeparator
import org.sylelin.ui.Components.TopicsTabsView
import org.sylelin.ui.Components.blur3.BlurredBackgroundDrawableViewFactory
import org.sylelin.ui.Components.chat.ChatActivityDraftMessageMeasureController
import org.sylelin.ui.Components.chat.layouts.ChatActivityFadeView

/** Adapts [ChatActivity] to the narrow host contract used by topic tab controllers. */
internal class ChatTopicsTabsHostAdapter(
    private val facade: ChatActivity,
) : ChatTopicsTabsHost {

    /**
     * Hands out the wrapped activity itself, so a caller using it can reach members outside this
     * contract.
     */
    override fun chatActivity(): ChatActivity = facade
    override fun getContext() = facade.getContext()

    /**
     * Falls back to the activity's themeDelegate when getResourceProvider() returns null, so
     * callers get a provider even when the activity reports none.
     */
    override fun getResourceProvider() = facade.getResourceProvider() ?: facade.themeDelegate

    override fun getActionBar() = facade.getActionBar()

    override fun presentFragment(fragment: BaseFragment) =
        facade.presentFragment(fragment)

    override fun getMessagesController() = facade.getMessagesController()

    override fun getMessagesStorage() = facade.getMessagesStorage()

    override fun getConnectionsManager() = facade.getConnectionsManager()

    override fun getMediaDataController() = facade.getMediaDataController()

    override fun getAvatarContainer(): ChatAvatarContainer? = facade.avatarContainer

    override fun getTopicId(): Long = facade.getTopicId()

    /**
     * Reads the container once into a local so the null check and the call use the same reference;
     * with no container the call is skipped.
     */
    override fun checkAndUpdateAvatar() {
        val container = facade.avatarContainer
        container?.checkAndUpdateAvatar()
    }

    override fun hideFloatingDateView(animated: Boolean) {
        facade.hideFloatingDateView(animated)
    }

    override fun hideFloatingTopicView(animated: Boolean) {
        facade.hideFloatingTopicView(animated)
    }

    override fun setSavedDialog(dialogId: Long) {
        facade.setSavedDialog(dialogId)
    }

    override fun setHasSendingMessagesInBotForum(hasSending: Boolean) {
        facade.setHasSendingMessagesInBotForum(hasSending)
    }

    override fun setThreadMessages(
        messArr: ArrayList<*>,
        chat: TLRPC.Chat,
        offsetId: Int,
        addBlankMessage: Int,
        maxId: Int,
        topic: TLRPC.TL_forumTopic,
    ) {
        facade.setThreadMessages(messArr, chat, offsetId, addBlankMessage, maxId, topic)
    }

    /**
     * Assigned as a property rather than through a named setter method, as are isTopic and
     * isComments below.
     */
    override fun setJustCreatedTopic(justCreatedTopic: Boolean) {
        facade.justCreatedTopic = justCreatedTopic
    }

    override fun setTopic(isTopic: Boolean) {
        facade.isTopic = isTopic
    }

    override fun setForumTopic(topic: TLRPC.TL_forumTopic) {
        facade.setForumTopic(topic)
    }

    override fun updateTitle(animated: Boolean) {
        facade.updateTitle(animated)
    }

    override fun updateTopicButtons() {
        facade.updateTopicButtons()
    }

    override fun setComments(isComments: Boolean) {
        facade.isComments = isComments
    }

    /**
     * With no chat adapter yet, the safe call yields null and the elvis returns -1; otherwise the
     * adapter's botForumStartThreadRow is returned as is.
     */
    override fun chatAdapterBotForumStartThreadRow(): Int =
        facade.chatAdapter?.botForumStartThreadRow ?: -1

    override fun setTopicChangedFromMessage(fromMessage: Boolean) {
        facade.setTopicChangedFromMessage(fromMessage)
    }

    override fun savePositionForTopicChange(topicId: Long) {
        facade.savePositionForTopicChange(topicId)
    }

    override fun firstLoadMessages() {
        facade.firstLoadMessages()
    }

    override fun setMessagePreviewParams(messagePreviewParams: MessagePreviewParams) {
        facade.messagePreviewParams = messagePreviewParams
    }

    override fun setClearOnLoad(clear: Boolean) {
        facade.setClearOnLoad(clear)
    }

    override fun saveDraft() {
        facade.saveDraft()
    }

    override fun reloadPinnedMessages() {
        facade.reloadPinnedMessages()
    }

    override fun updateTopPanel(visible: Boolean) {
        facade.updateTopPanel(visible)
    }

    override fun updateBottomOverlay(visible: Boolean) {
        facade.updateBottomOverlay(visible)
    }

    override fun checkUi_topFade() {
        facade.checkUi_topFade()
    }

    override fun checkUi_topPanelLayoutWidth() {
        facade.checkUi_topPanelLayoutWidth()
    }

    /**
     * Throws NullPointerException while pinnedMessageView is null, so callers must only ask for it
     * once that view exists.
     */
    override fun getPinnedMessageView(): FrameLayout = facade.pinnedMessageView!!

    override fun getCurrentAccount(): Int = facade.getCurrentAccount()

    override fun updateTopicTitleIcon() {
        facade.updateTopicTitleIcon()
    }

    /**
     * The side-menu values below are read fresh on each call, never cached, so they follow the
     * activity as it changes.
     */
    override fun isAllChats(): Boolean = facade.isAllChats

    override fun isSideMenued(): Boolean = facade.isSideMenued

    override fun isSideMenuEnabled(): Boolean = facade.isSideMenuEnabled

    override fun getSideMenuAlpha(): Float = facade.sideMenuAlpha

    override fun getSideMenuWidth(): Int = facade.sideMenuWidth

    override fun setUpdateStreamingTopic(runnable: Runnable?) {
        facade.updateStreamingTopic = runnable
    }

    override fun hideFieldPanel(animated: Boolean, panelType: Int, replyId: Long, keepKeyboard: Boolean) {
        facade.hideFieldPanel(animated, panelType, replyId, keepKeyboard)
    }

    override fun applyDraftMaybe(force: Boolean, scrollToBottom: Boolean) {
        facade.applyDraftMaybe(force, scrollToBottom)
    }

    /**
     * Same rule as getPinnedMessageView: a null emptyViewContainer throws NullPointerException.
     */
    override fun getEmptyViewContainer(): FrameLayout = facade.emptyViewContainer!!

    override fun createPinnedMessageView() {
        facade.createPinnedMessageView()
    }

    override fun getChatActivityFadeView(): ChatActivityFadeView = facade.chatActivityFadeView!!

    override fun setReplyingMessageObject(messageObject: MessageObject) {
        facade.setReplyingMessageObject(messageObject)
    }

    override fun getTopicsTabs(): TopicsTabsView? = facade.topicsTabs

    override fun setTopicsTabs(topicsTabs: TopicsTabsView?) {
        facade.topicsTabs = topicsTabs
    }

    override fun setReplyOriginalChat(replyOriginalChat: TLRPC.Chat) {
        facade.replyOriginalChat = replyOriginalChat
    }

    override fun invalidateChatListViewTopPadding() {
        facade.invalidateChatListViewTopPadding()
    }

    /**
     * contentView, currentChat and chatActivityEnterView follow the same !! rule; getCurrentChat
     * in particular throws whenever the activity's currentChat is null.
     */
    override fun getContentView(): ChatActivityFragmentView = facade.contentView!!

    override fun getCurrentChat(): TLRPC.Chat = facade.currentChat!!

    override fun getChatActivityEnterView(): ChatActivityEnterView = facade.chatActivityEnterView!!

    override fun setPollVotesMentionCount(count: Int) {
        facade.setPollVotesMentionCount(count)
    }

    override fun setReactionsMentionCount(count: Int) {
        facade.setReactionsMentionCount(count)
    }

    override fun updateReactionsMentionButton(visible: Boolean) {
        facade.updateReactionsMentionButton(visible)
    }

    override fun updatePollVotesMentionButton(visible: Boolean) {
        facade.updatePollVotesMentionButton(visible)
    }

    /**
     * checkNotNull throws IllegalStateException with the given message instead of a bare
     * NullPointerException, so a missing waitingForLoad is named in the failure.
     */
    override fun getWaitingForLoad(): ArrayList<*> =
        checkNotNull(facade.waitingForLoad) { "waitingForLoad is null" }

    override fun getMentionContainer(): MentionsContainerView? = facade.mentionContainer

    /**
     * Leaves null handling to searchItemListenerOrNull, so an absent listener yields null rather
     * than an exception.
     */
    override fun getSearchItemListener(): ChatSearchItemListener? =
        facade.searchItemListenerOrNull()

    override fun getThemeDelegate(): ThemeDelegate = facade.themeDelegate

    override fun setThreadMessageId(threadMessageId: Long) {
        facade.setThreadMessageId(threadMessageId)
    }

    override fun setReplyMaxReadId(replyMaxReadId: Int) {
        facade.setReplyMaxReadId(replyMaxReadId)
    }

    override fun setReplyOriginalMessageId(replyOriginalMessageId: Int) {
        facade.setReplyOriginalMessageId(replyOriginalMessageId)
    }

    /**
     * Mirrors chatAdapterBotForumStartThreadRow: with no chat adapter the answer is false, never
     * an exception.
     */
    override fun chatAdapterNeedBotForumInfoRow(): Boolean =
        facade.chatAdapter?.needBotForumInfoRow() ?: false

    override fun setStartLoadFromMessageId(startLoadFromMessageId: Int) {
        facade.setStartLoadFromMessageId(startLoadFromMessageId)
    }

    override fun setThreadMaxInboxReadId(threadMaxInboxReadId: Int) {
        facade.setThreadMaxInboxReadId(threadMaxInboxReadId)
    }

    override fun setThreadMaxOutboxReadId(threadMaxOutboxReadId: Int) {
        facade.setThreadMaxOutboxReadId(threadMaxOutboxReadId)
    }

    override fun setFirstMessagesLoaded(firstMessagesLoaded: Boolean) {
        facade.setFirstMessagesLoaded(firstMessagesLoaded)
    }

    override fun setThreadMessageObjects(threadMessageObjects: ArrayList<*>) {
        facade.setThreadMessageObjects(threadMessageObjects)
    }

    /**
     * Returns the adapter as is, possibly null; the two chatAdapter helpers above supply defaults
     * instead.
     */
    override fun getChatAdapter(): ChatActivityAdapter? = facade.chatAdapter

    override fun setLastSwitchTopicTime(lastSwitchTopicTime: Long) {
        facade.setLastSwitchTopicTime(lastSwitchTopicTime)
    }

    override fun getDialogId(): Long = facade.dialogId

    override fun getCurrentUser(): TLRPC.User? = facade.currentUser

    /**
     * Throws NullPointerException while chatListView is null, as do the floating date view and
     * topic separator getters below.
     */
    override fun getChatListView(): RecyclerListView = facade.chatListView!!

    override fun setClearOnLoadAndScrollMessageId(clearOnLoadAndScrollMessageId: Int) {
        facade.setClearOnLoadAndScrollMessageId(clearOnLoadAndScrollMessageId)
    }

    override fun getFloatingDateView(): ChatActionCell = facade.floatingDateView!!

    override fun getFloatingTopicSeparator(): TopicSeparator.Cell =
        facade.floatingTopicSeparator!!

    /**
     * Throws IllegalStateException naming the property when the factory is missing, as the
     * botDraftHeightController getter next does.
     */
    override fun getGlassBackgroundDrawableFactory(): BlurredBackgroundDrawableViewFactory =
        checkNotNull(facade.glassBackgroundDrawableFactory) { "glassBackgroundDrawableFactory is null" }

    override fun getBotDraftHeightController(): ChatActivityDraftMessageMeasureController =
        checkNotNull(facade.botDraftHeightController) { "botDraftHeightController is null" }

    override fun checkInsets() {
        facade.checkInsets()
    }

    override fun setThreadMessageObject(threadMessageObject: MessageObject) {
        facade.setThreadMessageObject(threadMessageObject)
    }

    /**
     * classGuid is read and written on the activity itself, so a value set through setClassGuid is
     * what every later getClassGuid returns.
     */
    override fun getClassGuid(): Int = facade.classGuid

    override fun setClassGuid(classGuid: Int) {
        facade.classGuid = classGuid
    }

    /**
     * Reads the same property that setUpdateStreamingTopic writes, so it returns null until a
     * runnable is set or after it is cleared.
     */
    override fun getUpdateStreamingTopic(): Runnable? = facade.updateStreamingTopic
}
