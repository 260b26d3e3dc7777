/*
 * Builds each ChatTheme element of a vector by delegating to a supplied companion, with no state
 * beyond that reference.
 */
package org.sylelin.tgnet.tl

import org.sylelin.tgnet.InputSerializedData
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.Vector

// Adapts `ChatTheme.Companion.TLdeserialize` to `Vector.TLDeserializer` for vector element parsing.
internal class TLAccountTlChatThemesReadParamsClosure(
    private val companion: TLRPC.ChatTheme.Companion,
) : Vector.TLDeserializer {
    /**
     * The stream, the constructor id and the unknown flag are forwarded as received, and the
     * companion's result is returned as ChatTheme.
     */
    override fun deserialize(data: InputSerializedData, constructorId: Int, unknown: Boolean): TLRPC.ChatTheme =
        companion.TLdeserialize(data, constructorId, unknown)
}
