/*
 * Keeps the launcher icon choice in a private preferences file and checks whether the split for a
 * custom icon is installed. setIcon writes the icon name, and writes the custom id only for
 * CUSTOM. customIconId and isCustomSplitInstalled read these values back through icon(), so a
 * missing or unreadable name counts as DEFAULT.
 */
package org.sylelin.ui

import android.content.Context
import org.sylelin.messenger.ApplicationLoader

/**
 * The app's launcher icon choice: the default icon, or a custom one whose artwork comes as an
 * installed split named "icon_<id>". Kept in the "sylelin_launcher_icon" file.
 */
object LauncherIconController {
    enum class LauncherIcon { DEFAULT, CUSTOM }

    private val prefs by lazy {
        ApplicationLoader.applicationContext.getSharedPreferences("sylelin_launcher_icon", Context.MODE_PRIVATE)
    }

    /**
     * A missing name, or a name that is not a LauncherIcon constant, makes valueOf throw, and
     * runCatching turns that into DEFAULT.
     */
    private fun icon(): LauncherIcon =
        runCatching { LauncherIcon.valueOf(prefs.getString("icon", null) ?: "") }.getOrDefault(LauncherIcon.DEFAULT)

    /** Selects [icon]; a custom icon keeps [customId], any other clears it. */
    fun setIcon(icon: LauncherIcon, customId: String) {
        prefs.edit().putString("icon", icon.name)
            .putString("custom_id", if (icon == LauncherIcon.CUSTOM) customId else null).apply()
    }

    /** The id of the selected custom icon, or null while another icon is selected. */
    fun customIconId(): String? =
        if (icon() == LauncherIcon.CUSTOM) prefs.getString("custom_id", null) else null

    /** Whether the split that carries the selected custom icon is installed. */
    fun isCustomSplitInstalled(): Boolean {
        val id = customIconId() ?: return false
        // splitNames is null when the app has no installed splits, and the == true comparison
        // turns that into false.
        return ApplicationLoader.applicationContext.applicationInfo.splitNames?.contains("icon_$id") == true
    }

    fun resetCustomIcon() {
        // For DEFAULT, setIcon stores null as the custom id, so the id passed here is never kept.
        setIcon(LauncherIcon.DEFAULT, "")
    }
}
