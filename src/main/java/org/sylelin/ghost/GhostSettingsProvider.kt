/*
 * Builds the settings rows for a per-peer ghost mode and wires each row to GhostConfig reads and
 * writes. createItems reads the current flags once, turns them into HeliSettingItem headers, a
 * master group with child toggles, checks, an action and info texts, and returns them in display
 * order. Rows hold that snapshot, so the pin long-press and the silent-mode picker call the
 * host-supplied callback after writing. onMenuItem flips the same master flag that the group's
 * onToggle sets.
 */
package org.sylelin.ghost

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.ui.ActionBar.AlertDialog
import org.sylelin.ui.Components.IconBackgroundColors
import org.sylelin.ui.HeliSettingItem
import org.sylelin.ui.HeliSettingsProvider

class GhostSettingsProvider : HeliSettingsProvider {
    override val id = "ghost"
    override val titleRes = R.string.GhostTitle
    override val subtitleRes = R.string.GhostSettingsSubtitle
    override val iconRes = R.drawable.mode_ghost
    /**
     * Unlike the members above, this has no override.
     */
    val iconColor = IconBackgroundColors.PURPLE
    /**
     * Exposes one menu entry with id 1; onMenuItem acts only on that id.
     */
    override fun menuItems(): List<Pair<Int, Int>> = listOf(1 to R.drawable.mode_ghost)

    override fun onMenuItem(
        menuId: Int,
        peerId: Int,
    ): Boolean {
        // Any id other than 1 returns false and changes nothing.
        if (menuId != 1) return false
        // Reads the live active state and writes its negation, so repeated taps alternate on and
        // off.
        GhostConfig.setGhostEnabled(peerId, !GhostConfig.isGhostActive(peerId))
        return true
    }

