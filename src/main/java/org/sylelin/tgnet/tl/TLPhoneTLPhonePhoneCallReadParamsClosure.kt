/*
 * Lets the User companion serve as a Vector.TLDeserializer, passing data, constructor id and boxed
 * flag through to TLdeserialize and returning that User.
 */
package org.sylelin.tgnet.tl

import org.sylelin.tgnet.InputSerializedData
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.Vector

internal class TLPhoneTLPhonePhoneCallReadParamsClosure(
    private val companion: TLRPC.User.Companion,
) : Vector.TLDeserializer {
    override fun deserialize(data: InputSerializedData, constructorId: Int, boxed: Boolean): TLRPC.User =
        companion.TLdeserialize(data, constructorId, boxed)
}
