/*
 * Builds the per-account settings list for the keeper feature and wires each row to KeeperConfig
 * getters and setters, KeeperStore maintenance calls, and export or import flows. createItems is
 * the single entry point: it starts counter refreshes, reads the current config, and returns a
 * fresh list of HeliSettingItem rows whose callbacks write the config back and call onUpdate so
 * the caller can rebuild. The provider instance keeps the last known message count and disk usage
 * between calls. Any callback that changes state ends with onUpdate, so the rows reflect the new
 * values on the next build.
 */
package org.sylelin.keeper

import android.content.Context
import android.text.format.Formatter
import org.sylelin.keeper.ui.HeliKeeperActivity
import org.sylelin.messenger.FileLog
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.messenger.UserConfig
import org.sylelin.ui.ActionBar.AlertDialog
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.Components.IconBackgroundColors
import org.sylelin.ui.HeliSettingItem
import org.sylelin.ui.HeliSettingsProvider

/**
 * Holds cached counters across createItems calls, so one instance should serve the same screen
 * over repeated rebuilds.
 */
class KeeperSettingsProvider : HeliSettingsProvider {

    override val id = "keeper"
    override val titleRes = R.string.keeper
    override val subtitleRes = R.string.keeper_subtitle
    override val iconRes = R.drawable.msg_saved_messages
    private val iconColor = IconBackgroundColors.RED

    /**
     * A value of -1 means not fetched yet, and the UI then shows a placeholder instead of a
     * number.
     */
    private var cachedCount: Int = -1
    private var cachedBytes: Long = -1
    /**
     * Time in milliseconds when a count refresh was last started; starting at 0 makes the first
     * call stale.
     */
    private var lastCountAtMs = 0L

