package org.sylelin.keeper

import java.util.concurrent.ConcurrentHashMap
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.NotificationCenter
import org.sylelin.messenger.UserConfig

/**
 * Which messages of a chat the keeper holds as deleted, for the deleted mark of the chat's cells:
 * [prefill] loads a dialog's ids from the keeper store, [markDeleted] adds one as it goes.
 */
object DeletedMessageMarks {

    /** "account.dialogId" to the deleted message ids known for that dialog. */
    private val marks = ConcurrentHashMap<String, MutableSet<Int>>()

    private fun ids(account: Int, dialogId: Long): MutableSet<Int> =
        marks.getOrPut("$account.$dialogId") { ConcurrentHashMap.newKeySet() }

    @JvmStatic
    fun isDeleted(account: Int, dialogId: Long, messageId: Int): Boolean =
        KeeperConfig.isEnabled(account) && marks["$account.$dialogId"]?.contains(messageId) == true

    @JvmStatic
    fun markDeleted(account: Int, dialogId: Long, messageId: Int) {
        ids(account, dialogId).add(messageId)
    }

    /** Loads the kept deleted ids of [dialogId]; the screens redraw when new ones came in. */
    @JvmStatic
    fun prefill(account: Int, dialogId: Long) {
        val uid = UserConfig.getInstance(account).clientUserId
        if (uid == 0L || !KeeperConfig.isEnabled(account)) return
        KeeperStore.loadDeletedIds(uid, dialogId) { list ->
            if (ids(account, dialogId).addAll(list)) {
                NotificationCenter.getInstance(account).postNotificationName(NotificationCenter.updateInterfaces, MessagesController.UPDATE_MASK_ALL)
            }
        }
    }

    /** Whether deleted messages are drawn translucent. */
    @JvmStatic
    fun isTranslucentEnabled(account: Int): Boolean = KeeperConfig.isEnabled(account) && KeeperConfig.translucentDeleted(account)
}
