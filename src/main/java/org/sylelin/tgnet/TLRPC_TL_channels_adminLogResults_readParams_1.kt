/*
 * Wraps the TLdeserialize function of a TL_channelAdminLogEvent companion as a
 * Vector.TLDeserializer. Each deserialize call forwards its arguments unchanged and returns the
 * companion's TL_channelAdminLogEvent, and the adapter holds no state besides that companion.
 */
package org.sylelin.tgnet

import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter
import kotlin.jvm.internal.FunctionReferenceImpl

internal class TLRPC_TL_channels_adminLogResults_readParams_1(
    private val companion: TLRPC.TL_channelAdminLogEvent.Companion,
) : Vector.TLDeserializer, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = FunctionReferenceImpl(
        3,
        companion,
        TLRPC.TL_channelAdminLogEvent.Companion::class.java,
        "TLdeserialize",
        "TLdeserialize(Lorg/sylelin/tgnet/InputSerializedData;IZ)Lorg/sylelin/tgnet/TLRPC\$TL_channelAdminLogEvent;",
        0
    )

    override fun deserialize(
        data: InputSerializedData,
        constructor: Int,
        exception: Boolean,
    ): TLRPC.TL_channelAdminLogEvent {
        return companion.TLdeserialize(data, constructor, exception)
    }

    override fun equals(other: Any?): Boolean {
        // Equality and hashCode both rest on the delegate, so two adapters bound to the same
        // companion's TLdeserialize are equal even if they are distinct objects.
        if (other !is Vector.TLDeserializer || other !is FunctionAdapter) return false
        return getFunctionDelegate() == other.getFunctionDelegate()
    }

    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }
}
