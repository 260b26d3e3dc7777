package org.sylelin.ui

import android.content.Context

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
     * ids come in the new display order.
     */
    fun onReorder(accountId: Int, ids: List<String>) {}
    fun onScreenClosed() {}

}
