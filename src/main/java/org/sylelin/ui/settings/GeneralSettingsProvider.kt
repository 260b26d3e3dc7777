/*
 * Builds the rows of the general settings page as a flat list of setting items, each read from and
 * written back to config stores such as TweaksConfig, GeneralConfig, MenuExtrasConfig, ChatsConfig
 * and CameraSettings. createItems calls one private section builder after another, and each
 * builder appends a Header, its rows and a closing Section, so the call order fixes the page
 * layout. Rows hold lambdas that write the new value as soon as the user acts. Rows whose visible
 * label depends on a stored value call the refresh callback after writing, so the caller can
 * rebuild the list with the new state. Archive-related changes also re-sort the account's dialogs
 * so the chat list reflects them.
 */
package org.sylelin.ui.settings

import android.content.Context
import org.sylelin.camera.CameraSettings
import org.sylelin.general.GeneralConfig
import org.sylelin.menuextras.MenuExtrasConfig
import org.sylelin.messenger.AccountInstance
import org.sylelin.messenger.ApplicationLoader
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.NotificationCenter
import org.sylelin.messenger.R
import org.sylelin.tweaks.ChatsConfig
import org.sylelin.tweaks.TweaksConfig
import org.sylelin.tweaks.ZalgoFilter
import org.sylelin.ui.ActionBar.AlertDialog
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Components.EditTextBoldCursor
import org.sylelin.ui.Components.IconBackgroundColors
import org.sylelin.ui.HeliSectionActivity
import org.sylelin.ui.HeliSettingItem
import org.sylelin.ui.HeliSettingsProvider
import org.sylelin.ui.HeliSettingsProviders
import org.sylelin.ui.cells.settings.DoubleTapCell
import org.sylelin.ui.cells.settings.StickerSizePreviewCell

/**
 * Unified "General" page: bulk permissions, formatting, map provider, storage, profile & privacy,
 * archived chats and other tweaks, followed by a link to the search page.
 */
class GeneralSettingsProvider : HeliSettingsProvider {
    override val id = "general"
    override val titleRes = R.string.HeliL4GeneralTitle
    override val iconRes = R.drawable.heli_solar_widget
    val iconColor = IconBackgroundColors.BLUE_LIGHT
    override val subtitleRes = R.string.HeliL4GeneralInfo

    /**
     * Shorthand for LocaleController.getString, used for every label on the page.
     */
    private fun str(id: Int) = LocaleController.getString(id)

    /**
     * Shows a list dialog of option labels; tapping entry `which` passes that option's Int key to
     * onPick, then dismisses the dialog.
     */
    private fun pickOption(ctx: Context, titleRes: Int, current: Any?, options: List<Pair<Int, String>>, onPick: (Int) -> Unit) {
        // Labels keep the order of options, so the dialog index maps straight back to
        // options[which].
        val labels = options.map { it.second as CharSequence }.toTypedArray()
        AlertDialog.Builder(ctx)
            .setTitle(str(titleRes))
            .setItems(labels) { d, which ->
                onPick(options[which].first)
                d.dismiss()
            }
            .setNegativeButton(str(R.string.Cancel), null)
            .show()
    }

    /**
     * Builds a fresh list on every call, reading current config values each time, which is what
     * makes refresh() show updated state.
     */
    override fun createItems(ctx: Context, account: Int, refresh: () -> Unit): List<HeliSettingItem> {
        val items = ArrayList<HeliSettingItem>()

        permissionsSection(items, ctx, refresh)
        formatSection(items, account)
        mapsSection(items, ctx, refresh)
        storageSection(items, ctx, refresh)
        profileSection(items, ctx)
        archivedSection(items, account)
        chatsSection(items, ctx)
        otherSection(items)

        // Looks up the provider registered as "search"; if none is registered, tapping the link
        // does nothing because of the safe call.
        items.add(HeliSettingItem.Link(str(R.string.HeliSearchHeader), R.drawable.heli_solar_magnifier) { fragment: BaseFragment ->
            HeliSettingsProviders.provider("search")?.let { fragment.presentFragment(HeliSectionActivity(it)) }
        })
        // Trailing Section closes the last block after the search link.
        items.add(HeliSettingItem.Section)
        return items
    }

    // --- Formatting.

