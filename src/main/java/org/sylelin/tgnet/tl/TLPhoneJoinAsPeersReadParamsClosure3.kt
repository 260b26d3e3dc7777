package org.sylelin.tgnet.tl

import org.sylelin.tgnet.InputSerializedData
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.Vector

/**
 * TLDeserializer for the User vector read by TL_phone.joinAsPeers.
 * Delegates to TLRPC.User.Companion.
 */
internal class TLPhoneJoinAsPeersReadParamsClosure3(private val companion: TLRPC.User.Companion) : Vector.TLDeserializer {
    /**
     * Called once per vector element; constructorId and exception go straight to the User
     * companion, which chooses the concrete User subclass.
     */
    override fun deserialize(data: InputSerializedData, constructorId: Int, exception: Boolean): TLRPC.User =
        companion.TLdeserialize(data, constructorId, exception)
}
