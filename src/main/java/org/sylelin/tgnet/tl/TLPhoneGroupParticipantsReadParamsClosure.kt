/*
 * Lets the GroupCallParticipant companion be used as a Vector.TLDeserializer, with deserialize
 * forwarding data, constructor id and boxed flag unchanged and returning its TLdeserialize result.
 */
package org.sylelin.tgnet.tl

import org.sylelin.tgnet.InputSerializedData
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.Vector

internal class TLPhoneGroupParticipantsReadParamsClosure(
    private val companion: TLRPC.GroupCallParticipant.Companion,
) : Vector.TLDeserializer {
    override fun deserialize(
        data: InputSerializedData,
        constructorId: Int,
        boxed: Boolean,
    ): TLRPC.GroupCallParticipant = companion.TLdeserialize(data, constructorId, boxed)
}
