/*
 * Builds and shows the popup menu of the chat list screen, reaching every screen object and action
 * through the host. showItemOptions is the entry point. In archive mode it shows only two archive
 * rows. Otherwise it adds, in order, the configurable rows from heliAddMenuItems, rows from the
 * application loader, side-menu attach bots, plugin rows and a conditional proxy row, then shows
 * the popup shifted upward. heliAddMenuItems reads ordered items from MenuExtrasConfig, lets
 * UiModify drawer rules reorder, hide, retitle or report clicks, and sends each item to a row
 * builder, the account list or the theme toggle; the theme toggle shares the optionsSwitchingTheme
 * flag with the host.
 */
package org.sylelin.ui.dialogs

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import org.sylelin.appearance.AppearanceConfig
import org.sylelin.lua.UiModify
import org.sylelin.lua.contrib.UiContributions
import org.sylelin.menuextras.MenuExtrasConfig
import org.sylelin.menuextras.MenuItemIcons
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.ApplicationLoader
import org.sylelin.messenger.DialogObject
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.MediaDataController
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.R
import org.sylelin.messenger.SharedConfig
import org.sylelin.messenger.UserConfig
import org.sylelin.messenger.browser.Browser
import org.sylelin.modules.calls.Calls
import org.sylelin.modules.mini_apps.MiniApps
import org.sylelin.modules.privacy.Privacy
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.AccountFrozenAlert
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.ArchiveSettingsActivity
import org.sylelin.ui.CacheControlActivity
import org.sylelin.ui.CameraScanActivity
import org.sylelin.ui.ChannelCreateActivity
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.BulletinFactory
import org.sylelin.ui.Components.ItemOptions
import org.sylelin.ui.ContactsActivity
import org.sylelin.ui.DialogsActivity
import org.sylelin.ui.GroupCreateActivity
import org.sylelin.ui.HeliSettingsActivity
import org.sylelin.ui.LaunchActivity
import org.sylelin.ui.ProfileActivity
import org.sylelin.ui.ProxyListActivity
import org.sylelin.ui.SettingsActivity
import org.sylelin.ui.ThemeActivity
import org.sylelin.ui.WebAppDisclaimerAlert
import org.sylelin.ui.launch.AddAccountFlow

/**
 * Builds the chat list options popup. Everything it needs from the dialogs screen
 * (button, fragment, proxy item, theme state and the helpers that act on the list)
 * is reached through [DialogsOptionsHost].
 */
class DialogsOptionsSection(private val host: DialogsOptionsHost) {

