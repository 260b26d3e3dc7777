/*
 * Posts notifications with no arguments on the global NotificationCenter instance, so observers
 * there hear them whatever the account.
 */
package org.sylelin.ui.launch

import org.sylelin.messenger.NotificationCenter

/** Tells the screens, through the global [NotificationCenter], what the launch flows found. */
object NotificationCenterBridge {

    /** A newer app version is pending (the chat list's options popup then offers it). */
    @JvmStatic
    fun postUpdateAvailable() {
        NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.appUpdateAvailable)
    }
}
