/*
 * Keeps one account's chats in an SQLite database: messages (per dialog, and again per topic for
 * forum topics), one summary row per dialog for the chat list, and stored users and chats. Every
 * public method posts its work to the storage queue, and the first task, posted at construction,
 * opens the database. Writers keep the dialogs row in step with the messages they store. Readers
 * deserialize the TL blobs in the data columns and hand the results to the UI thread, or to a
 * blocked caller through sync. A task that fails logs the error and stops, and later tasks still
 * run.
 */
package org.sylelin.messenger

import java.io.File
import java.util.concurrent.CountDownLatch
import org.sylelin.SQLite.SQLiteDatabase
import org.sylelin.SQLite.SQLiteException
import org.sylelin.SQLite.SQLitePreparedStatement
import org.sylelin.filters.HeliFilters
import org.sylelin.messenger.controller.updates.UpdateBatch
import org.sylelin.messenger.message.MessagePeers
import org.sylelin.messenger.storage.dialogs.DialogsPageCursor
import org.sylelin.messenger.storage.dialogs.DialogsPageKey
import org.sylelin.messenger.storage.messages.EphemeralMessagesStore
import org.sylelin.modules.privacy.Privacy
import org.sylelin.modules.privacy.PrivacyDeletedRow
import org.sylelin.search.HeliSearchIndex
import org.sylelin.tgnet.InputSerializedData
import org.sylelin.tgnet.NativeByteBuffer
import org.sylelin.tgnet.TLObject
import org.sylelin.tgnet.TLRPC

/**
 * The chat database of one account: cache4.db in the files dir (account N > 0 under accountN/).
 * Every read and write runs on [storageQueue]; the database is opened by the first task posted there.
 */
class MessagesStorage(val currentAccount: Int) {

    /** A dialog, or a topic of a forum dialog (topic 0 = the dialog itself). */
    data class TopicKey(@JvmField val dialogId: Long, @JvmField val topicId: Long) {
        /**
         * Gives Java callers a static factory, TopicKey.of(d, t), equal to the constructor.
         */
        companion object {
            @JvmStatic
            fun of(dialogId: Long, topicId: Long) = TopicKey(dialogId, topicId)
        }
    }

    /**
     * Every database task of this class is posted here, and the class relies on the order of
     * posting: the open is posted before any read or write.
     */
    val storageQueue = DispatchQueue("storageQueue_$currentAccount")

    /** The open database, or null before it is opened or when it could not be. */
    @Volatile
    var database: SQLiteDatabase? = null
        private set

    /**
     * Its reads call requireDatabase with no posting of their own, so they must run inside a task
     * on the storage queue.
     */
    val messageQueries = MessageQueries()

    /**
     * Receives this storage itself, so it can use the same database and queue.
     */
    internal val ephemeralMessagesStore = EphemeralMessagesStore(this, currentAccount)

    /** Where the next chat-list page starts. */
    private val dialogsPageCursor = DialogsPageCursor()

    init {
        // Because the open is the first task posted, every later task finds the database open. If
        // opening failed, each later task fails in requireDatabase and logs the error.
        storageQueue.postRunnable { openDatabase() }
    }

    /** The account's folder: the files dir itself for account 0. */
    val filesDir: File
        get() {
            val base = ApplicationLoader.getFilesDirFixed()
            if (currentAccount == 0) return base
            // A folder per account keeps each account's cache4.db apart; mkdirs runs on every read
            // of the property and does nothing when the folder already exists.
            return File(base, "account$currentAccount").apply { mkdirs() }
        }

    private fun openDatabase() {
        try {
            // Every schema statement is CREATE ... IF NOT EXISTS, so opening an existing file
            // keeps its rows and only adds what is missing.
            val db = SQLiteDatabase(File(filesDir, "cache4.db").path)
            for (sql in SCHEMA) {
                db.executeFast(sql).stepThis().dispose()
            }
            // Assigned only after the whole schema ran, so a failure partway leaves database null
            // and later tasks fail in requireDatabase.
            database = db
        } catch (e: Exception) {
            FileLog.e(e)
        }
    }

    /**
     * Forgets the account's stored messages and chats (on log out): closes the database and deletes
     * it; a fresh one opens in the account's folder for the tasks after it.
     */
    fun cleanup() {
        storageQueue.postRunnable {
            database?.close()
            database = null
            // The -wal and -shm side files are deleted too, so the reopened database starts empty
            // and carries nothing of the old one.
            for (suffix in arrayOf("", "-wal", "-shm")) File(filesDir, "cache4.db$suffix").delete()
            // The next chat-list page is read from the top, since the rows the cursor pointed past
            // are gone.
            dialogsPageCursor.rewind()
            // Reopened in the same task, so tasks queued after cleanup find the new empty
            // database.
            openDatabase()
        }
    }

    /** The open database; for code already running on the storage queue. */
    fun requireDatabase(): SQLiteDatabase = database ?: throw SQLiteException("database of account $currentAccount is not open")

    fun executeInStorageQueue(block: () -> Unit) {
        storageQueue.postRunnable(block)
    }

