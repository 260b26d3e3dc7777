/*
 * Builds the plugin settings screen as one flat list of rows: an engine switch, a safe-mode block,
 * the installed plugins with status labels, ordering controls for the filter chain, then install
 * and folder actions. Each call reads PluginSettingsStore afresh, so the rows show the state at
 * that moment. Row callbacks change the store or navigate through PluginNavigation, then call
 * requestFragmentUpdate so the host can call createItems again and show the new state.
 */
package org.sylelin.lua.settings

import android.content.Context
import android.widget.Toast

import androidx.annotation.StringRes

import java.io.File

import org.sylelin.lua.PluginRuntime
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.packages.PackageFiles
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.Components.IconBackgroundColors
import org.sylelin.ui.HeliSettingItem
import org.sylelin.ui.HeliSettingsProvider
import org.sylelin.ui.LaunchActivity

class PluginsSettingsProvider : HeliSettingsProvider {
    override val id = "plugins"
    override val titleRes = R.string.HeliPluginSectionTitle
    override val iconRes = R.drawable.heli_ic_plugin
    private val iconColor = IconBackgroundColors.PURPLE
    override val subtitleRes = R.string.HeliPluginSectionInfo

    override fun createItems(context: Context, currentAccount: Int, requestFragmentUpdate: () -> Unit): List<HeliSettingItem> {
        val items = ArrayList<HeliSettingItem>()
        // The plugin list is read once, before any row is built, so every plugin row in this build
        // comes from the same snapshot.
        val entries = PluginSettingsStore.snapshot()
        items.add(HeliSettingItem.Check(
            title = str(R.string.HeliP2CEngine),
            checked = PluginSettingsStore.engineEnabled,
            onChange = { enabled ->
                PluginSettingsStore.updateEngineEnabled(enabled)
                if (enabled) {
                    // Turning the engine on also initializes the runtime before the redraw;
                    // turning it off only stores the flag.
                    PluginRuntime.init()
                }
                requestFragmentUpdate()
            }
        ))
        items.add(HeliSettingItem.Info(str(R.string.HeliP2CEngineInfo)))
        items.add(HeliSettingItem.Section)
        // The safe-mode entry goes at the top while safe mode is on and at the bottom (the block
        // below) while it is off, so exactly one such entry is shown.
        if (PluginSettingsStore.safeMode) {
            items.add(HeliSettingItem.Header(str(R.string.HeliPluginSafeModeTitle)))
            items.add(HeliSettingItem.Action(
                title = str(R.string.HeliPluginSafeModeOpen),
                onClick = { PluginNavigation.openSafeMode(context) }
            ))
            items.add(HeliSettingItem.Info(str(R.string.HeliPluginSafeModeInfo)))
            items.add(HeliSettingItem.Section)
        }
        // When no plugins are installed, a single info row takes the place of the header and the
        // list.
        if (entries.isEmpty()) {
            items.add(HeliSettingItem.Info(str(R.string.HeliPluginEmptyInfo)))
            items.add(HeliSettingItem.Section)
        } else {
            items.add(HeliSettingItem.Header(str(R.string.HeliPluginListHeader)))
            entries.forEach { entry ->
                items.add(HeliSettingItem.Action(
                    title = entry.title,
                    value = statusLabel(entry),
                    onClick = { PluginNavigation.openCard(context, entry.id) }
                ))
            }
            items.add(HeliSettingItem.Section)
        }
        val chain = PluginSettingsStore.filterChain()
        if (chain.isNotEmpty()) {
            items.add(HeliSettingItem.Header(str(R.string.HeliPluginFilterOrderHeader)))
            // Each chain entry gets a row showing its position, such as "2/3" for the second of
            // three, then a Move up row unless it is first and a Move down row unless it is last;
            // a chain of one entry shows only "1/1".
            chain.forEachIndexed { index, entry ->
                items.add(HeliSettingItem.Action(
                    title = entry.title,
                    value = "${index + 1}/${chain.size}",
                    onClick = { PluginNavigation.openCard(context, entry.id) }
                ))
                // moveFilter is handed requestFragmentUpdate through its trailing lambda and also
                // returns a Boolean; when that Boolean is true, the screen is redrawn at once.
                if (index > 0) items.add(HeliSettingItem.Action(
                    title = str(R.string.HeliPluginMoveUp, entry.title),
                    onClick = { if (PluginSettingsStore.moveFilter(entry.id, -1) { requestFragmentUpdate() }) requestFragmentUpdate() }
                ))
                if (index < chain.size - 1) items.add(HeliSettingItem.Action(
                    title = str(R.string.HeliPluginMoveDown, entry.title),
                    onClick = { if (PluginSettingsStore.moveFilter(entry.id, 1) { requestFragmentUpdate() }) requestFragmentUpdate() }
                ))
            }
            items.add(HeliSettingItem.Info(str(R.string.HeliPluginFilterOrderInfo)))
            items.add(HeliSettingItem.Section)
        }
        items.add(HeliSettingItem.Action(
            title = str(R.string.HeliPluginInstallFromFile),
            onClick = { pickPackageFile(context) }
        ))
        // The path is computed once per build, so the value shown in the row and the string copied
        // on click are always the same.
        val folderPath = pluginDir(context).absolutePath
        items.add(HeliSettingItem.Action(
            title = str(R.string.HeliPluginFolder),
            value = folderPath,
            onClick = { copyPath(context, folderPath) }
        ))
        items.add(HeliSettingItem.Info(str(R.string.HeliPluginFolderInfo)))
        items.add(HeliSettingItem.Section)
        if (!PluginSettingsStore.safeMode) {
            items.add(HeliSettingItem.Action(
                title = str(R.string.HeliPluginSafeModeOpen),
                onClick = { PluginNavigation.openSafeMode(context) }
            ))
            items.add(HeliSettingItem.Section)
        }
        return items
    }

