/*
 * Stores ephemeral messages in the ephemeral_messages table and works out each one's forum topic
 * before saving it. The public process, put and delete methods do nothing on null or empty input;
 * otherwise they hand the work to the storage queue, and the Internal methods they call expect to
 * be running there. Incoming, edited and anchored messages are each filled in from stored
 * ephemeral or regular messages, then written by putEphemeralMessagesInternal inside its own
 * transaction. Deletion reads rows before removing them, so the anchor state can be cleared and
 * anchor messages reloaded and sent to the UI. ephemeralWelcomeAnchorsState is an in-memory record
 * kept in step with anchored inserts and with deletes.
 */
package org.sylelin.messenger.storage.messages

import android.text.TextUtils
import androidx.collection.LongSparseArray
import java.util.Locale
import org.sylelin.SQLite.SQLiteCursor
import org.sylelin.SQLite.SQLiteDatabase
import org.sylelin.SQLite.SQLitePreparedStatement
import org.sylelin.messenger.AccountInstance
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.DialogObject
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.MessagesStorage
import org.sylelin.messenger.NotificationCenter
import org.sylelin.messenger.utils.EphemeralMessagesHelper
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.tl.TL_ephemeral

internal class EphemeralMessagesStore(
    private val storage: MessagesStorage,
    private val account: Int,
) {
    /**
     * Filled with (dialog, anchor id, message id) when anchored messages are processed and cleared
     * for each deleted message that has an anchor, so it lives only in memory beside the table.
     */
    val ephemeralWelcomeAnchorsState = EphemeralMessagesHelper.WelcomeAnchorsState()

    /**
     * Calls requireDatabase on every access instead of keeping a reference, so each use gets
     * whatever database the storage holds at that moment.
     */
    private val database: SQLiteDatabase
        get() = storage.requireDatabase()

    /**
     * On null or empty input this returns at once and the runnable is never run, so callers must
     * not wait on it in that case.
     */
    fun processEphemeralMessages(
        messages: ArrayList<TL_ephemeral.EphemeralMessage>?,
        runnable: Runnable,
    ) {
        if (messages.isNullOrEmpty()) return
        storage.executeInStorageQueue {
            processEphemeralMessagesInternal(messages)
            runnable.run()
        }
    }

    /**
     * Topic is resolved in this order: keep an existing top_msg_id, else use the header's
     * reply_to_top_id, else copy the topic of a replied ephemeral message, else ask getTopicId
     * about the replied regular message. Flag bit 2 is set whenever a topic is found. Messages
     * left without a topic are still saved at the end.
     */
    private fun processEphemeralMessagesInternal(messages: ArrayList<TL_ephemeral.EphemeralMessage>) {
        for (message in messages) {
            if (message.top_msg_id != 0) continue
            // A missing reply_to, or one of another header type, leaves the message with no topic.
            val replyHeader = message.reply_to as? TLRPC.TL_messageReplyHeader ?: continue
            if (replyHeader.reply_to_top_id != 0) {
                replyHeader.forum_topic = true
                message.top_msg_id = replyHeader.reply_to_top_id
                message.flags = message.flags or 2
                continue
            }
            if (replyHeader.reply_to_msg_id == 0) continue
            val dialogId = DialogObject.getPeerDialogId(message.peer_id)
            val replyEphemeral = message.reply_to ?: continue
            if (replyEphemeral.reply_to_ephemeral) {
                // Example: a reply to ephemeral id 7 in the same dialog whose stored row has
                // top_msg_id 12 gets top_msg_id 12; if row 7 is missing or has topic 0, nothing
                // changes.
                val stored = getEphemeralMessageInternal(dialogId, replyEphemeral.reply_to_msg_id) ?: continue
                if (stored.top_msg_id == 0) continue
                message.reply_to?.forum_topic = true
                message.top_msg_id = stored.top_msg_id
                message.flags = message.flags or 2
            } else {
                // getTopicId works on the regular message with this dialog's forum flags; its
                // result is narrowed to Int and a 0 means the reply is outside any topic.
                val replyMessage = storage.messageQueries.getMessageInternal(dialogId, replyEphemeral.reply_to_msg_id) ?: continue
                message.top_msg_id = MessageObject.getTopicId(
                    account,
                    replyMessage,
                    storage.getForumTypeFlags(dialogId),
                ).toInt()
                if (message.top_msg_id == 0) continue
                message.reply_to?.forum_topic = true
                message.flags = message.flags or 2
            }
        }
        // Every message in the list is written, resolved or not, with a new transaction.
        putEphemeralMessagesInternal(messages, true)
    }

    fun processEphemeralEditedMessages(
        messages: ArrayList<TL_ephemeral.EphemeralMessage>?,
        runnable: Runnable,
    ) {
        if (messages.isNullOrEmpty()) return
        storage.executeInStorageQueue {
            processEphemeralEditedMessagesInternal(messages)
            runnable.run()
        }
    }

    /**
     * An edit takes its topic from the stored copy with the same id, because the edited message
     * may arrive without one; with no stored copy or a stored topic of 0 it is saved as received.
     */
    private fun processEphemeralEditedMessagesInternal(messages: ArrayList<TL_ephemeral.EphemeralMessage>) {
        for (message in messages) {
            if (message.top_msg_id != 0) continue
            val dialogId = DialogObject.getPeerDialogId(message.peer_id)
            val stored = getEphemeralMessageInternal(dialogId, message.id) ?: continue
            if (stored.top_msg_id == 0) continue
            message.top_msg_id = stored.top_msg_id
            message.reply_to?.forum_topic = true
            message.flags = message.flags or 2
        }
        putEphemeralMessagesInternal(messages, true)
    }

    fun processAnchoredEphemeralMessages(
        messages: ArrayList<TL_ephemeral.EphemeralMessage>?,
        runnable: Runnable,
    ) {
        if (messages.isNullOrEmpty()) return
        storage.executeInStorageQueue {
            processAnchoredEphemeralMessagesInternal(messages)
            runnable.run()
        }
    }

    /**
     * Each anchored message takes peer_id, from_id and out from its anchor message, so it is shown
     * in the anchor's place. The sender it arrived with is kept as via_bot_id only when that
     * dialog id is positive.
     */
    private fun processAnchoredEphemeralMessagesInternal(messages: ArrayList<TL_ephemeral.EphemeralMessage>) {
        for (message in messages) {
            val dialogId = DialogObject.getPeerDialogId(message.peer_id)
            val senderId = DialogObject.getPeerDialogId(message.from_id)
            val anchorMessageId = message.anchor_msg_id

            // Recorded before the anchor lookup, so the state holds the pair even when the anchor
            // message is not in local storage and the fields below stay untouched.
            ephemeralWelcomeAnchorsState.put(dialogId, anchorMessageId, message.id)
            val anchorMessage = storage.messageQueries.getMessageInternal(dialogId, anchorMessageId) ?: continue
            message.peer_id = anchorMessage.peer_id
            message.from_id = anchorMessage.from_id
            message.out = anchorMessage.out
            if (senderId > 0) {
                message.via_bot_id = senderId
            }
        }
        putEphemeralMessagesInternal(messages, true)
    }

    fun putEphemeralMessages(messages: ArrayList<TL_ephemeral.EphemeralMessage>?, beginTransaction: Boolean) {
        if (messages.isNullOrEmpty()) return
        storage.executeInStorageQueue {
            putEphemeralMessagesInternal(messages, beginTransaction)
        }
    }

    /**
     * One prepared statement is reused for every row, with requery before each bind. A row whose
     * key clashes with an existing row replaces it. Errors go to checkSQLException, which skips
     * the commit, and the statement is disposed in every case.
     */
    private fun putEphemeralMessagesInternal(
        messages: ArrayList<TL_ephemeral.EphemeralMessage>,
        beginTransaction: Boolean,
    ) {
        var state: SQLitePreparedStatement? = null
        try {
            if (beginTransaction) {
                database.beginTransaction()
            }
            state = database.executeFast(
                "INSERT OR REPLACE INTO ephemeral_messages (dialog_id, id, topic_id, date, data) VALUES (?, ?, ?, ?, ?);",
            )
            for (message in messages) {
                // Welcome messages are never written to the table.
                if (message.welcome) continue
                state.requery()
                state.bindLong(1, DialogObject.getPeerDialogId(message.peer_id))
                state.bindInteger(2, message.id)
                // topic_id and date are stored as their own columns so the topic query can filter
                // and sort without decoding data.
                state.bindInteger(3, message.top_msg_id)
                state.bindInteger(4, message.date)
                state.bindTlObject(5, message)
                state.step()
            }
            if (beginTransaction) {
                database.commitTransaction()
            }
        } catch (e: Exception) {
            storage.checkSQLException(e)
        } finally {
            state?.dispose()
        }
    }

    /**
     * Wraps one id in a one-entry map and deletes it without opening a transaction.
     */
    fun deleteEphemeralMessages(dialogId: Long, messageId: Int) {
        val dialogsToMessages = LongSparseArray<ArrayList<Int>>(1)
        dialogsToMessages.put(dialogId, arrayListOf(messageId))
        deleteEphemeralMessages(dialogsToMessages, false)
    }

    /**
     * After the rows are deleted, each removed message with a nonzero anchor_msg_id is dropped
     * from the anchor state and its anchor message is reloaded as a MessageObject. Anchors missing
     * from storage are skipped.
     */
    fun deleteEphemeralMessages(
        dialogsToMessages: LongSparseArray<ArrayList<Int>>,
        beginTransaction: Boolean,
    ) {
        storage.executeInStorageQueue {
            val removedMessages = deleteEphemeralMessagesInternal(dialogsToMessages, beginTransaction)
            val anchoredMessages = LongSparseArray<ArrayList<MessageObject>>()
            for (dialogIndex in 0 until removedMessages.size()) {
                val dialogId = removedMessages.keyAt(dialogIndex)
                var anchorRemovals: ArrayList<MessageObject>? = null

                for (message in removedMessages.valueAt(dialogIndex)) {
                    if (message.anchor_msg_id != 0) {
                        ephemeralWelcomeAnchorsState.remove(dialogId, message.anchor_msg_id, message.id)
                    }
                    if (message.anchor_msg_id == 0) continue
                    val anchorMessage = storage.messageQueries.getMessageInternal(dialogId, message.anchor_msg_id) ?: continue
                    if (anchorRemovals == null) {
                        anchorRemovals = ArrayList()
                        anchoredMessages.put(dialogId, anchorRemovals)
                    }
                    anchorRemovals.add(MessageObject(account, anchorMessage, true, true))
                }
            }

            // Nothing is posted when no anchor was found; otherwise one replaceMessagesObjects
            // notification per dialog is posted on the UI thread.
            if (!anchoredMessages.isEmpty()) {
                AndroidUtilities.runOnUIThread {
                    for (index in 0 until anchoredMessages.size()) {
                        AccountInstance.getInstance(account).notificationCenter.postNotificationName(
                            NotificationCenter.replaceMessagesObjects,
                            anchoredMessages.keyAt(index),
                            anchoredMessages.valueAt(index),
                        )
                    }
                }
            }
        }
    }

    /**
     * Returns the messages as they were read just before deletion, one entry per dialog whose id
     * list is not null, which may be an empty list. For the same ids it also clears the bot
     * keyboard cached for topic 0 and deletes matching bot_keyboard and bot_keyboard_topics rows.
     */
    private fun deleteEphemeralMessagesInternal(
        dialogsToMessages: LongSparseArray<ArrayList<Int>>,
        beginTransaction: Boolean,
    ): LongSparseArray<ArrayList<TL_ephemeral.EphemeralMessage>> {
        val messagesToDelete = LongSparseArray<ArrayList<TL_ephemeral.EphemeralMessage>>()
        var state: SQLitePreparedStatement? = null
        try {
            if (beginTransaction) {
                database.beginTransaction()
            }
            state = database.executeFast("DELETE FROM ephemeral_messages WHERE dialog_id = ? AND id = ?;")

            for (index in 0 until dialogsToMessages.size()) {
                val dialogId = dialogsToMessages.keyAt(index)
                val messageIds = dialogsToMessages.valueAt(index) ?: continue
                // Must run before the DELETE loop below, since the rows are gone afterwards and
                // the caller needs their anchor_msg_id.
                messagesToDelete.put(dialogId, getEphemeralMessagesInternal(dialogId, messageIds))
                for (messageId in messageIds.indices) {
                    state.requery()
                    state.bindLong(1, dialogId)
                    state.bindInteger(2, messageIds[messageId])
                    state.step()
                }
            }

            for (index in 0 until dialogsToMessages.size()) {
                val dialogId = dialogsToMessages.keyAt(index)
                val messageIds = dialogsToMessages.valueAt(index)
                AccountInstance.getInstance(account).mediaDataController.clearBotKeyboard(
                    MessagesStorage.TopicKey.of(dialogId, 0),
                    null,
                )
                // Ids are joined into a comma list; for ids [5, 9] in dialog -100 the query reads
                // "mid IN(5,9) AND uid = -100".
                val infectedIds = TextUtils.join(",", messageIds)
                database.executeFast(
                    String.format(Locale.US, "DELETE FROM bot_keyboard WHERE mid IN(%s) AND uid = %d", infectedIds, dialogId),
                ).stepThis().dispose()
                database.executeFast(
                    String.format(Locale.US, "DELETE FROM bot_keyboard_topics WHERE mid IN(%s) AND uid = %d", infectedIds, dialogId),
                ).stepThis().dispose()
            }

            if (beginTransaction) {
                database.commitTransaction()
            }
        } catch (e: Exception) {
            storage.checkSQLException(e)
        } finally {
            state?.dispose()
        }
        return messagesToDelete
    }

    /**
     * Returns at most 30 messages of one topic, newest first, dated no earlier than current server
     * time minus 172800 seconds. Topic 0 selects messages saved without a topic. Anchored messages
     * are removed after the LIMIT, so fewer than 30 may come back even when more rows exist.
     */
    fun getEphemeralMessagesInternal(
        dialogId: Long,
        topicId: Long,
    ): ArrayList<TL_ephemeral.EphemeralMessage> {
        val messages = ArrayList<TL_ephemeral.EphemeralMessage>()
        var cursor: SQLiteCursor? = null
        try {
            // only messages from the last 48 hours
            val watermark = AccountInstance.getInstance(account).connectionsManager.currentTime - 172800
            cursor = database.queryFinalized(
                "SELECT data FROM ephemeral_messages WHERE dialog_id = ? AND topic_id = ? AND date >= ? ORDER BY date DESC LIMIT 30",
                dialogId,
                topicId,
                watermark,
            )
            // Rows whose data cannot be decoded, and rows with a nonzero anchor_msg_id, are
            // dropped here.
            while (cursor.next()) {
                val message = cursor.tlObjectValue(0, TL_ephemeral.EphemeralMessage::TLdeserialize, false)
                    as TL_ephemeral.EphemeralMessage?
                if (message != null && message.anchor_msg_id == 0) {
                    messages.add(message)
                }
            }
        } catch (e: Exception) {
            storage.checkSQLException(e)
        } finally {
            cursor?.dispose()
        }
        return messages
    }

    /**
     * Returns null when no row matches, when the data column is null or when the query fails. The
     * first Int32 of the buffer is read as the constructor id and passed to TLdeserialize, and the
     * buffer is handed back with reuse once parsing is done.
     */
    fun getEphemeralMessageInternal(dialogId: Long, messageId: Int): TL_ephemeral.EphemeralMessage? {
        var cursor: SQLiteCursor? = null
        return try {
            cursor = database.queryFinalized(
                String.format(Locale.US, "SELECT data FROM ephemeral_messages WHERE dialog_id = %d AND id = %d", dialogId, messageId),
            )
            if (cursor.next()) {
                val data = cursor.byteBufferValue(0)
                if (data != null) {
                    val message = TL_ephemeral.EphemeralMessage.TLdeserialize(data, data.readInt32(false), false)
                    data.reuse()
                    message
                } else {
                    null
                }
            } else {
                null
            }
        } catch (e: Exception) {
            storage.checkSQLException(e)
            null
        } finally {
            cursor?.dispose()
        }
    }

    /**
     * Null or empty ids return an empty list without a query. Ids with no row are simply absent
     * and the order follows the database, not the input. Unlike the topic query, anchored messages
     * are kept, which deletion relies on.
     */
    fun getEphemeralMessagesInternal(
        dialogId: Long,
        messageIds: ArrayList<Int>?,
    ): ArrayList<TL_ephemeral.EphemeralMessage> {
        val messages = ArrayList<TL_ephemeral.EphemeralMessage>()
        if (messageIds.isNullOrEmpty()) {
            return messages
        }
        var cursor: SQLiteCursor? = null
        try {
            cursor = database.queryFinalized(
                String.format(
                    Locale.US,
                    "SELECT data FROM ephemeral_messages WHERE dialog_id = %d AND id IN (%s)",
                    dialogId,
                    TextUtils.join(",", messageIds),
                ),
            )
            while (cursor.next()) {
                val data = cursor.byteBufferValue(0)
                // A row with a null data column is skipped rather than ending the read.
                if (data == null) continue
                val message = TL_ephemeral.EphemeralMessage.TLdeserialize(data, data.readInt32(false), false)
                data.reuse()
                if (message != null) {
                    messages.add(message)
                }
            }
        } catch (e: Exception) {
            storage.checkSQLException(e)
        } finally {
            cursor?.dispose()
        }
        return messages
    }
}
