package org.sylelin.ui.Components

import android.content.Context
import android.widget.FrameLayout

/** The hint that explains the sent and read checks of a message. */
open class ChecksHintView(context: Context) : FrameLayout(context)