    /** Logs a failed storage operation; the task that hit it gives up, later tasks go on. */
    fun checkSQLException(e: Throwable) {
        // Only logs the error. The caller's catch has already ended its task, nothing is rethrown,
        // and the queue goes on with the next task.
        FileLog.e(e)
    }

    /** Reads of single stored messages, run on the storage queue. */
    inner class MessageQueries {

        fun getMessageInternal(dialogId: Long, messageId: Int): TLRPC.Message? {
            // (mid, uid) is the primary key of messages_v2, so at most one row matches.
            val cursor = requireDatabase().queryFinalized("SELECT data, send_state FROM messages_v2 WHERE uid = ? AND mid = ?", dialogId, messageId)
            try {
                // Returns null when there is no row, and also when the row's data yields no
                // message.
                return if (cursor.next()) readMessage(cursor.byteBufferValue(0), cursor.intValue(1), dialogId) else null
            } finally {
                cursor.dispose()
            }
        }
    }

    /**
     * Rebuilds a message from a data blob. send_state and dialog_id come from the row rather than
     * the blob, because markMessageAsSendError changes only the column and the dialog is the row's
     * uid.
     */
    private fun readMessage(data: NativeByteBuffer?, sendState: Int, dialogId: Long): TLRPC.Message? {
        data ?: return null
        try {
            // The first int32 of the blob is the constructor that TLdeserialize reads the message
            // by; a null result gives null.
            val message = TLRPC.Message.TLdeserialize(data, data.readInt32(false), false) ?: return null
            message.send_state = sendState
            message.dialog_id = dialogId
            return message
        } finally {
            // The buffer is handed back for reuse on every path, even when deserializing throws,
            // so callers must not touch data afterwards.
            data.reuse()
        }
    }

    /**
     * Stores messages (each under its dialog, and under its topic when it has one) and moves each
     * dialog's row to its newest message that no Heli filter hides, so the chat list shows it. The search index takes their text.
     */
    fun putMessages(messages: ArrayList<TLRPC.Message>, withTransaction: Boolean) {
        // Nothing to store means no task is posted and the search index is not called.
        if (messages.isEmpty()) return
        // The list is read later on the storage queue, so the caller must not change it after this
        // call.
        storageQueue.postRunnable { putMessagesInternal(messages, withTransaction) }
        // Runs at once on the caller's thread, so the index may see the messages before the task
        // that stores them has run.
        HeliSearchIndex.onMessagesStored(currentAccount, messages)
    }

    /** Stores users and chats (each replacing its stored copy), so they come back with the chat list. */
    fun putUsersAndChats(users: List<TLRPC.User?>?, chats: List<TLRPC.Chat?>?) {
        // When both lists are null or empty, no task is posted.
        if (users.isNullOrEmpty() && chats.isNullOrEmpty()) return
        storageQueue.postRunnable {
            try {
                val db = requireDatabase()
                // uid is the primary key of both tables, so REPLACE swaps in the newer copy. Chats
                // are stored under their own positive id, and readers turn a negative dialog id
                // into that id by negation.
                val user = db.executeFast("REPLACE INTO users(uid, data) VALUES(?, ?)")
                val chat = db.executeFast("REPLACE INTO chats(uid, data) VALUES(?, ?)")
                try {
                    for (u in users.orEmpty().filterNotNull()) {
                        // requery resets the statement so it can be bound and stepped again for
                        // the next row.
                        user.requery()
                        user.bindLong(1, u.id)
                        user.bindTlObject(2, u)
                        user.step()
                    }
                    for (c in chats.orEmpty().filterNotNull()) {
                        chat.requery()
                        chat.bindLong(1, c.id)
                        chat.bindTlObject(2, c)
                        chat.step()
                    }
                } finally {
                    // Both statements are released even when a step throws; rows already stepped
                    // stay stored.
                    user.dispose()
                    chat.dispose()
                }
            } catch (e: Exception) {
                checkSQLException(e)
            }
        }
    }

    /**
     * Replaces stored messages with their edited versions. The privacy hooks see each edit first,
     * while the stored copy is still the earlier one (the keeper keeps it as a revision).
     */
    fun updateEditedMessages(messages: List<TLRPC.Message>) {
        if (messages.isEmpty()) return
        // Runs at once on the caller's thread, so each hook runs before the queued task replaces
        // the stored copy.
        for (msg in messages) Privacy.hooks().onIncomingEdit(currentAccount, MessageObject.getDialogId(msg), msg)
        storageQueue.postRunnable {
            try {
                // Each message is updated in both tables. Where a message has no topic row, the
                // UPDATE there changes nothing, and messages not stored yet are not added.
                for (table in arrayOf("messages_v2", "messages_topics")) {
                    val state = requireDatabase().executeFast("UPDATE $table SET read_state = ?, send_state = ?, date = ?, data = ?, out = ?, ttl = ?, media = ? WHERE mid = ? AND uid = ?")
                    try {
                        for (msg in messages) {
                            state.requery()
                            // Fills parameters 1 to 7; parameters 8 and 9 select the row by mid
                            // and dialog.
                            bindMessage(state, 1, msg)
                            state.bindInteger(8, msg.id)
                            state.bindLong(9, MessageObject.getDialogId(msg))
                            state.step()
                        }
                    } finally {
                        state.dispose()
                    }
                }
            } catch (e: Exception) {
                checkSQLException(e)
            }
        }
        // Like putMessages, this tells the index on the caller's thread, before the update task
        // has run.
        HeliSearchIndex.onMessagesStored(currentAccount, messages)
    }