    /**
     * Every call reads config afresh, so toggles and labels always match stored state at build
     * time; the enabled value it reads is captured in the rows and rechecked inside click
     * handlers.
     */
    override fun createItems(context: Context, account: Int, onUpdate: () -> Unit): List<HeliSettingItem> {
        val userId = UserConfig.getInstance(account).clientUserId
        val now = System.currentTimeMillis()
        // Counters are refreshed at most once a second
        val stale = now - lastCountAtMs >= 1_000L
        if (cachedCount < 0 || stale) {
            lastCountAtMs = now
            // onUpdate fires only when the reported value differs from the cache, so repeated
            // rebuilds with an unchanged count do not trigger further updates.
            KeeperStore.countAll(userId) { value ->
                if (cachedCount != value) {
                    cachedCount = value
                    onUpdate()
                }
            }
        }
        // Only the count branch updates lastCountAtMs, so a missing byte total is fetched on the
        // next call even inside the one-second window.
        if (cachedBytes < 0 || stale) {
            KeeperStore.storeBytes(userId) { b ->
                if (cachedBytes != b) { cachedBytes = b; onUpdate() }
            }
        }

        val enabled = KeeperConfig.isEnabled(account)
        val mode = KeeperConfig.bgDownloadMode(account)
        val compression = KeeperConfig.mediaCompression(account)

        return buildList {
            add(HeliSettingItem.Header(s(R.string.keeper_savelog)))
            // The group's own switch is the master enable; its children are greyed out and also
            // gated, so their setters are ignored while the master is off.
            add(
                HeliSettingItem.Group(
                    key = "keeper_essentials",
                    title = s(R.string.keeper_essentials),
                    checked = enabled,
                    onToggle = { KeeperConfig.setEnabled(account, it) },
                    children = listOf(
                        HeliSettingItem.Check(
                            title = s(R.string.keeper_save_deleted),
                            checked = KeeperConfig.saveDeleted(account),
                            onChange = gated(account) { a, v -> KeeperConfig.setSaveDeleted(a, v) },
                            enabled = enabled,
                        ),
                        HeliSettingItem.Check(
                            title = s(R.string.keeper_save_edits),
                            checked = KeeperConfig.saveEdits(account),
                            onChange = gated(account) { a, v -> KeeperConfig.setSaveEdits(a, v) },
                            enabled = enabled,
                        ),
                    ),
                )
            )
            add(HeliSettingItem.Info(s(R.string.keeper_savelog_desc)))
            add(HeliSettingItem.Section)
            add(
                HeliSettingItem.Link(
                    title = s(R.string.keeper_heli_keeper),
                    value = if (cachedCount >= 0) cachedCount.toString() else null,
                    onClick = { it.presentFragment(HeliKeeperActivity()) },
                )
            )

            add(HeliSettingItem.Section)
            add(
                HeliSettingItem.Check(
                    title = s(R.string.keeper_save_in_bot_dialogs),
                    checked = KeeperConfig.saveInBotDialogs(account),
                    onChange = gated(account) { a, v -> KeeperConfig.setSaveInBotDialogs(a, v) },
                    enabled = enabled,
                )
            )

            add(HeliSettingItem.Section)
            // Read-date, last-seen and shared-typing toggles have no enabled flag and no gate, so
            // they can be changed while the master switch is off.
            add(
                HeliSettingItem.Check(
                    title = s(R.string.keeper_save_read_date),
                    checked = KeeperConfig.saveReadDate(account),
                    onChange = { KeeperConfig.setSaveReadDate(account, it) },
                )
            )
            add(HeliSettingItem.Info(s(R.string.keeper_save_read_date_desc)))
            add(HeliSettingItem.Section)

            add(
                HeliSettingItem.Check(
                    title = s(R.string.keeper_save_last_seen),
                    checked = KeeperConfig.saveLastSeen(account),
                    onChange = { KeeperConfig.setSaveLastSeen(account, it) },
                )
            )
            add(HeliSettingItem.Info(s(R.string.keeper_save_last_seen_desc)))
            add(HeliSettingItem.Section)

            add(
                HeliSettingItem.Check(
                    title = s(R.string.keeper_show_shared_typing),
                    checked = KeeperConfig.showSharedTyping(account),
                    onChange = { KeeperConfig.setShowSharedTyping(account, it) },
                )
            )
            add(HeliSettingItem.Info(s(R.string.keeper_show_shared_typing_desc)))
            add(HeliSettingItem.Section)

            add(HeliSettingItem.Header(s(R.string.keeper_attach)))
            add(
                HeliSettingItem.Check(
                    title = s(R.string.keeper_attach_enable),
                    checked = KeeperConfig.saveAttachments(account),
                    onChange = gated(account) { a, v -> KeeperConfig.setSaveAttachments(a, v) },
                    enabled = enabled,
                )
            )
            // The summary shows how many scope bits are set together with the Wi-Fi cap.
            add(
                HeliSettingItem.Action(
                    title = s(R.string.keeper_attach_scope),
                    value = attachScopeSummary(context, account),
                    enabled = enabled && KeeperConfig.saveAttachments(account),
                    onClick = {
                        if (KeeperConfig.isEnabled(account) && KeeperConfig.saveAttachments(account)) {
                            // State is rechecked at click time because the enabled flag on this
                            // row was fixed when the list was built.
                            KeeperAttachSheet(context,account,onUpdate).show()
                        }
                    },
                )
            )

            add(
                HeliSettingItem.Action(
                    title = s(R.string.keeper_attach_folder),
                    value = KeeperConfig.attachmentsFolderName(account),
                    enabled = enabled,
                    onClick = { pickAttachmentsFolder(context, account) },
                )
            )

            // Compression is disabled when background download mode is 0, and the click handler
            // rechecks both conditions before opening the picker.
            add(
                HeliSettingItem.Action(
                    title = s(R.string.keeper_compression),
                    value = compressionValue(compression),
                    enabled = enabled && mode != 0,
                    onClick = {
                        if (KeeperConfig.isEnabled(account) && KeeperConfig.bgDownloadMode(account) != 0) {
                            showCompressionPicker(context, account, onUpdate)
                        }
                    },
                )
            )
            add(HeliSettingItem.Action(
                title = s(R.string.keeper_bg_mode),
                value = bgModeValue(mode),
                enabled = enabled,
                onClick = {
                    if (KeeperConfig.isEnabled(account)) showBgModePicker(context, account, onUpdate)
                },
            ))
            // The info text follows the compression mode read at build time, so it refreshes only
            // after onUpdate causes a rebuild.
            add(HeliSettingItem.Info(compressionInfo(compression)))
            add(HeliSettingItem.Section)
            add(HeliSettingItem.Header(s(R.string.keeper_limit)))
            add(
                HeliSettingItem.Slider(
                    entries = folderLabels(),
                    selected = KeeperConfig.folderLimitStep(account),
                    onChange = { step ->
                        KeeperConfig.setFolderLimitStep(account, step)
                        val mb = KeeperConfig.FOLDER_STEPS_MB[step.coerceIn(KeeperConfig.FOLDER_STEPS_MB.indices)]
                        if (mb > 0) {
                            // megabytes to bytes
                            KeeperStore.pruneToSize(userId, mb.toLong() shl 20)
                        }
                        onUpdate()
                    },
                )
            )
            // Shows the formatted size once the byte total is known, and an updating message while
            // it is still -1.
            add(
                HeliSettingItem.Info(
                    if (cachedBytes >= 0)
                        LocaleController.formatString(R.string.keeper_cached_size, Formatter.formatShortFileSize(context, cachedBytes))
                    else
                        s(R.string.keeper_updating_disk_usage)
                )
            )
            add(HeliSettingItem.Section)
            add(
                HeliSettingItem.Action(
                    title = s(R.string.keeper_export),
                    iconRes = R.drawable.export_outline_24,
                    onClick = { runExport(context, account, userId) },
                )
            )
            add(HeliSettingItem.Action(
                title = s(R.string.keeper_import),
                iconRes = R.drawable.folder_download_2_outline_24,
                onClick = { KeeperImport.pickFile(context, account, userId, onUpdate) },
            ))
            add(HeliSettingItem.Info(s(R.string.keeper_export_desc)))
            add(HeliSettingItem.Section)
            add(
                HeliSettingItem.Action(
                    title = s(R.string.keeper_clear),
                    iconRes = R.drawable.msg_delete,
                    danger = true,
                    onClick = {
                        AlertDialog.Builder(context)
                            .setTitle(s(R.string.keeper_clear_confirm_title))
                            .setMessage(s(R.string.keeper_clear_confirm))
                            .setPositiveButton(s(R.string.keeper_clear_button)) { _, _ ->
                                KeeperStore.purge(userId)
                                // The caches are set to zero directly instead of being refetched,
                                // so the screen shows an empty store right after onUpdate.
                                cachedCount = 0
                                cachedBytes = 0
                                onUpdate()
                            }
                            .setNegativeButton(s(R.string.Cancel), null)
                            .show()
                    },
                )
            )
           add(HeliSettingItem.Section)
        }
    }

