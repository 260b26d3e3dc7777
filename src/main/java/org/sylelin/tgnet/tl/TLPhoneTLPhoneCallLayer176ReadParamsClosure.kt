/*
 * Wraps the PhoneConnection companion as a Vector.TLDeserializer, forwarding the input data,
 * constructor id and boxed flag unchanged and returning the parsed connection.
 */
package org.sylelin.tgnet.tl

import org.sylelin.tgnet.InputSerializedData
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.Vector

internal class TLPhoneTLPhoneCallLayer176ReadParamsClosure(
    private val companion: TLRPC.PhoneConnection.Companion,
) : Vector.TLDeserializer {
    override fun deserialize(data: InputSerializedData, constructorId: Int, boxed: Boolean): TLRPC.PhoneConnection =
        companion.TLdeserialize(data, constructorId, boxed)
}
