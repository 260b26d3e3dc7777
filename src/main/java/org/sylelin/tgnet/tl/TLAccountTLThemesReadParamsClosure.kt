package org.sylelin.tgnet.tl

import org.sylelin.tgnet.InputSerializedData
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.Vector

// Adapts `Theme.Companion.TLdeserialize` to `Vector.TLDeserializer` for vector element parsing.
internal class TLAccountTLThemesReadParamsClosure(
    private val companion: TLRPC.Theme.Companion,
) : Vector.TLDeserializer {
    /**
     * The companion belongs to Theme; a themes list holds TL_theme elements only.
     */
    override fun deserialize(data: InputSerializedData, constructorId: Int, unknown: Boolean): TLRPC.TL_theme =
        companion.TLdeserialize(data, constructorId, unknown) as TLRPC.TL_theme
}
