package org.sylelin.ui

import android.os.Looper
import org.sylelin.messenger.DialogObject
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.MessagesStorage
import org.sylelin.messenger.UserObject
import org.sylelin.tgnet.TLObject
import org.sylelin.tgnet.TLRPC

/** Resolve a dialog id to a cached user/chat, or null if unresolvable. */
internal fun resolvePeer(account: Int, id: Long): TLObject? {
    val mc = MessagesController.getInstance(account)
    var peer: TLObject? = null
    // Any exception from the cache lookup counts as a miss and falls through to storage.
    try { peer = mc.getUserOrChat(id) } catch (_: Exception) {}
    if (peer != null) return peer
    // On the main thread only the in-memory cache is consulted; a miss returns null here instead
    // of falling through to the synchronous storage reads below.
    if (Looper.getMainLooper()?.let { Looper.myLooper() == it } == true) return null // never sync-query the DB on main
    val mss = MessagesStorage.getInstance(account)
    return if (DialogObject.isUserDialog(id)) {
        val u = try { mss.getUserSync(id) } catch (_: Exception) { null }
        // A user loaded from storage is put into the controller cache so the next lookup hits at
        // the first step.
        if (u != null) { mc.putUser(u, true); u } else null
    } else {
        // Chat dialog ids are negative, so the stored chat is looked up by the negated id.
        val c = try { mss.getChatSync(-id) } catch (_: Exception) { null }
        if (c != null) { mc.putChat(c, true); c } else null
    }
}

/** Title for a dialog id, or `#id` if unresolvable. */
internal fun peerTitle(account: Int, id: Long): String {
    // Users and chats with a blank name or title fall back to "#id", so the result is never empty.
    return when (val p = resolvePeer(account, id)) {
        is TLRPC.User -> UserObject.getUserName(p).orEmpty().ifEmpty { "#$id" }
        is TLRPC.Chat -> p.title?.ifEmpty { "#$id" } ?: "#$id"
        else -> "#$id"
    }
}
