/*
 * Registers the diagnostics page with the settings framework under the id "diagnostics", together
 * with its title, icon and subtitle resources. createItems hands off to
 * DiagnosticsSettings.buildItems. It ignores currentAccount, so every account sees the same page.
 */
package org.sylelin.diagnostics

import android.content.Context
import org.sylelin.messenger.R
import org.sylelin.ui.Components.IconBackgroundColors
import org.sylelin.ui.HeliSettingItem
import org.sylelin.ui.HeliSettingsProvider

/** Strona ustawień diagnostyki. */
class DiagnosticsSettingsProvider : HeliSettingsProvider {
    override val id = "diagnostics"
    override val titleRes = R.string.HeliDiagnosticsTitle
    override val iconRes = R.drawable.heli_ic_diag
    private val iconColor = IconBackgroundColors.GRAY
    override val subtitleRes = R.string.HeliDiagnosticsSubtitle

    override fun createItems(
        context: Context,
        currentAccount: Int,
        refresh: () -> Unit,
    ): List<HeliSettingItem> = DiagnosticsSettings.buildItems(context, refresh)
}
