/*
 * Contract an options section uses to reach its host: read-only fragment, theme, menu and archive
 * state, a single writable theme-switching flag, and actions the host performs for marking dialogs
 * read, contacts, archive help and theme switching.
 */
package org.sylelin.ui.dialogs

import java.util.ArrayList

import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.ActionBarMenuItem
import org.sylelin.ui.ActionBar.ActionBarMenuSubItem
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.Theme

interface DialogsOptionsHost {
    val optionsFragment: BaseFragment
    val optionsResourceProvider: Theme.ResourcesProvider?
    val optionsButton: ActionBarMenuItem?
    val optionsProxySubItem: ActionBarMenuSubItem?

    val isArchive: Boolean

    var optionsSwitchingTheme: Boolean

    fun markDialogsAsRead(selectedDialogs: ArrayList<TLRPC.Dialog>)

    fun openWriteContacts()

    fun showArchiveHelp()

    fun switchTheme(themeInfo: Theme.ThemeInfo?, animated: Boolean)
}