    /**
     * Deletes stored messages of [dialogId] (any dialog when it is 0). The privacy hooks get each
     * dialog's rows before they go (the keeper keeps a copy); the search index drops them.
     */
    fun markMessagesAsDeleted(dialogId: Long, messageIds: List<Int>) {
        if (messageIds.isEmpty()) return
        storageQueue.postRunnable {
            try {
                val db = requireDatabase()
                val rows = ArrayList<PrivacyDeletedRow>()
                for (mid in messageIds) {
                    // With dialogId 0, a mid is matched in every dialog, so one id may give rows
                    // from several dialogs, each with its own uid.
                    val cursor = if (dialogId != 0L) db.queryFinalized("SELECT uid, data FROM messages_v2 WHERE uid = ? AND mid = ?", dialogId, mid)
                        else db.queryFinalized("SELECT uid, data FROM messages_v2 WHERE mid = ?", mid)
                    try {
                        // A row whose data is null is skipped (continue moves to the next row), so
                        // it is neither passed to the hooks nor deleted.
                        while (cursor.next()) rows.add(PrivacyDeletedRow(cursor.longValue(0), mid, cursor.byteArrayValue(1) ?: continue))
                    } finally {
                        cursor.dispose()
                    }
                }
                // For each dialog, the hooks see the rows first, then the search index drops them,
                // and only then are the rows deleted, so the hooks can still read them from
                // storage. The dialogs row is left as it was.
                for ((did, list) in rows.groupBy { it.dialogId }) {
                    Privacy.hooks().onBeforeDelete(currentAccount, did, list)
                    HeliSearchIndex.onMessagesDeletedInDialog(currentAccount, did, list.map { it.mid })
                    for (table in arrayOf("messages_v2", "messages_topics")) {
                        // Only rows found in messages_v2 are deleted; their copies in
                        // messages_topics go with them by the same uid and mid.
                        val state = db.executeFast("DELETE FROM $table WHERE uid = ? AND mid = ?")
                        for (row in list) {
                            state.requery()
                            state.bindLong(1, did)
                            state.bindInteger(2, row.mid)
                            state.step()
                        }
                        state.dispose()
                    }
                }
            } catch (e: Exception) {
                checkSQLException(e)
            }
        }
    }

    /**
     * Runs on the storage queue; with withTransaction, all rows of the call are written in one
     * transaction.
     */
    private fun putMessagesInternal(messages: ArrayList<TLRPC.Message>, withTransaction: Boolean) {
        try {
            val db = requireDatabase()
            if (withTransaction) db.beginTransaction()
            val message = db.executeFast("REPLACE INTO messages_v2(mid, uid, read_state, send_state, date, data, out, ttl, media) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)")
            val topic = db.executeFast("REPLACE INTO messages_topics(mid, uid, topic_id, read_state, send_state, date, data, out, ttl, media) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")
            // Upserts the dialog row. A new dialog starts with the message's date, id and unread
            // flag (0 or 1), with read bounds, pin and folder at 0. On conflict, the row moves
            // only when the message is not older (excluded.date >= date), and the unread count
            // grows unless the message already is the row's last. E.g. with date 100, last 5 and
            // unread 2: message 6, date 110, unread gives 110, 6, 3; storing 6 again keeps 3;
            // message 4, date 90, changes nothing.
            val dialog = db.executeFast("INSERT INTO dialogs(did, date, unread_count, last_mid, inbox_max, outbox_max, pinned, folder_id) VALUES(?, ?, ?, ?, 0, 0, 0, 0) " +
                "ON CONFLICT(did) DO UPDATE SET date = excluded.date, last_mid = excluded.last_mid, unread_count = unread_count + CASE WHEN excluded.last_mid = last_mid THEN 0 ELSE excluded.unread_count END WHERE excluded.date >= date")
            try {
                for (msg in messages) {
                    val dialogId = MessageObject.getDialogId(msg)
                    // Only incoming unread messages add to the count.
                    val unread = if (!msg.out && msg.unread) 1 else 0
                    message.requery()
                    message.bindInteger(1, msg.id)
                    message.bindLong(2, dialogId)
                    // Fills parameters 3 to 9 with read_state through media.
                    bindMessage(message, 3, msg)
                    message.step()
                    // The forum flags are read from the dialog's stored chat or user, once per
                    // message, inside this task.
                    val topicId = MessageObject.getTopicId(currentAccount, msg, getForumTypeFlags(dialogId))
                    // Topic 0 means no topic, and such a message is stored only in messages_v2.
                    if (topicId != 0L) {
                        topic.requery()
                        topic.bindInteger(1, msg.id)
                        topic.bindLong(2, dialogId)
                        topic.bindLong(3, topicId)
                        bindMessage(topic, 4, msg)
                        topic.step()
                    }
                    // A message that a Heli filter hides is kept, but neither moves nor counts in its dialog's row (as in the running app).
                    if (HeliFilters.matchesMessage(msg)) continue
                    dialog.requery()
                    dialog.bindLong(1, dialogId)
                    dialog.bindInteger(2, msg.date)
                    dialog.bindInteger(3, unread)
                    dialog.bindInteger(4, msg.id)
                    dialog.step()
                }
            } finally {
                message.dispose()
                topic.dispose()
                dialog.dispose()
                // Committed in finally, so when a step throws, the rows written before it are kept
                // and the exception is then logged.
                if (withTransaction) db.commitTransaction()
            }
        } catch (e: Exception) {
            checkSQLException(e)
        }
    }

