/*
 * Lets TLRPC.EmojiKeyword.Companion's TLdeserialize serve as a Vector.TLDeserializer. deserialize
 * forwards all three arguments and returns the possibly null keyword that the companion produces.
 */
package org.sylelin.tgnet

import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

internal class TLRPCTLEmojiKeywordsDifferenceReadParamsClosure(val receiver: TLRPC.EmojiKeyword.Companion) : Vector.TLDeserializer, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = receiver::TLdeserialize

    override fun deserialize(stream: InputSerializedData, constructor: Int, exception: Boolean): TLRPC.EmojiKeyword? {
        return receiver.TLdeserialize(
            stream,
            constructor,
            exception
        )
    }

    /**
     * Two instances match when their bound function references are equal, which holds for adapters
     * over the same receiver. Objects lacking either interface never match.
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
