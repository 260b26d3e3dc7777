/*
 * Behaves the same as TLAccountTLWebBrowserSettingsReadParamsClosure, delegating each
 * WebDomainException vector element to a supplied companion.
 */
package org.sylelin.tgnet.tl

import org.sylelin.tgnet.InputSerializedData
import org.sylelin.tgnet.Vector

// Adapts `WebDomainException.Companion.TLdeserialize` to `Vector.TLDeserializer` for vector element parsing.
internal class TLAccountTLWebBrowserSettingsReadParamsClosure2(
    private val companion: TL_account.WebDomainException.Companion,
) : Vector.TLDeserializer {
    /**
     * Arguments pass through untouched, so the stream position and unknown-flag handling follow
     * the companion's TLdeserialize exactly.
     */
    override fun deserialize(
        data: InputSerializedData,
        constructorId: Int,
        unknown: Boolean,
    ): TL_account.WebDomainException = companion.TLdeserialize(data, constructorId, unknown)
}
