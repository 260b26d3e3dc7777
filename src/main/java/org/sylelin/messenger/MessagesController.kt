package org.sylelin.messenger

import android.content.Context
import android.content.SharedPreferences
import androidx.collection.LongSparseArray
import org.sylelin.filters.FiltersConfig
import org.sylelin.filters.HeliFilters
import org.sylelin.messenger.controller.updates.UpdateBatch
import org.sylelin.messenger.support.LongSparseIntArray
import org.sylelin.modules.privacy.Privacy
import org.sylelin.modules.privacy.PrivacyDeletedRow
import org.sylelin.modules.privacy.PrivacyTypingEntry
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.TLObject
import org.sylelin.startup.DraftsSnapshot
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.tl.TL_account
import org.sylelin.tgnet.tl.TL_ephemeral
import org.sylelin.messenger.utils.EphemeralMessagesHelper
import java.util.concurrent.ConcurrentHashMap

/**
 * What one account has loaded: users, chats, dialogs and their last messages, with the server's
 * limits and flags. Updates from the network stand-in pass through [processUpdates], which posts the
 * notifications the screens wait for.
 */
class MessagesController private constructor(@JvmField val currentAccount: Int) {

    /** Called when a chat's messages have loaded (or failed to). */
    interface MessagesLoadedCallback {
        fun onMessagesLoaded(fromCache: Boolean)
        fun onError()
    }

    /** A chat list folder: its server id and the chats it pins. */
    class DialogFilter {
        @JvmField var id = 0
        @JvmField var localId = 0
        @JvmField var name: String = ""
        @JvmField var flags = 0
        @JvmField val alwaysShow = ArrayList<Long>()
        @JvmField val neverShow = ArrayList<Long>()
        @JvmField val pinnedDialogs = LongSparseIntArray()

        fun includesDialog(dialogId: Long): Boolean = alwaysShow.contains(dialogId) && !neverShow.contains(dialogId)
    }

    /** A name color of a peer: its id and the colors it shows in light and dark themes. */
    class PeerColor {
        @JvmField var id = 0
        @JvmField var colors = IntArray(0)
        @JvmField var darkColors = IntArray(0)

        fun getColor(index: Int, dark: Boolean): Int {
            val c = if (dark && darkColors.isNotEmpty()) darkColors else colors
            return if (c.isEmpty()) 0 else c[index.coerceIn(0, c.size - 1)]
        }
    }

    /**
     * Resolves public usernames to dialog ids: from what is loaded, else from storage, else at the
     * server (contacts.resolveUsername), keeping the user or chat found; null when none has the name.
     */
    inner class UserNameResolver {
        fun resolve(username: String?, referrer: String?, callback: Utilities.Callback<Long?>) {
            val name = username?.removePrefix("@")
            val id = if (name == null) null else
                users.values.firstOrNull { it.username.equals(name, true) }?.id
                    ?: chats.values.firstOrNull { ChatObject.hasPublicLink(it, name) }?.let { -it.id }
            if (id != null || name.isNullOrEmpty()) return AndroidUtilities.runOnUIThread { callback.run(id) }
            val storage = MessagesStorage.getInstance(currentAccount)
            storage.storageQueue.postRunnable {
                val stored = storage.getPeerByUsernameInternal(name)
                if (stored != null) return@postRunnable AndroidUtilities.runOnUIThread {
                    callback.run(if (stored is TLRPC.User) stored.id.also { putUser(stored, true) } else -(stored as TLRPC.Chat).id.also { putChat(stored, true) })
                }
                val req = TLRPC.TL_contacts_resolveUsername().also { it.username = name; it.referer = referrer }
                ConnectionsManager.getInstance(currentAccount).sendRequest(req) { response, _ ->
                    val resolved = response as? TLRPC.TL_contacts_resolvedPeer
                    if (resolved != null) storage.putUsersAndChats(resolved.users, resolved.chats)
                    AndroidUtilities.runOnUIThread {
                        putUsers(resolved?.users, false)
                        putChats(resolved?.chats, false)
                        callback.run(resolved?.let { DialogObject.getPeerDialogId(it.peer) })
                    }
                }
            }
        }
    }

    private val users = ConcurrentHashMap<Long, TLRPC.User>()
    private val chats = ConcurrentHashMap<Long, TLRPC.Chat>()
    private val userNameResolver = UserNameResolver()
    private val fullChats = ConcurrentHashMap<Long, TLRPC.ChatFull>()

    @JvmField val dialogs_dict = LongSparseArray<TLRPC.Dialog>()
    @JvmField val dialogMessage = LongSparseArray<MessageObject>()
    @JvmField val allDialogs = ArrayList<TLRPC.Dialog>()
    @JvmField val selectedDialogFilter = arrayOfNulls<DialogFilter>(2)
    @JvmField val dialogFilters = ArrayList<DialogFilter>()
    @JvmField val historyImportDialogs = HashSet<Long>()

