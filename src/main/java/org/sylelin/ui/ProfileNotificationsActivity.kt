/*
 * Shows two switches for one chat or topic, read from and written to the account's notification
 * settings. Turning notifications on removes the mute keys; turning them off mutes until
 * Int.MAX_VALUE. Both use the key that getSharedPrefKey builds from the dialog and topic ids. The
 * sound switch writes its own "sound_enabled_" key.
 */
package org.sylelin.ui

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.NotificationsController
import org.sylelin.messenger.R
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Cells.TextCheckCell

/**
 * One chat's (or topic's) notification settings, opened with "dialog_id" and "topic_id": notifications
 * on or muted for good, and the sound, kept where the chat's header reads them.
 */
class ProfileNotificationsActivity @JvmOverloads constructor(
    args: Bundle?,
    resourcesProvider: Theme.ResourcesProvider? = null,
) : BaseFragment(args) {
    /**
     * The provider from the constructor becomes the fragment's own, so getThemedColor and the
     * cells use it.
     */
    init {
        resourceProvider = resourcesProvider
    }

    /**
     * Read from the arguments on every access; 0 when the key is missing.
     */
    private val dialogId: Long get() = arguments?.getLong("dialog_id", 0L) ?: 0L
    private val topicId: Long get() = arguments?.getLong("topic_id", 0L) ?: 0L

    /** The settings are those of the account whose screen opens this one. */
    override fun onFragmentCreate(): Boolean {
        // Runs before super so the account is fixed before anything reads it; with no parent
        // layout or last fragment the default account stays.
        parentLayout?.lastFragment?.let { currentAccount = it.currentAccount }
        return super.onFragmentCreate()
    }

    override fun createView(context: Context): View {
        // The cast throws if createTitledScreen returns anything but a FrameLayout.
        val root = createTitledScreen(context, LocaleController.getString(R.string.ChatNotificationsTitle)) as FrameLayout
        val column = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        column.setBackgroundColor(getThemedColor(Theme.key_windowBackgroundWhite))
        val controller = MessagesController.getInstance(currentAccount)
        val notifications = TextCheckCell(context, resourceProvider)
        // The switch shows "on" when the dialog is not muted.
        notifications.setTextAndCheck(LocaleController.getString(R.string.NotificationsOn), !controller.isDialogMuted(dialogId, topicId), true)
        notifications.setOnClickListener {
            val key = NotificationsController.getSharedPrefKey(dialogId, topicId)
            if (controller.isDialogMuted(dialogId, topicId)) {
                // Unmuting writes 0 under "notify2_" and drops the "notifyuntil_" entry for this
                // dialog and topic.
                MessagesController.getNotificationsSettings(currentAccount).edit().putInt("notify2_$key", 0).remove("notifyuntil_$key").apply()
            } else {
                // Muting lasts until Int.MAX_VALUE, which is why it counts as muted for good.
                NotificationsController.getInstance(currentAccount).muteUntil(dialogId, topicId, Int.MAX_VALUE)
            }
            // The state is read back from the controller instead of flipped, so the check mark
            // shows what the controller now reports.
            notifications.setChecked(!controller.isDialogMuted(dialogId, topicId))
        }
        val sound = TextCheckCell(context, resourceProvider)
        sound.setTextAndCheck(LocaleController.getString(R.string.NotificationsSound), controller.isDialogNotificationsSoundEnabled(dialogId, topicId), false)
        sound.setOnClickListener {
            // Flips the current value, stores it and shows it. This switch does not read the
            // setting back after writing it.
            val enabled = !controller.isDialogNotificationsSoundEnabled(dialogId, topicId)
            MessagesController.getNotificationsSettings(currentAccount).edit()
                .putBoolean("sound_enabled_" + NotificationsController.getSharedPrefKey(dialogId, topicId), enabled).apply()
            sound.setChecked(enabled)
        }
        // Each switch is 50 dp high; the column wraps its content at the top of the root.
        column.addView(notifications, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, org.sylelin.messenger.AndroidUtilities.dp(50f)))
        column.addView(sound, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, org.sylelin.messenger.AndroidUtilities.dp(50f)))
        root.addView(column, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
        return root
    }
}
