package org.sylelin.ui.chat

import android.content.Context

import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.InstantCameraView

/**
 * [InstantCameraView] that also drives the host's round message camera
 * visibility animator whenever its own animation starts.
 */
class ChatActionBarZoneCheckInstantCameraViewInstantCameraViewClosure(
    context: Context,
    delegate: ThemeDelegate,
    private val zone: ChatActionBarZone,
    activity: ChatActivity,
) : InstantCameraView(context, activity, delegate, true) {

    override fun startAnimation(show: Boolean, force: Boolean) {
        super.startAnimation(show, force)
        // The host flag is set after super, so it follows this view's animation direction even
        // when the animation is forced; the true argument is passed through to setValue.
        zone.host.animatorRoundMessageCameraVisibility?.setValue(show, true)
    }
}
