/*
 * Adapts StoryViews' companion deserializer to Vector.TLDeserializer, forwarding stream, id and
 * exceptions flag unchanged.
 */
package org.sylelin.tgnet.tl

internal class TLStoriesTLStoriesStoryViewsReadParamsClosure(
    private val companion: org.sylelin.tgnet.tl.TL_stories.StoryViews.Companion,
) : org.sylelin.tgnet.Vector.TLDeserializer {
    /**
     * The nullable return type passes a null from TLdeserialize on to the caller.
     */
    override fun deserialize(ser: org.sylelin.tgnet.InputSerializedData, id: Int, exceptions: Boolean): org.sylelin.tgnet.tl.TL_stories.StoryViews? =
        companion.TLdeserialize(ser, id, exceptions)
}
