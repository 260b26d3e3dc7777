package org.sylelin.ui.chat

import android.os.SystemClock
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.R
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.Components.TopicsTabsView

/**
 * A forum's topic tabs over the chat (the topic tab controller [ChatTopicsTabsHost] is made for):
 * the tabs list the forum's topics, and choosing one shows that topic's history in place of the
 * one shown, keeping the draft and the scroll position of the topic left.
 */
class ChatTopicsTabsZone(private val host: ChatTopicsTabsHost) {

    /** [tabs] list the forum's topics (the general one first) and switch the chat on a tap. */
    fun bindTopicsTabs(tabs: TopicsTabsView) {
        tabs.onTopicClick = { topic -> switchToTopic(topic) }
        loadTopics()
    }

    /** The forum's topics made in the stored history, into the tabs. */
    fun loadTopics() {
        host.getMessagesStorage().getForumTopics(host.getDialogId()) { topics ->
            val tabs = host.getTopicsTabs() ?: return@getForumTopics
            val general = TLRPC.TL_forumTopic().apply { id = 1; title = LocaleController.getString(R.string.TopicGeneral) }
            tabs.setTopics(listOf(general) + topics, host.getTopicId())
        }
    }

    /**
     * The chat shows [topic]'s history from now on (null: the whole forum again): the field's text
     * stays as the left topic's draft, the list loads the chosen history from where it was left,
     * and the header, pinned bar, input bar and counters follow.
     */
    fun switchToTopic(topic: TLRPC.TL_forumTopic?) {
        val newId = topic?.id?.toLong() ?: 0L
        val oldId = host.getTopicId()
        if (newId == oldId) return
        host.setLastSwitchTopicTime(SystemClock.elapsedRealtime())
        host.setTopicChangedFromMessage(false)
        host.saveDraft()
        host.savePositionForTopicChange(oldId)
        host.hideFieldPanel(false, 0, 0, true)
        host.getChatActivityEnterView().setFieldText("")
        val savedPosition = host.chatActivity().topicScrollPositions[newId] ?: 0
        if (topic != null) {
            // The topic's root is the message the field's messages answer: the one the list shown holds, else
            // its creation message as the stored history keeps it (the tab's topic was made from it).
            val root = if (topic.id > 1) host.chatActivity().messagesDict[0].get(topic.id) ?: MessageObject(host.getCurrentAccount(), TLRPC.TL_messageService().apply {
                id = topic.id; date = topic.date; from_id = topic.from_id; peer_id = TLRPC.TL_peerChannel().apply { channel_id = host.getCurrentChat().id }
                action = TLRPC.TL_messageActionTopicCreate().apply { title = topic.title; icon_emoji_id = topic.icon_emoji_id }
            }, false, false) else null
            host.setThreadMessages(ArrayList<MessageObject>(listOfNotNull(root)), host.getCurrentChat(), savedPosition, 0, topic.read_inbox_max_id, topic)
            host.setReactionsMentionCount(topic.unread_reactions_count)
        } else {
            host.setTopic(false)
            host.setThreadMessageId(0)
            host.setThreadMessageObjects(ArrayList<MessageObject>())
            host.setStartLoadFromMessageId(savedPosition)
            host.setReactionsMentionCount(0)
        }
        host.setPollVotesMentionCount(0)
        host.setFirstMessagesLoaded(false)
        host.setClearOnLoad(true)
        host.firstLoadMessages()
        host.updateTitle(true)
        host.updateTopicTitleIcon()
        host.updateTopicButtons()
        host.reloadPinnedMessages()
        host.updateTopPanel(true)
        host.updateBottomOverlay(true)
        host.applyDraftMaybe(true, false)
        host.updateReactionsMentionButton(true)
        host.updatePollVotesMentionButton(true)
        host.hideFloatingDateView(false)
        host.getTopicsTabs()?.setSelectedTopic(newId)
    }
}
