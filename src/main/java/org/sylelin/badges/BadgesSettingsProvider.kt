/*
 * Supplies the Badges settings page: a link row and an info row. The link row shows the account
 * owner's selected badge (its title, or its kind when it has none) and opens the picker. While the
 * page is open it observes the badges-loaded notification and rebuilds through onChanged, so a
 * pick, which refetches the feed, appears on the page. onScreenClosed drops both the observer and
 * the callback.
 */
package org.sylelin.badges

import android.content.Context
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.NotificationCenter
import org.sylelin.messenger.R
import org.sylelin.messenger.UserConfig
import org.sylelin.ui.HeliSettingItem
import org.sylelin.ui.HeliSettingsProvider

/** The Badges page the Appearance page links to: the signed-in user's badge, chosen in [HeliBadgePicker]. */
class BadgesSettingsProvider : HeliSettingsProvider {
    override val id = "badges"
    override val titleRes = R.string.HeliBadgeSectionTitle
    override val subtitleRes = R.string.HeliBadgeSectionInfo
    override val iconRes = R.drawable.heli_solar_medal

    /** The open page's refresh: the feed fetched again after a pick rebuilds the page, so its row shows the picked badge. */
    private var pageChanged: (() -> Unit)? = null
    /**
     * Ignores the notification's id, account and arguments, so any feed load refreshes the open
     * page.
     */
    private val feedLoaded = NotificationCenter.NotificationCenterDelegate { _, _, _ -> pageChanged?.invoke() }

    override fun createItems(context: Context, accountId: Int, onChanged: () -> Unit): List<HeliSettingItem> {
        pageChanged = onChanged
        NotificationCenter.getGlobalInstance().addObserver(feedLoaded, NotificationCenter.heliBadgesDidLoad)
        val self = UserConfig.getInstance(accountId).clientUserId
        // Reading the selection also starts a background fetch when the feed is stale.
        val selected = SylelinBadgesController.getInstance().getSelectedGrant(self)
        return listOf(
            HeliSettingItem.Link(LocaleController.getString(R.string.HeliBadgePickerTitle), value = selected?.let { it.title ?: it.kind }, onClick = { fragment ->
                val activity = fragment.parentActivity
                if (activity != null) HeliBadgePicker.create(activity, self, fragment.resourceProvider)?.let { fragment.showDialog(it) }
            }),
            HeliSettingItem.Info(LocaleController.getString(R.string.HeliBadgeSectionInfo)),
        )
    }

    override fun onScreenClosed() {
        NotificationCenter.getGlobalInstance().removeObserver(feedLoaded, NotificationCenter.heliBadgesDidLoad)
        pageChanged = null
    }
}
