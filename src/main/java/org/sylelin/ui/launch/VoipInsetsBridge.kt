/*
 * Listens for the power saver being turned on and shows a five-second bulletin with a battery icon
 * and the battery percentage. The bulletin's action opens lite mode settings.
 */
package org.sylelin.ui.launch

import android.graphics.Color
import org.sylelin.messenger.LiteMode
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Components.BatteryDrawable
import org.sylelin.ui.Components.BulletinFactory
import org.sylelin.ui.LaunchActivity
import org.sylelin.ui.LiteModeSettingsActivity

class VoipInsetsBridge(private val host: LaunchActivity) {

    /**
     * Shows a low-power bulletin with a shortcut to the lite mode settings
     * when power saving turns on.
     */
    fun onPowerSaver(isOn: Boolean) {
        // Nothing is shown when saving turns off or the power saver level is 100 or more.
        if (!isOn || LiteMode.getPowerSaverLevel() >= 100) return
        val last = host.componentSafeLastFragment() ?: return
        // The bulletin is skipped when the settings screen is already on top.
        if (last is LiteModeSettingsActivity) return
        // For example, 42 becomes a 0.42 fill for the icon and "42%" in the subtitle.
        val percent = LiteMode.getBatteryLevel()
        BulletinFactory.of(last)
            .createSimpleBulletin(
                BatteryDrawable(percent / 100f, Color.WHITE, last.getThemedColor(Theme.key_dialogSwipeRemove), 1.3f),
                LocaleController.getString(R.string.LowPowerEnabledTitle),
                LocaleController.formatString("LowPowerEnabledSubtitle", R.string.LowPowerEnabledSubtitle, String.format("%d%%", percent)),
                LocaleController.getString(R.string.Disable)
            ) {
                host.presentFragment(LiteModeSettingsActivity())
            }
            .setDuration(5000)
            .show()
    }
}
