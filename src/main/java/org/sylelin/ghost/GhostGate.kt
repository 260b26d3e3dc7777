package org.sylelin.ghost

import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.DialogObject
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.MessagesStorage
import org.sylelin.messenger.NotificationCenter
import org.sylelin.modules.privacy.HeliRequestBypass
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.RequestDelegate
import org.sylelin.tgnet.TLObject
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.tl.TL_account

/**
 * The engine of ghost mode.
 *
 * Every request Telegram is asked to send passes through [decide]: the gate either lets it
 * through untouched, rewrites it (send-without-sound, offline status), drops it (disable-ads,
 * blocked reads), or answers it locally (faking the server's ack for a suppressed
 * set-typing) — so the server never hears about it. Returning null means "not our
 * business"; the caller sends the original request exactly as before.
 */
object GhostGate {

    enum class Action { SEND, DROP, FAKE_ACK }

    class Decision(
        @JvmField val action: Action,
        /** The request to actually send. null = send the original untouched. */
        @JvmField val transform: TLObject? = null,
        /** Answer handed to the completion callback instead of a server response. */
        @JvmField val fakeResponse: TLObject? = null,
        /** Mark this read ourselves once the sent request's answer arrives. */
        @JvmField val markRead: ReadTarget? = null,
        /** Go offline as soon as the sent request's answer arrives. */
        @JvmField val goOfflineAfterSend: Boolean = false,
        /** Show the story ghost alert for the dropped story read. */
        @JvmField val storyAlert: Boolean = false
    )

    /** @param messageId null = read everything currently in the dialog. */
    class ReadTarget(@JvmField val dialogId: Long, @JvmField val messageId: Int?)

    @JvmStatic
    fun decide(account: Int, request: TLObject): Decision? {
        return decide(GhostConfig, account, request) {
            ConnectionsManager.getInstance(account).currentTime
        }
    }