    private fun formatSection(items: ArrayList<HeliSettingItem>, account: Int) {
        items.add(HeliSettingItem.Header(str(R.string.HeliL4FormatHeader)))
        // Each Check row takes a title, an optional example subtitle, the current value and a
        // setter called with the new Boolean.
        items.add(HeliSettingItem.Check(
            str(R.string.HeliTweakNoRounding),
            str(R.string.HeliL4NoRoundingExample),
            TweaksConfig.disableNumberRounding(),
            { TweaksConfig.setDisableNumberRounding(it) }
        ))
        items.add(HeliSettingItem.Check(
            str(R.string.HeliTweakTimeSeconds),
            str(R.string.HeliL4TimeSecondsExample),
            TweaksConfig.formatTimeSeconds(),
            { TweaksConfig.setFormatTimeSeconds(it) }
        ))
        // Vibration is stored per account, unlike the global tweaks around it, so the account
        // index is passed to both getter and setter.
        items.add(HeliSettingItem.Check(
            str(R.string.HeliP2BVibration),
            null,
            GeneralConfig.inAppVibration(account),
            { GeneralConfig.setInAppVibration(account, it) }
        ))
        items.add(HeliSettingItem.Check(
            str(R.string.HeliTweakFilterZalgo),
            null,
            TweaksConfig.filterZalgo(),
            { TweaksConfig.setFilterZalgo(it) }
        ))
        // Runs a fixed sample text through ZalgoFilter.filter and formats the filter's output into
        // the info text.
        items.add(HeliSettingItem.Info(
            LocaleController.formatString(R.string.HeliTweakFilterZalgoInfo, ZalgoFilter.filter("Z\u0337\u034c\u036ba\u0338\u0304\u031cl\u0338\u0302\u031eg\u0337\u034d\u031do\u0336\u0313\u0329"))
        ))
        items.add(HeliSettingItem.Section)
    }

    // --- Bulk permissions: one row requesting every permission at once, showing granted/total.

    private fun permissionsSection(items: ArrayList<HeliSettingItem>, ctx: Context, refresh: () -> Unit) {
        items.add(HeliSettingItem.Header(str(R.string.HeliBulkPermsHeader)))
        // status() yields the granted and total permission counts, destructured here.
        val (granted, total) = HeliBulkPermissions.status()
        // With 5 of 5 granted the row shows the all-granted label; with 3 of 5 it shows "3/5";
        // with 0 of 0 it shows "0/0" because total must be above zero.
        val value = if (total > 0 && granted == total) str(R.string.HeliBulkPermsAllGranted) else "$granted/$total"
        items.add(HeliSettingItem.Action(
            str(R.string.HeliBulkPermsRow),
            value,
            false,
            false,
            { HeliBulkPermissions.request(ctx) { _, _ -> refresh() } }
        ))
        items.add(HeliSettingItem.Info(str(R.string.HeliBulkPermsInfo)))
        items.add(HeliSettingItem.Section)
    }

    // --- Map provider.

    private fun mapsSection(items: ArrayList<HeliSettingItem>, ctx: Context, refresh: () -> Unit) {
        items.add(HeliSettingItem.Header(str(R.string.HeliP2BMapsHeader)))
        // Read once while building, only to pick the row's label.
        val isYandex = GeneralConfig.isYandexMaps()
        items.add(HeliSettingItem.Action(
            str(R.string.HeliP2BMapProvider),
            str(if (isYandex) R.string.HeliP2BMapYandex else R.string.HeliP2BMapGoogle),
            false,
            false,
            {
                // Provider keys are 0 and 1; after storing the pick the loader's map provider is
                // reset, then the page is rebuilt so the label follows.
                pickOption(ctx, R.string.HeliP2BMapProvider, GeneralConfig.mapProvider(),
                    listOf(0 to str(R.string.HeliP2BMapGoogle),
                           1 to str(R.string.HeliP2BMapYandex))) {
                    GeneralConfig.setMapProvider(it)
                    ApplicationLoader.resetMapsProvider()
                    refresh()
                }
            }
        ))
        items.add(HeliSettingItem.Info(str(R.string.HeliP2BMapInfo)))
        items.add(HeliSettingItem.Section)
    }

    // --- Storage: the custom save folder name.

