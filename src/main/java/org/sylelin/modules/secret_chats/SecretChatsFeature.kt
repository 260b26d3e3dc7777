/*
 * Declares the operations a secret-chat module supplies, which SecretChats reaches through
 * ModuleManager. Chat and context parameters are non-null here because the wrapper drops null ones
 * before forwarding, while activity, file, originalPath and obj stay nullable. Members cover
 * decryption and update handling, service-message sends, request sending, and chat UI pieces.
 */
package org.sylelin.modules.secret_chats

import android.content.Context
import android.graphics.drawable.Drawable
import org.sylelin.messenger.MessageObject
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.tl.TL_update
import org.sylelin.ui.ActionBar.AlertDialog
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.Theme

interface SecretChatsFeature {
    /**
     * Read through SecretChats, which reports 0 when no implementation is found.
     */
    val currentLayer: Int

    fun cleanup(currentAccount: Int)

    /**
     * A null return reaches SecretChats callers unchanged, where it looks the same as having no
     * implementation.
     */
    fun decryptMessages(currentAccount: Int, message: TLRPC.EncryptedMessage): ArrayList<TLRPC.Message>?

    fun processUpdateEncryption(
        currentAccount: Int,
        encryption: TL_update.TL_updateEncryption,
        usersDict: Map<Int, TLRPC.User>
    )

    fun processPendingEncryptedMessages(currentAccount: Int)

    /**
     * Each send method receives a chat the wrapper has already checked for null.
     */
    fun sendReadMessages(
        currentAccount: Int,
        chat: TLRPC.EncryptedChat,
        messages: ArrayList<out TLRPC.Message?>,
        message: TLRPC.Message
    )

    fun sendDeleteMessages(
        currentAccount: Int,
        chat: TLRPC.EncryptedChat,
        random_ids: ArrayList<out Long?>,
        message: TLRPC.Message
    )

    fun sendClearHistory(currentAccount: Int, chat: TLRPC.EncryptedChat, message: TLRPC.Message)

    fun sendTtlMessage(currentAccount: Int, chat: TLRPC.EncryptedChat, message: TLRPC.Message)

    fun sendScreenshotMessage(
        currentAccount: Int,
        chat: TLRPC.EncryptedChat,
        messages: ArrayList<out TLRPC.Message?>,
        message: TLRPC.Message
    )

    fun sendNotifyLayerMessage(currentAccount: Int, chat: TLRPC.EncryptedChat, message: TLRPC.Message)

    fun sendResendMessage(
        currentAccount: Int,
        chat: TLRPC.EncryptedChat,
        day: Int,
        hour: Int,
        message: TLRPC.Message
    )

    fun sendRequestKeyMessage(currentAccount: Int, chat: TLRPC.EncryptedChat, message: TLRPC.Message)

    fun sendAcceptKeyMessage(currentAccount: Int, chat: TLRPC.EncryptedChat, message: TLRPC.Message)

    fun sendCommitKeyMessage(currentAccount: Int, chat: TLRPC.EncryptedChat, message: TLRPC.Message)

    fun sendAbortKeyMessage(currentAccount: Int, chat: TLRPC.EncryptedChat, message: TLRPC.Message, dialogId: Long)

    fun sendNoopMessage(currentAccount: Int, chat: TLRPC.EncryptedChat, message: TLRPC.Message)

    /**
     * SecretChats calls this only after finding an implementation; without one it marks message as
     * failed itself.
     */
    fun performSendEncryptedRequest(
        currentAccount: Int,
        req: TLRPC.DecryptedMessage,
        message: TLRPC.Message,
        chat: TLRPC.EncryptedChat,
        file: TLRPC.InputEncryptedFile?,
        originalPath: String?,
        obj: MessageObject?
    )

    /**
     * As with the single request, the wrapper fails every message in messages itself when no
     * implementation is found.
     */
    fun performSendEncryptedMultiMediaRequest(
        currentAccount: Int,
        req: TLRPC.TL_messages_sendEncryptedMultiMedia,
        messages: ArrayList<TLRPC.Message>,
        chat: TLRPC.EncryptedChat,
        encryptedFiles: ArrayList<out TLRPC.InputEncryptedFile?>,
        originalPaths: ArrayList<String?>
    )

    fun declineSecretChat(
        currentAccount: Int,
        requestId: Int,
        revoke: Boolean,
        chatId: Long
    )

    /**
     * activity is nullable here, unlike context in createTtlAlert.
     */
    fun startSecretChat(
        currentAccount: Int,
        activity: android.content.Context?,
        user: TLRPC.User
    )

    /**
     * Null is allowed and is passed to SecretChats callers as is.
     */
    fun createEncryptionKeyFragment(dialogId: Long): BaseFragment?

    fun encryptionKeyDrawable(chat: TLRPC.EncryptedChat): Drawable?

    fun createTtlAlert(
        currentAccount: Int,
        context: Context,
        chat: TLRPC.EncryptedChat,
        resourcesProvider: Theme.ResourcesProvider?
    ): AlertDialog.Builder?
}
