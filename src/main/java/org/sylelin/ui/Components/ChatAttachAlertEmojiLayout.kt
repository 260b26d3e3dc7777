package org.sylelin.ui.Components

import android.content.Context

/** The sheet's emoji or sticker page (the router keeps one of each). */
class ChatAttachAlertEmojiLayout(alert: ChatAttachAlert, context: Context) : ChatAttachAlert.AttachAlertLayout(alert, context)
