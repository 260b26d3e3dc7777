/*
 * Round-trips schema objects through bytes and checks that every public field reads back
 * unchanged. roundTrip writes an object into a buffer sized by objectSize and reads the
 * constructor number. It then hands the stream and that number to a TLdeserialize call. assertSame
 * walks both objects in step, recursing into nested schema objects and lists. The second test
 * checks what TLdeserialize does with a constructor number it does not know.
 */
package org.sylelin.tgnet

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.lang.reflect.Modifier

/** Schema objects written to bytes read back equal, field for field. */
class TLSerializationTest {

    /**
     * Returns whatever the read lambda builds from the bytes, after checking that objectSize
     * matched the bytes written and that the reader consumed every byte.
     */
    private fun <T : TLObject> roundTrip(obj: T, read: (InputSerializedData, Int) -> TLObject?): TLObject? {
        // The buffer starts at exactly objectSize, so a size that disagrees with what
        // serializeToStream writes shows up in the assertion below.
        val out = SerializedData(obj.objectSize)
        obj.serializeToStream(out)
        val bytes = out.toByteArray()
        // Catches a mismatch between objectSize and the real encoding, which would break callers
        // that allocate buffers from objectSize.
        assertEquals(obj.objectSize, bytes.size)
        val input = SerializedData(bytes)
        // The leading 32-bit constructor number is read here and passed separately, because the
        // TLdeserialize methods take it as their own argument.
        val back = read(input, input.readInt32(true))
        // Leftover bytes would mean the reader skipped a field the writer emitted, even if the
        // fields it did read compare equal.
        assertEquals(0, input.remaining())
        return back
    }

    /** Compares the public instance fields of two objects, descending into schema objects and lists. */
    private fun assertSame(path: String, a: Any?, b: Any?) {
        // When either side is null both must be null; assertEquals reports the path, such as
        // "message.reply_to", when only one is.
        if (a == null || b == null) {
            assertEquals(path, a, b); return
        }
        // Classes must match first, so a TL_peerChannel read back as another peer type fails here
        // rather than on some unrelated field.
        assertEquals(path, a.javaClass, b.javaClass)
        // Byte arrays are compared by content, since their equals compares identity; lists are
        // compared by size and then element by element with an indexed path.
        when (a) {
            is ByteArray -> assertTrue(path, a.contentEquals(b as ByteArray))
            is List<*> -> {
                val other = b as List<*>
                assertEquals(path, a.size, other.size)
                a.indices.forEach { assertSame("$path[$it]", a[it], other[it]) }
            }
            is TLObject -> generateSequence<Class<*>>(a.javaClass) { it.superclass }.flatMap { it.declaredFields.asSequence() }
                .filter { Modifier.isPublic(it.modifiers) && !Modifier.isStatic(it.modifiers) }
                .forEach { assertSame("$path.${it.name}", it.get(a), it.get(b)) }
            else -> assertEquals(path, a, b)
        }
    }

    /**
     * Builds one message, one user and one channel with nested objects, lists and byte arrays,
     * then checks that each survives a round trip.
     */
    @Test
    fun messageUserAndChatReadBackEqual() {
        val message = TLRPC.TL_message().apply {
            // flags carries the entities bit alongside the entity added below, so the round trip
            // covers a message that has entities.
            id = 42; date = 1_700_000_000; out = true; flags = TLRPC.MESSAGE_FLAG_HAS_ENTITIES
            // The non-ASCII letters make the byte length differ from the character count. The 300
            // extra characters push the text past 253 bytes, which TL strings encode with their
            // longer length prefix.
            message = "hello ünïcode " + "x".repeat(300)
            peer_id = TLRPC.TL_peerChannel().also { it.channel_id = 777L }
            from_id = TLRPC.TL_peerUser().also { it.user_id = 5L }
            entities.add(TLRPC.TL_messageEntityBold().also { it.offset = 0; it.length = 5 })
            media = TLRPC.TL_messageMediaDocument().also { m ->
                m.document = TLRPC.TL_document().also { it.id = 9L; it.mime_type = "video/mp4"; it.file_reference = byteArrayOf(1, 2, 3) }
            }
            reply_to = TLRPC.TL_messageReplyHeader().also { it.reply_to_msg_id = 41; it.forum_topic = true }
            // assertSame compares every public field, so these two must also come back equal from
            // the bytes.
            realId = 40; ephemeralReceiverBotId = 99L
        }
        val user = TLRPC.TL_user().apply {
            id = 5L; first_name = "Ann"; last_name = "Lee"; username = "ann"; premium = true
            status = TLRPC.TL_userStatusOffline().also { it.expires = 123 }
            usernames.add(TLRPC.TL_username().also { it.username = "ann2"; it.active = true })
        }
        val chat = TLRPC.TL_channel().apply {
            id = 777L; title = "News"; megagroup = true; forum = true; access_hash = -3L
            restriction_reason.add(TLRPC.TL_restrictionReason().also { it.platform = "all"; it.reason = "r" })
        }
        // Each read goes through the base type's TLdeserialize, so the constructor number alone
        // must select TL_message, TL_user and TL_channel.
        assertSame("message", message, roundTrip(message) { s, c -> TLRPC.Message.TLdeserialize(s, c, true) })
        assertSame("user", user, roundTrip(user) { s, c -> TLRPC.User.TLdeserialize(s, c, true) })
        assertSame("chat", chat, roundTrip(chat) { s, c -> TLRPC.Chat.TLdeserialize(s, c, true) })
    }

    /**
     * Feeds an unknown constructor number to User.TLdeserialize with the last flag off and then
     * on.
     */
    @Test
    fun unknownConstructorGivesNullOrThrows() {
        val data = SerializedData(byteArrayOf(0, 0, 0, 0))
        // With the flag false, an unrecognised constructor yields null rather than an exception.
        assertNull(TLRPC.User.TLdeserialize(data, 0x1234, false))
        // With the flag true, the same input must fail; runCatching records the throw so that it
        // can be asserted.
        val failed = runCatching { TLRPC.User.TLdeserialize(data, 0x1234, true) }
        assertTrue(failed.isFailure)
    }
}
