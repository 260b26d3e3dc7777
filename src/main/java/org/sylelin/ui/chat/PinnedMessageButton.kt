/*
 * Single-line, bold, centered button styled from themed colors; measuring replaces the parent's
 * width spec with an upper bound set by the smaller of the parent's size and 45% of the display
 * width.
 */
package org.sylelin.ui.chat

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View.MeasureSpec
import android.widget.TextView
import kotlin.math.min
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.ui.ActionBar.Theme

// Filled single-line button; its theme colors are looked up through the supplied
// getThemedColor function. Its width is capped at 45% of the display width.
class PinnedMessageButton(
    context: Context,
    private val getThemedColor: (Int) -> Number
) : TextView(context) {

    init {
        setSingleLine(true)
        setSingleLine(true)
        setLines(1)
        // getThemedColor returns a Number, so each color is narrowed with toInt before use.
        setTextColor(getThemedColor(Theme.key_featuredStickers_buttonText).toInt())
        background = Theme.AdaptiveRipple.filledRect(getThemedColor(Theme.key_featuredStickers_addButton).toInt(), 16f)
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        setTypeface(AndroidUtilities.bold())
        gravity = Gravity.CENTER
        setPadding(AndroidUtilities.dp(14f), 0, AndroidUtilities.dp(14f), 0)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // With a 1080px display and a 600px EXACTLY spec, the button is measured AT_MOST 486px, so
        // it may come out narrower than the parent asked.
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(
                min(MeasureSpec.getSize(widthMeasureSpec), (AndroidUtilities.displaySize.x * 0.45f).toInt()),
                MeasureSpec.AT_MOST
            ),
            heightMeasureSpec
        )
    }
}
