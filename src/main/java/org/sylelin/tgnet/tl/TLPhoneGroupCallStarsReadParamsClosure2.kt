/*
 * Wraps a Chat companion so it can serve as a Vector.TLDeserializer; deserialize delegates every
 * argument unchanged and returns the companion's result.
 */
package org.sylelin.tgnet.tl

import org.sylelin.tgnet.InputSerializedData
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.Vector

internal class TLPhoneGroupCallStarsReadParamsClosure2(
    private val companion: TLRPC.Chat.Companion,
) : Vector.TLDeserializer {
    override fun deserialize(
        data: InputSerializedData,
        constructorId: Int,
        boxed: Boolean,
    ): TLRPC.Chat = companion.TLdeserialize(data, constructorId, boxed)
}