    /**
     * Counts each dialog's row again from its stored messages under the Heli filters as they are now (one changed): its
     * newest message that shows, and those unread that show past its read bound (inbox_max). A dialog none of whose
     * messages show keeps its newest, hidden, and counts none: the chat list leaves it out.
     */
    fun recountDialogs() {
        storageQueue.postRunnable {
            try {
                val db = requireDatabase()
                // Holds each dialog's messages, newest first, each paired with whether it counts
                // as unread; LinkedHashMap keeps the order the rows arrive in.
                val byDialog = LinkedHashMap<Long, ArrayList<Pair<TLRPC.Message, Boolean>>>()
                // Column 3 is 1 for an incoming, unread message whose id is past the dialog's
                // inbox_max; the LEFT JOIN and IFNULL give bound 0 to a message with no dialogs
                // row. Rows come newest first across all dialogs, so each dialog's list starts
                // with its newest message.
                val cursor = db.queryFinalized("SELECT m.uid, m.data, m.send_state, m.out = 0 AND m.read_state = 0 AND m.mid > IFNULL(d.inbox_max, 0) " +
                    "FROM messages_v2 m LEFT JOIN dialogs d ON d.did = m.uid ORDER BY m.date DESC, m.mid DESC")
                try {
                    // Rows whose data yields no message are left out.
                    while (cursor.next()) readMessage(cursor.byteBufferValue(1), cursor.intValue(2), cursor.longValue(0))
                        ?.let { byDialog.getOrPut(it.dialog_id) { ArrayList() }.add(it to (cursor.intValue(3) != 0)) }
                } finally {
                    cursor.dispose()
                }
                // Unlike putMessagesInternal, this overwrites the row whatever its date and sets
                // unread_count rather than adding to it; inbox_max, pinned and folder_id keep
                // their values.
                val dialog = db.executeFast("INSERT INTO dialogs(did, date, unread_count, last_mid, inbox_max, outbox_max, pinned, folder_id) VALUES(?, ?, ?, ?, 0, 0, 0, 0) " +
                    "ON CONFLICT(did) DO UPDATE SET date = excluded.date, last_mid = excluded.last_mid, unread_count = excluded.unread_count")
                // Only dialogs with stored messages are touched; a dialogs row whose messages are
                // all gone stays as it was.
                for ((did, list) in byDialog) {
                    // E.g. messages 7 (hidden, newest), 6 (shown, unread past inbox_max) and 5
                    // (shown, read) give last 6 and a count of 1. If all three were hidden, last
                    // would be 7 and the count 0.
                    val shown = list.filterNot { HeliFilters.matchesMessage(it.first) }
                    val last = (shown.firstOrNull() ?: list.first()).first
                    dialog.requery()
                    dialog.bindLong(1, did)
                    dialog.bindInteger(2, last.date)
                    dialog.bindInteger(3, shown.count { it.second })
                    dialog.bindInteger(4, last.id)
                    dialog.step()
                }
                dialog.dispose()
            } catch (e: Exception) {
                checkSQLException(e)
            }
        }
    }

    /** Binds read_state, send_state, date, data, out, ttl and media from index [first] on. */
    private fun bindMessage(state: SQLitePreparedStatement, first: Int, msg: TLRPC.Message) {
        // read_state is stored inverted (0 unread, 1 read), which is why the unread queries test
        // read_state = 0.
        state.bindInteger(first, if (msg.unread) 0 else 1)
        state.bindInteger(first + 1, msg.send_state)
        state.bindInteger(first + 2, msg.date)
        // data holds the whole serialized message; the other columns copy parts of it for the SQL
        // filters and sorts.
        state.bindTlObject(first + 3, msg)
        state.bindInteger(first + 4, if (msg.out) 1 else 0)
        state.bindInteger(first + 5, msg.ttl)
        // 1 when the message has real media, 0 for none or for the empty media object.
        state.bindInteger(first + 6, if (msg.media == null || msg.media is TLRPC.TL_messageMediaEmpty) 0 else 1)
    }

