package org.sylelin.ui.Components

import android.content.Context
import android.view.View

/** The vertical line beside the pinned bar that marks which pinned message is shown. */
open class PinnedLineView(context: Context) : View(context)
