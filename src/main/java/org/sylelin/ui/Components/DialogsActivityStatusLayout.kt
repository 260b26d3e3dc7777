package org.sylelin.ui.Components

import android.content.Context
import android.widget.FrameLayout

/** The chat list's title area under the action bar's title: holds the connection and status lines. */
class DialogsActivityStatusLayout(context: Context) : FrameLayout(context)
