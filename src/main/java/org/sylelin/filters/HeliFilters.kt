/*
 * Decides whether a message should be hidden, either because its sender is shadow-banned or
 * because its text matches an enabled filter pattern. Compiled regexes live in a snapshot tagged
 * with FiltersConfig.version() and are rebuilt lazily when that version moves. Individual patterns
 * are also cached by their source text, so a rebuild reuses earlier compilations.
 */
package org.sylelin.filters

import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReference
import java.util.regex.PatternSyntaxException
import org.sylelin.search.MessageText
import org.sylelin.tgnet.TLRPC

object HeliFilters {

    private class Snapshot(val version: Long, val regexes: List<Regex>)

    private val snapshot = AtomicReference(Snapshot(-1L, emptyList()))
    private val regexCache = ConcurrentHashMap<String, Regex>()

    @JvmStatic
    fun matches(text: String?): Boolean {
        /**
         * Pattern matching needs both the global switch and the shared-in-chats flag.
         */
        if (text.isNullOrEmpty() || !FiltersConfig.filtersEnabled() || !FiltersConfig.sharedInChats()) return false
        return enabledRegexes().any { it.containsMatchIn(text) }
    }

    @JvmStatic
    fun matchesMessage(message: TLRPC.Message?): Boolean {
        // The shadow-ban check needs only the global switch, so with sharing off a banned sender
        // is still hidden while patterns are ignored.
        if (message != null && FiltersConfig.filtersEnabled()) {
            // Senders that are not users map to 0, which isShadowBanned always rejects.
            val fromUserId = (message.from_id as? TLRPC.TL_peerUser)?.user_id ?: 0L
            if (FiltersConfig.isShadowBanned(fromUserId)) return true
        }
        return matches(MessageText.extract(message))
    }

    private fun enabledRegexes(): List<Regex> {
        val current = snapshot.get()
        val ver = FiltersConfig.version()
        if (current.version == ver) return current.regexes
        // Recompile once per config version; retry if another thread swapped the snapshot meanwhile
        while (true) {
            val snap = snapshot.get()
            val v = FiltersConfig.version()
            if (snap.version == v) return snap.regexes
            val next = Snapshot(v, compileEnabled())
            // If the swap fails, another thread installed a snapshot, and the loop re-checks it
            // against the version.
            if (snapshot.compareAndSet(snap, next)) return next.regexes
        }
    }

    private fun compileEnabled(): List<Regex> {
        val out = ArrayList<Regex>()
        for (f in FiltersConfig.filters()) {
            if (!f.enabled) continue
            // Invalid patterns are skipped here but stay in the stored list.
            val re = compile(f.pattern) ?: continue
            out.add(re)
        }
        return Collections.unmodifiableList(out)
    }

    private fun compile(pattern: String): Regex? {
        regexCache[pattern]?.let { return it }
        return try {
            val re = Regex(pattern)
            regexCache[pattern] = re
            re
        } catch (e: PatternSyntaxException) {
            null
        }
    }

    /**
     * A valid pattern is cached by this check, so the next rebuild reuses it.
     */
    fun isValidPattern(pattern: String): Boolean = compile(pattern) != null
}
