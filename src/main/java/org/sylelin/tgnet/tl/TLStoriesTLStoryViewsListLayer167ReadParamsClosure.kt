/*
 * Wraps the TL_stories.StoryView companion as a Vector.TLDeserializer, whose deserialize forwards
 * all three arguments unchanged to TLdeserialize and returns that StoryView.
 */
package org.sylelin.tgnet.tl

import org.sylelin.tgnet.InputSerializedData
import org.sylelin.tgnet.Vector

internal class TLStoriesTLStoryViewsListLayer167ReadParamsClosure(
    private val companion: TL_stories.StoryView.Companion,
) : Vector.TLDeserializer {
    override fun deserialize(data: InputSerializedData, constructorId: Int, reportError: Boolean): TL_stories.StoryView =
        companion.TLdeserialize(data, constructorId, reportError)
}
