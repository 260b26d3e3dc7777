/*
 * Builds a scrolling column of language cells from the locale controller's list and checks the
 * cell whose entry is the very object set as current. A tap applies that language for the current
 * account, recreates the views of the screens in the stack so their strings change, then closes
 * this screen.
 */
package org.sylelin.ui

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Cells.LanguageCell
import org.sylelin.ui.Components.LayoutHelper

/** The languages the app offers, the current one checked; a tap switches the app to the language. */
class LanguageSelectActivity : BaseFragment() {

    override fun createView(context: Context): View {
        actionBar?.setTitle(LocaleController.getString(R.string.Language))
        actionBar?.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar?.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) { if (id == -1) finishFragment() }
        })
        val column = LinearLayout(context)
        column.orientation = LinearLayout.VERTICAL
        column.setBackgroundColor(getThemedColor(Theme.key_windowBackgroundWhite))
        val controller = LocaleController.getInstance()
        for (language in controller.languages) {
            val cell = LanguageCell(context)
            cell.setLanguage(language, null, true)
            // Compared by identity, so only the same LocaleInfo object as the current one is
            // checked, not an equal copy.
            cell.setLanguageSelected(language === controller.currentLocaleInfo, false)
            cell.setOnClickListener {
                controller.applyLanguage(language, true, false, currentAccount)
                // Rebuilt before finishing, so the screen returned to already shows the new
                // language.
                parentLayout?.rebuildFragments(0)
                finishFragment()
            }
            column.addView(cell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 50))
        }
        val scroll = ScrollView(context)
        scroll.addView(column)
        fragmentView = scroll
        return scroll
    }
}
