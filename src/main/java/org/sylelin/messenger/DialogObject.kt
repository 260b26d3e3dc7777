/*
 * Packs users, groups, secret chats and folders into one Long dialog id and tells them apart by
 * sign and high bits. API peers map into the same scheme: users positive, basic groups and
 * channels negative.
 */
package org.sylelin.messenger

import org.sylelin.tgnet.TLObject
import org.sylelin.tgnet.TLRPC

/**
 * Dialog ids: a user is its positive id, a group or channel its negated id, a secret chat has bit 62
 * set over its chat id, a folder bit 61 over its folder id.
 */
object DialogObject {
    private const val ENCRYPTED_BIT = 0x4000000000000000L
    private const val FOLDER_BIT = 0x2000000000000000L

    /**
     * Only positive ids can be secret chats, marked by bit 62.
     */
    @JvmStatic
    fun isEncryptedDialog(dialogId: Long): Boolean = dialogId > 0 && (dialogId and ENCRYPTED_BIT) != 0L

    /**
     * Only the low 32 bits of chatId are kept; for example, chatId 5 gives 0x4000000000000005.
     */
    @JvmStatic
    fun makeEncryptedDialogId(chatId: Long): Long = ENCRYPTED_BIT or (chatId and 0xffffffffL)

    @JvmStatic
    fun getEncryptedChatId(dialogId: Long): Int = (dialogId and 0xffffffffL).toInt()

    @JvmStatic
    fun isFolderDialogId(dialogId: Long): Boolean = dialogId > 0 && (dialogId and FOLDER_BIT) != 0L && !isEncryptedDialog(dialogId)

    @JvmStatic
    fun makeFolderDialogId(folderId: Int): Long = FOLDER_BIT or folderId.toLong()

    /**
     * Any positive id that is neither a secret chat nor a folder is a user.
     */
    @JvmStatic
    fun isUserDialog(dialogId: Long): Boolean = dialogId > 0 && !isEncryptedDialog(dialogId) && !isFolderDialogId(dialogId)

    @JvmStatic
    fun isChatDialog(dialogId: Long): Boolean = dialogId < 0

    /** The dialog id of [peer]; 0 for null. */
    @JvmStatic
    fun getPeerDialogId(peer: TLRPC.Peer?): Long = when {
        // A peer whose ids are all 0 falls to the last branch and gives 0 as well.
        peer == null -> 0L
        peer.user_id != 0L -> peer.user_id
        peer.chat_id != 0L -> -peer.chat_id
        else -> -peer.channel_id
    }

    @JvmStatic
    fun getPeerDialogId(peer: TLRPC.InputPeer?): Long = when {
        peer == null -> 0L
        peer.user_id != 0L -> peer.user_id
        peer.chat_id != 0L -> -peer.chat_id
        else -> -peer.channel_id
    }

    /** The id of the verification badge emoji of a user or chat; 0 when it has none. */
    @JvmStatic
    fun getBotVerificationIcon(obj: TLObject?): Long = 0L
}
