/*
 * Adapts MediaArea's companion deserializer to Vector.TLDeserializer, forwarding stream, id and
 * exceptions flag unchanged.
 */
package org.sylelin.tgnet.tl

internal class TLStoriesTLStoryItemReadParamsClosure2(
    private val companion: org.sylelin.tgnet.tl.TL_stories.MediaArea.Companion,
) : org.sylelin.tgnet.Vector.TLDeserializer {
    /**
     * The return type is nullable, so a null from TLdeserialize reaches the caller.
     */
    override fun deserialize(ser: org.sylelin.tgnet.InputSerializedData, id: Int, exceptions: Boolean): org.sylelin.tgnet.tl.TL_stories.MediaArea? =
        companion.TLdeserialize(ser, id, exceptions)
}
