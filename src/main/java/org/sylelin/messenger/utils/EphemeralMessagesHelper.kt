/*
 * Groups two holders used while handling ephemeral messages: a thread-safe two-level map from
 * dialog to anchor message to welcome message, and a plain carrier of three lists.
 */
package org.sylelin.messenger.utils

import java.util.concurrent.ConcurrentHashMap
import org.sylelin.tgnet.tl.TL_ephemeral

/** Shared types of the ephemeral (bot-only, short-lived) messages. */
object EphemeralMessagesHelper {

    /**
     * Per dialog, which welcome message stands under which anchor message. Written from the
     * storage queue and read from any thread.
     */
    class WelcomeAnchorsState {
        private val dialogs = ConcurrentHashMap<Long, ConcurrentHashMap<Int, Int>>()

        fun put(dialogId: Long, anchorMsgId: Int, msgId: Int) {
            // getOrPut on a ConcurrentMap inserts only when the key is absent, so concurrent puts
            // for one dialog land in the same inner map. A later put for the same anchor replaces
            // the earlier message id.
            dialogs.getOrPut(dialogId) { ConcurrentHashMap() }[anchorMsgId] = msgId
        }

        /** Drops the entry only while it still names [msgId] (a newer welcome message stays). */
        fun remove(dialogId: Long, anchorMsgId: Int, msgId: Int) {
            // The two-argument remove is atomic. An emptied inner map stays in place.
            dialogs[dialogId]?.remove(anchorMsgId, msgId)
        }
    }

    /** The ephemeral messages one update batch brings: new, edited and anchored ones. */
    class EphemeralUpdates {
        @JvmField val newMessages = ArrayList<TL_ephemeral.EphemeralMessage>()
        @JvmField val editedMessages = ArrayList<TL_ephemeral.EphemeralMessage>()
        @JvmField val anchoredMessages = ArrayList<TL_ephemeral.EphemeralMessage>()
    }
}
