/*
 * A TextView with a ripple background whose look follows two overridable checks on every drawable
 * state change: dimming while resending, and dropping the pressed ripple when ripples are off.
 */
package org.sylelin.ui.login

import android.content.Context
import android.graphics.drawable.RippleDrawable
import android.content.res.ColorStateList
import android.util.TypedValue
import android.widget.TextView
import org.sylelin.ui.ActionBar.Theme

/** A text link of the code screen; it ripples when tapped only while [isRippleEnabled] and dims while a code is being resent. */
open class LoadingTextView(context: Context) : TextView(context) {

    init {
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlueText4))
        background = RippleDrawable(ColorStateList.valueOf(0x2f000000), null, null)
    }

    /** True while a new code is being requested. */
    protected open fun isResendingCode(): Boolean = false

    /** Whether a tap shows a ripple. */
    protected open fun isRippleEnabled(): Boolean = isClickable

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        // Alpha is recomputed only here, so a change of isResendingCode shows only once the view's
        // drawable state is refreshed.
        alpha = if (isResendingCode()) 0.5f else 1f
        if (!isRippleEnabled()) background?.state = intArrayOf()
    }
}