    /**
     * Labels are built from the same values array in order, so the tapped index selects the
     * matching mode.
     */
    private fun showBgModePicker(context: Context, account: Int, onUpdate: () -> Unit) {
        val values = intArrayOf(0, 1, 2)
        val labels = values.map { bgModeValue(it) }.toTypedArray()
        AlertDialog.Builder(context)
            .setTitle(s(R.string.keeper_bg_mode))
            .setItems(labels) { dialog, which ->
                KeeperConfig.setBgDownloadMode(account, values[which])
                onUpdate()
                dialog.dismiss()
            }
            .setNegativeButton(s(R.string.Cancel), null)
            .show()
    }

    /**
     * Wraps a setter so it runs only if the master switch is on when the change happens, not when
     * the row was built.
     */
    private fun gated(account: Int, action: (Int, Boolean) -> Unit): (Boolean) -> Unit = {
        if (KeeperConfig.isEnabled(account)) action(account, it)
    }

    /**
     * Shorthand for looking up a localized string by resource id.
     */
    private fun s(id: Int): String = LocaleController.getString(id)

    /**
     * A non-cancelable spinner covers the export and is dismissed in the callback whatever the
     * result.
     */
    private fun runExport(context: Context, account: Int, userId: Long) {
        val progress = AlertDialog(context, AlertDialog.ALERT_TYPE_SPINNER).apply {
            setCanCancel(false)
            show()
        }
        KeeperExport.exportAccount(context, account, userId) { file ->
            progress.dismiss()
            // A null file means the export failed, and the user gets an error dialog instead of
            // the share-or-save flow.
            if (file != null) {
                KeeperExport.shareOrSaveExport(context,account,file)
            } else {
                AlertDialog.Builder(context)
                    .setTitle(s(R.string.keeper_export_failed))
                    .setMessage(s(R.string.keeper_export_failed_msg))
                    .setPositiveButton(s(R.string.OK), null)
                    .show()
            }
        }
    }

