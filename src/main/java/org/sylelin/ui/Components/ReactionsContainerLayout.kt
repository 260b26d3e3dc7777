package org.sylelin.ui.Components

import android.content.Context
import android.widget.FrameLayout

/** The strip of reactions a long-pressed message offers above its menu. */
open class ReactionsContainerLayout(context: Context) : FrameLayout(context)
