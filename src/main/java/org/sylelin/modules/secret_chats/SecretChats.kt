/*
 * Gives Java callers static entry points for secret-chat work and forwards each one to a
 * SecretChatsFeature fetched from ModuleManager under the key "secret_chats". No feature reference
 * is cached: every call does a fresh lookup through facade(), so availability is decided at call
 * time. When no feature is found, most calls do nothing and getters return null or 0. The two
 * perform-send methods instead mark their messages as failed so they do not stay pending. Nullable
 * chat and context arguments are screened here, because the interface takes them as non-null.
 */
package org.sylelin.modules.secret_chats

import android.content.Context
import android.graphics.drawable.Drawable
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.MessagesStorage
import org.sylelin.messenger.NotificationCenter
import org.sylelin.messenger.SendMessagesHelper
import org.sylelin.modules.ModuleManager
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.tl.TL_update
import org.sylelin.ui.ActionBar.AlertDialog
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.Theme

object SecretChats {
    /**
     * Null when the lookup returns nothing or an object that is not a SecretChatsFeature, since
     * as? turns a failed cast into null.
     */
    @JvmStatic
    fun facade(): SecretChatsFeature? {
        return ModuleManager.facade("secret_chats", SecretChatsFeature::class.java) as? SecretChatsFeature
    }

    /**
     * Does a full lookup on each read; a true result does not keep the feature for later calls.
     */
    @JvmStatic
    val isAvailable: Boolean
        get() = facade() != null

    /**
     * Falls back to 0 when no feature is present, so callers see layer 0 rather than an error.
     */
    @JvmStatic
    val currentLayer: Int
        get() = facade()?.currentLayer ?: 0

    @JvmStatic
    fun cleanup(currentAccount: Int) {
        facade()?.cleanup(currentAccount)
    }

    /**
     * Null here can mean either no feature or a null result from the feature; callers cannot tell
     * which.
     */
    @JvmStatic
    fun decryptMessages(currentAccount: Int, message: TLRPC.EncryptedMessage): ArrayList<TLRPC.Message>? {
        return facade()?.decryptMessages(currentAccount, message)
    }

    @JvmStatic
    fun processUpdateEncryption(
        currentAccount: Int,
        encryption: TL_update.TL_updateEncryption,
        usersDict: Map<Int, TLRPC.User>
    ) {
        facade()?.processUpdateEncryption(currentAccount, encryption, usersDict)
    }

    @JvmStatic
    fun processPendingEncryptedMessages(currentAccount: Int) {
        facade()?.processPendingEncryptedMessages(currentAccount)
    }

    @JvmStatic
    fun sendReadMessages(
        currentAccount: Int,
        chat: TLRPC.EncryptedChat?,
        messages: ArrayList<out TLRPC.Message?>,
        message: TLRPC.Message
    ) {
        // The interface takes a non-null chat, so a null chat ends the call here before any
        // lookup.
        if (chat == null) {
            return
        }
        facade()?.sendReadMessages(currentAccount, chat, messages, message)
    }

    @JvmStatic
    fun sendDeleteMessages(
        currentAccount: Int,
        chat: TLRPC.EncryptedChat?,
        random_ids: ArrayList<out Long?>,
        message: TLRPC.Message
    ) {
        // Same null-chat guard as the other send wrappers; nothing is forwarded when chat is null.
        if (chat == null) {
            return
        }
        facade()?.sendDeleteMessages(currentAccount, chat, random_ids, message)
    }

    @JvmStatic
    fun sendClearHistory(currentAccount: Int, chat: TLRPC.EncryptedChat?, message: TLRPC.Message) {
        if (chat == null) {
            return
        }
        facade()?.sendClearHistory(currentAccount, chat, message)
    }

    @JvmStatic
    fun sendTtlMessage(currentAccount: Int, chat: TLRPC.EncryptedChat?, message: TLRPC.Message) {
        if (chat == null) {
            return
        }
        facade()?.sendTtlMessage(currentAccount, chat, message)
    }

    @JvmStatic
    fun sendScreenshotMessage(
        currentAccount: Int,
        chat: TLRPC.EncryptedChat?,
        messages: ArrayList<out TLRPC.Message?>,
        message: TLRPC.Message
    ) {
        if (chat == null) {
            return
        }
        facade()?.sendScreenshotMessage(currentAccount, chat, messages, message)
    }

    @JvmStatic
    fun sendNotifyLayerMessage(
        currentAccount: Int,
        chat: TLRPC.EncryptedChat?,
        message: TLRPC.Message
    ) {
        if (chat == null) {
            return
        }
        facade()?.sendNotifyLayerMessage(currentAccount, chat, message)
    }

    /**
     * day and hour are forwarded unchanged; no range is checked here.
     */
    @JvmStatic
    fun sendResendMessage(
        currentAccount: Int,
        chat: TLRPC.EncryptedChat?,
        day: Int,
        hour: Int,
        message: TLRPC.Message
    ) {
        if (chat == null) {
            return
        }
        facade()?.sendResendMessage(currentAccount, chat, day, hour, message)
    }

    @JvmStatic
    fun sendRequestKeyMessage(
        currentAccount: Int,
        chat: TLRPC.EncryptedChat?,
        message: TLRPC.Message
    ) {
        if (chat == null) {
            return
        }
        facade()?.sendRequestKeyMessage(currentAccount, chat, message)
    }

