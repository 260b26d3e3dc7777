/*
 * Builds each Passkey element of a vector by delegating to the companion supplied at construction,
 * with no other state.
 */
package org.sylelin.tgnet.tl

import org.sylelin.tgnet.InputSerializedData
import org.sylelin.tgnet.Vector

// Adapts `Passkey.Companion.TLdeserialize` to `Vector.TLDeserializer` for vector element parsing.
internal class TLAccountPasskeysReadParamsClosure(
    private val companion: TL_account.Passkey.Companion,
) : Vector.TLDeserializer {
    /**
     * Arguments pass through unchanged, so the stream position and the handling of the unknown
     * flag follow the companion's TLdeserialize.
     */
    override fun deserialize(data: InputSerializedData, constructorId: Int, unknown: Boolean): TL_account.Passkey =
        companion.TLdeserialize(data, constructorId, unknown)
}
