package org.sylelin.ui.Cells

import android.content.Context
import android.widget.FrameLayout

/** The hint row over the chat list (a suggestion the server made). */
class DialogsHintCell(context: Context) : FrameLayout(context)
