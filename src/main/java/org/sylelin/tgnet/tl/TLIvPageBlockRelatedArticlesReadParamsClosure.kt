/*
 * Wraps the TL_iv.pageRelatedArticle companion as a Vector.TLDeserializer. Each deserialize call
 * forwards buffer, constructor id and exception flag to companion.TLdeserialize and returns its
 * pageRelatedArticle.
 */
package org.sylelin.tgnet.tl

import org.sylelin.tgnet.InputSerializedData
import org.sylelin.tgnet.Vector

internal class TLIvPageBlockRelatedArticlesReadParamsClosure(
    private val companion: TL_iv.pageRelatedArticle.Companion,
) : Vector.TLDeserializer {
    override fun deserialize(buffer: InputSerializedData, constructor: Int, exception: Boolean): TL_iv.pageRelatedArticle {
        return companion.TLdeserialize(buffer, constructor, exception)
    }
}
