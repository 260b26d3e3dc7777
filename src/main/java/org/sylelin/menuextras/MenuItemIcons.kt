/*
 * Maps each menu item to the drawable resource id shown beside it, both in the reorder block and
 * in the hidden list of the settings page.
 */
package org.sylelin.menuextras

import org.sylelin.messenger.R

/**
 * Icons for Heli-managed menu items.
 */
object MenuItemIcons {
    /**
     * The when has no else branch and so covers every Item. Adding a value to the enum forces an
     * icon to be chosen here, or the code won't compile.
     */
    fun of(item: MenuExtrasConfig.Item): Int = when (item) {
        MenuExtrasConfig.Item.THEME -> R.drawable.menu_night_mode_24
        MenuExtrasConfig.Item.GHOST_TOGGLE -> R.drawable.heli_solar_ghost
        MenuExtrasConfig.Item.ARCHIVE -> R.drawable.heli_solar_box
        MenuExtrasConfig.Item.PROFILE -> R.drawable.left_status_profile
        MenuExtrasConfig.Item.NEW_MESSAGE -> R.drawable.heli_solar_users
        MenuExtrasConfig.Item.SETTINGS -> R.drawable.outline_profile_settings
        MenuExtrasConfig.Item.ACCOUNTS -> R.drawable.outline_add_account
        MenuExtrasConfig.Item.CONTACTS -> R.drawable.msg_contacts
        MenuExtrasConfig.Item.MARK_ALL_READ -> R.drawable.msg_markread
        MenuExtrasConfig.Item.HELI_SETTINGS -> R.drawable.heli_solar_pallete
        MenuExtrasConfig.Item.SAVED -> R.drawable.outline_saved_24
        MenuExtrasConfig.Item.NEW_GROUP -> R.drawable.outline_groups_24
        MenuExtrasConfig.Item.NEW_CHANNEL -> R.drawable.heli_solar_megaphone
        MenuExtrasConfig.Item.CALLS -> R.drawable.msg_calls
        MenuExtrasConfig.Item.DOWNLOADS -> R.drawable.heli_solar_download
        MenuExtrasConfig.Item.QR_SCAN -> R.drawable.msg_qrcode
        MenuExtrasConfig.Item.KILL_APP -> R.drawable.msg_block2
    }
}
