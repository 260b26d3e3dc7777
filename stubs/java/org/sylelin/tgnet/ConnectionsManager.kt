// Stand-in for the app's network layer and the chat servers behind it (the native connection
// manager is not part of this project). It answers each request in-process with the plainest valid
// answer computed from the request, or a TL_error for what it can't answer, and delivers every
// answer on its own thread, as the real layer would. Sign-in goes through it too: it accepts a code
// and returns a user; it makes no key for anything. It stands in for the payment service too, which
// makes no payment: it answers that the payment was not made unless a test's own call sets otherwise.
package org.sylelin.tgnet

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import org.sylelin.messenger.ApplicationLoader
import org.sylelin.messenger.MessagesStorage
import org.sylelin.messenger.UserConfig
import org.sylelin.messenger.Utilities
import org.sylelin.modules.privacy.Privacy
import org.sylelin.modules.privacy.PrivacyAction
import org.sylelin.modules.privacy.PrivacyGate

/** Sends the app's TL requests for one account and hands their answers back. */
class ConnectionsManager private constructor(private val account: Int) {

    private val thread: ExecutorService = Executors.newSingleThreadExecutor { r ->
        Thread(r, "ConnectionsManager$account").apply { isDaemon = true }
    }
    private val lastRequestToken = AtomicInteger(0)
    private val lastMessageId = AtomicInteger(0)
    private val pts = AtomicInteger(0)
    private val lastChatId = java.util.concurrent.atomic.AtomicLong(9000)
    /** Uploaded file parts, by file id, until a request uses the file. */
    private val uploadedParts = ConcurrentHashMap<Long, java.io.ByteArrayOutputStream>()
    private val cancelled: MutableSet<Int> = ConcurrentHashMap.newKeySet()
    private val sentCodes = ConcurrentHashMap<String, String>()

    /** The signed-in user of this account, or null before sign-in. */
    @Volatile
    var currentUser: TLRPC.User? = null
        internal set

    @Volatile
    private var appPaused = false

    /** The app update the server announces to help.getAppUpdate; null: none. */
    @Volatile
    var appUpdate: TLRPC.TL_help_appUpdate? = null

    /** Terms of service the signed-in user has yet to accept (help.getTermsOfServiceUpdate); null: none. */
    @Volatile
    var termsOfService: TLRPC.TL_help_termsOfService? = null

    /** What a connection presents to the server when it starts: device model, system version, language. */
    class ClientInfo(val deviceModel: String, val systemVersion: String, val langCode: String)

    /** The server's record of what this account's connection presented last. */
    @Volatile
    var presented: ClientInfo? = null
        private set

    /**
     * This device, or another one while the sign-in parameters say so (LoginParams.deviceSpoof); null
     * outside the app (no application context, so no device either).
     */
    private fun clientInfo(): ClientInfo? {
        if (org.sylelin.messenger.ApplicationLoader.applicationContextOrNull() == null) return null
        val language = java.util.Locale.getDefault().language
        return if (org.sylelin.login.LoginParams.deviceSpoof) ClientInfo(SPOOF_MODEL, SPOOF_SYSTEM, language)
        else ClientInfo("${android.os.Build.MANUFACTURER} ${android.os.Build.MODEL}", "SDK ${android.os.Build.VERSION.SDK_INT}", language)
    }

    /** What a chat's admins set on it: its title, its description and whether new members see its history. */
    class ChatSettings(@Volatile var title: String? = null, @Volatile var about: String? = null, @Volatile var historyHidden: Boolean = false)

    /** The chats' settings on the server, by chat id. */
    val chatSettings = java.util.concurrent.ConcurrentHashMap<Long, ChatSettings>()

    /** The account's chat folders on the server, in their order. */
    private val dialogFilters = ArrayList<TLRPC.DialogFilter>()

    /** Other users and public chats the server holds (a test gives them), by id: usernames resolve to them. */
    val users = ConcurrentHashMap<Long, TLRPC.User>()
    val chats = ConcurrentHashMap<Long, TLRPC.Chat>()

    /** The server's log: every request that reached it, oldest first. */
    val received: MutableList<TLObject> = java.util.concurrent.CopyOnWriteArrayList()

    /** The server's time in seconds. */
    val currentTime: Int
        get() = (System.currentTimeMillis() / 1000).toInt()

    fun sendRequest(request: TLObject, onComplete: RequestDelegate?): Int =
        sendRequest(request, onComplete, null, null, 0, ConnectionTypeGeneric, DEFAULT_DATACENTER, true)

    fun sendRequest(request: TLObject, onComplete: RequestDelegate?, flags: Int): Int =
        sendRequest(request, onComplete, null, null, flags, ConnectionTypeGeneric, DEFAULT_DATACENTER, true)

    fun sendRequest(request: TLObject, onComplete: RequestDelegate?, flags: Int, connectionType: Int): Int =
        sendRequest(request, onComplete, null, null, flags, connectionType, DEFAULT_DATACENTER, true)

