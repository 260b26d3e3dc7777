package org.sylelin.ui.settings

import android.Manifest
import android.content.Context
import android.os.Build
import org.sylelin.messenger.ApplicationLoader
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.ui.ActionBar.AlertDialog
import org.sylelin.ui.Components.PermissionRequest

/**
 * Asks for every runtime permission Sylelin uses in one system dialog,
 * or sends the user to the app's permission settings when some of them
 * can no longer be requested.
 */
object HeliBulkPermissions {

    /** Per-permission flag that we have already asked for it once, so a
     * permission is only treated as permanently denied after it was
     * actually requested before. */
    private fun askedKey(permission: String) = "asked_" + permission.substringAfterLast('.')

    /**
     * Requests everything still missing. [onDone] receives (granted, total)
     * once the system dialog or the settings dialog has been answered, or
     * immediately when there is nothing to ask for.
     */
    fun request(
        context: Context,
        onDone: (granted: Int, total: Int) -> Unit
    ) {
        // Recomputed on every call, so the list always matches the running API level; on an empty
        // list (below API 23) the caller gets (0, 0).
        val all = listForApi()
        if (all.isEmpty()) {
            onDone(0, 0)
            return
        }
        val prefs = ApplicationLoader.applicationContext
            .getSharedPreferences("sylelin_general", Context.MODE_PRIVATE)
        // Only permissions not yet granted are asked for, so re-running after a partial grant
        // shows the dialog for the rest alone.
        val missing = all.filter { !PermissionRequest.hasPermission(it) }
        if (missing.isEmpty()) {
            onDone(all.size, all.size)
            return
        }
        // Only what we ASKED before and which is now denied without the
        // possibility of asking again is "permanently denied", not the
        // first tap.
        val denied = missing.filter {
            // Both conditions are needed: before the first request canAskPermission can also be
            // false, and that must not count as permanently denied.
            prefs.getBoolean(askedKey(it), false) && !PermissionRequest.canAskPermission(it)
        }
        // A single permanently denied permission routes the whole request to settings; the others
        // are not asked for in this round.
        if (denied.isNotEmpty()) {
            // The system dialog would no longer appear: offer the app's
            // permission settings instead.
            AlertDialog.Builder(context)
                .setTitle(LocaleController.getString(R.string.HeliBulkPermsDeniedTitle))
                .setMessage(LocaleController.getString(R.string.HeliBulkPermsDeniedText))
                .setPositiveButton(LocaleController.getString(R.string.HeliBulkPermsDeniedSettings)) { dialog, _ ->
                    PermissionRequest.showPermissionSettings(null)
                    dialog.dismiss()
                    // We report the current status: what the user will
                    // flip in the settings afterwards is not known now.
                    val (g, t) = status()
                    // Reported right after opening settings, so the numbers reflect the state
                    // before the user changes anything there.
                    onDone(g, t)
                }
                .setNegativeButton(LocaleController.getString(R.string.Cancel)) { dialog, _ ->
                    dialog.dismiss()
                    val (g, t) = status()
                    onDone(g, t)
                }
                .show()
            return
        }
        // One system dialog: everything that hasn't been granted yet at once.
        prefs.edit().apply { missing.forEach { putBoolean(askedKey(it), true) } }.apply()
        PermissionRequest.requestPermissions(missing.toTypedArray()) { _ ->
            val (g, t) = status()
            onDone(g, t)
        }
    }

    /**
     * Permissions we ask for ourselves; POST_NOTIFICATIONS comes first.
     * API differences:
     *  - Storage: on 33+ READ_MEDIA_* instead of READ_EXTERNAL_STORAGE;
     *    before 23 there are no runtime permissions, so nothing is asked.
     *  - BLUETOOTH_CONNECT only from API 31.
     */
    fun listForApi(): List<String> {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return emptyList()
        val storage = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            listOf(
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_AUDIO
            )
        } else {
            listOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        // The notification permission is added first on API 33+, so it leads the single system
        // dialog.
        return buildList {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                add(Manifest.permission.POST_NOTIFICATIONS)
            add(Manifest.permission.CAMERA)
            add(Manifest.permission.RECORD_AUDIO)
            addAll(storage)
            add(Manifest.permission.ACCESS_FINE_LOCATION)
            add(Manifest.permission.ACCESS_COARSE_LOCATION)
            add(Manifest.permission.READ_CONTACTS)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                add(Manifest.permission.BLUETOOTH_CONNECT)
            add(Manifest.permission.READ_PHONE_STATE)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                add(Manifest.permission.READ_PHONE_NUMBERS)
        }
    }

    /** Current (granted, total) permission status. */
    fun status(): Pair<Int, Int> {
        val all = listForApi()
        // Example: with 12 permissions listed and 5 granted this returns (5, 12).
        return all.count { PermissionRequest.hasPermission(it) } to all.size
    }
}
