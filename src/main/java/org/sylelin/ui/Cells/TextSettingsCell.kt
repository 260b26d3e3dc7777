/*
 * Fixes a one-line row at 50dp: a label fills the width between 21dp margins, and a value text in
 * the theme's value colour sits at the end. setTextAndValue fills both texts, hides the value when
 * it is empty and sets the divider flag; setText is the same call with no value. The flag adds one
 * pixel to the height in onMeasure, and onDraw paints the line into it unless dividers are turned
 * off globally.
 */
package org.sylelin.ui.Cells

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.ui.ActionBar.Theme

/** A one-line settings row: a text on the left and an optional value on the right. */
open class TextSettingsCell @JvmOverloads constructor(
    context: Context,
    private val resourcesProvider: Theme.ResourcesProvider? = null,
) : FrameLayout(context) {
    @JvmField val textView = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        setSingleLine(true)
        ellipsize = TextUtils.TruncateAt.END
        gravity = Gravity.CENTER_VERTICAL or Gravity.START
        setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText, resourcesProvider))
    }
    @JvmField val valueTextView = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        setSingleLine(true)
        gravity = Gravity.CENTER_VERTICAL or Gravity.END
        setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteValueText, resourcesProvider))
    }
    private var needDivider = false
    private val dividerPaint = Paint().apply { color = Theme.getColor(Theme.key_divider, resourcesProvider) }

    init {
        addView(textView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).apply {
            leftMargin = AndroidUtilities.dp(21f); rightMargin = AndroidUtilities.dp(21f)
        })
        // The value wraps its own text and sits at the end, in the same band the label spans; the
        // label keeps its full width.
        addView(valueTextView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END).apply {
            rightMargin = AndroidUtilities.dp(21f)
        })
        // FrameLayout skips onDraw by default, and the divider is drawn there.
        setWillNotDraw(false)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // At 2x density the row is 100px, or 101px with a divider.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(50f) + if (needDivider) 1 else 0, MeasureSpec.EXACTLY))
    }

    fun setText(text: CharSequence?, divider: Boolean) {
        setTextAndValue(text, null, divider)
    }

    fun setTextAndValue(text: CharSequence?, value: CharSequence?, divider: Boolean) {
        textView.text = text
        valueTextView.text = value
        // A null value and an empty value both hide the value text.
        valueTextView.visibility = if (value.isNullOrEmpty()) GONE else VISIBLE
        needDivider = divider
        // Re-measures, since the divider flag changes the height.
        requestLayout()
    }

    /**
     * Recolours only the label; the value keeps its theme colour.
     */
    fun setTextColor(color: Int) = textView.setTextColor(color)

    override fun onDraw(canvas: Canvas) {
        // Drawn along the bottom pixel from 20dp in to the right edge.
        if (needDivider && !org.sylelin.appearance.AppearanceConfig.disableDividers()) canvas.drawLine(AndroidUtilities.dp(20f).toFloat(), height - 1f, width.toFloat(), height - 1f, dividerPaint)
    }
}
