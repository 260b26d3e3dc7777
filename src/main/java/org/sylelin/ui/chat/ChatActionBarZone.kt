/*
 * Runs two chat-screen overlays through a host that owns all their state: it creates the
 * video-note camera view on first need and animates the message list's alpha for the dim behind a
 * pressed message. Every value it reads or writes lives on the host, so the zone itself keeps
 * nothing between calls.
 */
package org.sylelin.ui.chat

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.Gravity
import android.view.View
import org.sylelin.ui.Cells.ChatMessageCell
import org.sylelin.ui.Components.LayoutHelper

/**
 * The chat screen's jobs around its action bar: the round camera over the chat and the dim behind
 * a pressed message while its menu is open.
 */
class ChatActionBarZone internal constructor(internal val host: ChatActionBarHost) {

    /** The message view the dim leaves lit, or null. */
    var scrimView: View?
        get() = host.scrimView
        set(value) {
            host.scrimView = value
        }

    /** Makes the round video-note camera over the chat, once; its show and hide drive the host's camera animator. */
    fun checkInstantCameraView() {
        // Returns early once the host holds a camera view, so repeated calls add only one; without
        // a chat activity no view is made.
        if (host.instantCameraView != null) return
        val activity = host.chatActivity ?: return
        val container = host.contentView
        val view = ChatActionBarZoneCheckInstantCameraViewInstantCameraViewClosure(container.context, activity.themeDelegate, this, activity)
        host.instantCameraView = view
        // Added at full size at the top of the content view, over the list.
        container.addView(view, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP))
    }

    /**
     * Dims the list behind [cell] (a menu opens over it) or, with [enable] false, takes the dim away;
     * the scrim's state is dropped once it has faded out.
     */
    fun dimBehindView(cell: ChatMessageCell?, enable: Boolean) {
        // Disabling does not clear scrimView here, so the lit view stays set while the fade-out
        // runs.
        if (enable) scrimView = cell
        val listView = host.chatListView
        // A running dim animation is cancelled first, so two animations never fight over the
        // list's alpha.
        host.scrimAnimatorSet?.cancel()
        val set = AnimatorSet()
        val target = if (enable) 1f else 0f
        // The list fades from its current alpha: to 0.6 when enabling (1 − 0.4) and back to 1 when
        // not. Starting from the current value lets a reversal in mid-fade carry on from where the
        // list is.
        set.playTogether(ObjectAnimator.ofFloat(listView, View.ALPHA, listView.alpha, if (enable) 1f - DIM else 1f))
        set.duration = 220
        set.addListener(ChatActionBarZoneDimBehindViewClosure4(enable, this, cell, host.contentView, listView))
        // scrimPaintAlpha jumps to its target, 1 or 0, at once, while only the list's alpha
        // animates over 220 ms.
        host.scrimPaintAlpha = target
        host.scrimAnimatorSet = set
        set.start()
    }

    private companion object {
        /** How much the list dims behind a pressed message. */
        const val DIM = 0.4f
    }
}
