/*
 * Turns a constructor id and the data stream into a user object by handing both, with no checks or
 * state of its own, to the stored companion.
 */
package org.sylelin.tgnet.tl

import org.sylelin.tgnet.InputSerializedData
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.Vector

/**
 * Adapts `TLRPC.User.Companion.TLdeserialize` to [Vector.TLDeserializer] for reading user vectors.
 */
internal class TLChatlistsTLChatlistsExportedInvitesReadParamsClosure3(private val companion: TLRPC.User.Companion) : Vector.TLDeserializer {
    /**
     * The error flag goes through unchanged, so the companion alone decides what happens on an
     * unrecognised constructor id.
     */
    override fun deserialize(data: InputSerializedData, constructorId: Int, throwOnError: Boolean): TLRPC.User {
        return companion.TLdeserialize(data, constructorId, throwOnError)
    }
}
