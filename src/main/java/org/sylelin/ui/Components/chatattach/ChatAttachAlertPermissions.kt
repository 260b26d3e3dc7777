/*
 * Wraps a PermissionsHost, forwarding its members and routing permission and activity results to
 * the attach layouts it exposes. Request code 5 opens the contacts layout when the first result is
 * granted. Code 30 opens live location sharing when the location layout is current and the alert
 * is showing, and any other code does nothing. Activity results and poll file picks go to the
 * photo and poll layouts and are dropped when those are null.
 */
package org.sylelin.ui.Components.chatattach

import android.content.Intent
import android.content.pm.PackageManager

import org.sylelin.ui.Components.ChatAttachAlert
import org.sylelin.ui.Components.ChatAttachAlertLocationLayout
import org.sylelin.ui.Components.ChatAttachAlertPhotoLayout
import org.sylelin.ui.Components.ChatAttachAlertPollLayout

class ChatAttachAlertPermissions(private val host: PermissionsHost) : PermissionsHost {
    override val pollLayout: ChatAttachAlertPollLayout?
        get() = host.pollLayout
    override val isShowing: Boolean
        get() = host.isShowing
    override val sheetLocationLayout: ChatAttachAlertLocationLayout?
        get() = host.sheetLocationLayout
    override val sheetCurrentAttachLayout: ChatAttachAlert.AttachAlertLayout
        get() = host.sheetCurrentAttachLayout
    override val sheetPhotoLayout: ChatAttachAlertPhotoLayout?
        get() = host.sheetPhotoLayout

    override fun openContactsLayout() {
        host.openContactsLayout()
    }


    fun onRequestPermissionsResultFragment(
        requestCode: Int,
        permissions: Array<String?>?,
        grantResults: IntArray?
    ) {
        // A null or empty grantResults skips contacts, and only the first entry is checked.
        if (requestCode == 5 && grantResults != null && grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openContactsLayout()
        } else if (requestCode == 30) {
            // This branch reads the alert's shown state and current layout, not grantResults.
            if (sheetLocationLayout != null && this.sheetCurrentAttachLayout == this.sheetLocationLayout && isShowing) {
                if (sheetLocationLayout != null) sheetLocationLayout!!.openShareLiveLocation()
            }
        }
    }

    /**
     * requestCode, data and currentPicturePath reach the photo layout unchanged.
     */
    fun onActivityResultFragment(requestCode: Int, data: Intent?, currentPicturePath: String?) {
        if (sheetPhotoLayout != null) {
            this.sheetPhotoLayout!!.onActivityResultFragment(requestCode, data, currentPicturePath)
        }
    }

    fun onPollAttachFilePicker(data: Intent?) {
        if (pollLayout != null) {
            this.pollLayout!!.onPollAttachFilePicker(data)
        }
    }
}
