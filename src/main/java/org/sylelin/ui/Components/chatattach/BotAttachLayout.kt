package org.sylelin.ui.Components.chatattach

import org.sylelin.ui.Components.ChatAttachAlert

/** A bot's page in the attach sheet: one of the sheet's layouts, kept by the bot's id. */
typealias BotAttachLayout = ChatAttachAlert.AttachAlertLayout
