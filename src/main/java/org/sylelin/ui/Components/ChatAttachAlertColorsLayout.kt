package org.sylelin.ui.Components

import android.content.Context

/** The sheet's colours page: a layout of the sheet that the router creates and selects like the others. */
class ChatAttachAlertColorsLayout(alert: ChatAttachAlert, context: Context) : ChatAttachAlert.AttachAlertLayout(alert, context)
