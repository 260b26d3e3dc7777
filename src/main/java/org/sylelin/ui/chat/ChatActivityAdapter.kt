/*
 * Feeds the chat's message list to a RecyclerView: rows map one-to-one onto chatActivity.messages,
 * and each is bound either as a service pill or as a message cell. Binding also finds the
 * replied-to message, in memory or from storage in the background, marks a searched quote, fades
 * messages still sending and tints selected ones. Row bounds are counted only in init and
 * updateRowsSafe, so the chat must call updateRowsSafe whenever its messages list changes, before
 * it notifies the adapter.
 */
package org.sylelin.ui.chat

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.FileLoader
import org.sylelin.messenger.MediaController
import org.sylelin.messenger.MessageObject
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Cells.ChatActionCell
import org.sylelin.ui.Cells.ChatMessageCell
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.RecyclerListView
import org.sylelin.ui.PhotoViewer

/**
 * The rows of the chat's message list: the loaded messages, newest first (the list is laid out from
 * the bottom), from [messagesStartRow] on. Each message row is a [ChatMessageCell], on the right for
 * outgoing messages; a selected message's row is tinted.
 */
class ChatActivityAdapter(private val chatActivity: ChatActivity) : RecyclerListView.SelectionAdapter<RecyclerView.ViewHolder>() {

    /** The chat as the list's parts (the service photo's viewer provider ...) see it. */
    @JvmField val host: ChatActivityAdapterHost = ChatActivityAdapterHostAdapter(chatActivity)

    /**
     * Start and end bound the message rows as a half-open range; with no other rows, start is
     * always 0 and end equals the message count.
     */
    var messagesStartRow = 0
        private set
    var messagesEndRow = 0
        private set
    /**
     * Both stay -1: nothing here assigns them a row, so no bot info or bot forum thread row ever
     * appears.
     */
    var botInfoRow = -1
        private set
    var botForumStartThreadRow = -1
        private set
    private var rowCount = 0

    init {
        // Stable ids let the list animate rows across updates, so getItemId must give each message
        // an id that does not change while it is shown.
        setHasStableIds(true)
        updateRowsInternal()
    }

    private fun updateRowsInternal() {
        // Recounts from zero: 30 messages give messagesStartRow 0, messagesEndRow 30 and rowCount
        // 30, so rows 0 until 30 are messages.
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
        // A random_id of 0 counts as absent and the message id is used instead; rows outside the
        // message range get NO_ID.
        return message.messageOwner.random_id.takeIf { it != 0L } ?: message.id.toLong()
    }

    /** The message shown at list row [position], or null for another row. */
    fun messageAt(position: Int): MessageObject? =
        if (position in messagesStartRow until messagesEndRow) chatActivity.messages.getOrNull(position - messagesStartRow) else null

    /**
     * Every row can be selected, service rows included.
     */
    override fun isEnabled(holder: RecyclerView.ViewHolder): Boolean = true

    /** Service messages (a join, a pin, a title change ...) are a centred pill; the others a message cell. */
    override fun getItemViewType(position: Int): Int =
        if (messageAt(position)?.type == MessageObject.TYPE_ACTION) VIEW_TYPE_ACTION else VIEW_TYPE_MESSAGE_CELL

