package org.sylelin.ui.chat

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

/** Hides the host's current GIF hint view when the animation ends. */
class ChatHintsZoneShowGifHintOnAnimationEndClosure1x1x1 internal constructor(
    private val zone: ChatHintsZone
) : AnimatorListenerAdapter() {
    /**
     * Reads the host's current slot at the moment the animation ends, so if the slot was replaced
     * or cleared meanwhile, the new view is hidden or nothing happens.
     */
    override fun onAnimationEnd(animation: Animator) {
        zone.host.gifHintTextView?.visibility = View.GONE
    }
}
