package org.sylelin.keeper

import java.util.concurrent.ConcurrentHashMap
import org.sylelin.messenger.FileLog
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.MessagesStorage
import org.sylelin.messenger.UserConfig
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.TLRPC

// Capture hooks for deleted messages, edits, last-seen and read events. Each records into the
// local store.
object KeeperCapture {

    // Self user id to dialogId to message ids the app itself is about to delete. Deletes of these
    // ids are not archived.
    private val selfDeleted = ConcurrentHashMap<Long, ConcurrentHashMap<Long, MutableSet<Int>>>()

    // Self user id to userId to last-write wall-clock millis, used to throttle last-seen writes.
    private val lastSeenWrite = ConcurrentHashMap<Long, ConcurrentHashMap<Long, Long>>()

    // Whether capture is enabled for the account; also starts the history sync when it is.
    @JvmStatic
    fun isActive(account: Int): Boolean {
        // Every capture hook calls this first, so the history sync is started lazily by the first
        // event on an enabled account.
        val on = KeeperConfig.isEnabled(account)
        if (on) KeeperHistorySync.ensureStarted(account)
        return on
    }

    // Wraps a hard delete: registers the ids as app-originated (so onBeforeDelete skips them) and
    // then runs the delete itself.
    @JvmStatic
    fun <T> suppressSelfDelete(account: Int, dialogId: Long, mids: List<Int>, block: () -> T): T {
        // Ids are recorded only when capture is on. The block runs either way, and its result is
        // returned unchanged.
        if (isActive(account) && dialogId != 0L && mids.isNotEmpty()) {
            val userId = UserConfig.getInstance(account).clientUserId
            if (userId != 0L) {
                // Keyed first by the logged-in user id rather than the account slot, matching the
                // selfId that onBeforeDelete looks up.
                val perDialog = selfDeleted.getOrPut(userId) { ConcurrentHashMap() }
                val set = perDialog.getOrPut(dialogId) { ConcurrentHashMap.newKeySet() }
                set.addAll(mids)
            }
        }
        return block()
    }

    // Before-delete hook. Archives the given rows unless the app itself deleted them. Returns
    // immediately when nothing needs saving.
    @JvmStatic
    fun onBeforeDelete(account: Int, selfId: Long, rows: List<DeletedRow>) {
        if (!isActive(account) || !KeeperConfig.saveDeleted(account) || rows.isEmpty()) return
        // Drop every row living in a bot dialog before it reaches the store, unless the user
        // opted into keeping bot conversations.
        val saveInBots = KeeperConfig.saveInBotDialogs(account)
        // The bot filter runs before the self-delete check, so an app-originated id in a bot
        // dialog is dropped here and stays in the suppress set.
        val universe = if (saveInBots) rows else rows.filter { !isBotDialog(account, it.dialogId) }
        if (universe.isEmpty()) return
        val perDialog = if (selfId != 0L) selfDeleted[selfId] else null
        val toSave = ArrayList<DeletedRow>()
        for (row in universe) {
            val set = perDialog?.get(row.dialogId)
            // remove consumes the id, so each registered delete suppresses archiving only once.
            if (set != null && set.remove(row.mid)) {
                // Deleted by the app itself: not archived. Drop the entry once its dialog empties.
                if (set.isEmpty()) perDialog?.remove(row.dialogId)
                continue
            }
            toSave.add(row)
        }
        if (toSave.isEmpty()) return
        // Prefers server-synced time in seconds and falls back to the device clock if the
        // connection manager throws.
        val now = try {
            ConnectionsManager.getInstance(account).currentTime
        } catch (e: Exception) {
            (System.currentTimeMillis() / 1000L).toInt()
        }
        KeeperStore.saveDeletedBatch(selfId, toSave, now)
    }

    /**
     * One message about to be deleted, with its serialized blob as stored locally.
     */
    data class DeletedRow(@JvmField val dialogId: Long, @JvmField val mid: Int, @JvmField val blob: ByteArray)

    // Accepts a last-seen write when `now` is at least 60s ahead of the previous accepted write
    // for the same user (and records that time). Always accepts when the new status is offline or
    // hidden. Returns false (drop) otherwise.
    @JvmStatic
    fun claimSeenWrite(account: Long, userId: Long, now: Long, sourceType: String?): Boolean {
        /**
         * The account argument here is the self user id, not the account slot.
         */
        if (account == 0L || userId == 0L) return false
        val perUser = lastSeenWrite.getOrPut(account) { ConcurrentHashMap() }
        if (sourceType == "offline" || sourceType == "hidden") {
            // Going offline/hidden resets the throttle so a fresh online is written at once.
            perUser.remove(userId)
            return true
        }
        val last = perUser[userId] ?: 0L
        /**
         * The throttle uses wall-clock millis: a write at 1000 blocks writes until 61000. A first
         * write always passes because last defaults to 0.
         */
        if (now - last < 60_000L) return false
        perUser[userId] = now
        return true
    }

