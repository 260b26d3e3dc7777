package org.sylelin.badges

import android.content.Context
import org.sylelin.messenger.LocaleController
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

    override fun createItems(context: Context, accountId: Int, onChanged: () -> Unit): List<HeliSettingItem> {
        val self = UserConfig.getInstance(accountId).clientUserId
        val selected = SylelinBadgesController.getInstance().getSelectedGrant(self)
        return listOf(
            HeliSettingItem.Link(LocaleController.getString(R.string.HeliBadgePickerTitle), value = selected?.let { it.title ?: it.kind }, onClick = { fragment ->
                val activity = fragment.parentActivity
                if (activity != null) HeliBadgePicker.create(activity, self, fragment.resourceProvider)?.let { fragment.showDialog(it) }
            }),
            HeliSettingItem.Info(LocaleController.getString(R.string.HeliBadgeSectionInfo)),
        )
    }
}
