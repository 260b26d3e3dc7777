package org.sylelin.menuextras

import android.content.Context
import android.content.SharedPreferences
import java.util.concurrent.ConcurrentHashMap
import org.sylelin.messenger.ApplicationLoader
import org.sylelin.messenger.SharedConfig

/**
 * Heli "Menu Extras" settings: which actions are shown and in what
 * order inside the menu, plus display preferences:
 *   - typing status, per account;
 *   - hide archive, which simply drives the stock [SharedConfig] flag.
 *
 * Prefs live in their own module-owned file and keys.
 */
object MenuExtrasConfig {

    /** Menu items. [key] is the stable prefs token, [def] the default visibility. */
    enum class Item(val key: String, val def: Boolean) {
        THEME("theme", true),
        GHOST_TOGGLE("ghost_toggle", true),
        ARCHIVE("archive", true),
        PROFILE("profile", true),
        NEW_MESSAGE("new_message", true),
        SETTINGS("settings", true),
        ACCOUNTS("accounts", true),
        CONTACTS("contacts", false),
        MARK_ALL_READ("mark_all_read", false),
        HELI_SETTINGS("heli_settings", false),
        SAVED("saved", false),
        NEW_GROUP("new_group", false),
        NEW_CHANNEL("new_channel", false),
        CALLS("calls", false),
        DOWNLOADS("downloads", false),
        QR_SCAN("qr_scan", false),
        KILL_APP("kill_app", false),
    }

    private val prefs: SharedPreferences by lazy {
        ApplicationLoader.applicationContext
            .getSharedPreferences("sylelin_menuextras", Context.MODE_PRIVATE)
    }

    /** Per-account cache of the typing-status setting (default on). */
    private val typingStatusByAccount = ConcurrentHashMap<Int, Boolean>()

    /**
     * Default layout: the theme toggle, Ghost Mode, the stock rows and Accounts,
     * separated by dividers, followed by every remaining item.
     */
    private val DEFAULT_ORDER: List<Item?> = listOf(
        Item.THEME, null, Item.GHOST_TOGGLE, null,
        Item.ARCHIVE, Item.PROFILE, Item.NEW_MESSAGE, Item.SETTINGS, null, Item.ACCOUNTS,
    ) + Item.values().filter { it !in listOf(
        Item.THEME, Item.GHOST_TOGGLE, Item.ARCHIVE, Item.PROFILE,
        Item.NEW_MESSAGE, Item.SETTINGS, Item.ACCOUNTS,
    ) }

    /**
     * Keys are scoped per account, for example account 1 and "order" give "menuextras.1.order".
     */
    private fun key(account: Int, suffix: String) = "menuextras.$account.$suffix"

    @JvmStatic
    fun isItemEnabled(account: Int, item: Item): Boolean =
        prefs.getBoolean(key(account, item.key), item.def)

    fun setItemEnabled(account: Int, item: Item, enabled: Boolean) {
        prefs.edit().putBoolean(key(account, item.key), enabled).apply()
    }

    @JvmStatic
    fun typingStatus(account: Int): Boolean =
        typingStatusByAccount.getOrPut(account) {
            prefs.getBoolean(key(account, "typing_status"), true)
        }

    /** Persisted drop-down order; null entries are divider rows. */
    internal fun parseOrder(raw: String?): List<Item?> {
        if (raw.isNullOrEmpty()) return DEFAULT_ORDER
        val known = Item.values().associateBy { it.key }
        val parsed = ArrayList<Item?>()
        for (token in raw.split(",")) {
            if (token == "|") {
                parsed.add(null)
                continue
            }
            // Unknown tokens, such as keys of removed items, are skipped, and a repeated item
            // keeps only its first position.
            val item = known[token] ?: continue
            if (item !in parsed) parsed.add(item)
        }
        // A saved value with no known item, for example only "|" tokens or unknown keys, falls
        // back to the default rather than leaving an empty menu.
        if (parsed.isEmpty() || parsed.all { it == null }) return DEFAULT_ORDER
        // Items missing from the saved order are appended at the end.
        parsed.addAll(Item.values().filter { it !in parsed })
        return parsed
    }

    internal fun serializeOrder(order: List<Item?>): String =
        order.joinToString(",") { it?.key ?: "|" }

