/*
 * Shows the chat's one-time hints through a ChatHintsHost, which owns the hint views and the shown
 * flags. The text selection hint is driven by slide, which animates its prepareProgress over
 * 250ms, then back out after three seconds. The GIF hint is a HintView placed at the emoji button,
 * recorded in global settings once it shows. It waits for the button's layout when needed.
 * hideHints hides all of the host's hint views at once.
 */
package org.sylelin.ui.chat

import android.animation.ValueAnimator
import android.view.Gravity
import android.view.View
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.R
import org.sylelin.ui.Components.HintView
import org.sylelin.ui.Components.LayoutHelper

/**
 * The chat's one-time hints: how to select text in a message (over the input bar) and where the
 * saved GIFs are (at the emoji button, over the input bar). Each hint view is made on first use and kept in its slot.
 */
class ChatHintsZone(val host: ChatHintsHost) {

    /** Shows, once on this device, how text in [messageObject] is selected; it slides in and out again. */
    fun showTextSelectionHint(messageObject: MessageObject?) {
        // A null message or one with no text never shows the hint, and once the flag is set every
        // later call returns here.
        if (host.textSelectionHintWasShowed || messageObject?.messageOwner?.message.isNullOrEmpty()) return
        val activity = host.parentActivity ?: return
        val enter = host.chatActivityEnterView ?: return
        val content = host.contentView ?: return
        val theme = host.themeDelegate ?: return
        // Made once, full width along the bottom of the content, and kept in the host.
        val hint = host.textSelectionHint ?: ChatHintsZoneShowTextSelectionHintClosure(activity, enter, content, theme).also {
            content.addView(it, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT.toFloat(), Gravity.BOTTOM, 0f, 0f, 0f, 0f))
            host.textSelectionHint = it
        }
        // Set as soon as the hint shows, so later calls stop at the guard.
        host.textSelectionHintWasShowed = true
        hint.visibility = View.VISIBLE
        slide(hint, 0f, 1f)
        // After 3000ms it slides out from wherever progress stands then, which is 1 if the slide
        // in has finished.
        AndroidUtilities.runOnUIThread({ slide(hint, hint.prepareProgress, 0f) }, 3000L)
    }

    private fun slide(hint: org.sylelin.ui.Components.TextSelectionHint, from: Float, to: Float) {
        // Every call starts its own animator, and each one writes prepareProgress on every frame.
        ValueAnimator.ofFloat(from, to).apply {
            duration = 250L
            addUpdateListener { hint.prepareProgress = it.animatedValue as Float }
            start()
        }
    }

    /** Shows, once on this device, that saved GIFs are behind the emoji button; it fades out after a while. */
    fun showGifHint() {
        val prefs = MessagesController.getGlobalMainSettings()
        // Global settings, not per account: once the hint shows on any account, it stays off.
        if (prefs.getBoolean("gifhint", false)) return
        // Only over a shown input bar (a channel one only reads has the Mute bar there), checked again after layout.
        val button = host.chatActivityEnterView?.takeIf { it.visibility == View.VISIBLE }?.emojiButton ?: return
        // A chat that has just opened is not laid out yet: the hint waits for the button's first layout.
        if (button.width == 0) return button.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            // The listener removes itself on the first layout and reruns the whole method, so
            // every check runs again.
            override fun onLayoutChange(v: View, l: Int, t: Int, r: Int, b: Int, ol: Int, ot: Int, or: Int, ob: Int) = v.removeOnLayoutChangeListener(this).also { showGifHint() }
        })
        val content = host.contentView ?: return
        // Made once and kept in the host's slot, pinned to the top start of the content.
        val hint = host.gifHintTextView ?: HintView(content.context, 9, host.themeDelegate).also {
            content.addView(it, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT.toFloat(), Gravity.TOP or Gravity.START, 0f, 0f, 0f, 0f))
            host.gifHintTextView = it
        }
        hint.setText(LocaleController.getString(R.string.TapHereGifs))
        // The flag is saved only when the hint really shows, so a failed attempt is tried again
        // later.
        if (!hint.showForView(button, true)) return
        prefs.edit().putBoolean("gifhint", true).apply()
        AndroidUtilities.runOnUIThread({
            // After 2000ms the hint fades to 0 over 300ms, and the closure's listener runs at the
            // end.
            hint.animate().alpha(0f).setDuration(300L).setListener(ChatHintsZoneShowGifHintOnAnimationEndClosure1x1x1(this)).start()
        }, 2000L)
    }

    /** Hides every hint that shows. */
    fun hideHints() {
        // Null slots are skipped; the text selection hint is slid out instead, since it has no
        // hide here.
        for (hint in arrayOf(host.gifHintTextView, host.noSoundHintView, host.forwardHintView, host.voiceHintTextView,
            host.timerHintView, host.mediaBanTooltip, host.pollHintView, host.slowModeHint, host.scheduledHint)) hint?.hide()
        host.textSelectionHint?.let { slide(it, it.prepareProgress, 0f) }
    }
}
