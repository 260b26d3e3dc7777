/*
 * Builds a vertical panel of two labelled sliders that read the renderer's angles once and write
 * each new slider position straight back into it. With no renderer both sliders start at 0 and
 * moving them changes nothing.
 */
package org.sylelin.ui

import android.content.Context
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Components.Premium.GLIcon.GLIconRenderer

/** Debug panel of the premium screen: sliders for the icon renderer's two angles. */
class GLIconSettingsView(context: Context, private val renderer: GLIconRenderer?) : LinearLayout(context) {

    init {
        orientation = VERTICAL
        addSlider("Angle X", renderer?.angleX ?: 0f) { renderer?.angleX = it }
        addSlider("Angle Y", renderer?.angleY ?: 0f) { renderer?.angleY = it }
    }

    private fun addSlider(title: String, value: Float, set: (Float) -> Unit) {
        val label = TextView(context)
        label.text = title
        label.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText))
        addView(label)
        val bar = SeekBar(context)
        bar.max = 360
        // The 0..360 slider stands for -180..180 degrees: an angle of 30 gives progress 210 and
        // progress 0 gives -180. toInt drops the fraction, so 30.7 also starts at 210.
        bar.progress = (value + 180f).toInt()
        // The listener is attached after the progress is set, so the starting value is not written
        // back to the renderer.
        bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) = set(progress - 180f)
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        addView(bar)
    }
}
