/*
 * Adapts TLdeserialize of TLRPC.Document.Companion to Vector.TLDeserializer, forwarding stream,
 * constructor and exception and returning the possibly null document. The annotation only
 * suppresses a naming warning.
 */
package org.sylelin.tgnet

import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

@Suppress("PropertyName")
internal class TLRPCTLHelpPremiumPromoLayer140ReadParamsClosure2(val receiver: TLRPC.Document.Companion) : Vector.TLDeserializer, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = receiver::TLdeserialize

    override fun deserialize(stream: InputSerializedData, constructor: Int, exception: Boolean): TLRPC.Document? {
        return receiver.TLdeserialize(
            stream,
            constructor,
            exception
        )
    }

    /**
     * Compares by the delegate reference rather than by instance, and hashCode hashes that same
     * reference, so adapters over one receiver are equal and hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (other is Vector.TLDeserializer && other is FunctionAdapter) {
            return getFunctionDelegate() == other.getFunctionDelegate()
        }
        return false
    }

    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }
}
