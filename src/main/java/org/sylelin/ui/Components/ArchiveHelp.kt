/*
 * Builds a fixed vertical column with 20 dp padding: a centred title, a grey explanation, then two
 * centred blue text buttons. The first button runs onAccept and the second runs onCancel; either
 * may be null, in which case its tap does nothing. All colours come from resourcesProvider.
 */
package org.sylelin.ui.Components

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.ui.ActionBar.Theme

/** The archive's explanation sheet: what the archive is for, a button to its settings ([onAccept]) and one to close ([onCancel]). */
class ArchiveHelp(
    context: Context,
    currentAccount: Int,
    resourcesProvider: Theme.ResourcesProvider?,
    onAccept: Runnable?,
    onCancel: Runnable?,
) : LinearLayout(context) {

    init {
        orientation = VERTICAL
        val pad = AndroidUtilities.dp(20f)
        setPadding(pad, pad, pad, pad)
        val title = TextView(context)
        title.text = LocaleController.getString(R.string.ArchivedChats)
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f)
        title.gravity = Gravity.CENTER
        title.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText, resourcesProvider))
        addView(title)
        val text = TextView(context)
        text.text = LocaleController.getString(R.string.ArchiveHelpText)
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
        text.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText2, resourcesProvider))
        // Half the padding above and a full padding below set the explanation apart from the title
        // and the buttons.
        text.setPadding(0, pad / 2, 0, pad)
        addView(text)
        val settings = TextView(context)
        settings.text = LocaleController.getString(R.string.ArchiveSettings)
        settings.gravity = Gravity.CENTER
        settings.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlueText4, resourcesProvider))
        settings.setPadding(0, pad / 2, 0, pad / 2)
        // The sheet only runs the callbacks; closing it or opening settings is left to them.
        settings.setOnClickListener { onAccept?.run() }
        addView(settings)
        val close = TextView(context)
        close.text = LocaleController.getString(R.string.OK)
        close.gravity = Gravity.CENTER
        close.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlueText4, resourcesProvider))
        close.setPadding(0, pad / 2, 0, pad / 2)
        close.setOnClickListener { onCancel?.run() }
        addView(close)
    }
}
