/*
 * Wraps a single EditTextBoldCursor, exposed as textView, in a frame with default layout params.
 */
package org.sylelin.ui.Cells

import android.content.Context
import android.widget.FrameLayout
import org.sylelin.ui.Components.EditTextBoldCursor

/** A row holding one input field (the payment form's e-mail code). */
class EditTextSettingsCell(context: Context) : FrameLayout(context) {
    @JvmField val textView = EditTextBoldCursor(context)

    init {
        addView(textView)
    }
}
