package org.sylelin.ui.Components

import android.content.Context
import android.view.View

/** A view that shows a blurred copy of the chat behind an opened popup. */
open class BluredView(context: Context) : View(context)
