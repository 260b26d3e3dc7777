/*
 * Bridges the PeerLocated companion to Vector.TLDeserializer by delegating deserialize to the
 * companion's TLdeserialize.
 */
package org.sylelin.tgnet.tl

import org.sylelin.tgnet.InputSerializedData
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.Vector

internal class TLUpdateTLUpdatePeerLocatedReadParamsClosure(private val companion: TLRPC.PeerLocated.Companion) :
    Vector.TLDeserializer {
    /**
     * Returns the companion's PeerLocated result with no extra checks or conversion.
     */
    override fun deserialize(
        data: InputSerializedData,
        constructor: Int,
        exception: Boolean,
    ): TLRPC.PeerLocated = companion.TLdeserialize(data, constructor, exception)
}
