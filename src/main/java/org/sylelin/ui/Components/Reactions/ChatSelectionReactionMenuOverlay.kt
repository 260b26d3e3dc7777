package org.sylelin.ui.Components.Reactions

import android.content.Context
import android.widget.FrameLayout

/** The reactions row shown over the chat while messages are selected. */
open class ChatSelectionReactionMenuOverlay(context: Context) : FrameLayout(context)
