package org.sylelin.ui.Components

import android.content.Context
import android.widget.FrameLayout

/** The reply panel above the input bar: which message the next one answers, with a close button. */
class ChatReplyContainer(context: Context) : FrameLayout(context)
