package org.sylelin.messenger

import org.sylelin.tgnet.TLRPC

/** One account's stickers, emoji packs, attach-menu bots and drafts as loaded from the server. */
class MediaDataController private constructor(@JvmField val currentAccount: Int) {

    /** A recorded voice message kept as a draft: the file, its length and its waveform. */
    class DraftVoice {
        @JvmField var path: String? = null
        @JvmField var recordTimeCount = 0L
        @JvmField var samplesCount = 0L
        @JvmField var waveform: ByteArray? = null

        /** One line: "path;duration;samples;waveform-hex". */
        override fun toString(): String =
            listOf(path.orEmpty(), recordTimeCount, samplesCount, Utilities.bytesToHex(waveform)).joinToString(";")

        companion object {
            @JvmStatic
            fun fromString(value: String?): DraftVoice? {
                val parts = value?.split(';') ?: return null
                if (parts.size != 4 || parts[0].isEmpty()) return null
                return DraftVoice().apply {
                    path = parts[0]
                    recordTimeCount = parts[1].toLongOrNull() ?: return null
                    samplesCount = parts[2].toLongOrNull() ?: return null
                    waveform = if (parts[3].isEmpty()) null else Utilities.hexToBytes(parts[3])
                }
            }
        }
    }

    /** The message carrying the bot keyboard shown in each chat (or topic). */
    private val botKeyboards = HashMap<MessagesStorage.TopicKey, TLRPC.Message>()

    /** Keeps [message] as the bot keyboard of [topicKey]. */
    fun putBotKeyboard(topicKey: MessagesStorage.TopicKey, message: TLRPC.Message) {
        synchronized(botKeyboards) { botKeyboards[topicKey] = message }
        notifyBotKeyboard(message, topicKey)
    }

    /**
     * Drops the bot keyboard of [topicKey]: always when [messages] is null, else only when it came with
     * one of those message ids. Tells the screens (botKeyboardDidLoad with no keyboard).
     */
    fun clearBotKeyboard(topicKey: MessagesStorage.TopicKey, messages: ArrayList<Int>?) {
        val removed = synchronized(botKeyboards) {
            val current = botKeyboards[topicKey] ?: return
            if (messages != null && !messages.contains(current.id)) return
            botKeyboards.remove(topicKey)
        }
        if (removed != null) notifyBotKeyboard(null, topicKey)
    }

    private fun notifyBotKeyboard(message: TLRPC.Message?, topicKey: MessagesStorage.TopicKey) {
        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.botKeyboardDidLoad, message, topicKey)
    }

    /** Bots the user removed from the inline list. */
    private val removedInlineBots = HashSet<Long>()

    /** Takes [userId] off the inline bots. */
    fun removeInline(userId: Long) {
        removedInlineBots.add(userId)
    }

    companion object {
        const val TYPE_IMAGE = 0
        const val TYPE_MASK = 1
        const val TYPE_FAVE = 2
        const val TYPE_FEATURED = 3
        const val TYPE_EMOJI = 4
        const val TYPE_EMOJIPACKS = 5
        const val TYPE_FEATURED_EMOJIPACKS = 6
        const val TYPE_PREMIUM_STICKERS = 7

        private val instances = arrayOfNulls<MediaDataController>(UserConfig.MAX_ACCOUNT_COUNT)

        @JvmStatic
        fun getInstance(num: Int): MediaDataController = synchronized(instances) {
            instances[num] ?: MediaDataController(num).also { instances[num] = it }
        }
    }
}
