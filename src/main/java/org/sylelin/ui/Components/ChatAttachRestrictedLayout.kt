package org.sylelin.ui.Components

import android.content.Context
import android.view.Gravity
import android.widget.TextView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.ui.ActionBar.Theme

/** The page the sheet shows in place of one whose sending the chat does not allow. */
class ChatAttachRestrictedLayout(alert: ChatAttachAlert, context: Context) : ChatAttachAlert.AttachAlertLayout(alert, context) {
    init {
        addView(TextView(context).apply {
            text = LocaleController.getString(R.string.AttachRestricted)
            gravity = Gravity.CENTER
            setPadding(AndroidUtilities.dp(24f), 0, AndroidUtilities.dp(24f), 0)
            setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText, alert.attachResourcesProvider))
        }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }
}
