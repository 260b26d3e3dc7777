/*
 * Adapts User's companion deserializer to Vector.TLDeserializer, passing each element's stream,
 * constructor id and exceptions flag straight through.
 */
package org.sylelin.tgnet.tl

internal class TLStoriesTLStoriesStoriesReadParamsClosure3(
    private val companion: org.sylelin.tgnet.TLRPC.User.Companion,
) : org.sylelin.tgnet.Vector.TLDeserializer {
    override fun deserialize(ser: org.sylelin.tgnet.InputSerializedData, id: Int, exceptions: Boolean): org.sylelin.tgnet.TLRPC.User =
        companion.TLdeserialize(ser, id, exceptions)
}