    /**
     * Loads the next page of the chat list (pinned first, then newest first) with each dialog's
     * last message and the stored users and chats of the dialogs and of their last messages' senders;
     * [reload] starts again from the top. The callback runs on the UI thread.
     */
    fun loadDialogsPage(count: Int, reload: Boolean, callback: (ArrayList<TLRPC.Dialog>, ArrayList<TLRPC.Message>, ArrayList<TLRPC.User>, ArrayList<TLRPC.Chat>) -> Unit) {
        storageQueue.postRunnable {
            val dialogs = ArrayList<TLRPC.Dialog>()
            val messages = ArrayList<TLRPC.Message>()
            val users = ArrayList<TLRPC.User>()
            val chats = ArrayList<TLRPC.Chat>()
            try {
                // Rewinding before the key is read makes this page start at the top.
                if (reload) dialogsPageCursor.rewind()
                val key = dialogsPageCursor.key
                val db = requireDatabase()
                // Keyset paging: rows come in (pinned, date, did) descending order, and the
                // row-value comparison keeps only rows past the key. E.g. key (0, 500, 42) skips
                // every pinned row, and every unpinned row with a date above 500, or with date 500
                // and did 42 or more. The pinned_date_did index covers this order.
                val sql = "SELECT did, date, unread_count, last_mid, inbox_max, outbox_max, pinned, folder_id FROM dialogs" +
                    (if (key != null) " WHERE (pinned, date, did) < (?, ?, ?)" else "") + " ORDER BY pinned DESC, date DESC, did DESC LIMIT ?"
                // The key's three values come first and count last, matching the placeholders of
                // whichever form of the SQL was built.
                val cursor = if (key != null) db.queryFinalized(sql, key.pinned, key.date, key.did, count) else db.queryFinalized(sql, count)
                try {
                    while (cursor.next()) {
                        val dialog = TLRPC.TL_dialog()
                        dialog.id = cursor.longValue(0)
                        dialog.last_message_date = cursor.intValue(1)
                        dialog.unread_count = cursor.intValue(2)
                        dialog.top_message = cursor.intValue(3)
                        dialog.read_inbox_max_id = cursor.intValue(4)
                        dialog.read_outbox_max_id = cursor.intValue(5)
                        dialog.pinned = cursor.intValue(6) != 0
                        dialog.folder_id = cursor.intValue(7)
                        // Each row's key goes to the cursor in order; since rows are descending,
                        // the last key of the page is the smallest.
                        dialogsPageCursor.advanceTo(DialogsPageKey(cursor.intValue(6), dialog.last_message_date, dialog.id))
                        // The last message is read in this same task while the page cursor is
                        // open. A dialog whose message is not stored is still listed, with no peer
                        // set.
                        val last = messageQueries.getMessageInternal(dialog.id, dialog.top_message)
                        if (last != null) {
                            dialog.peer = last.peer_id
                            messages.add(last)
                        }
                        dialogs.add(dialog)
                    }
                } finally {
                    cursor.dispose()
                }
                val peers = LinkedHashSet<Long>()
                for (dialog in dialogs) peers.add(dialog.id)
                // Senders are added only for user peers; a message sent from a chat or channel
                // adds no sender.
                for (message in messages) (message.from_id as? TLRPC.TL_peerUser)?.let { peers.add(it.user_id) }
                for (peer in peers) {
                    // Positive ids are users, and negative ids are chats stored under the negated
                    // id; a peer that is not stored is left out.
                    if (peer > 0) (readTl("users", peer, TLRPC.User::TLdeserialize) as TLRPC.User?)?.let { users.add(it) }
                    else (readTl("chats", -peer, TLRPC.Chat::TLdeserialize) as TLRPC.Chat?)?.let { chats.add(it) }
                }
            } catch (e: Exception) {
                // On failure, whatever was gathered so far still goes to the callback below.
                checkSQLException(e)
            }
            AndroidUtilities.runOnUIThread { callback(dialogs, messages, users, chats) }
        }
    }

    /** Keeps [dialogId] read up to message [maxId]: no unread messages, the inbox read bound moved on. */
    fun markDialogAsRead(dialogId: Long, maxId: Int) {
        storageQueue.postRunnable {
            try {
                // MAX keeps the bound from moving back when an older read arrives. A dialog
                // without a row is not created.
                val state = requireDatabase().executeFast("UPDATE dialogs SET unread_count = 0, inbox_max = MAX(inbox_max, ?) WHERE did = ?")
                state.bindInteger(1, maxId)
                state.bindLong(2, dialogId)
                state.stepThis().dispose()
            } catch (e: Exception) {
                checkSQLException(e)
            }
        }
    }

