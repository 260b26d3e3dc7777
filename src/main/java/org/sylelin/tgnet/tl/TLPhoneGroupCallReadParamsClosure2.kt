/*
 * Lets a Chat companion act as a Vector.TLDeserializer: each deserialize call forwards data,
 * constructor id and boxed flag straight to TLdeserialize, adding no checks.
 */
package org.sylelin.tgnet.tl

import org.sylelin.tgnet.InputSerializedData
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.Vector

internal class TLPhoneGroupCallReadParamsClosure2(
    private val companion: TLRPC.Chat.Companion,
) : Vector.TLDeserializer {
    override fun deserialize(
        data: InputSerializedData,
        constructorId: Int,
        boxed: Boolean,
    ): TLRPC.Chat = companion.TLdeserialize(data, constructorId, boxed)
}