    /**
     * Does nothing when the host has no options button, because the popup is anchored to it.
     */
    fun showItemOptions() {
        val button = host.optionsButton ?: return
        val options = ItemOptions.makeOptions(host.optionsFragment, button)
        // Both color arguments use the action bar title color.
        options.setColors(host.optionsFragment.getThemedColor(Theme.key_actionBarDefaultTitle), host.optionsFragment.getThemedColor(Theme.key_actionBarDefaultTitle))
        options.setDimAlpha(8)
        val parentActivity = host.optionsFragment.parentActivity
        val launchActivity = parentActivity as? LaunchActivity
        // In the archive folder the early return skips the configurable rows, bots, plugin rows
        // and proxy row, leaving only archive settings and help.
        if (host.isArchive) {
            options.add(R.drawable.msg_customize, LocaleController.getString(R.string.ArchiveSettings)) { host.optionsFragment.presentFragment(ArchiveSettingsActivity()) }
            options.add(R.drawable.msg_help, LocaleController.getString(R.string.HowDoesItWork)) { host.showArchiveHelp() }
            options.show()
            options.setTranslationY(-AndroidUtilities.dp(64).toFloat())
            return
        }
        heliAddMenuItems(options)
        // Rows from the application loader are added only when its instance exists, and they
        // always follow the configurable drawer rows.
        if (ApplicationLoader.applicationLoaderInstanceOrNull() != null) {
            ApplicationLoader.applicationLoaderInstance.addItemOptions(options)
        }
        val attachMenuBots = MediaDataController.getInstance(UserConfig.selectedAccount).attachMenuBotsKotlin
        // Bot rows need a LaunchActivity to open the bot, so none are added when the parent is
        // another activity or there is no bot list.
        if (launchActivity != null && attachMenuBots != null) {
            val bots = attachMenuBots.bots
            if (bots != null && !bots.isEmpty()) {
                for (bot in attachMenuBots.bots) {
                    // Only bots flagged show_in_side_menu get a row. The first callback opens the
                    // bot and the second removes it through MiniApps.deleteAttachMenuBot.
                    if (bot.show_in_side_menu) {
                        options.addBot(bot, {
                            // An active bot with no pending disclaimer opens at once; any other
                            // bot shows the disclaimer alert first.
                            if (!bot.inactive && !bot.side_menu_disclaimer_needed) {
                                LaunchActivity.showAttachMenuBot(launchActivity, host.optionsFragment.currentAccount, bot, null, true)
                            } else {
                                val context = host.optionsFragment.context
                                // Without a context the alert cannot be shown, so the tap does
                                // nothing.
                                if (context == null) {
                                    return@addBot
                                }
                                // Once the disclaimer is accepted, the bot is enabled in the
                                // attach menu with write access. The request callback ignores both
                                // its response and error arguments.
                                WebAppDisclaimerAlert.show(context, { allowed ->
                                    val toggle = TLRPC.TL_messages_toggleBotInAttachMenu()
                                    toggle.bot = MessagesController.getInstance(host.optionsFragment.currentAccount).getInputUser(bot.bot_id)
                                    toggle.enabled = true
                                    toggle.write_allowed = true
                                    ConnectionsManager.getInstance(host.optionsFragment.currentAccount).sendRequest(toggle, { _, _ ->
                                        AndroidUtilities.runOnUIThread {
                                            // The local flags are cleared and the cache is
                                            // rewritten on the UI thread, so the next tap takes
                                            // the direct path without the disclaimer.
                                            bot.side_menu_disclaimer_needed = false
                                            bot.inactive = false
                                            LaunchActivity.showAttachMenuBot(launchActivity, host.optionsFragment.currentAccount, bot, null, true)
                                            MediaDataController.getInstance(host.optionsFragment.currentAccount).updateAttachMenuBotsInCache()
                                        }
                                    }, 66)
                                }, null, null)
                            }
                        }, {
                            MiniApps.deleteAttachMenuBot(host.optionsFragment.currentAccount, bot.bot_id, null)
                        })
                    }
                }
            }
        }
        // Plugin-contributed rows for the chat-list menu, framed by gaps; nothing is
        // added when there are none, and a failing contribution is ignored.
        try {
            val entries = UiContributions.forSlot("chat_list.menu")
            if (entries.isNotEmpty()) {
                options.addGap()
                for (entry in entries) {
                    // Each plugin row reports its text to UiModify under the same slot name when
                    // tapped.
                    options.add(entry, {
                        UiModify.fireClick("chat_list.menu", entry.text)
                    }, entry.text)
                }
                options.addGap()
            }
        } catch (_: Throwable) {
        }
        val proxyItem = host.optionsProxySubItem
        if (proxyItem != null) {
            // The subtext is recolored on every show, before the code decides whether to add the
            // row.
            val subtext = proxyItem.subtextView
            subtext?.setTextColor(host.optionsFragment.getThemedColor(Theme.key_groupcreate_sectionText))
            // The listener is set again on each show so that it dismisses this popup instance.
            proxyItem.setOnClickListener {
                options.dismiss()
                host.optionsFragment.presentFragment(ProxyListActivity())
            }
            val preferences = ApplicationLoader.applicationContext.getSharedPreferences("mainconfig", Activity.MODE_PRIVATE)
            val proxyAddress = preferences.getString("proxy_ip", "")
            // Because && binds tighter than ||, the row appears when a proxy is enabled with a
            // non-empty address, or when the country is blocked and at least one proxy is saved.
            // For example, proxy_enabled false, blockedCountry true and two saved proxies still
            // shows the row.
            if (preferences.getBoolean("proxy_enabled", false) && !TextUtils.isEmpty(proxyAddress) || host.optionsFragment.messagesController.blockedCountry && !SharedConfig.proxyList.isEmpty()) {
                options.addGap()
                options.add(proxyItem)
            }
        }
        // The normal path ends the same way as the archive path: show first, then shift the popup
        // up by 64dp.
        options.show()
        options.setTranslationY(-AndroidUtilities.dp(64).toFloat())
    }

