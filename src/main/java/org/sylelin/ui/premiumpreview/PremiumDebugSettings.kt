/*
 * Shows and hides a GL icon settings panel as an overlay on the host. open builds a scrolling
 * panel, stores it in the host's settingsOverlay, attaches it at the current content offset and
 * slides it up; closeSetting slides it down and detaches it once that animation ends. The
 * settingsOverlay field gates both calls.
 */
package org.sylelin.ui.premiumpreview

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.widget.FrameLayout
import android.widget.ScrollView

import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.BuildVars
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Components.Premium.GLIcon.GLIconRenderer
import org.sylelin.ui.GLIconSettingsView

object PremiumDebugSettings {

    fun open(host: PremiumPreviewHost, context: Context, glIconRenderer: GLIconRenderer?) {
        // A second open while a panel is shown does nothing.
        if (host.settingsOverlay != null) return
        // Only debug private builds get the panel.
        if (BuildVars.DEBUG_PRIVATE_VERSION) {
            val frameLayout = FrameLayout(context)
            val scrollView = ScrollView(context)
            scrollView.addView(GLIconSettingsView(context, glIconRenderer))
            frameLayout.addView(scrollView)
            frameLayout.setBackgroundColor(Theme.getColor(Theme.key_dialogBackground))
            host.settingsOverlay = frameLayout
            host.attachSettingsOverlay(frameLayout, host.currentContentYOffset)
            // Starts 1000 dp below its place, then slides up over 300 ms.
            frameLayout.translationY = AndroidUtilities.dp(1000).toFloat()
            frameLayout.animate().translationY(1f).setDuration(300)
        }
    }

    fun closeSetting(host: PremiumPreviewHost) {
        // Nothing to close when no panel is shown.
        val settingsOverlay = host.settingsOverlay ?: return
        settingsOverlay.animate().translationY(AndroidUtilities.dp(1000).toFloat()).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Clearing the field after detaching lets a later open build a fresh panel.
                host.settingsOverlay?.let { host.detachSettingsOverlay(it) }
                host.settingsOverlay = null
                super.onAnimationEnd(animation)
            }
        })
    }
}
