/*
 * Adapts TLdeserialize of TLRPC.MessageEntity.Companion to Vector.TLDeserializer. deserialize
 * passes stream, constructor and exception through unchanged and returns the entity, which may be
 * null.
 */
package org.sylelin.tgnet

import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

internal class TLRPCTLDraftMessageLayer226ReadParamsClosure(val receiver: TLRPC.MessageEntity.Companion) : Vector.TLDeserializer, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = receiver::TLdeserialize

    override fun deserialize(stream: InputSerializedData, constructor: Int, exception: Boolean): TLRPC.MessageEntity? {
        return receiver.TLdeserialize(
            stream,
            constructor,
            exception
        )
    }

    /**
     * Equality compares the wrapped function references, so two adapters over the same receiver
     * are equal. Anything that is not both a TLDeserializer and a FunctionAdapter is unequal.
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
