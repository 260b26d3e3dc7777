/*
 * Adapts PrivacyRule's companion deserializer to Vector.TLDeserializer; stream, id and exceptions
 * flag pass through, and a null result is returned as is.
 */
package org.sylelin.tgnet.tl

internal class TLStoriesTLStoryItemReadParamsClosure3(
    private val companion: org.sylelin.tgnet.TLRPC.PrivacyRule.Companion,
) : org.sylelin.tgnet.Vector.TLDeserializer {
    override fun deserialize(ser: org.sylelin.tgnet.InputSerializedData, id: Int, exceptions: Boolean): org.sylelin.tgnet.TLRPC.PrivacyRule? =
        companion.TLdeserialize(ser, id, exceptions)
}
