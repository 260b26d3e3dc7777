/*
 * Holds back privacy-sensitive requests (reads, typing, status and story views) until markReady()
 * runs, then sends them in arrival order. deferIfNotReady is asked about each request. It returns
 * true when the caller may send now. Otherwise it returns false after queuing a Pending that holds
 * every send argument and a sender function. markReady sets the ready flag under the queue lock
 * and then calls flush, which drains the queue. The queue holds at most 256 entries.
 */
package org.sylelin.modules.privacy

import java.util.ArrayDeque
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.QuickAckDelegate
import org.sylelin.tgnet.RequestDelegate
import org.sylelin.tgnet.RequestDelegateTimestamp
import org.sylelin.tgnet.TLObject
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.WriteToSocketDelegate
import org.sylelin.tgnet.tl.TL_account
import org.sylelin.tgnet.tl.TL_stories

object PrivacyGate {

    /**
     * Read without the lock as a fast path, and set only inside synchronized(pending); nothing
     * shown ever resets it to false.
     */
    @Volatile private var ready = false
    /**
     * Also serves as the lock guarding both the queue and the switch of ready to true.
     */
    private val pending = ArrayDeque<Pending>()
    private const val MAX_PENDING = 256

    @JvmStatic
    fun markReady() { synchronized(pending) { ready = true }; flush() }

    /**
     * Only these exact request types are held back; every other request is sent at once, even
     * before markReady.
     */
    @JvmStatic
    fun isPrivacySensitive(request: TLObject): Boolean = when (request) {
        is TLRPC.TL_messages_readHistory,
        is TLRPC.TL_messages_readEncryptedHistory,
        is TLRPC.TL_messages_readDiscussion,
        is TLRPC.TL_messages_readMessageContents,
        is TLRPC.TL_messages_readSavedHistory,
        is TLRPC.TL_channels_readHistory,
        is TLRPC.TL_channels_readMessageContents,
        is TLRPC.TL_messages_markDialogUnread,
        is TLRPC.TL_messages_setTyping,
        is TLRPC.TL_messages_setEncryptedTyping,
        is TL_account.updateStatus,
        is TL_stories.TL_stories_readStories,
        is TL_stories.TL_stories_incrementStoryViews -> true
        else -> false
    }

    // Returns true if the request may be sent now; otherwise it is queued (oldest dropped when full) until markReady().
    fun deferIfNotReady(
        accountId: Int,
        request: TLObject,
        delegate: RequestDelegate,
        timestamp: RequestDelegateTimestamp?,
        quickAck: QuickAckDelegate?,
        writeToSocket: WriteToSocketDelegate?,
        flags: Int,
        datacenterId: Int,
        connectionType: Int,
        immediate: Boolean,
        requestToken: Int,
        sender: (Pending) -> Unit = { p -> ConnectionsManager.getInstance(p.account).sendRequestInternalForPrivacyGate(
            p.request, p.onComplete, p.onCompleteTimestamp, p.onQuickAck, p.onWriteToSocket,
            p.flags, p.datacenterId, p.connectionType, p.immediate, p.requestToken)
        },
    ): Boolean {
        // Checks run cheapest first: the volatile flag, then the HeliRequestBypass marker, then
        // the type match.
        if (ready) return true
        if (request is HeliRequestBypass) return true
        if (!isPrivacySensitive(request)) return true
        synchronized(pending) {
            // Re-checked under the lock, so a request cannot be queued after markReady has already
            // set the flag; such an entry would otherwise wait for a later flush.
            if (ready) return true
            // At 256 queued entries, a 257th evicts the oldest; the evicted request is never sent
            // and its delegate is never called.
            if (pending.size >= MAX_PENDING) pending.removeFirst()
            pending.addLast(
                Pending(accountId, request, delegate, timestamp, quickAck, writeToSocket,
                    flags, datacenterId, connectionType, immediate, requestToken, sender),
            )
        }
        // False tells the caller not to send; the stored sender sends the request later during
        // flush.
        return false
    }

    /**
     * Polls one entry at a time under the lock and calls its sender outside the lock, so sending
     * never holds the queue lock; it returns once the queue is empty.
     */
    fun flush() {
        while (true) {
            val next = synchronized(pending) { pending.pollFirst() } ?: return
            next.sender(next)
        }
    }

    /**
     * Snapshot of every deferIfNotReady argument; the default sender replays them into
     * sendRequestInternalForPrivacyGate on the account's ConnectionsManager.
     */
    data class Pending(
        val account: Int,
        val request: TLObject,
        val onComplete: RequestDelegate?,
        val onCompleteTimestamp: RequestDelegateTimestamp?,
        val onQuickAck: QuickAckDelegate?,
        val onWriteToSocket: WriteToSocketDelegate?,
        val flags: Int,
        val datacenterId: Int,
        val connectionType: Int,
        val immediate: Boolean,
        val requestToken: Int,
        val sender: (Pending) -> Unit,
    )
}
