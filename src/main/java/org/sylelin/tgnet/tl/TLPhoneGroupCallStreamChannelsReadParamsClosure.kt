/*
 * Adapts the TL_groupCallStreamChannel companion to Vector.TLDeserializer; deserialize passes the
 * input data, constructor id and boxed flag through and returns the companion's parsed channel.
 */
package org.sylelin.tgnet.tl

import org.sylelin.tgnet.InputSerializedData
import org.sylelin.tgnet.Vector

internal class TLPhoneGroupCallStreamChannelsReadParamsClosure(
    private val companion: TL_phone.TL_groupCallStreamChannel.Companion,
) : Vector.TLDeserializer {
    override fun deserialize(
        data: InputSerializedData,
        constructorId: Int,
        boxed: Boolean,
    ): TL_phone.TL_groupCallStreamChannel = companion.TLdeserialize(data, constructorId, boxed)
}
