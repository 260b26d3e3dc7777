/*
 * Sorts outgoing API request objects by their runtime type so that callers can decide which ones
 * to intercept: typing, read receipts, story views, sends, edits, reactions and poll votes.
 * isOnlineRevealingAction combines these checks into one verdict, and a caller flag decides
 * whether reactions and votes count. The other functions pull the target peer, a signed dialog id
 * or a message id out of the request types they handle. Unhandled types give null or 0, so callers
 * should read 0 as "no dialog found". The object holds no state.
 */
package org.sylelin.ghost

import org.sylelin.tgnet.TLObject
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.tl.TL_forum
import org.sylelin.tgnet.tl.TL_phone
import org.sylelin.tgnet.tl.TL_stories

// ============================================================
//  请求分类器 — 识别需要拦截的请求类型
// ============================================================
object GhostRequestClassifier {
    // ── 输入请求类型判定 ──────────────────────────────────────────────────
    fun isSetTypingRequest(request: TLObject) =
        request is TLRPC.TL_messages_setTyping || request is TLRPC.TL_messages_setEncryptedTyping
    /**
     * Marking a dialog unread is grouped with the read requests, so any check on read requests
     * also catches it.
     */
    fun isReadMessageRequest(request: TLObject) =
        request is TLRPC.TL_messages_readHistory   ||
        request is TLRPC.TL_messages_readEncryptedHistory ||
        request is TLRPC.TL_messages_readDiscussion||
        request is TLRPC.TL_messages_readMessageContents ||
        request is TLRPC.TL_messages_readSavedHistory   ||
        request is TLRPC.TL_channels_readHistory   ||
        request is TLRPC.TL_channels_readMessageContents||
        request is TLRPC.TL_messages_markDialogUnread
    /**
     * isOnlineRevealingAction lists TL_stories_readStories by itself, but not the view increment.
     */
    fun isReadStoryRequest(request: TLObject) =
        request is TL_stories.TL_stories_readStories ||
        request is TL_stories.TL_stories_incrementStoryViews
    /**
     * Covers both normal and secret-chat sends. extractPeer handles only some of these types, so
     * encrypted sends and the single forwardMessage yield a null peer.
     */
    fun isSendMessageRequest(request: TLObject) =
        request is TLRPC.TL_messages_sendMessage       ||
        request is TLRPC.TL_messages_sendMedia         ||
        request is TLRPC.TL_messages_sendMultiMedia    ||
        request is TLRPC.TL_messages_forwardMessage    ||
        request is TLRPC.TL_messages_forwardMessages   ||
        request is TLRPC.TL_messages_sendInlineBotResult ||
        // Secret messages
        request is TLRPC.TL_messages_sendEncrypted         ||
        request is TLRPC.TL_messages_sendEncryptedFile     ||
        request is TLRPC.TL_messages_sendEncryptedMultiMedia ||
        request is TLRPC.TL_messages_sendEncryptedService


    /** 回应计为消息后开关控制 */
    fun isSendReactionRequest(request: TLObject) =
        request is TLRPC.TL_messages_sendReaction ||
        request is TLRPC.TL_messages_sendPaidReaction

    /** 投票同样算发送消息 */
    fun isSendPollRequest(request: TLObject) = request is TLRPC.TL_messages_sendVote

    /** 更新消息算发送消息 */
    fun isEditMessageRequest(request: TLObject) = request is TLRPC.TL_messages_editMessage

    /**
     * 判断一个发出的请求是否可暴露在线状态。
     */
    fun isOnlineRevealingAction(request: TLObject, countReactionsAndPolls: Boolean): Boolean {
        // Sends, reads and edits skip this block and return true. Here && binds tighter than ||,
        // so the flag only gates reactions and poll votes. For example, a sendVote with the flag
        // false returns false, while a leaveChannel returns true whatever the flag is.
        if (!isSendMessageRequest(request) && !isReadMessageRequest(request) && !isEditMessageRequest(request)) {
            // 控制回应和投票
            return countReactionsAndPolls && (isSendReactionRequest(request) || isSendPollRequest(request))
                   || request is TLRPC.TL_messages_createChat
                   || request is TLRPC.TL_channels_createChannel
                   || request is TL_forum.TL_messages_createForumTopic
                   || request is TLRPC.TL_channels_leaveChannel
                   || request is TL_forum.TL_messages_deleteTopicHistory
                   || request is TL_forum.TL_messages_editForumTopic
                   || request is TLRPC.TL_messages_updatePinnedMessage
                   || request is TL_phone.requestCall
                   || request is TL_phone.acceptCall
                   || request is TL_phone.confirmCall
                   || request is TL_stories.TL_stories_sendStory
                   || request is TL_stories.TL_stories_sendReaction
                   || request is TL_stories.TL_stories_readStories
        }
        return true
    }

