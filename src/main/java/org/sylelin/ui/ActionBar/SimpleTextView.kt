/*
 * A single-line TextView, ellipsized at the end, whose measure pass also asks createLayout whether
 * the text fits in the width inside the padding.
 */
package org.sylelin.ui.ActionBar

import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.widget.TextView

/** A one-line text label (ellipsized at the end) whose size is set in dp. */
open class SimpleTextView(context: Context) : TextView(context) {

    init {
        setSingleLine(true)
        ellipsize = TextUtils.TruncateAt.END
        gravity = Gravity.START or Gravity.CENTER_VERTICAL
    }

    /** Sets the text size in dp. */
    fun setTextSize(size: Int) = setTextSize(TypedValue.COMPLEX_UNIT_DIP, size.toFloat())

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Runs after super.onMeasure so that measuredWidth is already set; the fit result is not
        // used here.
        createLayout(measuredWidth - paddingLeft - paddingRight)
    }

    /** Lays the text out in [width]; true when it fits. Subclasses read the laid-out text here. */
    protected open fun createLayout(width: Int): Boolean = getTextWidth() <= width

    /**
     * Width of the whole text as one unwrapped line in the paint's current size; null text
     * measures as 0.
     */
    fun getTextWidth(): Int = paint.measureText(text?.toString() ?: "").toInt()

    fun getTextHeight(): Int = lineHeight
}
