/*
 * Lets the MessageEntity companion act as a Vector.TLDeserializer by forwarding deserialize to its
 * TLdeserialize.
 */
package org.sylelin.tgnet.tl

import org.sylelin.tgnet.InputSerializedData
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.Vector

internal class TLUpdateTLUpdateServiceNotificationReadParamsClosure(private val companion: TLRPC.MessageEntity.Companion) :
    Vector.TLDeserializer {
    /**
     * Returns exactly what the companion produces for the given constructor.
     */
    override fun deserialize(
        data: InputSerializedData,
        constructor: Int,
        exception: Boolean,
    ): TLRPC.MessageEntity = companion.TLdeserialize(data, constructor, exception)
}
