package org.sylelin.messenger

import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.os.Process

/** MIUI's own app permissions (show on lock screen and others) and the screen that grants them. */
object XiaomiUtilities {
    const val OP_SHOW_WHEN_LOCKED = 10020

    @JvmStatic
    fun isMIUI(): Boolean = !getSystemProperty("ro.miui.ui.version.name").isNullOrEmpty()

    private fun getSystemProperty(key: String): String? = try {
        val cls = Class.forName("android.os.SystemProperties")
        cls.getMethod("get", String::class.java).invoke(null, key) as? String
    } catch (e: Throwable) {
        null
    }

    /** Whether the MIUI permission [permission] is allowed for the app; true off MIUI or when it can't be read. */
    @JvmStatic
    fun isCustomPermissionGranted(permission: Int): Boolean {
        val ctx = ApplicationLoader.applicationContextOrNull() ?: return true
        return try {
            val mgr = ctx.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            val m = AppOpsManager::class.java.getMethod("checkOpNoThrow", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java)
            m.invoke(mgr, permission, Process.myUid(), ctx.packageName) as Int == AppOpsManager.MODE_ALLOWED
        } catch (e: Throwable) {
            true
        }
    }

    /** The MIUI screen that edits the app's permissions. */
    @JvmStatic
    fun getPermissionManagerIntent(): Intent {
        val intent = Intent("miui.intent.action.APP_PERM_EDITOR")
        intent.putExtra("extra_package_uid", Process.myUid())
        intent.putExtra("extra_pkgname", ApplicationLoader.applicationContext.packageName)
        return intent
    }
}
