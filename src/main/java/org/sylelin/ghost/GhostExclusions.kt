/*
 * Stores a three-state choice per account and dialog for read and typing exclusions in its own
 * preferences file, under keys such as read.<account>.<dialogId>. Getters return STATE_INHERIT
 * when nothing is stored.
 */
package org.sylelin.ghost

import android.content.Context
import org.sylelin.messenger.ApplicationLoader

object GhostExclusions {
    const val STATE_INHERIT = 0
    const val STATE_ALWAYS = 1
    const val STATE_NEVER = 2

    private val prefs by lazy {
        ApplicationLoader.applicationContext
            .getSharedPreferences("sylelin_ghost_excl", Context.MODE_PRIVATE)
    }

    fun getReadExclusion(account: Int, dialogId: Long): Int =
        prefs.getInt("read.$account.$dialogId", STATE_INHERIT)

    fun setReadExclusion(account: Int, dialogId: Long, state: Int) {
        // Setting STATE_INHERIT stores 0 rather than removing the key, and reads give the same
        // result either way.
        prefs.edit().putInt("read.$account.$dialogId", state).apply()
    }

    fun getTypingExclusion(account: Int, dialogId: Long): Int =
        prefs.getInt("typing.$account.$dialogId", STATE_INHERIT)

    fun setTypingExclusion(account: Int, dialogId: Long, state: Int) {
        prefs.edit().putInt("typing.$account.$dialogId", state).apply()
    }
}