    @JvmStatic
    fun sendAcceptKeyMessage(
        currentAccount: Int,
        chat: TLRPC.EncryptedChat?,
        message: TLRPC.Message
    ) {
        if (chat == null) {
            return
        }
        facade()?.sendAcceptKeyMessage(currentAccount, chat, message)
    }

    @JvmStatic
    fun sendCommitKeyMessage(
        currentAccount: Int,
        chat: TLRPC.EncryptedChat?,
        message: TLRPC.Message
    ) {
        if (chat == null) {
            return
        }
        facade()?.sendCommitKeyMessage(currentAccount, chat, message)
    }

    @JvmStatic
    fun sendAbortKeyMessage(
        currentAccount: Int,
        chat: TLRPC.EncryptedChat?,
        message: TLRPC.Message,
        dialogId: Long
    ) {
        if (chat == null) {
            return
        }
        facade()?.sendAbortKeyMessage(currentAccount, chat, message, dialogId)
    }

    @JvmStatic
    fun sendNoopMessage(
        currentAccount: Int,
        chat: TLRPC.EncryptedChat?,
        message: TLRPC.Message
    ) {
        if (chat == null) {
            return
        }
        facade()?.sendNoopMessage(currentAccount, chat, message)
    }

    /**
     * Unlike the plain send wrappers, chat is non-null here, and a missing feature is not silent:
     * the message is marked as failed.
     */
    @JvmStatic
    fun performSendEncryptedRequest(
        currentAccount: Int,
        req: TLRPC.DecryptedMessage,
        message: TLRPC.Message,
        chat: TLRPC.EncryptedChat,
        file: TLRPC.InputEncryptedFile?,
        originalPath: String?,
        obj: MessageObject?
    ) {
        val feature = facade()
        // Without a feature the request is not forwarded, so the message is failed locally instead
        // of being dropped.
        if (feature == null) {
            markSendError(currentAccount, message)
            return
        }
        feature.performSendEncryptedRequest(currentAccount, req, message, chat, file, originalPath, obj)
    }

    @JvmStatic
    fun performSendEncryptedMultiMediaRequest(
        currentAccount: Int,
        req: TLRPC.TL_messages_sendEncryptedMultiMedia,
        messages: ArrayList<TLRPC.Message>,
        chat: TLRPC.EncryptedChat,
        encryptedFiles: ArrayList<out TLRPC.InputEncryptedFile?>,
        originalPaths: ArrayList<String?>
    ) {
        val feature = facade()
        if (feature == null) {
            // Each message in the list is failed on its own, and an empty list leaves nothing to
            // do; req, encryptedFiles and originalPaths go unused on this path.
            for (message in messages) {
                markSendError(currentAccount, message)
            }
            return
        }
        feature.performSendEncryptedMultiMediaRequest(
            currentAccount,
            req,
            messages,
            chat,
            encryptedFiles,
            originalPaths
        )
    }

    @JvmStatic
    fun declineSecretChat(
        currentAccount: Int,
        requestId: Int,
        revoke: Boolean,
        chatId: Long
    ) {
        facade()?.declineSecretChat(currentAccount, requestId, revoke, chatId)
    }

    /**
     * activity may be null and is passed through as is.
     */
    @JvmStatic
    fun startSecretChat(currentAccount: Int, activity: android.content.Context?, user: TLRPC.User) {
        facade()?.startSecretChat(currentAccount, activity, user)
    }

    /**
     * Null when no feature is present or the feature supplies no fragment.
     */
    @JvmStatic
    fun createEncryptionKeyFragment(dialogId: Long): BaseFragment? {
        return facade()?.createEncryptionKeyFragment(dialogId)
    }

    @JvmStatic
    fun encryptionKeyDrawable(chat: TLRPC.EncryptedChat): Drawable? {
        return facade()?.encryptionKeyDrawable(chat)
    }

    @JvmStatic
    fun createTtlAlert(
        currentAccount: Int,
        context: Context?,
        chat: TLRPC.EncryptedChat?,
        resourcesProvider: Theme.ResourcesProvider?
    ): AlertDialog.Builder? {
        // The interface needs both context and chat non-null, so either one missing yields null,
        // as does a missing feature.
        if (context == null || chat == null) {
            return null
        }
        return facade()?.createTtlAlert(currentAccount, context, chat, resourcesProvider)
    }

    /**
     * Marks one message as failed: storage is updated on the calling thread, then in-memory state
     * and listeners are updated on the UI thread.
     */
    private fun markSendError(currentAccount: Int, message: TLRPC.Message) {
        MessagesStorage.getInstance(currentAccount).markMessageAsSendError(message, 0)
        // The block is handed to the UI thread, so the storage call above is issued before any of
        // these steps.
        AndroidUtilities.runOnUIThread {
            // 2 = send error
            message.send_state = 2
            // Listeners get the message id with messageSendError after send_state is already set,
            // so a listener reading the message sees the failed state.
            NotificationCenter.getInstance(currentAccount).postNotificationName(
                NotificationCenter.messageSendError,
                message.id
            )
            // Both helper calls take the message id and run after the notification, in this order.
            SendMessagesHelper.getInstance(currentAccount).processSentMessage(message.id)
            SendMessagesHelper.getInstance(currentAccount)
                .removeFromSendingMessages(message.id, false)
        }
    }
}