    // Adds the configurable drawer rows from MenuExtrasConfig, reordered and
    // filtered by any UiModify drawer rules.
    private fun heliAddMenuItems(options: ItemOptions) {
        val fragment = host.optionsFragment
        val currentAccount = fragment.currentAccount
        val messagesController = fragment.messagesController
        // Drawer rules reorder rows by key; rows without a key use "|".
        val drawerRulesActive = UiModify.hasRules("drawer")
        // Items arrive in their configured order, and null entries stand for dividers.
        var entries = MenuExtrasConfig.orderedItems(currentAccount)
        if (drawerRulesActive) {
            // Maps each key back to its entry so the reordered key list can be turned into entries
            // again; the capacity is at least 16. All dividers share "|", and a later entry with
            // the same key replaces an earlier one. A key from orderDrawerKeys that was never
            // stored maps to null and so becomes a divider.
            val byKey = LinkedHashMap<String, MenuExtrasConfig.Item?>(entries.size.coerceAtLeast(16))
            for (entry in entries) {
                val key = entry?.key ?: "|"
                byKey[key] = entry
            }
            entries = UiModify.orderDrawerKeys(entries.map { it?.key ?: "|" })
                .map { byKey[it] }
        }
        // Only items with a drawerKey can receive a decision. Every other item keeps its default
        // title and is never hidden or reported by rules.
        val decisions = HashMap<MenuExtrasConfig.Item, UiModify.DrawerDecision>()
        if (drawerRulesActive) {
            for (item in MenuExtrasConfig.Item.values()) {
                val key = drawerKey(item) ?: continue
                val decision = UiModify.decideDrawerItem(key)
                if (decision != null) decisions[item] = decision
            }
        }
        // unread dialogs, collected on first use
        val unreadDialogs by lazy {
            ArrayList<TLRPC.Dialog>().apply {
                for (dialog in messagesController.getAllDialogs()) {
                    if (dialog is TLRPC.TL_dialogFolder) continue
                    if (dialog.unread_count > 0 || dialog.unread_mark) add(dialog)
                }
            }
        }

        // A rule's text overrides the localized title. With no decision or no text, the resource
        // string is used.
        fun title(decision: UiModify.DrawerDecision?, resId: Int) = decision?.props?.text ?: LocaleController.getString(resId)

        fun row(item: MenuExtrasConfig.Item, decision: UiModify.DrawerDecision?, resId: Int, onClick: () -> Unit) {
            options.add(AppearanceConfig.resolveIcon(MenuItemIcons.of(item)), title(decision, resId), {
                // The click is reported before the action runs, and only when the rule asks for
                // it. The path falls back to the bare key when drawerItemPath returns null; for
                // example, a CALLS rule reports drawerItemPath("calls"), or "calls" if that is
                // null.
                if (decision != null && decision.reportClick) drawerKey(item)?.let { UiModify.fireClick("drawer", UiModify.drawerItemPath(it) ?: it) }
                onClick()
            })
        }

        // The filter returns false to drop an entry. Entries are dropped when disabled, when
        // hidden by a rule, or when they are one of the rows below and have nothing to act on.
        for (item in MenuExtrasConfig.popupEntries(entries) { entry ->
            if (!MenuExtrasConfig.isItemEnabled(currentAccount, entry)) return@popupEntries false
            val decision = decisions[entry]
            if (decision?.hidden == true) return@popupEntries false
            // rows with nothing to act on hide themselves: no unread dialogs,
            // no archive folder, no calls feature
            when (entry) {
                MenuExtrasConfig.Item.MARK_ALL_READ -> if (unreadDialogs.isEmpty()) return@popupEntries false
                // The archive row needs the folder dialog for folder 1 to be present in
                // dialogs_dict.
                MenuExtrasConfig.Item.ARCHIVE -> if (messagesController.dialogs_dict[DialogObject.makeFolderDialogId(1)] == null) return@popupEntries false
                MenuExtrasConfig.Item.CALLS -> if (Calls.facade() == null) return@popupEntries false
                else -> {}
            }
            true
        }) {
            if (item == null) {
                // a null entry marks a divider
                options.addGap()
                continue
            }
            val decision = decisions[item]
            when (item) {
                MenuExtrasConfig.Item.MARK_ALL_READ ->
                    row(item, decision, R.string.MarkAllAsRead) { host.markDialogsAsRead(ArrayList(unreadDialogs)) }
                MenuExtrasConfig.Item.ARCHIVE ->
                    row(item, decision, R.string.ArchivedChats) {
                        val args = Bundle()
                        args.putInt("folderId", 1)
                        fragment.presentFragment(DialogsActivity(args))
                    }
                MenuExtrasConfig.Item.CALLS ->
                    row(item, decision, R.string.Calls) { Calls.facade()?.presentCallLog(fragment) }
                // THEME and ACCOUNTS build their own rows, so rule titles and click reporting do
                // not apply to them.
                MenuExtrasConfig.Item.THEME ->
                    addThemeToggle(options)
                MenuExtrasConfig.Item.GHOST_TOGGLE -> {
                    // The label is fixed from the ghost state when the menu is built. A tap flips
                    // that state, and the toast reports the new state.
                    val on = Privacy.hooks().isGhostActive(currentAccount)
                    row(item, decision, if (on) R.string.HeliMenuGhostDisable else R.string.HeliMenuGhostEnable) {
                        Privacy.hooks().setGhostEnabled(currentAccount, !on)
                        BulletinFactory.global().createSimpleBulletin(R.raw.info, LocaleController.getString(if (!on) R.string.HeliMenuGhostEnabledToast else R.string.HeliMenuGhostDisabledToast)).show()
                    }
                }
                MenuExtrasConfig.Item.PROFILE ->
                    row(item, decision, R.string.MyProfile) {
                        val profile = Bundle()
                        profile.putLong("user_id", fragment.userConfig.clientUserId)
                        profile.putBoolean("my_profile", true)
                        fragment.presentFragment(ProfileActivity(profile))
                    }
                // frozen accounts get the frozen alert instead of the contacts picker
                MenuExtrasConfig.Item.NEW_MESSAGE ->
                    row(item, decision, R.string.HeliMenuNew) {
                        // The frozen state is checked when the row is tapped, not when the menu is
                        // built.
                        if (messagesController.isFrozen) AccountFrozenAlert.show(currentAccount) else host.openWriteContacts()
                    }
                MenuExtrasConfig.Item.SETTINGS ->
                    row(item, decision, R.string.Settings) { fragment.presentFragment(SettingsActivity()) }
                MenuExtrasConfig.Item.ACCOUNTS -> addAccounts(options, currentAccount)
                MenuExtrasConfig.Item.CONTACTS ->
                    row(item, decision, R.string.Contacts) {
                        val contacts = Bundle()
                        contacts.putBoolean("needPhonebook", true)
                        contacts.putBoolean("needFinishFragment", false)
                        fragment.presentFragment(ContactsActivity(contacts))
                    }
                MenuExtrasConfig.Item.HELI_SETTINGS ->
                    row(item, decision, R.string.HeliSettings) { fragment.presentFragment(HeliSettingsActivity()) }
                MenuExtrasConfig.Item.SAVED ->
                    row(item, decision, R.string.SavedMessages) {
                        val saved = Bundle()
                        saved.putLong("user_id", fragment.userConfig.clientUserId)
                        fragment.presentFragment(ChatActivity(saved))
                    }
                MenuExtrasConfig.Item.NEW_GROUP ->
                    row(item, decision, R.string.NewGroup) { fragment.presentFragment(GroupCreateActivity(Bundle())) }
                MenuExtrasConfig.Item.NEW_CHANNEL ->
                    row(item, decision, R.string.NewChannel) {
                        val channel = Bundle()
                        channel.putInt("step", 0)
                        fragment.presentFragment(ChannelCreateActivity(channel))
                    }
                MenuExtrasConfig.Item.DOWNLOADS ->
                    row(item, decision, R.string.StorageUsage) { fragment.presentFragment(CacheControlActivity()) }
                MenuExtrasConfig.Item.QR_SCAN ->
                    row(item, decision, R.string.ScanQrCode) { heliOpenQrScanner() }
                MenuExtrasConfig.Item.KILL_APP ->
                    row(item, decision, R.string.HeliMenuKillApp) {
                        // Finishes every activity in the task, then ends the process.
                        fragment.parentActivity?.finishAffinity()
                        System.exit(0)
                    }
            }
        }
    }

