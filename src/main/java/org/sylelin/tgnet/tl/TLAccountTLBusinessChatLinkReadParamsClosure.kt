/*
 * Builds each MessageEntity element of a vector by delegating to a supplied companion, with no
 * state beyond that reference.
 */
package org.sylelin.tgnet.tl

import org.sylelin.tgnet.InputSerializedData
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.Vector

// Adapts `MessageEntity.Companion.TLdeserialize` to `Vector.TLDeserializer` for vector element parsing.
internal class TLAccountTLBusinessChatLinkReadParamsClosure(
    private val companion: TLRPC.MessageEntity.Companion,
) : Vector.TLDeserializer {
    /**
     * Arguments pass through unchanged; the declared return type fixes what a vector reader
     * receives as MessageEntity.
     */
    override fun deserialize(data: InputSerializedData, constructorId: Int, unknown: Boolean): TLRPC.MessageEntity =
        companion.TLdeserialize(data, constructorId, unknown)
}
