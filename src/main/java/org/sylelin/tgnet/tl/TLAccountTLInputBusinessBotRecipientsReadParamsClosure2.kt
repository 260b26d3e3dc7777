/*
 * Behaves the same as TLAccountTLInputBusinessBotRecipientsReadParamsClosure, delegating each
 * InputUser vector element to a supplied companion.
 */
package org.sylelin.tgnet.tl

import org.sylelin.tgnet.InputSerializedData
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.Vector

// Adapts `InputUser.Companion.TLdeserialize` to `Vector.TLDeserializer` for vector element parsing.
internal class TLAccountTLInputBusinessBotRecipientsReadParamsClosure2(
    private val companion: TLRPC.InputUser.Companion,
) : Vector.TLDeserializer {
    /**
     * Arguments are forwarded as received, so the stream position and the result depend only on
     * the companion's TLdeserialize.
     */
    override fun deserialize(data: InputSerializedData, constructorId: Int, unknown: Boolean): TLRPC.InputUser =
        companion.TLdeserialize(data, constructorId, unknown)
}
