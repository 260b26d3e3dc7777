/*
 * Exposes the groupCallDonor companion through Vector.TLDeserializer, forwarding data, constructor
 * id and boxed flag to its TLdeserialize and returning whatever it produces.
 */
package org.sylelin.tgnet.tl

import org.sylelin.tgnet.InputSerializedData
import org.sylelin.tgnet.Vector

internal class TLPhoneGroupCallStarsReadParamsClosure(
    private val companion: TL_phone.groupCallDonor.Companion,
) : Vector.TLDeserializer {
    override fun deserialize(
        data: InputSerializedData,
        constructorId: Int,
        boxed: Boolean,
    ): TL_phone.groupCallDonor = companion.TLdeserialize(data, constructorId, boxed)
}
