package org.sylelin.ui.Components

import android.content.Context
import android.view.View

/** The effect view that dissolves deleted messages over the chat list. */
open class ThanosEffect(context: Context) : View(context)
