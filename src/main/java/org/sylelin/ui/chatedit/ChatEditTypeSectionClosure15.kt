/*
 * Captures a cell, chat, flag array, dialog, section and options so that, when the Consumer
 * receives a result, all of them are forwarded together with that result to
 * ChatEditTypeSection.onBoostStatusChecked.
 */
package org.sylelin.ui.chatedit

import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.tl.TL_stories
import org.sylelin.ui.ActionBar.AlertDialog
import org.sylelin.ui.Cells.TextCell
import java.util.function.Consumer

class ChatEditTypeSectionClosure15(
    val cell: TextCell,
    val chat: TLRPC.Chat,
    val flags: BooleanArray,
    val dialog: AlertDialog,
    val section: ChatEditTypeSection,
    val what: Int,
    val changeSymbol: Boolean,
    val lockedByBoosts: Long,
    val afterChecked: Runnable?
) : Consumer<Any?> {
    /**
     * A null result is passed on as null; a non-null result of any other type makes the cast throw
     * ClassCastException.
     */
    override fun accept(res: Any?) {
        ChatEditTypeSection.onBoostStatusChecked(
            cell,
            chat,
            flags,
            dialog,
            section,
            what,
            changeSymbol,
            lockedByBoosts,
            afterChecked,
            res as TL_stories.TL_premium_boostsStatus?
        )
    }
}