    fun sendRequest(
        request: TLObject,
        onComplete: RequestDelegate?,
        onQuickAck: QuickAckDelegate?,
        onWriteToSocket: WriteToSocketDelegate?,
        flags: Int,
        connectionType: Int,
        datacenterId: Int,
        immediate: Boolean
    ): Int {
        val token = lastRequestToken.incrementAndGet()
        // Privacy-sensitive requests wait until the gate is ready; the privacy hooks decide each one when
        // it is released, with the settings then in force.
        if (PrivacyGate.deferIfNotReady(account, request, onComplete ?: RequestDelegate { _, _ -> }, null, onQuickAck,
                onWriteToSocket, flags, datacenterId, connectionType, immediate, token) { p ->
                decideAndSend(p.request, p.onComplete, p.onQuickAck, p.onWriteToSocket, p.flags, p.datacenterId, p.connectionType, p.immediate, p.requestToken)
            }) {
            decideAndSend(request, onComplete, onQuickAck, onWriteToSocket, flags, datacenterId, connectionType, immediate, token)
        }
        return token
    }

    /** Sends [request] as the privacy hooks decide: unchanged, changed, dropped or answered locally. */
    private fun decideAndSend(
        request: TLObject, onComplete: RequestDelegate?, onQuickAck: QuickAckDelegate?, onWriteToSocket: WriteToSocketDelegate?,
        flags: Int, datacenterId: Int, connectionType: Int, immediate: Boolean, token: Int
    ) {
        // The privacy hooks decide first: a request may be sent changed, held back or answered locally.
        val hooks = Privacy.hooks()
        val decision = hooks.decideRequest(account, request)
        val delegate = if (onComplete != null) hooks.wrapOnComplete(account, decision, onComplete) else null
        if (decision.action != PrivacyAction.PASS) {
            val fake = decision.fakeResponse
            if (delegate != null && (fake != null || decision.action == PrivacyAction.FAKE)) {
                thread.execute { if (!cancelled.remove(token)) delegate.run(fake, null) }
            }
            return
        }
        sendRequestInternalForPrivacyGate(
            decision.transform ?: request, delegate, null, onQuickAck, onWriteToSocket, flags, datacenterId, connectionType, immediate, token
        )
    }

    /** Sends a request under the token the caller already holds (the privacy gate sends queued ones so). */
    fun sendRequestInternalForPrivacyGate(
        request: TLObject,
        onComplete: RequestDelegate?,
        onCompleteTimestamp: RequestDelegateTimestamp?,
        onQuickAck: QuickAckDelegate?,
        onWriteToSocket: WriteToSocketDelegate?,
        flags: Int,
        datacenterId: Int,
        connectionType: Int,
        immediate: Boolean,
        requestToken: Int
    ) {
        thread.execute {
            presented = clientInfo()
            received.add(request)
            onWriteToSocket?.run()
            onQuickAck?.run()
            val (response, error) = answer(request, flags)
            if (cancelled.remove(requestToken)) return@execute
            onComplete?.run(response, error)
            onCompleteTimestamp?.run(response, error, System.currentTimeMillis())
        }
    }

    /** Sends a typed request; the callback runs on [executor] when one is given. */
    fun sendRequestTyped(
        method: TLMethod,
        executor: Executor?,
        callback: (TLObject?, TLRPC.TL_error?) -> Unit,
        connectionType: Int,
        flags: Int
    ): Int = sendRequest(method, RequestDelegate { response, error ->
        if (executor != null) executor.execute { callback(response, error) } else callback(response, error)
    }, null, null, flags, connectionType, DEFAULT_DATACENTER, true)

    /** Drops the answer of a request that has not been delivered yet. */
    fun cancelRequest(token: Int, notifyServer: Boolean) {
        if (token in 1..lastRequestToken.get()) cancelled.add(token)
    }

    fun setAppPaused(value: Boolean, byScreenState: Boolean) {
        appPaused = value
    }

    private fun error(code: Int, text: String) = TLRPC.TL_error().also { it.code = code; it.text = text }

