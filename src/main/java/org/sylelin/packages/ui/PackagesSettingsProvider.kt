/*
 * Builds the packages settings screen as a flat item list, rebuilt on every createItems call from
 * the engine listing through ops, local preferences and the dev-mode flag. Action handlers change
 * state, wrap engine calls in runCatching so failures are swallowed, then call notify so the host
 * can rebuild. Auto-update toggles live in the private "heli_packages_ui" preferences under
 * autoKey keys, while removal pairs ops.remove with the kind runtime's onDeactivated hook.
 */
package org.sylelin.packages.ui

import android.content.Context
import android.widget.Toast
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.packages.DevPackages
import org.sylelin.packages.ListedPackage
import org.sylelin.packages.PackageFiles
import org.sylelin.ui.ActionBar.AlertDialog
import org.sylelin.ui.Components.IconBackgroundColors
import org.sylelin.ui.HeliSettingItem
import org.sylelin.ui.HeliSettingsProvider
import org.sylelin.ui.LaunchActivity

/**
 * Settings section listing the installed packages with their actions,
 * the install-from-file entry and the developer area.
 */
class PackagesSettingsProvider : HeliSettingsProvider {
    override val id = "packages"
    override val titleRes = R.string.HeliPackageSectionTitle
    override val iconRes = R.drawable.heli_ic_plugin
    private val iconColor = IconBackgroundColors.PURPLE
    override val subtitleRes = R.string.HeliPackageSectionInfo

    // Engine bridge.
    private var ops: PackageOpsPort = NativePackageOps

    /**
     * Item order is fixed: either the installed block (a header, then four rows per package) or
     * the empty info, then the install-from-file row, then the developer area; notify is only
     * invoked from handlers, never while building.
     */
    override fun createItems(
        context: Context,
        account: Int,
        notify: () -> Unit,
    ): List<HeliSettingItem> {
        val items = mutableListOf<HeliSettingItem>()
        val prefs = context.getSharedPreferences("heli_packages_ui", Context.MODE_PRIVATE)
        val devMode = DevPackages.isDevMode(context)
        // A failing listing shows as an empty one.
        val pkgs: List<ListedPackage> = runCatching { ops.list() }.getOrDefault(emptyList())
        // An empty list, whether the engine has no packages or list() threw, gets only an info
        // line and a divider.
        if (pkgs.isEmpty()) {
            items.add(HeliSettingItem.Info(str(R.string.HeliPackageEmptyInfo)))
            items.add(HeliSettingItem.Section)
        } else {
            items.add(HeliSettingItem.Header(str(R.string.HeliPackageInstalledHeader)))
            for (pkg in pkgs) {
                val autoKey = autoKey(pkg.kind, pkg.id)
                // Local toggle, seeded from the engine's auto-update value.
                val engineAuto = pkg.autoUpdate
                // A stored preference wins once the user has toggled; until then the engine string
                // decides, and only "1" or "true" count as on, so "0", "TRUE" or "yes" give false.
                val autoOn = prefs.getBoolean(
                    autoKey,
                    engineAuto == "1" || engineAuto == "true",
                )
                // Title joins id and current version, such as "dark · 1.2"; tapping records kind
                // and id in PackageNavigation.openPkg before opening the card.
                items.add(
                    HeliSettingItem.Action(
                        title = "${pkg.id} · ${pkg.current}",
                        value = badgeLabel(pkg.badge),
                        onClick = { PackageNavigation.openCard(context, pkg.kind, pkg.id) },
                    ),
                )
                // The preference is written first and a failing engine call is swallowed, so after
                // a failed write the local toggle can differ from the engine's value.
                items.add(
                    HeliSettingItem.Check(
                        title = str(R.string.HeliPackageAutoUpdate),
                        checked = autoOn,
                        onChange = { enabled ->
                            prefs.edit().putBoolean(autoKey, enabled).apply()
                            // Write through to the engine before refreshing.
                            runCatching { ops.setAutoUpdate(pkg.kind, pkg.id, enabled) }
                            notify()
                        },
                    ),
                )
                // Rollback runs at once without confirmation; notify follows whether or not the
                // engine call threw.
                items.add(
                    HeliSettingItem.Action(
                        title = str(R.string.HeliPackageRollback),
                        onClick = {
                            runCatching { ops.rollback(pkg.kind, pkg.id) }
                            notify()
                        },
                    ),
                )
                // Unlike rollback, removal goes through a confirmation dialog.
                items.add(
                    HeliSettingItem.Action(
                        title = str(R.string.HeliPackageRemove),
                        danger = true,
                        onClick = { confirmRemove(context, pkg.kind, pkg.id, notify) },
                    ),
                )
            }
            items.add(HeliSettingItem.Section)
        }
        // Shown whether or not any packages are installed.
        items.add(
            HeliSettingItem.Action(
                title = str(R.string.HeliPackageInstallFromFile),
                onClick = { pickPackageFile(context) },
            ),
        )
        items.add(HeliSettingItem.Section)
        // Developer area: dev-mode toggle, the copyable dev folder path and a reload.
        items.add(HeliSettingItem.Header(str(R.string.HeliPackageDevHeader)))
        items.add(
            HeliSettingItem.Check(
                title = str(R.string.HeliPackageDevMode),
                checked = devMode,
                onChange = { enabled ->
                    DevPackages.setDevMode(context, enabled)
                    notify()
                },
            ),
        )
        items.add(HeliSettingItem.Info(str(R.string.HeliPackageDevModeInfo)))
        items.add(HeliSettingItem.Section)
        // Uses the dev-mode value read at build time; the toggle's notify rebuilds the list so the
        // folder rows appear or vanish.
        if (devMode) {
            // When devRoot gives null, both folder rows and their info line and divider are left
            // out.
            DevPackages.devRoot(context)?.absolutePath?.let { rootPath ->
                items.add(
                    HeliSettingItem.Action(
                        title = str(R.string.HeliPackageDevFolder),
                        value = rootPath,
                        onClick = { copyPath(context, rootPath) },
                    ),
                )
                items.add(
                    HeliSettingItem.Action(
                        title = str(R.string.HeliPackageReloadDev),
                        onClick = {
                            val app = context.applicationContext
                            Thread({
                                // Runs on a separate thread with the application context rather
                                // than the screen's; a failing reload is swallowed and notify is
                                // posted back to the UI thread.
                                runCatching { DevPackages.reloadAllNow(app, null) }
                                AndroidUtilities.runOnUIThread { notify() }
                            }, "heli-install").apply {
                                // A daemon thread does not keep the JVM from exiting.
                                isDaemon = true
                                start()
                            }
                        },
                    ),
                )
                items.add(HeliSettingItem.Info(str(R.string.HeliPackageDevFolderInfo)))
                items.add(HeliSettingItem.Section)
            }
        }
        return items
    }

