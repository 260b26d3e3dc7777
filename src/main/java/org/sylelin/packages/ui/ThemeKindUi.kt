package org.sylelin.packages.ui

import android.content.Context

/**
 * UI-хук пакета вида `theme`: своего слота на экране пакета нет,
 * [slot] всегда возвращает `null`.
 */
object ThemeKindUi : PackageKindUi {

    override val kind: String = "theme"

    /**
     * Theme packages have no slot of their own, so the package screen shows nothing extra for
     * them.
     */
    override fun slot(context: Context, sp: StagedPackage): KindSlot? = null
}
