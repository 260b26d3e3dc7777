/*
 * Holds one account's media-related state: the premium promo fetched once from the server,
 * attach-menu bots, locally kept sticker and emoji sets, saved GIFs, bot keyboards, chat search
 * results, and text and voice drafts. Drafts are read from DraftsSnapshot and written through to
 * SharedPreferences so the next start can read them back; the other collections live in memory
 * only. Changes that screens must see are posted through the account's NotificationCenter. One
 * instance per account is created lazily from a lock-guarded array.
 */
package org.sylelin.messenger

import android.content.Context
import android.content.SharedPreferences
import org.sylelin.startup.DraftsSnapshot
import org.sylelin.tgnet.SerializedData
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
                // Null input gives null; the line must split into exactly four parts with a
                // non-empty path.
                val parts = value?.split(';') ?: return null
                if (parts.size != 4 || parts[0].isEmpty()) return null
                // For example, "/a.ogg;3000;48000;0A0B" gives path /a.ogg, a duration of 3000,
                // 48000 samples and the waveform decoded from 0A0B.
                return DraftVoice().apply {
                    path = parts[0]
                    // A count that is not a number makes the whole result null, because return
                    // leaves fromString from inside apply.
                    recordTimeCount = parts[1].toLongOrNull() ?: return null
                    samplesCount = parts[2].toLongOrNull() ?: return null
                    // An empty waveform field gives a null waveform.
                    waveform = if (parts[3].isEmpty()) null else Utilities.hexToBytes(parts[3])
                }
            }
        }
    }

    /** The bots the account added to its attach and side menus, as the server last sent them. */
    @JvmField var attachMenuBotsKotlin: TLRPC.TL_attachMenuBots? = null

    /** The premium promo (feature videos by section) as the server last sent it; null until one came. */
    private var premiumPromo: TLRPC.TL_help_premiumPromo? = null
    /**
     * Stops a second request from starting while one is in flight.
     */
    private var loadingPremiumPromo = false

    /** The premium promo; until one came, asks the server (help.getPremiumPromo) and posts [NotificationCenter.premiumPromoUpdated] when it does. */
    fun getPremiumPromo(): TLRPC.TL_help_premiumPromo? {
        if (premiumPromo == null && !loadingPremiumPromo) {
            loadingPremiumPromo = true
            org.sylelin.tgnet.ConnectionsManager.getInstance(currentAccount).sendRequest(TLRPC.TL_help_getPremiumPromo()) { response, _ ->
                AndroidUtilities.runOnUIThread {
                    // The flag clears on any answer, so a failed or unexpected response leaves
                    // premiumPromo null and the next call asks again.
                    loadingPremiumPromo = false
                    premiumPromo = response as? TLRPC.TL_help_premiumPromo ?: return@runOnUIThread
                    // The screens are told only after a promo has been stored.
                    NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.premiumPromoUpdated)
                }
            }
        }
        return premiumPromo
    }

    /**
     * Reloads the attach-menu bots; [onDone] runs on the UI thread once the screens were told. This
     * client's schema has no request for the list, so the bots are those the server last sent
     * ([attachMenuBotsKotlin]), whether [cache] or [force] is asked for.
     */
    fun loadAttachMenuBots(cache: Boolean, force: Boolean, onDone: Runnable? = null) {
        // The notification is posted before onDone runs, both on the UI thread; nothing is
        // fetched.
        AndroidUtilities.runOnUIThread {
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.attachMenuBotsDidLoad)
            onDone?.run()
        }
    }

    /** Tells the screens that the attach-menu bots changed. */
    fun updateAttachMenuBotsInCache() {
        AndroidUtilities.runOnUIThread { NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.attachMenuBotsDidLoad) }
    }

    /** The drafts of this account, read from its draft preferences in the background at start. */
    private val drafts: DraftsSnapshot get() = DraftsSnapshot.getInstance(currentAccount).also { it.ensureStarted() }

    /**
     * Reads the application context directly, so it requires that context to be set.
     */
    private fun draftPreferences(name: String): SharedPreferences =
        ApplicationLoader.applicationContext.getSharedPreferences(name, Context.MODE_PRIVATE)

    fun getDraft(dialogId: Long, threadId: Long): TLRPC.DraftMessage? = drafts.getDraft(dialogId, threadId)

    /**
     * Keeps [message] as the draft of [dialogId] (topic [threadId]), replying to [replyToMessageId]
     * when not 0; an empty draft is removed. Drafts are written to the account's "drafts" preferences
     * (TL bytes in hex, key "<dialog>" or "t_<dialog>_<topic>"), where the next start reads them back.
     */
    fun saveDraft(
        dialogId: Long, threadId: Long, message: CharSequence?, entities: ArrayList<TLRPC.MessageEntity>?,
        replyToMessageId: Int, noWebpage: Boolean,
    ) {
        // Topic drafts get their own key, e.g. dialog 123 gives "123" and its topic 7 gives
        // "t_123_7".
        val key = if (threadId == 0L) dialogId.toString() else "t_${dialogId}_$threadId"
        // Account 0 uses the file drafts and account 2 uses drafts2.
        val prefs = draftPreferences(if (currentAccount == 0) "drafts" else "drafts$currentAccount")
        // A draft with no text and no reply is deleted from both memory and preferences.
        if (message.isNullOrEmpty() && replyToMessageId == 0) {
            drafts.removeDraft(dialogId, threadId)
            prefs.edit().remove(key).apply()
            return
        }
        val draft = TLRPC.TL_draftMessage()
        // A null message reaches this point only with a reply, and is stored as empty text.
        draft.message = message?.toString() ?: ""
        if (entities != null) draft.entities = entities
        draft.no_webpage = noWebpage
        // Unix time in seconds.
        draft.date = (System.currentTimeMillis() / 1000).toInt()
        if (replyToMessageId != 0) draft.reply_to = TLRPC.TL_inputReplyToMessage().also { it.reply_to_msg_id = replyToMessageId }
        // Memory is updated before preferences, so getDraft sees the new draft at once.
        drafts.putDraft(dialogId, threadId, draft)
        // objectSize sizes the buffer for the serialized TL object, whose bytes are then kept as
        // hex text.
        val data = SerializedData(draft.objectSize)
        draft.serializeToStream(data)
        prefs.edit().putString(key, Utilities.bytesToHex(data.toByteArray())).apply()
    }

    fun getDraftVoice(dialogId: Long, threadId: Long): DraftVoice? = drafts.getDraftVoice(dialogId, threadId)

    /** Keeps (or, with null, drops) the recorded voice draft of [dialogId], also across restarts. */
    fun pushDraftVoiceMessage(dialogId: Long, draft: DraftVoice?) {
        drafts.putDraftVoice(dialogId, draft)
        // Voice drafts use the file 2voicedrafts_ followed by the account number and are keyed by
        // dialog id alone.
        val prefs = draftPreferences("2voicedrafts_$currentAccount").edit()
        // The value is the semicolon form from DraftVoice.toString, which fromString reads back.
        if (draft == null) prefs.remove(dialogId.toString()) else prefs.putString(dialogId.toString(), draft.toString())
        prefs.apply()
    }

    fun loadDraftsIfNeed() = drafts.loadDraftsIfNeed()

    /** When the sticker sets of each type were last checked. */
    private val stickersCheckTime = LongArray(8)

    /**
     * Checks that the sticker sets of [type] are fresh. TLRPC holds no sticker-set request, so the
     * network stand-in has none to send: only the time of the check is kept.
     */
    fun checkStickers(type: Int) {
        // Types outside 0..7 are ignored.
        if (type in stickersCheckTime.indices) stickersCheckTime[type] = System.currentTimeMillis()
    }

    /** The message carrying the bot keyboard shown in each chat (or topic). */
    private val botKeyboards = HashMap<MessagesStorage.TopicKey, TLRPC.Message>()

    /** Keeps [message] as the bot keyboard of [topicKey]. */
    fun putBotKeyboard(topicKey: MessagesStorage.TopicKey, message: TLRPC.Message) {
        // The map is locked only for the write; listeners are told outside the lock.
        synchronized(botKeyboards) { botKeyboards[topicKey] = message }
        notifyBotKeyboard(message, topicKey)
    }

    /**
     * Drops the bot keyboard of [topicKey]: always when [messages] is null, else only when it came with
     * one of those message ids. Tells the screens (botKeyboardDidLoad with no keyboard).
     */
    fun clearBotKeyboard(topicKey: MessagesStorage.TopicKey, messages: ArrayList<Int>?) {
        val removed = synchronized(botKeyboards) {
            // A return inside the synchronized block leaves the method, so nothing is posted when
            // there is no keyboard or when its message id is not listed.
            val current = botKeyboards[topicKey] ?: return
            if (messages != null && !messages.contains(current.id)) return
            botKeyboards.remove(topicKey)
        }
        // removed is non-null only when a keyboard was actually taken out.
        if (removed != null) notifyBotKeyboard(null, topicKey)
    }

    private fun notifyBotKeyboard(message: TLRPC.Message?, topicKey: MessagesStorage.TopicKey) {
        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.botKeyboardDidLoad, message, topicKey)
    }

    /** The saved GIFs, newest first (the emoji panel's GIF page). */
    private val recentGifs = ArrayList<TLRPC.Document>()

    /**
     * Returns a copy taken under the lock, so callers can iterate while GIFs are being added.
     */
    fun getRecentGifs(): ArrayList<TLRPC.Document> = synchronized(recentGifs) { ArrayList(recentGifs) }

    /** Puts [document] first among the saved GIFs (sent or saved at [date], in seconds), at most [MAX_RECENT_GIFS] kept. */
    fun addRecentGif(document: TLRPC.Document?, date: Int, showReplaceBulletin: Boolean) {
        document ?: return
        // The date is written into the passed document itself.
        document.date = date
        synchronized(recentGifs) {
            // Removing by id first keeps each GIF once, so adding it again moves it to the front;
            // the list is then cut back to 200 from the oldest end.
            recentGifs.removeAll { it.id == document.id }
            recentGifs.add(0, document)
            while (recentGifs.size > MAX_RECENT_GIFS) recentGifs.removeAt(recentGifs.size - 1)
        }
    }

    /** Bots the user removed from the inline list. */
    /** The installed sticker and emoji sets by kind ([TYPE_IMAGE] ... [TYPE_PREMIUM_STICKERS]), and the featured emoji sets. */
    private val stickerSets = Array(TYPE_PREMIUM_STICKERS + 1) { ArrayList<TLRPC.TL_messages_stickerSet>() }
    val featuredEmojiSetsKotlin = ArrayList<TLRPC.StickerSetCovered>()

    /**
     * Returns the live list rather than a copy; type must be in 0..7.
     */
    fun getStickerSets(type: Int): ArrayList<TLRPC.TL_messages_stickerSet> = stickerSets[type]

    /**
     * Installs ([toggle] 1 or 2) or removes (0) the sticker or emoji set [stickerSetObject] (a covered set or a
     * full one) among this account's sets of its kind. TLRPC holds no install request, so this stays on the device.
     */
    fun toggleStickerSet(context: android.content.Context?, stickerSetObject: org.sylelin.tgnet.TLObject?, toggle: Int, baseFragment: org.sylelin.ui.ActionBar.BaseFragment?, showSettings: Boolean, showTooltip: Boolean) {
        val full = when (stickerSetObject) {
            is TLRPC.TL_messages_stickerSet -> stickerSetObject
            is TLRPC.StickerSetCovered -> TLRPC.TL_messages_stickerSet().also {
                it.set = stickerSetObject.set
                // A covered set without documents falls back to its covers, then to its single
                // cover, then to an empty list.
                it.documents = ArrayList(stickerSetObject.documents.ifEmpty { stickerSetObject.covers.ifEmpty { listOfNotNull(stickerSetObject.cover) } })
            }
            else -> return
        }
        val set = full.set ?: return
        // emojis is checked before masks: emoji sets go to TYPE_EMOJIPACKS, masks to TYPE_MASK and
        // everything else to TYPE_IMAGE.
        val sets = stickerSets[if (set.emojis) TYPE_EMOJIPACKS else if (set.masks) TYPE_MASK else TYPE_IMAGE]
        // Removing by id first means that installing a set twice leaves one copy, at the front.
        sets.removeAll { it.set?.id == set.id }
        if (toggle != 0) sets.add(0, full)
    }

    /** The installed set [inputStickerSet] names by id or short name, or null ([cacheOnly]: nothing is fetched). */
    fun getStickerSet(inputStickerSet: TLRPC.InputStickerSet?, cacheOnly: Boolean): TLRPC.TL_messages_stickerSet? {
        // Only id and short-name inputs are understood; any other kind gives null.
        val id = (inputStickerSet as? TLRPC.TL_inputStickerSetID)?.id
        val shortName = (inputStickerSet as? TLRPC.TL_inputStickerSetShortName)?.short_name
        if (id == null && shortName == null) return null
        // Kinds are searched in index order and the first match wins; ids compare exactly, short
        // names ignoring case.
        return stickerSets.firstNotNullOfOrNull { sets ->
            sets.firstOrNull { if (id != null) it.set?.id == id else it.set?.short_name.equals(shortName, ignoreCase = true) }
        }
    }

    /** The installed set that a group's emoji set [set] stands for, or null. */
    fun getGroupStickerSetById(set: TLRPC.StickerSet?): TLRPC.TL_messages_stickerSet? =
        getStickerSet(TLRPC.TL_inputStickerSetID().also { it.id = set?.id ?: return null }, true)

    private val removedInlineBots = HashSet<Long>()

    /** Takes [userId] off the inline bots. */
    fun removeInline(userId: Long) {
        // Ids are only added to this set.
        removedInlineBots.add(userId)
    }

    /** The messages the last chat search found, newest first ([searchMessagesInChat]). */
    private val foundMessageObjects = ArrayList<MessageObject>()
    private var lastSearchQuery: String? = null
    private var searchGeneration = 0

    /**
     * Returns the live list, which the next finished search or clearFoundMessageObjects empties.
     */
    fun getFoundMessageObjects(): ArrayList<MessageObject> = foundMessageObjects
    fun getLastSearchQuery(): String? = lastSearchQuery

    /**
     * Finds the stored messages of [dialogId] (and of [mergeDialogId], the chat it was migrated from) that
     * contain [query], sent by [user] or [chat] when one is given, less those the filters hide in the chat, and posts chatSearchResultsAvailable to [guid].
     * [reaction] narrows Saved Messages by tag; no tags are stored here, so it narrows nothing.
     */
    fun searchMessagesInChat(query: String?, dialogId: Long, mergeDialogId: Long, guid: Int, direction: Int, threadMessageId: Long,
                             user: TLRPC.User?, chat: TLRPC.Chat?, reaction: org.sylelin.ui.Components.Reactions.ReactionsLayoutInBubble.VisibleReaction?) {
        // Leading and trailing spaces are dropped; a null query searches for empty text.
        val text = query?.trim() ?: ""
        // Users are matched by their id and chats by their id negated; 0 means any sender.
        val sender = user?.id ?: chat?.id?.let { -it } ?: 0L
        // Each search takes a new generation, so the results of an older search, or of one cleared
        // since, are never posted.
        val generation = ++searchGeneration
        lastSearchQuery = text
        val dialogs = if (mergeDialogId != 0L) listOf(dialogId, mergeDialogId) else listOf(dialogId)
        val found = ArrayList<TLRPC.Message>()
        // Counts the outstanding storage queries; results are published when the last one answers,
        // e.g. after the second query when a migrated chat is merged.
        var pending = dialogs.size
        for (did in dialogs) {
            MessagesStorage.getInstance(currentAccount).searchMessages(did, text) { messages ->
                found.addAll(messages.filter { (sender == 0L || DialogObject.getPeerDialogId(it.from_id) == sender) && !org.sylelin.filters.HeliFilters.matchesMessage(it) })
                if (--pending == 0 && generation == searchGeneration) {
                    foundMessageObjects.clear()
                    // Newest first, with ties broken by the higher id.
                    found.sortedWith(compareByDescending<TLRPC.Message> { it.date }.thenByDescending { it.id })
                        .mapTo(foundMessageObjects) { MessageObject(currentAccount, it, true, true) }
                    // The posted count covers the matches from both dialogs.
                    NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.chatSearchResultsAvailable, guid, foundMessageObjects.size)
                }
            }
        }
    }

    /** Forgets the last chat search's results (a search that is still running is dropped too). */
    fun clearFoundMessageObjects() {
        // Bumping the generation makes a running search's callback skip publishing.
        searchGeneration++
        lastSearchQuery = null
        foundMessageObjects.clear()
    }

    companion object {
        const val TYPE_IMAGE = 0
        const val MAX_RECENT_GIFS = 200
        const val TYPE_MASK = 1
        const val TYPE_FAVE = 2
        const val TYPE_FEATURED = 3
        const val TYPE_EMOJI = 4
        const val TYPE_EMOJIPACKS = 5
        const val TYPE_FEATURED_EMOJIPACKS = 6
        const val TYPE_PREMIUM_STICKERS = 7

        /**
         * Sized to the maximum number of accounts and indexed by account number.
         */
        private val instances = arrayOfNulls<MediaDataController>(UserConfig.MAX_ACCOUNT_COUNT)

        @JvmStatic
        fun getInstance(num: Int): MediaDataController = synchronized(instances) {
            instances[num] ?: MediaDataController(num).also { instances[num] = it }
        }
    }
}
