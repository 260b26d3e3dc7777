/*
 * Adapts the TLRPC.InlineQueryPeerType companion to Vector.TLDeserializer. deserialize passes
 * buffer, constructor id and exception flag unchanged to companion.TLdeserialize and returns the
 * InlineQueryPeerType it yields.
 */
package org.sylelin.tgnet.tl

import org.sylelin.tgnet.InputSerializedData
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.Vector

internal class TLKeyboardTLInlineButtonTypeSwitchInlineReadParamsClosure(
    private val companion: TLRPC.InlineQueryPeerType.Companion,
) : Vector.TLDeserializer {
    override fun deserialize(buffer: InputSerializedData, constructor: Int, exception: Boolean): TLRPC.InlineQueryPeerType {
        return companion.TLdeserialize(buffer, constructor, exception)
    }
}
