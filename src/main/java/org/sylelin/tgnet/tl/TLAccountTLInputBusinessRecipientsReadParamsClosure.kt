/*
 * Builds each InputUser element of a vector by delegating to a supplied companion and holds
 * nothing else between calls.
 */
package org.sylelin.tgnet.tl

import org.sylelin.tgnet.InputSerializedData
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.Vector

// Adapts `InputUser.Companion.TLdeserialize` to `Vector.TLDeserializer` for vector element parsing.
internal class TLAccountTLInputBusinessRecipientsReadParamsClosure(
    private val companion: TLRPC.InputUser.Companion,
) : Vector.TLDeserializer {
    /**
     * All three arguments are forwarded unchanged, so how much of the stream is consumed is
     * decided by the companion.
     */
    override fun deserialize(data: InputSerializedData, constructorId: Int, unknown: Boolean): TLRPC.InputUser =
        companion.TLdeserialize(data, constructorId, unknown)
}
