/*
 * A ChatAttachAlert subclass that tells its ChatShareZone when it closes, and on the way restores
 * the resize input mode and moves focus to the edit field.
 */
package org.sylelin.ui.chat

import android.app.Activity

import org.sylelin.messenger.AndroidUtilities
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.ChatAttachAlert

class ChatShareZoneCreateChatAttachViewChatAttachAlertClosure internal constructor(
    activity: Activity,
    private val zone: ChatShareZone,
    chatActivity: ChatActivity,
    delegate: ThemeDelegate
) : ChatAttachAlert(activity, chatActivity, false, false, true, delegate) {

    override fun dismissInternal() {
        // This check runs before super.dismissInternal(), so isShowing still describes the host's
        // alert as it was before this dismissal. Resize is requested only if that alert was
        // showing.
        if (zone.host.getChatAttachAlert()?.isShowing == true) {
            AndroidUtilities.requestAdjustResize(zone.host.parentActivity, zone.host.classGuid)
        }
        super.dismissInternal()
        // Runs after the base dismissal and passes true as the second argument, whereas the
        // animation-start path below passes false.
        zone.onEditTextDialogClose(false, true)
    }

    override fun onDismissAnimationStart() {
        // Focusability is dropped first so that the enter view's edit field can take focus while
        // the dismiss animation runs.
        zone.host.getChatAttachAlert()?.setFocusable(false)
        zone.host.getChatActivityEnterView()?.editField?.requestFocus()
        if (zone.host.getChatAttachAlert()?.isShowing == true) {
            AndroidUtilities.requestAdjustResize(zone.host.parentActivity, zone.host.classGuid)
        }
        zone.onEditTextDialogClose(false, false)
    }
}
