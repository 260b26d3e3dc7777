/*
 * Builds the settings card for one plugin as a flat list of items. It first works out which plugin
 * to show from the navigation sequence, then adds its status, permissions, settings-page link,
 * developer console and uninstall action, separated by sections. Every handler writes through
 * PluginSettingsStore and then calls showHidePopup. An Incompatible status turns off the enable
 * switch and the optional-permission toggles, and makes their handlers ignore changes.
 */
package org.sylelin.lua.settings

import android.content.Context
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.ui.ActionBar.AlertDialog
import org.sylelin.ui.Components.IconBackgroundColors
import org.sylelin.ui.HeliSettingItem
import org.sylelin.ui.HeliSettingsProvider

object PluginCardProvider : HeliSettingsProvider {

    override val id = "plugin_card"
    override val titleRes = R.string.HeliPluginSectionTitle
    override val iconRes = R.drawable.heli_ic_plugin
    private val iconColor = IconBackgroundColors.PURPLE

    override val subtitleRes: Int =
        R.string.HeliPluginSectionInfo

    // When set, pins the card to this navigation sequence instead of the latest one.
    @Volatile
    private var cardSeqOverride: Long? = null

    override fun createItems(hostContext: Context, providerId: Int, showHidePopup: () -> Unit): List<HeliSettingItem> {
        // Uses the pinned sequence if one is set, otherwise the newest one. If PluginNavigation no
        // longer holds that sequence (it keeps only the newest 8) or it maps to null, the last
        // opened id is used instead. For example, after ten openCard calls, sequence 1 has been
        // evicted, so openIdFor(1) gives null and openId decides.
        val seq = cardSeqOverride ?: PluginNavigation.openSeqOf()
        val id = PluginNavigation.openIdFor(seq) ?: PluginNavigation.openId
        // If there is no id, or the store has no entry for it, the card shows only a not-found
        // note and a section.
        val entry = id?.let { PluginSettingsStore.get(it) }
            ?: return listOf(HeliSettingItem.Info(str(R.string.HeliPluginNotFoundInfo)), HeliSettingItem.Section)
        val items = ArrayList<HeliSettingItem>()
        // This is non-null only for Incompatible. The handlers below check it when clicked, not
        // just when the items are built.
        val bad = entry.status as? PluginStatus.Incompatible

        items.add(HeliSettingItem.Header(entry.title + " · " + entry.version))
        if (entry.deprecatedSdk) {
            items.add(
                HeliSettingItem.Info(
                    format(R.string.HeliPluginDeprecatedInfo, entry.sdkMax)
                )
            )
        }
        bad?.let { b ->
            items.add(
                HeliSettingItem.Info(format(R.string.HeliPluginStatusIncompatible, b.cause))
            )
        }
        // Dev counts as switched on. Disabled and Incompatible both show as off.
        val on = entry.status is PluginStatus.Enabled || entry.status is PluginStatus.Dev
        items.add(
            HeliSettingItem.Check(
                str(R.string.HeliPluginEnabled),
                statusLine(entry),
                on,
                { v: Boolean ->
                    if (bad == null) {
                        // showHidePopup is passed as the store's callback and also called
                        // directly, so the view refreshes right away and again whenever the store
                        // invokes the callback.
                        PluginSettingsStore.setEnabled(entry.id, v) { showHidePopup() }
                        showHidePopup()
                    }
                },
                enabled = bad == null
            )
        )

        // Each permission goes into exactly one of the two groups, keeping its original order.
        val required = entry.permissions.filter { it.required }
        val optional = entry.permissions.filter { !it.required }
        if (required.isNotEmpty()) {
            items.add(HeliSettingItem.Header(str(R.string.HeliPluginRequiredHeader)))
            for (perm in required) {
                // Required permissions are shown with an empty change handler, so clicking them
                // changes nothing here.
                items.add(HeliSettingItem.Check(perm.name, perm.reason, perm.granted, {}, false))
            }
            items.add(HeliSettingItem.Section)
        }
        if (optional.isNotEmpty()) {
            items.add(HeliSettingItem.Header(str(R.string.HeliPluginOptionalHeader)))
            for (perm in optional) {
                items.add(
                    HeliSettingItem.Check(
                        perm.name, perm.reason, perm.granted,
                        { g: Boolean ->
                            if (bad == null) {
                                PluginSettingsStore.setGrant(entry.id, perm.name, g) { showHidePopup() }
                                showHidePopup()
                            }
                        },
                        enabled = bad == null
                    )
                )
            }
            items.add(
                HeliSettingItem.Info(
                    str(R.string.HeliPluginOptionalInfo)
                )
            )
            items.add(HeliSettingItem.Section)
        }

        if (entry.hasSettingsPage) {
            // Whether the page can be opened is fixed when the list is built. A page that
            // registers later is only picked up when the card is rebuilt.
            val openable = PluginSettingsPage.peek(entry.id) != null
            items.add(HeliSettingItem.Action(
                title = str(R.string.HeliPluginOpenSettings),
                onClick = { if (openable) PluginNavigation.openSettings(hostContext!!, entry.id) },
                enabled = openable
            ))
            if (!openable) {
                items.add(HeliSettingItem.Info(str(R.string.HeliPluginSettingsUnavailable)))
            }
            items.add(HeliSettingItem.Section)
        }

        // The developer console is added for every plugin that reaches this point, whatever its
        // status.
        addDevConsole(items, entry, hostContext, showHidePopup)
        items.add(HeliSettingItem.Action(
            str(R.string.HeliPluginUninstall),
            onClick = { confirmUninstall(hostContext, entry, showHidePopup) },
            danger = true
        ))
        items.add(HeliSettingItem.Section)
        return items
    }

