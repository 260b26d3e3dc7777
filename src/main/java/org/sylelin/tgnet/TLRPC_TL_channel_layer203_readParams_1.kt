/*
 * Presents the TLdeserialize function of a RestrictionReason companion as a Vector.TLDeserializer.
 * Each deserialize call forwards its three arguments unchanged, and the companion's
 * RestrictionReason is returned directly.
 */
package org.sylelin.tgnet

import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter
import kotlin.jvm.internal.FunctionReferenceImpl

internal class TLRPC_TL_channel_layer203_readParams_1(
    private val companion: TLRPC.RestrictionReason.Companion,
) : Vector.TLDeserializer, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = FunctionReferenceImpl(
        3,
        companion,
        TLRPC.RestrictionReason.Companion::class.java,
        "TLdeserialize",
        "TLdeserialize(Lorg/sylelin/tgnet/InputSerializedData;IZ)Lorg/sylelin/tgnet/TLRPC\$RestrictionReason;",
        0
    )

    override fun deserialize(data: InputSerializedData, constructor: Int, exception: Boolean): TLRPC.RestrictionReason {
        return companion.TLdeserialize(data, constructor, exception)
    }

    override fun equals(other: Any?): Boolean {
        // An object that is not both a TLDeserializer and a FunctionAdapter is never equal.
        // Otherwise the two delegates decide, and hashCode reads the same delegate so that equal
        // adapters hash alike.
        if (other !is Vector.TLDeserializer || other !is FunctionAdapter) return false
        return getFunctionDelegate() == other.getFunctionDelegate()
    }

    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }
}