    // the key a drawer rule can target for this item; null when it cannot be targeted
    private fun drawerKey(item: MenuExtrasConfig.Item): String? = when (item) {
        // Only these four items have a key that rules can target.
        MenuExtrasConfig.Item.CALLS -> "calls"
        MenuExtrasConfig.Item.SETTINGS -> "settings"
        MenuExtrasConfig.Item.CONTACTS -> "contacts"
        MenuExtrasConfig.Item.SAVED -> "saved"
        else -> null
    }

    // one row per activated account (tap switches to it), then an "add account"
    // row that opens the sign-in flow while there is room for another account
    private fun addAccounts(options: ItemOptions, currentAccount: Int) {
        // Account slots 0 to 3 are checked, and only activated ones get a row, ordered by
        // DialogsOptionsSectionAddAccountsInlinedSortedByClosure. Tapping the current account does
        // nothing and leaves the popup open.
        for (account in (0 until 4).filter { UserConfig.getInstance(it).isClientActivated }.sortedWith(DialogsOptionsSectionAddAccountsInlinedSortedByClosure())) {
            val accountNum = account
            options.addAccount(account, account == currentAccount) {
                if (accountNum != currentAccount) {
                    options.dismiss()
                    LaunchActivity.instance?.switchToAccount(accountNum, true)
                }
            }
        }
        // For example, with 3 activated accounts the add row appears; with 4 it is left out.
        if (UserConfig.getActivatedAccountsCount() < 4) {
            options.add(AppearanceConfig.resolveIcon(MenuItemIcons.of(MenuExtrasConfig.Item.ACCOUNTS)), LocaleController.getString(R.string.AddAccount)) {
                AddAccountFlow.open(host.optionsFragment)
            }
        }
    }

