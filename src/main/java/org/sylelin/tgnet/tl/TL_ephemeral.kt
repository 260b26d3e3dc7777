/*
 * Defines the ephemeral message record and three update types that carry it, and moves each of
 * them between objects and the serialized stream. EphemeralMessage.TLdeserialize chooses
 * EphemeralMessage or its TL_ephemeralMessage subclass by constructor id. The new-message and
 * edit-message updates read their payload through that same entry point.
 * TL_updateDeleteEphemeralMessages instead pairs a peer with a list of int message ids. Every
 * readParams walks its fields in exactly the order its writeParams writes them.
 */
package org.sylelin.tgnet.tl

import org.sylelin.tgnet.InputSerializedData
import org.sylelin.tgnet.OutputSerializedData
import org.sylelin.tgnet.TLObject
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.Vector

/**
 * TL schema types of ephemeral (bot "welcome") messages, kept by the ephemeral store. Each
 * constructor id is the CRC32 of "container.name", like the generated containers.
 */
class TL_ephemeral {

    /** An ephemeral message: the fields the store reads and writes, round-tripped in this order. */
    open class EphemeralMessage : TLObject() {
        @JvmField var flags = 0
        @JvmField var id = 0
        @JvmField var date = 0
        @JvmField var peer_id: TLRPC.Peer? = null
        @JvmField var from_id: TLRPC.Peer? = null
        @JvmField var reply_to: TLRPC.MessageReplyHeader? = null
        @JvmField var top_msg_id = 0
        @JvmField var anchor_msg_id = 0
        @JvmField var out = false
        @JvmField var via_bot_id = 0L
        @JvmField var welcome = false
        @JvmField var message: String? = null
        @JvmField var entities = ArrayList<TLRPC.MessageEntity>()
        @JvmField var media: TLRPC.MessageMedia? = null
        @JvmField var reply_markup: TLRPC.ReplyMarkup? = null

        /**
         * Resolves to the constant in this class's companion. TL_ephemeralMessage overrides
         * classId, so each instance reports the id that TLdeserialize mapped to its class.
         */
        override fun classId(): Int = constructor

        override fun readParams(stream: InputSerializedData, exception: Boolean) {
            // flags is kept as a separate int32, and out and welcome are read as their own
            // booleans, so no field below is skipped because of a flags bit.
            flags = stream.readInt32(exception)
            id = stream.readInt32(exception)
            date = stream.readInt32(exception)
            // peer_id, from_id and reply_to each use the nullable read. The nullable write in
            // writeParams sits at the same three positions.
            peer_id = readNullable(stream, exception, TLRPC.Peer::TLdeserialize)
            from_id = readNullable(stream, exception, TLRPC.Peer::TLdeserialize)
            reply_to = readNullable(stream, exception, TLRPC.MessageReplyHeader::TLdeserialize)
            top_msg_id = stream.readInt32(exception)
            anchor_msg_id = stream.readInt32(exception)
            out = stream.readBool(exception)
            via_bot_id = stream.readInt64(exception)
            welcome = stream.readBool(exception)
            message = readNullableString(stream, exception)
            // entities is read as a vector of TLRPC.MessageEntity between message and media; this
            // placement must match the Vector.serialize call in writeParams.
            entities = Vector.deserialize(stream, TLRPC.MessageEntity::TLdeserialize, exception)
            media = readNullable(stream, exception, TLRPC.MessageMedia::TLdeserialize)
            reply_markup = readNullable(stream, exception, TLRPC.ReplyMarkup::TLdeserialize)
        }

        override fun writeParams(stream: OutputSerializedData) {
            stream.writeInt32(flags)
            stream.writeInt32(id)
            stream.writeInt32(date)
            writeNullable(stream, peer_id)
            writeNullable(stream, from_id)
            writeNullable(stream, reply_to)
            stream.writeInt32(top_msg_id)
            stream.writeInt32(anchor_msg_id)
            stream.writeBool(out)
            stream.writeInt64(via_bot_id)
            stream.writeBool(welcome)
            writeNullableString(stream, message)
            Vector.serialize(stream, entities)
            writeNullable(stream, media)
            writeNullable(stream, reply_markup)
        }

        companion object {
            /**
             * The literal is larger than Int.MAX_VALUE, so Kotlin types it as Long. toInt keeps
             * the low 32 bits, which gives a negative Int, the same value that a Java int hex
             * literal with these digits has.
             */
            const val constructor = 0xa5469230.toInt()

            @JvmStatic
            fun TLdeserialize(stream: InputSerializedData, constructor: Int, exception: Boolean): EphemeralMessage? {
                // Only the two message ids map to a class. Any other id leaves result null, which
                // is passed to finish together with exception and the type name.
                val result = when (constructor) {
                    EphemeralMessage.constructor -> EphemeralMessage()
                    TL_ephemeralMessage.constructor -> TL_ephemeralMessage()
                    else -> null
                }
                return finish(result, stream, constructor, exception, "EphemeralMessage")
            }
        }
    }

    /**
     * Adds no fields, so it reads and writes exactly like EphemeralMessage and differs only in the
     * id that classId returns.
     */
    class TL_ephemeralMessage : EphemeralMessage() {
        override fun classId(): Int = constructor

        companion object {
            const val constructor = 0xb1ba48be.toInt()
        }
    }

    /** A new ephemeral message; one that names an anchor_msg_id is anchored under that message. */
    class TL_updateNewEphemeralMessage : TLRPC.Update() {
        @JvmField var ephemeral_message: EphemeralMessage? = null

        override fun classId(): Int = constructor

        override fun readParams(stream: InputSerializedData, exception: Boolean) {
            // Read through EphemeralMessage.TLdeserialize, so either message constructor is
            // accepted for the payload.
            ephemeral_message = readNullable(stream, exception, EphemeralMessage::TLdeserialize)
        }

        override fun writeParams(stream: OutputSerializedData) {
            writeNullable(stream, ephemeral_message)
        }

        companion object {
            const val constructor = 0xc91d9752.toInt()
        }
    }

    /** An ephemeral message edited. */
    class TL_updateEditEphemeralMessage : TLRPC.Update() {
        @JvmField var ephemeral_message: EphemeralMessage? = null

        override fun classId(): Int = constructor

        override fun readParams(stream: InputSerializedData, exception: Boolean) {
            // Uses the same nullable read as the new-message update, so both updates share the
            // same payload layout.
            ephemeral_message = readNullable(stream, exception, EphemeralMessage::TLdeserialize)
        }

        override fun writeParams(stream: OutputSerializedData) {
            writeNullable(stream, ephemeral_message)
        }

        companion object {
            const val constructor = 0x87d205f0.toInt()
        }
    }

    /** Ephemeral messages of one peer deleted. */
    class TL_updateDeleteEphemeralMessages : TLRPC.Update() {
        @JvmField var peer: TLRPC.Peer? = null
        @JvmField var messages = ArrayList<Int>()

        override fun classId(): Int = constructor

        override fun readParams(stream: InputSerializedData, exception: Boolean) {
            peer = readNullable(stream, exception, TLRPC.Peer::TLdeserialize)
            // messages holds bare Int ids. They are read with Vector.deserializeInt and written
            // with serializeInt, not with the object-vector calls.
            messages = Vector.deserializeInt(stream, exception)
        }

        override fun writeParams(stream: OutputSerializedData) {
            writeNullable(stream, peer)
            Vector.serializeInt(stream, messages)
        }

        companion object {
            const val constructor = 0xa917355f.toInt()
        }
    }
}
