/*
 * Lists the account's passkeys in a scrolling column and lets each one be deleted from its row's
 * menu. The screen keeps its own copy of the list, and fillList rebuilds every row from that copy
 * after any change. A deletion updates the list first. It then hands the request and a restore
 * action to a coroutine in the fragment scope, which is cancelled on destroy.
 */
package org.sylelin.ui

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import kotlinx.coroutines.launch
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.messenger.coroutines.FragmentScope
import org.sylelin.messenger.coroutines.heliMainDispatcher
import org.sylelin.tgnet.tl.TL_account
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.AlertDialog
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Cells.HeaderCell
import org.sylelin.ui.Cells.TextDetailSettingsCell
import org.sylelin.ui.Cells.TextInfoPrivacyCell

/**
 * The account's passkeys. A row's menu deletes a passkey at once; when the server refuses, it is put
 * back in its place.
 */
class PasskeysActivity(passkeys: List<TL_account.Passkey>) : BaseFragment() {
    /**
     * A copy, so removing and reinserting rows never changes the caller's list.
     */
    @JvmField val passkeys = ArrayList(passkeys)
    private val scope by lazy { FragmentScope(heliMainDispatcher) }
    private var listLayout: LinearLayout? = null

    override fun createView(context: Context): View {
        actionBar?.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar?.setTitle(LocaleController.getString(R.string.Passkeys))
        actionBar?.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) {
                if (id == -1) finishFragment()
            }
        })
        val scroll = ScrollView(context)
        scroll.setBackgroundColor(getThemedColor(Theme.key_windowBackgroundGray))
        val list = LinearLayout(context)
        list.orientation = LinearLayout.VERTICAL
        scroll.addView(list)
        listLayout = list
        fillList()
        fragmentView = scroll
        return scroll
    }

    /**
     * Clears all rows and rebuilds them from passkeys; it does nothing before createView has set
     * listLayout.
     */
    private fun fillList() {
        val list = listLayout ?: return
        val context = list.context
        list.removeAllViews()
        list.addView(HeaderCell(context).also {
            it.setText(LocaleController.getString(R.string.Passkeys))
            it.setBackgroundColor(getThemedColor(Theme.key_windowBackgroundWhite))
        })
        for ((i, passkey) in passkeys.withIndex()) {
            val cell = TextDetailSettingsCell(context, resourceProvider)
            cell.setBackgroundColor(getThemedColor(Theme.key_windowBackgroundWhite))
            // The last argument is false only for the last row.
            cell.setTextAndValue(passkey.name, LocaleController.formatDateTime(passkey.date.toLong(), true), i != passkeys.size - 1)
            cell.setOnClickListener { openMenu(passkey) }
            list.addView(cell)
        }
        list.addView(TextInfoPrivacyCell(context, resourceProvider).also { it.setText(LocaleController.getString(R.string.PasskeysInfo)) })
    }

    /** The row's menu: delete removes the passkey from the list and asks the server to delete it. */
    fun openMenu(passkey: TL_account.Passkey) {
        val items = arrayOf<CharSequence>(LocaleController.getString(R.string.PasskeyDelete))
        showDialog(AlertDialog.Builder(parentActivity!!, resourceProvider).setItems(items) { _, _ -> deletePasskey(passkey) }.create())
    }

    private fun deletePasskey(passkey: TL_account.Passkey) {
        // The index is kept so that a refused deletion puts the passkey back in the same slot.
        val index = passkeys.indexOf(passkey)
        // A passkey that is already gone, for example after a second tap on a stale row, does
        // nothing.
        if (index < 0) return
        passkeys.removeAt(index)
        fillList()
        val req = TL_account.deletePasskey()
        req.id = passkey.id
        // Restore skips a passkey that is already present, so it is never listed twice. It also
        // clamps the index to the current size: a passkey removed at 3, when the list has since
        // shrunk to 2, goes back at the end.
        val restore = {
            if (!passkeys.contains(passkey)) passkeys.add(index.coerceAtMost(passkeys.size), passkey)
            fillList()
        }
        // The coroutine gets the request, this screen and the restore action.
        scope.launch(block = PasskeysActivityOpenMenuClosure1x1x1(req, this, restore))
    }

    override fun onFragmentDestroy() {
        scope.cancel()
        super.onFragmentDestroy()
    }
}
