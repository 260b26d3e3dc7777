/*
 * Builds a bottom sheet with one tappable row per dialog of the current account and records taps
 * in selectedDialogs. When Send is pressed it hands the shared content to SendMessagesHelper once
 * for each selected dialog. The row click listeners, updateSendButton and send() all share
 * selectedDialogs, and the Send button stays disabled and half transparent while that map is
 * empty. Subclasses hook in by overriding send() or onSend(); onSend runs before the sheet is
 * dismissed.
 */
package org.sylelin.ui.Components

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.collection.LongSparseArray
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.R
import org.sylelin.messenger.SendMessagesHelper
import org.sylelin.messenger.UserConfig
import org.sylelin.messenger.UserObject
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.BottomSheet
import org.sylelin.ui.ActionBar.Theme

/**
 * The share sheet: the account's chats to pick from; Send forwards [sendingMessages] (or sends
 * [sendingText], else [sendingLink]) to each picked chat, then tells [onSend] which chats got it.
 * [channel], [copyLink], [copyLink2], [fullScreen], [forCall], [includeStory] and [storyItem] are
 * the opener's options; this sheet shares messages and text only.
 */
open class ShareAlert(
    context: Context,
    @JvmField protected val parentFragment: BaseFragment?,
    @JvmField protected val sendingMessages: ArrayList<MessageObject?>?,
    @JvmField protected val sendingText: String?,
    @JvmField protected val sendingLink: String?,
    @JvmField protected val channel: Boolean,
    @JvmField protected val copyLink: String?,
    @JvmField protected val copyLink2: String?,
    @JvmField protected val fullScreen: Boolean,
    @JvmField protected val forCall: Boolean,
    @JvmField protected val includeStory: Boolean,
    @JvmField protected val storyItem: Any?,
    resourcesProvider: Theme.ResourcesProvider?,
) : BottomSheet(context, true, resourcesProvider) {

    /**
     * Falls back to the globally selected account when there is no fragment. The init block reads
     * this value for every controller and helper lookup, and it is ready there because property
     * initializers run in declaration order before the later init block.
     */
    @JvmField val currentAccount: Int = parentFragment?.currentAccount ?: UserConfig.selectedAccount

    /** The picked chats, by dialog id. */
    @JvmField val selectedDialogs = LongSparseArray<TLRPC.Dialog?>()

    /** The Send button. */
    @JvmField val sendButton: TextView

    init {
        val column = LinearLayout(context)
        column.orientation = LinearLayout.VERTICAL
        val rows = LinearLayout(context)
        rows.orientation = LinearLayout.VERTICAL
        val controller = MessagesController.getInstance(currentAccount)
        // One row per dialog, in getAllDialogs order. The list is read only here, so the rows do
        // not follow later changes to it.
        for (dialog in controller.getAllDialogs()) {
            val did = dialog.id
            // Positive ids are users. Any other id is a chat looked up by the negated id, so -100
            // reads chat 100. A chat that cannot be found gives an empty title.
            val title = if (did > 0) UserObject.getUserName(controller.getUser(did)) else controller.getChat(-did)?.title ?: ""
            val row = TextView(context)
            row.text = title
            row.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
            row.setPadding(AndroidUtilities.dp(21f), AndroidUtilities.dp(12f), AndroidUtilities.dp(21f), AndroidUtilities.dp(12f))
            row.tag = did
            row.setTextColor(getThemedColor(Theme.key_dialogTextBlack))
            row.setOnClickListener {
                // Toggles the selection: a second tap removes the dialog, so a dialog is never
                // held twice. The stored value is the Dialog object captured for this row.
                if (selectedDialogs.get(did) != null) selectedDialogs.remove(did) else selectedDialogs.put(did, dialog)
                // The highlight is read back from the map after the toggle instead of being
                // flipped, so it always matches the selection; 0 makes the row transparent.
                row.setBackgroundColor(if (selectedDialogs.get(did) != null) getThemedColor(Theme.key_dialogButtonSelector) else 0)
                updateSendButton()
            }
            rows.addView(row)
        }
        val scroll = ScrollView(context)
        scroll.addView(rows)
        // Zero height with weight 1 gives the list all the space left over after the fixed 48dp
        // Send button.
        column.addView(scroll, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        sendButton = TextView(context)
        sendButton.text = LocaleController.getString(R.string.Send)
        sendButton.gravity = Gravity.CENTER
        sendButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        sendButton.setTextColor(getThemedColor(Theme.key_dialogTextBlue2))
        sendButton.setOnClickListener { send() }
        column.addView(sendButton, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(48f)))
        setCustomView(column)
        // Runs once at the end so the button starts disabled, because nothing is selected yet.
        updateSendButton()
    }

    private fun updateSendButton() {
        sendButton.isEnabled = selectedDialogs.size() > 0
        sendButton.alpha = if (sendButton.isEnabled) 1f else 0.5f
    }

    /** Sends to each picked chat, tells [onSend], and closes the sheet. */
    protected open fun send() {
        // Guard for direct calls; the disabled button already blocks this state.
        if (selectedDialogs.size() == 0) return
        val helper = SendMessagesHelper.getInstance(currentAccount)
        // Null entries are dropped, and a null list becomes empty, which moves send() to the text
        // branch.
        val messages = sendingMessages?.filterNotNull().orEmpty()
        // Text wins over the link. If both are null or empty, nothing is sent to any chat, but
        // onSend still runs and the sheet still closes.
        val text = sendingText ?: sendingLink
        var count = 0
        for (i in 0 until selectedDialogs.size()) {
            val did = selectedDialogs.keyAt(i)
            // Messages take priority: when any are present, the text and the link are ignored.
            if (messages.isNotEmpty()) {
                helper.sendForward(messages, did, true)
                // count is per chat, not a running total. With 3 messages and 2 chats it ends at
                // 3.
                count = messages.size
            } else if (!text.isNullOrEmpty()) {
                helper.sendMessage(text, did, null, true, 0)
                count = 1
            }
        }
        // Passes the live selection map. topic is always null and success always true from this
        // path.
        onSend(selectedDialogs, count, null, true)
        dismiss()
    }

    /**
     * After a send: [dids] got [count] messages ([topic] when one topic was picked); [success] is
     * false when nothing could be sent.
     */
    protected open fun onSend(dids: LongSparseArray<TLRPC.Dialog?>?, count: Int, topic: TLRPC.TL_forumTopic?, success: Boolean) {}
}