    /** Keeps whether [dialogId] is pinned and which folder holds it (0 the chat list, 1 the archive). */
    fun setDialogPinnedAndFolder(dialogId: Long, pinned: Boolean, folderId: Int) {
        storageQueue.postRunnable {
            try {
                // Changes an existing row only; the pin flag is the first key of the chat-list
                // order in loadDialogsPage.
                val state = requireDatabase().executeFast("UPDATE dialogs SET pinned = ?, folder_id = ? WHERE did = ?")
                state.bindInteger(1, if (pinned) 1 else 0)
                state.bindInteger(2, folderId)
                state.bindLong(3, dialogId)
                state.stepThis().dispose()
            } catch (e: Exception) {
                checkSQLException(e)
            }
        }
    }

    /** The newest stored message id of the dialog (0 when none), passed to [callback] on the UI thread. */
    fun getDialogMaxMessageId(dialogId: Long, callback: (Int) -> Unit) {
        storageQueue.postRunnable {
            var max = 0
            try {
                // MAX over no rows gives NULL, which becomes 0 here.
                max = requireDatabase().executeInt("SELECT MAX(mid) FROM messages_v2 WHERE uid = ?", dialogId) ?: 0
            } catch (e: Exception) {
                checkSQLException(e)
            }
            // A failed read also reports 0.
            AndroidUtilities.runOnUIThread { callback(max) }
        }
    }

    /** The highest stored message id of the account (0 when none), read while the caller waits (not for the UI thread). */
    fun getMaxMessageIdSync(): Int = sync { requireDatabase().executeInt("SELECT MAX(mid) FROM messages_v2") } ?: 0

    /**
     * Up to [count] stored messages of the dialog (of its forum topic [topicId], when not 0) with ids
     * below [maxId] (0: from the newest), newest first, passed to [callback] on the UI thread.
     */
    fun getMessages(dialogId: Long, count: Int, maxId: Int, topicId: Long = 0L, callback: (ArrayList<TLRPC.Message>) -> Unit) {
        storageQueue.postRunnable {
            val messages = ArrayList<TLRPC.Message>()
            // The clause (? = 0 OR mid < ?) binds maxId twice, and 0 turns the bound off. E.g.
            // maxId 120 with count 20 gives the 20 newest messages with ids up to 119.
            try {
                // A forum topic's page ([topicId] not 0) comes from the rows kept per topic.
                val cursor = if (topicId != 0L) requireDatabase().queryFinalized(
                    "SELECT data, send_state FROM messages_topics WHERE uid = ? AND topic_id = ? AND (? = 0 OR mid < ?) ORDER BY date DESC, mid DESC LIMIT ?",
                    dialogId, topicId, maxId, maxId, count)
                else requireDatabase().queryFinalized(
                    "SELECT data, send_state FROM messages_v2 WHERE uid = ? AND (? = 0 OR mid < ?) ORDER BY date DESC, mid DESC LIMIT ?",
                    dialogId, maxId, maxId, count)
                try {
                    // Rows that yield no message are skipped, so fewer than count messages may
                    // come back.
                    while (cursor.next()) readMessage(cursor.byteBufferValue(0), cursor.intValue(1), dialogId)?.let { messages.add(it) }
                } finally {
                    cursor.dispose()
                }
            } catch (e: Exception) {
                checkSQLException(e)
            }
            AndroidUtilities.runOnUIThread { callback(messages) }
        }
    }

    /**
     * The forum topics of [dialogId] made in the stored history (each topic's creation message is its
     * root, kept under its own id as topic), oldest first, passed to [callback] on the UI thread.
     */
    fun getForumTopics(dialogId: Long, callback: (ArrayList<TLRPC.TL_forumTopic>) -> Unit) {
        storageQueue.postRunnable {
            val topics = ArrayList<TLRPC.TL_forumTopic>()
            try {
                // A topic's root row has mid equal to topic_id, so this picks one row per topic,
                // in id order.
                val cursor = requireDatabase().queryFinalized(
                    "SELECT data, send_state FROM messages_topics WHERE uid = ? AND mid = topic_id ORDER BY mid", dialogId)
                try {
                    while (cursor.next()) {
                        val root = readMessage(cursor.byteBufferValue(0), cursor.intValue(1), dialogId) ?: continue
                        // A root row that is not a topic-creation service message gives no topic.
                        val action = root.action as? TLRPC.TL_messageActionTopicCreate ?: continue
                        topics.add(TLRPC.TL_forumTopic().apply {
                            id = root.id
                            date = root.date
                            title = action.title
                            icon_emoji_id = action.icon_emoji_id
                            from_id = root.from_id
                        })
                    }
                } finally {
                    cursor.dispose()
                }
            } catch (e: Exception) {
                checkSQLException(e)
            }
            AndroidUtilities.runOnUIThread { callback(topics) }
        }
    }

