/*
 * A 50dp text row that paints its radio mark itself in onDraw instead of using a child view.
 * setText changes the text, checked state and divider, and requests a layout because the divider
 * adds a pixel of height; setChecked only redraws. The ring colour follows the checked state,
 * while the divider colour is read once at construction.
 */
package org.sylelin.ui.Cells

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.ui.ActionBar.Theme

/** A settings row with a text and a round radio mark on the right, filled when checked. */
open class RadioCell @JvmOverloads constructor(
    context: Context,
    private val resourcesProvider: Theme.ResourcesProvider? = null,
) : FrameLayout(context) {
    @JvmField val textView = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        setSingleLine(true)
        gravity = Gravity.CENTER_VERTICAL
        setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText, resourcesProvider))
    }
    private var checked = false
    private var needDivider = false
    private val ringPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = AndroidUtilities.dp(2f).toFloat() }
    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val dividerPaint = Paint().apply { color = Theme.getColor(Theme.key_divider, resourcesProvider) }

    init {
        addView(textView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).apply {
            leftMargin = AndroidUtilities.dp(21f); rightMargin = AndroidUtilities.dp(60f)
        })
        // FrameLayout skips onDraw by default; without this call the ring, dot and divider are
        // never painted.
        setWillNotDraw(false)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // With a divider the row is 50dp plus one pixel, and onDraw places the line in that last
        // pixel row at height - 1.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(50f) + if (needDivider) 1 else 0, MeasureSpec.EXACTLY))
    }

    fun setText(text: CharSequence?, checked: Boolean, divider: Boolean) {
        textView.text = text
        this.checked = checked
        needDivider = divider
        requestLayout()
        invalidate()
    }

    fun setChecked(checked: Boolean, animated: Boolean) {
        this.checked = checked
        invalidate()
    }

    fun isChecked(): Boolean = checked

    override fun onDraw(canvas: Canvas) {
        // The mark's centre is 32dp from the right edge and 25dp down, the middle of the 50dp row.
        // The ring has a 9dp radius and the checked dot a 5dp radius.
        val cx = width - AndroidUtilities.dp(32f).toFloat()
        val cy = AndroidUtilities.dp(25f).toFloat()
        ringPaint.color = Theme.getColor(if (checked) Theme.key_radioBackgroundChecked else Theme.key_radioBackground, resourcesProvider)
        canvas.drawCircle(cx, cy, AndroidUtilities.dp(9f).toFloat(), ringPaint)
        if (checked) {
            dotPaint.color = ringPaint.color
            canvas.drawCircle(cx, cy, AndroidUtilities.dp(5f).toFloat(), dotPaint)
        }
        if (needDivider && !org.sylelin.appearance.AppearanceConfig.disableDividers()) canvas.drawLine(AndroidUtilities.dp(20f).toFloat(), height - 1f, width.toFloat(), height - 1f, dividerPaint)
    }
}
