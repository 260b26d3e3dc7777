/*
 * Declares the state and callback a premium background component reads from its owner: account
 * services, display flags, the subscription tier list with its current and selected tier, gradient
 * tools and the button container. The current tier, selected index and total gradient height are
 * writable so the component can store them back, and updateButtonText refreshes the button label,
 * with or without animation.
 */
package org.sylelin.ui.premiumpreview

import android.widget.FrameLayout

import java.util.ArrayList

import org.sylelin.messenger.MediaDataController
import org.sylelin.messenger.UserConfig
import org.sylelin.ui.Components.Premium.PremiumGradient
import org.sylelin.ui.Components.Premium.PremiumTierCell
import org.sylelin.ui.PremiumPreviewFragment

interface PremiumBackgroundHost {
    val userConfig: UserConfig
    val mediaDataController: MediaDataController
    val selectAnnualByDefault: Boolean
    val whiteBackground: Boolean
    val forcePremium: Boolean
    val isBusiness: Boolean
    val subscriptionTiers: ArrayList<PremiumPreviewFragment.SubscriptionTier>
    var currentSubscriptionTier: PremiumPreviewFragment.SubscriptionTier?
    var selectedTierIndex: Int
    val dummyTierCell: PremiumTierCell
    val tiersGradientTools: PremiumGradient.PremiumGradientTools
    var totalTiersGradientHeight: Int
    val progressToFull: Float
    val buttonContainer: FrameLayout
    fun updateButtonText(animated: Boolean)
}
