/*
 * Exposes the GroupCallParticipant companion through the Vector.TLDeserializer interface,
 * forwarding every call to the companion's TLdeserialize with identical arguments.
 */
package org.sylelin.tgnet.tl

import org.sylelin.tgnet.InputSerializedData
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.Vector

internal class TLUpdateTLUpdateGroupCallParticipantsReadParamsClosure(private val companion: TLRPC.GroupCallParticipant.Companion) :
    Vector.TLDeserializer {
    /**
     * Whatever the companion returns or throws for this constructor is what the caller sees.
     */
    override fun deserialize(
        data: InputSerializedData,
        constructor: Int,
        exception: Boolean,
    ): TLRPC.GroupCallParticipant = companion.TLdeserialize(data, constructor, exception)
}
