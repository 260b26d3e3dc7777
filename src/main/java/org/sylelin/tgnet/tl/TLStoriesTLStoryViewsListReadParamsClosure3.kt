/*
 * Adapts the TLRPC.User companion to Vector.TLDeserializer: deserialize passes data, constructorId
 * and reportError unchanged to its TLdeserialize and returns the result as TLRPC.User.
 */
package org.sylelin.tgnet.tl

import org.sylelin.tgnet.InputSerializedData
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.Vector

internal class TLStoriesTLStoryViewsListReadParamsClosure3(
    private val companion: TLRPC.User.Companion,
) : Vector.TLDeserializer {
    override fun deserialize(data: InputSerializedData, constructorId: Int, reportError: Boolean): TLRPC.User =
        companion.TLdeserialize(data, constructorId, reportError)
}
