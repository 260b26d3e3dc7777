/*
 * Wraps the BotCommand companion as a Vector.TLDeserializer, so its TLdeserialize can be passed
 * wherever that interface is expected.
 */
package org.sylelin.tgnet.tl

import org.sylelin.tgnet.InputSerializedData
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.Vector

internal class TLUpdateTLUpdateBotCommandsReadParamsClosure(private val companion: TLRPC.BotCommand.Companion) :
    Vector.TLDeserializer {
    /**
     * Passes all three arguments through unchanged and returns the companion's result.
     */
    override fun deserialize(
        data: InputSerializedData,
        constructor: Int,
        exception: Boolean,
    ): TLRPC.BotCommand = companion.TLdeserialize(data, constructor, exception)
}
