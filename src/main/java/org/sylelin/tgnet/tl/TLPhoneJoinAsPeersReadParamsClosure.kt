/*
 * Adapts the Peer companion to Vector.TLDeserializer; deserialize passes its three arguments
 * straight to the companion's TLdeserialize and returns the resulting Peer.
 */
package org.sylelin.tgnet.tl

import org.sylelin.tgnet.InputSerializedData
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.Vector

internal class TLPhoneJoinAsPeersReadParamsClosure(
    private val companion: TLRPC.Peer.Companion,
) : Vector.TLDeserializer {
    override fun deserialize(
        data: InputSerializedData,
        constructorId: Int,
        boxed: Boolean,
    ): TLRPC.Peer = companion.TLdeserialize(data, constructorId, boxed)
}
