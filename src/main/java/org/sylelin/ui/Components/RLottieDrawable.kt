package org.sylelin.ui.Components

import android.graphics.drawable.ColorDrawable

/**
 * An animated (Lottie) icon, in the smallest form its callers need: the chat edit host holds its
 * camera icon as one; it draws as a plain shape.
 */
open class RLottieDrawable : ColorDrawable(0xFF8A8A8A.toInt())
