/*
 * Builds each InputUser element of a vector by delegating to a supplied companion, with no state
 * beyond that reference.
 */
package org.sylelin.tgnet.tl

import org.sylelin.tgnet.InputSerializedData
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.Vector

// Adapts `InputUser.Companion.TLdeserialize` to `Vector.TLDeserializer` for vector element parsing.
internal class TLAccountTLInputBusinessBotRecipientsReadParamsClosure(
    private val companion: TLRPC.InputUser.Companion,
) : Vector.TLDeserializer {
    /**
     * Arguments pass through unchanged; any failure or unknown-flag handling comes from the
     * companion's TLdeserialize, not from this wrapper.
     */
    override fun deserialize(data: InputSerializedData, constructorId: Int, unknown: Boolean): TLRPC.InputUser =
        companion.TLdeserialize(data, constructorId, unknown)
}
