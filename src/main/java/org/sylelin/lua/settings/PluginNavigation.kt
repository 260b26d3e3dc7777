/*
 * Opens plugin screens on top of a LaunchActivity and remembers which plugin each card was opened
 * for. openCard raises a sequence number under the lock, stores the id for that number and hands
 * the number to the new fragment, so a card can later find its own plugin through openIdFor.
 * Failures while opening are logged, not thrown.
 */
package org.sylelin.lua.settings

import android.content.Context
import java.util.HashMap
import org.sylelin.messenger.FileLog
import org.sylelin.ui.HeliSectionActivity
import org.sylelin.ui.HeliSettingsProvider
import org.sylelin.ui.LaunchActivity

object PluginNavigation {

    private val lock = Any()
    private var openSeq = 0L

    // Plugin id opened at each navigation sequence; only the newest 8 are kept.
    private val generations = HashMap<Long, String?>()

    var openId: String? = null
        private set

    fun openCard(context: Context?, id: String?) {
        val seq: Long
        synchronized(lock) {
            seq = ++openSeq
            generations[seq] = id
            // Sequence numbers only grow, so the smallest key is the oldest. On the 9th open, keys
            // 1 to 9 exist and 1 is removed.
            while (generations.size > 8) {
                val oldest = generations.keys.minOrNull() ?: break
                generations.remove(oldest)
            }
        }
        // This is set outside the lock and keeps the last id passed in, even if it is null.
        openId = id
        open(context, PluginCardProvider, seq)
    }

    internal fun openSeqOf(): Long =
        synchronized(lock) {
            openSeq
        }

    fun openIdFor(seq: Long): String? = try {
        synchronized(lock) {
            generations.get(seq)
        }
    } catch (t: Throwable) {
        null
    }

    fun openSettings(context: Context, id: String?) {
        try {
            // If there is no entry, or the lookup throws, the id itself is used as the title.
            val title = try {
                val entry = id?.let(PluginSettingsStore::get)
                if (entry != null) entry.title else id
            } catch (t: Throwable) {
                FileLog.e(t)
                id
            }
            PluginSettingsScreen.open(context, id, title)
        } catch (t: Throwable) {
            FileLog.e(t)
        }
    }

    fun openSafeMode(context: Context?) {
        // Uses the current sequence without recording a new one.
        open(context, PluginSafeModeProvider, openSeqOf())
    }

    private fun open(context: Context?, provider: HeliSettingsProvider, param: Long) {
        try {
            // Returns quietly if the context is not a LaunchActivity or it has no action bar
            // layout.
            val activity = context as? LaunchActivity
            if (activity == null) return

            val layout = activity.actionBarLayoutField()
            if (layout == null) return

            val fragment = HeliSectionActivity(provider, param)
            layout.presentFragment(fragment)
        } catch (t: Throwable) {
            FileLog.e(t)
        }
    }
}
