package org.sylelin.ui.Cells

import android.content.Context
import android.widget.FrameLayout

/** The chat list's hint about a sign-in from a new device that waits for confirmation. */
class UnconfirmedAuthHintCell(context: Context) : FrameLayout(context)
