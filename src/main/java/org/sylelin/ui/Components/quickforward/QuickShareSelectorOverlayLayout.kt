package org.sylelin.ui.Components.quickforward

import android.content.Context
import android.widget.FrameLayout

/** The overlay that picks a chat to share a message to from a long press on its share button. */
open class QuickShareSelectorOverlayLayout(context: Context) : FrameLayout(context)
