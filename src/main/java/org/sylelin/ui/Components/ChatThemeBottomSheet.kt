package org.sylelin.ui.Components

import org.sylelin.ui.ActionBar.BottomSheet
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.chat.ThemeDelegate

/** The sheet over a chat that picks the chat's theme; the chat keeps the one that is open. */
class ChatThemeBottomSheet(chatActivity: ChatActivity, themeDelegate: ThemeDelegate) :
    BottomSheet(chatActivity.parentActivity!!, false, false, themeDelegate)
