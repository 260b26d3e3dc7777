/*
 * A styled TextView with a fixed label, centered 14dp text, 14dp side and 8dp top and bottom
 * padding, and blue-on-white colors taken through the given resources provider.
 */
package org.sylelin.ui.location

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.widget.TextView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.ui.ActionBar.Theme

/** The "search this area" button over the map, shown once the map was moved away from the searched point. */
class SearchButton(context: Context, resourcesProvider: Theme.ResourcesProvider?) : TextView(context) {
    init {
        text = LocaleController.getString(R.string.PlacesInThisArea)
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        gravity = Gravity.CENTER
        setPadding(AndroidUtilities.dp(14f), AndroidUtilities.dp(8f), AndroidUtilities.dp(14f), AndroidUtilities.dp(8f))
        // Colors are read only once, here, so a theme change shows only when the button is built
        // again.
        setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlueText, resourcesProvider))
        setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite, resourcesProvider))
    }
}
