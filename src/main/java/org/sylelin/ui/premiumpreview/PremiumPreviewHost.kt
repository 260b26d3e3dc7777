/*
 * Lets settings code attach, track and remove one overlay panel on its host.
 */
package org.sylelin.ui.premiumpreview

import android.widget.FrameLayout

interface PremiumPreviewHost {
    val currentContentYOffset: Int
    var settingsOverlay: FrameLayout?
    fun attachSettingsOverlay(overlay: FrameLayout, offset: Int)
    fun detachSettingsOverlay(overlay: FrameLayout)
}
