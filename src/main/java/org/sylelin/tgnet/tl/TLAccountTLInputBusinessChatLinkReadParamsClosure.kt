/*
 * Builds each MessageEntity element of a vector through a supplied companion, with the same
 * behaviour as TLAccountTLBusinessChatLinkReadParamsClosure.
 */
package org.sylelin.tgnet.tl

import org.sylelin.tgnet.InputSerializedData
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.Vector

// Adapts `MessageEntity.Companion.TLdeserialize` to `Vector.TLDeserializer` for vector element parsing.
internal class TLAccountTLInputBusinessChatLinkReadParamsClosure(
    private val companion: TLRPC.MessageEntity.Companion,
) : Vector.TLDeserializer {
    /**
     * The stream, the constructor id and the unknown flag pass straight to the companion, whose
     * result is returned as MessageEntity.
     */
    override fun deserialize(data: InputSerializedData, constructorId: Int, unknown: Boolean): TLRPC.MessageEntity =
        companion.TLdeserialize(data, constructorId, unknown)
}
