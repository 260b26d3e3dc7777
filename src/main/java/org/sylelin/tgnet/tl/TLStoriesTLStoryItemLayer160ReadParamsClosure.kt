/*
 * Adapts MessageEntity's companion deserializer to Vector.TLDeserializer, forwarding stream, id
 * and exceptions flag as given.
 */
package org.sylelin.tgnet.tl

internal class TLStoriesTLStoryItemLayer160ReadParamsClosure(
    private val companion: org.sylelin.tgnet.TLRPC.MessageEntity.Companion,
) : org.sylelin.tgnet.Vector.TLDeserializer {
    /**
     * The return type is nullable, so a null from TLdeserialize reaches the caller.
     */
    override fun deserialize(ser: org.sylelin.tgnet.InputSerializedData, id: Int, exceptions: Boolean): org.sylelin.tgnet.TLRPC.MessageEntity? =
        companion.TLdeserialize(ser, id, exceptions)
}
