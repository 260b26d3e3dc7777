/*
 * Adapts the TLRPC.ReactionCount companion to Vector.TLDeserializer: deserialize passes data,
 * constructorId and reportError unchanged to its TLdeserialize and returns a ReactionCount.
 */
package org.sylelin.tgnet.tl

import org.sylelin.tgnet.InputSerializedData
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.Vector

internal class TLStoriesTLStoryViewsReadParamsClosure(
    private val companion: TLRPC.ReactionCount.Companion,
) : Vector.TLDeserializer {
    override fun deserialize(data: InputSerializedData, constructorId: Int, reportError: Boolean): TLRPC.ReactionCount =
        companion.TLdeserialize(data, constructorId, reportError)
}