    /**
     * Collapses the raw order into what the popup renders: only the enabled
     * items, with a null entry where a divider row should go. Dividers that
     * would lead the list or repeat are folded away at build time.
     */
    internal fun popupEntries(order: List<Item?>, isEnabled: (Item) -> Boolean): List<Item?> {
        val entries = ArrayList<Item?>(order.size)
        var dividerPending = false
        for (entry in order) {
            if (entry == null) {
                // A divider only counts once something precedes it, so leading dividers vanish.
                // Several dividers in a row set the same flag, so they collapse into one.
                dividerPending = entries.isNotEmpty()
                continue
            }
            if (!isEnabled(entry)) continue
            // Dividers after the last enabled item are never emitted, because nothing follows them
            // to flush the pending flag.
            if (dividerPending) entries.add(null)
            entries.add(entry)
            dividerPending = false
        }
        return entries
    }

    fun orderedItems(account: Int): List<Item?> =
        parseOrder(prefs.getString(key(account, "order"), null))

    /**
     * Stores [order]; writes nothing (and clears any existing override) when
     * it equals the default.
     */
    fun setOrder(account: Int, order: List<Item?>) {
        val raw = serializeOrder(order)
        // Comparing after a parse round trip means any order that parses back to the default
        // clears the key. An empty list serializes to "", which also parses to the default.
        if (parseOrder(raw) == DEFAULT_ORDER) {
            prefs.edit().remove(key(account, "order")).apply()
            return
        }
        prefs.edit().putString(key(account, "order"), raw).apply()
    }

    /** Appends a divider row at the end. */
    fun addDivider(account: Int) {
        // orderedItems already has every item appended, so the new divider lands after all items.
        // In the popup it only shows once an enabled item follows it.
        setOrder(account, orderedItems(account) + null)
    }

    /** Back to stock: every toggle and the order removed. */
    fun resetAll(account: Int) {
        val edit = prefs.edit()
        Item.values().forEach {
            // Only the item toggles and the order are removed; typing status, tablet mode and the
            // other display settings remain.
            if (prefs.contains(key(account, it.key))) {
                edit.remove(key(account, it.key))
            }
        }
        edit.remove(key(account, "order"))
        edit.apply()
    }

    /** Backed by the stock SharedConfig archive flag. */
    fun hideArchive(): Boolean = SharedConfig.archiveHidden

    fun setHideArchive(hidden: Boolean) {
        // SharedConfig only offers a toggle, so it is flipped only when the current state differs;
        // this makes repeated calls idempotent.
        if (SharedConfig.archiveHidden != hidden) {
            SharedConfig.toggleArchiveHidden()
        }
    }

    /** Tablet layout mode. Default 0. */
    @JvmStatic
    fun tabletMode(account: Int): Int = prefs.getInt(key(account, "tablet_mode"), 0)

    fun setTabletMode(account: Int, value: Int) {
        prefs.edit().putInt(key(account, "tablet_mode"), value).apply()
    }

    /** Bottom navigation bar. Default off. */
    @JvmStatic
    fun bottomNavBar(account: Int): Boolean = prefs.getBoolean(key(account, "bottom_nav"), false)

    fun setBottomNavBar(account: Int, enabled: Boolean) {
        prefs.edit().putBoolean(key(account, "bottom_nav"), enabled).apply()
    }

    /** Spring animations. Default on. */
    @JvmStatic
    fun springAnimations(account: Int): Boolean = prefs.getBoolean(key(account, "spring_anim"), true)

    fun setSpringAnimations(account: Int, enabled: Boolean) {
        prefs.edit().putBoolean(key(account, "spring_anim"), enabled).apply()
    }

    /**
     * Predictive back mode. Default 2; clamped to 0..4 on both read and write.
     */
    @JvmStatic
    fun predictiveBack(account: Int): Int =
        prefs.getInt(key(account, "predictive_back"), 2).coerceIn(0, 4)

    fun setPredictiveBack(account: Int, value: Int) {
        prefs.edit().putInt(key(account, "predictive_back"), value.coerceIn(0, 4)).apply()
    }

    /** Drops the cached typing-status values. */
    @JvmStatic
    fun reload() {
        typingStatusByAccount.clear()
    }
}
