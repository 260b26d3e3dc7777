package org.sylelin.sendas

import android.content.Context
import android.content.SharedPreferences
import org.sylelin.messenger.ApplicationLoader
import org.sylelin.messenger.UserConfig
import org.sylelin.tgnet.TLRPC

/**
 * The other local accounts that can be designated "send as", and the per-chat
 * (account, chatId) designation of one of them.
 */
object SendAsAccounts {

    private val prefs: SharedPreferences by lazy {
        ApplicationLoader.applicationContext.getSharedPreferences("sylelin_sendas", Context.MODE_PRIVATE)
    }

    /** Other activated local accounts eligible as a send-as target. */
    fun otherAccounts(currentAccount: Int): List<Int> {
        val out = ArrayList<Int>(3)
        // Four account slots are scanned, hence the bound of 4 here and in getSendAsAccount.
        for (a in 0 until 4) {
            if (a == currentAccount) continue
            if (UserConfig.getInstance(a).isClientActivated) out.add(a)
        }
        return out
    }

    fun hasOtherAccounts(currentAccount: Int): Boolean = otherAccounts(currentAccount).isNotEmpty()

    /** The designated send-as account for (currentAccount, chatId), or -1. Cross-account only. */
    fun getSendAsAccount(currentAccount: Int, chatId: Long): Int {
        val a = prefs.getInt(key(currentAccount, chatId), -1)
        // A stored value is dropped if it points back at the same account, is out of range or the
        // account is no longer activated, so stale designations read as none without being
        // removed.
        return if (a == currentAccount || a < 0 || a >= 4 || !UserConfig.getInstance(a).isClientActivated) -1 else a
    }

    fun setSendAsAccount(currentAccount: Int, chatId: Long, account: Int) {
        // The value is stored without checks; validity is enforced only on read.
        prefs.edit().putInt(key(currentAccount, chatId), account).apply()
    }

    fun clearSendAsAccount(currentAccount: Int, chatId: Long) {
        prefs.edit().remove(key(currentAccount, chatId)).apply()
    }

    /** "Send as" peers holding only [currentAccount]'s own user. */
    fun selfSendAsPeers(currentAccount: Int): TLRPC.TL_channels_sendAsPeers {
        val res = TLRPC.TL_channels_sendAsPeers()
        val peer = TLRPC.TL_sendAsPeer()
        val p: TLRPC.Peer = TLRPC.TL_peerUser()
        p.user_id = UserConfig.getInstance(currentAccount).clientUserId
        peer.peer = p
        res.peers.add(peer)
        return res
    }

    /**
     * Keys are scoped per account and chat, so the same chat can carry different designations
     * under different accounts.
     */
    private fun key(currentAccount: Int, chatId: Long) = "sendas.$currentAccount.$chatId"
}
