/*
 * Builds each WallPaper element of a vector by delegating to a supplied companion, so repeated
 * calls stay independent.
 */
package org.sylelin.tgnet.tl

import org.sylelin.tgnet.InputSerializedData
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.Vector

// Adapts `WallPaper.Companion.TLdeserialize` to `Vector.TLDeserializer` for vector element parsing.
internal class TLAccountTLWallPapersReadParamsClosure(
    private val companion: TLRPC.WallPaper.Companion,
) : Vector.TLDeserializer {
    /**
     * The stream, the constructor id and the unknown flag are forwarded as received, so reading
     * behaviour belongs entirely to the companion.
     */
    override fun deserialize(data: InputSerializedData, constructorId: Int, unknown: Boolean): TLRPC.WallPaper =
        companion.TLdeserialize(data, constructorId, unknown)
}