    /**
     * The stored messages of the dialog (every dialog when [dialogId] is null) whose text contains
     * [query] (ignoring case), newest first, passed to [callback] on the UI thread.
     */
    fun searchMessages(dialogId: Long?, query: String, callback: (ArrayList<TLRPC.Message>) -> Unit) {
        storageQueue.postRunnable {
            val found = ArrayList<TLRPC.Message>()
            try {
                // There is no LIMIT and no text index: every row of the dialog (or of all dialogs)
                // is deserialized, newest first, and its text is matched here.
                val cursor = if (dialogId != null) requireDatabase().queryFinalized(
                    "SELECT data, send_state, uid FROM messages_v2 WHERE uid = ? ORDER BY date DESC, mid DESC", dialogId)
                else requireDatabase().queryFinalized("SELECT data, send_state, uid FROM messages_v2 ORDER BY date DESC, mid DESC")
                try {
                    while (cursor.next()) {
                        val message = readMessage(cursor.byteBufferValue(0), cursor.intValue(1), cursor.longValue(2)) ?: continue
                        // A message with no text never matches.
                        if (message.message?.contains(query, ignoreCase = true) == true) found.add(message)
                    }
                } finally {
                    cursor.dispose()
                }
            } catch (e: Exception) {
                checkSQLException(e)
            }
            AndroidUtilities.runOnUIThread { callback(found) }
        }
    }

    /** The stored messages of every dialog whose text contains [query]: [searchMessages] over all dialogs. */
    fun searchAllMessages(query: String, callback: (ArrayList<TLRPC.Message>) -> Unit) = searchMessages(null, query, callback)

    /** Stores the message as failed to send (send_state 2). */
    fun markMessageAsSendError(message: TLRPC.Message, scheduled: Int) {
        // Read on the caller's thread before posting; the stored row is selected by the message id
        // and this dialog.
        val dialogId = MessageObject.getDialogId(message)
        storageQueue.postRunnable {
            try {
                // Only messages_v2 changes; a copy in messages_topics keeps its send_state.
                val state = requireDatabase().executeFast("UPDATE messages_v2 SET send_state = 2 WHERE mid = ? AND uid = ?")
                state.bindInteger(1, message.id)
                state.bindLong(2, dialogId)
                state.stepThis().dispose()
            } catch (e: Exception) {
                checkSQLException(e)
            }
        }
    }

    /** Forum bits of the dialog (1 forum, 4 mono forum, 8 bot forum) from its stored chat or user. */
    fun getForumTypeFlags(dialogId: Long): Int {
        // The chat as stored, else as the messages controller holds it (a forum's topics are kept by it).
        val chat = if (dialogId < 0) readTl("chats", -dialogId, TLRPC.Chat::TLdeserialize) as TLRPC.Chat? ?: MessagesController.getInstance(currentAccount).getChat(-dialogId) else null
        // Positive ids are users and negative ids chats, so the kind that does not apply stays
        // null.
        val user = if (dialogId > 0) readTl("users", dialogId, TLRPC.User::TLdeserialize) as TLRPC.User? else null
        return MessagePeers.getForumFlags(chat, user)
    }

    /**
     * Reads one TL object by uid. The table name is put into the SQL text, so callers pass the
     * literal users or chats.
     */
    private fun readTl(table: String, id: Long, reader: (InputSerializedData, Int, Boolean) -> TLObject?): TLObject? {
        val cursor = requireDatabase().queryFinalized("SELECT data FROM $table WHERE uid = ?", id)
        try {
            // Returns null when there is no row; reader turns the blob into a User or Chat.
            return if (cursor.next()) cursor.tlObjectValue(0, reader, false) else null
        } finally {
            cursor.dispose()
        }
    }

    /** The stored user or chat whose public username is [username], or null; runs on the storage queue. */
    fun getPeerByUsernameInternal(username: String): TLObject? {
        try {
            // Scans every stored user, then every chat, and the first match wins, so a user beats
            // a chat with the same name.
            for (table in listOf("users", "chats")) {
                val cursor = requireDatabase().queryFinalized("SELECT data FROM $table")
                try {
                    while (cursor.next()) {
                        val peer = cursor.tlObjectValue(0, if (table == "users") TLRPC.User::TLdeserialize else TLRPC.Chat::TLdeserialize, false)
                        // A user matches by username, ignoring case; a chat matches through
                        // ChatObject.hasPublicLink.
                        if ((peer as? TLRPC.User)?.username.equals(username, true) || ChatObject.hasPublicLink(peer as? TLRPC.Chat, username)) return peer
                    }
                } finally {
                    cursor.dispose()
                }
            }
        } catch (e: Exception) {
            // A failure gives null, the same as no match.
            checkSQLException(e)
        }
        return null
    }

    /** The stored users the account has as contacts (their contact flag), passed to [callback] on the UI thread. */
    fun getContacts(callback: (ArrayList<TLRPC.User>) -> Unit) {
        storageQueue.postRunnable {
            val contacts = ArrayList<TLRPC.User>()
            try {
                val cursor = requireDatabase().queryFinalized("SELECT data FROM users")
                try {
                    // Keeps only users whose contact flag is set; rows that yield no user are
                    // skipped.
                    while (cursor.next()) (cursor.tlObjectValue(0, TLRPC.User::TLdeserialize, false) as TLRPC.User?)?.takeIf { it.contact }?.let { contacts.add(it) }
                } finally {
                    cursor.dispose()
                }
            } catch (e: Exception) {
                checkSQLException(e)
            }
            AndroidUtilities.runOnUIThread { callback(contacts) }
        }
    }

