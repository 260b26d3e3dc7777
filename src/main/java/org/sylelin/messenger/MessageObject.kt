/*
 * Wraps one server message of an account together with the state the screens derive from it.
 * Construction sorts the media into a TYPE_ constant, moves a media message's text into caption,
 * and replaces messageText with a summary for each kind of content. Entity spans are added only
 * when no branch replaced the written text. The getters read messageOwner each time they run, but
 * type, caption and messageText are computed once in init from the constructor's message. Users
 * and chats are found through getUser and getChat, which fall back to the MessagesController of
 * currentAccount. The companion holds static helpers for entity spans, inline result sizes and
 * document checks.
 */
package org.sylelin.messenger

import androidx.collection.LongSparseArray
import org.sylelin.messenger.message.DocumentTypes
import org.sylelin.messenger.message.MessagePeers
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.tl.TL_iv
import org.sylelin.tweaks.ZalgoFilter
import org.sylelin.ui.Components.TextStyleSpan
import org.sylelin.ui.Components.URLSpanBotCommand
import org.sylelin.ui.Components.URLSpanMono
import org.sylelin.ui.Components.URLSpanNoUnderline
import org.sylelin.ui.Components.URLSpanReplacement
import org.sylelin.ui.Components.URLSpanUserMention
import java.util.AbstractMap

