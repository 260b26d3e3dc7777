/*
 * Builds the settings rows for the side menu layout and turns actions on those rows into writes to
 * MenuExtrasConfig for the given account. createItems lays out several groups in order: the
 * general card, the reorderable block of enabled items and dividers in stored order, an
 * add-divider row, and the hidden items. Most click handlers write the config and then call
 * onChanged. When rows in the block are dragged, onReorder maps them back to items by their
 * displayed title. That makes labelOf shared by both building and reading the order.
 */
package org.sylelin.menuextras

import android.content.Context

import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.modules.calls.Calls
import org.sylelin.ui.ActionBar.AlertDialog
import org.sylelin.ui.Components.IconBackgroundColors
import org.sylelin.ui.HeliSettingItem
import org.sylelin.ui.HeliSettingsProvider

/**
 * Heli Settings page for the left menu layout: move, hide and divide the main menu
 * items.
 *
 * Reordering is done via [HeliSettingItem.ReorderStart]/[HeliSettingItem.ReorderEnd]:
 * [onReorder] persists the resulting order of the `Action` rows in between (with any
 * [HeliSettingItem.Custom] rows as dividers) to [MenuExtrasConfig]. A "Hidden items"
 * section sits outside the reorder block so disabled items stay out of the order.
 */
class MenuExtrasSettingsProvider : HeliSettingsProvider {

    override val id = "menuextras"
    override val titleRes = R.string.HeliL4AppNav
    override val iconRes = R.drawable.heli_ic_menu
    private val iconColor = IconBackgroundColors.ORANGE
    override val subtitleRes = R.string.HeliMenuSectionInfo

    /**
     * Shows the option labels as a list; tapping entry w passes options[w].first (not the label)
     * to onSelected and then dismisses the dialog.
     */
    fun pickOption(context: Context, title: Int, current: Any, options: List<Pair<Any, String>>, onSelected: (Any) -> Unit) {
        AlertDialog.Builder(context)
            .setTitle(str(title))
            .setItems(options.map { it.second }.toTypedArray()) { d, w ->
                onSelected(options[w].first)
                d.dismiss()
            }
            .setNegativeButton(str(R.string.Cancel), null)
            .show()
    }

    override fun createItems(context: Context, account: Int, onChanged: () -> Unit): List<HeliSettingItem> {
        // Capacity is one row per menu item plus 16 for headers, dividers and the other fixed
        // rows; it is only a size hint.
        val items = ArrayList<HeliSettingItem>(MenuExtrasConfig.Item.values().size + 16)

        generalCard(items, context, account, onChanged)
        val order = MenuExtrasConfig.orderedItems(account)
        items.add(HeliSettingItem.Header(LocaleController.getString(R.string.HeliL4MenuItems)))
        items.add(HeliSettingItem.ReorderStart)
        // i is the position in the full stored order, which counts dividers and hidden items too,
        // so it matches the index removeDividerAt looks up.
        order.forEachIndexed { i, item ->
            if (item == null) {
                // A divider line; its row callback removes it.
                items.add(HeliSettingItem.Custom(MenuDividerViews.dividerRow(context) { removeDividerAt(account, i, onChanged) }))
            } else if (isAvailable(item) && MenuExtrasConfig.isItemEnabled(account, item)) {
                // Clicking a visible item hides it; it then reappears only in the hidden section
                // below.
                items.add(
                    HeliSettingItem.Action(
                        title = LocaleController.getString(labelOf(item)),
                        iconRes = MenuItemIcons.of(item),
                        onClick = {
                            MenuExtrasConfig.setItemEnabled(account, item, false)
                            onChanged()
                        }
                    )
                )
            }
        }
        // Only rows between ReorderStart and ReorderEnd can be dragged, so the add-divider and
        // hidden rows below can't enter the saved order.
        items.add(HeliSettingItem.ReorderEnd)
        items.add(HeliSettingItem.Info(LocaleController.getString(R.string.HeliL4MenuToggleInfo)))

        // Dividers.
        items.add(HeliSettingItem.Section)
        items.add(
            HeliSettingItem.Action(
                title = LocaleController.getString(R.string.HeliMenuAddDivider),
                subtitle = "+",
                onClick = {
                    MenuExtrasConfig.addDivider(account)
                    onChanged()
                }
            )
        )

        // Hidden items (outside the reorder block). Clicking one re-enables it.
        items.add(HeliSettingItem.Section)
        // filterNotNull drops dividers, and hidden items keep their relative stored order.
        val hidden = order.filterNotNull().filter { isAvailable(it) && !MenuExtrasConfig.isItemEnabled(account, it) }
        // The header, info text and closing Section are added only when at least one item is
        // hidden.
        if (hidden.isNotEmpty()) {
            items.add(HeliSettingItem.Header(LocaleController.getString(R.string.HeliL4MenuHidden)))
            hidden.forEach { item ->
                items.add(
                    HeliSettingItem.Action(
                        title = LocaleController.getString(labelOf(item)),
                        iconRes = MenuItemIcons.of(item),
                        onClick = {
                            MenuExtrasConfig.setItemEnabled(account, item, true)
                            onChanged()
                        }
                    )
                )
            }
            items.add(HeliSettingItem.Info(LocaleController.getString(R.string.HeliMenuHiddenInfo)))
            items.add(HeliSettingItem.Section)
        }

        return items
    }

