/*
 * Supplies the items of the filters settings screen: three switches, each with an explanatory
 * note, followed by two links to sub-screens. The switches cover the global filter toggle, sharing
 * filters in chats and hiding blocked messages, the last backed by TweaksConfig rather than
 * FiltersConfig. Every checked state and count is read once when createItems runs, so the list
 * shows current values only when it is built again. The links build a new provider and push a
 * HeliSectionActivity on the fragment handed to the click.
 */
package org.sylelin.filters

import android.content.Context
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.tweaks.TweaksConfig
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.Components.IconBackgroundColors
import org.sylelin.ui.HeliSectionActivity
import org.sylelin.ui.HeliSettingItem
import org.sylelin.ui.HeliSettingsProvider

class FiltersSettingsProvider : HeliSettingsProvider {

    override val id = "filters"
    override val titleRes = R.string.HeliFiltersHeader
    override val iconRes = R.drawable.heli_ic_filter
    private val iconColor = IconBackgroundColors.BLUE_DEEP

    override val subtitleRes = R.string.HeliFiltersSectionInfo

    override fun createItems(
        context: Context,
        currentAccount: Int,
        onChanged: () -> Unit
    ): List<HeliSettingItem> {
        val items = ArrayList<HeliSettingItem>()

        items.add(HeliSettingItem.Header(str(R.string.HeliFiltersGeneral)))
        items.add(HeliSettingItem.Check(
            title = str(R.string.HeliFiltersEnabled),
            checked = FiltersConfig.filtersEnabled(),
            onChange = { FiltersConfig.setFiltersEnabled(it) }
        ))
        items.add(HeliSettingItem.Info(str(R.string.HeliFiltersInfo)))
        items.add(HeliSettingItem.Section)

        // Only this toggle calls onChanged, letting the host react once the shared setting
        // changes.
        items.add(HeliSettingItem.Check(
            title = str(R.string.HeliP2AFiltersSharedInChats),
            checked = FiltersConfig.sharedInChats(),
            onChange = { FiltersConfig.setSharedInChats(it); onChanged() }
        ))
        items.add(HeliSettingItem.Info(str(R.string.HeliP2AFiltersSharedInChatsInfo)))
        items.add(HeliSettingItem.Section)

        items.add(HeliSettingItem.Check(
            title = str(R.string.HeliTweakHideBlocked),
            checked = TweaksConfig.hideBlockedMessages(),
            onChange = { TweaksConfig.setHideBlockedMessages(it) }
        ))
        items.add(HeliSettingItem.Info(str(R.string.HeliTweakHideBlockedInfo)))
        items.add(HeliSettingItem.Section)

        // Counts are taken now; a list with three filters formats 3 into the subtitle, which stays
        // fixed until the items are rebuilt.
        val shared = FiltersConfig.filters()
        items.add(HeliSettingItem.Link(
            title = str(R.string.HeliP2AFiltersShared),
            subtitle = LocaleController.formatString(R.string.HeliP2AFiltersCount, shared.size),
            onClick = { f -> openSub(f, SharedFiltersProvider()) }
        ))

        val shadow = FiltersConfig.shadowBanned()
        items.add(HeliSettingItem.Link(
            title = str(R.string.HeliP2AShadowBan),
            subtitle = LocaleController.formatString(R.string.HeliP2AShadowUsers, shadow.size),
            onClick = { f -> openSub(f, ShadowBanProvider()) }
        ))
        items.add(HeliSettingItem.Section)

        return items
    }

    private fun openSub(fragment: BaseFragment, provider: HeliSettingsProvider) {
        // The fragment comes from the Link's click, so the sub-screen opens on top of whatever
        // screen shows these items.
        fragment.presentFragment(HeliSectionActivity(provider))
    }

    private fun str(res: Int): String = LocaleController.getString(res)
}
