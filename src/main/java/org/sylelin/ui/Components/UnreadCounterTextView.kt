package org.sylelin.ui.Components

import android.content.Context

/** The text of the chat's bottom button (join, mute, unmute) with an unread counter beside it. */
open class UnreadCounterTextView(context: Context) : android.widget.TextView(context)
