/*
 * Builds a bottom sheet whose only content is a padded title line in the theme's black text
 * colour, set as the sheet's custom view at construction. The fragment must already be attached to
 * an activity, because its parent activity is asserted non-null when the sheet is created.
 */
package org.sylelin.ui.Components

import android.util.TypedValue
import android.widget.TextView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.tgnet.TLObject
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.BottomSheet
import org.sylelin.ui.ActionBar.Theme

/** The sheet of a shared folder's update ([update]) for the folder [filterId]: what was added to it. */
class FolderBottomSheet(fragment: BaseFragment, private val filterId: Int, private val update: TLObject?) :
    BottomSheet(fragment.parentActivity!!, false, fragment.resourceProvider) {

    init {
        val title = TextView(context)
        title.text = LocaleController.getString(R.string.FolderUpdateTitle)
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
        title.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText, resourcesProvider))
        title.setPadding(AndroidUtilities.dp(20f), AndroidUtilities.dp(16f), AndroidUtilities.dp(20f), AndroidUtilities.dp(16f))
        setCustomView(title)
    }
}
