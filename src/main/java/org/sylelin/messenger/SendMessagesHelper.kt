package org.sylelin.messenger

import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ChatActivity

/** One account's outgoing messages: what is being sent, and requests such as poll votes. */
class SendMessagesHelper private constructor(@JvmField val currentAccount: Int) {

    /** Messages on their way, by (temporary) id. */
    private val sendingMessages = HashMap<Int, TLRPC.Message>()
    /** Media of messages still waiting for an upload, by message id. */
    private val delayedMessages = HashMap<Int, Any>()

    /** Temporary (negative) id of the last message put on its way. */
    private var lastLocalId = 0

    /**
     * Sends the text [text] to [peer]: the message shows at once (didReceiveNewMessages) under a
     * temporary id, and once the server confirms it gets its id (messageReceivedByServer with old id,
     * new id, message, dialog id, group id, 0, scheduled) and the server's updates are applied (which
     * store it); a failed send is marked (messageSendError). A reply may quote a part of the message
     * it answers ([quote]). Returns the message on its way.
     */
    @JvmOverloads
    fun sendMessage(text: String, peer: Long, replyToMsg: MessageObject?, notify: Boolean, scheduleDate: Int, quote: ChatActivity.ReplyQuote? = null): MessageObject? {
        if (text.isBlank()) return null
        val message = outgoingMessage(peer, text, notify)
        // An answer inside a forum topic (its root or a message in it) goes out in that topic; the general topic (1) has none.
        val topMsgId = replyToMsg?.let { MessageObject.getTopicId(currentAccount, it.messageOwner, true).toInt() }?.takeIf { it > 1 } ?: 0
        if (replyToMsg != null) {
            message.reply_to = TLRPC.TL_messageReplyHeader().also {
                it.reply_to_msg_id = replyToMsg.id
                if (topMsgId != 0) { it.forum_topic = true; it.reply_to_top_id = topMsgId }
                // A message of another chat is answered from here: the header names that chat.
                if (replyToMsg.dialogId != peer) it.reply_to_peer_id = replyToMsg.messageOwner.peer_id
                if (quote != null) {
                    it.quote = true
                    it.quote_text = quote.text
                    it.quote_offset = quote.start
                }
            }
        }
        val objects = putOnTheWay(peer, listOf(message), scheduleDate != 0)

        val req = TLRPC.TL_messages_sendMessage()
        req.peer = MessagesController.getInstance(currentAccount).getInputPeer(peer)
        req.message = text
        req.random_id = message.random_id
        req.silent = !notify
        if (scheduleDate != 0) req.schedule_date = scheduleDate
        req.send_as = sendAs(peer)
        if (replyToMsg != null) req.reply_to = TLRPC.TL_inputReplyToMessage().also {
            it.reply_to_msg_id = replyToMsg.id
            it.top_msg_id = topMsgId
            if (replyToMsg.dialogId != peer) it.reply_to_peer_id = MessagesController.getInstance(currentAccount).getInputPeer(replyToMsg.dialogId)
            if (quote != null) {
                it.quote_text = quote.text
                it.quote_offset = quote.start
            }
        }
        ConnectionsManager.getInstance(currentAccount).sendRequest(req) { response, error ->
            onSent(peer, listOf(message), response as? TLRPC.Updates, error, scheduleDate)
        }
        return objects[0]
    }

    /**
     * Sends the round video note [file] ([durationSec] s, [sizePx] px a side) to [peer] as
     * [sendMessage] sends a text: the note is a round-message video document that keeps [file] as
     * its local path, uploaded as a document named after it.
     */
    fun sendVideoNote(file: java.io.File, durationSec: Int, sizePx: Int, peer: Long, notify: Boolean, scheduleDate: Int): MessageObject? {
        if (!file.exists()) return null
        val attribute = TLRPC.TL_documentAttributeVideo().also {
            it.round_message = true
            it.supports_streaming = true
            it.duration = durationSec.toDouble()
            it.w = sizePx
            it.h = sizePx
        }
        val id = Utilities.random.nextLong()
        val media = TLRPC.TL_messageMediaDocument().also {
            it.document = TLRPC.TL_document().also { doc ->
                doc.id = id
                doc.mime_type = "video/mp4"
                doc.size = file.length()
                doc.date = ConnectionsManager.getInstance(currentAccount).currentTime
                doc.attributes.add(attribute)
            }
        }
        val input = TLRPC.TL_inputMediaUploadedDocument().also {
            it.file = uploadedFile(id, file)
            it.mime_type = "video/mp4"
            it.attributes.add(attribute)
        }
        return sendMedia(peer, media, input, file.absolutePath, null, null, notify, scheduleDate)
    }