    /** The answer to [request]: computed for the requests it knows, else the plainest answer of its type. */
    private fun answer(request: TLObject, flags: Int): Pair<TLObject?, TLRPC.TL_error?> {
        val user = currentUser ?: savedUser()
        when (request) {
            is TLRPC.TL_auth_sendCode -> {
                if (request.phone_number.isNullOrBlank()) return null to error(400, "PHONE_NUMBER_INVALID")
                // A custom API id comes with its 32-hex-digit hash; the app's own id (0 here) needs none.
                if (request.api_id != 0 && request.api_hash?.matches(Regex("[0-9a-fA-F]{32}")) != true) {
                    return null to error(400, "API_ID_INVALID")
                }
                val hash = Integer.toHexString((request.phone_number + currentTime).hashCode())
                sentCodes[hash] = request.phone_number
                return TLRPC.TL_auth_sentCode().also { it.phone_code_hash = hash; it.timeout = 60 } to null
            }
            is TLRPC.TL_auth_signIn -> {
                val phone = sentCodes[request.phone_code_hash]
                if (phone == null || phone != request.phone_number) return null to error(400, "PHONE_CODE_EXPIRED")
                if (request.phone_code.isNullOrEmpty() || !request.phone_code.all { it.isDigit() }) {
                    return null to error(400, "PHONE_CODE_INVALID")
                }
                sentCodes.remove(request.phone_code_hash)
                val signedIn = TLRPC.TL_user().also {
                    it.id = phone.filter { c -> c.isDigit() }.takeLast(12).toLongOrNull() ?: 1L
                    it.phone = phone
                    it.first_name = phone
                    it.self = true
                }
                currentUser = signedIn
                return TLRPC.TL_auth_authorization().also { it.user = signedIn } to null
            }
            // No update unless a test gives the server one ([appUpdate]).
            is TLRPC.TL_help_getAppUpdate -> return (appUpdate ?: TLRPC.TL_help_noAppUpdate()) to null
            // The suggested language is the one the connection reported.
            is TLRPC.TL_help_getConfig -> return TLRPC.TL_config().also { it.suggested_lang_code = presented?.langCode } to null
        }
        if (user == null && flags and RequestFlagWithoutLogin == 0) return null to error(401, "AUTH_KEY_UNREGISTERED")
        if (request is TLRPC.TL_auth_logOut) {
            currentUser = null
            return TLRPC.TL_auth_loggedOut() to null
        }
        when (request) {
            is TLRPC.TL_upload_getFile -> return getFile(request)
            is TLRPC.TL_upload_getCdnFile -> {
                val file = cdnFiles[tokenKey(request.file_token)] ?: return null to error(400, "FILE_TOKEN_INVALID")
                val part = slice(file.bytes, request.offset, request.limit) ?: return null to error(400, "OFFSET_INVALID")
                // The CDN holds the file encrypted: AES-CTR with the counter of the part's offset.
                val iv = file.iv.copyOf()
                val counter = request.offset / 16
                for (k in 0 until 4) iv[15 - k] = ((counter shr (8 * k)) and 0xff).toByte()
                Utilities.aesCtrDecryptionByteArray(part, file.key, iv, 0, part.size.toLong(), 0)
                return TLRPC.TL_upload_cdnFile().also { it.bytes = part } to null
            }
            is TLRPC.TL_upload_getCdnFileHashes -> {
                val file = cdnFiles[tokenKey(request.file_token)] ?: return null to error(400, "FILE_TOKEN_INVALID")
                val hashes = Vector()
                var offset = request.offset - request.offset % CDN_HASH_CHUNK
                while (offset < file.bytes.size && hashes.objects.size < 8) {
                    val end = Math.min(file.bytes.size.toLong(), offset + CDN_HASH_CHUNK).toInt()
                    hashes.objects.add(TLRPC.TL_fileHash().also {
                        it.offset = offset
                        it.limit = end - offset.toInt()
                        it.hash = Utilities.computeSHA256(file.bytes, offset.toInt(), (end - offset).toLong())
                    })
                    offset += CDN_HASH_CHUNK
                }
                return hashes to null
            }
            is TLRPC.TL_messages_sendMessage ->
                return sentMessage(request.peer, request.random_id, request.message, request.entities, null, user, request.reply_to, request.send_as) to null
            // A newly uploaded file must have had its parts saved first.
            is TLRPC.TL_messages_sendMedia -> {
                val upload = request.media?.file
                if (upload != null && uploadedParts.remove(upload.id) == null) return null to error(400, "FILE_PARTS_INVALID")
                return sentMessage(request.peer, request.random_id, request.message, request.entities,
                    TLRPC.TL_messageMediaEmpty(), user, sendAs = request.send_as) to null
            }
            // The stand-in keeps no photos: the photo the request names (one the server sent before)
            // becomes the signed-in user's, as the request gives it.
            is TLRPC.TL_photos_updateProfilePhoto -> {
                val input = request.id as? TLRPC.TL_inputPhoto ?: return null to error(400, "PHOTO_INVALID")
                val photo = TLRPC.TL_photo().also {
                    it.id = input.id
                    it.access_hash = input.access_hash
                    it.file_reference = input.file_reference
                    it.date = currentTime
                }
                return TLRPC.TL_photos_photo().also { it.photo = photo; if (user != null) it.users.add(user) } to null
            }
            // The stand-in runs no bots: a button's callback is answered with the data it carried, as text.
            is TLRPC.TL_messages_getBotCallbackAnswer ->
                return TLRPC.TL_messages_botCallbackAnswer().also { it.message = request.data?.toString(Charsets.UTF_8) ?: "" } to null
            // The account's chat folders, as its clients set them.
            is TLRPC.TL_messages_updateDialogFilter -> {
                synchronized(dialogFilters) {
                    dialogFilters.removeAll { it.id == request.id }
                    request.filter?.let { dialogFilters.add(it) }
                }
                return TLRPC.TL_boolTrue() to null
            }
            is TLRPC.TL_messages_getDialogFilters ->
                return TLRPC.TL_messages_dialogFilters().also { synchronized(dialogFilters) { it.filters.addAll(dialogFilters) } } to null
            // A file part (512 KB at most) is kept under its file id until a request names the file.
            is TLRPC.TL_upload_saveFilePart -> {
                if (request.bytes.size > 512 * 1024) return null to error(400, "FILE_PART_SIZE_INVALID")
                uploadedParts.getOrPut(request.file_id) { java.io.ByteArrayOutputStream() }.write(request.bytes)
                return TLRPC.TL_boolTrue() to null
            }
            // The uploaded file becomes a new photo (of the bot the request names, or the user's).
            is TLRPC.TL_photos_uploadProfilePhoto -> {
                val bytes = uploadedParts.remove(request.file?.id ?: 0L)?.toByteArray() ?: return null to error(400, "FILE_PARTS_INVALID")
                val photo = TLRPC.TL_photo().also {
                    it.id = lastFileId.incrementAndGet()
                    it.dc_id = DEFAULT_DATACENTER
                    it.date = currentTime
                    it.sizes.add(TLRPC.TL_photoSize().also { s -> s.type = "x"; s.size = bytes.size; s.location = TLRPC.TL_fileLocationToBeDeprecated() })
                }
                files[photo.id] = bytes
                return TLRPC.TL_photos_photo().also { it.photo = photo; if (request.bot == null && user != null) it.users.add(user) } to null
            }
            // The user becomes a contact under the names the request gives.
            is TLRPC.TL_contacts_addContact -> return TLRPC.TL_updates().also {
                it.date = currentTime
                it.users.add(TLRPC.TL_user().also { u ->
                    u.id = request.id?.user_id ?: 0; u.access_hash = request.id?.access_hash ?: 0
                    u.first_name = request.first_name; u.last_name = request.last_name; u.phone = request.phone; u.contact = true
                })
            } to null
            // A username names one of the server's users or public chats; no other name is taken.
            is TLRPC.TL_contacts_resolveUsername -> {
                val name = request.username.orEmpty()
                val found = users.values.firstOrNull { it.username.equals(name, true) }
                val chat = chats.values.firstOrNull { org.sylelin.messenger.ChatObject.hasPublicLink(it, name) }
                if (found == null && chat == null) return null to error(400, "USERNAME_NOT_OCCUPIED")
                return TLRPC.TL_contacts_resolvedPeer().also {
                    if (found != null) {
                        it.peer = TLRPC.TL_peerUser().also { p -> p.user_id = found.id }
                        it.users.add(found)
                    } else {
                        it.peer = if (org.sylelin.messenger.ChatObject.isChannel(chat)) TLRPC.TL_peerChannel().also { p -> p.channel_id = chat!!.id }
                            else TLRPC.TL_peerChat().also { p -> p.chat_id = chat!!.id }
                        it.chats.add(chat)
                    }
                } to null
            }
            // The group becomes a broadcast group: the answer names it so.
            // The chat keeps what its admin set.
            is TLRPC.TL_channels_editTitle -> { chatSettings.getOrPut(request.channel?.channel_id ?: 0) { ChatSettings() }.title = request.title; return TLRPC.TL_updates() to null }
            is TLRPC.TL_messages_editChatTitle -> { chatSettings.getOrPut(request.chat_id) { ChatSettings() }.title = request.title; return TLRPC.TL_updates() to null }
            is TLRPC.TL_messages_editChatAbout -> {
                chatSettings.getOrPut(-org.sylelin.messenger.DialogObject.getPeerDialogId(request.peer)) { ChatSettings() }.about = request.about
                return TLRPC.TL_boolTrue() to null
            }
            is TLRPC.TL_channels_togglePreHistoryHidden -> { chatSettings.getOrPut(request.channel?.channel_id ?: 0) { ChatSettings() }.historyHidden = request.enabled; return TLRPC.TL_updates() to null }
            is TLRPC.TL_channels_convertToGigagroup -> return TLRPC.TL_updates().also {
                it.date = currentTime
                it.chats.add(TLRPC.TL_channel().also { c -> c.id = request.channel?.channel_id ?: 0; c.megagroup = true; c.gigagroup = true })
            } to null
            // One may send as oneself or as a channel one owns (the channels of the account's dialogs it created).
            is TLRPC.TL_channels_getSendAs -> {
                val controller = org.sylelin.messenger.MessagesController.getInstance(account)
                val owned = controller.getAllDialogs().mapNotNull { if (it.id < 0) controller.getChat(-it.id) else null }
                    .filter { it.creator && it.broadcast }
                return TLRPC.TL_channels_sendAsPeers().also { answer ->
                    if (user != null) {
                        answer.users.add(user)
                        answer.peers.add(TLRPC.TL_sendAsPeer().also { it.peer = TLRPC.TL_peerUser().also { p -> p.user_id = user.id } })
                    }
                    for (channel in owned) {
                        answer.chats.add(channel)
                        answer.peers.add(TLRPC.TL_sendAsPeer().also { it.peer = TLRPC.TL_peerChannel().also { p -> p.channel_id = channel.id } })
                    }
                } to null
            }
            // A chat's full info, from the chats the account holds: the full info kept for it, else a plain one.
            is TLRPC.TL_channels_getFullChannel, is TLRPC.TL_messages_getFullChat -> {
                val id = (request as? TLRPC.TL_channels_getFullChannel)?.channel?.channel_id ?: (request as TLRPC.TL_messages_getFullChat).chat_id
                val controller = org.sylelin.messenger.MessagesController.getInstance(account)
                val chat = controller.getChat(id) ?: return null to error(400, "CHAT_ID_INVALID")
                return TLRPC.TL_messages_chatFull().also {
                    it.full_chat = controller.getChatFull(id) ?: (if (request is TLRPC.TL_messages_getFullChat) TLRPC.TL_chatFull() else TLRPC.TL_channelFull())
                        .also { full -> full.id = id; full.participants_count = chat.participants_count }
                    it.chats.add(chat)
                } to null
            }
            // A new group of the user and the users the request names, opened by a chat-created service message.
            is TLRPC.TL_messages_createChat -> {
                val members = (request.users.map { if (it is TLRPC.TL_inputUserSelf) user?.id ?: 0 else it.user_id } + (user?.id ?: 0)).filter { it != 0L }.distinct()
                val chat = TLRPC.TL_chat().also {
                    it.id = lastChatId.incrementAndGet()
                    it.title = request.title
                    it.participants_count = members.size
                    it.date = currentTime
                    it.creator = true
                }
                return createdChatUpdates(chat, TLRPC.TL_peerChat().also { p -> p.chat_id = chat.id }, user,
                    TLRPC.TL_messageActionChatCreate().also { a -> a.title = request.title; a.users.addAll(members) }) to null
            }
            // A new channel (or supergroup) of the user's under the request's title, keeping its description, opened by a channel-created service message.
            is TLRPC.TL_channels_createChannel -> {
                val channel = TLRPC.TL_channel().also {
                    it.id = lastChatId.incrementAndGet()
                    it.title = request.title
                    it.broadcast = request.broadcast
                    it.megagroup = request.megagroup
                    it.participants_count = 1
                    it.date = currentTime
                    it.creator = true
                }
                chatSettings.getOrPut(channel.id) { ChatSettings() }.about = request.about
                return createdChatUpdates(channel, TLRPC.TL_peerChannel().also { p -> p.channel_id = channel.id }, user,
                    TLRPC.TL_messageActionChannelCreate().also { a -> a.title = request.title }) to null
            }
            // The stand-in keeps no bot apps: a bot's app is the one under the short name asked for.
            is TLRPC.TL_messages_getBotApp -> {
                val name = request.app?.short_name ?: return null to error(400, "BOT_APP_INVALID")
                return TLRPC.TL_messages_botApp().also { it.app = TLRPC.TL_botApp().also { app ->
                    app.id = "${request.app.bot_id?.user_id}/$name".hashCode().toLong(); app.short_name = name; app.title = name } } to null
            }
            // An export's head holds "<date> - <name>: <text>" lines; a line saying a group was created
            // makes it a group's export under the quoted title, else a private chat's.
            is TLRPC.TL_messages_checkHistoryImport -> {
                val head = request.import_head.orEmpty()
                if (!Regex("^.+ - [^:\\n]+: ", RegexOption.MULTILINE).containsMatchIn(head)) return null to error(400, "IMPORT_FORMAT_UNRECOGNIZED")
                val group = Regex("created group \"([^\"]+)\"").find(head)?.groupValues?.get(1)
                return TLRPC.TL_messages_historyImportParsed().also { it.group = group != null; it.pm = group == null; it.title = group } to null
            }
            // The stand-in keeps no admin log: a channel has no recent actions.
            is TLRPC.TL_channels_getAdminLog -> return TLRPC.TL_channels_adminLogResults() to null
            is TLRPC.TL_help_getTermsOfServiceUpdate -> return (termsOfService?.let { terms ->
                TLRPC.TL_help_termsOfServiceUpdate().also { it.terms_of_service = terms }
            } ?: TLRPC.TL_help_termsOfServiceUpdateEmpty()) to null
            is org.sylelin.tgnet.tl.TL_account.getDefaultEmojiStatuses -> return org.sylelin.tgnet.tl.TL_account.TL_emojiStatuses().also { r ->
                // The server's custom emoji for each of the app's own emoji, under the emoji's code point.
                org.sylelin.ui.Components.EmojiView.DEFAULT_EMOJI.mapTo(r.statuses) { e -> TLRPC.TL_emojiStatus().also { it.document_id = e.codePointAt(0).toLong() } }
            } to null
            // The signed-in user wears the emoji status.
            is org.sylelin.tgnet.tl.TL_account.updateEmojiStatus -> { user?.emoji_status = request.emoji_status; return TLRPC.TL_boolTrue() to null }
            is TLRPC.TL_help_acceptTermsOfService -> {
                if (termsOfService?.id?.data == request.id?.data) termsOfService = null
                return TLRPC.TL_boolTrue() to null
            }
            // The stand-in keeps no passkeys.
            is org.sylelin.tgnet.tl.TL_account.getPasskeys -> return org.sylelin.tgnet.tl.TL_account.passkeys() to null
            // The premium promo offers one subscription period.
            is TLRPC.TL_help_getPremiumPromo -> return TLRPC.TL_help_premiumPromo().also {
                it.status_text = ""
                it.period_options.add(TLRPC.TL_premiumSubscriptionOption().also { o -> o.months = 12; o.currency = "USD"; o.amount = 2999 })
            } to null
            // The stand-in counts no views or reactions: each graph of a post has one point, now, at 0.
            is org.sylelin.tgnet.tl.TL_stats.TL_stats_getMessageStats -> return org.sylelin.tgnet.tl.TL_stats.TL_stats_messageStats().also {
                it.views_graph = statsGraph("Views")
                it.reactions_by_emotion_graph = statsGraph("Reactions")
            } to null
            is TLRPC.TL_messages_sendReaction -> return reactionsUpdate(request)
            // The payment service: an invoice message's form is computed from the invoice; a payment is
            // not made (the service answers so) unless a test's own call set [paymentsAccepted].
            is TLRPC.TL_payments_getPaymentForm -> return paymentForm(request.invoice)
            is TLRPC.TL_payments_sendPaymentForm -> return if (!paymentsAccepted) null to error(400, "PAYMENT_FAILED")
                else TLRPC.TL_payments_paymentResult().also { it.updates = TLRPC.TL_updates().also { u -> u.date = currentTime } } to null
            // Each forwarded message comes back under a new id; the stand-in keeps no messages, so the
            // copies carry only their forward header.
            is TLRPC.TL_messages_forwardMessages -> {
                if (request.id.isEmpty() || request.id.size != request.random_id.size) return null to error(400, "MESSAGE_IDS_EMPTY")
                val all = TLRPC.TL_updates().also { it.date = currentTime }
                for (randomId in request.random_id) {
                    val one = sentMessage(request.to_peer, randomId, "", null, null, user)
                    for (update in one.updates) update.message?.fwd_from = TLRPC.TL_messageFwdHeader().also { it.date = currentTime }
                    all.updates.addAll(one.updates)
                }
                if (user != null) all.users.add(user)
                return all to null
            }
        }
        for (candidate in plainAnswers()) {
            val reply = tryAnswer(request, candidate)
            if (reply != null) return reply to null
        }
        return null to error(400, "METHOD_NOT_AVAILABLE")
    }

