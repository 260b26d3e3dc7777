package org.sylelin.ui.Components

/** The header's mute popup: mute for a time, sound on or off, customize. */
class ChatNotificationsPopupWrapper {
    /** What the popup's rows do. */
    interface Callback {
        fun dismiss()
        fun toggleSound()
        fun muteFor(timeInSeconds: Int)
        fun showCustomize()
        fun toggleMute()
    }
}