    /** 从输入请求中提取目标 peer */
    fun extractPeer(request: TLObject): TLRPC.InputPeer? = when (request) {
        is TLRPC.TL_messages_sendMessage         -> request.peer
        is TLRPC.TL_messages_sendMedia           -> request.peer
        is TLRPC.TL_messages_sendMultiMedia      -> request.peer
        is TLRPC.TL_messages_forwardMessages     -> request.to_peer
        is TLRPC.TL_messages_sendInlineBotResult -> request.peer
        is TLRPC.TL_messages_sendPaidReaction    -> request.peer
        is TLRPC.TL_messages_sendReaction        -> request.peer
        is TLRPC.TL_messages_sendVote            -> request.peer
        else -> null
    }

    // ── 从请求中提取 dialogId ──────────────────────────────────────────────
    fun getDialogId(peer: TLRPC.InputPeer): Long = when {
        // Chat is tested before channel, and both are negated into the dialog-id space: chat_id 42
        // gives -42, and channel_id 777 gives -777. A peer with neither set returns user_id, which
        // is 0 for an empty peer.
        peer.chat_id    != 0L -> -peer.chat_id
        peer.channel_id != 0L -> -peer.channel_id
        else                  ->  peer.user_id
    }

    /**
     * Uses the same negated form as getDialogId(InputPeer), so both overloads give the same id for
     * one channel.
     */
    fun getDialogId(channel: TLRPC.InputChannel): Long {
        return -channel.channel_id
    }

    /**
     * Returns 0 when the dialog cannot be found. TL_messages_readMessageContents carries only
     * message ids, so the caller's resolver maps each id in turn and the first non-zero answer
     * wins. For ids [5, 9] with a resolver giving 5→0 and 9→-100, the result is -100. With the
     * default resolver the result is 0. Encrypted reads return the raw chat_id without negation.
     * Saved-history reads fall back to parent_peer when peer yields 0.
     */
    fun getDialogIdFromReadReq(request: TLObject, resolverThreadId: (Int) -> Long = { 0L }): Long = when (request) {
        is TLRPC.TL_messages_readHistory            -> request.peer?.let(::getDialogId) ?: 0L
        is TLRPC.TL_messages_readEncryptedHistory   -> request.peer?.chat_id ?: 0L
        is TLRPC.TL_messages_readDiscussion         -> request.peer?.let(::getDialogId) ?: 0L
        is TLRPC.TL_messages_readMessageContents    -> request.id.firstNotNullOfOrNull { resolverThreadId(it).takeIf { dialogId -> dialogId != 0L } } ?: 0L
        is TLRPC.TL_messages_readSavedHistory       ->
            (request.peer?.let(::getDialogId) ?: 0L).takeIf { it != 0L } ?: request.parent_peer?.let(::getDialogId) ?: 0L
        is TLRPC.TL_channels_readHistory            -> request.channel?.let(::getDialogId) ?: 0L
        is TLRPC.TL_channels_readMessageContents    -> request.channel?.let(::getDialogId) ?: 0L
        is TLRPC.TL_messages_markDialogUnread       ->
            (request.peer as? TLRPC.TL_inputDialogPeer)?.peer?.let(::getDialogId)?: 0L
        else -> 0L
    }

    /**
     * Works like the read extraction: normal peers go through getDialogId, encrypted typing
     * returns the raw chat_id, and any other type gives 0.
     */
    fun getDialogIdFromTypingReq(request: TLObject): Long = when (request) {
        is TLRPC.TL_messages_setTyping          -> request.peer?.let(::getDialogId) ?: 0L
        is TLRPC.TL_messages_setEncryptedTyping -> request.peer?.chat_id ?: 0L
        else -> 0L
    }

    // ── 从回应请求中提取 messageId ─────────────────────────────────────────
    fun getMessageId(request: TLObject): Int? = when (request) {
        is TLRPC.TL_messages_sendReaction            -> request.msg_id
        is TLRPC.TL_messages_sendPaidReaction        -> request.msg_id
        is TLRPC.TL_messages_sendVote                -> request.msg_id
        else -> null
    }
}