/** A message as the app shows it: the server message of an account with what the screens derive from it. */
open class MessageObject(
    @JvmField var currentAccount: Int,
    message: TLRPC.Message,
    generateLayout: Boolean,
    checkMediaExists: Boolean,
) {
    /**
     * Getters such as id, dialogId, isOut and getDocument read this field live, but init reads
     * only the constructor parameter; assigning a new message later changes the getters while
     * type, caption and messageText keep their old values.
     */
    @JvmField var messageOwner: TLRPC.Message = message
    /** The server message, for callers that read it through a getter. */
    fun getMessageOwner(): TLRPC.Message = messageOwner
    /** This service message's photo is being set as the own profile photo now. */
    @JvmField var settingAvatar = false
    /**
     * Null when the message has no text. init keeps this exact instance in shown and compares it
     * by reference at the end, so it can tell whether any branch replaced the text.
     */
    @JvmField var messageText: CharSequence? = message.message?.let { org.sylelin.tweaks.ZalgoFilter.shown(it) }
    /**
     * Filled only in init, and only when type is neither TYPE_TEXT nor TYPE_ACTION and the text is
     * non-empty; a poll, contact or location falls under TYPE_TEXT and so never gets a caption.
     */
    @JvmField var caption: CharSequence? = null
    /** [TYPE_TEXT], [TYPE_PHOTO], ... from the media. */
    @JvmField var type: Int = TYPE_TEXT
    @JvmField var highlightedWords: ArrayList<String>? = null

    /** How many replies (or comments) the message has, as the server last counted. */
    fun getRepliesCount(): Int = messageOwner.replies?.replies ?: 0

    /** True when a search marked words of this message ([highlightedWords]). */
    fun hasHighlightedWords(): Boolean = !highlightedWords.isNullOrEmpty()
    @JvmField var audioProgress = 0f
    @JvmField var audioProgressSec = 0
    @JvmField var audioPlayerDuration = 0
    @JvmField var deleted = false
    @JvmField var scheduled = false
    /** A link color set for this message (-1: none) and a peer color standing for it; either wins over the sender's. */
    @JvmField var overrideLinkColor = -1
    @JvmField var overrideLinkPeerColor: TLRPC.PeerColor? = null
    /** Set once the reader has tapped the message's spoilers open. */
    @JvmField var isSpoilersRevealed = false
    /** A voice message's transcription is shown under it. */
    @JvmField var voiceTranscriptionOpen = false
    /**
     * The flag alone is not enough: for any type other than TYPE_VOICE this returns false even
     * when voiceTranscriptionOpen is set.
     */
    fun isVoiceTranscriptionOpen(): Boolean = isVoice && voiceTranscriptionOpen
    /** The message is an invoice (a bill to pay). */
    val isInvoice: Boolean get() = getMedia(messageOwner) is TLRPC.TL_messageMediaInvoice
    /** Who sent the message (a user, chat or channel), as the message names it. */
    val fromPeer: TLRPC.Peer? get() = messageOwner.from_id
    /** The message is a poll; a public one shows who voted for what. */
    val isPoll: Boolean get() = getMedia(messageOwner) is TLRPC.TL_messageMediaPoll
    /**
     * False when the media is not a poll, when its poll is null, or when public_voters is not
     * exactly true.
     */
    val isPublicPoll: Boolean get() = (getMedia(messageOwner) as? TLRPC.TL_messageMediaPoll)?.poll?.public_voters == true
    /** The message is a to-do list. */
    val isTodo: Boolean get() = getMedia(messageOwner) is TLRPC.TL_messageMediaToDo
    /** For a poll: the cell's photo slot of each answer's media (by media index), when they differ. */
    @JvmField var pollMediaMapping: IntArray? = null
    /** The message's cell shows a loading shimmer while something it asked for loads. */
    @JvmField var flickerLoading = false

    /**
     * The steps run in order, and each later assignment to messageText overrides the earlier ones.
     * A venue carries a geo point, so it first gets coordinates and then its title and address. A
     * service message's action text comes last and wins over all of them.
     */
    init {
        // Captures the reference used by the identity check (messageText === shown) that decides
        // whether entities are turned into spans; a file name, sticker, coordinates, poll or
        // action text replaces the reference and so gets no spans.
        val shown = messageText
        type = when (val media = getMedia(message)) {
            // With no media, only a service message becomes TYPE_ACTION; every other message
            // without media is plain text.
            null -> if (message is TLRPC.TL_messageService) TYPE_ACTION else TYPE_TEXT
            is TLRPC.TL_messageMediaPhoto -> TYPE_PHOTO
            is TLRPC.TL_messageMediaDocument -> when {
                // The first matching check wins, so a document that several checks accept takes
                // the earliest kind in the order voice, round video, GIF, video; anything else is
                // a plain file.
                DocumentTypes.isVoiceDocument(media.document) -> TYPE_VOICE
                DocumentTypes.isRoundVideoDocument(media.document) -> TYPE_ROUND_VIDEO
                DocumentTypes.isGifDocument(media.document) -> TYPE_GIF
                DocumentTypes.isVideoDocument(media.document) -> TYPE_VIDEO
                else -> TYPE_FILE
            }
            else -> TYPE_TEXT
        }
        // Outside TYPE_TEXT and TYPE_ACTION the written text is the caption: a photo with text
        // "hi" keeps "hi" both here and in messageText, unless a later branch replaces
        // messageText.
        if (type != TYPE_TEXT && type != TYPE_ACTION && !message.message.isNullOrEmpty()) caption = message.message
        // A file shows under its own name, its caption after it; a point as its coordinates (a venue as its title and address); a poll as its question and answers.
        if (type == TYPE_FILE) messageText = listOfNotNull(FileLoader.getDocumentFileName(getDocument()), caption).joinToString("\n")
        // A sticker names its kind after its emoji.
        getDocument()?.attributes?.firstOrNull { it is TLRPC.TL_documentAttributeSticker }?.let { messageText = listOfNotNull(it.alt?.takeIf { e -> e.isNotEmpty() }, LocaleController.getString(R.string.AttachSticker)).joinToString(" ") }
        // An invoice shows its title, description and price; a giveaway says what it is (its chats are its cell's chips).
        (getMedia(message) as? TLRPC.TL_messageMediaInvoice)?.let { invoice ->
            messageText = listOfNotNull(invoice.title, invoice.description?.takeIf { it.isNotEmpty() },
                org.sylelin.ui.PaymentFormActivity.formatPrice(invoice.total_amount, invoice.currency ?: "")).joinToString("\n")
        }
        // A giveaway always shows the fixed localized string, whatever text the message carries.
        if (getMedia(message) is TLRPC.TL_messageMediaGiveaway) messageText = LocaleController.getString(R.string.GiveawayPrizes)
        // Only a geo point that is present and not TL_geoPointEmpty counts; a live location also
        // carries one, so it shows coordinates as well.
        val geo = getMedia(message)?.geo
        // Locale.US keeps the decimal point whatever the device locale is; latitude 51.5074 and
        // longitude -0.1278 give "51.50740, -0.12780".
        if (geo != null && geo !is TLRPC.TL_geoPointEmpty) messageText = String.format(java.util.Locale.US, "%.5f, %.5f", geo.lat, geo._long)
        // A venue shows its title and address.
        (getMedia(message) as? TLRPC.TL_messageMediaVenue)?.let { v -> messageText = listOfNotNull(v.title, v.address?.takeIf { it.isNotEmpty() }).joinToString("\n") }
        (getMedia(message) as? TLRPC.TL_messageMediaPoll)?.poll?.let { poll ->
            messageText = (listOf(poll.question?.text ?: "") + poll.answers.map { "- " + (it.text?.text ?: "") }).joinToString("\n")
        }
        // A contact shows its name and phone; a service message what was done.
        (getMedia(message) as? TLRPC.TL_messageMediaContact)?.let { contact ->
            messageText = listOf(ContactsController.formatName(contact.first_name, contact.last_name), contact.phone_number ?: "").filter { it.isNotEmpty() }.joinToString("\n")
        }
        // A null from actionText (an action it has no text for) leaves messageText as it was,
        // which for a service message is usually the written text or null.
        if (message is TLRPC.TL_messageService) actionText(message.action)?.let { messageText = it }
        // The text or caption shown as written gets its entities (a file's name, a point or a poll shows no entities).
        if (messageText === shown && message.entities.isNotEmpty() && message.message != null) messageText = addEntitiesToText(message.message, message.entities, message.out)
    }

    /** The message this one answers, once the chat has it loaded; null otherwise. */
    @JvmField var replyMessageObject: MessageObject? = null

    /** What a service message's [action] says, naming who did it ("Ada changed the group photo"); null for an action without text. */
    private fun actionText(action: TLRPC.MessageAction?): String? {
        // A user sender is named through getUser. Any other or null sender falls back to the chat
        // found at the negated dialog id, and to an empty string when no chat is found there.
        val from = when (val peer = messageOwner.from_id) {
            is TLRPC.TL_peerUser -> UserObject.getUserName(getUser(null, null, peer.user_id))
            else -> getChat(null, null, -dialogId)?.title ?: ""
        }
        // The names of the users the action lists, such as those added or removed, joined by ", ";
        // an action without users gives an empty string.
        val users = action?.users.orEmpty().joinToString(", ") { UserObject.getUserName(getUser(null, null, it)) }
        // Actions not listed here return null, so init keeps its earlier text for them.
        return when (action) {
            is TLRPC.TL_messageActionChatCreate -> LocaleController.formatString(R.string.ActionCreateGroup, from, action.title)
            is TLRPC.TL_messageActionChannelCreate -> LocaleController.formatString(R.string.ActionCreateChannel, action.title)
            is TLRPC.TL_messageActionChatEditTitle -> LocaleController.formatString(R.string.ActionChangedTitle, from, action.title)
            is TLRPC.TL_messageActionChatEditPhoto -> LocaleController.formatString(R.string.ActionChangedPhoto, from)
            is TLRPC.TL_messageActionChatDeletePhoto -> LocaleController.formatString(R.string.ActionRemovedPhoto, from)
            is TLRPC.TL_messageActionChatAddUser -> LocaleController.formatString(R.string.ActionAddUser, from, users)
            is TLRPC.TL_messageActionChatDeleteUser -> LocaleController.formatString(R.string.ActionKickUser, from, users)
            is TLRPC.TL_messageActionPinMessage -> LocaleController.formatString(R.string.ActionPinnedMessage, from)
            is TLRPC.TL_messageActionHistoryClear -> LocaleController.getString(R.string.ActionHistoryCleared)
            is TLRPC.TL_messageActionScreenshotTaken -> LocaleController.formatString(R.string.ActionTookScreenshot, from)
            is TLRPC.TL_messageActionCustomAction -> action.message
            else -> null
        }
    }

    val id: Int get() = messageOwner.id

    /**
     * A realId of 0 means none is set, and the message's own id is used instead.
     */
    val realId: Int get() = if (messageOwner.realId != 0) messageOwner.realId else messageOwner.id

    val dialogId: Long get() = getDialogId(messageOwner)

    val groupId: Long get() = messageOwner.grouped_id

    val topicId: Long get() = MessagePeers.getTopicId(currentAccount, messageOwner)

    fun isOut(): Boolean = messageOwner.out

    /** A forward saved from a megagroup (the saved-from channel is a loaded megagroup). */
    val isSavedFromMegagroup: Boolean
        get() {
            // No forward, no saved-from peer, or a peer without a channel id returns false at
            // once.
            val channelId = messageOwner.fwd_from?.saved_from_peer?.channel_id ?: return false
            // A channel id of 0 is rejected before the lookup; an unloaded chat leaves the answer
            // to ChatObject.isMegagroup, called with null.
            return channelId != 0L && ChatObject.isMegagroup(getChat(null, null, channelId))
        }

    /** A live location (shared for a period, still updated). */
    fun isLiveLocation(): Boolean = getMedia(messageOwner) is TLRPC.TL_messageMediaGeoLive

    /**
     * Requires all three: outgoing, a sender peer present, and not a channel post. An outgoing
     * post in one's own channel therefore does not count.
     */
    fun isOutOwner(): Boolean = messageOwner.out && messageOwner.from_id != null && !messageOwner.post

    fun isUnread(): Boolean = messageOwner.unread

    /**
     * Whether the user may delete this message ([forAll]: for everyone) in [chat] (null for a private
     * chat): messages on the server only; one's own anywhere, others' for oneself in a private chat or
     * with the admin right in a group or channel.
     */
    open fun canDeleteMessage(forAll: Boolean, chat: TLRPC.Chat?): Boolean {
        // Ids of 0 or below belong to messages that are not yet on the server (isSending and
        // isSendError expect negative ids), and these can never be deleted here.
        if (messageOwner.id <= 0) return false
        // A private chat: deleting for oneself is always allowed, and deleting for everyone only
        // for one's own messages.
        if (chat == null) return !forAll || isOut()
        // In a group or channel, forAll is not looked at: one's own messages, or any message when
        // the user is the creator or holds the delete_messages admin right.
        return isOut() || chat.creator || chat.admin_rights?.delete_messages == true
    }

    /** Sent by a user (the sender peer is a user). */
    fun isFromUser(): Boolean = messageOwner.from_id is TLRPC.TL_peerUser && !messageOwner.post

    /** Posted in a channel (a post, or the sender peer is the channel). */
    fun isFromChannel(): Boolean = messageOwner.post || messageOwner.from_id is TLRPC.TL_peerChannel

    /** The sender's dialog id: positive for a user, negative for a chat or channel. */
    fun getFromChatId(): Long = DialogObject.getPeerDialogId(messageOwner.from_id)

    /** Round videos draw with no bubble background. */
    fun shouldDrawWithoutBackground(): Boolean = isRoundVideo()

    /** The rich message the message carries to show, or null for a plain one. */
    fun getDisplayRichMessage(): TL_iv.RichMessage? = messageOwner.rich_message as? TL_iv.RichMessage

    /**
     * Both conditions must hold, so a message with a positive id is never counted as sending,
     * whatever its send_state says.
     */
    fun isSending(): Boolean = messageOwner.send_state == MESSAGE_SEND_STATE_SENDING && messageOwner.id < 0

    fun isSendError(): Boolean = messageOwner.send_state == MESSAGE_SEND_STATE_SEND_ERROR && messageOwner.id < 0

    /**
     * Either condition suffices: id 1234 with state SENDING is sent, and so is a negative id with
     * state SENT.
     */
    fun isSent(): Boolean = messageOwner.send_state == MESSAGE_SEND_STATE_SENT || messageOwner.id > 0

    val isVoice: Boolean get() = type == TYPE_VOICE

    fun isRoundVideo(): Boolean = type == TYPE_ROUND_VIDEO

    fun isVideo(): Boolean = type == TYPE_VIDEO

    fun isGif(): Boolean = type == TYPE_GIF

    fun isPhoto(): Boolean = type == TYPE_PHOTO

    fun isMusic(): Boolean {
        val doc = getDocument() ?: return false
        // Music is any audio attribute without the voice flag, so a voice note is never music even
        // though it carries an audio attribute.
        return doc.attributes.any { it is TLRPC.TL_documentAttributeAudio && !it.voice }
    }

    /**
     * Null both for a message without media and for media that carries no document, such as a
     * photo or poll.
     */
    fun getDocument(): TLRPC.Document? = getMedia(messageOwner)?.document

    /** The audio's title, else (with [unknown]) its file name. */
    fun getMusicTitle(unknown: Boolean): String? {
        val doc = getDocument() ?: return null
        val title = doc.attributes.firstOrNull { it is TLRPC.TL_documentAttributeAudio }?.title
        // With unknown false the title is returned as is, even when null or empty. With unknown
        // true, an empty title gives the file name, so a track with title "" named "a.mp3" yields
        // "a.mp3".
        return if (!title.isNullOrEmpty() || !unknown) title else FileLoader.getDocumentFileName(doc)
    }

    /** The audio's performer ([unknown] is kept for callers; a missing one is null). */
    fun getMusicAuthor(unknown: Boolean): String? =
        getDocument()?.attributes?.firstOrNull { it is TLRPC.TL_documentAttributeAudio }?.performer

    fun shouldEncryptPhotoOrVideo(): Boolean = MessagePeers.shouldEncryptPhotoOrVideo(currentAccount, messageOwner)

    /** The chat [chatId] from [chats] or [sparseChats] when given, else from the account's loaded chats. */
    fun getChat(chats: AbstractMap<Long, TLRPC.Chat>?, sparseChats: LongSparseArray<TLRPC.Chat>?, chatId: Long): TLRPC.Chat? {
        // The lookups run in order: the map, then the sparse array, then the account's controller.
        // A key missing from one source, or mapped to null, falls through to the next.
        return chats?.get(chatId) ?: sparseChats?.get(chatId) ?: MessagesController.getInstance(currentAccount).getChat(chatId)
    }

    fun getUser(users: AbstractMap<Long, TLRPC.User>?, sparseUsers: LongSparseArray<TLRPC.User>?, userId: Long): TLRPC.User? {
        return users?.get(userId) ?: sparseUsers?.get(userId) ?: MessagesController.getInstance(currentAccount).getUser(userId)
    }

    /** Where one item of an album stands in the album's grid (in 1/1000ths of the width, 1/814ths of the height). */
    /** Where a sent sticker stood on screen (window coordinates and size), for the flight into its bubble. */
    class SendAnimationData {
        @JvmField var x = 0f
        @JvmField var y = 0f
        @JvmField var width = 0f
        @JvmField var height = 0f
    }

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
        /** Width in thousandths of the group's row that the item spans (grows with [pw]). */
        @JvmField var spanSize = 0
        /** Left offset in thousandths of the row, for items placed beside a taller one (0: none). */
        @JvmField var leftSpanOffset = 0
        /** Per-row height fractions of an item that spans several rows, or null to split [ph] evenly. */
        @JvmField var siblingHeights: FloatArray? = null

        /**
         * Overwrites only the grid bounds, pw, ph and flags. aspectRatio, last, spanSize,
         * leftSpanOffset and siblingHeights keep whatever they held, so a caller reusing a
         * position must reset them itself.
         */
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
    /** A block of a message's text laid out on its own (a code block names its language). */
    class TextLayoutBlock {
        /**
         * Only the first character changes: "json" gives "Json", "JSON" stays "JSON", and "c++"
         * gives "C++".
         */
        companion object {
            /** A code block's language as shown: its first letter upper-case ("kotlin" gives "Kotlin"); null or empty stays. */
            @JvmStatic
            fun capitalizeLanguage(language: String?): String? =
                if (language.isNullOrEmpty()) language else language.substring(0, 1).uppercase() + language.substring(1)
        }
    }

    /**
     * Holds no logic of its own beyond the two derived properties; messages, positions and
     * posArray are filled by callers.
     */
    class GroupedMessages {
        @JvmField var groupId = 0L
        @JvmField val messages = ArrayList<MessageObject>()
        /** An album of files (not photos or videos): each part keeps its own caption. */
        val isDocuments: Boolean get() = messages.isNotEmpty() && messages.all { it.type == TYPE_FILE }
        /** The part whose text is the album's caption, or null. */
        val captionMessage: MessageObject? get() = messages.firstOrNull { !it.messageOwner.message.isNullOrEmpty() }
        /**
         * Looked up by MessageObject key; the class shown defines no equals or hashCode, so keys
         * match by instance.
         */
        @JvmField val positions = HashMap<MessageObject, GroupedMessagePosition>()
        @JvmField val posArray = ArrayList<GroupedMessagePosition>()
    }

    companion object {
        /**
         * The width and height of an inline bot's result: the size its content (else its thumb) gives in a
         * video or image attribute, else 100 x 100.
         */
        @JvmStatic
        fun getInlineResultWidthAndHeight(inlineResult: TLRPC.BotInlineResult): IntArray {
            // The content is tried before the thumb. If the content has no sized attribute but the
            // thumb has a 320 x 180 video attribute, the result is [320, 180].
            for (doc in listOfNotNull(inlineResult.content, inlineResult.thumb)) {
                // Only a video or image-size attribute with both sides positive counts; a 0 x 0
                // attribute is skipped.
                val size = doc.attributes.firstOrNull { (it is TLRPC.TL_documentAttributeVideo || it is TLRPC.TL_documentAttributeImageSize) && it.w > 0 && it.h > 0 }
                if (size != null) return intArrayOf(size.w, size.h)
            }
            // 100 x 100 is used when neither document exists or neither carries a usable size.
            return intArrayOf(100, 100)
        }

        /**
         * isSending and isSendError also check the id sign, so these states are read together with
         * a negative id.
         */
        const val MESSAGE_SEND_STATE_SENT = 0
        const val MESSAGE_SEND_STATE_SENDING = 1
        const val MESSAGE_SEND_STATE_SEND_ERROR = 2

        /**
         * The values are not in declaration order (TYPE_ROUND_VIDEO is 5 and is listed last), so
         * code should compare against the constants and not rely on their order.
         */
        const val TYPE_TEXT = 0
        const val TYPE_PHOTO = 1
        const val TYPE_VOICE = 2
        const val TYPE_VIDEO = 3
        const val TYPE_GIF = 8
        const val TYPE_FILE = 9
        const val TYPE_ACTION = 10
        const val TYPE_ROUND_VIDEO = 5

        /** Whether [document] is a custom emoji that anyone may send (its attribute's "free" flag, bit 0). */
        @JvmStatic
        fun isFreeEmoji(document: TLRPC.Document?): Boolean =
            document?.attributes?.any { it is TLRPC.TL_documentAttributeCustomEmoji && (it.flags and 1) != 0 } == true

        /**
         * Safe to call with null, returning null; every media check in the class goes through this
         * helper.
         */
        @JvmStatic
        fun getMedia(message: TLRPC.Message?): TLRPC.MessageMedia? = message?.media

        /**
         * [written] with its [entities] as spans: styles (bold, italic, code ...) and links (urls, mentions,
         * hashtags, bot commands, phones, e-mails), drawn in the outgoing colours when [out].
         */
        @JvmStatic
        fun addEntitiesToText(written: String, entities: List<TLRPC.MessageEntity>, out: Boolean): CharSequence {
            // The text as shown (zalgo-filtered while the filter is on), each entity's offsets moved onto it.
            val text = ZalgoFilter.shown(written)
            // Maps an offset in the written text onto the shown text by filtering the prefix
            // before it and measuring the result. When the filter returned the same instance,
            // offsets pass through unchanged. Example: if filtering removes 3 characters before
            // offset 10, an entity at 10 lands at 7.
            fun shownAt(offset: Int) = if (text === written) offset else ZalgoFilter.shown(written.substring(0, offset.coerceIn(0, written.length))).length
            val spannable = android.text.SpannableStringBuilder(text)
            // 1 for outgoing and 0 for incoming. It is passed to the mono, bot command and user
            // mention spans so that they use the matching colours.
            val type = if (out) 1 else 0
            for (e in entities) {
                // Offsets are clamped into the shown text, and the end is never before the start.
                // An entity that runs past the end of the text is cut short rather than dropped.
                val start = shownAt(e.offset).coerceIn(0, text.length)
                val end = shownAt(e.offset + e.length).coerceIn(start, text.length)
                // A zero-length entity, or one whose whole range the filter removed, is skipped
                // and gets no span.
                if (start == end) continue
                val part = text.substring(start, end)
                // Each style run records its own range and the source entity, so overlapping
                // styles (bold inside italic) stay separate spans.
                fun style(flags: Int) = TextStyleSpan(TextStyleSpan.TextStyleRun().also { it.flags = flags; it.start = start; it.end = end; it.urlEntity = e })
                val span: Any = when (e) {
                    is TLRPC.TL_messageEntityBold -> style(TextStyleSpan.FLAG_STYLE_BOLD)
                    is TLRPC.TL_messageEntityItalic -> style(TextStyleSpan.FLAG_STYLE_ITALIC)
                    is TLRPC.TL_messageEntityUnderline -> style(TextStyleSpan.FLAG_STYLE_UNDERLINE)
                    is TLRPC.TL_messageEntityStrike -> style(TextStyleSpan.FLAG_STYLE_STRIKE)
                    is TLRPC.TL_messageEntitySpoiler -> style(TextStyleSpan.FLAG_STYLE_SPOILER)
                    is TLRPC.TL_messageEntityCode, is TLRPC.TL_messageEntityPre -> URLSpanMono(text, start, end, type.toByte())
                    is TLRPC.TL_messageEntityUrl, is TLRPC.TL_messageEntityMention, is TLRPC.TL_messageEntityHashtag,
                    is TLRPC.TL_messageEntityCashtag -> URLSpanNoUnderline(part)
                    is TLRPC.TL_messageEntityBotCommand -> URLSpanBotCommand(part, type)
                    is TLRPC.TL_messageEntityTextUrl -> URLSpanReplacement(e.url)
                    is TLRPC.TL_messageEntityEmail -> URLSpanReplacement("mailto:$part")
                    is TLRPC.TL_messageEntityPhone -> URLSpanReplacement("tel:$part")
                    is TLRPC.TL_messageEntityMentionName -> URLSpanUserMention(e.user_id.toString(), type)
                    else -> continue
                }
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps a span from growing over text inserted at its
                // edges.
                spannable.setSpan(span, start, end, android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            return spannable
        }

        @JvmStatic
        fun getDialogId(message: TLRPC.Message): Long = MessagePeers.getDialogId(message)

        @JvmStatic
        fun isGifDocument(document: TLRPC.Document?): Boolean = DocumentTypes.isGifDocument(document)

        /** The id of the sticker set [document] belongs to (-1: none, or a set named only by its short name). */
        @JvmStatic
        fun getStickerSetId(document: TLRPC.Document?): Long {
            // Returns -1 when the document is null, has no sticker attribute, or that attribute
            // names no set.
            val set = document?.attributes?.firstOrNull { it is TLRPC.TL_documentAttributeSticker }?.stickerset ?: return -1
            // Only a set given by numeric id yields an id; a set named only by its short name
            // returns -1.
            return if (set is TLRPC.TL_inputStickerSetID) set.id else -1
        }

        /** True when [document] has a real preview thumbnail (not only a stripped or path outline). */
        @JvmStatic
        fun isDocumentHasThumb(document: TLRPC.Document?): Boolean =
            document != null && document.thumbs.any { it != null && it !is TLRPC.TL_photoStrippedSize && it !is TLRPC.TL_photoPathSize }

        /** A static layout of [text] at [width] (never below 0) with the given spacing, padding and alignment. */
        @JvmStatic
        fun makeStaticLayout(text: CharSequence, paint: android.text.TextPaint, width: Int, lineSpacingMult: Float, lineSpacingAdd: Float,
                             includePad: Boolean, alignment: android.text.Layout.Alignment): android.text.StaticLayout =
            android.text.StaticLayout.Builder.obtain(text, 0, text.length, paint, maxOf(0, width))
                .setAlignment(alignment).setLineSpacing(lineSpacingAdd, lineSpacingMult).setIncludePad(includePad).build()

        @JvmStatic
        fun isVideoDocument(document: TLRPC.Document?): Boolean = DocumentTypes.isVideoDocument(document)

        /**
         * Kotlin picks this overload for a Boolean argument and the one below for an Int of forum
         * flags; both delegate to MessagePeers.
         */
        @JvmStatic
        fun getTopicId(currentAccount: Int, message: TLRPC.Message?, isForum: Boolean): Long =
            MessagePeers.getTopicId(currentAccount, message, isForum)

        /** [forumFlags]: 1 forum, 4 mono forum, 8 bot forum (MessagePeers.getForumFlags). */
        @JvmStatic
        fun getTopicId(currentAccount: Int, message: TLRPC.Message?, forumFlags: Int): Long =
            MessagePeers.getTopicId(currentAccount, message, forumFlags)
    }
}