    // True when dialogId is a private chat with a bot. Group and channel ids are not positive, and
    // a user not cached locally counts as not a bot.
    @JvmStatic
    fun isBotDialog(account: Int, dialogId: Long): Boolean {
        if (dialogId <= 0L) return false
        return try {
            MessagesController.getInstance(account).getUser(dialogId)?.bot == true
        } catch (e: Exception) {
            false
        }
    }

    // Capture hook for an edited message. Reads the message's current blob from the local DB on
    // the storage queue and stores it as an edit revision.
    @JvmStatic
    fun onIncomingEdit(account: Int, selfId: Long, msg: TLRPC.Message) {
        if (!isActive(account) || !KeeperConfig.saveEdits(account)) return
        val mid = msg.id
        val ver = msg.edit_date
        val realDialog = KeeperCodec.dialogIdOf(msg)
        // edit_date doubles as the revision version, so an unedited message (0) is skipped.
        if (realDialog == 0L || mid == 0 || ver == 0) return
        // Skip edits arriving for a bot conversation unless the user opted into keeping them.
        if (!KeeperConfig.saveInBotDialogs(account) && isBotDialog(account, realDialog)) return
        val storage = MessagesStorage.getInstance(account)
        // The read happens on the storage queue so it is ordered with other writes to messages_v2.
        // The blob read is the locally stored copy, which may already reflect this edit.
        storage.storageQueue.postRunnable {
            try {
                val db = storage.database ?: return@postRunnable
                var blob: ByteArray? = null
                var sendState = 0
                val cursor = db.queryFinalized("SELECT data, send_state FROM messages_v2 WHERE mid = ? AND uid = ?",
                    mid, realDialog)
                try {
                    if (cursor.next()) {
                        sendState = cursor.intValue(1)
                        val data = cursor.byteBufferValue(0)
                        if (data != null) {
                            // The native buffer is returned to its pool even when the read throws.
                            try { blob = data.readData(data.remaining(), false) } finally { data.reuse() }
                        }
                    }
                } finally { cursor.dispose() }
                if (blob != null) KeeperStore.captureEditRevision(selfId, realDialog, mid, blob, sendState, ver)
            } catch (e: Exception) {
                FileLog.e(e)
            }
        }
    }

    // Drops a logged-out account's in-memory capture state (the last-seen throttle). Stored rows
    // are not touched.
    @JvmStatic
    fun forgetAccount(account: Long) {
        if (account == 0L) return
        lastSeenWrite.remove(account)
        KeeperLastSeen.forget(account)
    }

    private fun nowSeconds(account: Int): Int {
        return try {
            ConnectionsManager.getInstance(account).currentTime
        } catch (e: Exception) {
            (System.currentTimeMillis() / 1000L).toInt()
        }
    }

    // Capture hook for a changed user status. Records the pushed presence into the store.
    @JvmStatic
    fun onUserStatus(account: Int, selfId: Long, userId: Long, status: TLRPC.UserStatus?) {
        if (!isActive(account) || !KeeperConfig.saveLastSeen(account) || status == null) return
        // The user's own presence is never recorded.
        if (userId == 0L || userId == selfId) return
        val now = nowSeconds(account)
        when (status) {
            is TLRPC.TL_userStatusOnline -> recordSeen(selfId, userId, now, now, "online")
            is TLRPC.TL_userStatusOffline -> recordSeen(selfId, userId, now, status.expires, "offline")
            else -> recordSeen(selfId, userId, now, 0, "hidden")
        }
    }

    // Inferred last-seen from an observed message: stores an "inferred" row with the message date.
    @JvmStatic
    fun onInferredOnline(account: Int, selfId: Long, userId: Long, messageDate: Int) {
        if (!isActive(account) || !KeeperConfig.saveLastSeen(account)) return
        // Only positive ids are users; group and channel senders are skipped.
        if (userId <= 0L || userId == selfId || messageDate <= 0) return
        recordSeen(selfId, userId, nowSeconds(account), messageDate, "inferred")
    }

    // Stores a read event for outgoing messages read by the peer.
    @JvmStatic
    fun onOutboxRead(account: Int, selfId: Long, userId: Long, maxDate: Int, readSelf: Int) {
        if (!isActive(account) || !KeeperConfig.saveReadDate(account)) return
        // readSelf must be positive; maxDate is passed on without a check.
        if (userId == 0L || userId == selfId || readSelf <= 0) return
        KeeperStore.saveReadEvent(selfId, userId, maxDate, readSelf)
    }

    private fun recordSeen(selfId: Long, userId: Long, now: Int, wasOnline: Int, sourceType: String) {
        val nowMs = System.currentTimeMillis()
        // The throttle uses device millis while the stored time is in seconds, so skew between
        // clocks does not affect the 60 s window.
        if (!claimSeenWrite(selfId, userId, nowMs, sourceType)) return
        KeeperStore.saveLastSeen(selfId, userId, now, wasOnline, sourceType)
        KeeperLastSeen.offer(selfId, userId, wasOnline)
    }
}