    /**
     * The form of the invoice in message [invoice] names: its title, description and total as one price.
     * The stand-in keeps no messages, so it reads the invoice from the copy the account stored.
     */
    private fun paymentForm(invoice: TLRPC.InputInvoice?): Pair<TLObject?, TLRPC.TL_error?> {
        val input = invoice as? TLRPC.TL_inputInvoiceMessage ?: return null to error(400, "INVOICE_INVALID")
        val message = storedMessage(input.peer, input.msg_id)
        val media = message?.media as? TLRPC.TL_messageMediaInvoice ?: return null to error(400, "MESSAGE_ID_INVALID")
        return TLRPC.TL_payments_paymentForm().also {
            it.form_id = lastFormId.incrementAndGet()
            it.bot_id = message.from_id?.user_id ?: 0L
            it.title = media.title
            it.description = media.description
            it.invoice = TLRPC.TL_invoice().also { inv ->
                inv.currency = media.currency
                inv.prices.add(TLRPC.TL_labeledPrice().also { p -> p.label = media.title; p.amount = media.total_amount })
            }
            it.url = "https://payments.example/card/${it.form_id}"
        } to null
    }

    /**
     * The message with the user's reactions set to the request's (others' counts kept), sent back as
     * the message's edit update. The stand-in keeps no messages, so it starts from the account's copy.
     */
    private fun reactionsUpdate(request: TLRPC.TL_messages_sendReaction): Pair<TLObject?, TLRPC.TL_error?> {
        val message = storedMessage(request.peer, request.msg_id) ?: return null to error(400, "MESSAGE_ID_INVALID")
        val reactions = message.reactions ?: TLRPC.TL_messageReactions()
        for (count in reactions.results) if (count.chosen) { count.chosen = false; count.count-- }
        request.reaction.forEachIndexed { order, wanted ->
            val count = reactions.results.firstOrNull { it.reaction?.emoticon == wanted.emoticon && it.reaction?.document_id == wanted.document_id }
                ?: TLRPC.TL_reactionCount().also { it.reaction = wanted; reactions.results.add(it) }
            count.count++
            count.chosen = true
            count.chosen_order = order
        }
        reactions.results.removeAll { it.count <= 0 }
        message.reactions = reactions
        return TLRPC.TL_updates().also {
            it.date = currentTime
            it.updates.add(TLRPC.TL_updateEditMessage().also { u -> u.message = message; u.pts = pts.incrementAndGet(); u.pts_count = 1 })
        } to null
    }