    private fun storageSection(items: ArrayList<HeliSettingItem>, ctx: Context, refresh: () -> Unit) {
        items.add(HeliSettingItem.Header(str(R.string.HeliP2BStorageHeader)))
        val current = GeneralConfig.saveFolderName()
        items.add(HeliSettingItem.Action(
            str(R.string.HeliP2BSaveFolder),
            current.ifEmpty { "Telegram" },
            false,
            false,
            { editSaveFolder(ctx, refresh) }
        ))
        // The info text is formatted with dirName(), the folder name in effect.
        items.add(HeliSettingItem.Info(
            LocaleController.formatString(R.string.HeliP2BSaveFolderInfo, GeneralConfig.dirName())
        ))
        items.add(HeliSettingItem.Section)
    }

    /**
     * Opens a text dialog prefilled with dirName() and stores a cleaned name on OK.
     */
    private fun editSaveFolder(ctx: Context, refresh: () -> Unit) {
        val field = EditTextBoldCursor(ctx).apply {
            setHint(str(R.string.HeliP2BSaveFolderHint))
            setText(GeneralConfig.dirName())
            // Places the cursor after the prefilled text.
            setSelection(length())
            inputType = android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
            background = Theme.createEditTextDrawable(ctx, true)
        }
        AlertDialog.Builder(ctx)
            .setTitle(str(R.string.HeliP2BSaveFolder))
            .setView(field)
            .setPositiveButton(str(R.string.OK)) { _, _ ->
                // Just the name — never a path.
                val name = field.text.toString().trim().replace(Regex("[/\\\\]"), "")
                // An empty result, such as "//" or blank input, leaves the stored name unchanged
                // and skips the refresh.
                if (name.isNotEmpty()) {
                    GeneralConfig.setSaveFolderName(name)
                    refresh()
                }
            }
            .setNegativeButton(str(R.string.Cancel), null)
            .show()
    }

    // --- Profile & privacy.

    private fun profileSection(items: ArrayList<HeliSettingItem>, ctx: Context) {
        items.add(HeliSettingItem.Header(str(R.string.HeliL4ProfileHeader)))
        items.add(HeliSettingItem.Check(
            str(R.string.HeliTweakRelativeSeen),
            str(R.string.HeliL4RelativeSeenExample),
            TweaksConfig.relativeLastSeen(),
            { TweaksConfig.setRelativeLastSeen(it) }
        ))
        items.add(HeliSettingItem.Check(str(R.string.HeliTweakHidePhone), null, TweaksConfig.hidePhoneNumber(), {
            TweaksConfig.setHidePhoneNumber(it)
        }))
        // Values: 0 = none, 1 = ID, 2 = ID+DC.
        items.add(HeliSettingItem.Action(
            str(R.string.HeliTweakShowIdAndDc),
            idDcValue(TweaksConfig.showIdAndDc()),
            false,
            false,
            {
                pickOption(ctx, R.string.HeliTweakShowIdAndDc, TweaksConfig.showIdAndDc(),
                    listOf(0 to idDcValue(0), 1 to idDcValue(1), 2 to idDcValue(2))) { TweaksConfig.setShowIdAndDc(it) }
            }
        ))
        items.add(HeliSettingItem.Section)
    }

    // --- Archived chats, including the disable-unarchive-on-swipe switch.

    private fun archivedSection(items: ArrayList<HeliSettingItem>, account: Int) {
        items.add(HeliSettingItem.Header(str(R.string.HeliL4ArchivedHeader)))
        // Captured when the list is built; both archive rows test this snapshot, not a fresh read.
        val hideArchiveFolder = TweaksConfig.hideArchiveFolder()
        // Hide Archive Folder and Hide Archive are both "make the archive folder disappear" —
        // only one of them may be on at a time. Turning the folder one on clears the other.
        items.add(HeliSettingItem.Check(str(R.string.HeliTweakHideArchive), null, hideArchiveFolder, {
            TweaksConfig.setHideArchiveFolder(it)
            if (it && MenuExtrasConfig.hideArchive()) {
                MenuExtrasConfig.setHideArchive(false)
            }
            // Resort runs whether the switch went on or off, so the chat list always matches the
            // new flag.
            resortDialogs(account)
        }))
        // Disabled (and shown unchecked) while the folder is hidden; the stored choice is left untouched.
        items.add(HeliSettingItem.Check(
            str(R.string.HeliHideArchive),
            null,
            MenuExtrasConfig.hideArchive() && !hideArchiveFolder,
            {
                // While the folder flag was set at build time, taps change nothing here.
                if (!hideArchiveFolder) {
                    MenuExtrasConfig.setHideArchive(it)
                    // Same conflict in reverse: turning this on clears Hide Archive Folder.
                    if (it) {
                        TweaksConfig.setHideArchiveFolder(false)
                        // Only needed when the folder flag is cleared; turning this row off
                        // touches nothing the chat list sorts by.
                        resortDialogs(account)
                    }
                }
            },
            !hideArchiveFolder
        ))
        items.add(HeliSettingItem.Check(
            str(R.string.HeliP2BUnarchiveSwipe),
            null,
            GeneralConfig.disableUnarchiveSwipe(),
            { GeneralConfig.setDisableUnarchiveSwipe(it) }
        ))
        // Both explanations share one info row, joined by a newline.
        items.add(HeliSettingItem.Info(
            str(R.string.HeliP2BUnarchiveSwipeInfo) + "\n" + str(R.string.HeliTweakHideArchiveConflict)
        ))
        items.add(HeliSettingItem.Section)
    }

