/*
 * Shows a language as two stacked lines with a check mark at the end, and keeps the shown
 * LocaleInfo in currentLocale for whoever handles clicks. setLanguage fills the lines and hides
 * the second when a description replaces it. setValue turns the row into plain text with no
 * language. setLanguageSelected toggles only the mark. Colours are read from the theme once, at
 * construction.
 */
package org.sylelin.ui.Cells

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.LocaleController
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Components.LayoutHelper

/** A language row: the language's own name over its English name, with a check mark when it is picked. */
class LanguageCell(context: Context) : FrameLayout(context) {

    private val nameView = TextView(context)
    private val infoView = TextView(context)
    private val checkView = TextView(context)

    /** The language the row shows. */
    var currentLocale: LocaleController.LocaleInfo? = null
        private set

    init {
        val column = LinearLayout(context)
        column.orientation = LinearLayout.VERTICAL
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        nameView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText))
        infoView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
        infoView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText2))
        column.addView(nameView)
        column.addView(infoView)
        // The 48dp end margin keeps both lines clear of the check mark, which sits 23dp from the
        // end.
        addView(column, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 23f, 0f, 48f, 0f))
        checkView.text = "\u2713"
        checkView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
        checkView.setTextColor(Theme.getColor(Theme.key_featuredStickers_addedIcon))
        checkView.visibility = View.INVISIBLE
        addView(checkView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.END or Gravity.CENTER_VERTICAL, 0f, 0f, 23f, 0f))
        // The row is at least 50dp tall; a taller two-line column grows it.
        minimumHeight = AndroidUtilities.dp(50)
    }

    /** Shows [language]; [desc] replaces its English name (for example "English" in the suggested language). */
    fun setLanguage(language: LocaleController.LocaleInfo?, desc: String?, divider: Boolean) {
        currentLocale = language
        nameView.text = desc ?: language?.name
        infoView.text = language?.nameEnglish
        // The English line shows only when it has text and no description was given, so passing
        // desc "English" makes a single-line row.
        infoView.visibility = if (infoView.text.isNullOrEmpty() || desc != null) View.GONE else View.VISIBLE
    }

    /** A row with a plain text instead of a language. */
    fun setValue(name: String?, value: String?) {
        // A null currentLocale marks the row as holding no language; the check mark is hidden too.
        currentLocale = null
        nameView.text = name
        infoView.visibility = View.GONE
        checkView.visibility = View.INVISIBLE
    }

    fun setLanguageSelected(selected: Boolean, animated: Boolean) {
        checkView.visibility = if (selected) View.VISIBLE else View.INVISIBLE
    }
}
