package org.sylelin.ui.chat

import android.view.View

import org.sylelin.ui.Components.AnimatedEmojiDrawable

// Keeps the SwapAnimatedEmojiDrawable attached only while the view is in a window.
class ChatTopPanelActionsZoneUpdateTopPanelOpenStatusClosure1x1(
    private val hEffectId: AnimatedEmojiDrawable.SwapAnimatedEmojiDrawable,
) : View.OnAttachStateChangeListener {
    /**
     * Attaches the emoji drawable when the view enters a window so it can animate.
     */
    override fun onViewAttachedToWindow(v: View) {
        hEffectId.attach()
    }

    /**
     * Detaches the drawable when the view leaves the window; without this it would stay attached
     * after the view is gone.
     */
    override fun onViewDetachedFromWindow(v: View) {
        hEffectId.detach()
    }
}
