/*
 * Adapts Chat's companion deserializer to Vector.TLDeserializer; each call forwards the stream,
 * constructor id and exceptions flag without change.
 */
package org.sylelin.tgnet.tl

internal class TLStoriesTLStoriesStoriesReadParamsClosure2(
    private val companion: org.sylelin.tgnet.TLRPC.Chat.Companion,
) : org.sylelin.tgnet.Vector.TLDeserializer {
    override fun deserialize(ser: org.sylelin.tgnet.InputSerializedData, id: Int, exceptions: Boolean): org.sylelin.tgnet.TLRPC.Chat =
        companion.TLdeserialize(ser, id, exceptions)
}
