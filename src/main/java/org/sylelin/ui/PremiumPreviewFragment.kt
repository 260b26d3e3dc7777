/*
 * Builds the premium preview screen and acts as the host that BackgroundView and the list code
 * read their state from. onFragmentCreate splits the features into the main and "more" lists,
 * loads the cached promo's periods as tiers and numbers the rows. createView then builds the
 * action bar, the shared BackgroundView, the list and the bottom buy button. A later promo arrives
 * through the notification observer, which rebuilds the tiers and refreshes the head and the
 * button. The row indices are shared state: the adapter maps each position to a cell kind and a
 * feature by comparing it with them, so they must be recomputed whenever the feature lists change.
 */
package org.sylelin.ui

import android.content.Context
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.Locale
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.BuildVars
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.MediaDataController
import org.sylelin.messenger.R
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Cells.HeaderCell
import org.sylelin.ui.Cells.ShadowSectionCell
import org.sylelin.ui.Cells.TextCell
import org.sylelin.ui.Cells.TextInfoPrivacyCell
import org.sylelin.ui.Components.LayoutHelper
import org.sylelin.ui.Components.Premium.GLIcon.GLIconRenderer
import org.sylelin.ui.Components.Premium.PremiumGradient
import org.sylelin.ui.Components.Premium.PremiumTierCell
import org.sylelin.ui.Components.RecyclerListView
import org.sylelin.ui.premiumpreview.BackgroundView
import org.sylelin.ui.premiumpreview.PremiumBackgroundHost
import org.sylelin.ui.premiumpreview.PremiumDebugSettings
import org.sylelin.ui.premiumpreview.PremiumListHost
import org.sylelin.ui.premiumpreview.PremiumPreviewHost

/**
 * The premium preview: a head with the subscription periods ([BackgroundView]), the list of premium
 * features and a buy button. [source] tells where it was opened from.
 */
