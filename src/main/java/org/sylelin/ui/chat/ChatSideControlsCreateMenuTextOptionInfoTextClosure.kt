/*
 * A TextView that shrinks to the widest line of its current text layout, plus horizontal padding,
 * whenever its width is given only as an upper limit.
 */
package org.sylelin.ui.chat

import android.content.Context
import android.view.View
import android.widget.TextView
import kotlin.math.ceil
import kotlin.math.max

class ChatSideControlsCreateMenuTextOptionInfoTextClosure internal constructor(context: Context) : TextView(context) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var newWidthMeasureSpec = widthMeasureSpec
        val layout = layout
        // The layout comes from an earlier measure pass. On the first pass the layout is null, so
        // that pass, like EXACTLY or UNSPECIFIED modes, falls back to normal measuring. For
        // example, line widths of 120.2 and 80.0 with 8 pixels of padding on each side round up to
        // 121, which gives an EXACTLY spec of 137.
        if (View.MeasureSpec.getMode(newWidthMeasureSpec) == View.MeasureSpec.AT_MOST && layout != null) {
            var maxWidth = 0
            val lines = layout.lineCount
            for (i in 0 until lines) {
                val lineWidth = ceil(layout.getLineWidth(i).toDouble()).toInt()
                maxWidth = max(maxWidth, lineWidth)
            }
            newWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(paddingLeft + maxWidth + paddingRight, View.MeasureSpec.EXACTLY)
        }
        super.onMeasure(newWidthMeasureSpec, heightMeasureSpec)
    }
}
