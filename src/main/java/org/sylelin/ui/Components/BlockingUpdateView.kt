/*
 * A full-screen cover, hidden until show, that presents an app update: a title, the update's
 * version and text, and a button that opens the update's url in the browser. It has the theme
 * background and is clickable, so touches do not reach views beneath it. show stores the update
 * for the button, fills in the text and brings the cover to the front of its parent.
 */
package org.sylelin.ui.Components

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.messenger.browser.Browser
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.Theme

/**
 * Covers the app while an update that cannot be skipped is pending: its title, what is new and a
 * button that opens the update's download page.
 */
class BlockingUpdateView(context: Context) : FrameLayout(context) {

    private val textView = TextView(context)
    private val button = TextView(context)
    private var update: TLRPC.TL_help_appUpdate? = null

    init {
        setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
        isClickable = true
        val column = LinearLayout(context)
        column.orientation = LinearLayout.VERTICAL
        column.gravity = Gravity.CENTER_HORIZONTAL
        val title = TextView(context)
        title.text = LocaleController.getString(R.string.UpdateTheApp)
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f)
        title.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText))
        column.addView(title)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
        textView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText2))
        textView.setPadding(0, AndroidUtilities.dp(16), 0, AndroidUtilities.dp(24))
        column.addView(textView)
        button.text = LocaleController.getString(R.string.Update)
        button.gravity = Gravity.CENTER
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
        button.setTextColor(Theme.getColor(Theme.key_featuredStickers_buttonText))
        button.setBackgroundColor(Theme.getColor(Theme.key_featuredStickers_addButton))
        button.minHeight = AndroidUtilities.dp(48)
        // The button reads the update stored by show; before show, or when there is no url, a tap
        // does nothing.
        button.setOnClickListener { update?.url?.let { Browser.openUrl(context, it) } }
        column.addView(button, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        // The column is centred in the cover with 32 dp side margins.
        addView(column, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT.toFloat(), Gravity.CENTER, 32f, 0f, 32f, 0f))
        visibility = View.GONE
    }

    /** Shows [update] (version and text) for [account]. */
    fun show(account: Int, update: TLRPC.TL_help_appUpdate, check: Boolean) {
        this.update = update
        // Version and text go on separate lines; a missing one is left out rather than printed as
        // null.
        textView.text = listOfNotNull(update.version, update.text).joinToString("\n")
        visibility = View.VISIBLE
        bringToFront()
    }
}