    // limits and flags sent by the server's config
    @JvmField var updateCheckDelay = 24 * 60 * 60
    @JvmField var webFileDatacenterId = 4
    @JvmField var captionLengthLimitPremium = 4096
    @JvmField var captionLengthLimitDefault = 1024
    @JvmField var quoteLengthMax = 1024
    @JvmField var suggestedLangCode: String? = "en"
    @JvmField var blockedCountry = false
    @JvmField var isFrozen = false
    @JvmField var starrefProgramAllowed = false
    @JvmField var starrefConnectAllowed = false
    @JvmField var richEditorAllowed = true
    /** 0: the default map, other values name a provider. */
    @JvmField var mapProvider = 0

    fun getUser(id: Long?): TLRPC.User? = if (id == null) null else users[id]

    fun getChat(id: Long?): TLRPC.Chat? = if (id == null) null else chats[id]

    /** Keeps the GIF [document] (sent from [parentObject]) among the saved GIFs, newest first. */
    fun saveGif(parentObject: Any?, document: TLRPC.Document?) {
        MediaDataController.getInstance(currentAccount).addRecentGif(document, ConnectionsManager.getInstance(currentAccount).currentTime, true)
    }

    /** The user (positive id) or chat (negative id) of a dialog. */
    fun getUserOrChat(dialogId: Long): TLObject? = if (dialogId >= 0) getUser(dialogId) else getChat(-dialogId)

    /**
     * Opening the chat of [dialogId] from [fragment]: a chat the server marks sensitive asks first,
     * once per account; [onAllowed] runs when it may show, [onDenied] when the user declines.
     */
    fun checkSensitive(fragment: org.sylelin.ui.ActionBar.BaseFragment, dialogId: Long, onAllowed: Runnable?, onDenied: Runnable?) {
        val chat = if (dialogId < 0) getChat(-dialogId) else null
        val prefs = getMainSettings(currentAccount)
        if (chat == null || chat.restriction_reason.none { it.reason == "sensitive" } || prefs.getBoolean("sensitive_allowed", false)) {
            onAllowed?.run()
            return
        }
        val context = fragment.parentActivity ?: return
        val dialog = org.sylelin.ui.ActionBar.AlertDialog.Builder(context)
            .setTitle(LocaleController.getString(R.string.SensitiveContentTitle))
            .setMessage(LocaleController.getString(R.string.SensitiveContentText))
            .setPositiveButton(LocaleController.getString(R.string.SensitiveContentShow)) { _, _ ->
                prefs.edit().putBoolean("sensitive_allowed", true).apply()
                onAllowed?.run()
            }
            .setNegativeButton(LocaleController.getString(R.string.Cancel)) { _, _ -> onDenied?.run() }
            .create()
        fragment.showDialog(dialog)
    }

    /** Keeps [user]; a min user from cache does not replace a full one. Returns true when it was new. */
    fun putUser(user: TLRPC.User?, fromCache: Boolean): Boolean {
        user ?: return false
        val old = users[user.id]
        if (old != null && user.min && !old.min) return false
        users[user.id] = user
        val config = UserConfig.getInstance(currentAccount)
        if (user.self || user.id == config.clientUserId) {
            // The own user in an answer that arrives after log out does not sign the account in again.
            if (config.isClientActivated) config.setCurrentUser(user)
        } else if (!fromCache && user.status != null) {
            Privacy.hooks().onUserStatus(currentAccount, user.id, user.id, user.status)
        }
        return old == null
    }

    fun putUsers(list: List<TLRPC.User?>?, fromCache: Boolean) {
        list?.forEach { putUser(it, fromCache) }
    }

