package org.sylelin.ui

import android.content.Context

/** An extra action bar entry of a section screen: (menu id, icon resource). */
typealias MenuItem = Pair<Int, Int>

interface HeliSettingsProvider {
    val id: String
    val titleRes: Int
    val subtitleRes: Int
    val iconRes: Int
    /**
     * Extra menu entries for the section screen. onMenuItem returns true when it handled the id.
     */
    fun menuItems(): List<MenuItem> = emptyList()
    fun onMenuItem(id: Int, accountId: Int): Boolean = false
    fun createItems(context: Context, accountId: Int, onChanged: () -> Unit): List<HeliSettingItem>
    /**
     * rows come in the new display order.
     */
    fun onReorder(accountId: Int, rows: List<HeliSettingItem>) {}
    fun onScreenClosed() {}

}
