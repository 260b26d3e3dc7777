package org.sylelin.search

import org.sylelin.tgnet.TLRPC

/**
 * Statically callable facade over [HeliSearchStore].
 *
 * Every hook first checks [isActive]: when search is disabled for the account
 * the hooks do nothing, and they also do nothing when the account's user id
 * can't be resolved.
 */
object HeliSearchIndex {

    @JvmStatic
    fun isActive(account: Int): Boolean = SearchConfig.isEnabled(account)

    private fun uid(account: Int): Long =
        try { org.sylelin.messenger.UserConfig.getInstance(account).clientUserId } catch (e: Exception) { 0L }

    /** Index the text of stored messages. */
    @JvmStatic
    fun onMessagesStored(account: Int, messages: List<TLRPC.Message>?) {
        if (!isActive(account) || messages.isNullOrEmpty()) return
        val u = uid(account)
        if (u == 0L) return
        val rows = ArrayList<org.sylelin.search.HeliSearchStore.TextRow>(messages.size)
        for (m in messages) {
            // Messages with no extractable text are skipped, leaving their other rows untouched.
            val text = org.sylelin.search.MessageText.extract(m) ?: continue
            // A zero dialog_id is derived from the message itself; a zero result is skipped below.
            val did = if (m.dialog_id != 0L) m.dialog_id
                      else org.sylelin.messenger.MessageObject.getDialogId(m)
            // A nonzero local_id takes precedence over id, so rows are keyed by the local id when
            // one exists.
            val mid = if (m.local_id != 0) m.local_id else m.id
            // Rows with either key zero can't be addressed by later deletes or id changes, so they
            // are never stored.
            if (did == 0L || mid == 0) continue
            rows.add(org.sylelin.search.HeliSearchStore.TextRow(did, mid, m.date, text))
        }
        // An empty batch makes no store call.
        if (rows.isNotEmpty()) org.sylelin.search.HeliSearchStore.upsertTexts(u, rows)
    }

    @JvmStatic
    fun onMessageStored(account: Int, message: TLRPC.Message?) {
        if (message == null) return
        onMessagesStored(account, listOf(message))
    }

    /** Messages were deleted — drop their index rows. */
    @JvmStatic
    fun onMessagesDeleted(account: Int, refs: List<DeletedRow>?) {
        if (!isActive(account) || refs.isNullOrEmpty()) return
        val u = uid(account)
        if (u == 0L) return
        org.sylelin.search.HeliSearchStore.deleteMessages(u, refs.map { it.dialogId to it.mid })
    }

    /** Messages of one known dialog were deleted — drop their index rows. */
    @JvmStatic
    fun onMessagesDeletedInDialog(account: Int, dialogId: Long, mids: List<Number>?) {
        if (!isActive(account) || mids.isNullOrEmpty()) return
        val u = uid(account)
        if (u == 0L) return
        // Each mid is narrowed to Int, so a Long above Int range wraps.
        org.sylelin.search.HeliSearchStore.deleteMessages(u, mids.map { dialogId to it.toInt() })
    }

    /** A dialog was fully cleared — drop every index row of that dialog. */
    @JvmStatic
    fun onDialogCleared(account: Int, dialogId: Long) {
        if (!isActive(account)) return
        val u = uid(account)
        if (u == 0L) return
        org.sylelin.search.HeliSearchStore.deleteDialog(u, dialogId)
    }

    /** A dialog was cleared except the given mids — delete the dialog's rows but keep those. */
    @JvmStatic
    fun onDialogClearedExcept(account: Int, dialogId: Long, protectedMids: LongArray?) {
        if (!isActive(account)) return
        val u = uid(account)
        if (u == 0L) return
        // A null protected list means nothing is kept and the whole dialog is deleted.
        org.sylelin.search.HeliSearchStore.deleteDialog(u, dialogId, protectedMids ?: LongArray(0))
    }

    /** A dialog was cleared up to a mid — delete the dialog's indexed rows up to it. */
    @JvmStatic
    fun onDialogClearedUpTo(account: Int, dialogId: Long, upToMid: Int) {
        if (!isActive(account)) return
        val u = uid(account)
        if (u == 0L) return
        org.sylelin.search.HeliSearchStore.deleteDialogUpTo(u, dialogId, upToMid)
    }

    /** A message's id changed — move its index row to the new id. */
    @JvmStatic
    fun onMessageMidChanged(account: Int, dialogId: Long, oldMid: Int, newMid: Int) {
        if (!isActive(account)) return
        val u = uid(account)
        if (u == 0L) return
        org.sylelin.search.HeliSearchStore.changeMid(u, dialogId, oldMid, newMid)
    }

    /** Account wiped — drop all of this account's index data. */
    @JvmStatic
    fun onAccountCleared(account: Int) {
        val u = uid(account)
        if (u == 0L) return
        org.sylelin.search.HeliSearchStore.deleteAccount(u)
    }

    data class DeletedRow(@JvmField val dialogId: Long, @JvmField val mid: Int)
}