    /** Message [messageId] of the chat [peer] names, as the account stored it (the server's copy it was sent). */
    private fun storedMessage(peer: TLRPC.InputPeer?, messageId: Int): TLRPC.Message? {
        val dialogId = when (peer) {
            is TLRPC.TL_inputPeerUser -> peer.user_id
            is TLRPC.TL_inputPeerChat -> -peer.chat_id
            is TLRPC.TL_inputPeerChannel -> -peer.channel_id
            is TLRPC.TL_inputPeerSelf -> (currentUser ?: savedUser())?.id ?: return null
            else -> return null
        }
        val storage = MessagesStorage.getInstance(account)
        return storage.sync { storage.messageQueries.getMessageInternal(dialogId, messageId) }
    }

    /**
     * A part of a stored document or photo (a photo's sizes are all its one stored file); a file the
     * servers keep on a CDN answers with a redirect there.
     */
    private fun getFile(request: TLRPC.TL_upload_getFile): Pair<TLObject?, TLRPC.TL_error?> {
        val location = request.location.takeIf { it is TLRPC.TL_inputDocumentFileLocation || it is TLRPC.TL_inputPhotoFileLocation }
            ?: return null to error(400, "LOCATION_INVALID")
        val bytes = files[location.id] ?: return null to error(400, "FILE_ID_INVALID")
        if (request.limit <= 0 || request.limit > 1024 * 1024 || request.offset % 1024 != 0L) return null to error(400, "LIMIT_INVALID")
        if (request.cdn_supported && location.id in onCdn) {
            val token = ByteArray(16).also { Utilities.random.nextBytes(it) }
            val file = CdnFile(bytes, ByteArray(32).also { Utilities.random.nextBytes(it) },
                ByteArray(16).also { Utilities.random.nextBytes(it) })
            cdnFiles[tokenKey(token)] = file
            return TLRPC.TL_upload_fileCdnRedirect().also {
                it.dc_id = CDN_DATACENTER
                it.file_token = token
                it.encryption_key = file.key
                it.encryption_iv = file.iv.copyOf()
            } to null
        }
        val part = slice(bytes, request.offset, request.limit) ?: return null to error(400, "OFFSET_INVALID")
        return TLRPC.TL_upload_file().also {
            it.type = TLRPC.TL_storage_filePartial()
            it.mtime = currentTime
            it.bytes = part
        } to null
    }

