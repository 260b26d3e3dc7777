/*
 * Builds a bottom sheet for one premium feature. At construction it looks the feature up by
 * startType in PremiumPreviewFragment.allFeatures(), stacks a title, a description and a
 * full-width button in a vertical layout, and sets that layout as the sheet's view. A tap on the
 * button leads to openPremium, which closes the sheet and pushes a PremiumPreviewFragment onto
 * fragment, or onto LaunchActivity.lastFragment when no fragment was given. The secondary
 * constructors fill in the account from the fragment or from UserConfig.selectedAccount, and pass
 * false and null for forceAbout and selectedTier.
 */
package org.sylelin.ui.Components.Premium

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.messenger.UserConfig
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.BottomSheet
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.LaunchActivity
import org.sylelin.ui.PremiumPreviewFragment

/**
 * A sheet about one premium feature ([startType], a `PremiumPreviewFragment.PREMIUM_FEATURE_*`): its
 * title and text, and a button that opens the premium preview from [fragment] (or the app's top screen).
 */
open class PremiumFeatureBottomSheet(
    @JvmField val fragment: BaseFragment?,
    context: Context?,
    @JvmField val currentAccount: Int,
    @JvmField val onlySelectedType: Boolean,
    @JvmField val startType: Int,
    @JvmField val forceAbout: Boolean,
    @JvmField val selectedTier: PremiumPreviewFragment.SubscriptionTier?,
    resourcesProvider: Theme.ResourcesProvider? = fragment?.resourceProvider,
) : BottomSheet(context ?: LaunchActivity.instance!!, false, resourcesProvider) {

    /**
     * Takes the context and account from fragment. With no fragment the context is null, so the
     * primary constructor falls back to LaunchActivity.instance, and the account is
     * UserConfig.selectedAccount.
     */
    constructor(fragment: BaseFragment?, startType: Int, onlySelectedType: Boolean) :
        this(fragment, fragment?.context, fragment?.currentAccount ?: UserConfig.selectedAccount, onlySelectedType, startType, false, null)

    constructor(context: Context, startType: Int, onlySelectedType: Boolean, resourcesProvider: Theme.ResourcesProvider?) :
        this(null, context, UserConfig.selectedAccount, onlySelectedType, startType, false, null, resourcesProvider)

    /**
     * Assigned once in init, after the two text rows are added.
     */
    @JvmField val buttonView: TextView

    init {
        // A startType with no matching feature leaves feature null, and both text rows then fall
        // back to the general premium preview title and subtitle.
        val feature = PremiumPreviewFragment.allFeatures().firstOrNull { it.type == startType }
        val layout = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val pad = AndroidUtilities.dp(20)
        layout.addView(TextView(context).apply {
            text = feature?.title ?: LocaleController.getString(R.string.PremiumPreviewTitle)
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f)
            setTextColor(getThemedColor(Theme.key_dialogTextBlack))
            gravity = Gravity.CENTER
            // The title has 20dp on three sides but only 8dp below, so the description sits close
            // under it; the description's own 20dp bottom padding spaces it from the button.
            setPadding(pad, pad, pad, AndroidUtilities.dp(8))
        })
        layout.addView(TextView(context).apply {
            text = feature?.description ?: LocaleController.getString(R.string.PremiumPreviewSubtitle)
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
            setTextColor(getThemedColor(Theme.key_dialogTextGray))
            gravity = Gravity.CENTER
            setPadding(pad, 0, pad, pad)
        })
        buttonView = TextView(context).apply {
            text = LocaleController.getString(R.string.SubscribeToPremiumNoPrice)
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
            setTextColor(getThemedColor(Theme.key_featuredStickers_buttonText))
            setBackgroundColor(getThemedColor(Theme.key_featuredStickers_addButton))
            gravity = Gravity.CENTER
            // The listener runs openPremium, which reads fragment at click time, not at
            // construction.
            setOnClickListener { openPremium() }
        }
        // The button has a fixed 48dp height and the full width less the same 20dp side margins
        // the texts use.
        layout.addView(buttonView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(48)).apply {
            leftMargin = pad; rightMargin = pad
        })
        setCustomView(layout)
    }

    /** Closes the sheet and opens the premium preview, telling it which feature led there. */
    private fun openPremium() {
        // With neither fragment nor a last fragment, the click does nothing and the sheet stays
        // open.
        val target = fragment ?: LaunchActivity.lastFragment ?: return
        dismiss()
        // featureTypeToServerString turns startType into the string the preview screen is built
        // with.
        target.presentFragment(PremiumPreviewFragment(PremiumPreviewFragment.featureTypeToServerString(startType)))
    }
}
