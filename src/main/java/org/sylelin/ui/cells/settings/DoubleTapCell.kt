/*
 * Draws two sample bubbles, incoming at top-start and outgoing lower at top-end, each showing the
 * icon for the double-tap action TweaksConfig holds for that side. All touches go to a
 * GestureDetector; on a double tap the half of the cell that was tapped picks the side, and
 * playPop moves one shared 40dp icon to the tap point and runs a scale-and-fade animation that
 * hides it at the end. An action whose icon maps to 0 shows no bubble icon and no pop.
 */
package org.sylelin.ui.cells.settings

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.GradientDrawable
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.R
import org.sylelin.tweaks.TweaksConfig
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Components.ChatWallpaperFrame
import org.sylelin.ui.Components.LayoutHelper

/**
 * Preview for the Double-tap action. Two stand-in bubbles (incoming top-left,
 * outgoing top-right) wrapped in a wallpaper-styled frame. A popping icon
 * appears at the tap point and scales out.
 */
class DoubleTapCell(context: Context) : ChatWallpaperFrame(context) {

    /**
     * Single reusable pop view, hidden until a double tap; added last in init so it draws above
     * both bubbles.
     */
    private val popIcon = ImageView(context).apply {
        visibility = View.GONE
        scaleType = ImageView.ScaleType.FIT_CENTER
    }
    private val gestures = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Returning true from onDown keeps the detector tracking the gesture so the second tap can
        // be recognised.
        override fun onDown(e: MotionEvent) = true
        override fun onDoubleTap(e: MotionEvent): Boolean {
            // A tap in the right half selects the outgoing side: with a width of 400, x 250 counts
            // as outgoing and x 150 as incoming.
            val outgoing = e.x > width / 2f
            playPop(outgoing, e.x, e.y)
            return true
        }
    })

    init {
        setPadding(dp(16), dp(14), dp(16), dp(14))
        // Two stand-in bubbles anchored top-start and top-end.
        addView(bubble(false), LayoutHelper.createFrame(96, 44, Gravity.TOP or Gravity.START))
        // The 52 top margin places the outgoing bubble below the 44-high incoming one, leaving a
        // small gap.
        addView(bubble(true), LayoutHelper.createFrame(96, 44f, Gravity.TOP or Gravity.END,
            0f, 52f, 0f, 0f))
        addView(popIcon, LayoutHelper.createFrame(40, 40, Gravity.TOP or Gravity.START))
    }

    private fun bubble(outgoing: Boolean): FrameLayout {
        val f = FrameLayout(context)
        f.background = GradientDrawable().apply {
            cornerRadius = AndroidUtilities.dp(16f).toFloat()
            setColor(Theme.getColor(if (outgoing) Theme.key_chat_outBubble else Theme.key_chat_inBubble))
        }
        // Decorative icon hinting at the configured action; none when the
        // action has no icon.
        val action = TweaksConfig.doubleTapAction(outgoing)
        val iconRes = iconFor(action)
        if (iconRes != 0) {
            val iv = ImageView(context)
            iv.setImageResource(iconRes)
            iv.colorFilter = PorterDuffColorFilter(
                Theme.getColor(if (outgoing) Theme.key_chat_outTimeText else Theme.key_chat_inTimeText),
                PorterDuff.Mode.SRC_IN
            )
            f.addView(iv, LayoutHelper.createFrame(24, 24, Gravity.CENTER))
        }
        return f
    }

    /**
     * Maps an action value to a drawable; 3 yields 0, which callers treat as no icon, and any
     * value other than 1, 2 or 3 gets the reactions icon.
     */
    private fun iconFor(action: Int): Int {
        return when (action) {
            3 -> 0
            1 -> R.drawable.menu_reply
            2 -> R.drawable.msg_edit
            else -> R.drawable.msg_reactions
        }
    }

    private fun playPop(outgoing: Boolean, x: Float, y: Float) {
        val action = TweaksConfig.doubleTapAction(outgoing)
        val iconRes = iconFor(action)
        if (iconRes == 0) return
        popIcon.setImageResource(iconRes)
        val iconColor = Theme.getColor(if (outgoing) Theme.key_chat_outTimeText else Theme.key_chat_inTimeText)
        popIcon.colorFilter = PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_IN)
        // The icon is anchored top-start inside the padding, so the tap point is shifted by the
        // padding and by half the 40dp icon to centre it; X is clamped so the icon stays within
        // the padded width, Y only at 0.
        val slotW = width - paddingLeft - paddingRight - dp(40)
        val maxX = slotW.coerceAtLeast(0).toFloat()
        popIcon.translationX = (x - paddingLeft - dp(20)).coerceIn(0f, maxX)
        popIcon.translationY = (y - paddingTop - dp(20)).coerceAtLeast(0f)
        popIcon.visibility = View.VISIBLE
        popIcon.scaleX = 0.3f
        popIcon.scaleY = 0.3f
        popIcon.alpha = 0f
        val anim = ValueAnimator.ofFloat(0f, 1f)
        anim.duration = 320
        anim.interpolator = OvershootInterpolator(2f)
        anim.addUpdateListener {
            val p = it.animatedValue as Float
            // Scale grows from 0.3 to 1 as p goes from 0 to 1; the overshoot interpolator carries
            // p past 1 briefly, so the icon swells above full size before settling.
            val s = 0.3f + 0.7f * p
            popIcon.scaleX = s
            popIcon.scaleY = s
            // Fade in, then dim slightly at the tail.
            val a = if (p < 0.7f) p / 0.7f else 1f - ((p - 0.7f) / 0.3f) * 0.2f
            popIcon.alpha = a
        }
        anim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                popIcon.visibility = View.GONE
            }
        })
        anim.start()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Always returning true consumes the whole touch sequence, so the detector receives every
        // down and up it needs.
        gestures.onTouchEvent(event)
        return true
    }

    private fun dp(value: Int): Int = AndroidUtilities.dp(value.toFloat())
}
