package org.sylelin.tgnet.tl

import org.sylelin.tgnet.InputSerializedData
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.Vector

/**
 * TLDeserializer for the Chat vector read by TL_phone.joinAsPeers.
 * Delegates to TLRPC.Chat.Companion.
 */
internal class TLPhoneJoinAsPeersReadParamsClosure2(private val companion: TLRPC.Chat.Companion) : Vector.TLDeserializer {
    /**
     * Called once per vector element with that element's constructor id; the exception flag passes
     * through unchanged, so the companion decides whether to throw.
     */
    override fun deserialize(data: InputSerializedData, constructorId: Int, exception: Boolean): TLRPC.Chat =
        companion.TLdeserialize(data, constructorId, exception)
}
