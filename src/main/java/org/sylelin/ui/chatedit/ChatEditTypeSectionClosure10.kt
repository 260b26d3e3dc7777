/*
 * Consumer that casts its result to a boosts status (or null) and passes it with the stored
 * section to onBoostStatusUpdated.
 */
package org.sylelin.ui.chatedit

import org.sylelin.tgnet.tl.TL_stories
import java.util.function.Consumer

class ChatEditTypeSectionClosure10(
    val section: ChatEditTypeSection
) : Consumer<Any?> {
    override fun accept(res: Any?) {
        ChatEditTypeSection.onBoostStatusUpdated(section, res as TL_stories.TL_premium_boostsStatus?)
    }
}
