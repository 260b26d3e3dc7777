/*
 * Wraps the Chat companion behind Vector.TLDeserializer; no state besides that companion is kept,
 * and deserialize simply delegates its arguments to TLdeserialize.
 */
package org.sylelin.tgnet.tl

import org.sylelin.tgnet.InputSerializedData
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.Vector

internal class TLPhoneGroupParticipantsReadParamsClosure2(
    private val companion: TLRPC.Chat.Companion,
) : Vector.TLDeserializer {
    override fun deserialize(
        data: InputSerializedData,
        constructorId: Int,
        boxed: Boolean,
    ): TLRPC.Chat = companion.TLdeserialize(data, constructorId, boxed)
}
