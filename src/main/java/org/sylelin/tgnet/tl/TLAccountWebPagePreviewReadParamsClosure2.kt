package org.sylelin.tgnet.tl

import org.sylelin.tgnet.InputSerializedData
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.Vector

// Reads the users vector of a web page preview through TLRPC.User's companion deserializer.
internal class TLAccountWebPagePreviewReadParamsClosure2(
    private val companion: TLRPC.User.Companion
) : Vector.TLDeserializer {

    /**
     * Adapts the companion's TLdeserialize to Vector's element-reader interface; constructor and
     * exception pass through unchanged for each element.
     */
    override fun deserialize(data: InputSerializedData, constructor: Int, exception: Boolean): TLRPC.User =
        companion.TLdeserialize(data, constructor, exception)
}
