/*
 * Adapts TL_recentStory's companion deserializer to Vector.TLDeserializer; every call forwards the
 * stream, id and exceptions flag untouched and returns its result.
 */
package org.sylelin.tgnet.tl

internal class TLStoriesTLStoriesGetPeerMaxIDsDeserializeResponseTClosure(
    private val companion: org.sylelin.tgnet.TLRPC.TL_recentStory.Companion,
) : org.sylelin.tgnet.Vector.TLDeserializer {
    override fun deserialize(ser: org.sylelin.tgnet.InputSerializedData, id: Int, exceptions: Boolean): org.sylelin.tgnet.TLRPC.TL_recentStory =
        companion.TLdeserialize(ser, id, exceptions)
}
