/*
 * Forwards a Consumer result, cast to a boosts status or null, to onBoostStatusCell together with
 * the captured cell and lockedByBoosts value.
 */
package org.sylelin.ui.chatedit

import org.sylelin.tgnet.tl.TL_stories
import org.sylelin.ui.Cells.TextCell
import java.util.function.Consumer

class ChatEditTypeSectionClosure7(
    val cell: TextCell,
    val lockedByBoosts: Int
) : Consumer<Any?> {
    override fun accept(res: Any?) {
        ChatEditTypeSection.onBoostStatusCell(cell, lockedByBoosts, res as TL_stories.TL_premium_boostsStatus?)
    }
}
