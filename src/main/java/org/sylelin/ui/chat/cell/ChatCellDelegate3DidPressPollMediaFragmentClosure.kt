package org.sylelin.ui.chat.cell

import org.sylelin.ui.LocationActivity

/**
 * LocationActivity (mode 3) opened from poll media; it bypasses the permission check.
 */
class ChatCellDelegate3DidPressPollMediaFragmentClosure : LocationActivity(3) {

    /**
     * Always true, so this instance skips the permission check.
     */
    override fun disablePermissionCheck(): Boolean = true
}
