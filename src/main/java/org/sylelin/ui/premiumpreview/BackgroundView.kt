/*
 * A vertical column of title, two subtitle slots and a tier list, all driven by
 * PremiumBackgroundHost. setData fills everything without animation, while updateText later
 * animates only a changed subtitle. updateTiers rebuilds the cells and writes the chosen index,
 * the chosen tier and the tiers' total height back into host. Colours are read from the default
 * theme once, at construction.
 */
package org.sylelin.ui.premiumpreview

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Components.LayoutHelper
import org.sylelin.ui.Components.Premium.PremiumTierCell

/** Head of the premium screen: title, a subtitle that changes with the account's state, and the subscription periods. */
class BackgroundView(context: Context, private val host: PremiumBackgroundHost) : LinearLayout(context) {
    @JvmField val titleView = TextView(context)
    /** Two subtitle views take turns, so a new text can come in while the old one goes. */
    private val subtitleViews = arrayOf(TextView(context), TextView(context))
    private var subtitleIndex = 0
    @JvmField val tierListView = LinearLayout(context)

    init {
        orientation = VERTICAL
        titleView.textSize = 20f
        titleView.gravity = Gravity.CENTER
        titleView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText))
        addView(titleView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 16, 24, 16, 8))
        for (v in subtitleViews) {
            v.textSize = 14f
            v.gravity = Gravity.CENTER
            v.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText))
            addView(v, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 16, 0, 16, 16))
        }
        // Only one slot takes layout space until updateText first swaps them.
        subtitleViews[1].visibility = View.GONE
        tierListView.orientation = VERTICAL
        addView(tierListView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 16, 0, 16, 16))
    }

    /** The subtitle for the account's current state. */
    private fun subtitleText(): String = when {
        host.isBusiness -> LocaleController.getString(R.string.PremiumBusinessSubtitle)
        // Business is checked first; forcePremium makes a premium account see the preview subtitle
        // instead of the subscribed one.
        host.userConfig.isPremium && !host.forcePremium -> LocaleController.getString(R.string.PremiumSubscribedSubtitle)
        else -> LocaleController.getString(R.string.PremiumPreviewSubtitle)
    }

    fun setData() {
        titleView.text = LocaleController.getString(if (host.isBusiness) R.string.PremiumBusinessTitle else R.string.PremiumPreviewTitle)
        // Written straight into the current slot, so a following updateText finds the same text
        // and returns without animating.
        subtitleViews[subtitleIndex].text = subtitleText()
        updateTiers()
    }

    /** Swaps the subtitle for the current state's text; the outgoing view slides away and hides. */
    fun updateText() {
        val text = subtitleText()
        val old = subtitleViews[subtitleIndex]
        if (old.text?.toString() == text) return
        subtitleIndex = 1 - subtitleIndex
        val next = subtitleViews[subtitleIndex]
        next.text = text
        next.visibility = View.VISIBLE
        // The new text starts transparent in the other slot and fades in over 200 ms, while the
        // old one fades out and rises by half its height.
        next.alpha = 0f
        next.animate().alpha(1f).setDuration(200).start()
        old.animate().alpha(0f).translationY(-old.height / 2f).setDuration(200)
            .setListener(BackgroundViewUpdateTextClosure2(old, this)).start()
    }

    /** One cell per subscription period; the chosen one is checked and drives the buy button. */
    fun updateTiers() {
        tierListView.removeAllViews()
        val tiers = host.subscriptionTiers
        if (host.selectedTierIndex !in tiers.indices) {
            // Example: with tiers of 1 and 12 months and annual preferred, index 1 is selected.
            // With no 12-month tier, indexOfFirst gives -1, which is coerced to 0. An index left
            // out of range after the list shrank is reselected the same way.
            host.selectedTierIndex = if (host.selectAnnualByDefault) tiers.indexOfFirst { it.months == 12 }.coerceAtLeast(0) else 0
        }
        // An empty list leaves index 0 and a null current tier.
        host.currentSubscriptionTier = tiers.getOrNull(host.selectedTierIndex)
        for ((i, tier) in tiers.withIndex()) {
            val cell = PremiumTierCell(context)
            cell.bind(tier, i != tiers.size - 1)
            cell.setChecked(i == host.selectedTierIndex)
            cell.setOnClickListener {
                host.selectedTierIndex = i
                host.currentSubscriptionTier = tier
                // Every child is a PremiumTierCell, since the list was emptied before the cells
                // were added, so the cast holds; one click rechecks all of them.
                for (j in 0 until tierListView.childCount) (tierListView.getChildAt(j) as PremiumTierCell).setChecked(j == i)
                host.updateButtonText(true)
            }
            tierListView.addView(cell)
        }
        host.dummyTierCell.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        // Assumes every cell is as tall as the dummy: for example, 64 px × 3 tiers = 192 px.
        host.totalTiersGradientHeight = host.dummyTierCell.measuredHeight * tiers.size
        // Uses the same premium test as the subtitle, so a subscribed account without forcePremium
        // sees no tiers.
        tierListView.visibility = if (tiers.isEmpty() || (host.userConfig.isPremium && !host.forcePremium)) View.GONE else View.VISIBLE
    }
}