    fun str(res: Int): String = LocaleController.getString(res)

    // Calls is only offered when the Calls module is present. The rest of the menu
    // items are always available.
    private fun isAvailable(item: MenuExtrasConfig.Item): Boolean = when (item) {
        MenuExtrasConfig.Item.CALLS -> Calls.facade() != null
        else -> true
    }

    /** General layout controls: tablet mode, bottom navigation bar, spring animations,
     *  and predictive back. */
    fun generalCard(items: ArrayList<HeliSettingItem>, ctx: Context, account: Int, onChanged: () -> Unit) {
        items.add(HeliSettingItem.Header(str(R.string.HeliP2BAppNavGeneral)))
        // The subtitle shows the current mode; the picker offers 0 = auto, 1 = on, 2 = off, and
        // the chosen value is cast back to Int before saving.
        items.add(HeliSettingItem.Action(str(R.string.HeliP2BTabletMode), tabletValue(account), onClick = {
            pickOption(ctx, R.string.HeliP2BTabletMode, MenuExtrasConfig.tabletMode(account), listOf(
                0 to str(R.string.HeliP2BTabletAuto), 1 to str(R.string.HeliP2BTabletOn), 2 to str(R.string.HeliP2BTabletOff)
            )) { MenuExtrasConfig.setTabletMode(account, it as Int); onChanged() }
        }))
        // Toggles by reading the current value and storing its negation.
        items.add(HeliSettingItem.Action(
            title = str(R.string.HeliP2BBottomNav),
            subtitle = str(if (MenuExtrasConfig.bottomNavBar(account)) R.string.HeliP2BBottomNavShow else R.string.HeliP2BBottomNavHide),
            onClick = { MenuExtrasConfig.setBottomNavBar(account, !MenuExtrasConfig.bottomNavBar(account)); onChanged() }
        ))
        // The switch stores the new value but, unlike the other rows, does not call onChanged.
        items.add(HeliSettingItem.Check(
            title = str(R.string.HeliP2BSpringAnimations),
            checked = MenuExtrasConfig.springAnimations(account),
            onChange = { MenuExtrasConfig.setSpringAnimations(account, it) }
        ))
        // selected and the value passed to onChange are indexes into entries, from 0 (off) to 4
        // (max).
        items.add(HeliSettingItem.Slider(
            entries = listOf(
                str(R.string.HeliP2BPredictiveOff), str(R.string.HeliP2BPredictiveLow), str(R.string.HeliP2BPredictiveMedium),
                str(R.string.HeliP2BPredictiveHigh), str(R.string.HeliP2BPredictiveMax)
            ),
            selected = MenuExtrasConfig.predictiveBack(account),
            onChange = { MenuExtrasConfig.setPredictiveBack(account, it); onChanged() }
        ))
        items.add(HeliSettingItem.Section)
    }

    /**
     * Any value other than 1 or 2, including 0, shows as auto.
     */
    fun tabletValue(account: Int): String = when (MenuExtrasConfig.tabletMode(account)) {
        1 -> str(R.string.HeliP2BTabletOn)
        2 -> str(R.string.HeliP2BTabletOff)
        else -> str(R.string.HeliP2BTabletAuto)
    }