    // toggles between the last used day and night themes; ignored while a switch
    // is already in progress (optionsSwitchingTheme)
    private fun addThemeToggle(options: ItemOptions) {
        val resourceProvider = host.optionsResourceProvider
        // When a resource provider is present, its dark flag chooses the icon and label at build
        // time; otherwise the global theme decides.
        val isDark = resourceProvider?.isDark() ?: Theme.isCurrentThemeDark()
        options.add(
            if (isDark) R.drawable.menu_day_mode_24 else R.drawable.menu_night_mode_24,
            LocaleController.getString(if (isDark) R.string.SwitchThemeToDay else R.string.SwitchThemeToNight),
            {
                if (host.optionsSwitchingTheme) return@add
                // The flag is set before the switch so that further taps are ignored. This method
                // never clears it.
                host.optionsSwitchingTheme = true
                val preferences = ApplicationLoader.applicationContext.getSharedPreferences("themeconfig", Activity.MODE_PRIVATE)
                // The saved names are checked. A missing or dark day theme falls back to "Blue",
                // and a missing or light dark theme falls back to "Dark Blue".
                var dayThemeName = preferences.getString("lastDayTheme", "Blue")
                val day = Theme.getTheme(dayThemeName)
                if (day == null || day.isDark()) dayThemeName = "Blue"
                var darkThemeName = preferences.getString("lastDarkTheme", "Dark Blue")
                val dark = Theme.getTheme(darkThemeName)
                if (dark == null || !dark.isDark()) darkThemeName = "Dark Blue"
                val current = Theme.getActiveTheme()
                // If the two names still match, one side is replaced. The day name becomes "Blue"
                // when the active theme is dark or the name is "Dark Blue" or "Night"; otherwise
                // the dark name becomes "Dark Blue".
                if (dayThemeName == darkThemeName) {
                    if (current != null && current.isDark() || dayThemeName == "Dark Blue" || dayThemeName == "Night") {
                        dayThemeName = "Blue"
                    } else {
                        darkThemeName = "Dark Blue"
                    }
                }
                // Being on the saved day theme means the tap goes to dark. For example, active key
                // "Blue", day "Blue" and dark "Dark Blue" give pressedDark true and a switch to
                // "Dark Blue". With any other active theme, the switch goes to the day theme.
                val pressedDark = dayThemeName == current?.getKey()
                host.switchTheme(if (pressedDark) Theme.getTheme(darkThemeName) else Theme.getTheme(dayThemeName), pressedDark)
                // Auto-night is turned off with a bulletin on this fragment, passing a callback
                // that presents ThemeActivity(1).
                Theme.turnOffAutoNight(BulletinFactory.of(host.optionsFragment)) {
                    host.optionsFragment.presentFragment(ThemeActivity(1))
                }
            },
        )
    }

    // Opens the QR scanner sheet (asking for the camera permission first, request
    // code 20); links are opened, any other scanned text is copied to the clipboard.
    private fun heliOpenQrScanner() {
        val activity = host.optionsFragment.parentActivity ?: return
        // Without camera permission, this tap only requests it and returns without opening the
        // scanner.
        if (activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(arrayOf(Manifest.permission.CAMERA), 20)
            return
        }
        CameraScanActivity.showAsSheet(host.optionsFragment, false, 1, object : CameraScanActivity.CameraScanActivityDelegate {
            override fun didFindQr(link: String?) {
                // A null or empty result is ignored.
                if (!TextUtils.isEmpty(link) && link != null) {
                    // Internal links and http, https or tg links open through Browser. Any other
                    // text goes to the clipboard and a copy bulletin is shown.
                    if (Browser.isInternalUrl(link, null) || link.startsWith("http://") || link.startsWith("https://") || link.startsWith("tg://")) {
                        Browser.openUrl(host.optionsFragment.context, link)
                    } else {
                        AndroidUtilities.addToClipboard(link)
                        BulletinFactory.global().createCopyBulletin(LocaleController.getString(R.string.HeliMenuQrCopied)).show()
                    }
                }
            }
        })
    }
}
