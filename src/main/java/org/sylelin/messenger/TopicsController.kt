package org.sylelin.messenger

import org.sylelin.tgnet.TLRPC
import java.util.concurrent.ConcurrentHashMap

/** The forum topics loaded for each chat, by chat id and topic id. */
class TopicsController {
    private val topics = ConcurrentHashMap<Long, ConcurrentHashMap<Int, TLRPC.TL_forumTopic>>()

    /** Keeps [topic] of forum [chatId]. */
    fun putTopic(chatId: Long, topic: TLRPC.TL_forumTopic) {
        topics.getOrPut(chatId) { ConcurrentHashMap() }[topic.id] = topic
    }

    /** The loaded topic [topicId] of forum [chatId], or null. */
    fun findTopic(chatId: Long, topicId: Int): TLRPC.TL_forumTopic? = topics[chatId]?.get(topicId)
}