    /**
     * The toolbar gets one entry, whose id MENU_RESET is what onMenuItem checks.
     */
    override fun menuItems(): List<Pair<Int, Int>> = listOf(MENU_RESET to R.drawable.outline_revert_24)

    override fun onMenuItem(itemId: Int, account: Int): Boolean {
        // Other ids return false so they are left for other handlers; MENU_RESET resets this
        // account's settings and returns true.
        if (itemId != MENU_RESET) return false
        MenuExtrasConfig.resetAll(account)
        return true
    }

    override fun onReorder(account: Int, newOrder: List<HeliSettingItem>) {
        val config = ArrayList<MenuExtrasConfig.Item?>()
        // Custom rows become null dividers, Action rows become the item whose label matches their
        // title, and all other row types are skipped. For example, the rows [Saved, divider,
        // Calls] are saved as [SAVED, null, CALLS].
        for (row in newOrder) when (row) {
            is HeliSettingItem.Custom -> config.add(null) // divider spacer
            is HeliSettingItem.Action -> itemForLabel(row.title)?.let { config.add(it) }
            else -> Unit
        }
        MenuExtrasConfig.setOrder(account, config)
    }

    /**
     * The index was captured when the rows were built, so it is checked against the freshly read
     * order and must still point at a divider. For example, [A, null, B] with index 1 becomes [A,
     * B], while an index that now points at an item changes nothing.
     */
    private fun removeDividerAt(account: Int, index: Int, onChanged: () -> Unit) {
        val items = MenuExtrasConfig.orderedItems(account).toMutableList()
        if (index in items.indices && items[index] == null) {
            items.removeAt(index)
            MenuExtrasConfig.setOrder(account, items)
            onChanged()
        }
    }

    /**
     * Compares the localized text of each item's label to the row title and returns the first
     * match, or null when nothing matches. Two items sharing one label text would both resolve to
     * the first one.
     */
    private fun itemForLabel(label: String): MenuExtrasConfig.Item? =
        MenuExtrasConfig.Item.values().firstOrNull { LocaleController.getString(labelOf(it)) == label }

    /**
     * The when has no else branch, so a new Item value must be given a label here before the code
     * compiles.
     */
    private fun labelOf(item: MenuExtrasConfig.Item): Int = when (item) {
        MenuExtrasConfig.Item.CALLS -> R.string.HeliMenuCalls
        MenuExtrasConfig.Item.THEME -> R.string.HeliMenuTheme
        MenuExtrasConfig.Item.GHOST_TOGGLE -> R.string.HeliMenuGhostToggle
        MenuExtrasConfig.Item.ARCHIVE -> R.string.HeliMenuArchive
        MenuExtrasConfig.Item.PROFILE -> R.string.HeliMenuProfile
        MenuExtrasConfig.Item.NEW_MESSAGE -> R.string.HeliMenuNew
        MenuExtrasConfig.Item.SETTINGS -> R.string.HeliMenuSettings
        MenuExtrasConfig.Item.ACCOUNTS -> R.string.HeliMenuAccounts
        MenuExtrasConfig.Item.CONTACTS -> R.string.HeliMenuContacts
        MenuExtrasConfig.Item.MARK_ALL_READ -> R.string.HeliMenuMarkAllRead
        MenuExtrasConfig.Item.HELI_SETTINGS -> R.string.HeliMenuHeliSettings
        MenuExtrasConfig.Item.SAVED -> R.string.HeliMenuSaved
        MenuExtrasConfig.Item.NEW_GROUP -> R.string.HeliMenuNewGroup
        MenuExtrasConfig.Item.NEW_CHANNEL -> R.string.HeliMenuNewChannel
        MenuExtrasConfig.Item.DOWNLOADS -> R.string.HeliMenuDownloads
        MenuExtrasConfig.Item.QR_SCAN -> R.string.HeliMenuQrScan
        MenuExtrasConfig.Item.KILL_APP -> R.string.HeliMenuKillApp
    }
    companion object { const val MENU_RESET = 1 }
}
