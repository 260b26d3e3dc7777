package org.sylelin.ui.chat

import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.FileLoader
import org.sylelin.messenger.MediaController
import org.sylelin.messenger.MessageObject
import org.sylelin.ui.ActionBar.MessageDrawable
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Cells.ChatActionCell
import org.sylelin.ui.Cells.ChatMessageCell
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.LayoutHelper
import org.sylelin.ui.Components.RecyclerListView
import org.sylelin.ui.PhotoViewer

/**
 * The rows of the chat's message list: the loaded messages, newest first (the list is laid out from
 * the bottom), from [messagesStartRow] on. Each message row is a bubble with the message's text,
 * on the right for outgoing messages; a selected message's row is tinted.
 */
class ChatActivityAdapter(private val chatActivity: ChatActivity) : RecyclerListView.SelectionAdapter<RecyclerView.ViewHolder>() {

    /** The chat as the list's parts (the service photo's viewer provider ...) see it. */
    @JvmField val host: ChatActivityAdapterHost = ChatActivityAdapterHostAdapter(chatActivity)

    var messagesStartRow = 0
        private set
    var messagesEndRow = 0
        private set
    var botInfoRow = -1
        private set
    var botForumStartThreadRow = -1
        private set
    private var rowCount = 0

    init {
        setHasStableIds(true)
        updateRowsInternal()
    }

    private fun updateRowsInternal() {
        rowCount = 0
        messagesStartRow = rowCount
        rowCount += chatActivity.messages.size
        messagesEndRow = rowCount
    }

    /** Recounts the rows from the chat's messages. */
    fun updateRowsSafe() = updateRowsInternal()

    /** Bot forums show no info row here. */
    fun needBotForumInfoRow(): Boolean = false

    override fun getItemCount(): Int = rowCount

    override fun getItemId(position: Int): Long {
        val message = messageAt(position) ?: return RecyclerView.NO_ID
        return message.messageOwner.random_id.takeIf { it != 0L } ?: message.id.toLong()
    }

    /** The message shown at list row [position], or null for another row. */
    fun messageAt(position: Int): MessageObject? =
        if (position in messagesStartRow until messagesEndRow) chatActivity.messages.getOrNull(position - messagesStartRow) else null

    override fun isEnabled(holder: RecyclerView.ViewHolder): Boolean = true

    /**
     * Service messages (a join, a pin, a title change ...) are a centred pill; rich messages
     * (headings, lists, tables, code, math) and round video notes a message cell; the others a bubble.
     */
    override fun getItemViewType(position: Int): Int {
        val message = messageAt(position)
        return when {
            message?.type == MessageObject.TYPE_ACTION -> VIEW_TYPE_ACTION
            message?.getDisplayRichMessage() != null -> VIEW_TYPE_MESSAGE_CELL
            message?.isRoundVideo() == true -> VIEW_TYPE_MESSAGE_CELL
            else -> VIEW_TYPE_MESSAGE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = parent.context
        if (viewType == VIEW_TYPE_MESSAGE_CELL) {
            val cell = ChatMessageCell(context, chatActivity.currentAccount, false, null, chatActivity.themeDelegate)
            cell.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            cell.setDelegate(chatActivity.chatMessageCellDelegate)
            return RecyclerListView.Holder(cell)
        }
        if (viewType == VIEW_TYPE_ACTION) {
            val cell = ChatActivityAdapterOnCreateViewHolderActionCellClosure(context, chatActivity.themeDelegate)
            cell.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            cell.setDelegate(object : ChatActionCell.ChatActionCellDelegate {
                override fun didClickImage(cell: ChatActionCell) {
                    openActionPhoto(cell.getMessageObject() ?: return)
                }
            })
            return RecyclerListView.Holder(cell)
        }
        val row = FrameLayout(context)
        row.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val bubble = TextView(context)
        bubble.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        bubble.setPadding(AndroidUtilities.dp(12), AndroidUtilities.dp(8), AndroidUtilities.dp(12), AndroidUtilities.dp(8))
        row.addView(bubble, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.START, 8f, 4f, 48f, 4f))
        return RecyclerListView.Holder(row)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val message = messageAt(position) ?: return
        (holder.itemView as? ChatMessageCell)?.let {
            it.setMessageObject(message, null, false, false)
            return
        }
        val action = holder.itemView as? ChatActionCell
        if (action != null) {
            action.setMessageObject(message)
            return
        }
        val row = holder.itemView as FrameLayout
        val bubble = row.getChildAt(0) as TextView
        val out = message.isOut()
        val theme = chatActivity.themeDelegate
        bubble.text = message.messageText
        bubble.tag = message
        bubble.setTextColor(theme.getColor(if (out) Theme.key_chat_messageTextOut else Theme.key_chat_messageTextIn))
        // The bubble's outline comes from the active theme package (ThemeBubbleSeam), through MessageDrawable.
        bubble.background = MessageDrawable(out, false, theme)
        bubble.alpha = if (message.isSending()) 0.6f else 1f
        chatActivity.applyDeletedMark(bubble, message)
        val selected = chatActivity.selectedMessagesIds[0].get(message.id) != null
        row.setBackgroundColor(if (selected) theme.getColor(Theme.key_chat_selectedBackground) else 0)
        val params = bubble.layoutParams as FrameLayout.LayoutParams
        params.gravity = if (out) Gravity.END else Gravity.START
        params.leftMargin = AndroidUtilities.dp(if (out) 48 else 8)
        params.rightMargin = AndroidUtilities.dp(if (out) 8 else 48)
        bubble.layoutParams = params
    }

    /**
     * Opens the photo a service message's action carries (once it is on the device) in the viewer,
     * whose send button sets it as the own profile photo
     * ([ChatActivityAdapterOnCreateViewHolderDidClickImageClosure2x12]).
     */
    private fun openActionPhoto(message: MessageObject) {
        val photo = message.messageOwner.action?.photo ?: return
        val size = FileLoader.getClosestPhotoSizeWithSize(photo.sizes, AndroidUtilities.getPhotoSize(), ignoreStripped = true) ?: return
        val file = FileLoader.getInstance(chatActivity.currentAccount).getPathToAttach(size)
        if (!file.exists()) return
        // No image path: the photo is on the server already, and is set by its id.
        val entry = MediaController.PhotoEntry(0, 0, 0, file.absolutePath, 0, false, size.w, size.h, 0)
        val viewer = PhotoViewer.getInstance()
        viewer.setParentActivity(chatActivity, chatActivity.themeDelegate)
        // Type 1: the avatar pick.
        viewer.openPhotoForSelect(arrayListOf(entry), 0, 1, false, ChatActivityAdapterOnCreateViewHolderDidClickImageClosure2x12(this, message, entry), chatActivity)
    }

    private companion object {
        const val VIEW_TYPE_MESSAGE = 0
        const val VIEW_TYPE_ACTION = 1
        const val VIEW_TYPE_MESSAGE_CELL = 2
    }
}
