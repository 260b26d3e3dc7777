package org.sylelin.ui.chat

import android.os.Bundle

import org.sylelin.ui.ChatEditActivity

class ChatSearchZoneCreateAddProfilePictureButtonClosure1x1 internal constructor(bundle: Bundle?) : ChatEditActivity(bundle) {
    private var shownAlert = false

    /**
     * Called on every return to this screen; the flag below keeps the photo picker to one opening
     * per instance.
     */
    override fun onBecomeFullyVisible() {
        super.onBecomeFullyVisible()
        // Opens the photo picker only the first time the screen becomes visible
        if (!shownAlert) {
            openSetPhotoAlert()
            shownAlert = true
        }
    }
}
