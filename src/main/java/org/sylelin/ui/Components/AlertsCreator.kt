/*
 * Builds the app's shared dialogs with `AlertDialog.Builder` and strings from `LocaleController`.
 * Choices go back through callbacks: the schedule picker hands a unix-seconds time to a
 * `ScheduleDatePickerDelegate`, and the paid-message check hands a star total to a
 * `Utilities.Callback`. When no context is available, these helpers return null or return early
 * without showing anything. `createFreeSpaceDialog` returns its dialog unshown, while the schedule
 * picker and the paid-message prompt show themselves.
 */
package org.sylelin.ui.Components

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.TimePicker
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.R
import org.sylelin.messenger.Utilities
import org.sylelin.ui.ActionBar.AlertDialog
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.LaunchActivity
import java.util.Calendar

/** The app's common alerts. */
object AlertsCreator {

    /** Told the date a message is scheduled for (unix seconds); [repeatPeriod] 0 sends it once. */
    fun interface ScheduleDatePickerDelegate {
        /**
         * From the picker in this file, `notify` is always true and `repeatPeriod` always 0.
         */
        fun didSelectDate(notify: Boolean, scheduleDate: Int, repeatPeriod: Int)
    }

    /** An alert with [text] and an OK button over [fragment]'s screen. */
    @JvmStatic
    fun showSimpleAlert(fragment: BaseFragment?, text: String): Dialog? {
        // A null fragment, or a fragment without an activity, gives null and no dialog.
        val context = fragment?.parentActivity ?: return null
        val dialog = AlertDialog.Builder(context, fragment.resourceProvider)
            .setTitle(LocaleController.getString(R.string.AppName))
            .setMessage(text)
            .setPositiveButton(LocaleController.getString(R.string.OK), null)
            .create()
        // Showing is left to the fragment, and whatever `showDialog` returns is passed back.
        return fragment.showDialog(dialog)
    }

    /** Tells that the device is low on storage, with a button to the system's storage settings. */
    @JvmStatic
    fun createFreeSpaceDialog(activity: Activity): AlertDialog =
        AlertDialog.Builder(activity)
            .setTitle(LocaleController.getString(R.string.LowDiskSpaceTitle))
            .setMessage(LocaleController.getString(R.string.LowDiskSpaceMessage))
            .setPositiveButton(LocaleController.getString(R.string.LowDiskSpaceOpenSettings)) { _, _ ->
                runCatching { activity.startActivity(Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS)) }
            }
            .setNegativeButton(LocaleController.getString(R.string.OK), null)
            .create()

    /** A date and time picker for a scheduled message to [dialogId]; the picked time goes to [delegate]. */
    @JvmStatic
    fun createScheduleDatePickerDialog(
        context: Context?,
        dialogId: Long,
        delegate: ScheduleDatePickerDelegate,
        resourcesProvider: Theme.ResourcesProvider?,
    ): AlertDialog? {
        context ?: return null
        // The suggested time is now plus five minutes, so at 23:58 both pickers start at 00:03 on
        // the next day.
        val now = Calendar.getInstance().apply { add(Calendar.MINUTE, 5) }
        val date = DatePicker(context).apply {
            // A floor one second in the past keeps today selectable while blocking earlier days;
            // the time picker has no such floor.
            minDate = System.currentTimeMillis() - 1000
            updateDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH))
        }
        val time = TimePicker(context).apply { hour = now.get(Calendar.HOUR_OF_DAY); minute = now.get(Calendar.MINUTE) }
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(date)
            addView(time)
        }
        val dialog = AlertDialog.Builder(context, resourcesProvider)
            .setTitle(LocaleController.getString(R.string.ScheduleMessageTitle))
            .setView(content)
            .setPositiveButton(LocaleController.getString(R.string.ScheduleMessageSend)) { _, _ ->
                val picked = Calendar.getInstance().apply {
                    set(date.year, date.month, date.dayOfMonth, time.hour, time.minute, 0)
                }
                // Seconds are set to zero before converting, and milliseconds are divided by 1000
                // and truncated to Int. For example, 10:30 gives a time ending in :30:00.
                delegate.didSelectDate(true, (picked.timeInMillis / 1000).toInt(), 0)
            }
            .setNegativeButton(LocaleController.getString(R.string.Cancel), null)
            .create()
        // Unlike `createFreeSpaceDialog`, this dialog is shown here as well as returned.
        dialog.show()
        return dialog
    }

    /**
     * Runs [whenConfirmed] with the stars that sending [messagesCount] messages to [dialogId] costs:
     * at once when the peer charges nothing, else after the user agrees to the price.
     */
    @JvmStatic
    fun ensurePaidMessageConfirmation(account: Int, dialogId: Long, messagesCount: Int, whenConfirmed: Utilities.Callback<Long>) {
        val controller = MessagesController.getInstance(account)
        // Non-negative ids are users, and negative ids are chats looked up by the negated id, so
        // -100 reads chat 100. An unknown peer or a missing price counts as 0.
        val perMessage = if (dialogId >= 0) controller.getUser(dialogId)?.send_paid_messages_stars ?: 0L
        else controller.getChat(-dialogId)?.send_paid_messages_stars ?: 0L
        if (perMessage <= 0L) {
            // A free peer gets the callback at once with 0 and sees no dialog.
            whenConfirmed.run(0L)
            return
        }
        // The total is a Long product: 10 stars per message times 3 messages gives 30.
        val total = perMessage * messagesCount
        // Without a launch activity the method returns and `whenConfirmed` is never called. Cancel
        // also skips the callback.
        val context = LaunchActivity.instance ?: return
        AlertDialog.Builder(context)
            .setTitle(LocaleController.getString(R.string.PaidMessageTitle))
            .setMessage(LocaleController.formatString(R.string.PaidMessageText, messagesCount, total))
            .setPositiveButton(LocaleController.getString(R.string.PaidMessageSend)) { _, _ -> whenConfirmed.run(total) }
            .setNegativeButton(LocaleController.getString(R.string.Cancel), null)
            .show()
    }
}
