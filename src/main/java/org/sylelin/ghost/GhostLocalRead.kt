package org.sylelin.ghost

import android.content.Context
import android.content.SharedPreferences
import org.sylelin.messenger.ApplicationLoader
import org.sylelin.messenger.DialogObject

/**
 * Reads that are kept local in ghost mode.
 *
 * Stored per dialog as a single integer — the read bound being masked: messages above it
 * still read as unread while the chat's reads stay off the server.
 */
object GhostLocalRead {

    /**
     * Lazy, so the application context is first needed only when a marker is touched.
     */
    private val prefs: SharedPreferences by lazy {
        ApplicationLoader.applicationContext.getSharedPreferences(
            "sylelin_ghost_localread", Context.MODE_PRIVATE
        )
    }

    /**
     * Keyed by account and dialog, so the same dialog id under two accounts keeps two markers.
     */
    private fun key(account: Int, dialogId: Long) = "held.$account.$dialogId"

    private fun valid(dialogId: Long): Boolean =
        dialogId != 0L && !DialogObject.isEncryptedDialog(dialogId)

    /**
     * Records the read bound [readId] of a chat whose reads are kept local, when newer
     * messages (up to [topId]) lie past it. A no-op for a chat that reads normally.
     *
     * Never overwrites a marker: the first bound observed is kept.
     */
    @JvmStatic
    fun hold(account: Int, dialogId: Long, readId: Int, topId: Int) {
        if (!valid(dialogId)) return
        // Int.MAX_VALUE is treated as an unknown top, and a top at or below the read bound leaves
        // nothing to mask.
        if (topId == Int.MAX_VALUE || topId <= readId) return
        if (!GhostGate.isLocalRead(account, dialogId)) return
        val k = key(account, dialogId)
        // The first bound seen wins, and later calls cannot move it backwards or forwards.
        if (prefs.contains(k)) return
        // Negative read ids are stored as 0, keeping -1 free to mean "no marker".
        prefs.edit().putInt(k, readId.coerceAtLeast(0)).apply()
    }

    /**
     * Widens the masked bound after the server caught up to [maxId]. Returns true when a
     * marker actually grew.
     *
     * For a chat that no longer reads locally, the marker is dropped instead.
     */
    @JvmStatic
    fun serverRead(account: Int, dialogId: Long, maxId: Int): Boolean {
        if (!valid(dialogId)) return false
        // The chat now reads normally, so its marker is dropped and true is returned when one
        // existed.
        if (!GhostGate.isLocalRead(account, dialogId)) return clearDialog(account, dialogId)
        val k = key(account, dialogId)
        val cur = prefs.getInt(k, -1)
        // A missing marker reads as -1, so any maxId of 0 or more creates one. Example: cur 40,
        // maxId 55 stores 55; maxId 30 changes nothing.
        if (maxId <= cur) return false
        prefs.edit().putInt(k, maxId).apply()
        return true
    }

    /**
     * Masked read state of a dialog: 0 when the chat is not handled here, 2 when it still
     * reads as unread, 1 when it reads as read.
     */
    @JvmStatic
    fun mark(account: Int, dialogId: Long, topId: Int, stored: Boolean): Int {
        if (!valid(dialogId)) return 0
        if (topId <= 0) return 0
        val k = key(account, dialogId)
        val readId = prefs.getInt(k, -1)
        // Without a marker, a chat whose reads stay local keeps the stored unread flag.
        val masked = if (readId >= 0) {
            // Example: marker 40 with top 55 gives 2 (unread), and with top 40 gives 1 (read).
            topId > readId
        } else if (!GhostGate.isLocalRead(account, dialogId)) {
            // Neither a marker nor local reads means the normal read state applies.
            return 0
        } else {
            stored
        }
        return if (masked) 2 else 1
    }

    /**
     * Drops local state for a chat.
     *
     * @return whether there was anything to drop
     */
    @JvmStatic
    fun clearDialog(account: Int, dialogId: Long): Boolean {
        val k = key(account, dialogId)
        if (!prefs.contains(k)) return false
        prefs.edit().remove(k).apply()
        return true
    }
}