    /**
     * Gives each plugin status a localized label; Disabled is split by its reason, and
     * Incompatible puts its cause into the string. The when is an expression with no else, so a
     * new status or reason will not compile until it has a label.
     */
    private fun statusLabel(entry: PluginEntry): String = when (val status = entry.status) {
        is PluginStatus.Enabled -> str(R.string.HeliPluginStatusOn)
        is PluginStatus.Dev -> str(R.string.HeliPluginStatusDev)
        is PluginStatus.Disabled -> when (status.reason) {
            PluginDisabledReason.USER -> str(R.string.HeliPluginStatusOff)
            PluginDisabledReason.ERRORS -> str(R.string.HeliPluginStatusErrors)
            PluginDisabledReason.KILL_SWITCH -> str(R.string.HeliPluginStatusKillSwitch)
            PluginDisabledReason.SAFE_MODE -> str(R.string.HeliPluginStatusSafeMode)
        }
        is PluginStatus.Incompatible -> format(R.string.HeliPluginStatusIncompatible, status.cause)
    }

    private fun format(@StringRes key: Int, vararg values: Any): String = LocaleController.formatString(key, *values)

    private fun str(@StringRes key: Int): String = LocaleController.getString(key)

    /**
     * This overload fills the string's single placeholder, here used to put the plugin title into
     * the move rows.
     */
    private fun str(@StringRes key: Int, arg: String): String = LocaleController.formatString(key, arg)

    /**
     * Plugins are kept under filesDir/heli-packages/plugin; this only builds the File and does not
     * create the directory.
     */
    private fun pluginDir(context: Context): File = File(File(context.filesDir, "heli-packages"), "plugin")

    private fun pickPackageFile(context: Context) {
        // The picker needs the last shown fragment; if there is none, or pickImport returns false,
        // a parse-error toast is shown.
        val fragment: BaseFragment? = LaunchActivity.lastFragment
        val picked = fragment?.let { PackageFiles.pickImport(it) } ?: false
        if (!picked) Toast.makeText(context, str(R.string.HeliPackageParseErrorInfo), Toast.LENGTH_SHORT).show()
    }

    private fun copyPath(context: Context, path: String) {
        AndroidUtilities.addToClipboard(path)
        Toast.makeText(context, str(R.string.TextCopied), Toast.LENGTH_SHORT).show()
    }
}
