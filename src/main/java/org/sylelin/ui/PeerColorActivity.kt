package org.sylelin.ui

import android.content.Context
import org.sylelin.ui.Cells.TextCell

/** The peer colour screen, in the smallest form its callers need: the chat edit host's colour row. */
object PeerColorActivity {
    /** The "name colour" row of the chat edit screen. */
    open class ChangeNameColorCell(context: Context) : TextCell(context)
}
