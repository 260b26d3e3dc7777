/*
 * Turns the bound TL_username companion's TLdeserialize into a Vector.TLDeserializer. Every
 * deserialize call forwards all three arguments as they are and returns the companion's result.
 */
package org.sylelin.tgnet

import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter
import kotlin.jvm.internal.FunctionReferenceImpl

internal class TLRPC_TL_channel_layer195_readParams_2(
    private val companion: TLRPC.TL_username.Companion,
) : Vector.TLDeserializer, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = FunctionReferenceImpl(
        3,
        companion,
        TLRPC.TL_username.Companion::class.java,
        "TLdeserialize",
        "TLdeserialize(Lorg/sylelin/tgnet/InputSerializedData;IZ)Lorg/sylelin/tgnet/TLRPC\$TL_username;",
        0
    )

    override fun deserialize(data: InputSerializedData, constructor: Int, exception: Boolean): TLRPC.TL_username {
        return companion.TLdeserialize(data, constructor, exception)
    }

    override fun equals(other: Any?): Boolean {
        // The type check needs both interfaces, so a plain TLDeserializer is never equal to this
        // adapter. Adapters wrapping the same function on the same companion are equal and hash
        // alike.
        if (other !is Vector.TLDeserializer || other !is FunctionAdapter) return false
        return getFunctionDelegate() == other.getFunctionDelegate()
    }

    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }
}
