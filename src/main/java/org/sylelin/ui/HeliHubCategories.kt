/*
 * Supplies the hub's fixed content as plain lists built anew on each call: a centred header with
 * the app's name and version, the category pages, one link and the donation addresses. A Category
 * is matched to a registered provider by its id, and the order of the list is the order of the
 * pages.
 */
package org.sylelin.ui

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.TextView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.BuildVars
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.messenger.browser.Browser
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.Theme

/** What the settings hub lists: its header, the category pages in order, the links and the donation addresses. */
object HeliHubCategories {

    /** A page of the hub, shown when a provider with this [id] is registered. */
    class Category(val id: String, val iconRes: Int)

    class HubLink(val iconRes: Int, private val titleRes: Int, val value: String?, private val url: String) {
        /**
         * The title is resolved with the given context, so it follows that context's locale.
         */
        fun title(context: Context): String = context.getString(titleRes)
        fun open(fragment: BaseFragment) {
            // The link opens through the fragment's activity; since url is private, callers can
            // only open it, never read it.
            Browser.openUrl(fragment.parentActivity, url)
        }
    }

    class DonationAddress(val iconRes: Int, val network: String, val address: String) {
        /** The address cut to its first 6 and last 4 characters. */
        val shortAddress: String
            get() = if (address.length <= 12) address else address.take(6) + "…" + address.takeLast(4)
    }

    /** The app's name and version above the categories. */
    fun header(context: Context): View? = TextView(context).apply {
        // The theme colour is read when the header is built, so a header made before a theme
        // change keeps the old colour.
        text = LocaleController.getString(R.string.AppName) + " " + BuildVars.SYLELIN_VERSION
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
        setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText))
        gravity = Gravity.CENTER
        setPadding(0, AndroidUtilities.dp(16f), 0, AndroidUtilities.dp(8f))
    }

    /**
     * A new list on every call, so callers never share one.
     */
    fun categories(): List<Category> = listOf(
        Category("general", R.drawable.heli_solar_widget),
        Category("appearance", R.drawable.heli_solar_brush),
        Category("ghost", R.drawable.heli_solar_ghost),
        Category("keeper", R.drawable.heli_solar_incognito),
        Category("customization", R.drawable.heli_solar_pallete),
        Category("filters", R.drawable.heli_solar_filter),
        Category("search", R.drawable.heli_solar_magnifier),
        Category("plugins", R.drawable.heli_solar_widget_add),
        Category("packages", R.drawable.heli_solar_box),
        Category("diagnostics", R.drawable.heli_solar_pulse),
    )

    fun links(): List<HubLink> = listOf(
        HubLink(R.drawable.heli_solar_megaphone, R.string.HeliLinkChannel, "@example_channel", "https://t.me/example_channel"),
    )

    /** Placeholder addresses: the project's own are not part of the source. */
    fun donations(): List<DonationAddress> = listOf(
        DonationAddress(R.drawable.heli_ic_mod_gifts, "TON", "donation-address-ton.example"),
        DonationAddress(R.drawable.heli_ic_mod_stars, "USDT", "donation-address-usdt.example"),
    )
}
