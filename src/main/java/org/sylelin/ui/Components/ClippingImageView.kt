package org.sylelin.ui.Components

import android.content.Context
import android.view.View

/** The image view that flies a photo between the chat and the photo viewer, clipped as it moves. */
open class ClippingImageView(context: Context) : View(context)