    /**
     * Returns six slider labels: a localized 300 MB label, four fixed gigabyte labels, and a
     * localized unlimited label.
     */
    private fun folderLabels(): List<String> {
        return listOf(
            LocaleController.formatString(R.string.keeper_limit_mb, 300),
            "1 GB", "2 GB", "5 GB", "16 GB",
            LocaleController.getString(R.string.keeper_limit_unlimited),
        )
    }

    /**
     * Mode 0 maps to off and 2 to full, and every other value, including out-of-range ones, maps
     * to the metadata label.
     */
    private fun bgModeValue(mode: Int): String = when (mode) {
        0    -> s(R.string.keeper_bg_mode_off)
        2    -> s(R.string.keeper_bg_mode_full)
        else -> s(R.string.keeper_bg_mode_meta)
    }

    /**
     * Values other than 1 and 2 fall back to the original-quality label, and compressionInfo below
     * uses the same mapping.
     */
    private fun compressionValue(mode: Int): String = when (mode) {
        1    -> s(R.string.keeper_compress_small)
        2    -> s(R.string.keeper_compress_medium)
        else -> s(R.string.keeper_compress_original)
    }
    private fun compressionInfo(mode: Int): String = when (mode) {
        1    -> s(R.string.keeper_compress_small_info)
        2    -> s(R.string.keeper_compress_medium_info)
        else -> s(R.string.keeper_compress_original_info)
    }

    /**
     * Labels are built from the same values array in order, so the tapped index selects the
     * matching compression level.
     */
    private fun showCompressionPicker(context: Context, account: Int, onUpdate: () -> Unit) {
        val values = intArrayOf(0, 1, 2)
        val labels = values.map { compressionValue(it) }.toTypedArray()
        AlertDialog.Builder(context)
            .setTitle(s(R.string.keeper_compression))
            .setItems(labels) { dialog, which ->
                KeeperConfig.setMediaCompression(account, values[which])
                onUpdate()
                dialog.dismiss()
            }
            .setNegativeButton(s(R.string.Cancel), null)
            .show()
    }

    /**
     * Counts the set bits one at a time; for example, scope 0b1011 gives n = 3.
     */
    private fun attachScopeSummary(context: android.content.Context, account: Int): String {
        // number of selected scope bits
        var n = 0
        var bits = KeeperConfig.attachScope(account)
        // ushr shifts in zeros, so a negative scope still reaches 0 and the loop ends after at
        // most 32 passes.
        while (bits != 0) { n += bits and 1; bits = bits ushr 1 }
        val cap = KeeperAttachSheet.formatMb(context, KeeperConfig.attachWifiCapMb(account))
        return LocaleController.formatString(R.string.keeper_attach_summary, n, cap)
    }

    private fun pickAttachmentsFolder(context: Context, account: Int) {
        if (!KeeperConfig.isEnabled(account)) return
        // A document-tree picker needs an Activity to start it, so any other context returns
        // without doing anything.
        val activity = context as? android.app.Activity ?: return
        try {
            val intent = android.content.Intent(android.content.Intent.ACTION_OPEN_DOCUMENT_TREE).apply {
                // The persistable grant flag lets the chosen folder's permission be kept beyond
                // the current session once the result handler takes it.
                addFlags(
                    android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION or
                        android.content.Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                        android.content.Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                )
            }
            // The picked tree comes back through the activity's result callback under request code
            // 7402.
            when (activity) {
                is BaseFragment -> activity.startActivityForResult(intent, 7402)
                is android.app.Activity -> activity.startActivityForResult(intent, 7402)
            }
        } catch (e: Throwable) {
            // Failures such as no app being able to handle the picker intent are logged instead of
            // crashing the settings screen.
            FileLog.e(e)
        }
    }

    companion object
}
