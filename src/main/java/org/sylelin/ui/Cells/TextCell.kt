/*
 * A settings row made of an optional 26dp icon, a title column with an optional subtitle, and a
 * value at the end. All of it is set through setTextAndValueAndIcon, which the shorter setters
 * forward to. onMeasure grows the row to fit a tall subtitle and shrinks the value so it stays
 * clear of the title, and onDraw adds a bottom divider. setColors tints the icon unless
 * setKeepIconColors has turned tinting off.
 */
package org.sylelin.ui.Cells

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.ui.ActionBar.Theme

/** A row with an optional icon, a text (with an optional subtitle under it) and a value on the right. */
open class TextCell @JvmOverloads constructor(
    context: Context,
    private val resourcesProvider: Theme.ResourcesProvider? = null,
) : FrameLayout(context) {

    /** The row height in dp. */
    @JvmField var heightDp: Int = 50

    @JvmField val textView: TextView = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        setSingleLine(true)
        ellipsize = TextUtils.TruncateAt.END
    }
    @JvmField val subtitleView: TextView = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
        visibility = View.GONE
    }
    @JvmField val valueTextView: TextView = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        setSingleLine(true)
        ellipsize = TextUtils.TruncateAt.END
        gravity = Gravity.END or Gravity.CENTER_VERTICAL
    }
    @JvmField val imageView: ImageView = ImageView(context).apply {
        scaleType = ImageView.ScaleType.CENTER_INSIDE
        visibility = View.GONE
    }
    /**
     * Holds the title and subtitle stacked; its margins, not the text views', decide where the
     * text starts.
     */
    private val column = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; gravity = Gravity.CENTER_VERTICAL }
    private var keepIconColors = false
    /**
     * Read only by onDraw, which paints the bottom line when this is set.
     */
    private var divider = false

    init {
        column.addView(textView)
        column.addView(subtitleView)
        addView(imageView, LayoutParams(AndroidUtilities.dp(26f), AndroidUtilities.dp(26f), Gravity.START or Gravity.CENTER_VERTICAL).apply {
            leftMargin = AndroidUtilities.dp(21f)
        })
        addView(column, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).apply {
            leftMargin = AndroidUtilities.dp(21f); rightMargin = AndroidUtilities.dp(21f)
        })
        // The value shares the column's area and sits at its end; only onMeasure keeps the two
        // from overlapping.
        addView(valueTextView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END).apply {
            rightMargin = AndroidUtilities.dp(21f)
        })
        setColors(Theme.key_windowBackgroundWhiteGrayIcon, Theme.key_windowBackgroundWhiteBlackText)
        valueTextView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteValueText, resourcesProvider))
        subtitleView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText, resourcesProvider))
        setWillNotDraw(false)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // A subtitle of several lines (a premium feature's description) grows the row to fit them.
        val lp = column.layoutParams as LayoutParams
        // The column is measured first, at the frame width minus its margins (never below zero)
        // and with unlimited height, so its real height is known before the row's height is fixed.
        column.measure(MeasureSpec.makeMeasureSpec(maxOf(MeasureSpec.getSize(widthMeasureSpec) - lp.leftMargin - lp.rightMargin, 0), MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED)
        // The row is at least heightDp tall, or the column's height plus 16dp: a 60dp column in a
        // 50dp row gives 76dp.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxOf(AndroidUtilities.dp(heightDp.toFloat()), column.measuredHeight + AndroidUtilities.dp(16f)), MeasureSpec.EXACTLY))
        // A long value is cut to the room the title leaves (with an 8dp gap), so it never draws over the title.
        val room = measuredWidth - (column.layoutParams as LayoutParams).leftMargin - AndroidUtilities.dp(29f) -
            Math.ceil(textView.paint.measureText(textView.text?.toString() ?: "").toDouble()).toInt()
        // The room is the width left after the start margin, the measured title width and 29dp,
        // which is the 21dp end margin plus the 8dp gap. In a 360dp row with a 21dp margin and a
        // 150dp title, the value gets at most 160dp. Only a visible value wider than that is
        // measured again, keeping its height.
        if (valueTextView.visibility == View.VISIBLE && valueTextView.measuredWidth > room) {
            valueTextView.measure(MeasureSpec.makeMeasureSpec(maxOf(room, 0), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(valueTextView.measuredHeight, MeasureSpec.EXACTLY))
        }
    }

    fun setColors(iconKey: Int, textKey: Int) {
        textView.setTextColor(Theme.getColor(textKey, resourcesProvider))
        // A negative iconKey changes only the text colour; the title colour is always set.
        if (!keepIconColors && iconKey >= 0) {
            imageView.colorFilter = PorterDuffColorFilter(Theme.getColor(iconKey, resourcesProvider), PorterDuff.Mode.SRC_IN)
        }
    }

    fun setKeepIconColors(value: Boolean) {
        keepIconColors = value
        // Turning this on clears any tint already applied; turning it off leaves the icon untinted
        // until the next setColors.
        if (value) imageView.colorFilter = null
    }

    fun setText(text: CharSequence?, divider: Boolean) = setTextAndValueAndIcon(text, null, null, divider)

    fun setTextAndValue(text: CharSequence?, value: CharSequence?, divider: Boolean) = setTextAndValueAndIcon(text, value, null, divider)

    fun setTextAndIcon(text: CharSequence?, resId: Int, divider: Boolean) = setTextAndValueAndIcon(text, null, icon(resId), divider)

    fun setTextAndIcon(text: CharSequence?, drawable: Drawable?, divider: Boolean) = setTextAndValueAndIcon(text, null, drawable, divider)

    fun setTextAndValueAndIcon(text: CharSequence?, value: CharSequence?, resId: Int, divider: Boolean) =
        setTextAndValueAndIcon(text, value, icon(resId), divider)

    fun setTextAndValueAndIcon(text: CharSequence?, value: CharSequence?, drawable: Drawable?, divider: Boolean) {
        textView.text = text
        valueTextView.text = value
        // Only a null value hides the value view; an empty string keeps it visible.
        valueTextView.visibility = if (value == null) View.GONE else View.VISIBLE
        imageView.setImageDrawable(drawable)
        // With no drawable the icon view is hidden and the title starts 21dp in; with one it
        // starts 71dp in, which leaves a 24dp gap after the 26dp icon placed at 21dp.
        imageView.visibility = if (drawable == null) View.GONE else View.VISIBLE
        (column.layoutParams as LayoutParams).leftMargin = AndroidUtilities.dp(if (drawable == null) 21f else 71f)
        this.divider = divider
        // The title margin and perhaps the row height have changed, so this needs a layout pass
        // and not just a redraw.
        requestLayout()
    }

    /** Replaces the value only (the chat edit screen's balance and affiliate rows). */
    fun setValue(value: CharSequence?, animated: Boolean) {
        valueTextView.text = value
        valueTextView.visibility = if (value == null) View.GONE else View.VISIBLE
    }

    fun setNeedDivider(needDivider: Boolean) {
        divider = needDivider
        invalidate()
    }

    /** The title keeps its full width and the value gives way. */
    fun setPrioritizeTitleOverValue(prioritize: Boolean) {
        // Caps the value at 120dp so the title keeps the rest of the row; false removes the cap.
        valueTextView.maxWidth = if (prioritize) AndroidUtilities.dp(120f) else Int.MAX_VALUE
    }

    /** While [loading] the value shows a placeholder [sizeDp] wide in place of its text. */
    fun setDrawLoading(loading: Boolean, sizeDp: Int, animated: Boolean) {
        // The value becomes a one-character text whose span draws the placeholder sizeDp wide.
        if (loading) setValue(android.text.SpannableStringBuilder("x").apply {
            setSpan(org.sylelin.ui.Components.LoadingSpan(valueTextView, AndroidUtilities.dp(sizeDp.toFloat())), 0, 1, 0)
        }, animated)
    }

    /** A second line under the text; null removes it. */
    fun setSubtitle(text: CharSequence?) {
        subtitleView.text = text
        subtitleView.visibility = if (text == null) View.GONE else View.VISIBLE
    }

    private fun icon(resId: Int): Drawable? = if (resId != 0) context.getDrawable(resId) else null

    override fun onDraw(canvas: android.graphics.Canvas) {
        super.onDraw(canvas)
        if (divider && !org.sylelin.appearance.AppearanceConfig.disableDividers()) {
            val paint = android.graphics.Paint().apply { color = Theme.getColor(Theme.key_divider, resourcesProvider) }
            // The divider is one pixel tall along the bottom, from 21dp in to the right edge.
            canvas.drawRect(AndroidUtilities.dp(21f).toFloat(), height - 1f, width.toFloat(), height.toFloat(), paint)
        }
    }
}
