package org.sylelin.ui.Components.chatattach

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

/**
 * Animator listener for bot progress indicator transitions.
 * Owns no mutable component state; uses [BotHost] fields.
 */
class ChatAttachAlertBotWebViewComponentShowBotLayoutOnSetupMainButtonClosure1x3(
    private val component: ChatAttachAlertBotWebViewComponent,
    private val isProgressVisible: Boolean,
) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        // Written only at the end, so an animation that is cut short does not change the last
        // recorded state.
        component.botButtonProgressWasVisible = isProgressVisible
        if (!isProgressVisible) {
            component.botProgressView?.visibility = View.GONE
        }
    }
}
