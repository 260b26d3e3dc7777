package org.sylelin.ui.Components.chat.layouts

import android.content.Context
import android.widget.LinearLayout

/** The buttons of the selection bar at the chat's bottom (reply, forward, delete ...), side by side. */
class ChatActivityActionsButtonsLayout(context: Context) : LinearLayout(context)
