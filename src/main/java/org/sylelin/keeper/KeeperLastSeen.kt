/*
 * Keeps, for each signed-in account, the newest last-seen time known for each peer, and serves log
 * entries from KeeperStore when the feature is enabled. offer fills the in-memory map, and once
 * per account an asynchronous store query warms it, guarded by a token. All map access is
 * synchronized on this object, and forget clears both maps so the next lookup warms again.
 */
package org.sylelin.keeper

import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.NotificationCenter
import org.sylelin.messenger.UserConfig
import org.sylelin.modules.privacy.PrivacySeenEntry

object KeeperLastSeen {

    /**
     * Returns the cached value at once, or 0 if there is none. The first call per account starts
     * the warm query, and if that query raises any value, a status update is posted so views read
     * again.
     */
    fun localLastSeen(account: Int, peerId: Long): Int {
        if (!enabled(account)) return 0
        val selfId = UserConfig.getInstance(account).clientUserId
        if (selfId == 0L) return 0
        val token = beginWarm(selfId)
        if (token != null) {
            KeeperStore.queryNewestOnline(selfId) { values ->
                if (finishWarm(selfId, token, values)) {
                    NotificationCenter.getInstance(account).postNotificationName(NotificationCenter.updateInterfaces, MessagesController.UPDATE_MASK_STATUS)
                }
            }
        }
        return peek(selfId, peerId)
    }

    fun log(account: Int, peerId: Long, limit: Int, callback: (Collection<PrivacySeenEntry>) -> Unit) {
        if (!enabled(account)) return
        val selfId = UserConfig.getInstance(account).clientUserId
        if (selfId == 0L) return
        KeeperStore.queryLastSeen(selfId, peerId, limit) { rows ->
            callback(rows.map { row ->
                PrivacySeenEntry(
                    at = if (row.onlineTs > 0) row.onlineTs else row.seenAt,
                    label = LocaleController.getString(labelRes(row.kind)),
                    online = row.kind == "online"
                )
            })
        }
    }

    private fun enabled(account: Int): Boolean =
        KeeperConfig.isEnabled(account) && KeeperConfig.saveLastSeen(account)

    internal fun labelRes(kind: String): Int = when (kind) {
        "online" -> R.string.KeeperLastSeenOnline
        "offline" -> R.string.KeeperLastSeenOffline
        "hidden" -> R.string.KeeperLastSeenHidden
        else -> R.string.KeeperLastSeenRevealed
    }

    private val newest = HashMap<Long, HashMap<Long, Int>>()
    private val warmed = HashMap<Long, Any>()

    @Synchronized
    fun offer(selfId: Long, peerId: Long, seen: Int): Boolean {
        if (selfId == 0L || seen <= 0) return false
        val bucket = newest.getOrPut(selfId) { HashMap() }
        val known = bucket[peerId] ?: 0
        if (known >= seen) return false
        bucket[peerId] = seen
        return true
    }

    @Synchronized
    fun forget(selfId: Long) {
        newest.remove(selfId)
        warmed.remove(selfId)
    }

    @Synchronized
    internal fun peek(selfId: Long, peerId: Long): Int = newest[selfId]?.get(peerId) ?: 0

    @Synchronized
    internal fun beginWarm(selfId: Long): Any? {
        if (warmed.containsKey(selfId)) return null
        val token = Any()
        warmed[selfId] = token
        return token
    }

    @Synchronized
    internal fun finishWarm(selfId: Long, token: Any?, values: Map<Long, Int>): Boolean {
        // The identity check drops the results of a query whose token was replaced or cleared by
        // forget.
        if (warmed[selfId] !== token) return false
        var changed = false
        for ((peerId, seen) in values) if (offer(selfId, peerId, seen)) changed = true
        return changed
    }
}
