/*
 * Holds the plugin UI contribution registry and capability grants behind one lock, and encodes
 * hook events as flatbuffer byte arrays for the native Lua layer. Slot lookups read the cache map,
 * while capability checks read a grants map rebuilt from every plugin's list on each setGrants
 * call. Notification filtering and input suggestions send an encoded batch to LuaNative, parse the
 * returned bytes back into Kotlin values, and fall back to the caller's default or an empty list
 * on failure. Suggestion results are kept in a small time-limited cache keyed by the request
 * bytes.
 */
package org.sylelin.lua.contrib

import android.os.SystemClock
import com.google.flatbuffers.FlatBufferBuilder
import heli.plugins.ChatClosedHook
import heli.plugins.ChatOpenedHook
import heli.plugins.InputState
import heli.plugins.InputSuggestionsHook
import heli.plugins.NotificationBeforeShowHook
import java.nio.ByteBuffer
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap
import org.sylelin.lua.LuaNative
import org.sylelin.messenger.FileLog

object UiContributions {

    /**
     * Guards cache, grants and pluginGrants together, so a reader never sees grants partway
     * through a rebuild.
     */
    private val lock = Any()
    private val cache = HashMap<String, List<Item>>()
    private val grants = HashMap<String, Boolean>()
    /**
     * Per-plugin capability lists; grants is derived from the union of these.
     */
    private val pluginGrants = HashMap<String, List<String>>()

    abstract class Item {
        /** The title the item shows in its slot. */
        open val text: String get() = ""
    }

    /**
     * Bounded cache of suggestion results: entries expire 5 000 ms after insertion, and at most 16
     * are kept, with the oldest inserted evicted first.
     */
    object SuggestCache {
        private const val MAX = 16
        private const val TTL_MS = 5_000L

        private val lock = Any()
        private val map = LinkedHashMap<String, Pair<Long, List<Suggestion>>>()

        /**
         * Key is the content hash in hex plus the array length, so equal request bytes built
         * separately map to the same entry.
         */
        private fun keyOf(req: ByteArray): String =
            req.contentHashCode().toString(16) + ":" + req.size

        fun get(req: ByteArray): List<Suggestion>? {
            val now = SystemClock.uptimeMillis()
            synchronized(lock) {
                val e = map[keyOf(req)] ?: return null
                // An entry stored at time 1 000 is returned up to uptime 6 000 inclusive; at 6 001
                // it is removed and the lookup misses.
                if (now - e.first <= TTL_MS) return e.second
                map.remove(keyOf(req))
                return null
            }
        }

        fun put(req: ByteArray, res: List<Suggestion>) {
            val now = SystemClock.uptimeMillis()
            synchronized(lock) {
                // Reinserting an existing key updates its timestamp but keeps its place in the
                // LinkedHashMap's insertion order.
                map[keyOf(req)] = now to res
                // After the 17th distinct key is added, the first-inserted key is removed,
                // bringing the size back to 16.
                while (map.size > MAX) {
                    val first = map.keys.firstOrNull() ?: break
                    map.remove(first)
                }
            }
        }
    }

    /**
     * Returns the stored list for the slot or an empty list when the slot has none.
     */
    fun forSlot(slot: String): List<Item> = try {
        synchronized(lock) { cache[slot] ?: emptyList() }
    } catch (t: Throwable) { emptyList() }

    /**
     * A capability absent from grants reads as not granted.
     */
    fun granted(cap: String): Boolean = try {
        synchronized(lock) { grants[cap] == true }
    } catch (t: Throwable) { false }

    /** The capabilities [plugin] now holds; a capability is granted while a plugin holds it. */
    fun setGrants(plugin: String, caps: List<String>) = synchronized(lock) {
        // Replacing one plugin's list and rebuilding from all plugins means a capability survives
        // as long as any plugin holds it. For example, if plugins A and B both hold "input.read"
        // and A's list becomes empty, "input.read" is still granted through B.
        pluginGrants[plugin] = caps
        grants.clear()
        for (cap in pluginGrants.values.flatten()) grants[cap] = true
    }

    /**
     * An empty slot returns the shared empty list; a non-empty slot returns a new empty list, so
     * the result is empty either way.
     */
    fun forSlotWhen(slot: String, contexts: Set<String>): List<Item> {
        val all = forSlot(slot)
        if (all.isEmpty()) return all
        // Items expose no context data to match against, so none pass
        return ArrayList<Item>()
    }

    fun fire(item: Item) {
        // Items carry no handler to invoke
    }

    /**
     * Hands the encoded batch to the native layer under the slot name and drops any error, so
     * observers cannot disturb the caller.
     */
    fun observe(slot: String, batch: ByteArray) {
        try { LuaNative.submitEvents(slot, batch) } catch (t: Throwable) {}
    }

    fun chatOpenedBatch(account: Int, dialogId: Long): ByteArray {
        // 32 is the initial buffer size; the builder grows as needed, and sizedByteArray copies
        // out only the finished bytes.
        val b = FlatBufferBuilder(32)
        val root = ChatOpenedHook.createChatOpenedHook(b, account, dialogId)
        b.finish(root)
        return b.sizedByteArray()
    }

    fun chatClosedBatch(account: Int, dialogId: Long): ByteArray {
        val b = FlatBufferBuilder(32)
        val root = ChatClosedHook.createChatClosedHook(b, account, dialogId)
        b.finish(root)
        return b.sizedByteArray()
    }

