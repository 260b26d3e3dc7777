/*
 * Draws a grey band with one text label inset 16dp from each side and centred vertically. The
 * background and text colours are read from the theme once, at construction, through the optional
 * resources provider; nothing here reapplies them later. setText only replaces the label.
 */
package org.sylelin.ui.Cells

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Components.LayoutHelper

/** A grey header between groups of rows in a list; taps on it do nothing. */
class GraySectionCell @JvmOverloads constructor(context: Context, resourcesProvider: Theme.ResourcesProvider? = null) : FrameLayout(context) {
    private val textView = TextView(context)

    init {
        setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray, resourcesProvider))
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        textView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText2, resourcesProvider))
        addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.START or Gravity.CENTER_VERTICAL, 16f, 0f, 16f, 0f))
    }

    fun setText(text: CharSequence?) {
        textView.text = text
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height is always 32dp, whatever the parent's height spec.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(32f), MeasureSpec.EXACTLY))
    }
}