    private fun slice(bytes: ByteArray, offset: Long, limit: Int): ByteArray? =
        if (offset < 0 || offset > bytes.size) null
        else bytes.copyOfRange(offset.toInt(), Math.min(bytes.size.toLong(), offset + limit).toInt())

    private fun tokenKey(token: ByteArray?) = token?.joinToString("") { "%02x".format(it) } ?: ""

    /** The session kept from an earlier run: the signed-in user the account's config holds. */
    private fun savedUser(): TLRPC.User? =
        if (account in 0 until UserConfig.MAX_ACCOUNT_COUNT) UserConfig.getInstance(account).currentUser?.also { currentUser = it } else null

    /** The highest message id the account holds (sent ids go on after it, across restarts); none without the app. */
    /** The answer that creates [chat] (in [peer]) by [user]: the chat and its service message with [action]. */
    private fun createdChatUpdates(chat: TLRPC.Chat, peer: TLRPC.Peer, user: TLRPC.User?, action: TLRPC.MessageAction): TLRPC.TL_updates {
        val stored = storedMaxMessageId()
        val created = TLRPC.TL_messageService().also {
            it.id = lastMessageId.updateAndGet { last -> maxOf(last, stored) + 1 }
            it.date = currentTime
            it.out = true
            it.peer_id = peer
            it.from_id = TLRPC.TL_peerUser().also { p -> p.user_id = user?.id ?: 0 }
            it.action = action
        }
        val update = if (peer is TLRPC.TL_peerChannel) TLRPC.TL_updateNewChannelMessage() else TLRPC.TL_updateNewMessage()
        update.message = created
        update.pts = pts.incrementAndGet()
        update.pts_count = 1
        return TLRPC.TL_updates().also {
            it.date = currentTime
            it.chats.add(chat)
            if (user != null) it.users.add(user)
            it.updates.add(update)
        }
    }

