/*
 * Builds the rows of the diagnostics settings screen from the current crash-reporting state.
 * buildItems reads DiagnosticsConfig and CrashReporter while it builds, so each row shows the
 * state at that moment. Every click that changes state (the switch and the flush action) calls
 * refresh afterwards, so the caller can rebuild the list and pick up the new values. The info
 * dialogs are built only when a row is clicked.
 */
package org.sylelin.diagnostics

import android.content.Context
import org.sylelin.ui.ActionBar.AlertDialog
import org.sylelin.ui.Components.IconBackgroundColors
import org.sylelin.ui.HeliSettingItem

/**
 * Ustawienia -> diagnostyka.
 *
 * Jeden przełącznik: czy wysyłać anonimowe raporty o awariach. Pozostałe wiersze
 * opisują stan wysyłki i to, co trafia do raportu.
 */
object DiagnosticsSettings {

    private val ICON_COLOR = IconBackgroundColors.GRAY

    /** Wszystkie wiersze ekranu. [refresh] przelicza ekran po zmianie stanu. */
    fun buildItems(context: Context, refresh: () -> Unit): List<HeliSettingItem> {
        // Read once, so the switch and the text below it always agree within one build.
        val enabled = DiagnosticsConfig.isEnabled()
        // Only the starting size; up to eleven rows are added and the list grows as needed.
        val items = ArrayList<HeliSettingItem>(10)

        items.add(HeliSettingItem.Header("Crash reports & diagnostics"))

        // setEnabled runs before refresh, so the rebuilt list is built after the change.
        items.add(
            HeliSettingItem.Check(
                title = "Send anonymous crash reports",
                checked = enabled,
                onChange = { value ->
                    CrashReporter.setEnabled(value)
                    refresh()
                },
            )
        )
        // The branch follows the same enabled value as the switch above.
        items.add(
            HeliSettingItem.Info(
                if (enabled) {
                    "Only technical data: app version, Android version, device model, " +
                        "stack traces and recent log lines. File paths, phone numbers, " +
                        "account and chat ids, tokens, e-mail addresses, message contents, " +
                        "coordinates, advertising id and device identifiers are removed " +
                        "before anything reaches the disk."
                } else {
                    "Disabled. Nothing is collected, nothing is sent."
                },
            )
        )

        items.add(HeliSettingItem.Section)
        // Status and pending count are read now and are not updated until refresh rebuilds the
        // rows.
        items.add(HeliSettingItem.Info(uploadStateInfo(CrashReporter.uploadStatus())))
        // This row is added only when CrashReporter says upload is not supported.
        if (!CrashReporter.isUploadSupported()) {
            items.add(
                HeliSettingItem.Info(
                    "Reports are collected, but not uploaded on this device: signed upload " +
                        "needs Android 13 or newer, which is where Ed25519 became available.",
                )
            )
        }
        // After flush, refresh rebuilds the rows, so the subtitle reads the queue size again.
        items.add(
            HeliSettingItem.Action(
                title = "Send queued reports now",
                subtitle = pendingInfo(CrashReporter.pendingCount()),
                onClick = {
                    CrashReporter.flush()
                    refresh()
                },
            )
        )
        // The dialog text is built only when the row is clicked.
        items.add(
            HeliSettingItem.Action(
                title = "What is sent",
                onClick = { showCollected(context) },
            )
        )
        // The round camera's capability report (RoundCameraInfo) is meant for diagnostics.
        items.add(
            HeliSettingItem.Action(
                title = context.getString(org.sylelin.messenger.R.string.HeliCameraCapabilities),
                onClick = {
                    AlertDialog.Builder(context)
                        .setTitle(context.getString(org.sylelin.messenger.R.string.HeliCameraCapabilities))
                        .setMessage(org.sylelin.camera.RoundCameraInfo.capabilitiesReport(context))
                        .setPositiveButton("Close", null)
                        .show()
                },
            )
        )

        items.add(HeliSettingItem.Section)
        // These figures are fixed text. The 12 and 3 match RateLimiter's default arguments, but
        // changing one does not change the other.
        items.add(
            HeliSettingItem.Info(
                "Reports live only in the app's private directory and are deleted after " +
                    "7 days, or once 64 reports accumulate. At most " +
                    "12 reports per hour and 3 per identical signature. " +
                    "Turning the switch off also stops the ANR detector.",
            )
        )
        return items
    }

    /**
     * For example, status "idle" gives "Upload status: idle".
     */
    fun uploadStateInfo(status: String): String = "Upload status: $status"

    /**
     * For example, 0 gives "queue empty" and 3 gives "3 queued".
     */
    fun pendingInfo(count: Int): String =
        if (count == 0) "queue empty" else "$count queued"

    /** Okno z listą pól raportu i kategorii usuwanych przed zapisem. */
    private fun showCollected(context: Context) {
        // A fixed field list, then one "- name" line for each entry of Anonymizer.RULES, in list
        // order.
        val text = buildString {
            append(
                "Every report contains exactly these fields: client_version_name, " +
                    "client_version_code, build_type, abi, android_sdk, android_release, " +
                    "device_model, occurrence_at, kind, thread_name, signature, " +
                    "stacktrace, log_tail.\n\n",
            )
            append("Categories removed before a report is written to disk:\n")
            for (rule in Anonymizer.RULES) {
                append("- ").append(rule.name).append('\n')
            }
        }
        // Any failure while building or showing the dialog is swallowed, so a click cannot crash
        // the settings screen.
        try {
            AlertDialog.Builder(context)
                .setTitle("What is sent")
                .setMessage(text)
                .setPositiveButton("Close", null)
                .create()
                .show()
        } catch (_: Throwable) {
            // Okna nie da się pokazać — ekran ustawień działa dalej.
        }
    }
}
