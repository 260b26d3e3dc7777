/*
 * Builds a settings row with a title and a value readout over a stepped slider, all added inside
 * configure, so each call appends another header and slider. The slider position is held in a
 * local that the drag delegate reads and updates, keeping the readout and the pick callback in
 * step with the drag.
 */
package org.sylelin.ui.cells.settings

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Components.LayoutHelper
import org.sylelin.ui.Components.SeekBarView

/**
 * Discrete-step slider: a title and a live value readout above a [SeekBarView].
 */
class ValueSliderCell(context: Context) : LinearLayout(context) {

    /**
     * Created once with the cell and given its style, content and parent in configure.
     */
    private val valueView = TextView(context)

    init {
        orientation = VERTICAL
        val side = AndroidUtilities.dp(21f)
        setPadding(side, AndroidUtilities.dp(8f), side, AndroidUtilities.dp(4f))
    }

    /**
     * @param steps number of steps (slider range is 0..[steps]).
     * @param value initial value, clamped to 0..[steps].
     * @param format renders the value shown in the readout.
     * @param onPick called with the value when the user finishes dragging.
     */
    fun configure(
        title: String,
        steps: Int,
        value: Int,
        format: (Int) -> CharSequence,
        onPick: (Int) -> Unit,
    ) {
        val header = LinearLayout(context).apply { orientation = HORIZONTAL }
        header.addView(
            TextView(context).apply {
                text = title
                setTextSize(16f)
                setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText))
            },
            LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1f, Gravity.START or Gravity.CENTER_VERTICAL),
        )
        valueView.setTextSize(16f)
        valueView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlueText))
        header.addView(valueView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT))
        addView(header, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT))

        val max = steps
        // Shared with the drag delegate, which compares each new step against it and overwrites
        // it.
        var cur = value.coerceIn(0, max)
        valueView.text = format(cur)

        val seekBar = SeekBarView(context).apply {
            setSeparatorsCount(max)
            setReportChanges(true)
            // Maps the step to a 0..1 fraction, for example step 3 of 4 gives 0.75; with zero
            // steps it uses 0 and avoids dividing by zero.
            progress = if (max > 0) cur.toFloat() / max else 0f
            setDelegate(object : SeekBarView.SeekBarViewDelegate {
                override fun onSeekBarDrag(stop: Boolean, p: Float) {
                    // Rounds to the nearest step, for example p 0.6 with 4 steps gives 2.4 + 0.5 =
                    // 2.9, which becomes 2.
                    val v = (p * max + 0.5f).toInt().coerceIn(0, max)
                    // The readout changes only when the step changes, but a drag that stops always
                    // reports its step, even an unchanged one.
                    if (v != cur) {
                        cur = v
                        valueView.text = format(v)
                        if (stop) onPick(v)
                    } else if (stop) {
                        onPick(v)
                    }
                }

                override fun getStepsCount() = max

                override fun getContentDescription(): CharSequence = title
            })
        }
        addView(seekBar, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 38, Gravity.CENTER_VERTICAL, 0f, 2f, 0f, 0f))
    }
}
