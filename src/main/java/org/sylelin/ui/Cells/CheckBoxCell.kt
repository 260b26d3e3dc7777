/*
 * Builds a list row with a square check box at the start, a single-line title beside it and an
 * optional smaller value line under the title, all placed in a FrameLayout by margins derived from
 * the padding argument. setText fills the whole row at once and also sets whether a divider is
 * drawn. setChecked and isChecked only read or change the box's flag. The box paints itself from
 * that flag and theme colors, while the row paints the divider in its own onDraw.
 */
package org.sylelin.ui.Cells

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.ui.ActionBar.Theme

/** A row with a check box before its text and an optional value under the text. */
open class CheckBoxCell @JvmOverloads constructor(
    context: Context,
    private val type: Int = 0,
    private val padding: Int = 17,
    private val textAnimated: Boolean = false,
    private val resourcesProvider: Theme.ResourcesProvider? = null,
) : FrameLayout(context) {

    /**
     * Keeps the default padding of 17 and no text animation.
     */
    constructor(context: Context, type: Int, resourcesProvider: Theme.ResourcesProvider?) : this(context, type, 17, false, resourcesProvider)

    @JvmField val textView: TextView = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        setSingleLine(true)
        ellipsize = TextUtils.TruncateAt.END
        gravity = Gravity.START or Gravity.CENTER_VERTICAL
        setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText, resourcesProvider))
    }
    @JvmField val valueTextView: TextView = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
        setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteValueText, resourcesProvider))
    }
    /**
     * The box's checked flag is the only checked state the row keeps, so isChecked reads it
     * directly.
     */
    private val box = CheckView(context)
    private var divider = false

    init {
        addView(box, LayoutParams(AndroidUtilities.dp(20f), AndroidUtilities.dp(20f), Gravity.START or Gravity.TOP).apply {
            // With the default padding of 17, the 20dp box spans 21dp to 41dp and the text starts
            // at 59dp, leaving an 18dp gap.
            leftMargin = AndroidUtilities.dp(padding.toFloat() + 4f); topMargin = AndroidUtilities.dp(15f)
        })
        addView(textView, LayoutParams(LayoutParams.MATCH_PARENT, AndroidUtilities.dp(50f)).apply {
            leftMargin = AndroidUtilities.dp(padding.toFloat() + 42f); rightMargin = AndroidUtilities.dp(padding.toFloat())
        })
        addView(valueTextView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
            // The value line starts 40dp down, and its bottom margin lets the row grow past its
            // 50dp minimum height when the line is shown.
            leftMargin = AndroidUtilities.dp(padding.toFloat() + 42f); topMargin = AndroidUtilities.dp(40f); bottomMargin = AndroidUtilities.dp(10f); rightMargin = AndroidUtilities.dp(padding.toFloat())
        })
        // FrameLayout skips onDraw by default, and the divider is drawn there.
        setWillNotDraw(false)
        minimumHeight = AndroidUtilities.dp(50f)
    }

    fun setText(text: CharSequence?, value: String?, checked: Boolean, divider: Boolean) {
        textView.text = text
        valueTextView.text = value
        // GONE rather than INVISIBLE, so an empty or null value takes no space and the row falls
        // back to its 50dp minimum.
        valueTextView.visibility = if (value.isNullOrEmpty()) View.GONE else View.VISIBLE
        box.checked = checked
        box.invalidate()
        this.divider = divider
        invalidate()
    }

    /**
     * Only the box is redrawn, and the divider flag stays unchanged.
     */
    fun setChecked(checked: Boolean, animated: Boolean) {
        box.checked = checked
        box.invalidate()
    }

    fun isChecked(): Boolean = box.checked

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // A global appearance setting can suppress the divider even when setText asked for one.
        if (divider && !org.sylelin.appearance.AppearanceConfig.disableDividers()) {
            val paint = Paint().apply { color = Theme.getColor(Theme.key_divider, resourcesProvider) }
            // One pixel tall at the bottom edge, starting at the title's left edge so it does not
            // run under the box.
            canvas.drawRect(textView.left.toFloat(), height - 1f, width.toFloat(), height.toFloat(), paint)
        }
    }

    /** The box: an outlined square, filled with a check mark when checked. */
    private inner class CheckView(context: Context) : View(context) {
        var checked = false
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

        override fun onDraw(canvas: Canvas) {
            val w = width.toFloat(); val h = height.toFloat()
            // Corner radius is a fifth of the width, so a 20dp box gets 4dp corners.
            val r = w / 5f
            paint.strokeWidth = AndroidUtilities.dp(2f).toFloat()
            if (checked) {
                paint.style = Paint.Style.FILL
                paint.color = Theme.getColor(Theme.key_checkboxSquareBackground, resourcesProvider)
                canvas.drawRoundRect(0f, 0f, w, h, r, r, paint)
                paint.style = Paint.Style.STROKE
                paint.color = Theme.getColor(Theme.key_checkboxSquareCheck, resourcesProvider)
                // Coordinates are fractions of the box size, so the mark scales with it; the two
                // strokes meet at the low point (0.43w, 0.7h).
                canvas.drawLine(w * 0.25f, h * 0.5f, w * 0.43f, h * 0.7f, paint)
                canvas.drawLine(w * 0.43f, h * 0.7f, w * 0.77f, h * 0.3f, paint)
            } else {
                paint.style = Paint.Style.STROKE
                paint.color = Theme.getColor(Theme.key_checkboxSquareUnchecked, resourcesProvider)
                // The outline is inset by half the stroke width so it is not clipped at the view
                // edges, so a 2dp stroke gives a 1dp inset.
                val s = paint.strokeWidth / 2
                canvas.drawRoundRect(s, s, w - s, h - s, r, r, paint)
            }
        }
    }
}
