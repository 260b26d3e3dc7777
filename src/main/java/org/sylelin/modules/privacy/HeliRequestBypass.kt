package org.sylelin.modules.privacy

import org.sylelin.tgnet.InputSerializedData
import org.sylelin.tgnet.OutputSerializedData
import org.sylelin.tgnet.TLObject

/**
 * Wraps a request so the privacy gate passes it through unchanged; the gate forwards the
 * [wrapped] request itself. All TL operations delegate to the wrapped object.
 */
class HeliRequestBypass(val wrapped: TLObject) : TLObject() {
    override fun getObjectSize(): Int = wrapped.objectSize
    override fun serializeToStream(stream: OutputSerializedData) = wrapped.serializeToStream(stream)
    override fun deserializeResponse(stream: InputSerializedData, constructor: Int, exception: Boolean): TLObject =
        wrapped.deserializeResponse(stream, constructor, exception)
    override fun freeResources() = wrapped.freeResources()
}
