/*
 * Wraps the TL_quickReply companion so its TLdeserialize can be used through the
 * Vector.TLDeserializer interface.
 */
package org.sylelin.tgnet.tl

import org.sylelin.tgnet.InputSerializedData
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.Vector

internal class TLUpdateTLUpdateQuickRepliesReadParamsClosure(private val companion: TLRPC.TL_quickReply.Companion) :
    Vector.TLDeserializer {
    /**
     * Forwards data, constructor and exception flag as received and returns the companion's
     * result.
     */
    override fun deserialize(
        data: InputSerializedData,
        constructor: Int,
        exception: Boolean,
    ): TLRPC.TL_quickReply = companion.TLdeserialize(data, constructor, exception)
}
