package org.sylelin.ui.Components.chat

import android.content.Context
import android.view.View

/** A view above the input bar that the chat places to measure where a message being sent will stand. */
class ChatActivityMessageMetricsView(context: Context) : View(context)
