/*
 * Declares the contract through which topic tab controllers read and change the state of a chat
 * screen without holding the screen itself. Its methods fall into service lookups (context, theme,
 * controllers, storage, connections), view lookups, setters that move thread, topic and
 * read-position state into the screen, and refresh triggers such as title, panel, button and inset
 * updates. ChatTopicsTabsHostAdapter implements it by forwarding every call to a ChatActivity, so
 * a controller's calls reach that activity in the order the controller makes them. In that
 * adapter, getters with non-null return types throw when the backing value is missing, while the
 * nullable ones return null.
 */
package org.sylelin.ui.chat

import android.content.Context
import android.widget.FrameLayout
import org.sylelin.messenger.MediaDataController
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.MessagePreviewParams
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.MessagesStorage
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.Theme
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

/** Adapter-shaped host for topics tabs controllers. */
interface ChatTopicsTabsHost {
    /**
     * In the adapter each of these lookups is resolved on every call, not cached, so controllers
     * always see the activity's current values.
     */
    fun getContext(): Context
    fun getResourceProvider(): Theme.ResourcesProvider
    fun getActionBar(): ActionBar
    fun presentFragment(fragment: BaseFragment): Boolean
    fun getMessagesController(): MessagesController
    fun getMessagesStorage(): MessagesStorage
    fun getConnectionsManager(): ConnectionsManager
    fun getMediaDataController(): MediaDataController
    /**
     * Nullable: the adapter returns null when the activity has no avatar container, and
     * checkAndUpdateAvatar then does nothing.
     */
    fun getAvatarContainer(): ChatAvatarContainer?
    fun getTopicId(): Long
    fun checkAndUpdateAvatar()
    fun hideFloatingDateView(animated: Boolean)
    fun hideFloatingTopicView(animated: Boolean)
    fun setSavedDialog(dialogId: Long)
    fun setHasSendingMessagesInBotForum(hasSending: Boolean)
    /**
     * Passes one loaded batch for a topic thread along with its chat and topic; the adapter hands
     * all six values to the activity unchanged and in the same order.
     */
    fun setThreadMessages(
        messArr: ArrayList<*>,
        chat: TLRPC.Chat,
        offsetId: Int,
        addBlankMessage: Int,
        maxId: Int,
        topic: TLRPC.TL_forumTopic,
    )
    fun setJustCreatedTopic(justCreatedTopic: Boolean)
    fun setTopic(isTopic: Boolean)
    fun setForumTopic(topic: TLRPC.TL_forumTopic)
    fun updateTitle(animated: Boolean)
    fun updateTopicButtons()
    fun setComments(isComments: Boolean)
    /**
     * Returns -1 when the activity has no chat adapter, so callers must treat a negative value as
     * no such row.
     */
    fun chatAdapterBotForumStartThreadRow(): Int
    fun setTopicChangedFromMessage(fromMessage: Boolean)
    fun savePositionForTopicChange(topicId: Long)
    fun firstLoadMessages()
    fun setMessagePreviewParams(messagePreviewParams: MessagePreviewParams)
    fun setClearOnLoad(clear: Boolean)
    fun saveDraft()
    fun reloadPinnedMessages()
    fun updateTopPanel(visible: Boolean)
    fun updateBottomOverlay(visible: Boolean)
    fun checkUi_topFade()
    fun checkUi_topPanelLayoutWidth()
    fun getPinnedMessageView(): FrameLayout
    fun getCurrentAccount(): Int
    fun updateTopicTitleIcon()
    fun isAllChats(): Boolean
    fun isSideMenued(): Boolean
    fun isSideMenuEnabled(): Boolean
    fun getSideMenuAlpha(): Float
    fun getSideMenuWidth(): Int
    /**
     * Paired with getUpdateStreamingTopic: the runnable set here is the one read back there, and
     * passing null clears it.
     */
    fun setUpdateStreamingTopic(runnable: Runnable?)
    fun hideFieldPanel(animated: Boolean, panelType: Int, replyId: Long, keepKeyboard: Boolean)
    fun applyDraftMaybe(force: Boolean, scrollToBottom: Boolean)
    fun getEmptyViewContainer(): FrameLayout
    fun createPinnedMessageView()
    fun getChatActivityFadeView(): ChatActivityFadeView
    fun setReplyingMessageObject(messageObject: MessageObject)
    fun getTopicsTabs(): TopicsTabsView?
    fun setTopicsTabs(topicsTabs: TopicsTabsView?)
    fun setReplyOriginalChat(replyOriginalChat: TLRPC.Chat)
    fun invalidateChatListViewTopPadding()
    fun getContentView(): ChatActivityFragmentView
    fun getCurrentChat(): TLRPC.Chat
    fun getChatActivityEnterView(): ChatActivityEnterView
    fun setPollVotesMentionCount(count: Int)
    fun setReactionsMentionCount(count: Int)
    fun updateReactionsMentionButton(visible: Boolean)
    fun updatePollVotesMentionButton(visible: Boolean)
    /**
     * Star-projected list: elements read back as Any?, and no typed element can be added through
     * this reference.
     */
    fun getWaitingForLoad(): ArrayList<*>
    fun getMentionContainer(): MentionsContainerView?
    fun getSearchItemListener(): ChatSearchItemListener?
    fun getThemeDelegate(): ThemeDelegate
    fun setThreadMessageId(threadMessageId: Long)
    fun setReplyMaxReadId(replyMaxReadId: Int)
    fun setReplyOriginalMessageId(replyOriginalMessageId: Int)
    /**
     * The adapter answers false when there is no chat adapter, rather than throwing.
     */
    fun chatAdapterNeedBotForumInfoRow(): Boolean
    fun setStartLoadFromMessageId(startLoadFromMessageId: Int)
    fun setThreadMaxInboxReadId(threadMaxInboxReadId: Int)
    fun setThreadMaxOutboxReadId(threadMaxOutboxReadId: Int)
    fun setFirstMessagesLoaded(firstMessagesLoaded: Boolean)
    fun setThreadMessageObjects(threadMessageObjects: ArrayList<*>)
    fun getChatAdapter(): ChatActivityAdapter?
    fun setLastSwitchTopicTime(lastSwitchTopicTime: Long)
    fun getDialogId(): Long
    fun getCurrentUser(): TLRPC.User?
    fun getChatListView(): RecyclerListView
    fun setClearOnLoadAndScrollMessageId(clearOnLoadAndScrollMessageId: Int)
    fun getFloatingDateView(): ChatActionCell
    fun getFloatingTopicSeparator(): TopicSeparator.Cell
    fun getGlassBackgroundDrawableFactory(): BlurredBackgroundDrawableViewFactory
    fun getBotDraftHeightController(): ChatActivityDraftMessageMeasureController
    fun checkInsets()
    fun setThreadMessageObject(threadMessageObject: MessageObject)
    fun getClassGuid(): Int
    /**
     * Paired with getClassGuid; both read and write the same property on the activity.
     */
    fun setClassGuid(classGuid: Int)
    fun getUpdateStreamingTopic(): Runnable?
    fun chatActivity(): ChatActivity
}
