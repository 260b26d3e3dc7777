/*
 * Shows a centred intro animation, then hands over to the fragment passed as next. createView
 * builds a root padded below the status bar. The root holds a 140dp container with a stroked ring
 * and a LoginAquaIconView, then starts the animation, which needs both views already stored in
 * fields. The animator set pops the icon in while the ring expands and fades, and its end listener
 * calls enter. enter presents next and retries every 200ms, up to a cap, while presentFragment
 * returns false. The flags make enter a no-op once handover is done or the fragment is destroyed.
 */
package org.sylelin.ui.login

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.Keyframe
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.animation.PathInterpolator
import android.widget.FrameLayout

import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.FileLog
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Components.LayoutHelper

class LoginAppEntryActivity(private val next: BaseFragment) : BaseFragment() {
    private var iconView: LoginAquaIconView? = null
    private var ringView: android.view.View? = null
    private var animation: AnimatorSet? = null
    private var destroyed: Boolean = false
    private var entered: Boolean = false
    /**
     * enterPending blocks a nested enter call while presentFragment is still running.
     */
    private var enterPending: Boolean = false
    /**
     * Counts scheduled retries; it is compared against MAX_ENTER_ATTEMPTS.
     */
    private var enterAttempts: Int = 0

    override fun createActionBar(context: Context): ActionBar {
        return super.createActionBar(context).apply { setAddToContainer(false) }
    }

    override fun createView(context: Context): View {
        val root = FrameLayout(context).apply {
            // The ring scales to 2.1x, so 140dp grows to about 294dp, and it must draw outside
            // both frames.
            clipChildren = false
            // Gravity.CENTER centres within the padded area, so the container sits
            // statusBarHeight/2 below the true screen centre.
            setPadding(0, AndroidUtilities.statusBarHeight, 0, 0)
            setBackgroundColor(getThemedColor(Theme.key_windowBackgroundWhite))
        }

        fragmentView = root

        val container = FrameLayout(context).apply {
            clipChildren = false
        }

        root.addView(container, LayoutHelper.createFrame(140, 140, Gravity.CENTER))

        val ring = android.view.View(context).apply {
            background = createRingDrawable()
            // These starting values equal the ring animation's start values, so the first frame
            // does not jump.
            scaleX = 0.6f
            scaleY = 0.6f
            alpha = 0.45f
        }

        ringView = ring
        container.addView(ring, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT))

        val icon = LoginAquaIconView(context, 140).apply {
            // These match the keyframes at fraction 0, so the icon is invisible and small until
            // the animation runs.
            alpha = 0f
            scaleX = 0.4f
            scaleY = 0.4f
            rotation = -25f
        }

        iconView = icon
        container.addView(icon, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT))
        // Must run after iconView and ringView are assigned, or startAnimation returns without
        // animating.
        startAnimation()
        return root
    }

    override fun onFragmentDestroy() {
        // Set before cancel, because cancelling an AnimatorSet also calls onAnimationEnd, and
        // enter must then return at once.
        destroyed = true
        animation?.cancel()
        animation = null
        super.onFragmentDestroy()
    }

    private fun createRingDrawable(): GradientDrawable {
        return GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(Color.TRANSPARENT)
            setStroke(AndroidUtilities.dp(2f), getThemedColor(Theme.key_chat_messagePanelSend))
        }
    }

    private fun startAnimation() {
        // If createView has not stored the views, nothing starts and enter is never reached from
        // here.
        val icon = iconView ?: return
        val ring = ringView ?: return

        // At 0.55 of 900ms (about 495ms), the icon is fully opaque, scaled 1.1 and rotated 6°,
        // then it settles to 1 and 0° by 900ms.
        val iconAnimation = ObjectAnimator.ofPropertyValuesHolder(
            icon,
            PropertyValuesHolder.ofKeyframe(
                "alpha",
                Keyframe.ofFloat(0f, 0f),
                Keyframe.ofFloat(0.55f, 1f),
                Keyframe.ofFloat(1f, 1f),
            ),
            PropertyValuesHolder.ofKeyframe(
                "scaleX",
                Keyframe.ofFloat(0f, 0.4f),
                Keyframe.ofFloat(0.55f, 1.1f),
                Keyframe.ofFloat(1f, 1f),
            ),
            PropertyValuesHolder.ofKeyframe(
                "scaleY",
                Keyframe.ofFloat(0f, 0.4f),
                Keyframe.ofFloat(0.55f, 1.1f),
                Keyframe.ofFloat(1f, 1f),
            ),
            PropertyValuesHolder.ofKeyframe(
                "rotation",
                Keyframe.ofFloat(0f, -25f),
                Keyframe.ofFloat(0.55f, 6f),
                Keyframe.ofFloat(1f, 0f),
            ),
        ).apply {
            duration = 900
            interpolator = PathInterpolator(0.18f, 0.8f, 0.24f, 1f)
        }

        val ringAnimation = ObjectAnimator.ofPropertyValuesHolder(
            ring,
            PropertyValuesHolder.ofFloat("scaleX", 0.6f, 2.1f),
            PropertyValuesHolder.ofFloat("scaleY", 0.6f, 2.1f),
            PropertyValuesHolder.ofFloat("alpha", 0.45f, 0f),
        ).apply {
            duration = 1100
            // The ring runs from 250ms to 1350ms, so the set ends, and enter fires, after the ring
            // rather than at the icon's 900ms.
            startDelay = 250
            interpolator = PathInterpolator(0.2f, 0.7f, 0.3f, 1f)
        }

        val set = AnimatorSet()
        set.playTogether(iconAnimation, ringAnimation)
        set.addListener(object : AnimatorListenerAdapter() {
            // This is also reached through cancel, which is why enter checks destroyed.
            override fun onAnimationEnd(animation: Animator) {
                enter()
            }
        })
        animation = set
        set.start()
    }

    /**
     * Открывает следующий фрагмент; если presentFragment вернул false,
     * повторяет попытку с небольшой задержкой.
     */
    private fun enter() {
        // A retry queued before destroy, or after a successful present, stops here.
        if (entered || destroyed || enterPending) return
        enterPending = true
        val presented = presentFragment(next, true)
        if (presented) {
            entered = true
            enterPending = false
            return
        }
        enterPending = false
        // The first call plus 20 retries gives up to 21 presentFragment calls over about 4000ms of
        // delays before logging and giving up.
        if (enterAttempts >= MAX_ENTER_ATTEMPTS) {
            FileLog.d("LoginAppEntryActivity: presentFragment не сработал за $MAX_ENTER_ATTEMPTS попыток")
            return
        }
        enterAttempts++
        AndroidUtilities.runOnUIThread({ enter() }, 200L)
    }

    companion object {
        private const val MAX_ENTER_ATTEMPTS = 20
    }
}