    private fun storedMaxMessageId(): Int =
        if (ApplicationLoader.applicationContextOrNull() != null && account in 0 until UserConfig.MAX_ACCOUNT_COUNT) {
            MessagesStorage.getInstance(account).getMaxMessageIdSync()
        } else 0

    /** A one-line chart graph holding a single point at the current time with the value 0. */
    private fun statsGraph(name: String) = org.sylelin.tgnet.tl.TL_stats.StatsGraph().also {
        it.json = TLRPC.TL_dataJSON().also { j ->
            j.data = "{\"columns\":[[\"x\",${System.currentTimeMillis()}],[\"y0\",0]],\"types\":{\"x\":\"x\",\"y0\":\"line\"}," +
                "\"names\":{\"y0\":\"$name\"},\"colors\":{\"y0\":\"#3497ED\"}}"
        }
    }

    /** The echo of a sent message under a new id, as the updates the server would send back. */
    private fun sentMessage(
        peer: TLRPC.InputPeer?, randomId: Long, text: String?, entities: ArrayList<TLRPC.MessageEntity>?,
        media: TLRPC.MessageMedia?, user: TLRPC.User?, replyTo: TLRPC.InputReplyTo? = null, sendAs: TLRPC.InputPeer? = null
    ): TLRPC.Updates {
        val message = TLRPC.TL_message()
        val stored = storedMaxMessageId()
        message.id = lastMessageId.updateAndGet { maxOf(it, stored) + 1 }
        message.date = currentTime
        message.out = true
        message.message = text ?: ""
        if (entities != null) message.entities = entities
        message.media = media
        message.peer_id = when (peer) {
            is TLRPC.TL_inputPeerChannel -> TLRPC.TL_peerChannel().also { it.channel_id = peer.channel_id }
            is TLRPC.TL_inputPeerChat -> TLRPC.TL_peerChat().also { it.chat_id = peer.chat_id }
            is TLRPC.TL_inputPeerUser -> TLRPC.TL_peerUser().also { it.user_id = peer.user_id }
            else -> TLRPC.TL_peerUser().also { it.user_id = user?.id ?: 0 }
        }
        // Sent as a channel (send_as), the message comes from that channel.
        message.from_id = (sendAs as? TLRPC.TL_inputPeerChannel)?.let { s -> TLRPC.TL_peerChannel().also { it.channel_id = s.channel_id } }
            ?: TLRPC.TL_peerUser().also { it.user_id = user?.id ?: 0 }
        // The answer keeps the message it answers and, in a forum, its topic.
        if (replyTo is TLRPC.TL_inputReplyToMessage) message.reply_to = TLRPC.TL_messageReplyHeader().also {
            it.reply_to_msg_id = replyTo.reply_to_msg_id
            it.reply_to_top_id = replyTo.top_msg_id
            it.forum_topic = replyTo.top_msg_id != 0
        }
        val updates = TLRPC.TL_updates()
        updates.date = message.date
        updates.updates.add(TLRPC.TL_updateMessageID().also { it.id = message.id; it.random_id = randomId })
        val update = if (peer is TLRPC.TL_inputPeerChannel) TLRPC.TL_updateNewChannelMessage() else TLRPC.TL_updateNewMessage()
        update.message = message
        update.pts = pts.incrementAndGet()
        update.pts_count = 1
        updates.updates.add(update)
        if (user != null) updates.users.add(user)
        return updates
    }

