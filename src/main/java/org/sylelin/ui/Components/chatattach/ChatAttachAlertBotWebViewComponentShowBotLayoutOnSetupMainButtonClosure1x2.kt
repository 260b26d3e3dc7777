/*
 * Swaps the bot main button and the buttons row when the main button is shown or hidden. At the
 * start, the incoming view becomes visible at alpha 0 so the animation can fade it in. At the end,
 * the outgoing view is set to GONE. Each cached bot layout gets a measure offset of 36dp while the
 * button is shown and 0 once it is hidden. The closure's animator reference is cleared only if it
 * still points to this animation.
 */
package org.sylelin.ui.Components.chatattach

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.modules.mini_apps.MiniApps
import org.sylelin.ui.NullCheckReporter

/**
 * Animator listener for bot main-button visibility transitions.
 * Owns no mutable component state; all fields come from [BotHost].
 */
class ChatAttachAlertBotWebViewComponentShowBotLayoutOnSetupMainButtonClosure1x2(
    private val isVisible: Boolean,
    private val component: ChatAttachAlertBotWebViewComponent,
    private val showBotLayoutListener: ChatAttachAlertBotWebViewComponentShowBotLayoutClosure,
) : AnimatorListenerAdapter() {

    /**
     * When showing, the offset is applied at the start so layouts leave room for the button during
     * the fade-in. When hiding, the offset stays until the end.
     */
    override fun onAnimationStart(animation: Animator) {
        if (isVisible) {
            component.botMainButtonTextView?.alpha = 0f
            component.botMainButtonTextView?.visibility = View.VISIBLE
            val dy = AndroidUtilities.dp(36)

            for (a in 0 until component.botAttachLayouts.size()) {
                val layout = component.botAttachLayouts.valueAt(a) ?: run {
                    NullCheckReporter.report("Required value was null.")
                    return
                }
                MiniApps.botAttachSetMeasureOffsetY(layout, dy)
            }
        } else {
            component.buttonsRecyclerViewWrapper?.alpha = 0f
            component.buttonsRecyclerViewWrapper?.visibility = View.VISIBLE
        }
    }

    /**
     * The outgoing view is hidden only at the end, so it stays on screen while it fades out.
     */
    override fun onAnimationEnd(animation: Animator) {
        if (!isVisible) {
            component.botMainButtonTextView?.visibility = View.GONE
        } else {
            component.buttonsRecyclerViewWrapper?.visibility = View.GONE
        }

        // For example, a visible button gives 36dp converted to pixels, and a hidden one gives 0.
        val dy = if (isVisible) AndroidUtilities.dp(36) else 0

        for (a in 0 until component.botAttachLayouts.size()) {
            val layout = component.botAttachLayouts.valueAt(a) ?: run {
                NullCheckReporter.report("Required value was null.")
                return
            }
            MiniApps.botAttachSetMeasureOffsetY(layout, dy)
        }

        // If a newer animator has replaced this one, that newer reference is kept.
        if (showBotLayoutListener.botButtonAnimator == animation) {
            showBotLayoutListener.botButtonAnimator = null
        }
    }
}