    /**
     * Both kinds of cell take the full width and wrap their height.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = parent.context
        if (viewType == VIEW_TYPE_ACTION) {
            val cell = ChatActivityAdapterOnCreateViewHolderActionCellClosure(context, chatActivity.themeDelegate)
            cell.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            cell.setDelegate(object : ChatActionCell.ChatActionCellDelegate {
                override fun didClickImage(cell: ChatActionCell) {
                    // A service cell that no longer holds a message ignores the tap.
                    openActionPhoto(cell.getMessageObject() ?: return)
                }
            })
            return RecyclerListView.Holder(cell)
        }
        val cell = ChatMessageCell(context, chatActivity.currentAccount, false, null, chatActivity.themeDelegate)
        cell.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        cell.setDelegate(chatActivity.chatMessageCellDelegate)
        return RecyclerListView.Holder(cell)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A row with no message is left as it was.
        val message = messageAt(position) ?: return
        val action = holder.itemView as? ChatActionCell
        if (action != null) {
            action.setMessageObject(message)
            return
        }
        val cell = holder.itemView as ChatMessageCell
        val theme = chatActivity.themeDelegate
        // A reply shows the message it answers while the chat has that one loaded; one that only answers its topic's root shows none.
        message.messageOwner.reply_to?.takeIf { !it.forum_topic || it.reply_to_msg_id.toLong() != message.topicId }?.reply_to_msg_id?.let { id ->
            chatActivity.messagesDict[0].get(id)?.let { message.replyMessageObject = it }
            // One not loaded is read from storage; the rows waiting for it are bound again then (updateReplyMessageOwners).
            if (id != 0 && message.replyMessageObject?.id != id && chatActivity.waitingForReplies.get(id)?.contains(message) != true) {
                // The message is registered as waiting before the read starts, so a second bind
                // before the result arrives finds it in waitingForReplies and does not read
                // storage again.
                chatActivity.addReplyMessageOwner(message, id)
                val storage = org.sylelin.messenger.MessagesStorage.getInstance(chatActivity.currentAccount)
                val did = chatActivity.dialog_id
                // The read runs on the storage queue and the result is handed back on the UI
                // thread as a new MessageObject; a reply storage does not hold ends there with
                // nothing bound.
                storage.storageQueue.postRunnable {
                    val stored = storage.messageQueries.getMessageInternal(did, id) ?: return@postRunnable
                    AndroidUtilities.runOnUIThread { chatActivity.updateReplyMessageOwners(id, MessageObject(chatActivity.currentAccount, stored, true, false)) }
                }
            }
        }
        // Bound first, so the quote mark, alpha and background set below go on top of what the
        // cell has just built.
        cell.setMessageObject(message, null, false, false)
        // The message opened from the chat list's search marks the found quote (ChatActivity.setHighlightQuote).
        val quote = chatActivity.highlightQuote
        val at = chatActivity.highlightQuoteOffset
        val text = message.messageText
        // The span is added only when the quote fits inside the text: offset 10 with a 5-character
        // quote needs a text of at least 15 characters. Its colour is the incoming link colour at
        // alpha 0x50.
        if (message.id == chatActivity.highlightQuoteMessageId && quote != null && text != null && at >= 0 && at + quote.length <= text.length) cell.shownText = android.text.SpannableString(text).apply {
            setSpan(android.text.style.BackgroundColorSpan(androidx.core.graphics.ColorUtils.setAlphaComponent(theme.getColor(Theme.key_chat_messageLinkIn), 0x50)), at, at + quote.length, 0)
        }
        // Messages still being sent are drawn at 60% opacity.
        cell.alpha = if (message.isSending()) 0.6f else 1f
        chatActivity.applyDeletedMark(cell, message)
        val selected = chatActivity.selectedMessagesIds[0].get(message.id) != null
        // Colour 0 clears the tint, so a recycled cell drops the selection of the message it
        // showed before.
        cell.setBackgroundColor(if (selected) theme.getColor(Theme.key_chat_selectedBackground) else 0)
    }

    /**
     * Opens the photo a service message's action carries (once it is on the device) in the viewer,
     * whose send button sets it as the own profile photo
     * ([ChatActivityAdapterOnCreateViewHolderDidClickImageClosure2x12]).
     */
    private fun openActionPhoto(message: MessageObject) {
        val photo = message.messageOwner.action?.photo ?: return
        // Takes the size closest to the screen's photo size, skipping stripped previews; with no
        // size the tap does nothing.
        val size = FileLoader.getClosestPhotoSizeWithSize(photo.sizes, AndroidUtilities.getPhotoSize(), ignoreStripped = true) ?: return
        val file = FileLoader.getInstance(chatActivity.currentAccount).getPathToAttach(size)
        // Only a photo already downloaded opens; otherwise the tap does nothing.
        if (!file.exists()) return
        // No image path: the photo is on the server already, and is set by its id.
        val entry = MediaController.PhotoEntry(0, 0, 0, file.absolutePath, 0, false, size.w, size.h, 0)
        val viewer = PhotoViewer.getInstance()
        // The viewer is one shared instance, so its parent activity and theme are set again on
        // every open.
        viewer.setParentActivity(chatActivity, chatActivity.themeDelegate)
        // Type 1: the avatar pick.
        viewer.openPhotoForSelect(arrayListOf(entry), 0, 1, false, ChatActivityAdapterOnCreateViewHolderDidClickImageClosure2x12(this, message, entry), chatActivity)
    }

    private companion object {
        /**
         * Two view types keep service cells and message cells in separate recycling pools, so a
         * holder is never rebound as the other kind.
         */
        const val VIEW_TYPE_ACTION = 1
        const val VIEW_TYPE_MESSAGE_CELL = 2
    }
}
