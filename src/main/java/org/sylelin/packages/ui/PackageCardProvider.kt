/*
 * Builds the settings rows for one package card, reading PackageNavigation.openPkg afresh each
 * time createItems runs. With no package open it returns a not-found info row and a section break.
 * Otherwise it returns a header naming the package and its source, an info row and a section
 * break. The context, account and requestRowUpdate arguments go unused here.
 */
package org.sylelin.packages.ui

import android.content.Context
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.ui.Components.IconBackgroundColors
import org.sylelin.ui.HeliSettingItem
import org.sylelin.ui.HeliSettingsProvider

/**
 * The package card page: shows the package currently opened via
 * [PackageNavigation], or a not-found note when there is none.
 */
object PackageCardProvider : HeliSettingsProvider {
    override val id = "package_card"
    override val titleRes = R.string.HeliPackageSectionTitle
    override val iconRes = R.drawable.heli_ic_plugin
    val iconColor = IconBackgroundColors.PURPLE
    override val subtitleRes = R.string.HeliPackageSectionInfo

    override fun createItems(
        context: Context,
        account: Int,
        requestRowUpdate: () -> Unit,
    ): List<HeliSettingItem> {
        val target = PackageNavigation.openPkg
            ?: return listOf(
                HeliSettingItem.Info(LocaleController.getString(R.string.HeliPackageNotFoundInfo)),
                HeliSettingItem.Section,
            )
        // The target splits into source first and name second, yet the header shows the name
        // first: source main, name foo gives "foo · main".
        val (source, name) = target
        return buildList {
            add(HeliSettingItem.Header("$name \u00b7 $source"))
            add(HeliSettingItem.Info(LocaleController.getString(R.string.HeliPackageCardInfo)))
            add(HeliSettingItem.Section)
        }
    }
}