class PremiumPreviewFragment @JvmOverloads constructor(
    @JvmField val source: String? = null,
    override val isBusiness: Boolean = false,
) : BaseFragment(), PremiumPreviewHost, PremiumListHost, PremiumBackgroundHost {

    /** One premium feature row. */
    class PremiumFeatureData(@JvmField val type: Int, @JvmField val icon: Int, @JvmField val title: String, @JvmField val description: String)

    /** One subscription period offered by the server. */
    class SubscriptionTier(@JvmField val subscriptionOption: TLRPC.TL_premiumSubscriptionOption) {
        val months: Int get() = subscriptionOption.months
        /**
         * The amount is divided by 100 and printed with two decimals and the currency after it,
         * e.g. amount 499 with "USD" gives "4.99 USD". Locale.US keeps the decimal separator a dot
         * whatever the device language is; a null currency leaves only the number and a trailing
         * space.
         */
        val formattedPrice: String
            get() = String.format(Locale.US, "%.2f %s", subscriptionOption.amount / 100.0, subscriptionOption.currency ?: "")
    }

    override val premiumFeatures = ArrayList<PremiumFeatureData>()
    override val morePremiumFeatures = ArrayList<PremiumFeatureData>()
    override var firstViewHeight = 0
    override var clientUserFull: TLRPC.UserFull? = null
    override val whiteBackground = false
    override val forcePremium = false
    override val selectAnnualByDefault = true
    override var premiumPromo: TLRPC.TL_help_premiumPromo? = null
    override val resourcesProvider: Theme.ResourcesProvider? get() = resourceProvider
    override val gradientPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    override val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    override val gradientMatrix = Matrix()
    /**
     * Built on first use from the theme's two premium gradient colours, running vertically from y
     * 0 to y 100 and clamped to the end colours beyond that span.
     */
    override val gradientShader: Shader by lazy {
        LinearGradient(0f, 0f, 0f, 100f, getThemedColor(Theme.key_premiumGradient1), getThemedColor(Theme.key_premiumGradient2), Shader.TileMode.CLAMP)
    }
    override val isLandscapeMode: Boolean get() = AndroidUtilities.displaySize.x > AndroidUtilities.displaySize.y
    /**
     * Both heights are 0 until createView has made backgroundView and it has been measured.
     */
    override val totalGradientHeight: Int get() = backgroundView?.measuredHeight ?: 0
    override fun backgroundMeasuredHeight(): Int = backgroundView?.measuredHeight ?: 0

    override val mediaDataController: MediaDataController get() = MediaDataController.getInstance(currentAccount)
    override val subscriptionTiers = ArrayList<SubscriptionTier>()
    override var currentSubscriptionTier: SubscriptionTier? = null
    /**
     * -1 means no tier is selected; currentSubscriptionTier stays null until one is chosen, and
     * the button then shows the text without a price.
     */
    override var selectedTierIndex = -1
    /**
     * Made on first read with context!!, so the first read must come after the fragment has a
     * context, or it throws.
     */
    override val dummyTierCell: PremiumTierCell by lazy { PremiumTierCell(context!!) }
    override val tiersGradientTools = PremiumGradient.PremiumGradientTools(Theme.key_premiumGradient1, Theme.key_premiumGradient2)
    override var totalTiersGradientHeight = 0
    override val progressToFull: Float get() = 0f
    /**
     * Assigned in createView before buttonView, so any code that passes the buttonView null check
     * finds this initialized.
     */
    override lateinit var buttonContainer: FrameLayout

    override var settingsOverlay: FrameLayout? = null
    /**
     * Content starts below the action bar; this is 0 while there is no action bar.
     */
    override val currentContentYOffset: Int get() = actionBar?.measuredHeight ?: 0
    private var contentView: FrameLayout? = null
    private val glIconRenderer = GLIconRenderer()

    /**
     * Row indices for the adapter, filled by updateRows; -1 marks a row that is not in the list,
     * and no list position ever equals it.
     */
    override var rowCount = 0
    override var paddingRow = -1
    override var featuresStartRow = -1
    override var featuresEndRow = -1
    override var sectionRow = -1
    override var moreHeaderRow = -1
    override var moreFeaturesStartRow = -1
    override var moreFeaturesEndRow = -1
    override var showAdsHeaderRow = -1
    override var showAdsRow = -1
    override var helpUsRow = -1
    override var privacyRow = -1
    override var lastPaddingRow = -1
    override var statusRow = -1

    @JvmField var backgroundView: BackgroundView? = null
    @JvmField var listView: RecyclerListView? = null
    @JvmField var buttonView: TextView? = null

    override fun onFragmentCreate(): Boolean {
        // The features must be split before updateRows, which reads the sizes of both lists.
        fillFeatures()
        premiumPromo = mediaDataController.getPremiumPromo()
        // Uses whatever promo is already cached; with none, there are no tiers until the observer
        // fires.
        premiumPromo?.period_options?.forEach { subscriptionTiers.add(SubscriptionTier(it)) }
        updateRows()
        // Registered here and removed in onFragmentDestroy; promoObserver is set up during
        // construction, so it already exists at this point.
        notificationCenter.addObserver(promoObserver, org.sylelin.messenger.NotificationCenter.premiumPromoUpdated)
        return super.onFragmentCreate()
    }

    /** The promo came: its periods become the tiers. */
    private val promoObserver = org.sylelin.messenger.NotificationCenter.NotificationCenterDelegate { _, _, _ ->
        premiumPromo = mediaDataController.getPremiumPromo()
        // Cleared first so that each update replaces the tiers instead of appending duplicates.
        subscriptionTiers.clear()
        premiumPromo?.period_options?.forEach { subscriptionTiers.add(SubscriptionTier(it)) }
        // Both calls are no-ops before createView has run, because backgroundView and buttonView
        // are still null.
        backgroundView?.updateTiers()
        updateButtonText(false)
    }

    override fun onFragmentDestroy() {
        // Must match the registration in onFragmentCreate, so no update reaches a destroyed
        // fragment.
        notificationCenter.removeObserver(promoObserver, org.sylelin.messenger.NotificationCenter.premiumPromoUpdated)
        super.onFragmentDestroy()
    }

    private fun fillFeatures() {
        premiumFeatures.clear()
        morePremiumFeatures.clear()
        for (feature in allFeatures()) {
            // Only these two types count as business features. The list that matches the screen's
            // mode gets its own kind of features and the other list gets the rest: with isBusiness
            // false, download speed and animated emoji are main, and quick replies and rich editor
            // go to "more".
            val businessFeature = feature.type == PREMIUM_FEATURE_BUSINESS_QUICK_REPLIES || feature.type == PREMIUM_FEATURE_RICH_EDITOR
            (if (businessFeature == isBusiness) premiumFeatures else morePremiumFeatures).add(feature)
        }
    }

    /**
     * Numbers the rows in order; each end index is exclusive. With 2 main and 2 more features:
     * padding 0, features 1 until 3, section 3, more header 4, more features 5 until 7, privacy 7,
     * last padding 8, rowCount 9.
     */
    private fun updateRows() {
        rowCount = 0
        paddingRow = rowCount++
        featuresStartRow = rowCount
        rowCount += premiumFeatures.size
        featuresEndRow = rowCount
        sectionRow = rowCount++
        moreHeaderRow = rowCount++
        moreFeaturesStartRow = rowCount
        rowCount += morePremiumFeatures.size
        moreFeaturesEndRow = rowCount
        privacyRow = rowCount++
        lastPaddingRow = rowCount++
    }

    override fun createView(context: Context): View {
        actionBar?.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar?.setTitle(LocaleController.getString(if (isBusiness) R.string.PremiumBusinessTitle else R.string.PremiumPreviewTitle))
        actionBar?.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) {
                // onBackPressed(true) closes an open debug settings overlay and returns false, so
                // the back arrow then closes only the overlay and leaves the screen open.
                if (id == -1 && onBackPressed(true)) finishFragment()
            }
        })
        val frame = FrameLayout(context)
        frame.setBackgroundColor(getThemedColor(Theme.key_windowBackgroundGray))
        contentView = frame
        backgroundView = BackgroundView(context, this).also { it.setData() }
        // A long press on the head's title opens the debug settings. The returned flag reports the
        // press as consumed only in private debug builds.
        backgroundView!!.titleView.setOnLongClickListener {
            PremiumDebugSettings.open(this, context, glIconRenderer)
            BuildVars.DEBUG_PRIVATE_VERSION
        }
        val list = RecyclerListView(context)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = Adapter(context)
        listView = list
        // The 68 dp bottom margin equals the height of the button container, so the list's last
        // rows are not hidden behind the button.
        frame.addView(list, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT.toFloat(), Gravity.TOP, 0f, 0f, 0f, 68f))

        buttonContainer = FrameLayout(context)
        buttonContainer.setBackgroundColor(getThemedColor(Theme.key_windowBackgroundWhite))
        val button = TextView(context)
        button.gravity = Gravity.CENTER
        button.textSize = 14f
        button.setTextColor(getThemedColor(Theme.key_featuredStickers_buttonText))
        button.setBackgroundColor(getThemedColor(Theme.key_featuredStickers_addButton))
        buttonView = button
        buttonContainer.addView(button, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 48f, Gravity.CENTER, 16f, 0f, 16f, 0f))
        frame.addView(buttonContainer, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 68f, Gravity.BOTTOM, 0f, 0f, 0f, 0f))
        // Called after buttonView exists, so the first text is set before the screen shows.
        updateButtonText(false)
        fragmentView = frame
        return frame
    }

    override fun updateButtonText(animated: Boolean) {
        // Before createView there is no button, and nothing happens.
        val button = buttonView ?: return
        // Premium users get no buy button at all, unless forcePremium is set, which is always
        // false here.
        if (userConfig.isPremium && !forcePremium) {
            buttonContainer.visibility = View.GONE
            return
        }
        // Without a chosen tier the button shows the text without a price; otherwise the tier's
        // formatted price is placed in the text.
        val tier = currentSubscriptionTier
        button.text = if (tier == null) LocaleController.getString(R.string.SubscribeToPremiumNoPrice)
        else LocaleController.formatString(R.string.SubscribeToPremium, tier.formattedPrice)
    }

    /**
     * The overlay fills the content view, pushed down by offset pixels from the top; with no
     * content view yet, nothing is added.
     */
    override fun attachSettingsOverlay(overlay: FrameLayout, offset: Int) {
        contentView?.addView(overlay, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT).also { it.topMargin = offset })
    }

    override fun detachSettingsOverlay(overlay: FrameLayout) {
        contentView?.removeView(overlay)
    }

    /**
     * While a settings overlay is open, back never leaves the screen: when back is actually
     * invoked, it closes the setting and returns false.
     */
    override fun onBackPressed(invoked: Boolean): Boolean {
        if (settingsOverlay != null) {
            if (invoked) PremiumDebugSettings.closeSetting(this)
            return false
        }
        return super.onBackPressed(invoked)
    }

    private inner class Adapter(private val context: Context) : RecyclerListView.SelectionAdapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int = rowCount
        /**
         * No row reacts to taps or shows a selection.
         */
        override fun isEnabled(holder: RecyclerView.ViewHolder): Boolean = false

        /**
         * Kinds of view: 0 is the head, 1 a shadow separator, 2 a header, 3 the terms text, and 4
         * a feature row. Feature positions fall through to the else branch because none of the
         * named rows match them.
         */
        override fun getItemViewType(position: Int): Int = when (position) {
            paddingRow -> 0
            sectionRow, lastPaddingRow -> 1
            moreHeaderRow -> 2
            privacyRow -> 3
            else -> 4
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view: View = when (viewType) {
                // There is only one backgroundView. It is taken out of any earlier parent before
                // it is reused, because Android refuses to add a view that still has a parent.
                0 -> (backgroundView!!.parent as? ViewGroup)?.let { it.removeView(backgroundView); backgroundView!! } ?: backgroundView!!
                1 -> ShadowSectionCell(context)
                2 -> HeaderCell(context)
                3 -> TextInfoPrivacyCell(context)
                else -> TextCell(context).also { it.setBackgroundColor(getThemedColor(Theme.key_windowBackgroundWhite)) }
            }
            if (viewType == 0) view.setBackgroundColor(getThemedColor(Theme.key_windowBackgroundWhite))
            // Every row takes the full width and its own height, the head included.
            view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            return RecyclerListView.Holder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val view = holder.itemView
            when {
                // The position minus the range start gives the index in the list, e.g. position 2
                // with start 1 binds premiumFeatures[1].
                position in featuresStartRow until featuresEndRow -> bindFeature(view as TextCell, premiumFeatures[position - featuresStartRow])
                position in moreFeaturesStartRow until moreFeaturesEndRow -> bindFeature(view as TextCell, morePremiumFeatures[position - moreFeaturesStartRow])
                // The "more" header names the other mode: a business screen labels its extra
                // features with the premium title, and a premium screen labels them with the
                // business title.
                position == moreHeaderRow -> (view as HeaderCell).setText(LocaleController.getString(if (isBusiness) R.string.PremiumPreviewTitle else R.string.PremiumBusinessTitle))
                position == privacyRow -> (view as TextInfoPrivacyCell).setText(LocaleController.getString(R.string.PremiumPreviewTerms))
            }
        }

        private fun bindFeature(cell: TextCell, feature: PremiumFeatureData) {
            cell.setTextAndIcon(feature.title, feature.icon, true)
            cell.setSubtitle(feature.description)
        }
    }

    companion object {
        const val PREMIUM_FEATURE_DOWNLOAD_SPEED = 2
        const val PREMIUM_FEATURE_ANIMATED_EMOJI = 11
        const val PREMIUM_FEATURE_BUSINESS_QUICK_REPLIES = 31
        const val PREMIUM_FEATURE_RICH_EDITOR = 43

        /** Every premium feature the app describes, in the preview's order. */
        @JvmStatic
        fun allFeatures(): List<PremiumFeatureData> = listOf(
            PremiumFeatureData(PREMIUM_FEATURE_DOWNLOAD_SPEED, 0, LocaleController.getString(R.string.PremiumFeatureDownloadSpeed), LocaleController.getString(R.string.PremiumFeatureDownloadSpeedInfo)),
            PremiumFeatureData(PREMIUM_FEATURE_ANIMATED_EMOJI, 0, LocaleController.getString(R.string.PremiumFeatureAnimatedEmoji), LocaleController.getString(R.string.PremiumFeatureAnimatedEmojiInfo)),
            PremiumFeatureData(PREMIUM_FEATURE_BUSINESS_QUICK_REPLIES, 0, LocaleController.getString(R.string.PremiumFeatureQuickReplies), LocaleController.getString(R.string.PremiumFeatureQuickRepliesInfo)),
            PremiumFeatureData(PREMIUM_FEATURE_RICH_EDITOR, 0, LocaleController.getString(R.string.PremiumFeatureRichEditor), LocaleController.getString(R.string.PremiumFeatureRichEditorInfo)),
        )

        /** The name the server's promo uses for a feature type (its video section), or null. */
        @JvmStatic
        fun featureTypeToServerString(type: Int): String? = when (type) {
            PREMIUM_FEATURE_DOWNLOAD_SPEED -> "faster_download"
            PREMIUM_FEATURE_ANIMATED_EMOJI -> "animated_emoji"
            PREMIUM_FEATURE_BUSINESS_QUICK_REPLIES -> "quick_replies"
            PREMIUM_FEATURE_RICH_EDITOR -> "rich_editor"
            else -> null
        }
    }
}
