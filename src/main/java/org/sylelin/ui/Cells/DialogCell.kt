/*
 * Fills one fixed-height chat-list row from a dialog. setDialog looks up the dialog's user or chat
 * in the account's MessagesController, then sets the name, last-message line, date and unread
 * counter, and records the dialog and its premium block state for callers. Colours come from the
 * theme through the optional resources provider. updateColors reapplies them, and setChecked calls
 * it so the background follows the checked flag. On every pass, onMeasure moves the name's end
 * margin so it clears whatever date setDialog wrote.
 */
package org.sylelin.ui.Cells

import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.R
import org.sylelin.messenger.UserConfig
import org.sylelin.messenger.UserObject
import org.sylelin.tgnet.TLRPC
import org.sylelin.tweaks.ZalgoFilter
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Components.AvatarDrawable
import org.sylelin.ui.Components.BackupImageView
import org.sylelin.ui.Components.LayoutHelper

/** One row of the chat list: avatar, chat name, last message, its date and the unread count. */
class DialogCell(context: Context, private val resourcesProvider: Theme.ResourcesProvider?) : FrameLayout(context) {

    @JvmField val avatarImage = BackupImageView(context)
    private val nameView = TextView(context)
    private val messageView = TextView(context)
    private val dateView = TextView(context)
    private val counterView = TextView(context)
    /**
     * Selection state; only updateColors reads it, to choose the pinned-overlay background over
     * the white one.
     */
    private var checked = false

    /** The dialog this row shows. */
    var dialogId = 0L
        private set