    /**
     * Any badge other than verified, official or dev, including unknown strings, gets the
     * unofficial label.
     */
    private fun badgeLabel(badge: String): String = when (badge) {
        "verified" -> str(R.string.HeliPackageBadgeVerified)
        "official" -> str(R.string.HeliPackageBadgeOfficial)
        "dev" -> str(R.string.HeliPackageBadgeDev)
        else -> str(R.string.HeliPackageBadgeUnofficial)
    }

    private fun confirmRemove(
        context: Context,
        kind: String,
        id: String,
        notify: () -> Unit,
    ) {
        AlertDialog.Builder(context)
            .setTitle(str(R.string.HeliPackageRemove))
            .setMessage(format(R.string.HeliPackageRemoveConfirm, id))
            .setPositiveButton(str(R.string.HeliPackageRemove)) { dialog, _ ->
                // Remove, then let the kind's runtime deactivate the package.
                runCatching { ops.remove(kind, id) }
                // Separate runCatching blocks let the deactivation hook run even if remove threw;
                // a kind with no registered runtime skips the hook.
                runCatching { PackageKinds.runtimeFor(kind)?.onDeactivated(id) }
                dialog.dismiss()
                notify()
            }
            .setNegativeButton(str(R.string.HeliPackageCancel), null)
            .show()
    }

    private fun pickPackageFile(context: Context) {
        val fragment = LaunchActivity.lastFragment
        // A toast appears when no fragment is current or pickImport returns false; it reuses the
        // parse-error text.
        if (fragment == null || !PackageFiles.pickImport(fragment)) {
            Toast.makeText(context, str(R.string.HeliPackageParseErrorInfo), Toast.LENGTH_SHORT).show()
        }
    }

    private fun copyPath(context: Context, path: String) {
        AndroidUtilities.addToClipboard(path)
        Toast.makeText(context, str(R.string.TextCopied), Toast.LENGTH_SHORT).show()
    }

    private fun str(id: Int): String = LocaleController.getString(id)

    private fun format(id: Int, vararg args: Any): String =
        LocaleController.formatString(id, *args)

    /**
     * Per-package preference key: kind "theme" with id "dark" gives "auto:theme:dark".
     */
    private fun autoKey(kind: String, id: String): String = "auto:$kind:$id"
}
