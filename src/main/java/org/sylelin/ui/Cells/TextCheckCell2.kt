/*
 * Lays out a row with a title, an optional second line and a Switch at the end, and lets the row's
 * height grow with its text. Both texts sit in a vertical column. onMeasure first measures that
 * column at the row's width minus its margins. It then fixes the row height at the larger of a
 * floor and the column's height plus 16dp. The floor is 50dp, or 64dp while the value line shows.
 * The two setters fill the texts, show or hide the value line and set the switch without
 * animation. setHeliTextInset only moves the column's start edge.
 */
package org.sylelin.ui.Cells

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Components.Switch

/** A row with a text, an optional value under it, and a switch on the right. */
open class TextCheckCell2 @JvmOverloads constructor(
    context: Context,
    private val resourcesProvider: Theme.ResourcesProvider? = null,
) : FrameLayout(context) {

    @JvmField val textView: TextView = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText, resourcesProvider))
    }
    @JvmField val valueTextView: TextView = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
        setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText2, resourcesProvider))
        // Hidden until setTextAndValueAndCheck gets a non-empty value; onMeasure reads this
        // visibility to choose the taller floor.
        visibility = View.GONE
    }
    @JvmField val checkBox: Switch = Switch(context, resourcesProvider)
    private val column = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; gravity = Gravity.CENTER_VERTICAL }

    init {
        column.addView(textView)
        column.addView(valueTextView)
        addView(column, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).apply {
            leftMargin = AndroidUtilities.dp(23f); rightMargin = AndroidUtilities.dp(70f)
        })
        addView(checkBox, LayoutParams(AndroidUtilities.dp(37f), AndroidUtilities.dp(20f), Gravity.END or Gravity.CENTER_VERTICAL).apply {
            rightMargin = AndroidUtilities.dp(22f)
        })
        minimumHeight = AndroidUtilities.dp(50f)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The floor in dp: 64 when the value line is showing, otherwise 50.
        val h = if (valueTextView.visibility == View.VISIBLE) 64f else 50f
        // A title or a value of several lines (a module's description and status) grows the row to fit them.
        val lp = column.layoutParams as LayoutParams
        // An UNSPECIFIED height lets the column report its full wrapped height. The width is
        // clamped at 0 so that margins wider than the row can't give a negative size.
        column.measure(MeasureSpec.makeMeasureSpec(maxOf(MeasureSpec.getSize(widthMeasureSpec) - lp.leftMargin - lp.rightMargin, 0), MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED)
        // At 3x density with a value line the floor is 192px. A column 240px tall needs 240 + 48 =
        // 288px, so the row becomes 288px.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxOf(AndroidUtilities.dp(h), column.measuredHeight + AndroidUtilities.dp(16f)), MeasureSpec.EXACTLY))
    }

    fun setTextAndCheck(text: CharSequence?, checked: Boolean, divider: Boolean) {
        textView.text = text
        // Clears any value line that a reused row still showed, which also drops the floor back to
        // 50dp.
        valueTextView.visibility = View.GONE
        checkBox.setChecked(checked, false)
        requestLayout()
    }

    fun setTextAndValueAndCheck(text: CharSequence?, value: CharSequence?, checked: Boolean, multiline: Boolean, divider: Boolean) {
        textView.text = text
        valueTextView.text = value
        // A null value and an empty value both hide the line.
        valueTextView.visibility = if (value.isNullOrEmpty()) View.GONE else View.VISIBLE
        // Single-line unless multiline is set; wrapped lines raise the column height that
        // onMeasure measures.
        valueTextView.setSingleLine(!multiline)
        checkBox.setChecked(checked, false)
        requestLayout()
    }

    fun setChecked(checked: Boolean) = checkBox.setChecked(checked, true)

    fun isChecked(): Boolean = checkBox.isChecked()

    fun setEnabled(value: Boolean, animated: Boolean) {
        super.setEnabled(value)
        // A disabled row dims the title, the value and the switch to half opacity together.
        val alpha = if (value) 1f else 0.5f
        textView.alpha = alpha; valueTextView.alpha = alpha; checkBox.alpha = alpha
    }

    /** The start inset of the texts in dp (wider when a tile sits before them). */
    fun setHeliTextInset(dp: Int) {
        val lp = column.layoutParams as LayoutParams
        val px = AndroidUtilities.dp(dp.toFloat())
        // Skips a relayout when the inset is unchanged. Reassigning layoutParams is what makes the
        // new margin take effect.
        if (lp.leftMargin != px) {
            lp.leftMargin = px
            column.layoutParams = lp
        }
    }
}
