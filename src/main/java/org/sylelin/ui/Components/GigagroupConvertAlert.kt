/*
 * Builds the sheet's content as a vertical stack of four centred text rows: the title, the
 * explanation, a convert action in the accent colour and a cancel action. Each action first
 * dismisses the sheet and then calls its abstract hook, so subclasses decide what converting or
 * declining does.
 */
package org.sylelin.ui.Components

import android.app.Activity
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.BottomSheet
import org.sylelin.ui.ActionBar.Theme

/**
 * The sheet that offers to turn a full group into a broadcast group: what that means, a convert
 * button ([onCovert]) and a "not now" button ([onCancel]); either closes the sheet.
 */
abstract class GigagroupConvertAlert(context: Activity, fragment: BaseFragment) :
    BottomSheet(context, true, fragment.resourceProvider) {

    init {
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        // Makes a padded, centred row and appends it to the layout, so the order of the calls
        // below is the order on screen.
        fun text(resId: Int, sizeDp: Float, colorKey: Int): TextView = TextView(context).also {
            it.text = LocaleController.getString(resId)
            it.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDp)
            it.setTextColor(getThemedColor(colorKey))
            it.gravity = Gravity.CENTER_HORIZONTAL
            it.setPadding(AndroidUtilities.dp(24f), AndroidUtilities.dp(8f), AndroidUtilities.dp(24f), AndroidUtilities.dp(8f))
            layout.addView(it, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT))
        }
        text(R.string.GigagroupConvertTitle, 20f, Theme.key_dialogTextBlack).typeface = AndroidUtilities.bold()
        text(R.string.GigagroupConvertInfo, 15f, Theme.key_dialogTextBlack)
        text(R.string.GigagroupConvertProcessButton, 16f, Theme.key_featuredStickers_addButton).setOnClickListener {
            // Dismisses before the hook, so the sheet is already closing when the hook runs.
            dismiss()
            onCovert()
        }
        text(R.string.GigagroupConvertCancelButton, 16f, Theme.key_dialogTextBlack).setOnClickListener {
            dismiss()
            onCancel()
        }
        setCustomView(layout)
    }

    /** The user chose to convert the group. */
    protected abstract fun onCovert()

    /** The user put the conversion off. */
    protected abstract fun onCancel()
}
