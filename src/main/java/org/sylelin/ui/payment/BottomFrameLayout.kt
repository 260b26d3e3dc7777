package org.sylelin.ui.payment

import android.content.Context
import android.widget.FrameLayout

/** The bar at the bottom of the payment form that holds the pay button. */
internal class BottomFrameLayout(context: Context) : FrameLayout(context)
