package org.sylelin.ui.chat

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.Gravity
import android.view.View
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.ui.Components.LayoutHelper

/**
 * The chat screen's own open and close animation: pulled down from the chat before it, the two
 * headers slide and the old chat hands over ([ChatTransitionZoneOnCustomTransitionAnimationClosure2]);
 * otherwise the screen fades in or out ([ChatTransitionZoneOnCustomTransitionAnimationClosure4]).
 * It also shows the one-time hint that a sent video is converted first.
 */
class ChatTransitionZone(@JvmField val host: ChatTransitionHost) {

    /** The animation of opening ([isOpen]) or closing the screen, started; [callback] runs when it ends. Null without a view. */
    fun onCustomTransitionAnimation(isOpen: Boolean, callback: Runnable): AnimatorSet? {
        val view = host.getFragmentView() ?: return null
        val set = AnimatorSet()
        val previous = host.getBackToPreviousFragment()
        if (isOpen && host.getFromPullingDownTransition() && previous != null) {
            val avatar = host.getAvatarContainer()
            host.setTransitionToChatActivity(previous, host.getChatActivity())
            val progress = ValueAnimator.ofFloat(0f, 1f)
            progress.addUpdateListener {
                val p = it.animatedValue as Float
                host.setTransitionToChatProgress(previous, p)
                view.alpha = p
                avatar?.translationY = AndroidUtilities.dp(8f) * (1f - p)
                previous.avatarContainer?.translationY = -AndroidUtilities.dp(8f) * p
            }
            set.playTogether(progress)
            set.addListener(ChatTransitionZoneOnCustomTransitionAnimationClosure2(this, previous, callback, avatar))
        } else {
            view.alpha = if (isOpen) 0f else 1f
            set.playTogether(ObjectAnimator.ofFloat(view, View.ALPHA, if (isOpen) 1f else 0f))
            set.addListener(ChatTransitionZoneOnCustomTransitionAnimationClosure4(this, isOpen, callback))
        }
        set.duration = TRANSITION_MS
        host.setFragmentTransition(set)
        host.setOpenAnimationStartTime(System.currentTimeMillis())
        set.start()
        return set
    }

    /** Once a video that is converted before it goes is being sent: a hint over the input bar says so, once a screen. */
    fun checkConversionDateTimeToast() {
        if (!host.getConvertingToast() || host.getConvertingToastShown()) return
        val root = host.getContentView() ?: return
        host.setConvertingToastShown(true)
        val hint = host.getVideoConversionTimeHint()
            ?: ChatTransitionZoneCheckConversionDateTimeToastClosure(root.context, this).also {
                root.addView(it, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 120f, Gravity.TOP or Gravity.FILL_HORIZONTAL, 16f, 0f, 16f, 0f))
                host.setVideoConversionTimeHint(it)
            }
        hint.setMultilineText(true).setText(LocaleController.getString(R.string.VideoConversionTimeInfo)).show()
    }

    companion object {
        const val TRANSITION_MS = 220L
    }
}
