package org.sylelin.ui.Components

import android.content.Context
import android.widget.FrameLayout

/** The list of recently searched hashtags under the chat's search field. */
open class HashtagHistoryView(context: Context) : FrameLayout(context)