    // --- Chats: the sticker size slider over its chat preview, and the double-tap preview.

    private fun chatsSection(items: ArrayList<HeliSettingItem>, ctx: Context) {
        items.add(HeliSettingItem.Header(str(R.string.HeliP2CStickerSize)))
        // Custom rows wrap a cell built from ctx; the cell itself handles its own input and
        // saving.
        items.add(HeliSettingItem.Custom(StickerSizePreviewCell(ctx)))
        items.add(HeliSettingItem.Header(str(R.string.HeliDoubleTapHeader)))
        items.add(HeliSettingItem.Custom(DoubleTapCell(ctx)))
        items.add(HeliSettingItem.Section)
        // Called last, so the camera block follows the chats block on the page.
        cameraSection(items, ctx)
    }

    // --- Round video notes: the chat tweaks' camera choices and the round camera's own settings.

    private fun cameraSection(items: ArrayList<HeliSettingItem>, ctx: Context) {
        items.add(HeliSettingItem.Header(str(R.string.HeliCameraHeader)))
        items.add(HeliSettingItem.Check(str(R.string.HeliCameraUseForVideoNotes), null, CameraSettings.useForVideoNotes(ctx), {
            CameraSettings.setUseForVideoNotes(ctx, it)
        }))
        // Each toggle loads the stored camera settings again and saves a copy with only
        // seamlessFlip changed, keeping the other stored fields.
        items.add(HeliSettingItem.Check(str(R.string.HeliCameraSeamlessFlip), null, CameraSettings.load(ctx).seamlessFlip, {
            CameraSettings.save(ctx, CameraSettings.load(ctx).copy(seamlessFlip = it))
        }))
        items.add(HeliSettingItem.Check(str(R.string.HeliCameraRememberLast), null, ChatsConfig.rememberLastCamera(), {
            ChatsConfig.setRememberLastCamera(it)
        }))
        items.add(HeliSettingItem.Section)
    }

    // --- Other.

    private fun otherSection(items: ArrayList<HeliSettingItem>) {
        items.add(HeliSettingItem.Header(str(R.string.HeliTweakOtherHeader)))
        items.add(HeliSettingItem.Check(str(R.string.HeliTweakHidePremiumSettings), null, TweaksConfig.hidePremiumSettings(), {
            TweaksConfig.setHidePremiumSettings(it)
        }))
        items.add(HeliSettingItem.Info(str(R.string.HeliTweakHidePremiumSettingsInfo)))
        items.add(HeliSettingItem.Section)
    }

    /** Re-sorts the account's dialogs and asks the chat list to reload after an archive flag change. */
    private fun resortDialogs(account: Int) {
        // Dialogs are re-sorted before the reload notification is posted, so listeners reload an
        // already sorted list.
        AccountInstance.getInstance(account).messagesController.sortDialogs(null)
        NotificationCenter.getInstance(account).postNotificationName(NotificationCenter.dialogsNeedReload)
    }

    /**
     * Maps 1 to "ID", 2 to "ID+DC" and any other value, including 0, to the localized none label.
     */
    private fun idDcValue(value: Int) = when (value) {
        1 -> "ID"
        2 -> "ID+DC"
        else -> str(R.string.HeliDoubleTapNone)
    }

    private companion object
}
