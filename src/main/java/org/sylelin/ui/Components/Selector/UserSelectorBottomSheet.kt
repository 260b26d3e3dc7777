package org.sylelin.ui.Components.Selector

import android.content.Intent
import org.sylelin.messenger.browser.Browser

/**
 * The sheet that picks the users a premium gift goes to. The app's links hold no gift-recipient
 * request, so no incoming intent is one for it.
 */
object UserSelectorBottomSheet {

    /** Whether [intent] asked for the recipient picker (and was handled). */
    @JvmStatic
    fun handleIntent(intent: Intent?, progress: Browser.Progress?): Boolean = false
}
