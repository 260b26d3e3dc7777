/*
 * Lets the TL_dcOption companion serve as a Vector.TLDeserializer by delegating the interface's
 * single method to its TLdeserialize.
 */
package org.sylelin.tgnet.tl

import org.sylelin.tgnet.InputSerializedData
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.Vector

internal class TLUpdateTLUpdateDcOptionsReadParamsClosure(private val companion: TLRPC.TL_dcOption.Companion) :
    Vector.TLDeserializer {
    /**
     * Data, constructor and exception flag reach the companion as given.
     */
    override fun deserialize(
        data: InputSerializedData,
        constructor: Int,
        exception: Boolean,
    ): TLRPC.TL_dcOption = companion.TLdeserialize(data, constructor, exception)
}
