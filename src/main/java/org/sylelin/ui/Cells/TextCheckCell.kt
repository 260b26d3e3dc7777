/*
 * Fixes the row at 50dp, plus one pixel when a divider is wanted, and pins a 37x20dp Switch to the
 * end, with the label filling the space before it. setTextAndCheck fills the label and the switch
 * and sets the divider flag. That one flag drives both onMeasure, which adds the pixel, and
 * onDraw, which paints the line into it unless dividers are turned off globally. The checked state
 * lives only in the switch, so setChecked and isChecked just forward to it.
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
import org.sylelin.ui.Components.Switch

/** A one-line settings row with a text and a switch on the right; a tap on the row is the caller's to handle. */
open class TextCheckCell @JvmOverloads constructor(
    context: Context,
    private val resourcesProvider: Theme.ResourcesProvider? = null,
) : FrameLayout(context) {
    @JvmField val textView = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        setSingleLine(true)
        ellipsize = TextUtils.TruncateAt.END
        setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText, resourcesProvider))
        gravity = Gravity.CENTER_VERTICAL
    }
    @JvmField val checkBox = Switch(context, resourcesProvider)
    private var needDivider = false
    private val dividerPaint = Paint().apply { color = Theme.getColor(Theme.key_divider, resourcesProvider) }

    init {
        addView(textView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).apply {
            // The 70dp end margin keeps the label clear of the switch, which needs 37dp plus its
            // own 22dp margin, 59dp in all.
            leftMargin = AndroidUtilities.dp(21f); rightMargin = AndroidUtilities.dp(70f)
        })
        addView(checkBox, LayoutParams(AndroidUtilities.dp(37f), AndroidUtilities.dp(20f), Gravity.END or Gravity.CENTER_VERTICAL).apply {
            rightMargin = AndroidUtilities.dp(22f)
        })
        // FrameLayout skips onDraw by default; without this the divider would never be painted.
        setWillNotDraw(false)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The parent's height spec is ignored. At 3x density the row is 150px, or 151px with a
        // divider.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(50f) + if (needDivider) 1 else 0, MeasureSpec.EXACTLY))
    }

    fun setTextAndCheck(text: CharSequence?, checked: Boolean, divider: Boolean) {
        textView.text = text
        // Set without animation, so a freshly filled row shows its state at once; setChecked is
        // the animated path.
        checkBox.setChecked(checked, false)
        needDivider = divider
        // Needed because the divider flag changes the measured height.
        requestLayout()
    }

    fun setChecked(checked: Boolean) = checkBox.setChecked(checked, true)

    fun isChecked(): Boolean = checkBox.isChecked()

    override fun onDraw(canvas: Canvas) {
        // Drawn along the bottom pixel row, from 20dp in to the right edge.
        if (needDivider && !org.sylelin.appearance.AppearanceConfig.disableDividers()) canvas.drawLine(AndroidUtilities.dp(20f).toFloat(), height - 1f, width.toFloat(), height - 1f, dividerPaint)
    }
}
