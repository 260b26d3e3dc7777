/*
 * Exposes the TL_username companion as a Vector.TLDeserializer, delegating deserialize to the
 * companion's TLdeserialize.
 */
package org.sylelin.tgnet.tl

import org.sylelin.tgnet.InputSerializedData
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.Vector

internal class TLUpdateTLUpdateUserNameReadParamsClosure(private val companion: TLRPC.TL_username.Companion) :
    Vector.TLDeserializer {
    /**
     * All three arguments are passed through unchanged to the companion.
     */
    override fun deserialize(
        data: InputSerializedData,
        constructor: Int,
        exception: Boolean,
    ): TLRPC.TL_username = companion.TLdeserialize(data, constructor, exception)
}
