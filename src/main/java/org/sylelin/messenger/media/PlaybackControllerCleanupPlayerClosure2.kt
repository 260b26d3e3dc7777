/*
 * Frees a VideoPlayer at the end of an animator by calling releasePlayer(true). Any exception
 * thrown by the release is logged through FileLog instead of propagating.
 */
package org.sylelin.messenger.media

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import org.sylelin.messenger.FileLog
import org.sylelin.ui.Components.VideoPlayer

/**
 * Releases the player once the animation ends.
 */
class PlaybackControllerCleanupPlayerClosure2(private val playerFinal: VideoPlayer): AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        try {
            playerFinal.releasePlayer(true)
        } catch (e: Exception) {
            FileLog.e(e)
        }
    }
}
