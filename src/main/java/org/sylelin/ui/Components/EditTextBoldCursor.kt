/*
 * An EditText whose cursor can be hidden and shown again.
 */
package org.sylelin.ui.Components

import android.content.Context
import android.widget.EditText

/** The app's text input field. */
open class EditTextBoldCursor(context: Context) : EditText(context) {
    /** With false the cursor is not drawn (while a popup covers the field); true shows it again. */
    fun setAllowDrawCursor(allow: Boolean) {
        // This uses the platform's cursor visibility, so the text and the selection are
        // unaffected.
        isCursorVisible = allow
    }
}
