package org.sylelin.ui

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.Theme

/** The theme settings screen; [currentType] 1 is the night-mode page (opened from the auto-night bulletin). */
class ThemeActivity(@JvmField val currentType: Int) : BaseFragment() {

    override fun createView(context: Context): View {
        actionBar?.setTitle(LocaleController.getString(if (currentType == THEME_TYPE_NIGHT) R.string.AutoNightTheme else R.string.ChatSettings))
        actionBar?.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar?.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) { if (id == -1) finishFragment() }
        })
        val root = FrameLayout(context)
        root.setBackgroundColor(getThemedColor(Theme.key_windowBackgroundGray))
        fragmentView = root
        return root
    }

    companion object {
        const val THEME_TYPE_BASIC = 0
        const val THEME_TYPE_NIGHT = 1
    }
}