    /**
     * Adds a stats line (heap, CPU, calls, strikes), the last 10 log lines if there are any, and
     * buttons to clear the log and reset strikes. Each button is enabled from a snapshot taken
     * now, but its handler re-checks the live state before calling the store.
     */
    private fun addDevConsole(
        items: MutableList<HeliSettingItem>,
        entry: PluginEntry,
        hostContext: Context?,
        showHidePopup: () -> Unit?
    ) {
        val d = entry.dev
        items.add(HeliSettingItem.Header(str(R.string.HeliPluginDevHeader)))
        items.add(HeliSettingItem.Info(format(R.string.HeliPluginDevStats, d.heapKb, d.cpuMs, d.calls, d.strikes)))
        items.add(HeliSettingItem.Section)
        val lines = d.log()
        if (lines.isNotEmpty()) {
            items.add(HeliSettingItem.Header(str(R.string.HeliPluginDevLogHeader)))
            items.add(HeliSettingItem.Info(lines.takeLast(10).joinToString("\n")))
            items.add(HeliSettingItem.Section)
        }
        items.add(HeliSettingItem.Action(
            str(R.string.HeliPluginDevClearLog),
            onClick = { if (d.log().isNotEmpty()) { PluginSettingsStore.clearLog(entry.id); showHidePopup() } },
            enabled = lines.isNotEmpty()
        ))
        items.add(HeliSettingItem.Action(
            str(R.string.HeliPluginDevResetStrikes),
            onClick = { if (d.strikes > 0) { PluginSettingsStore.clearStrikes(entry.id); showHidePopup() } },
            enabled = d.strikes > 0
        ))
        items.add(HeliSettingItem.Section)
    }

    /**
     * Shows nothing if no context is given. Confirming uninstalls the plugin, closes the dialog
     * and refreshes. Cancel only closes the dialog.
     */
    private fun confirmUninstall(
        hostContext: Context?,
        entry: PluginEntry,
        showHidePopup: () -> Unit?
    ) {
        AlertDialog.Builder(hostContext ?: return)
            .setTitle(str(R.string.HeliPluginUninstall))
            .setMessage(
                format(R.string.HeliPluginUninstallConfirm, entry.title)
            )
            .setPositiveButton(
                str(R.string.Delete)
            ) { dialog, _ ->
                PluginSettingsStore.uninstall(entry.id) { showHidePopup() }
                dialog.dismiss()
                showHidePopup()
            }
            .setNegativeButton(str(R.string.Cancel), null)
            .show()
    }

    /**
     * Turns the status into the subtitle under the enable switch. Disabled is split further by its
     * reason.
     */
    private fun statusLine(entry: PluginEntry): String {
        val st = entry.status
        return when (st) {
            is PluginStatus.Enabled -> return str(R.string.HeliPluginStatusOn)
            is PluginStatus.Dev -> return str(R.string.HeliPluginStatusDev)
            is PluginStatus.Incompatible -> return format(R.string.HeliPluginStatusIncompatible, st.cause)
            is PluginStatus.Disabled -> when (st.reason) {
                PluginDisabledReason.USER -> return str(R.string.HeliPluginStatusOff)
                PluginDisabledReason.ERRORS -> return str(R.string.HeliPluginStatusErrors)
                PluginDisabledReason.KILL_SWITCH -> return str(R.string.HeliPluginStatusKillSwitch)
                PluginDisabledReason.SAFE_MODE -> return str(R.string.HeliPluginStatusSafeMode)
            }
        }
    }

    private fun str(res: Int): String =
        LocaleController.getString(res)

    private fun format(res: Int, vararg args: Any?): String =
        LocaleController.formatString(res, *args)
}