    /**
     * Sends the file at [path] to [peer] as a document (its name, size and mime type) with [caption].
     * Returns the message on its way, or null when there is no such file.
     */
    fun sendDocument(path: String, peer: Long, caption: String?, replyToMsg: MessageObject?, notify: Boolean, scheduleDate: Int): MessageObject? {
        val file = java.io.File(path)
        if (!file.isFile) return null
        val mime = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase()) ?: "application/octet-stream"
        val nameAttribute = TLRPC.TL_documentAttributeFilename().also { it.file_name = file.name }
        val id = Utilities.random.nextLong()
        val media = TLRPC.TL_messageMediaDocument().also { media ->
            media.document = TLRPC.TL_document().also {
                it.id = id
                it.date = ConnectionsManager.getInstance(currentAccount).currentTime
                it.mime_type = mime
                it.size = file.length()
                it.attributes.add(nameAttribute)
            }
        }
        val input = TLRPC.TL_inputMediaUploadedDocument().also {
            it.file = uploadedFile(id, file)
            it.mime_type = mime
            it.attributes.add(nameAttribute)
        }
        return sendMedia(peer, media, input, path, caption, replyToMsg, notify, scheduleDate)
    }

    /** Sends the image at [path] to [peer] as a photo of the image's size with [caption]; null when it is no image. */
    fun sendPhoto(path: String, peer: Long, caption: String?, replyToMsg: MessageObject?, notify: Boolean, scheduleDate: Int): MessageObject? {
        val file = java.io.File(path)
        val bounds = android.graphics.BitmapFactory.Options().also { it.inJustDecodeBounds = true }
        android.graphics.BitmapFactory.decodeFile(path, bounds)
        if (!file.isFile || bounds.outWidth <= 0) return sendDocument(path, peer, caption, replyToMsg, notify, scheduleDate)
        val id = Utilities.random.nextLong()
        val media = TLRPC.TL_messageMediaPhoto().also { media ->
            media.photo = TLRPC.TL_photo().also {
                it.id = id
                it.date = ConnectionsManager.getInstance(currentAccount).currentTime
                it.sizes.add(TLRPC.TL_photoSize().also { size -> size.type = "y"; size.w = bounds.outWidth; size.h = bounds.outHeight; size.size = file.length().toInt() })
            }
        }
        val input = TLRPC.TL_inputMediaUploadedPhoto().also { it.file = uploadedFile(id, file) }
        return sendMedia(peer, media, input, path, caption, replyToMsg, notify, scheduleDate)
    }

    /** Sends the poll [media] (its question and answers) to [peer]. */
    fun sendPoll(media: TLRPC.TL_messageMediaPoll, peer: Long, replyToMsg: MessageObject?, notify: Boolean, scheduleDate: Int): MessageObject? {
        val poll = media.poll ?: return null
        if (poll.question?.text.isNullOrBlank() || poll.answers.size < 2) return null
        poll.id = Utilities.random.nextLong()
        val input = TLRPC.TL_inputMediaPoll().also { it.poll = poll }
        return sendMedia(peer, media, input, null, null, replyToMsg, notify, scheduleDate)
    }

    /** Sends the point [media] (live for its period when it is a live one, a place when it is a venue) to [peer]. */
    fun sendLocation(media: TLRPC.MessageMedia, peer: Long, replyToMsg: MessageObject?, notify: Boolean, scheduleDate: Int): MessageObject? {
        val geo = media.geo ?: return null
        val point = TLRPC.TL_inputGeoPoint().also { it.lat = geo.lat; it._long = geo._long }
        val input = if (media is TLRPC.TL_messageMediaGeoLive) TLRPC.TL_inputMediaGeoLive().also { it.geo_point = point; it.period = media.period }
            else if (media is TLRPC.TL_messageMediaVenue) TLRPC.TL_inputMediaVenue().also {
                it.geo_point = point; it.title = media.title; it.address = media.address; it.provider = media.provider ?: ""; it.venue_id = media.venue_id ?: ""; it.venue_type = ""
            }
            else TLRPC.TL_inputMediaGeoPoint().also { it.geo_point = point }
        return sendMedia(peer, media, input, null, null, replyToMsg, notify, scheduleDate)
    }

    /** Sends the contact [name] with [phone] to [peer] as a contact message (the first word of the name is its first name). */
    fun sendContact(name: String, phone: String, peer: Long, replyToMsg: MessageObject?, notify: Boolean, scheduleDate: Int): MessageObject? {
        if (phone.isBlank()) return null
        val first = name.substringBefore(' ')
        val last = name.substringAfter(' ', "")
        val media = TLRPC.TL_messageMediaContact().also { it.phone_number = phone; it.first_name = first; it.last_name = last; it.vcard = "" }
        val input = TLRPC.TL_inputMediaContact().also { it.phone_number = phone; it.first_name = first; it.last_name = last; it.vcard = "" }
        return sendMedia(peer, media, input, null, null, replyToMsg, notify, scheduleDate)
    }

    /**
     * Sends the sticker or GIF [document] (already on the server: sent by its id) to [peer] with
     * [caption], as an answer to [replyToMsg]; a GIF sent without a caption goes to the saved GIFs.
     * The story, quote, query, send arguments, stars, mono-forum peer and suggestion are not part of
     * the request this app's TLRPC holds, so they are not sent.
     */
    fun sendSticker(
        document: TLRPC.Document?, query: String?, peer: Long, caption: CharSequence?, videoEditedInfo: VideoEditedInfo?,
        replyToMsg: MessageObject?, replyToTopMsg: MessageObject?, storyItem: org.sylelin.tgnet.tl.TL_stories.StoryItem?,
        quote: ChatActivity.ReplyQuote?, quickReplyShortcut: String?, notify: Boolean, scheduleDate: Int, queryId: Int,
        updateStickersOrder: Boolean, parentObject: Any?, sendArgs: SendMessageChatArguments?, payStars: Long,
        monoForumPeerId: Long, suggestionParams: MessageSuggestionParams?, invertMedia: Boolean,
    ): MessageObject? {
        document ?: return null
        val media = TLRPC.TL_messageMediaDocument().also { it.document = document }
        val input = TLRPC.TL_inputMediaDocument().also {
            it.id = TLRPC.TL_inputDocument().also { ref ->
                ref.id = document.id
                ref.access_hash = document.access_hash
                ref.file_reference = document.file_reference
            }
        }
        return sendMedia(peer, media, input, document.localPath, caption?.toString(), replyToMsg ?: replyToTopMsg, notify, scheduleDate)
    }

    fun sendSticker(
        document: TLRPC.Document?, query: String?, peer: Long, replyToMsg: MessageObject?, replyToTopMsg: MessageObject?,
        storyItem: org.sylelin.tgnet.tl.TL_stories.StoryItem?, quote: ChatActivity.ReplyQuote?, quickReplyShortcut: String?,
        notify: Boolean, scheduleDate: Int, queryId: Int, updateStickersOrder: Boolean, parentObject: Any?,
        sendArgs: SendMessageChatArguments?, payStars: Long, monoForumPeerId: Long, suggestionParams: MessageSuggestionParams?,
    ): MessageObject? = sendSticker(document, query, peer, null, null, replyToMsg, replyToTopMsg, storyItem, quote, quickReplyShortcut,
        notify, scheduleDate, queryId, updateStickersOrder, parentObject, sendArgs, payStars, monoForumPeerId, suggestionParams, false)

    /** The description of [file] as uploaded in parts under [id]. */
    private fun uploadedFile(id: Long, file: java.io.File): TLRPC.InputFile = TLRPC.TL_inputFile().also {
        it.id = id
        it.name = file.name
        it.parts = ((file.length() + UPLOAD_PART_SIZE - 1) / UPLOAD_PART_SIZE).toInt()
    }

    /**
     * Sends [media] (the server's form [input]) to [peer] as [sendMessage] sends a text: it shows at
     * once, being sent, and keeps its media once the server has it.
     */
    private fun sendMedia(
        peer: Long, media: TLRPC.MessageMedia, input: TLRPC.InputMedia, path: String?, caption: String?,
        replyToMsg: MessageObject?, notify: Boolean, scheduleDate: Int,
    ): MessageObject {
        val message = outgoingMessage(peer, caption, notify)
        message.media = media
        if (path != null) message.attachPath = path
        if (replyToMsg != null) {
            message.reply_to = TLRPC.TL_messageReplyHeader().also { it.reply_to_msg_id = replyToMsg.id }
        }
        val objects = putOnTheWay(peer, listOf(message), scheduleDate != 0)

        val req = TLRPC.TL_messages_sendMedia()
        req.peer = MessagesController.getInstance(currentAccount).getInputPeer(peer)
        req.media = input
        req.message = caption ?: ""
        req.random_id = message.random_id
        req.silent = !notify
        if (scheduleDate != 0) req.schedule_date = scheduleDate
        if (replyToMsg != null) req.reply_to = TLRPC.TL_inputReplyToMessage().also { it.reply_to_msg_id = replyToMsg.id }
        req.send_as = sendAs(peer)
        // An uploaded file's parts go first; the message is sent once the last one is saved.
        val upload = input.file
        uploadParts(upload?.id ?: 0L, upload?.parts ?: 0, { part -> filePart(java.io.File(path!!), part) }) { failed ->
            if (failed != null) return@uploadParts onSent(peer, listOf(message), null, failed, scheduleDate)
            ConnectionsManager.getInstance(currentAccount).sendRequest(req) { response, error ->
                onSent(peer, listOf(message), response as? TLRPC.Updates, error, scheduleDate)
            }
        }
        return objects[0]
    }

    /** Part [part] of [file], of [UPLOAD_PART_SIZE] bytes (the last one shorter), as [uploadedFile] counts them. */
    private fun filePart(file: java.io.File, part: Int): ByteArray = java.io.RandomAccessFile(file, "r").use { f ->
        val start = part.toLong() * UPLOAD_PART_SIZE
        ByteArray(minOf(UPLOAD_PART_SIZE.toLong(), f.length() - start).toInt()).also { f.seek(start); f.readFully(it) }
    }

    /**
     * Saves the [parts] parts of a file under [fileId] one after another from [part] on ([readPart]
     * gives each); [done] gets null once the last one is saved, or the error of a part that was refused
     * or could not be read.
     */
    fun uploadParts(fileId: Long, parts: Int, readPart: (Int) -> ByteArray, part: Int = 0, done: (TLRPC.TL_error?) -> Unit) {
        if (part >= parts) return done(null)
        val bytes = try {
            readPart(part)
        } catch (e: java.io.IOException) {
            return done(TLRPC.TL_error().also { it.text = e.message })
        }
        val req = TLRPC.TL_upload_saveFilePart().also { it.file_id = fileId; it.file_part = part; it.bytes = bytes }
        ConnectionsManager.getInstance(currentAccount).sendRequest(req) { response, error ->
            if (response is TLRPC.TL_boolTrue) uploadParts(fileId, parts, readPart, part + 1, done) else done(error ?: TLRPC.TL_error())
        }
    }

    /** In a group or channel a message goes out as the peer chosen for it (its full info's default_send_as). */
    private fun sendAs(peer: Long): TLRPC.InputPeer? = if (peer >= 0) null else MessagesController.getInstance(currentAccount).getChatFull(-peer)?.default_send_as
        ?.let { MessagesController.getInstance(currentAccount).getInputPeer(if (it.channel_id != 0L) -it.channel_id else it.user_id) }

    /**
     * Forwards [messages] to [peer] as [sendMessage] sends a text: each copy keeps its text and
     * media and names its original sender in a forward header.
     */
    fun sendForward(messages: List<MessageObject>, peer: Long, notify: Boolean) {
        if (messages.isEmpty()) return
        val copies = messages.map { original ->
            outgoingMessage(peer, original.messageOwner.message, notify).also {
                it.media = original.messageOwner.media
                it.entities = original.messageOwner.entities
                it.flags = it.flags or TLRPC.MESSAGE_FLAG_FWD
                it.fwd_from = original.messageOwner.fwd_from ?: TLRPC.TL_messageFwdHeader().also { header ->
                    header.from_id = original.messageOwner.from_id
                    header.date = original.messageOwner.date
                }
            }
        }
        putOnTheWay(peer, copies, false)
        val controller = MessagesController.getInstance(currentAccount)
        val req = TLRPC.TL_messages_forwardMessages()
        req.from_peer = controller.getInputPeer(messages[0].dialogId)
        req.to_peer = controller.getInputPeer(peer)
        req.silent = !notify
        for (i in messages.indices) {
            req.id.add(messages[i].id)
            req.random_id.add(copies[i].random_id)
        }
        ConnectionsManager.getInstance(currentAccount).sendRequest(req) { response, error ->
            onSent(peer, copies, response as? TLRPC.Updates, error, 0)
        }
    }

    /** A new outgoing message to [peer] under a temporary id, being sent. */
    private fun outgoingMessage(peer: Long, text: String?, notify: Boolean): TLRPC.TL_message {
        val message = TLRPC.TL_message()
        message.id = synchronized(sendingMessages) { --lastLocalId }
        message.local_id = message.id
        message.random_id = Utilities.random.nextLong()
        message.message = text ?: ""
        message.date = ConnectionsManager.getInstance(currentAccount).currentTime
        message.out = true
        message.unread = true
        message.silent = !notify
        message.dialog_id = peer
        message.send_state = MessageObject.MESSAGE_SEND_STATE_SENDING
        message.from_id = TLRPC.TL_peerUser().also { it.user_id = UserConfig.getInstance(currentAccount).clientUserId }
        message.peer_id = when {
            peer >= 0 -> TLRPC.TL_peerUser().also { it.user_id = peer }
            ChatObject.isChannel(MessagesController.getInstance(currentAccount).getChat(-peer)) -> TLRPC.TL_peerChannel().also { it.channel_id = -peer }
            else -> TLRPC.TL_peerChat().also { it.chat_id = -peer }
        }
        return message
    }

    /** Keeps [messages] as being sent and shows them in [peer]'s chat. */
    private fun putOnTheWay(peer: Long, messages: List<TLRPC.TL_message>, scheduled: Boolean): ArrayList<MessageObject> {
        synchronized(sendingMessages) { for (m in messages) sendingMessages[m.id] = m }
        val objects = ArrayList(messages.map { MessageObject(currentAccount, it, true, true) })
        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.didReceiveNewMessages, peer, objects, scheduled)
        return objects
    }

    /**
     * The server's answer to sending [messages]: each gets the id its random id was given (the server's
     * copy then carries this one's content), or is marked failed when the send failed.
     */
    private fun onSent(peer: Long, messages: List<TLRPC.TL_message>, updates: TLRPC.Updates?, error: TLRPC.TL_error?, scheduleDate: Int) {
        AndroidUtilities.runOnUIThread {
            val center = NotificationCenter.getInstance(currentAccount)
            for (message in messages) {
                val oldId = message.id
                removeFromSendingMessages(oldId, scheduleDate != 0)
                val newId = updates?.updates?.firstOrNull { it is TLRPC.TL_updateMessageID && it.random_id == message.random_id }?.id
                    ?: (updates as? TLRPC.TL_updateShortSentMessage)?.id ?: 0
                if (error != null || updates == null || newId == 0) {
                    message.send_state = MessageObject.MESSAGE_SEND_STATE_SEND_ERROR
                    MessagesStorage.getInstance(currentAccount).markMessageAsSendError(message, scheduleDate)
                    center.postNotificationName(NotificationCenter.messageSendError, oldId)
                    continue
                }
                val echo = updates.updates.firstOrNull { it.message?.id == newId }
                message.id = newId
                message.local_id = newId
                message.send_state = MessageObject.MESSAGE_SEND_STATE_SENT
                echo?.message?.let { message.date = it.date; message.from_id = it.from_id }
                echo?.message = message
                center.postNotificationName(NotificationCenter.messageReceivedByServer, oldId, newId, message, peer, 0L, 0, scheduleDate != 0)
            }
            if (updates != null && error == null) MessagesController.getInstance(currentAccount).processUpdates(updates, false)
        }
    }

    /**
     * Changes the text of [messageObject] to [text]; once the server agrees the edit is applied as the
     * server's edit update (stored, replaceMessagesObjects posted).
     */
    fun editMessage(messageObject: MessageObject, text: String) {
        if (text.isBlank()) return
        val owner = messageObject.messageOwner
        val req = TLRPC.TL_messages_editMessage()
        req.peer = MessagesController.getInstance(currentAccount).getInputPeer(messageObject.dialogId)
        req.id = messageObject.id
        req.message = text
        ConnectionsManager.getInstance(currentAccount).sendRequest(req) { response, _ ->
            if (response !is TLRPC.Updates) return@sendRequest
            owner.message = text
            owner.edit_date = ConnectionsManager.getInstance(currentAccount).currentTime
            response.updates.add(TLRPC.TL_updateEditMessage().also { it.message = owner })
            MessagesController.getInstance(currentAccount).processUpdates(response, false)
        }
    }

    /** Forgets the pending media of message [id] once it has been sent or failed. */
    fun processSentMessage(id: Int) {
        synchronized(delayedMessages) { delayedMessages.remove(id) }
    }

    /** Takes message [id] off the messages being sent. */
    fun removeFromSendingMessages(id: Int, scheduled: Boolean) {
        synchronized(sendingMessages) { sendingMessages.remove(id) }
    }

    /**
     * Votes in the poll of [messageObject] for [answers] (none retracts the vote); the server's
     * updates go to MessagesController and [onDone] runs on the main thread. Returns the request id.
     */
    fun sendVote(messageObject: MessageObject?, answers: ArrayList<TLRPC.PollAnswer>?, onDone: Runnable?): Int {
        messageObject ?: return 0
        val req = TLRPC.TL_messages_sendVote()
        req.peer = MessagesController.getInstance(currentAccount).getInputPeer(messageObject.dialogId)
        req.msg_id = messageObject.id
        answers?.forEach { answer -> answer.option?.let { req.options.add(it) } }
        return ConnectionsManager.getInstance(currentAccount).sendRequest(req) { response, error ->
            if (error == null && response is TLRPC.Updates) {
                MessagesController.getInstance(currentAccount).processUpdates(response, false)
            }
            if (onDone != null) AndroidUtilities.runOnUIThread(onDone)
        }
    }

    /** A photo, video or file on its way from the picker or editor, with what was set on it there. */
    class SendingMediaInfo {
        @JvmField var path: String? = null
        @JvmField var thumbPath: String? = null
        @JvmField var coverPath: String? = null
        @JvmField var coverPhoto: MediaController.PhotoEntry? = null
        @JvmField var originalPhotoEntry: MediaController.PhotoEntry? = null
        @JvmField var isVideo = false
        @JvmField var isLivePhoto = false
        @JvmField var discardLivePhoto = false
        @JvmField var livePhotoVideoOffset = 0L
        @JvmField var livePhotoTimestampUs = 0L
        @JvmField var caption: String? = null
        @JvmField var entities: ArrayList<TLRPC.MessageEntity>? = null
        @JvmField var masks: ArrayList<TLRPC.InputDocument>? = null
        @JvmField var ttl = 0
        @JvmField var videoEditedInfo: VideoEditedInfo? = null
        @JvmField var canDeleteAfter = false
        @JvmField var updateStickersOrder = false
        @JvmField var hasMediaSpoilers = false
        @JvmField var stars = 0L
        @JvmField var highQuality = false
    }

    companion object {
        private val instances = arrayOfNulls<SendMessagesHelper>(UserConfig.MAX_ACCOUNT_COUNT)

        /** The size of one part of an uploaded file. */
        const val UPLOAD_PART_SIZE = 512 * 1024

        /** Whether sending [caption] moves its custom emoji up in the recent ones (it holds some). */
        @JvmStatic
        fun checkUpdateStickersOrder(caption: CharSequence?): Boolean =
            caption is android.text.Spanned && caption.getSpans(0, caption.length, org.sylelin.ui.Components.AnimatedEmojiSpan::class.java).isNotEmpty()

        /**
         * Sends each of [media] to [dialogId] (a photo as a photo, anything else as a file, each with its
         * caption), answering [replyToMsg] (or the thread's [replyToTopMsg]).
         */
        @JvmStatic
        fun prepareSendingMedia(
            accountInstance: AccountInstance, media: ArrayList<SendingMediaInfo>, dialogId: Long, replyToMsg: MessageObject?,
            replyToTopMsg: MessageObject?, storyItem: org.sylelin.tgnet.tl.TL_stories.StoryItem?, quote: ChatActivity.ReplyQuote?,
            forceDocument: Boolean, groupMedia: Boolean, editingMessageObject: MessageObject?, notify: Boolean, scheduleDate: Int,
            mode: Int, quickReplyShortcutId: Int, quickReplyShortcut: Boolean, highQuality: Any?, sendArgs: SendMessageChatArguments?,
            effectId: Long, invertMedia: Boolean, payStars: Long, monoForumPeerId: Long, suggestionParams: MessageSuggestionParams?,
        ) {
            val helper = getInstance(accountInstance.currentAccount)
            for (info in media) {
                val path = info.path ?: continue
                if (!forceDocument && !info.isVideo) helper.sendPhoto(path, dialogId, info.caption, replyToMsg ?: replyToTopMsg, notify, scheduleDate)
                else helper.sendDocument(path, dialogId, info.caption, replyToMsg ?: replyToTopMsg, notify, scheduleDate)
            }
        }

        /**
         * Sends the inline bot's [result] to [dialogId]: its document or, without one, the text the
         * result's message holds.
         */
        @JvmStatic
        fun prepareSendingBotContextResult(
            fragment: org.sylelin.ui.ActionBar.BaseFragment?, accountInstance: AccountInstance, result: TLRPC.BotInlineResult?,
            params: HashMap<String, String>?, dialogId: Long, replyToMsg: MessageObject?, replyToTopMsg: MessageObject?,
            storyItem: org.sylelin.tgnet.tl.TL_stories.StoryItem?, quote: ChatActivity.ReplyQuote?, notify: Boolean, scheduleDate: Int,
            quickReplyShortcutId: Int, sendArgs: SendMessageChatArguments?, payStars: Long, monoForumPeerId: Long,
        ) {
            result ?: return
            val helper = getInstance(accountInstance.currentAccount)
            val document = result.document
            if (document != null) {
                helper.sendSticker(document, null, dialogId, replyToMsg, replyToTopMsg, storyItem, quote, null, notify, scheduleDate, 0, false, result, sendArgs, payStars, monoForumPeerId, null)
            } else {
                val text = result.send_message?.message ?: return
                helper.sendMessage(text, dialogId, replyToMsg ?: replyToTopMsg, notify, scheduleDate, quote)
            }
        }

        @JvmStatic
        fun getInstance(num: Int): SendMessagesHelper = synchronized(instances) {
            instances[num] ?: SendMessagesHelper(num).also { instances[num] = it }
        }
    }
}
