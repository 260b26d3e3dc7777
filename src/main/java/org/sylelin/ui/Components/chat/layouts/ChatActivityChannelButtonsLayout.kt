package org.sylelin.ui.Components.chat.layouts

import android.content.Context
import android.widget.LinearLayout

/** The buttons in a channel's bottom bar in the input bar's place (mute, join, discuss), side by side. */
class ChatActivityChannelButtonsLayout(context: Context) : LinearLayout(context)
