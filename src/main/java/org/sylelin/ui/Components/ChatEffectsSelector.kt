package org.sylelin.ui.Components

import android.content.Context
import android.widget.FrameLayout

/**
 * The message-effects picker of the input bar's send menu. The chat only hands one of its cells
 * (the effect chosen) to the input bar's delegate; the picker itself is not shown yet.
 */
class ChatEffectsSelector private constructor() {
    /** One effect of the picker. */
    class EffectCell(context: Context) : FrameLayout(context)
}
