/*
 * Turns a constructor id and the data stream into a peer object by handing both, with no checks or
 * state of its own, to the stored companion.
 */
package org.sylelin.tgnet.tl

import org.sylelin.tgnet.InputSerializedData
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.Vector

/**
 * Adapts `TLRPC.Peer.Companion.TLdeserialize` to [Vector.TLDeserializer] for reading peer vectors.
 */
internal class TLChatlistsTLChatlistsGetLeaveChatlistSuggestionsDeserializeResponseClosure(private val companion: TLRPC.Peer.Companion) : Vector.TLDeserializer {
    /**
     * The error flag goes through unchanged, so the companion alone decides what happens on an
     * unrecognised constructor id or bad data.
     */
    override fun deserialize(data: InputSerializedData, constructorId: Int, throwOnError: Boolean): TLRPC.Peer {
        return companion.TLdeserialize(data, constructorId, throwOnError)
    }
}
