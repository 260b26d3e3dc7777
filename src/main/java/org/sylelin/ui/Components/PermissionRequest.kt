package org.sylelin.ui.Components

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import org.sylelin.messenger.ApplicationLoader
import org.sylelin.ui.LaunchActivity

/** Runtime permissions through the running [LaunchActivity]: check, ask and open the app's permission settings. */
object PermissionRequest {
    private const val REQUEST_CODE = 2048
    private var pending: ((IntArray?) -> Unit)? = null

    fun hasPermission(permission: String): Boolean =
        ApplicationLoader.applicationContext.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

    /** Whether the system would still show its dialog for [permission] (false once it was denied for good). */
    fun canAskPermission(permission: String): Boolean =
        LaunchActivity.instance?.shouldShowRequestPermissionRationale(permission) == true

    /** Opens the app's page in the system settings, or the settings screen named by [action]. */
    fun showPermissionSettings(action: String?) {
        val context = ApplicationLoader.applicationContext
        val intent = Intent(action ?: Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.packageName))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (_: Exception) {
        }
    }

    /** Shows the system dialog for [permissions]; [callback] gets the grant results, or null when nothing could ask. */
    fun requestPermissions(permissions: Array<String>, callback: (IntArray?) -> Unit) {
        val activity = LaunchActivity.instance
        if (activity == null) {
            callback(null)
            return
        }
        pending = callback
        activity.requestPermissions(permissions, REQUEST_CODE)
    }

    /** Hands a result from the activity to the waiting callback; true if it was ours. */
    fun onRequestPermissionsResult(requestCode: Int, grantResults: IntArray): Boolean {
        if (requestCode != REQUEST_CODE) return false
        val callback = pending ?: return true
        pending = null
        callback(grantResults)
        return true
    }
}
