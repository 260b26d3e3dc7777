/*
 * Holds only the User companion and satisfies Vector.TLDeserializer by forwarding data,
 * constructor id and boxed flag to its TLdeserialize, returning that User.
 */
package org.sylelin.tgnet.tl

import org.sylelin.tgnet.InputSerializedData
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.Vector

internal class TLPhoneGroupCallStarsReadParamsClosure3(
    private val companion: TLRPC.User.Companion,
) : Vector.TLDeserializer {
    override fun deserialize(
        data: InputSerializedData,
        constructorId: Int,
        boxed: Boolean,
    ): TLRPC.User = companion.TLdeserialize(data, constructorId, boxed)
}