    override fun createItems(
        context: Context,
        peerId: Int,
        callback: () -> Unit,
    ): List<HeliSettingItem> {
        // Snapshot taken once per build; it sets each gated row's enabled state and picks the info
        // text. It is stale until the rows are rebuilt, which is why tap handlers read the flag
        // again.
        val ghostActive = GhostConfig.isGhostActive(peerId)

        // Local shorthand for LocaleController.getString, used by most row labels.
        fun localized(@StringRes res: Int) = LocaleController.getString(res)

        // Wraps a setter so a tap does nothing while ghost mode is off.
        // Reads the live flag at tap time.
        fun gated(
            peerId: Int,
            setter: (Int, Boolean) -> Unit,
        ): (Boolean) -> Unit =
            { v ->
                if (GhostConfig.isGhostActive(peerId)) setter(peerId, v)
            }

        // Child toggles are checked when the matching packets are suppressed.
        val suppressRead = !GhostConfig.sendReadMessagePackets(peerId)
        val suppressTyping = !GhostConfig.sendTypingPackets(peerId)
        val suppressReadStories = !GhostConfig.sendReadStoryPackets(peerId)
        val suppressOnline = !GhostConfig.sendOnlinePackets(peerId)
        // Not negated, unlike the four values above, and its setter is passed through unchanged,
        // so checked here writes true directly.
        val keepOfflineAfterOnline = GhostConfig.sendOfflineAfterOnline(peerId)

        // Builds one child toggle under the master group. The key selects which option gets
        // pinned, and onChange receives peerId first, so each setter is called as setter(peerId,
        // v).
        fun child(
            key: String,
            title: String,
            checked: Boolean,
            onChange: (Int, Boolean) -> Unit,
        ): HeliSettingItem.Check {
            // Read once at build time; the long-press writes the negation of this captured value.
            // For example, pinned false writes true and shows the chat-pinned toast, and the
            // subtitle updates only after callback triggers a rebuild.
            val pinned = GhostConfig.isOptionPinned(peerId, key)
            return HeliSettingItem.Check(
                title = title,
                subtitle = if (pinned) LocaleController.getString(R.string.AlwaysAppliedGlobal) else null,
                checked = checked,
                enabled = ghostActive,
                onChange = { v -> if (GhostConfig.isGhostActive(peerId)) onChange(peerId, v) },
                onLongPress = {
                    GhostConfig.setOptionPinned(peerId, key, !pinned)
                    try {
                        val msg =
                            if (!pinned) {
                                R.string.PinnedToastMessageChat
                            } else {
                                R.string.PinOptionOnlyForGlobal
                            }
                        // Any Throwable from showing the toast is swallowed, so callback() below
                        // still runs after the pin state has been written.
                        Toast.makeText(context, LocaleController.getString(msg), Toast.LENGTH_SHORT).show()
                    } catch (e: Throwable) {
                    }
                    callback()
                },
            )
        }
        // List order here is the order of the child rows under the master switch. The four packet
        // toggles invert v before writing, so checked stores send=false.
        val children =
            listOf(
                child(
                    "send_read",
                    localized(R.string.WriteToDMsHidesReadreadTitle),
                    suppressRead,
                    { a, v -> GhostConfig.setSendReadMessagePackets(a, !v) },
                ),
                child(
                    "send_read_stories",
                    localized(R.string.IgnoreStoriesstoryTitle),
                    suppressReadStories,
                    { a, v -> GhostConfig.setSendReadStoryPackets(a, !v) },
                ),
                child(
                    "send_typing",
                    localized(R.string.HIDETypinghiddenTitle),
                    suppressTyping,
                    { a, v -> GhostConfig.setSendTypingPackets(a, !v) },
                ),
                // Checked means online packets are not sent.
                child(
                    "send_online",
                    localized(R.string.FullyGhostersTitle),
                    suppressOnline,
                    { a, v -> GhostConfig.setSendOnlinePackets(a, !v) },
                ),
                child(
                    "send_offline_after_online",
                    localized(R.string.GhostShowOnline),
                    keepOfflineAfterOnline,
                    GhostConfig::setOfflineAfterOnline,
                ),
            )
        // Snapshots for the auto-read row and the silent-send label, read before the list is built
        // so both reflect the same moment.
        val markReadAfterAction = GhostConfig.markReadAfterAction(peerId)
        val sendWithoutSoundMode = GhostConfig.sendWithoutSoundMode(peerId)
        // The rows for auto-read, scheduling, silent send and story alert each end with an Info
        // row and a Section. Only the auto-read check is gated and disabled while ghost mode is
        // off; the scheduling and story-alert checks and the silent-send action write whatever the
        // ghost state.
        return listOf(
            HeliSettingItem.Header(LocaleController.getString(R.string.Behavior)),
            HeliSettingItem.Group(
                key = "ghost",
                title = LocaleController.getString(R.string.GhostMode),
                checked = ghostActive,
                // Master switch for ghost mode.
                onToggle = { v -> GhostConfig.setGhostEnabled(peerId, v) },
                children = children,
                footer = if (children.isNotEmpty()) LocaleController.getString(R.string.GhostHasBeenActivated) else null,
            ),
            HeliSettingItem.Info(localized(if (ghostActive) R.string.FullMessageAboutGhostActivated else R.string.FullMessageAboutGhostDeActivated)),
            HeliSettingItem.Section,
            HeliSettingItem.Check(
                title = localized(R.string.ToggleAutoReadtoggleReadTitle),
                checked = markReadAfterAction,
                onChange = gated(peerId) { id, v -> GhostConfig.setMarkReadAfterAction(id, v) },
                enabled = ghostActive,
            ),
            HeliSettingItem.Info(localized(R.string.ArchiveTheDialogIfNotAlreadyInArchive)),
            HeliSettingItem.Section,
            HeliSettingItem.Check(
                title = localized(R.string.MuteChat),
                checked = GhostConfig.scheduleMessages(peerId),
                onChange = { v -> GhostConfig.setScheduleMessages(peerId, v) },
            ),
            HeliSettingItem.Info(localized(R.string.ProceedWithSchedulingMessages)),
            HeliSettingItem.Section,
            // Silent-send selector (0 = with notification, 1 = without notification).
            HeliSettingItem.Action(
                title = localized(R.string.SilentSendSelector),
                value = localized(if (sendWithoutSoundMode == 1) R.string.SendWithoutSoundOnYes else R.string.SendWithoutSoundOnNo),
                onClick = { showSilentModePicker(context, peerId, callback) },
            ),
            HeliSettingItem.Info(localized(R.string.ThoseWhoReceiveYourMessageWillNotHearASound)),
            HeliSettingItem.Section,
            HeliSettingItem.Check(
                title = localized(R.string.ghost_story_ghost_alert_title),
                checked = GhostConfig.storyGhostAlert(peerId),
                onChange = { v -> GhostConfig.setStoryGhostAlert(peerId, v) },
            ),
            HeliSettingItem.Info(localized(R.string.AlertAnonymousStorybody)),
            HeliSettingItem.Section,
        )
    }

    // Shows the dialog for picking the silent-send mode.
    private fun showSilentModePicker(
        context: Context,
        peerId: Int,
        callback: () -> Unit,
    ) {
        // The dialog's tapped position indexes this array, so which = 1 stores mode 1, the
        // without-sound mode.
        val options =
            intArrayOf(
                0,
                1,
            )
        // Labels are derived from the same options array, keeping each label's position aligned
        // with the mode it stores. Any mode other than 1 gets the with-sound label.
        val labels: Array<CharSequence> =
            options
                .map { mode ->
                    LocaleController.getString(
                        if (mode == 1) R.string.SendWithoutSoundOnYes else R.string.SendWithoutSoundOnNo,
                    )
                }.toTypedArray()
        AlertDialog
            .Builder(context)
            .setTitle(LocaleController.getString(R.string.SilentSendSelector))
            .setItems(labels) { dlg, which ->
                GhostConfig.setSendWithoutSoundMode(peerId, options[which])
                // Runs after the write so a rebuilt screen shows the new mode in the action row's
                // value.
                callback()
                // The dialog is closed only after the mode is stored and the host has been
                // notified; Cancel closes it without writing.
                dlg.dismiss()
            }.setNegativeButton(LocaleController.getString(R.string.Cancel), null)
            .show()
    }

    companion object
}