    /** [now] is lazy so the disable-ads fake expiry costs a ConnectionsManager call only
     *  when that rule actually fires. */
    fun decide(
        policy: GhostPolicy, account: Int, request: TLObject, now: () -> Int
    ): Decision? {
        // Requests already wrapped in the bypass are sent unwrapped and skip every rule below.
        // This is how the gate's own read and offline packets avoid being dropped again.
        if (request is HeliRequestBypass) return Decision(Action.SEND, request.wrapped)
        val active = policy.isGhostActive(account)
        val disableAds = policy.disableAds()
        // With both features off, null keeps the caller on its unchanged path.
        if (!active && !disableAds) return null

        if (disableAds && request is TLRPC.TL_help_getPromoData) {
            val promo = TLRPC.TL_help_promoDataEmpty()
            // 60*60*24*365 = 31,536,000 seconds added to the current server time.
            promo.expires = now() + 60 * 60 * 24 * 365 // stop asking for a year
            return Decision(Action.DROP, fakeResponse = promo)
        }

        // Send-without-sound mode silences outgoing messages. It is independent of ghost
        // activity — it is its own setting — but rides along in one pass.
        var transform = if (policy.sendWithoutSoundMode(account) == 1) {
            // silenceSend sets the flag on the request object itself, so transform is either that
            // same object or null.
            silenceSend(request)
        } else null
        // Without ghost mode, only the silenced send, if any, is sent in place of the original.
        if (!active) return if (transform != null) Decision(Action.SEND, transform) else null

        if (GhostRequestClassifier.isSetTypingRequest(request)) {
            val dialogId = GhostRequestClassifier.getDialogIdFromTypingReq(request)
            val exclusion = policy.typingExclusion(account, dialogId)
            if (policy.sendTypingPackets(account)) {
                // Typing packets are on globally, but this chat is blocked. With no callback
                // answer, nothing is faked.
                if (exclusion == 1) return Decision(Action.DROP) // blocked: never sent at all
            } else if (exclusion != 2) {
                // Do not tell the server we typed, but still answer it, so the UI never waits.
                return Decision(Action.FAKE_ACK)
            }
            // exclusion == 2: server typing indicators are allowed for this chat.
        }
        // This object may replace a silenced transform. updateStatus is never silenced, so nothing
        // is lost.
        if (request is TL_account.updateStatus && hidesOwnOnline(policy, account)) {
            transform = request
            // The request is changed in place, so the original and the transform hold the same
            // offline flag.
            request.offline = true
        }

        if (GhostRequestClassifier.isReadMessageRequest(request)) {
            val dialogId = GhostRequestClassifier.getDialogIdFromReadReq(request)
            val exclusion = policy.readExclusion(account, dialogId)
            // Per-chat override: an included chat keeps sending real read receipts even when
            // "send read-message packets" is off.
            if (policy.sendReadMessagePackets(account)) {
                if (exclusion == 1) return Decision(Action.DROP)
            } else if (exclusion != 2) {
                // Reads are off globally, and this chat is not in the included list (exclusion 2).
                return Decision(Action.DROP)
            }
        }
        if (!policy.sendReadStoryPackets(account)
            && GhostRequestClassifier.isReadStoryRequest(request)) {
            // A dropped story read gets no fake answer. The alert flag only tells the caller to
            // show the story alert.
            return Decision(
                Action.DROP, storyAlert = policy.storyGhostAlert(account)
            )
        }

        // When reads stay local, our own message, reaction or poll vote marks the chat read
        // on the server once it has been sent.
        var markRead: ReadTarget? = null
        // Only in effect while read packets are off. When they are on, the server already hears
        // the chat's reads.
        if (!policy.sendReadMessagePackets(account)
            && policy.markReadAfterAction(account)) {
            val peer = GhostRequestClassifier.extractPeer(request)
            if (peer != null && (GhostRequestClassifier.isSendMessageRequest(request)
                        || GhostRequestClassifier.isSendReactionRequest(request)
                        || GhostRequestClassifier.isSendPollRequest(request))) {
                // A null message id makes markReadOnServer read up to the newest message stored
                // for the dialog.
                markRead = ReadTarget(
                    GhostRequestClassifier.getDialogId(peer),
                    GhostRequestClassifier.getMessageId(request)
                )
            }
        }

        // Go back offline after an action that reveals us as online.
        val goOffline = policy.sendOfflineAfterOnline(account)
            && GhostRequestClassifier.isOnlineRevealingAction(
            request, policy.markReadAfterAction(account)
        )
        // transform may still be null here, which means the original request is sent.
        return Decision(
            Action.SEND, transform = transform,
            markRead = markRead, goOfflineAfterSend = goOffline
        )
    }

    /** True when outgoing online status must be hidden. */
    fun hidesOwnOnline(policy: GhostPolicy, account: Int): Boolean =
        policy.isGhostActive(account) && !policy.sendOnlinePackets(account)

    @JvmStatic
    fun hidesOwnOnline(account: Int): Boolean = hidesOwnOnline(GhostConfig, account)

    /**
     * Returns null for every request type that has no silent flag, so unrelated requests keep
     * transform null.
     */
    private fun silenceSend(request: TLObject): TLObject? {
        when (request) {
            is TLRPC.TL_messages_sendMessage -> request.silent = true
            is TLRPC.TL_messages_sendMedia -> request.silent = true
            is TLRPC.TL_messages_sendMultiMedia -> request.silent = true
            is TLRPC.TL_messages_forwardMessages -> request.silent = true
            is TLRPC.TL_messages_sendInlineBotResult -> request.silent = true
            else -> return null
        }
        return request
    }

    /**
     * Wraps a request's completion callback so a deferred action runs once the packet it asked
     * for has been answered.
     *
     * Returns [delegate] unchanged when there is nothing to defer, so the common path builds
     * no extra object.
     */
    @JvmStatic
    fun wrapOnComplete(
        account: Int, decision: Decision, delegate: RequestDelegate?
    ): RequestDelegate? {
        val markRead = decision.markRead
        val goOffline = decision.goOfflineAfterSend
        // Nothing to defer, so the caller's delegate, which may be null, is used as-is.
        if (markRead == null && !goOffline) return delegate
        return RequestDelegate { response: TLObject?, error: TLRPC.TL_error? ->
            delegate?.run(response, error)
            if (markRead != null) markReadOnServer(account, markRead)
            if (goOffline) sendOfflinePacket(account)
        }
    }

