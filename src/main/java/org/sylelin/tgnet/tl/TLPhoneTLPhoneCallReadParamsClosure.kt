/*
 * Exposes a PhoneConnection companion through Vector.TLDeserializer; the single deserialize call
 * delegates all arguments to TLdeserialize and returns its result without further handling.
 */
package org.sylelin.tgnet.tl

import org.sylelin.tgnet.InputSerializedData
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.Vector

internal class TLPhoneTLPhoneCallReadParamsClosure(
    private val companion: TLRPC.PhoneConnection.Companion,
) : Vector.TLDeserializer {
    override fun deserialize(data: InputSerializedData, constructorId: Int, boxed: Boolean): TLRPC.PhoneConnection =
        companion.TLdeserialize(data, constructorId, boxed)
}
