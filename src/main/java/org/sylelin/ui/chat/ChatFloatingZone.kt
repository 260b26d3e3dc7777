/*
 * Runs the fade-in and fade-out of the floating date badge and the floating topic separator over
 * the chat list, plus helpers for teardown and keyboard state, all through a ChatFloatingHost so
 * the state stays on the activity. Each overlay's tag acts as its shown flag: null means hidden or
 * hiding, 1 means shown or showing, so repeated show calls do not restart the fade. Only one
 * animation per overlay is tracked on the host, and end listeners clear it only if it is still the
 * tracked one, so a replaced animation cannot erase its successor. hideDateDelay couples the two
 * overlays: a non-instant show raises it to 1000 ms, and each hide uses it as the fade-out delay
 * and then drops it to 500.
 */
package org.sylelin.ui.chat

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.MediaController
import org.sylelin.messenger.Utilities
import org.sylelin.ui.Components.ChatActivityEnterView

internal class ChatFloatingZone(
    private val host: ChatFloatingHost,
) {
    fun showFloatingDateView(instant: Boolean) {
        host.chatActivity().ensureFloatingOverlays()
        val floatingDateView = host.floatingDateView ?: return
        // In quick-reply and welcome-message modes nothing more happens, though the overlays have
        // already been created by the call above.
        if (host.chatActivity().isQuickRepliesOrWelcomeMessagesMode()) return
        // A single-value ObjectAnimator starts from the view's current alpha, so a half-faded
        // badge resumes rather than jumping.
        if (floatingDateView.tag == null) {
            host.floatingDateAnimation?.cancel()
            floatingDateView.tag = 1
            val animatorSet = AnimatorSet()
            animatorSet.duration = 150
            animatorSet.playTogether(ObjectAnimator.ofFloat(floatingDateView, View.ALPHA, 1f))
            animatorSet.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    if (animation == host.floatingDateAnimation) {
                        host.setFloatingDateAnimation(null)
                    }
                }
            })
            host.setFloatingDateAnimation(animatorSet)
            animatorSet.start()
        }
        // The instant flag only gates this step; the fade above runs either way, and a non-instant
        // show lengthens the next hide delay to a full second.
        if (!instant) {
            host.invalidateMessagesVisiblePart()
            host.hideDateDelay = 1000
        }
    }

    fun hideFloatingDateView(instant: Boolean) {
        val floatingDateView = host.floatingDateView ?: return
        if (floatingDateView.tag == null) return
        // Hide only when the current date is off screen and either no date scrolling is under way
        // or the top item is not a message; otherwise the badge stays.
        if (!(!host.currentFloatingDateOnScreen
                && (!host.scrollingFloatingDate || host.currentFloatingTopIsNotMessage))) {
            return
        }
        floatingDateView.tag = null
        // Here instant=true still animates, fading over 150 ms after hideDateDelay, while false
        // cancels any running fade and snaps alpha to 0.
        if (instant) {
            val animatorSet = AnimatorSet()
            animatorSet.duration = 150
            animatorSet.playTogether(ObjectAnimator.ofFloat(floatingDateView, View.ALPHA, 0f))
            animatorSet.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    if (animation == host.floatingDateAnimation) {
                        host.setFloatingDateAnimation(null)
                    }
                }
            })
            animatorSet.startDelay = host.hideDateDelay.toLong()
            host.setFloatingDateAnimation(animatorSet)
            animatorSet.start()
        } else {
            val floatingDateAnimation = host.floatingDateAnimation
            if (floatingDateAnimation != null) {
                floatingDateAnimation.cancel()
                host.setFloatingDateAnimation(null)
            }
            floatingDateView.alpha = 0f
        }
        host.hideDateDelay = 500
    }

    fun showFloatingTopicView(instant: Boolean) {
        host.chatActivity().ensureFloatingOverlays()
        val floatingTopicSeparator = host.floatingTopicSeparator ?: return
        if (host.chatActivity().isQuickRepliesOrWelcomeMessagesMode()) return
        if (floatingTopicSeparator.tag == null) {
            host.floatingTopicAnimation?.cancel()
            floatingTopicSeparator.tag = 1
            // Unlike the date badge, alpha is driven through floatingTopicViewAlpha and reapplied
            // by updateFloatingTopicView on each frame, because the visible alpha also depends on
            // the scroll offset.
            val animator = ValueAnimator.ofFloat(host.floatingTopicViewAlpha, 1f)
            animator.duration = 150
            animator.addUpdateListener { animation ->
                host.floatingTopicViewAlpha = animation.animatedValue as Float
                updateFloatingTopicView()
            }
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    if (animation == host.floatingTopicAnimation) {
                        host.floatingTopicViewAlpha = 1f
                        updateFloatingTopicView()
                        host.floatingTopicAnimation = null
                    }
                }
            })
            host.floatingTopicAnimation = animator
            animator.start()
        }
        if (!instant) {
            host.invalidateMessagesVisiblePart()
            // The topic show also writes the shared date delay, so it affects the next date hide
            // as well.
            host.hideDateDelay = 1000
        }
    }

    fun updateFloatingTopicView() {
        val floatingTopicSeparator = host.floatingTopicSeparator ?: return
        floatingTopicSeparator.translationX = host.sideMenuWidth / 2f
        val chatListView = host.chatListView ?: return
        // The -4dp and +28dp terms net to about 24dp below the list's translated top padding plus
        // the topic offset.
        floatingTopicSeparator.translationY = (
            chatListView.translationY +
            host.chatListViewPaddingTop +
            host.floatingTopicViewOffset -
            AndroidUtilities.dp(4) +
            AndroidUtilities.dp(28))
        // Taking ilerp as an inverse lerp from -height to 0, with the result clamped to 0..1: a 40
        // px separator at offset -20 gives 0.5, halving alpha and setting scale to lerp(.5, 1, .5)
        // = 0.75. Offsets at or below -40 give 0, and the view turns invisible.
        val visualAlpha = Utilities.clamp(
            AndroidUtilities.ilerp(
                host.floatingTopicViewOffset,
                -floatingTopicSeparator.height.toFloat(),
                0f
            ), 1f, 0f)
        floatingTopicSeparator.alpha = host.floatingTopicViewAlpha * visualAlpha
        // INVISIBLE rather than GONE keeps the separator laid out, so the height used in the fade
        // formula above stays meaningful.
        floatingTopicSeparator.visibility = if (host.floatingTopicViewAlpha * visualAlpha > 0) View.VISIBLE else View.INVISIBLE
        val lerp = AndroidUtilities.lerp(.5f, 1f, visualAlpha)
        floatingTopicSeparator.scaleX = lerp
        floatingTopicSeparator.scaleY = lerp
    }

    fun hideFloatingTopicView(instant: Boolean) {
        val floatingTopicSeparator = host.floatingTopicSeparator ?: return
        if (floatingTopicSeparator.tag == null) return
        if (!(!host.currentFloatingTopicOnScreen
                && (!host.scrollingFloatingTopic || host.currentFloatingTopIsNotMessage))) {
            return
        }
        floatingTopicSeparator.tag = null
        if (instant) {
            val animator = ValueAnimator.ofFloat(host.floatingTopicViewAlpha, 0f)
            animator.duration = 150
            animator.addUpdateListener { animation ->
                host.floatingTopicViewAlpha = animation.animatedValue as Float
                updateFloatingTopicView()
            }
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    if (animation == host.floatingTopicAnimation) {
                        host.floatingTopicViewAlpha = 0f
                        updateFloatingTopicView()
                        host.floatingTopicAnimation = null
                    }
                }
            })
            animator.startDelay = host.hideDateDelay.toLong()
            host.floatingTopicAnimation = animator
            animator.start()
        } else {
            val floatingTopicAnimation = host.floatingTopicAnimation
            if (floatingTopicAnimation != null) {
                floatingTopicAnimation.cancel()
                host.floatingTopicAnimation = null
            }
            // Snapping goes through updateFloatingTopicView so alpha and visibility are recomputed
            // with the zero factor.
            host.floatingTopicViewAlpha = 0f
            updateFloatingTopicView()
        }
        host.hideDateDelay = 500
    }

    fun onRemoveFromParent() {
        host.setRemovingFromParent(true)
        // A playing video message releases the player entirely; otherwise the chat's video texture
        // view is passed to setTextureView with null for the other arguments.
        val playingMessage = MediaController.getInstance().playingMessageObject
        if (playingMessage != null && playingMessage.isVideo()) {
            MediaController.getInstance().cleanupPlayer(true, true)
        } else {
            MediaController.getInstance().setTextureView(host.videoTextureView, null, null, false)
        }
    }

    val chatActivityEnterView: ChatActivityEnterView? get() = host.chatActivityEnterView

    /**
     * Counts the keyboard as shown only above 20dp of height; a missing content view reads as
     * height 0 and gives false.
     */
    val isKeyboardVisible: Boolean
        get() = (host.contentView?.keyboardHeight ?: 0) > AndroidUtilities.dp(20)
}