    init {
        // The text views start at 76dp, past the 10dp inset and the 54dp avatar. The name's 70dp
        // end margin is only a floor that onMeasure raises, and the message's 50dp end margin
        // leaves room for the counter.
        addView(avatarImage, LayoutHelper.createFrame(54, 54, Gravity.START or Gravity.CENTER_VERTICAL, 10f, 0f, 0f, 0f))
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        nameView.setSingleLine()
        nameView.ellipsize = TextUtils.TruncateAt.END
        addView(nameView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP or Gravity.START, 76f, 10f, 70f, 0f))
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
        messageView.setSingleLine()
        messageView.ellipsize = TextUtils.TruncateAt.END
        addView(messageView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP or Gravity.START, 76f, 38f, 50f, 0f))
        dateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
        addView(dateView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP or Gravity.END, 0f, 12f, 14f, 0f))
        counterView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
        counterView.gravity = Gravity.CENTER
        counterView.minWidth = AndroidUtilities.dp(23f)
        addView(counterView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 23, Gravity.TOP or Gravity.END, 0f, 38f, 14f, 0f))
        updateColors()
    }

    private fun color(key: Int) = Theme.getColor(key, resourcesProvider)

    fun updateColors() {
        nameView.setTextColor(color(Theme.key_chats_name))
        messageView.setTextColor(color(Theme.key_chats_message))
        dateView.setTextColor(color(Theme.key_chats_date))
        counterView.setTextColor(color(Theme.key_chats_unreadCounterText))
        counterView.setBackgroundColor(color(Theme.key_chats_unreadCounter))
        setBackgroundColor(if (checked) color(Theme.key_chats_pinnedOverlay) else color(Theme.key_windowBackgroundWhite))
    }

    /** Shows [dialog] of [account] with its last message [message]. */
    fun setDialog(account: Int, dialog: TLRPC.Dialog, message: MessageObject?) {
        dialogId = dialog.id
        this.dialog = dialog
        val controller = MessagesController.getInstance(account)
        // Positive ids are users and negative ids are chats looked up by the negated id, so id
        // -123 asks getChat(123); id 0 finds neither.
        val user = if (dialog.id > 0) controller.getUser(dialog.id) else null
        val chat = if (dialog.id < 0) controller.getChat(-dialog.id) else null
        // Only a user row can be blocked, and only when that user requires premium and the account
        // lacks it; chat rows always get false.
        blocked = user?.contact_require_premium == true && !UserConfig.getInstance(account).isPremium
        // The folder check comes first, then the account's own user, then any user or chat. When
        // nothing is loaded the row shows the id's absolute value, so id -123 reads #123. Every
        // choice passes through ZalgoFilter.shown.
        nameView.text = when {
            dialog is TLRPC.TL_dialogFolder -> LocaleController.getString(R.string.ArchivedChats)
            UserObject.isUserSelf(user) -> LocaleController.getString(R.string.SavedMessages)
            user != null -> UserObject.getUserName(user)
            chat != null -> chat.title
            else -> "#${Math.abs(dialog.id)}"
        }.let { ZalgoFilter.shown(it) }
        avatarImage.setRoundRadius(org.sylelin.appearance.AppearanceConfig.dialogAvatarRadiusPx(54))
        // user ?: chat passes whichever one was found, or null when neither is loaded.
        avatarImage.setForUserOrChat(user ?: chat, AvatarDrawable(user).also { it.setInfo(chat); it.fillBounds = true })
        // A photo, video, GIF or voice message without a caption names its kind.
        messageView.text = message?.messageText?.takeIf { it.isNotEmpty() } ?: when (message?.type) {
            // Reached only when the message is null or its messageText is empty; a null message or
            // an unlisted type leaves the line empty.
            MessageObject.TYPE_PHOTO -> LocaleController.getString(R.string.AttachPhoto)
            MessageObject.TYPE_VIDEO, MessageObject.TYPE_ROUND_VIDEO -> LocaleController.getString(R.string.AttachVideo)
            MessageObject.TYPE_GIF -> LocaleController.getString(R.string.AttachGif)
            MessageObject.TYPE_VOICE -> LocaleController.getString(R.string.AttachAudio)
            else -> ""
        }
        // The message's own text (built filtered or not) follows the zalgo filter as it is now.
        val raw = message?.messageOwner?.message
        // Only text equal to the raw message or to its filtered form is replaced, so type labels
        // and other built text stay. For example, text built from filter(raw) becomes shown(raw)
        // whenever the two now differ.
        if (raw != null && messageView.text.toString().let { (it == raw || it == ZalgoFilter.filter(raw)) && it != ZalgoFilter.shown(raw) }) messageView.text = ZalgoFilter.shown(raw)
        // The last message's own date is preferred over the dialog's last_message_date; a zero
        // date leaves the date view blank instead of formatting time zero.
        val date = message?.messageOwner?.date ?: dialog.last_message_date
        dateView.text = if (date != 0) LocaleController.formatDateTime(date.toLong(), true) else ""
        counterView.text = LocaleController.formatShortNumber(dialog.unread_count)
        // The counter is GONE at zero or below, though its text is set either way.
        counterView.visibility = if (dialog.unread_count > 0) View.VISIBLE else View.GONE
    }

    /** The dialog shown (the archive row's is a [TLRPC.TL_dialogFolder]). */
    var dialog: TLRPC.Dialog? = null
        private set
    private var blocked = false

    /** True when the user of this row takes messages only from premium users and the account has none. */
    fun isBlocked(): Boolean = blocked

    /** Marks the row as selected (in select mode). */
    fun setChecked(checked: Boolean, animated: Boolean) {
        this.checked = checked
        updateColors()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The name ends before the date, however long the date is.
        dateView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
        (nameView.layoutParams as LayoutParams).rightMargin = maxOf(AndroidUtilities.dp(70f), dateView.measuredWidth + AndroidUtilities.dp(20f))
        // The name's margin is the larger of 70dp and the date width plus 20dp, so a date 80dp
        // wide gives 100dp. It is set before this call so the same pass uses it. The row is always
        // 72dp tall, whatever the parent asks.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(72f), MeasureSpec.EXACTLY))
    }
}
