/*
 * Builds each WebDomainException element of a vector by delegating to a supplied companion, with
 * no state besides that reference.
 */
package org.sylelin.tgnet.tl

import org.sylelin.tgnet.InputSerializedData
import org.sylelin.tgnet.Vector

// Adapts `WebDomainException.Companion.TLdeserialize` to `Vector.TLDeserializer` for vector element parsing.
internal class TLAccountTLWebBrowserSettingsReadParamsClosure(
    private val companion: TL_account.WebDomainException.Companion,
) : Vector.TLDeserializer {
    /**
     * All three arguments reach the companion unchanged, so the stream position afterward and the
     * result come solely from its TLdeserialize.
     */
    override fun deserialize(
        data: InputSerializedData,
        constructorId: Int,
        unknown: Boolean,
    ): TL_account.WebDomainException = companion.TLdeserialize(data, constructorId, unknown)
}
