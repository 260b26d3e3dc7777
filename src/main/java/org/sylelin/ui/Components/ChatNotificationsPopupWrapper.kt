package org.sylelin.ui.Components

import android.content.Context
import android.widget.LinearLayout
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.R
import org.sylelin.ui.ActionBar.ActionBarMenuSubItem
import org.sylelin.ui.ActionBar.Theme

/**
 * The header's mute popup: sound on or off, mute for an hour, mute for good (or unmute), customize.
 * Each row hands on to [callback]; [update] sets the rows' texts from the dialog's stored settings.
 */
class ChatNotificationsPopupWrapper @JvmOverloads constructor(
    private val context: Context,
    private val currentAccount: Int,
    @JvmField val callback: Callback?,
    private val resourcesProvider: Theme.ResourcesProvider? = null,
) {
    /** What the popup's rows do. */
    interface Callback {
        fun dismiss()
        fun toggleSound()
        fun muteFor(timeInSeconds: Int)
        fun showCustomize()
        fun toggleMute()
    }

    /** The popup's rows, one under the other. */
    @JvmField val windowLayout = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    private fun row(icon: Int, action: (Callback) -> Unit) = ActionBarMenuSubItem(context, false, false, resourcesProvider).also { item ->
        item.setTextAndIcon("", icon)
        item.setOnClickListener { callback?.let { it.dismiss(); action(it) } }
        windowLayout.addView(item, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(48f)))
    }
    private val soundItem = row(R.drawable.msg_unmute) { it.toggleSound() }
    private val muteForItem = row(R.drawable.msg_mute) { it.muteFor(MUTE_FOR_HOUR) }
    private val muteItem = row(R.drawable.msg_mute) { it.toggleMute() }
    private val customizeItem = row(0) { it.showCustomize() }

    /** Sets the rows for [dialogId] (or its topic [topicId]): the sound row says what a tap does, the mute row mutes or unmutes. */
    fun update(dialogId: Long, topicId: Long, exceptions: HashSet<Int>?) {
        val controller = MessagesController.getInstance(currentAccount)
        val muted = controller.isDialogMuted(dialogId, topicId)
        val sound = controller.isDialogNotificationsSoundEnabled(dialogId, topicId)
        soundItem.setTextAndIcon(LocaleController.getString(if (sound) R.string.SoundOff else R.string.SoundOn), if (sound) R.drawable.msg_silent else R.drawable.msg_unmute)
        muteForItem.setText(LocaleController.getString(R.string.MuteForAnHour))
        muteForItem.visibility = if (muted) android.view.View.GONE else android.view.View.VISIBLE
        muteItem.setTextAndIcon(LocaleController.getString(if (muted) R.string.Unmute else R.string.MuteForever), if (muted) R.drawable.msg_unmute else R.drawable.msg_mute)
        customizeItem.setText(LocaleController.getString(R.string.NotificationsCustomize))
    }

    companion object {
        const val MUTE_FOR_HOUR = 60 * 60
    }
}