    fun putChat(chat: TLRPC.Chat?, fromCache: Boolean) {
        chat ?: return
        val old = chats[chat.id]
        if (old != null && chat.min && !old.min) return
        chats[chat.id] = chat
        // A chat renamed elsewhere: open screens show its new title and initial.
        if (old != null && old.title != chat.title) NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.updateInterfaces, UPDATE_MASK_CHAT_NAME)
    }

    fun putChats(list: List<TLRPC.Chat?>?, fromCache: Boolean) {
        list?.forEach { putChat(it, fromCache) }
    }

    fun getChatFull(chatId: Long): TLRPC.ChatFull? = fullChats[chatId]

    /** This account's main settings (the companion's [getMainSettings] for [currentAccount]). */
    val mainSettings: SharedPreferences get() = getMainSettings(currentAccount)

    /** Keeps the full info of a chat and tells the screens (chatInfoDidLoad). */
    fun putChatFull(chatFull: TLRPC.ChatFull?) {
        chatFull ?: return
        fullChats[chatFull.id] = chatFull
        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.chatInfoDidLoad, chatFull, 0, false, false)
    }

    /** Asks the server for chat [chatId]'s full info: the answer's chats and users are kept and the full info goes to [putChatFull]. */
    fun loadFullChat(chatId: Long) {
        val req = if (ChatObject.isChannel(getChat(chatId))) TLRPC.TL_channels_getFullChannel().also { it.channel = getInputChannel(chatId) }
            else TLRPC.TL_messages_getFullChat().also { it.chat_id = chatId }
        ConnectionsManager.getInstance(currentAccount).sendRequest(req) { response, _ ->
            if (response is TLRPC.TL_messages_chatFull) AndroidUtilities.runOnUIThread {
                putUsers(response.users, false)
                putChats(response.chats, false)
                putChatFull(response.full_chat)
            }
        }
    }

    /**
     * Drops [suggestion] from the pending suggestions of chat [dialogId]'s full info and tells the
     * screens and the server.
     */
    fun removeSuggestion(dialogId: Long, suggestion: String) {
        ConnectionsManager.getInstance(currentAccount).sendRequest(TLRPC.TL_help_dismissSuggestion().also {
            it.peer = getInputPeer(dialogId)
            it.suggestion = suggestion
        }, null)
        val full = getChatFull(-dialogId) ?: return
        if (full.pending_suggestions.remove(suggestion)) putChatFull(full)
    }

    /** Turns the supergroup [chat] into a broadcast group; [done] hears, on the UI thread, whether it is one. */
    fun convertToGigaGroup(context: android.content.Context?, chat: TLRPC.Chat?, fragment: org.sylelin.ui.ActionBar.BaseFragment?, done: (Boolean) -> Unit) {
        if (chat == null || chat.gigagroup) return done(chat?.gigagroup == true)
        val req = TLRPC.TL_channels_convertToGigagroup().also { it.channel = getInputChannel(chat.id) }
        ConnectionsManager.getInstance(currentAccount).sendRequest(req) { response, _ ->
            AndroidUtilities.runOnUIThread {
                if ((response as? TLRPC.Updates)?.chats?.any { it.id == chat.id && it.gigagroup } == true) chat.gigagroup = true
                done(chat.gigagroup)
            }
        }
    }

    /** Reports [dialogId]'s peer as spam; once the server has it, the chat's stored messages [messageIds] go. */
    fun reportSpam(dialogId: Long, messageIds: List<Int>) {
        val req = TLRPC.TL_messages_reportSpam().also { it.peer = getInputPeer(dialogId) }
        ConnectionsManager.getInstance(currentAccount).sendRequest(req) { response, _ ->
            if (response is TLRPC.TL_boolTrue) MessagesStorage.getInstance(currentAccount).markMessagesAsDeleted(dialogId, messageIds)
        }
    }

    fun getAllDialogs(): ArrayList<TLRPC.Dialog> = allDialogs

    fun isForum(dialogId: Long): Boolean = dialogId < 0 && ChatObject.isForum(getChat(-dialogId))

    /** The peer to address [dialogId] in a request. */
    fun getInputPeer(dialogId: Long): TLRPC.InputPeer {
        if (dialogId == UserConfig.getInstance(currentAccount).clientUserId) return TLRPC.TL_inputPeerSelf()
        if (dialogId >= 0) {
            val user = getUser(dialogId)
            return TLRPC.TL_inputPeerUser().also { it.user_id = dialogId; it.access_hash = user?.access_hash ?: 0 }
        }
        val chat = getChat(-dialogId)
        if (ChatObject.isChannel(chat)) {
            return TLRPC.TL_inputPeerChannel().also { it.channel_id = -dialogId; it.access_hash = chat!!.access_hash }
        }
        return TLRPC.TL_inputPeerChat().also { it.chat_id = -dialogId }
    }

    fun getInputUser(user: TLRPC.User?): TLRPC.InputUser {
        if (user == null) return TLRPC.TL_inputUserEmpty()
        if (user.id == UserConfig.getInstance(currentAccount).clientUserId) return TLRPC.TL_inputUserSelf()
        return TLRPC.TL_inputUser().also { it.user_id = user.id; it.access_hash = user.access_hash }
    }

    fun getInputUser(userId: Long): TLRPC.InputUser = getInputUser(getUser(userId))

    fun getInputChannel(chatId: Long): TLRPC.InputChannel {
        val chat = getChat(chatId) ?: return TLRPC.TL_inputChannelEmpty()
        return TLRPC.TL_inputChannel().also { it.channel_id = chat.id; it.access_hash = chat.access_hash }
    }

    fun getUserNameResolver(): UserNameResolver = userNameResolver

    /** Whether notifications of [dialogId] are muted by its own setting. */
    /** Whether the chat of [dialogId] keeps its messages from being forwarded or saved (users: never). */
    /** The forum topics loaded for each chat. */
    val topicsController = TopicsController()

    /** False when the chat [args] name ("chat_id") is one the user was banned from, so it can't open. */
    fun checkCanOpenChat(args: android.os.Bundle?, fragment: org.sylelin.ui.ActionBar.BaseFragment?): Boolean {
        val chatId = args?.getLong("chat_id", 0L) ?: 0L
        return chatId == 0L || getChat(chatId)?.kicked != true
    }

    fun isPeerNoForwards(dialogId: Long): Boolean = dialogId < 0 && getChat(-dialogId)?.noforwards == true

    fun isDialogMuted(dialogId: Long, topicId: Long): Boolean {
        val prefs = getNotificationsSettings(currentAccount)
        val key = NotificationsController.getSharedPrefKey(dialogId, topicId)
        return when (prefs.getInt("notify2_$key", 0)) {
            2 -> true
            3 -> prefs.getInt("notifyuntil_$key", 0) >= (System.currentTimeMillis() / 1000).toInt()
            else -> false
        }
    }

    fun isDialogNotificationsSoundEnabled(dialogId: Long, topicId: Long): Boolean =
        getNotificationsSettings(currentAccount).getBoolean("sound_enabled_" + NotificationsController.getSharedPrefKey(dialogId, topicId), true)

    /** Marks whether a history import into [dialogId] is running. */
    fun setHistoryImportEntry(dialogId: Long, running: Boolean) {
        if (running) historyImportDialogs.add(dialogId) else historyImportDialogs.remove(dialogId)
        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.historyImportProgressChanged, dialogId)
    }

    /** Adds a dialog for each draft whose chat is not in the list yet, so drafts show in the chat list. */
    fun putAllNeededDraftDialogs() {
        val drafts = DraftsSnapshot.getInstance(currentAccount).getDrafts()
        for (i in 0 until drafts.size()) {
            val did = drafts.keyAt(i)
            if (dialogs_dict.get(did) != null) continue
            val draft = drafts.valueAt(i)?.get(0) ?: continue
            val dialog = TLRPC.TL_dialog()
            dialog.id = did
            dialog.peer = when {
                did > 0 -> TLRPC.TL_peerUser().also { it.user_id = did }
                ChatObject.isChannel(getChat(-did)) -> TLRPC.TL_peerChannel().also { it.channel_id = -did }
                else -> TLRPC.TL_peerChat().also { it.chat_id = -did }
            }
            dialog.draft = draft
            dialog.last_message_date = draft.date
            dialog.folder_id = DraftsSnapshot.getInstance(currentAccount).getDraftFolderId(did)
            dialogs_dict.put(did, dialog)
        }
        sortDialogs(null)
    }

    /** Orders the dialogs by their last message, pinned ones first. */
    fun sortDialogs(chatsDict: LongSparseArray<TLRPC.Chat>?) {
        allDialogs.clear()
        for (i in 0 until dialogs_dict.size()) allDialogs.add(dialogs_dict.valueAt(i))
        allDialogs.sortWith(compareByDescending<TLRPC.Dialog> { it.pinned }.thenByDescending { lastMessageDate(it) })
    }

    /** Set once the dialog list of this account has been loaded. */
    @JvmField var dialogsLoaded = false
    /** True when storage holds no more chat-list pages. */
    @JvmField var dialogsEndReached = false
    private var loadingDialogs = false
    /** The Heli filters' version the stored rows were last counted under (-1: not yet in this run). */
    private var dialogsFiltersVersion = -1L

    /** Loads the chat list again when a Heli filter or ban changed since its rows were counted. */
    fun reloadDialogsIfFiltersChanged(count: Int) {
        if (dialogsFiltersVersion != FiltersConfig.version()) loadDialogs(count, true)
    }

    /** Reads the account's chat folders from the server into [dialogFilters], then runs [onLoaded] on the UI thread. */
    fun loadRemoteFilters(onLoaded: Runnable) {
        ConnectionsManager.getInstance(currentAccount).sendRequest(TLRPC.TL_messages_getDialogFilters()) { response, _ ->
            val res = response as? TLRPC.TL_messages_dialogFilters ?: return@sendRequest
            AndroidUtilities.runOnUIThread {
                dialogFilters.clear()
                for (f in res.filters) dialogFilters.add(DialogFilter().also {
                    it.id = f.id
                    it.localId = f.id
                    it.name = f.title ?: ""
                    f.include_peers.forEach { p -> it.alwaysShow.add(DialogObject.getPeerDialogId(p)) }
                    f.exclude_peers.forEach { p -> it.neverShow.add(DialogObject.getPeerDialogId(p)) }
                })
                onLoaded.run()
            }
        }
    }

    /**
     * Reads the next [count] dialogs of the chat list (from the top when [reload]) from storage into
     * [dialogs_dict] and [dialogMessage], keeping what updates brought newer, and posts dialogsNeedReload.
     */
    fun loadDialogs(count: Int, reload: Boolean) {
        if (loadingDialogs || (!reload && dialogsEndReached)) return
        loadingDialogs = true
        // Rows counted under other Heli filters (or not yet in this run) are counted again first, and all those held read again.
        val version = FiltersConfig.version()
        val recount = reload && dialogsFiltersVersion != version
        if (recount) { dialogsFiltersVersion = version; MessagesStorage.getInstance(currentAccount).recountDialogs() }
        val size = if (recount) maxOf(count, dialogs_dict.size()) else count
        MessagesStorage.getInstance(currentAccount).loadDialogsPage(size, reload) { dialogs, messages, users, chats ->
            loadingDialogs = false
            putUsers(users, true)
            putChats(chats, true)
            val byDialog = LongSparseArray<TLRPC.Message>()
            for (m in messages) byDialog.put(MessageObject.getDialogId(m), m)
            for (dialog in dialogs) {
                val known = dialogs_dict.get(dialog.id)
                if (known != null && !recount && lastMessageDate(known) > dialog.last_message_date) continue
                // A row whose last message a Heli filter hides has none that shows: it is not listed.
                val last = byDialog.get(dialog.id)
                if (last != null && HeliFilters.matchesMessage(last)) { dialogs_dict.remove(dialog.id); dialogMessage.remove(dialog.id); continue }
                dialogs_dict.put(dialog.id, dialog)
                last?.let { dialogMessage.put(dialog.id, MessageObject(currentAccount, it, false, false)) }
            }
            dialogsEndReached = dialogs.size < size
            dialogsLoaded = true
            sortDialogs(null)
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.dialogsNeedReload)
        }
    }

    private fun lastMessageDate(dialog: TLRPC.Dialog): Int =
        dialogMessage.get(dialog.id)?.messageOwner?.date ?: dialog.last_message_date

    /** Keeps [message] as the last message of its dialog (making the dialog when new). */
    private fun putLastMessage(message: TLRPC.Message): MessageObject {
        val obj = MessageObject(currentAccount, message, false, false)
        val did = obj.dialogId
        var dialog = dialogs_dict.get(did)
        if (dialog == null) {
            dialog = TLRPC.TL_dialog()
            dialog.id = did
            dialog.peer = message.peer_id
            dialogs_dict.put(did, dialog)
        }
        val previous = dialogMessage.get(did)
        if (previous == null || previous.id <= message.id || previous.messageOwner.date <= message.date) {
            dialogMessage.put(did, obj)
            dialog.top_message = message.id
            dialog.last_message_date = message.date
        }
        if (!message.out && message.unread) dialog.unread_count++
        return obj
    }

    /**
     * Loads a page of the dialog's history (stored messages; the network stand-in keeps none) with ids
     * below [maxId] (0: the newest), less those a Heli filter hides, and posts messagesDidLoad with (dialogId, count, messages newest
     * first, fromCache, firstUnread, lastMessageId, unreadCount, lastDate, loadType, endReached,
     * classGuid, loadIndex). A forum topic's history when [topicId] is not 0.
     */
    fun loadMessages(dialogId: Long, count: Int, maxId: Int, classGuid: Int, loadIndex: Int, topicId: Long = 0L) {
        MessagesStorage.getInstance(currentAccount).getMessages(dialogId, count, maxId, topicId) { list ->
            val objects = ArrayList<MessageObject>(list.size)
            for (message in list) if (!HeliFilters.matchesMessage(message)) objects.add(MessageObject(currentAccount, message, true, true))
            val first = list.firstOrNull()
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.messagesDidLoad,
                dialogId, count, objects, true, 0, first?.id ?: 0, 0, first?.date ?: 0, 0, list.size < count, classGuid, loadIndex)
        }
    }

    /**
     * Reads [dialogId] up to message [maxId]: the chat list shows it read at once and the server hears
     * it through the network layer, where ghost mode may keep the read local. The privacy hooks note
     * the bound the server still has first, and drop it again for a chat that reads normally.
     */
    fun markDialogAsRead(dialogId: Long, maxId: Int) {
        NotificationsController.getInstance(currentAccount).removeNotificationsForDialog(dialogId)
        val dialog = dialogs_dict.get(dialogId)
        val serverRead = dialog?.read_inbox_max_id ?: 0
        if (maxId <= 0 || (dialog != null && maxId <= serverRead && dialog.unread_count == 0)) return
        val hooks = Privacy.hooks()
        hooks.noteGhostHeldRead(currentAccount, dialogId, serverRead, maxId)
        if (dialog != null) {
            dialog.unread_count = 0
            dialog.read_inbox_max_id = maxOf(serverRead, maxId)
        }
        MessagesStorage.getInstance(currentAccount).markDialogAsRead(dialogId, maxId)
        val peer = getInputPeer(dialogId)
        val req: TLObject = if (peer is TLRPC.TL_inputPeerChannel) {
            TLRPC.TL_channels_readHistory().also { it.channel = getInputChannel(-dialogId); it.max_id = maxId }
        } else {
            TLRPC.TL_messages_readHistory().also { it.peer = peer; it.max_id = maxId }
        }
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, null)
        hooks.onGhostReadTask(currentAccount, dialogId)
        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.updateInterfaces, UPDATE_MASK_READ_DIALOG_MESSAGE)
    }

    /**
     * Tells [dialogId]'s peer that we are typing ([action] 0) or stopped (2), through the network layer,
     * where ghost mode may drop or fake it. [threadMsgId] names the topic, 0 for none.
     */
    fun sendTyping(dialogId: Long, threadMsgId: Long, action: Int, classGuid: Int): Boolean {
        if (dialogId == 0L || !UserConfig.getInstance(currentAccount).isClientActivated) return false
        val req = TLRPC.TL_messages_setTyping()
        req.peer = getInputPeer(dialogId)
        if (threadMsgId != 0L) {
            req.top_msg_id = threadMsgId.toInt()
            req.flags = req.flags or 1
        }
        req.action = if (action == 2) TLRPC.TL_sendMessageCancelAction() else TLRPC.TL_sendMessageTypingAction()
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, null)
        return true
    }

    /** The online status last sent: 0 none yet, 1 online, 2 offline. */
    private var statusSettingState = 0

    /**
     * Tells the server this account is online while the main interface shows and offline once it
     * pauses (LaunchActivity's resume and pause), once per change; ghost mode may change it on the send path.
     */
    fun updateOnlineStatus() {
        if (!UserConfig.getInstance(currentAccount).isClientActivated) return
        val state = if (ApplicationLoader.mainInterfacePaused) 2 else 1
        if (state == statusSettingState) return
        statusSettingState = state
        val req = TL_account.updateStatus()
        req.offline = state == 2
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, null)
    }

    /** Who is typing where: dialog id -> user id -> when the typing shown lapses (ms). */
    private val printingUsers = ConcurrentHashMap<Long, ConcurrentHashMap<Long, Long>>()

    /** True while [userId] is typing in [dialogId] (as the last typing update said, for 6 s). */
    fun isUserTyping(dialogId: Long, userId: Long): Boolean =
        (printingUsers[dialogId]?.get(userId) ?: 0L) > System.currentTimeMillis()

    /** Who is typing in groups now: the rows the keeper's shared-chat typing subtitle picks from. */
    fun groupTypingEntries(): List<PrivacyTypingEntry> {
        val now = System.currentTimeMillis()
        val rows = ArrayList<PrivacyTypingEntry>()
        for ((dialogId, users) in printingUsers) if (dialogId < 0) {
            for ((userId, until) in users) if (until > now) rows.add(PrivacyTypingEntry(dialogId, userId, until - TYPING_SHOWN_MS))
        }
        return rows
    }

    private fun setPrinting(dialogId: Long, userId: Long, action: TLRPC.SendMessageAction?) {
        if (action == null || action is TLRPC.TL_sendMessageCancelAction) printingUsers[dialogId]?.remove(userId)
        else printingUsers.getOrPut(dialogId) { ConcurrentHashMap() }[userId] = System.currentTimeMillis() + TYPING_SHOWN_MS
    }

    /**
     * Deletes messages [ids] of [dialogId] (for everyone when [revoke]); once the server agrees they go
     * from storage and messagesDeleted is posted, as for a deletion the server reports.
     */
    fun deleteMessages(ids: ArrayList<Int>, dialogId: Long, revoke: Boolean) {
        val serverIds = ArrayList(ids.filter { it > 0 })
        if (serverIds.isEmpty()) return
        val req: TLObject = if (dialogId < 0 && ChatObject.isChannel(getChat(-dialogId))) {
            TLRPC.TL_channels_deleteMessages().also { it.channel = getInputChannel(-dialogId); it.id = serverIds }
        } else {
            TLRPC.TL_messages_deleteMessages().also { it.revoke = revoke; it.id = serverIds }
        }
        ConnectionsManager.getInstance(currentAccount).sendRequest(req) { response, _ ->
            if (response !is TLRPC.TL_messages_affectedMessages) return@sendRequest
            val updates = TLRPC.TL_updates()
            for (id in serverIds) updates.updates.add(TLRPC.TL_updateDeleteMessages().also { it.id = id })
            // The app's own deletes: the keeper keeps no copy of them.
            val own = serverIds.map { PrivacyDeletedRow(dialogId, it, ByteArray(0)) }
            Privacy.hooks().suppressSelfDelete(currentAccount, dialogId, own) { processUpdates(updates, false) }
        }
    }

    /**
     * Pins (or with [unpin] unpins) [message] in [dialogId]; once the server agrees the stored message
     * keeps the mark and didLoadPinnedMessages is posted with (dialogId, message ids, pinned).
     */
    fun pinMessage(dialogId: Long, message: MessageObject, unpin: Boolean) {
        val req = TLRPC.TL_messages_updatePinnedMessage()
        req.peer = getInputPeer(dialogId)
        req.id = message.id
        req.unpin = unpin
        ConnectionsManager.getInstance(currentAccount).sendRequest(req) { response, _ ->
            if (response !is TLRPC.Updates) return@sendRequest
            AndroidUtilities.runOnUIThread {
                message.messageOwner.pinned = !unpin
                MessagesStorage.getInstance(currentAccount).updateEditedMessages(listOf(message.messageOwner))
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.didLoadPinnedMessages,
                    dialogId, arrayListOf(message.id), !unpin)
                processUpdates(response, false)
            }
        }
    }

    /**
     * Applies [updates]: keeps their users and chats, stores them and new and edited messages and deletes
     * deleted ones in [MessagesStorage], adds the new ones that no Heli filter hides to their dialogs and posts
     * didReceiveNewMessages, replaceMessagesObjects, messagesDeleted and dialogsNeedReload. A message
     * from a user tells the privacy hooks that the user was online then. A status update goes to the
     * user and the privacy hooks, a typing update to who is typing, an outbox read to the dialog and the
     * privacy hooks' read log; these post updateInterfaces. Ephemeral messages (new, anchored, edited,
     * deleted) go through an [UpdateBatch] to the storage's ephemeral store.
     */
    fun processUpdates(updates: TLRPC.Updates?, fromQueue: Boolean) {
        updates ?: return
        putUsers(updates.users, false)
        putChats(updates.chats, false)
        val newMessages = LinkedHashMap<Long, ArrayList<MessageObject>>()
        val edited = LinkedHashMap<Long, ArrayList<MessageObject>>()
        val deleted = ArrayList<Int>()
        val stored = ArrayList<TLRPC.Message>()
        val editedMessages = ArrayList<TLRPC.Message>()
        var interfaceMask = 0
        val batch = UpdateBatch()
        fun ephemeral() = batch.ephemeralUpdates ?: EphemeralMessagesHelper.EphemeralUpdates().also { batch.ephemeralUpdates = it }
        for (update in updates.updates) {
            val message = update.message
            when (update) {
                is TLRPC.TL_updateNewMessage, is TLRPC.TL_updateNewChannelMessage -> if (message != null) {
                    stored.add(message)
                    val fromUser = (message.from_id as? TLRPC.TL_peerUser)?.user_id ?: 0L
                    if (!message.out && fromUser != 0L) {
                        Privacy.hooks().onInferredOnline(currentAccount, MessageObject.getDialogId(message), fromUser, message.date)
                    }
                    if (HeliFilters.matchesMessage(message)) continue
                    val obj = putLastMessage(message)
                    newMessages.getOrPut(obj.dialogId) { ArrayList() }.add(obj)
                }
                is TLRPC.TL_updateEditMessage -> if (message != null) {
                    editedMessages.add(message)
                    val obj = MessageObject(currentAccount, message, false, false)
                    if (dialogMessage.get(obj.dialogId)?.id == obj.id) dialogMessage.put(obj.dialogId, obj)
                    edited.getOrPut(obj.dialogId) { ArrayList() }.add(obj)
                }
                is TLRPC.TL_updateDeleteMessages -> deleted.add(update.id)
                is TLRPC.TL_updateUserStatus -> {
                    getUser(update.user_id)?.status = update.status
                    update.status?.let { Privacy.hooks().onUserStatus(currentAccount, update.user_id, update.user_id, it) }
                    interfaceMask = interfaceMask or UPDATE_MASK_STATUS
                }
                is TLRPC.TL_updateReadHistoryOutbox -> {
                    val did = DialogObject.getPeerDialogId(update.peer)
                    dialogs_dict.get(did)?.let { it.read_outbox_max_id = maxOf(it.read_outbox_max_id, update.max_id) }
                    // The keeper's read log: when a user read our messages.
                    if (did > 0) Privacy.hooks().onOutboxRead(currentAccount, did, did, update.max_id, ConnectionsManager.getInstance(currentAccount).currentTime)
                    interfaceMask = interfaceMask or UPDATE_MASK_READ_DIALOG_MESSAGE
                }
                is TLRPC.TL_updateUserTyping -> {
                    setPrinting(update.user_id, update.user_id, update.action)
                    interfaceMask = interfaceMask or UPDATE_MASK_USER_PRINT
                }
                is TLRPC.TL_updateChatUserTyping -> {
                    (update.from_id as? TLRPC.TL_peerUser)?.let { setPrinting(-update.chat_id, it.user_id, update.action) }
                    interfaceMask = interfaceMask or UPDATE_MASK_USER_PRINT
                }
                is TL_ephemeral.TL_updateNewEphemeralMessage -> update.ephemeral_message?.let {
                    (if (it.anchor_msg_id != 0) ephemeral().anchoredMessages else ephemeral().newMessages).add(it)
                }
                is TL_ephemeral.TL_updateEditEphemeralMessage -> update.ephemeral_message?.let { ephemeral().editedMessages.add(it) }
                is TL_ephemeral.TL_updateDeleteEphemeralMessages -> {
                    val deletedEphemeral = batch.ephemeralMessagesDeletedArr ?: LongSparseArray<ArrayList<Int>>().also { batch.ephemeralMessagesDeletedArr = it }
                    val did = DialogObject.getPeerDialogId(update.peer)
                    (deletedEphemeral.get(did) ?: ArrayList<Int>().also { deletedEphemeral.put(did, it) }).addAll(update.messages)
                }
            }
        }
        val storage = MessagesStorage.getInstance(currentAccount)
        storage.putUsersAndChats(updates.users, updates.chats)
        storage.putMessages(stored, true)
        storage.updateEditedMessages(editedMessages)
        storage.markMessagesAsDeleted(0L, deleted)
        storage.processEphemeralUpdates(batch)
        AndroidUtilities.runOnUIThread {
            val center = NotificationCenter.getInstance(currentAccount)
            for ((did, list) in newMessages) center.postNotificationName(NotificationCenter.didReceiveNewMessages, did, list, false)
            NotificationsController.getInstance(currentAccount).processNewMessages(newMessages.values.flatten())
            for ((did, list) in edited) center.postNotificationName(NotificationCenter.replaceMessagesObjects, did, list)
            if (deleted.isNotEmpty()) center.postNotificationName(NotificationCenter.messagesDeleted, deleted, 0L, false)
            if (interfaceMask != 0) center.postNotificationName(NotificationCenter.updateInterfaces, interfaceMask)
            if (newMessages.isNotEmpty() || deleted.isNotEmpty()) {
                sortDialogs(null)
                center.postNotificationName(NotificationCenter.dialogsNeedReload)
            }
        }
    }

    /**
     * Signs this account out: the server ends the session, the account forgets its user and what it
     * loaded, and the screens hear [NotificationCenter.appDidLogout] (another account is shown, or
     * sign-in when none is left).
     */
    fun performLogout(type: Int) {
        ConnectionsManager.getInstance(currentAccount).sendRequest(TLRPC.TL_auth_logOut(), null)
        UserConfig.getInstance(currentAccount).clearConfig()
        cleanup()
        MessagesStorage.getInstance(currentAccount).cleanup()
        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.appDidLogout)
    }

    /** Forgets everything this account loaded (on log out). */
    fun cleanup() {
        users.clear()
        chats.clear()
        dialogs_dict.clear()
        dialogMessage.clear()
        allDialogs.clear()
        dialogFilters.clear()
        dialogsLoaded = false
        dialogsEndReached = false
        dialogsFiltersVersion = -1L
        // A page still loading for the old session does not hold back the next session's first page.
        loadingDialogs = false
        printingUsers.clear()
        statusSettingState = 0
    }

    companion object {
        /** How long a typing update shows without a new one. */
        private const val TYPING_SHOWN_MS = 6_000L
        const val UPDATE_MASK_NAME = 1
        const val UPDATE_MASK_AVATAR = 2
        const val UPDATE_MASK_STATUS = 4
        const val UPDATE_MASK_CHAT_AVATAR = 8
        const val UPDATE_MASK_CHAT_NAME = 16
        const val UPDATE_MASK_CHAT_MEMBERS = 32
        const val UPDATE_MASK_USER_PRINT = 64
        const val UPDATE_MASK_READ_DIALOG_MESSAGE = 256
        const val UPDATE_MASK_NEW_MESSAGE = 2048
        const val UPDATE_MASK_SEND_STATE = 4096
        const val UPDATE_MASK_ALL = UPDATE_MASK_AVATAR or UPDATE_MASK_STATUS or UPDATE_MASK_NAME or UPDATE_MASK_CHAT_AVATAR or
            UPDATE_MASK_CHAT_NAME or UPDATE_MASK_CHAT_MEMBERS or UPDATE_MASK_USER_PRINT or UPDATE_MASK_READ_DIALOG_MESSAGE or
            UPDATE_MASK_NEW_MESSAGE or UPDATE_MASK_SEND_STATE

        private val instances = arrayOfNulls<MessagesController>(UserConfig.MAX_ACCOUNT_COUNT)

        @JvmStatic
        fun getInstance(num: Int): MessagesController = synchronized(instances) {
            instances[num] ?: MessagesController(num).also { instances[num] = it }
        }

        private fun prefs(name: String): SharedPreferences =
            ApplicationLoader.applicationContext.getSharedPreferences(name, Context.MODE_PRIVATE)

        @JvmStatic
        fun getGlobalMainSettings(): SharedPreferences = prefs("mainconfig")

        @JvmStatic
        fun getMainSettings(account: Int): SharedPreferences = prefs(if (account == 0) "mainconfig" else "mainconfig$account")

        @JvmStatic
        fun getNotificationsSettings(account: Int): SharedPreferences = prefs(if (account == 0) "Notifications" else "Notifications$account")

        @JvmStatic
        fun getGlobalNotificationsSettings(): SharedPreferences = prefs("Notifications")

        @JvmStatic
        fun getGlobalEmojiSettings(): SharedPreferences = prefs("emoji")
    }
}
