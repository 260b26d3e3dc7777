/*
 * Wraps the chat list in a root fragment. It forwards the account, the parent layout and the
 * lifecycle calls to its one DialogsActivity. It places that fragment's action bar above its list
 * in a vertical layout. createView reuses a list view that was already built, recolours it for the
 * current theme, and moves it and the bar into a fresh root.
 */
package org.sylelin.ui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import org.sylelin.messenger.UserConfig
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.INavigationLayout

/** The signed-in root screen: it hosts the chat list ([dialogsActivity]) with its action bar. */
class MainTabsActivity : BaseFragment() {

    /** The chat list shown in this screen. */
    @JvmField val dialogsActivity = DialogsActivity(null)

    init {
        // Read once here, then copied to the chat list in setParentLayout.
        currentAccount = UserConfig.selectedAccount
    }

    /**
     * Only the chat list's bar is placed in the root by createView; this screen's own bar is built
     * with adding to the container turned off.
     */
    override fun createActionBar(context: Context): ActionBar = super.createActionBar(context).apply { setAddToContainer(false) }

    override fun setParentLayout(layout: INavigationLayout?) {
        super.setParentLayout(layout)
        dialogsActivity.currentAccount = currentAccount
        dialogsActivity.setParentLayout(layout)
    }

    /**
     * The chat list is created first; if it fails, the && skips super and the screen reports
     * failure.
     */
    override fun onFragmentCreate(): Boolean = dialogsActivity.onFragmentCreate() && super.onFragmentCreate()

    override fun createView(context: Context): View {
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        val built = dialogsActivity.fragmentView
        val list = built ?: dialogsActivity.createView(context).also { dialogsActivity.fragmentView = it }
        // Rebuilt for a new theme: the list's ground, its empty text and its rows are made again in its colours.
        if (built != null) {
            listOfNotNull(built, dialogsActivity.emptyView).forEach { it.setBackgroundColor(dialogsActivity.getThemedColor(org.sylelin.ui.ActionBar.Theme.key_windowBackgroundWhite)) }
            dialogsActivity.emptyView?.setTextColor(dialogsActivity.getThemedColor(org.sylelin.ui.ActionBar.Theme.key_windowBackgroundWhiteGrayText2))
            dialogsActivity.viewPages?.forEach { page -> page.listView?.let { it.adapter = it.adapter } }
        }
        // A rebuild (theme switch) makes a new root: the list and its bar leave the old one.
        (list.parent as? ViewGroup)?.removeView(list)
        (dialogsActivity.actionBar?.parent as? ViewGroup)?.removeView(dialogsActivity.actionBar)
        dialogsActivity.actionBar?.let { root.addView(it, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)) }
        // Height 0 with weight 1: the list takes all the height left under the bar, whose own
        // height wraps its content.
        root.addView(list, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        fragmentView = root
        return root
    }

    override fun onResume() {
        // super runs before the chat list resumes; onPause keeps the same order.
        super.onResume()
        dialogsActivity.onResume()
    }

    override fun onPause() {
        super.onPause()
        dialogsActivity.onPause()
    }

    override fun onBackPressed(invoked: Boolean): Boolean = dialogsActivity.onBackPressed(invoked)

    override fun onFragmentDestroy() {
        // The chat list is destroyed before this screen's own teardown in super.
        dialogsActivity.onFragmentDestroy()
        super.onFragmentDestroy()
    }
}
