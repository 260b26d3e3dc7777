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

    fun getTextWidth(): Int = paint.measureText(text?.toString() ?: "").toInt()

    fun getTextHeight(): Int = lineHeight
}
