package org.sylelin.keeper

import java.util.concurrent.ConcurrentHashMap
import org.sylelin.messenger.DispatchQueue
import org.sylelin.messenger.FileLog
import org.sylelin.messenger.MessagesStorage
import org.sylelin.messenger.UserConfig

/**
 * The keeper's paced history pass: walks the account's dialogs one at a time and keeps a snapshot of
 * each one's stored messages in `history_snapshots`, which KeeperRestore puts back into a cleared chat.
 * A dialog without snapshots is read deep (up to [KEEP] messages, with a longer pause after it, at most
 * [DEEP_STEPS] of them a pass); the others take only their newest [PAGE] messages. While the chat
 * database is not open the pass is tired and the whole sync is rescheduled.
 */
object KeeperHistorySync {

    /** The end of one dialog's step: go on with the next dialog, or stop and retry the sync later. */
    interface PageCb {
        fun ok()
        fun tired(delay: Long)
    }

    @JvmField
    val queue = DispatchQueue("heli-keeper-history")

    private val started = ConcurrentHashMap.newKeySet<Int>()

    private const val PAGE = 100
    private const val KEEP = 2000
    private const val DEEP_STEPS = 20
    private const val PASS_INTERVAL = 15 * 60 * 1000L
    private const val TIRED_DELAY = 60 * 1000L

    /** Starts the sync of [account] once, a few seconds after its first keeper event. */
    @JvmStatic
    fun ensureStarted(account: Int) {
        val uid = UserConfig.getInstance(account).clientUserId
        if (uid != 0L && started.add(account)) schedule(account, uid, 3000L)
    }

    /** Starts a pass over the account's dialogs (newest first) after [delay] ms. */
    fun schedule(account: Int, uid: Long, delay: Long) {
        queue.postRunnable({
            if (!KeeperConfig.isEnabled(account) || UserConfig.getInstance(account).clientUserId != uid) {
                started.remove(account)
                return@postRunnable
            }
            val storage = MessagesStorage.getInstance(account)
            storage.storageQueue.postRunnable {
                val db = storage.database
                if (db == null) {
                    schedule(account, uid, TIRED_DELAY)
                    return@postRunnable
                }
                val dialogs = ArrayList<Long>()
                try {
                    val cursor = db.queryFinalized("SELECT did FROM dialogs ORDER BY date DESC")
                    try {
                        while (cursor.next()) dialogs.add(cursor.longValue(0))
                    } finally {
                        cursor.dispose()
                    }
                } catch (e: Exception) {
                    FileLog.e(e)
                }
                queue.postRunnable { runPass(account, uid, dialogs, 0, 0) }
            }
        }, delay)
    }

    /** Snapshots dialog [index] of [dialogs]; [deepDone] counts the deep steps of this pass so far. */
    fun runPass(account: Int, uid: Long, dialogs: List<Long>, index: Int, deepDone: Int) {
        if (index >= dialogs.size) {
            schedule(account, uid, PASS_INTERVAL)
            return
        }
        val dialogId = dialogs[index]
        KeeperStore.getHistoryMids(uid, dialogId, 0, Int.MAX_VALUE) { known ->
            val doDeep = known.isEmpty() && deepDone < DEEP_STEPS
            val cb = KeeperHistorySyncRunPassClosure(doDeep, account, uid, dialogs, index, deepDone)
            val storage = MessagesStorage.getInstance(account)
            storage.storageQueue.postRunnable {
                val db = storage.database
                if (db == null) {
                    cb.tired(TIRED_DELAY)
                    return@postRunnable
                }
                val have = known.toHashSet()
                val rows = ArrayList<KeeperStore.HistoryRow>()
                try {
                    val cursor = db.queryFinalized("SELECT mid, data, date FROM messages_v2 WHERE uid = ? ORDER BY mid DESC LIMIT ?",
                        dialogId, if (doDeep) KEEP else PAGE)
                    try {
                        while (cursor.next()) {
                            val mid = cursor.intValue(0)
                            val blob = cursor.byteArrayValue(1)
                            if (blob != null && mid !in have) rows.add(KeeperStore.HistoryRow(dialogId, mid, blob, cursor.intValue(2)))
                        }
                    } finally {
                        cursor.dispose()
                    }
                } catch (e: Exception) {
                    FileLog.e(e)
                }
                KeeperStore.saveHistoryBatch(uid, rows)
                KeeperStore.pruneHistoryDialog(uid, dialogId, KEEP)
                cb.ok()
            }
        }
    }
}