    /** The stored user, read on the storage queue while the caller waits (not for the UI thread). */
    fun getUserSync(userId: Long): TLRPC.User? = sync { readTl("users", userId, TLRPC.User::TLdeserialize) as TLRPC.User? }

    /** The stored chat, read on the storage queue while the caller waits (not for the UI thread). */
    fun getChatSync(chatId: Long): TLRPC.Chat? = sync { readTl("chats", chatId, TLRPC.Chat::TLdeserialize) as TLRPC.Chat? }

    /**
     * Posts read and blocks the calling thread until the task has run. It is not for use from a
     * task on the storage queue, where the wait would sit in front of the posted read. A failure
     * is logged and gives null.
     */
    internal fun <T> sync(read: () -> T?): T? {
        val latch = CountDownLatch(1)
        var result: T? = null
        storageQueue.postRunnable {
            try {
                result = read()
            } catch (e: Exception) {
                checkSQLException(e)
            } finally {
                latch.countDown()
            }
        }
        // Waits with no timeout; countDown in finally releases it even when read throws, and the
        // latch makes the write to result visible here.
        latch.await()
        return result
    }

    /**
     * Hands the ephemeral part of an update batch to [ephemeralMessagesStore]: new, edited and
     * anchored messages are stored, deleted ones removed.
     */
    fun processEphemeralUpdates(batch: UpdateBatch) {
        // ephemeralUpdates and ephemeralMessagesDeletedArr are each optional, so a batch with
        // neither does nothing.
        val updates = batch.ephemeralUpdates
        if (updates != null) {
            // The store gets new, then edited, then anchored messages, in that order; the empty
            // callbacks ignore their results.
            ephemeralMessagesStore.processEphemeralMessages(updates.newMessages) {}
            ephemeralMessagesStore.processEphemeralEditedMessages(updates.editedMessages) {}
            ephemeralMessagesStore.processAnchoredEphemeralMessages(updates.anchoredMessages) {}
        }
        // Deletions are handed over after the stored updates.
        batch.ephemeralMessagesDeletedArr?.let { ephemeralMessagesStore.deleteEphemeralMessages(it, true) }
    }

    companion object {
        /**
         * Run in order on each open. The primary keys make the REPLACE statements overwrite: a
         * message is unique by (mid, uid), a topic copy by (mid, topic_id, uid), and a dialog by
         * did. uid_date serves per-dialog reads and pinned_date_did serves the chat-list order.
         */
        private val SCHEMA = arrayOf(
            "CREATE TABLE IF NOT EXISTS messages_v2(mid INTEGER, uid INTEGER, read_state INTEGER, send_state INTEGER, date INTEGER, data BLOB, out INTEGER, ttl INTEGER, media INTEGER, PRIMARY KEY(mid, uid))",
            "CREATE INDEX IF NOT EXISTS uid_date_idx_messages_v2 ON messages_v2(uid, date)",
            "CREATE TABLE IF NOT EXISTS messages_topics(mid INTEGER, uid INTEGER, topic_id INTEGER, read_state INTEGER, send_state INTEGER, date INTEGER, data BLOB, out INTEGER, ttl INTEGER, media INTEGER, PRIMARY KEY(mid, topic_id, uid))",
            "CREATE TABLE IF NOT EXISTS dialogs(did INTEGER PRIMARY KEY, date INTEGER, unread_count INTEGER, last_mid INTEGER, inbox_max INTEGER, outbox_max INTEGER, pinned INTEGER, folder_id INTEGER)",
            "CREATE INDEX IF NOT EXISTS pinned_date_did_idx_dialogs ON dialogs(pinned, date, did)",
            "CREATE TABLE IF NOT EXISTS ephemeral_messages(dialog_id INTEGER, id INTEGER, topic_id INTEGER, date INTEGER, data BLOB, PRIMARY KEY(dialog_id, id))",
            "CREATE TABLE IF NOT EXISTS bot_keyboard(uid INTEGER PRIMARY KEY, mid INTEGER, info BLOB)",
            "CREATE TABLE IF NOT EXISTS bot_keyboard_topics(uid INTEGER, tid INTEGER, mid INTEGER, info BLOB, PRIMARY KEY(uid, tid))",
            "CREATE TABLE IF NOT EXISTS users(uid INTEGER PRIMARY KEY, data BLOB)",
            "CREATE TABLE IF NOT EXISTS chats(uid INTEGER PRIMARY KEY, data BLOB)",
        )

        /**
         * One storage per account index, created on first use; the index must be below
         * MAX_ACCOUNT_COUNT.
         */
        private val instances = arrayOfNulls<MessagesStorage>(UserConfig.MAX_ACCOUNT_COUNT)

        @JvmStatic
        fun getInstance(num: Int): MessagesStorage = synchronized(instances) {
            // Created under the lock, so two threads asking for the same account get the same
            // instance.
            instances[num] ?: MessagesStorage(num).also { instances[num] = it }
        }
    }
}