    data class Notice(
        val title: String,
        val body: String,
        val silent: Boolean,
        val suppress: Boolean
    )

    /**
     * Strings are created before createNotice because flatbuffer child objects must be written
     * before the table that refers to them; suppress always starts false.
     */
    fun noticeBatch(account: Int, dialogId: Long, messageId: Int,
                    title: String, body: String, silent: Boolean): ByteArray {
        val b = FlatBufferBuilder(128)
        val ti = b.createString(title)
        val bi = b.createString(body)
        val n = heli.plugins.Notice.createNotice(
            b, account.toLong(), dialogId, messageId, ti, bi, silent, false)
        b.finish(NotificationBeforeShowHook.createNotificationBeforeShowHook(b, n))
        return b.sizedByteArray()
    }

    /**
     * Refuses main-thread callers through checkNotMainThread before doing the native call.
     */
    fun filterNotice(batch: ByteArray, default: Notice): Notice {
        LuaNative.checkNotMainThread("filterNotice")
        return filterNoticeUnchecked(batch, default)
    }

    fun filterNoticeUnchecked(batch: ByteArray, default: Notice): Notice = try {
        val res = LuaNative.filterNotice(batch, 100)
        // A null native result keeps the default; otherwise the returned bytes are parsed as a
        // NotificationBeforeShowHook.
        if (res == null) default else parseNotice(rootHook(res), default)
    } catch (t: Throwable) { default }

    private fun rootHook(bytes: ByteArray): NotificationBeforeShowHook? = try {
        NotificationBeforeShowHook.getRootAsNotificationBeforeShowHook(ByteBuffer.wrap(bytes))
    } catch (t: Throwable) { null }

    private fun parseNotice(hook: NotificationBeforeShowHook?, default: Notice): Notice {
        try {
            // A missing hook or notice gives the default; a missing title or body falls back field
            // by field, while silent and suppress are taken from the result.
            val n = hook?.notice ?: return default
            return Notice(
                n.title ?: default.title,
                n.body ?: default.body,
                n.silent,
                n.suppress)
        } catch (t: Throwable) { return default }
    }

    /**
     * Encodes the input text and cursor position with an empty suggestions vector for plugins to
     * fill in.
     */
    fun suggestBatch(account: Int, dialogId: Long, query: String, selStart: Int): ByteArray {
        val b = FlatBufferBuilder(128)
        val q = b.createString(query)
        val state = InputState.createInputState(b, dialogId, q, selStart)
        val sugOffs = InputSuggestionsHook.createSuggestionsVector(b, IntArray(0))
        val root = InputSuggestionsHook.createInputSuggestionsHook(b, account, state, sugOffs)
        b.finish(root)
        return b.sizedByteArray()
    }

    /**
     * Equality and hash cover both text and hint, so two suggestions with the same title but
     * different hints are distinct.
     */
    class Suggestion(val text: String, val hint: String) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Suggestion) return false
            if (text != other.text) return false
            if (hint != other.hint) return false
            return true
        }
        override fun hashCode(): Int {
            var result = text.hashCode()
            result = 31 * result + hint.hashCode()
            return result
        }
        override fun toString(): String = "Suggestion(text=$text, hint=$hint)"
    }

    fun suggest(batch: ByteArray): List<Suggestion> {
        LuaNative.checkNotMainThread("suggest")
        return suggestUnchecked(batch)
    }

    fun suggestUnchecked(batch: ByteArray): List<Suggestion> {
        // The grant is checked again here, so a capability revoked after the request was scheduled
        // yields an empty list.
        if (!granted("input.read")) return emptyList()
        try {
            // A cache hit skips the native call; a failing cache read is logged and the call
            // proceeds.
            SuggestCache.get(batch)?.let { return it }
        } catch (t: Throwable) { FileLog.e(t) }
        return try {
            val res = LuaNative.decorate(batch, 30)
            if (res == null) emptyList() else {
                val out = parseSuggestions(res)
                // Only non-null native results are cached, so a null answer is retried on the next
                // identical request.
                SuggestCache.put(batch, out)
                out
            }
        } catch (t: UnsatisfiedLinkError) { emptyList() }
        catch (t: Throwable) { FileLog.e(t); emptyList() }
    }

    private fun parseSuggestions(bytes: ByteArray): List<Suggestion> = try {
        val root = InputSuggestionsHook.getRootAsInputSuggestionsHook(ByteBuffer.wrap(bytes))
        try {
            val out = ArrayList<Suggestion>(4)
            var i = 0
            // Stops after eight accepted suggestions even if more are present. For example, with
            // twelve entries of which the third has no title or replaceText, entries 0–1 and 3–8
            // are kept and 9–11 are never read.
            while (i < root.suggestionsLength && out.size < 8) {
                val s = try { root.suggestions(i) } catch (t: Throwable) { null }
                // The title is shown if present, otherwise the replacement text; entries where
                // both are null or empty are skipped, and a missing subtitle becomes an empty
                // hint.
                val t = s?.title ?: s?.replaceText
                if (!t.isNullOrEmpty()) out.add(Suggestion(t, s?.subtitle ?: ""))
                i++
            }
            out
        } catch (t: Throwable) { emptyList() }
    } catch (t: Throwable) { emptyList() }

    /**
     * Both the loop body and the fall-through return an empty string, so the badge is empty for
     * any folder id.
     */
    fun folderBadge(dialogFilterId: Int): String {
        try {
            for (it in forSlot("folders.badge")) return ""
            return ""
        } catch (t: Throwable) { return "" }
    }
}
