package org.sylelin.ui

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.Theme

/** The proxy list, opened from the proxy row of the chat list's options popup. */
class ProxyListActivity() : BaseFragment() {

    override fun createView(context: Context): View {
        actionBar?.setTitle(LocaleController.getString(R.string.ProxySettings))
        actionBar?.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar?.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) { if (id == -1) finishFragment() }
        })
        val root = FrameLayout(context)
        root.setBackgroundColor(getThemedColor(Theme.key_windowBackgroundGray))
        fragmentView = root
        return root
    }
}
