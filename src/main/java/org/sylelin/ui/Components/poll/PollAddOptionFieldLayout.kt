package org.sylelin.ui.Components.poll

import android.content.Context
import android.widget.FrameLayout

/** The field over the chat's input bar where a new option is added to an open poll. */
open class PollAddOptionFieldLayout(context: Context) : FrameLayout(context)
