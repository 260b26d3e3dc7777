/*
 * Presents the MessageExtendedMedia companion as a Vector.TLDeserializer; deserialize simply
 * delegates to its TLdeserialize.
 */
package org.sylelin.tgnet.tl

import org.sylelin.tgnet.InputSerializedData
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.Vector

internal class TLUpdateTLUpdateMessageExtendedMediaReadParamsClosure(private val companion: TLRPC.MessageExtendedMedia.Companion) :
    Vector.TLDeserializer {
    /**
     * Arguments are forwarded unchanged, so any handling of the constructor value and exception
     * flag belongs to the companion.
     */
    override fun deserialize(
        data: InputSerializedData,
        constructor: Int,
        exception: Boolean,
    ): TLRPC.MessageExtendedMedia = companion.TLdeserialize(data, constructor, exception)
}
