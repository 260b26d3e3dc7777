package org.sylelin.messenger

import androidx.collection.LongSparseArray
import org.sylelin.messenger.message.DocumentTypes
import org.sylelin.messenger.message.MessagePeers
import org.sylelin.tgnet.TLRPC
import java.util.AbstractMap

/** A message as the app shows it: the server message of an account with what the screens derive from it. */
open class MessageObject(
    @JvmField var currentAccount: Int,
    message: TLRPC.Message,
    generateLayout: Boolean,
    checkMediaExists: Boolean,
) {
    @JvmField var messageOwner: TLRPC.Message = message
    @JvmField var messageText: CharSequence? = message.message
    @JvmField var caption: CharSequence? = null
    /** [TYPE_TEXT], [TYPE_PHOTO], ... from the media. */
    @JvmField var type: Int = TYPE_TEXT
    @JvmField var highlightedWords: ArrayList<String>? = null
    @JvmField var audioProgress = 0f
    @JvmField var audioProgressSec = 0
    @JvmField var audioPlayerDuration = 0
    @JvmField var deleted = false
    @JvmField var scheduled = false

    init {
        type = when (val media = getMedia(message)) {
            null -> if (message is TLRPC.TL_messageService) TYPE_ACTION else TYPE_TEXT
            is TLRPC.TL_messageMediaPhoto -> TYPE_PHOTO
            is TLRPC.TL_messageMediaDocument -> when {
                DocumentTypes.isVoiceDocument(media.document) -> TYPE_VOICE
                DocumentTypes.isRoundVideoDocument(media.document) -> TYPE_ROUND_VIDEO
                DocumentTypes.isGifDocument(media.document) -> TYPE_GIF
                DocumentTypes.isVideoDocument(media.document) -> TYPE_VIDEO
                else -> TYPE_FILE
            }
            else -> TYPE_TEXT
        }
        if (type != TYPE_TEXT && type != TYPE_ACTION && !message.message.isNullOrEmpty()) caption = message.message
    }

    val id: Int get() = messageOwner.id

    val realId: Int get() = if (messageOwner.realId != 0) messageOwner.realId else messageOwner.id

    val dialogId: Long get() = getDialogId(messageOwner)

    val groupId: Long get() = messageOwner.grouped_id

    val topicId: Long get() = MessagePeers.getTopicId(currentAccount, messageOwner)

    fun isOut(): Boolean = messageOwner.out

    /** A forward saved from a megagroup (the saved-from channel is a loaded megagroup). */
    val isSavedFromMegagroup: Boolean
        get() {
            val channelId = messageOwner.fwd_from?.saved_from_peer?.channel_id ?: return false
            return channelId != 0L && ChatObject.isMegagroup(getChat(null, null, channelId))
        }

    fun isOutOwner(): Boolean = messageOwner.out && messageOwner.from_id != null && !messageOwner.post

    fun isUnread(): Boolean = messageOwner.unread

    fun isSending(): Boolean = messageOwner.send_state == MESSAGE_SEND_STATE_SENDING && messageOwner.id < 0

    fun isSendError(): Boolean = messageOwner.send_state == MESSAGE_SEND_STATE_SEND_ERROR && messageOwner.id < 0

    fun isSent(): Boolean = messageOwner.send_state == MESSAGE_SEND_STATE_SENT || messageOwner.id > 0

    val isVoice: Boolean get() = type == TYPE_VOICE

    fun isRoundVideo(): Boolean = type == TYPE_ROUND_VIDEO

    fun isVideo(): Boolean = type == TYPE_VIDEO

    fun isGif(): Boolean = type == TYPE_GIF

    fun isPhoto(): Boolean = type == TYPE_PHOTO

    fun isMusic(): Boolean {
        val doc = getDocument() ?: return false
        return doc.attributes.any { it is TLRPC.TL_documentAttributeAudio && !it.voice }
    }

    fun getDocument(): TLRPC.Document? = getMedia(messageOwner)?.document

    fun shouldEncryptPhotoOrVideo(): Boolean = MessagePeers.shouldEncryptPhotoOrVideo(currentAccount, messageOwner)

    /** The chat [chatId] from [chats] or [sparseChats] when given, else from the account's loaded chats. */
    fun getChat(chats: AbstractMap<Long, TLRPC.Chat>?, sparseChats: LongSparseArray<TLRPC.Chat>?, chatId: Long): TLRPC.Chat? {
        return chats?.get(chatId) ?: sparseChats?.get(chatId) ?: MessagesController.getInstance(currentAccount).getChat(chatId)
    }

    fun getUser(users: AbstractMap<Long, TLRPC.User>?, sparseUsers: LongSparseArray<TLRPC.User>?, userId: Long): TLRPC.User? {
        return users?.get(userId) ?: sparseUsers?.get(userId) ?: MessagesController.getInstance(currentAccount).getUser(userId)
    }

    /** Where one item of an album stands in the album's grid (in 1/1000ths of the width, 1/814ths of the height). */
    class GroupedMessagePosition {
        @JvmField var minX = 0
        @JvmField var maxX = 0
        @JvmField var minY = 0
        @JvmField var maxY = 0
        @JvmField var pw = 0
        @JvmField var ph = 0f
        @JvmField var flags = 0
        @JvmField var aspectRatio = 0f
        @JvmField var last = false

        fun set(minX: Int, maxX: Int, minY: Int, maxY: Int, w: Int, h: Float, flags: Int) {
            this.minX = minX
            this.maxX = maxX
            this.minY = minY
            this.maxY = maxY
            this.pw = w
            this.ph = h
            this.flags = flags
        }
    }

    /** The messages of one album and the positions of its items. */
    class GroupedMessages {
        @JvmField var groupId = 0L
        @JvmField val messages = ArrayList<MessageObject>()
        @JvmField val positions = HashMap<MessageObject, GroupedMessagePosition>()
        @JvmField val posArray = ArrayList<GroupedMessagePosition>()
    }

    companion object {
        const val MESSAGE_SEND_STATE_SENT = 0
        const val MESSAGE_SEND_STATE_SENDING = 1
        const val MESSAGE_SEND_STATE_SEND_ERROR = 2

        const val TYPE_TEXT = 0
        const val TYPE_PHOTO = 1
        const val TYPE_VOICE = 2
        const val TYPE_VIDEO = 3
        const val TYPE_GIF = 8
        const val TYPE_FILE = 9
        const val TYPE_ACTION = 10
        const val TYPE_ROUND_VIDEO = 5

        @JvmStatic
        fun getMedia(message: TLRPC.Message?): TLRPC.MessageMedia? = message?.media

        @JvmStatic
        fun getDialogId(message: TLRPC.Message): Long = MessagePeers.getDialogId(message)

        @JvmStatic
        fun isGifDocument(document: TLRPC.Document?): Boolean = DocumentTypes.isGifDocument(document)

        @JvmStatic
        fun isVideoDocument(document: TLRPC.Document?): Boolean = DocumentTypes.isVideoDocument(document)

        @JvmStatic
        fun getTopicId(currentAccount: Int, message: TLRPC.Message?, isForum: Boolean): Long =
            MessagePeers.getTopicId(currentAccount, message, isForum)

        /** [forumFlags]: 1 forum, 4 mono forum, 8 bot forum (MessagePeers.getForumFlags). */
        @JvmStatic
        fun getTopicId(currentAccount: Int, message: TLRPC.Message?, forumFlags: Int): Long =
            MessagePeers.getTopicId(currentAccount, message, forumFlags)
    }
}
