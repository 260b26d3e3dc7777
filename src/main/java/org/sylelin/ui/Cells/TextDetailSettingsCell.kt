/*
 * Lays out a two-line row, a black title over a grey detail, each cut to one line with an ellipsis
 * by default, and at least 64dp tall. setTextAndValue fills both texts and stores the divider
 * flag. setTextAndValueAndIcon builds on it by adding an optional start icon to the title, and
 * setMultilineDetail lets the detail wrap. onDraw paints the divider over the bottom pixel,
 * starting at the left padding so that it lines up with the text.
 */
package org.sylelin.ui.Cells

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextUtils
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.ui.ActionBar.Theme

/** A row with a text and a grey detail line under it. */
open class TextDetailSettingsCell @JvmOverloads constructor(
    context: Context,
    private val resourcesProvider: Theme.ResourcesProvider? = null,
) : LinearLayout(context) {

    @JvmField val textView: TextView = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        setSingleLine(true)
        ellipsize = TextUtils.TruncateAt.END
        setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText, resourcesProvider))
    }
    @JvmField val valueTextView: TextView = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
        setSingleLine(true)
        ellipsize = TextUtils.TruncateAt.END
        setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText2, resourcesProvider))
    }
    private var divider = false

    init {
        orientation = VERTICAL
        setPadding(AndroidUtilities.dp(21f), AndroidUtilities.dp(10f), AndroidUtilities.dp(21f), AndroidUtilities.dp(10f))
        addView(textView)
        // Leaves a 2dp gap between the title and the detail.
        addView(valueTextView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply { topMargin = AndroidUtilities.dp(2f) })
        // LinearLayout skips onDraw by default, and the divider is drawn there.
        setWillNotDraw(false)
        minimumHeight = AndroidUtilities.dp(64f)
    }

    fun setTextAndValue(text: CharSequence?, value: CharSequence?, divider: Boolean) {
        textView.text = text
        valueTextView.text = value
        this.divider = divider
        // Only a redraw is requested: the divider paints over the last pixel and adds no height.
        invalidate()
    }

    /** The same with an icon at the start of the row (0 for none). */
    fun setTextAndValueAndIcon(text: CharSequence?, value: CharSequence?, resId: Int, divider: Boolean) {
        setTextAndValue(text, value, divider)
        // A resId of 0 clears any icon that a reused row still had. The 12dp padding separates the
        // icon from the title.
        textView.setCompoundDrawablesWithIntrinsicBounds(if (resId != 0) context.getDrawable(resId) else null, null, null, null)
        textView.compoundDrawablePadding = AndroidUtilities.dp(12f)
    }

    /** Lets the detail line wrap instead of ending with an ellipsis. */
    fun setMultilineDetail(value: Boolean) {
        valueTextView.setSingleLine(!value)
        // The ellipsis is removed together with the single-line limit, so a wrapped detail is not
        // cut short.
        valueTextView.ellipsize = if (value) null else TextUtils.TruncateAt.END
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (divider && !org.sylelin.appearance.AppearanceConfig.disableDividers()) {
            val paint = Paint().apply { color = Theme.getColor(Theme.key_divider, resourcesProvider) }
            // A 1px band from the left padding to the right edge, skipped when dividers are turned
            // off globally.
            canvas.drawRect(paddingLeft.toFloat(), height - 1f, width.toFloat(), height.toFloat(), paint)
        }
    }
}
