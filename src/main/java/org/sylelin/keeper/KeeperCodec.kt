/*
 * Converts messages between the TL binary format and TLRPC.Message objects, and derives the values
 * stored alongside them. Decoding reads a constructor id before the message body and then the
 * attach path, and encoding sizes its buffer from the message's objectSize. encodeImportRecord
 * builds a minimal message from a JSON record and serializes it. restorePreEdit reads a fixed
 * snapshot layout back onto a message. The object holds no state.
 */
package org.sylelin.keeper

import java.util.ArrayList

import org.sylelin.messenger.FileLog
import org.sylelin.tgnet.InputSerializedData
import org.sylelin.tgnet.SerializedData
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.NullCheckReporter
import org.json.JSONObject

object KeeperCodec {

    fun decode(bytes: ByteArray, ownerId: Long, sendState: Int = 0): TLRPC.Message? {
        val stream = SerializedData(bytes)
        return decode(stream, ownerId, sendState)
    }

    fun decode(stream: InputSerializedData, ownerId: Long, sendState: Int): TLRPC.Message? {
        // The leading int32 is the constructor id that picks the message subclass, so the stream
        // must start at a message boundary.
        val message = TLRPC.Message.TLdeserialize(stream, stream.readInt32(false), false)
        if (message != null) {
            message.send_state = sendState
            // The attach path follows the message body in the stream, so it can only be read after
            // deserialization has consumed the body.
            message.readAttachPath(stream, ownerId)
        } else {
            NullCheckReporter.report("Java: message is null (NPE)"
            )
        }
        return message
    }

    fun encode(message: TLRPC.Message): ByteArray {
        val stream = SerializedData(message.objectSize)
        message.serializeToStream(stream)
        return stream.toByteArray()
    }

    fun encodeImportRecord(json: JSONObject): ByteArray? {
        return try {
            val message = TLRPC.TL_message()
            message.id = json.optInt("mid")
            // A missing or zero "mid" yields no record, and any exception is logged and also
            // yields null.
            if (message.id == 0) return null
            message.date = json.optInt("date")
            message.message = json.optString("text", "")
            message.dialog_id = json.optLong("dialog_id")
            val fromId = json.optLong("from_id")
            // A zero sender leaves from_id unset.
            if (fromId != 0L) {
                val from = TLRPC.TL_peerUser()
                from.user_id = fromId
                message.from_id = from
            }
            encode(message)
        } catch (e: Exception) {
            FileLog.e(e)
            null
        }
    }

    fun restorePreEdit(message: TLRPC.Message, bytes: ByteArray): TLRPC.Message {
        val data = SerializedData(bytes)
        // Expected layout: media constructor id and body, then text, attach path, entity count and
        // that many entities, each with its own constructor id.
        val prevMedia = data.readInt32(false)
        message.media = TLRPC.MessageMedia.TLdeserialize(data, prevMedia, false)
        message.message = data.readString(false)
        message.attachPath = data.readString(false)
        val entities = ArrayList<TLRPC.MessageEntity>()
        val entityCount = data.readInt32(false)
        for (i in 0 until entityCount) {
            val entity = TLRPC.MessageEntity.TLdeserialize(data, data.readInt32(false), false)
            if (entity != null) entities.add(entity)
        }
        data.cleanup()
        message.entities = entities
        // Keeps the entities flag in step with the list, clearing it when no entity was decoded.
        message.flags = if (entities.isEmpty()) message.flags and TLRPC.MESSAGE_FLAG_HAS_ENTITIES.inv()
        else message.flags or TLRPC.MESSAGE_FLAG_HAS_ENTITIES
        message.send_state = 0
        // Once the snapshot is applied, the stored prevMedia param and any pending send state are
        // cleared.
        message.params?.remove("prevMedia")
        return message
    }

    fun dialogIdOf(message: TLRPC.Message): Long {
        // Groups and channels map to negative ids, so chat_id 5 gives -5; for user peers, outgoing
        // messages or ones without a sender use peer.user_id, otherwise the sender's id.
        if (message.dialog_id != 0L) return message.dialog_id
        val peer = message.peer_id ?: return 0
        return when {
            peer.chat_id != 0L -> -peer.chat_id
            peer.channel_id != 0L -> -peer.channel_id
            else -> {
                val from = peerDialogId(message.from_id)
                if (message.out || from == 0L) peer.user_id else from
            }
        }
    }

    fun peerDialogId(peer: TLRPC.Peer?): Long {
        if (peer == null) return 0
        if (peer.user_id != 0L) return peer.user_id
        if (peer.chat_id != 0L) return -peer.chat_id
        // A peer with all ids zero gives -0, which is 0.
        return -peer.channel_id
    }

    fun toKeeperMessage(message: TLRPC.Message, ownerId: Long): KeeperMessage? {
        // The type name is the media class's simple name, else the action class's simple name,
        // else "text"; dialogId is set to ownerId rather than the message's own dialog.
        val hasMedia = message.media != null && message.media !is TLRPC.TL_messageMediaEmpty
        val kind = when {
            hasMedia -> {
                val media = message.media
                if (media == null) {
                    NullCheckReporter.report("Java: message.media is null (NPE)"
                    )
                    return null
                }
                media.javaClass.simpleName
            }
            message.action != null -> {
                val action = message.action
                if (action == null) {
                    NullCheckReporter.report("Java: message.action is null (NPE)"
                    )
                    return null
                }
                action.javaClass.simpleName
            }
            else -> "text"
        }
        return KeeperMessage(
            mid = message.id,
            dialogId = ownerId,
            date = message.date,
            fromId = peerDialogId(message.from_id),
            text = message.message ?: "",
            isMedia = hasMedia,
            typeName = kind,
        )
    }

    /**
     * With revision 2, latest 5 and keep 3 this returns true; with latest 3 and keep 3 it returns
     * false.
     */
    fun shouldSaveRevision(revision: Int, latest: Int, keep: Int): Boolean {
        return latest > 0 && revision < latest && latest > keep
    }
}
