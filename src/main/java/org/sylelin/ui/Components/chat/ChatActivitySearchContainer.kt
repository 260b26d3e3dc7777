package org.sylelin.ui.Components.chat

import android.content.Context
import android.widget.FrameLayout

/** The panel over the chat's list that holds the list of messages the in-chat search found. */
class ChatActivitySearchContainer(context: Context) : FrameLayout(context)
