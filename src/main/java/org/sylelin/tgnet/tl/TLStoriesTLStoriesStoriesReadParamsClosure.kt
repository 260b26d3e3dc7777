/*
 * Adapts StoryItem's companion deserializer to Vector.TLDeserializer, forwarding stream,
 * constructor id and exceptions flag as given and returning the parsed StoryItem.
 */
package org.sylelin.tgnet.tl

internal class TLStoriesTLStoriesStoriesReadParamsClosure(
    private val companion: org.sylelin.tgnet.tl.TL_stories.StoryItem.Companion,
) : org.sylelin.tgnet.Vector.TLDeserializer {
    override fun deserialize(ser: org.sylelin.tgnet.InputSerializedData, id: Int, exceptions: Boolean): org.sylelin.tgnet.tl.TL_stories.StoryItem =
        companion.TLdeserialize(ser, id, exceptions)
}
