/*
 * Declares the small set of members that permission-handling code reads from its host: three
 * nullable layouts, a showing flag, the non-null current layout, and a method that opens contacts.
 */
package org.sylelin.ui.Components.chatattach

import org.sylelin.ui.Components.ChatAttachAlert
import org.sylelin.ui.Components.ChatAttachAlertLocationLayout
import org.sylelin.ui.Components.ChatAttachAlertPhotoLayout
import org.sylelin.ui.Components.ChatAttachAlertPollLayout

interface PermissionsHost {
    val sheetPhotoLayout: ChatAttachAlertPhotoLayout?
    val sheetLocationLayout: ChatAttachAlertLocationLayout?
    val pollLayout: ChatAttachAlertPollLayout?
    val isShowing: Boolean
    fun openContactsLayout()
    val sheetCurrentAttachLayout: ChatAttachAlert.AttachAlertLayout
}
