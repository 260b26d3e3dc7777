package org.sylelin.ui.Components

import android.content.Context
import android.widget.EditText

/** The app's text input field. */
open class EditTextBoldCursor(context: Context) : EditText(context)
