package org.sylelin.tgnet.tl

import org.sylelin.tgnet.InputSerializedData
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.Vector

// Adapts `Theme.Companion.TLdeserialize` to `Vector.TLDeserializer` for vector element parsing.
internal class TLAccountTLThemesReadParamsClosure(
    private val companion: TLRPC.Theme.Companion,
) : Vector.TLDeserializer {
    /**
     * The companion belongs to Theme, but this compiles only because its TLdeserialize result is
     * accepted as TL_theme.
     */
    override fun deserialize(data: InputSerializedData, constructorId: Int, unknown: Boolean): TLRPC.TL_theme =
        companion.TLdeserialize(data, constructorId, unknown)
}
