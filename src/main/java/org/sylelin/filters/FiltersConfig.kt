/*
 * Keeps the filter settings in a private SharedPreferences file: a global on/off, the filter list
 * as JSON, a shared-in-chats flag and a set of shadow-banned user ids. The flags and the id set
 * are cached in volatile fields, while the list is parsed from prefs on every filters() call.
 * Every setter bumps a version counter, which readers such as the regex snapshot in HeliFilters
 * compare to decide when to rebuild. reload() re-reads the caches when prefs may have changed
 * without going through these setters.
 */
package org.sylelin.filters

import android.content.Context
import android.content.SharedPreferences
import java.util.concurrent.atomic.AtomicLong
import org.sylelin.messenger.ApplicationLoader
import org.json.JSONArray
import org.json.JSONObject

object FiltersConfig {

    data class MessageFilter(val id: Long, val pattern: String, val enabled: Boolean)

    /**
     * Starts at 0 and only grows; HeliFilters seeds its snapshot with -1, so its first read always
     * compiles.
     */
    private val version = AtomicLong(0)

    fun version(): Long = version.get()

    /**
     * Opened as soon as the object initialises, because the cache initialisers below read it.
     */
    private val prefs: SharedPreferences by lazy {
        ApplicationLoader.applicationContext.getSharedPreferences("sylelin_filters", Context.MODE_PRIVATE)
    }

    @Volatile
    private var enabledCache: Boolean = prefs.getBoolean("filters.enabled", true)

    @Volatile
    private var shadowCache: Set<Long> = readShadow()

    fun filtersEnabled(): Boolean = enabledCache

    fun setFiltersEnabled(value: Boolean) {
        enabledCache = value
        prefs.edit().putBoolean("filters.enabled", value).apply()
        bump()
    }

    /**
     * A missing key or corrupt JSON yields an empty list; callers get a fresh list on each call.
     */
    fun filters(): List<MessageFilter> = parse(prefs.getString("filters.list", "[]"))

    fun add(pattern: String): MessageFilter {
        val list = filters().toMutableList()
        // Ids come from the clock and step up until unique: two adds in the same millisecond t get
        // t and t+1.
        var id = System.currentTimeMillis()
        while (list.any { it.id == id }) id++
        val f = MessageFilter(id, pattern, true)
        list.add(f)
        save(list)
        return f
    }

    fun remove(id: Long) {
        save(filters().filter { it.id != id })
    }

    fun setEnabled(id: Long, enabled: Boolean) {
        save(filters().map { if (it.id == id) it.copy(enabled = enabled) else it })
    }

    @Volatile
    private var sharedInChatsCache: Boolean? = null

    fun sharedInChats(): Boolean {
        // Null means not yet computed, or cleared by save() or reload().
        sharedInChatsCache?.let { return it }
        // Without an explicit choice, sharing is on once any filter exists
        val value = if (prefs.contains("filters.shared_in_chats")) {
            prefs.getBoolean("filters.shared_in_chats", false)
        } else {
            filters().isNotEmpty()
        }
        sharedInChatsCache = value
        return value
    }

    fun setSharedInChats(value: Boolean) {
        sharedInChatsCache = value
        prefs.edit().putBoolean("filters.shared_in_chats", value).apply()
        bump()
    }

    fun shadowBanned(): Set<Long> = shadowCache

    /**
     * 0 stands for "no user sender" and is never treated as banned.
     */
    fun isShadowBanned(userId: Long): Boolean =
        userId != 0L && shadowCache.contains(userId)

    fun addShadowBanned(userId: Long) {
        if (userId == 0L || shadowCache.contains(userId)) return
        // A new set is built instead of mutating, so readers holding the old set keep a stable
        // snapshot.
        saveShadow(shadowCache + userId)
    }

    fun removeShadowBanned(userId: Long) {
        if (!shadowCache.contains(userId)) return
        saveShadow(shadowCache - userId)
    }

    private fun saveShadow(set: Set<Long>) {
        val arr = JSONArray()
        for (id in set) arr.put(id)
        prefs.edit().putString("filters.shadow", arr.toString()).apply()
        shadowCache = set
        bump()
    }

    private fun readShadow(): Set<Long> = try {
        val arr = JSONArray(prefs.getString("filters.shadow", "[]") ?: "[]")
        val out = LinkedHashSet<Long>()
        for (i in 0 until arr.length()) {
            val v = arr.optLong(i, 0L)
            // Entries that are zero or not numbers (optLong falls back to 0) are dropped.
            if (v != 0L) out.add(v)
        }
        out
    } catch (e: Exception) {
        emptySet()
    }

    private fun save(list: List<MessageFilter>) {
        val arr = JSONArray()
        for (f in list) {
            arr.put(JSONObject().put("id", f.id).put("pattern", f.pattern).put("enabled", f.enabled))
        }
        prefs.edit().putString("filters.list", arr.toString()).apply()
        // While the user has made no explicit choice, the default follows list emptiness, so the
        // cache is cleared: adding the first filter flips the default from off to on.
        if (!prefs.contains("filters.shared_in_chats")) sharedInChatsCache = null
        bump()
    }

    private fun bump() {
        version.incrementAndGet()
    }

    private fun parse(json: String?): List<MessageFilter> {
        val out = ArrayList<MessageFilter>()
        val arr = try {
            JSONArray(json ?: "[]")
        } catch (e: Exception) {
            return out
        }
        for (i in 0 until arr.length()) {
            // Non-object entries and empty patterns are skipped.
            val o = arr.optJSONObject(i) ?: continue
            val pattern = o.optString("pattern", "")
            if (pattern.isEmpty()) continue
            // A missing id falls back to the entry's index and a missing enabled flag to true.
            out.add(MessageFilter(o.optLong("id", i.toLong()), pattern, o.optBoolean("enabled", true)))
        }
        return out
    }

    @JvmStatic
    fun reload() {
        // The filter list needs no reset here because filters() always reads prefs.
        enabledCache = prefs.getBoolean("filters.enabled", true)
        sharedInChatsCache = null
        shadowCache = readShadow()
        bump()
    }
}
