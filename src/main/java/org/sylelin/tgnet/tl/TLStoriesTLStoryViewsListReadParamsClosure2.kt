/*
 * Adapts the TLRPC.Chat companion to Vector.TLDeserializer: deserialize passes data, constructorId
 * and reportError unchanged to its TLdeserialize and returns the result as TLRPC.Chat.
 */
package org.sylelin.tgnet.tl

import org.sylelin.tgnet.InputSerializedData
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.Vector

internal class TLStoriesTLStoryViewsListReadParamsClosure2(
    private val companion: TLRPC.Chat.Companion,
) : Vector.TLDeserializer {
    override fun deserialize(data: InputSerializedData, constructorId: Int, reportError: Boolean): TLRPC.Chat =
        companion.TLdeserialize(data, constructorId, reportError)
}