    /** The plainest answers of the common answer types: true, an empty list, no updates, nothing affected. */
    private fun plainAnswers(): List<TLObject> = listOf(
        TLRPC.TL_boolTrue(),
        Vector(),
        TLRPC.TL_updates().also { it.date = currentTime },
        TLRPC.TL_messages_affectedMessages().also { it.pts = pts.get() }
    )

    /** Reads [candidate]'s bytes as the answer to [request]; null when the request answers with another type. */
    private fun tryAnswer(request: TLObject, candidate: TLObject): TLObject? {
        val data = SerializedData(candidate.objectSize)
        candidate.serializeToStream(data)
        val stream = SerializedData(data.toByteArray())
        return try {
            request.deserializeResponse(stream, stream.readInt32(false), false)
        } catch (e: RuntimeException) {
            null
        }
    }

    companion object {
        const val RequestFlagEnableUnauthorized = 1
        const val RequestFlagFailOnServerErrors = 2
        const val RequestFlagCanCompress = 4
        const val RequestFlagWithoutLogin = 8
        const val RequestFlagTryDifferentDc = 16
        const val RequestFlagForceDownload = 32
        const val RequestFlagInvokeAfter = 64
        const val RequestFlagNeedQuickAck = 128

        const val ConnectionTypeGeneric = 1
        const val ConnectionTypeDownload = 2
        const val ConnectionTypeUpload = 4
        const val ConnectionTypePush = 8

        const val DEFAULT_DATACENTER = 1

        /** The device a connection presents as while LoginParams.deviceSpoof is on. */
        const val SPOOF_MODEL = "Desktop"
        const val SPOOF_SYSTEM = "Windows 10"

        private val instances = ConcurrentHashMap<Int, ConnectionsManager>()

        /** Whether the payment service makes payments; it does not, unless a test's own call sets this. */
        @Volatile
        @JvmStatic
        var paymentsAccepted = false
        private val lastFormId = java.util.concurrent.atomic.AtomicLong(0)

        private class CdnFile(val bytes: ByteArray, val key: ByteArray, val iv: ByteArray)

        private const val CDN_DATACENTER = 203
        private const val CDN_HASH_CHUNK = 128 * 1024L
        private val lastFileId = java.util.concurrent.atomic.AtomicLong(1000)
        /** The servers' file store: the documents' and photos' bytes by their id. */
        private val files = ConcurrentHashMap<Long, ByteArray>()
        /** Documents the servers hand out through a CDN, and the CDN's files by token. */
        private val onCdn: MutableSet<Long> = ConcurrentHashMap.newKeySet()
        private val cdnFiles = ConcurrentHashMap<String, CdnFile>()

        /**
         * Puts [bytes] in the servers' file store (a file another user sent) and returns the
         * document (or photo) id it is served under; [cdn] has it served through a CDN.
         */
        @JvmStatic
        @JvmOverloads
        fun storeFile(bytes: ByteArray, cdn: Boolean = false): Long {
            val id = lastFileId.incrementAndGet()
            files[id] = bytes
            if (cdn) onCdn.add(id)
            return id
        }

        @JvmStatic
        fun getInstance(num: Int): ConnectionsManager = instances.getOrPut(num) { ConnectionsManager(num) }
    }
}
