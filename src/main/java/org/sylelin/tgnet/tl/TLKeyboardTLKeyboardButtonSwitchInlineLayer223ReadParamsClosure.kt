/*
 * Presents the TLRPC.InlineQueryPeerType companion as a Vector.TLDeserializer. All three arguments
 * go straight to companion.TLdeserialize, and its InlineQueryPeerType result is returned without
 * further checks.
 */
package org.sylelin.tgnet.tl

import org.sylelin.tgnet.InputSerializedData
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.Vector

internal class TLKeyboardTLKeyboardButtonSwitchInlineLayer223ReadParamsClosure(
    private val companion: TLRPC.InlineQueryPeerType.Companion,
) : Vector.TLDeserializer {
    override fun deserialize(buffer: InputSerializedData, constructor: Int, exception: Boolean): TLRPC.InlineQueryPeerType {
        return companion.TLdeserialize(buffer, constructor, exception)
    }
}
