package org.sylelin.ui.chat

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.NotificationCenter

class ChatTransitionZoneOnCustomTransitionAnimationClosure4 internal constructor(
    private val zone: ChatTransitionZone,
    private val isOpen: Boolean,
    private val callback: Runnable
) : AnimatorListenerAdapter() {
    /**
     * Held between start and end so the deferred finish releases the same slot.
     */
    private var index = 0

    override fun onAnimationStart(animation: Animator) {
        super.onAnimationStart(animation)
        index = NotificationCenter.getInstance(zone.host.getCurrentAccount()).setAnimationInProgress(index, null)
        // The chat keeps the token too, to hand it back itself when it goes before the animation ends.
        zone.host.setTransitionAnimationIndex(index)
    }

    override fun onAnimationEnd(animation: Animator) {
        zone.host.setFragmentOpened(true)
        zone.host.setFragmentBeginToShow(true)
        zone.host.setFragmentTransition(null)
        // Only an opening transition ends the switch from topics; closing leaves the flag
        // untouched.
        if (isOpen) {
            zone.host.setSwitchingFromTopics(false)
        }
        zone.host.getActionBar()?.invalidate()
        zone.host.getContentView()?.invalidate()
        // Release the animation lock shortly after the transition ends
        AndroidUtilities.runOnUIThread(
            { NotificationCenter.getInstance(zone.host.getCurrentAccount()).onAnimationFinish(index) },
            32
        )
        // Called after invalidation and scheduling the release, so the 32ms delayed finish still
        // follows it.
        callback.run()
    }
}