    private fun markReadOnServer(account: Int, target: ReadTarget) {
        val dialogId = target.dialogId
        // Encrypted dialogs have no readHistory request here, so they are never marked read on the
        // server.
        if (DialogObject.isEncryptedDialog(dialogId)) return

        val messageId = target.messageId
        if (messageId != null) {
            sendReadHistory(account, dialogId, messageId)
            return
        }
        // No message id known — read up to the newest one stored for the dialog.
        MessagesStorage.getInstance(account)
            .getDialogMaxMessageId(dialogId) { lastId ->
                sendReadHistory(account, dialogId, lastId)
            }
    }

    /**
     * True when this chat's reads must be kept off the server: ghost mode on, the global
     * read-message packets off, and not in the included list.
     */
    @JvmStatic
    fun isLocalRead(account: Int, dialogId: Long): Boolean {
        // Encrypted and zero dialogs never hold a local read, matching GhostLocalRead.valid.
        if (dialogId == 0L || DialogObject.isEncryptedDialog(dialogId)) return false
        if (!GhostConfig.isGhostActive(account)) return false
        if (GhostConfig.sendReadMessagePackets(account)) return false
        return GhostConfig.readExclusion(account, dialogId) != 2
    }

    /** Pushes a read of the whole dialog to the server with no ghost guard. */
    @JvmStatic
    fun sendReadOnServer(account: Int, dialogId: Long) {
        markReadOnServer(account, ReadTarget(dialogId, null))
    }

    /** Pushes a read up to [messageId] to the server, bypassing every ghost guard. */
    @JvmStatic
    fun sendReadOnServer(account: Int, dialogId: Long, messageId: Int) {
        markReadOnServer(account, ReadTarget(dialogId, messageId))
    }

    private fun sendReadHistory(account: Int, dialogId: Long, maxId: Int) {
        val messagesController = MessagesController.getInstance(account)
        // No input peer for this dialog means nothing can be sent, and the local marker is left
        // untouched.
        val peer = messagesController.getInputPeer(dialogId) ?: return
        val req: TLObject
        if (peer is TLRPC.TL_inputPeerChannel) {
            req = TLRPC.TL_channels_readHistory().apply {
                // Channel dialog ids are negative, so the channel id is the negated dialog id.
                channel = messagesController.getInputChannel(-dialogId)
                max_id = maxId
            }
        } else {
            req = TLRPC.TL_messages_readHistory().apply {
                this.peer = peer
                max_id = maxId
            }
        }
        // Advance the local-read marker and refresh the dialog when it changed.
        if (GhostLocalRead.serverRead(account, dialogId, maxId)) notifyServerRead(account, dialogId)
        // Wrapped in the bypass so decide sends it even though this chat's reads are kept local.
        ConnectionsManager.getInstance(account).sendRequest(HeliRequestBypass(req), null)
    }

    /**
     * Drops the local-read marker of a chat whose reads go to the server again, and
     * refreshes its read state when there was one.
     */
    @JvmStatic
    fun onReadTask(account: Int, dialogId: Long) {
        // While the chat still reads locally, its marker must stay.
        if (isLocalRead(account, dialogId)) return
        if (GhostLocalRead.clearDialog(account, dialogId)) notifyServerRead(account, dialogId)
    }

    /** Tells the UI that this chat's ghost read state changed. */
    private fun notifyServerRead(account: Int, dialogId: Long) {
        // Posted on the UI thread because observers touch views. Callers such as the storage
        // callback may run elsewhere.
        AndroidUtilities.runOnUIThread {
            NotificationCenter.getInstance(account).postNotificationName(
                NotificationCenter.ghostReadStateChanged, dialogId
            )
        }
    }

    /**
     * Wrapped in the bypass so this offline packet is not rewritten or dropped by decide.
     */
    private fun sendOfflinePacket(account: Int) {
        val req = TL_account.updateStatus()
        req.offline = true
        ConnectionsManager.getInstance(account).sendRequest(HeliRequestBypass(req), null)
    }
}
