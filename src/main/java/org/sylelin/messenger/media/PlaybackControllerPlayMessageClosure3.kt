/*
 * Forwards audio visualizer frames to the theme's current visualizer drawable, and asks for
 * updates only while that drawable has a parent view. Both methods throw
 * UninitializedPropertyAccessException when the theme has no current drawable.
 */
package org.sylelin.messenger.media

import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Components.VideoPlayer

/**
 * The delegate used to send waveform events.
 */
class PlaybackControllerPlayMessageClosure3 : VideoPlayer.AudioVisualizerDelegate {
    override fun onVisualizerUpdate(isPlaying: Boolean, animate: Boolean, values: FloatArray) {
        val drawable = Theme.getCurrentAudiVisualizerDrawable()
            ?: throw UninitializedPropertyAccessException("current audio visualizer")
        drawable.setWaveform(isPlaying, animate, values)
    }

    override fun needUpdate(): Boolean {
        val drawable = Theme.getCurrentAudiVisualizerDrawable()
            ?: throw UninitializedPropertyAccessException("current audio visualizer")
        return drawable.getParentView() != null
    }
}
