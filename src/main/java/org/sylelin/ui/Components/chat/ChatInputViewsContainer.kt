package org.sylelin.ui.Components.chat

import android.content.Context
import android.widget.FrameLayout

/**
 * The chat's bottom container: the input bar and the panels above it (reply, mentions, emoji
 * suggestions) are its children, so they move together when the keyboard opens.
 */
class ChatInputViewsContainer(context: Context) : FrameLayout(context)
