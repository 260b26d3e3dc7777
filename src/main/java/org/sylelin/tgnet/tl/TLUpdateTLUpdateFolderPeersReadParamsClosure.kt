/*
 * Adapts the TL_folderPeer companion to Vector.TLDeserializer; the only behaviour is a direct call
 * to the companion's TLdeserialize.
 */
package org.sylelin.tgnet.tl

import org.sylelin.tgnet.InputSerializedData
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.Vector

internal class TLUpdateTLUpdateFolderPeersReadParamsClosure(private val companion: TLRPC.TL_folderPeer.Companion) :
    Vector.TLDeserializer {
    /**
     * No reading happens here; the companion reads from the stream and its result is returned.
     */
    override fun deserialize(
        data: InputSerializedData,
        constructor: Int,
        exception: Boolean,
    ): TLRPC.TL_folderPeer = companion.TLdeserialize(data, constructor, exception)
}
