/*
 * Applies per-screen UI rules to Android views, drawer key lists, settings rows and chat and
 * profile headers. Rule bytes come from PluginBatchWriter and are decoded by decodeScreen,
 * decodeRule and decodeTree into ScreenRules keyed by element path. The decoded rules are cached
 * next to their source array so the same array is not decoded twice. Entry points such as
 * applyToView, decideRow, orderDrawerKeys and filterSettingsRows look up rules by screen and path,
 * then hide, show, set properties, reorder, hook clicks, or splice built view trees around or in
 * place of a view. Clicks and component events are encoded and passed to LuaNative.onUiEvent.
 * Callers gate work on hasRules, which also requests a throttled background refresh, and
 * onUiRulesChanged empties the cache.
 */
package org.sylelin.lua

import android.content.Context
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.atomic.AtomicReference
import org.sylelin.lua.ui.LuaComponent
import org.sylelin.lua.ui.LuaComponentViews
import org.sylelin.lua.ui.LuaUiNode
import org.sylelin.lua.ui.UiEventEncoder
import org.sylelin.messenger.FileLog
import org.sylelin.messenger.Utilities
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.ActionBarMenu
import org.sylelin.ui.ActionBar.ActionBarMenuItem
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.Components.UItem

object UiModify {
    @Volatile
    private var logHook: ((Throwable) -> Unit)? = null

    /**
     * Swallows anything thrown by the hook or by FileLog itself, so logging can never turn a
     * handled error into a new failure for the caller.
     */
    private fun logQuietly(t: Throwable) {
        try {
            val hook = logHook
            if (hook != null) {
                hook.invoke(t)
            } else {
                FileLog.e(t)
            }
        } catch (_: Throwable) {
        }
    }

    @Volatile
    private var lastRefreshMs: Long = 0L

    /**
     * Keeps the byte array the rules were decoded from, so rulesFor can skip decoding when
     * PluginBatchWriter hands back the very same array instance.
     */
    private class CachedScreen(val rules: ScreenRules, val source: ByteArray)

    /**
     * Holds an immutable map that is replaced as a whole on each update, so readers call get()
     * without locking and always see a complete map.
     */
    private val cache = AtomicReference<Map<String, CachedScreen>>(emptyMap())

    @JvmStatic
    fun hasRules(screen: String): Boolean {
        if (PluginBatchWriter.hasUiRules(screen)) {
            val mem = try {
                cache.get()[screen]?.rules
            } catch (t: Throwable) {
                logQuietly(t); null
            }
            if (mem != null && !mem.isEmpty) {
                return true
            }
            // Cache miss or empty cache entry: fetch and decode through rulesFor, which also fills
            // the cache.
            val rules = rulesFor(screen)
            if (rules != null && !rules.isEmpty) {
                return true
            }
        }
        requestRefreshAsync()
        return false
    }

    @JvmStatic
    fun rulesFor(screen: String): ScreenRules? {
        val bytes = try {
            PluginBatchWriter.uiRules(screen)
        } catch (_: Throwable) {
            null
        }
        if (bytes == null) {
            val cached = cache.get()[screen]
            if (cached != null && cached.rules != null && PluginBatchWriter.hasUiRules(screen)) {
                return cached.rules
            }
            return null
        }

        val cached = cache.get()[screen]
        if (cached != null && cached.source === bytes) {
            return cached.rules
        }
        val decoded = try {
            decodeScreen(bytes)
        } catch (t: Throwable) {
            logQuietly(t); return null
        }
        if (decoded.isEmpty) return null
        // Copies the current map with this screen's entry added or replaced, then publishes the
        // copy.
        cache.set(cache.get() + (screen to CachedScreen(decoded, bytes)))
        return decoded
    }

    @JvmStatic
    fun onUiRulesChanged() {
        cache.set(emptyMap())
        requestRefreshAsync()
    }

    @JvmStatic
    fun requestRefreshAsync() {
        try {
            val now = SystemClock.uptimeMillis()
            if (now - lastRefreshMs < 5_000L) return
            lastRefreshMs = now
            // The native refresh runs on Utilities.stageQueue, not on the calling thread. Errors
            // inside it are logged there.
            Utilities.stageQueue.postRunnable {
                try {
                    PluginBatchWriter.refreshUiRulesFromNative()
                } catch (t: Throwable) {
                    logQuietly(t)
                }
            }
        } catch (t: Throwable) {
            logQuietly(t)
        }
    }

    @JvmStatic
    fun decideDrawerItem(defaultKey: String): DrawerDecision? {
        val path = drawerItemPath(defaultKey) ?: return null
        // decideRow is non-null only for a hide or for set rules with text, badge or enabled.
        // Paths with only show, on_click or move rules fall through to the click/move-only check
        // below.
        decideRow(path, "drawer")?.let { row ->
            if (row.hidden) return DrawerDecision(hidden = true, props = null, reportClick = false, move = null)

            val rules = try {
                rulesFor("drawer")?.forPath(path).orEmpty()
            } catch (_: Throwable) {
                emptyList()
            }
            val hasClick = rules.any { it.enabled && it.op == "on_click" }
            val firstMove = rules.firstOrNull { it.enabled && it.op == "move" }
            return if (row.props == null && !hasClick && firstMove == null) {
                null
            } else {
                DrawerDecision(hidden = false, props = row.props, reportClick = hasClick, move = firstMove)
            }
        }

        val rules = try {
            rulesFor("drawer")?.forPath(path).orEmpty()
        } catch (_: Throwable) {
            emptyList()
        }
        val hasClick = rules.any { it.enabled && it.op == "on_click" }
        val firstMove = rules.firstOrNull { it.enabled && it.op == "move" }
        if (!hasClick && firstMove == null) {
            return null
        }
        return DrawerDecision(hidden = false, props = null, reportClick = hasClick, move = firstMove)
    }

    class DrawerDecision(
        val hidden: Boolean,
        val props: RowProps?,
        val reportClick: Boolean,
        private val move: Rule?,
    )

    @JvmStatic
    fun orderDrawerKeys(default: List<String>): List<String> {
        if (!hasRules("drawer")) return default
        return try {
            orderDrawerKeysImpl(default)
        } catch (t: Throwable) {
            logQuietly(t); default
        }
    }

    private fun orderDrawerKeysImpl(default: List<String>): List<String> {
        // Visits keys in their default order, but reads positions from the working list, so each
        // move sees the effect of earlier ones. moveIndex takes precedence over moveAfter. For
        // example, with [a,b,c,d] and a moved after c: from=0, afterPos=2, to=2. Removing a gives
        // [b,c,d], and inserting at 2 gives [b,c,a,d]. Moving d after a instead gives
        // to=afterPos+1=1, which yields [a,d,b,c].
        val order = default.toMutableList()
        var changed = false
        for (key in default) {
            val path = drawerItemPath(key) ?: continue
            val move = try {
                rulesFor("drawer")?.forPath(path)?.firstOrNull { it.enabled && it.op == "move" }
            } catch (_: Throwable) {
                null
            } ?: continue
            val from = order.indexOf(key)
            if (from < 0) continue
            var to = move.moveIndex
            if (to == null) {
                val afterPath = move.moveAfter ?: continue
                // The anchor key is found by matching its path against the default keys. If
                // several keys share a path, the first one is used.
                val afterKey = default.firstOrNull { drawerItemPath(it) == afterPath } ?: continue
                val afterPos = order.indexOf(afterKey)
                if (afterPos < 0 || afterPos == from) continue
                to = if (afterPos > from) afterPos else afterPos + 1
            }
            // Clamps an explicit index into the current range, so index 99 with four keys becomes
            // 3. The second clamp is taken against the list after removal, so the last slot is
            // still reachable.
            to = to.coerceIn(0, order.size - 1)
            if (to == from) continue
            order.removeAt(from)
            order.add(to.coerceIn(0, order.size), key)
            changed = true
        }
        // Returns the original list instance when no move happened.
        return if (changed) order else default
    }

    private fun settingsPathOf(item: Any?): String? {
        // The class name must match exactly, so subclasses of UItem get no path. The path comes
        // from the item's id through settingsRowPath.
        if (item == null || item.javaClass.name != "org.sylelin.ui.Components.UItem") return null
        val view = item as? UItem ?: return null
        return try {
            settingsRowPath(view.id)
        } catch (_: Throwable) {
            null
        }
    }

    private fun reorderSettingsByMove(items: MutableList<Any?>) {
        // The first pass only collects paths. Each source index is searched again before moving,
        // because earlier moves shift positions. When two items share a path, the first match is
        // the one moved. Index and after handling mirror orderDrawerKeysImpl, so an after anchor
        // that sits before the item lands just past it.
        val movable = ArrayList<Int>()
        val pathAt = HashMap<Int, String>()
        for (i in items.indices) {
            val path = settingsPathOf(items[i]) ?: continue
            movable.add(i)
            pathAt[i] = path
        }
        for (idx in movable) {
            val path = pathAt[idx] ?: continue
            val move = try {
                rulesFor("settings")?.forPath(path)?.firstOrNull { it.enabled && it.op == "move" }
            } catch (_: Throwable) {
                null
            } ?: continue

            var fromIdx = -1
            for (i in items.indices) {
                if (settingsPathOf(items[i]) == path) {
                    fromIdx = i
                    break
                }
            }
            if (fromIdx < 0) continue
            var toIdx = move.moveIndex
            if (toIdx == null) {
                val afterPath = move.moveAfter ?: continue
                val afterIdx = items.indexOfFirst { settingsPathOf(it) == afterPath }
                if (afterIdx < 0 || afterIdx == fromIdx) continue
                toIdx = if (afterIdx > fromIdx) afterIdx else afterIdx + 1
            }
            toIdx = toIdx.coerceIn(0, items.size - 1)
            if (toIdx == fromIdx) continue
            val moved = items.removeAt(fromIdx)
            items.add(toIdx.coerceIn(0, items.size), moved)
        }
    }

    @JvmStatic
    fun applyToView(view: View, defaultPath: String, screen: String): Boolean {
        val rules = rulesFor(screen) ?: return false
        val active = rules.forPath(defaultPath).filter { it.enabled }
        if (active.isEmpty()) return false
        var applied = false

        for (rule in active) {
            if (rule.op != "hide") continue
            if (view.visibility != View.GONE) {
                // The STRUCTURAL_KEY tag marks views this code hid, so a later show only restores
                // those and leaves views the app hid itself alone.
                view.setTag(STRUCTURAL_KEY, true)
                view.visibility = View.GONE
                applied = true
            }
        }
        if (active.any { it.op == "hide" }) return applied

        firstStructural(active)?.let { rule ->
            if (applyStructural(view, rule, screen, defaultPath)) {
                return true
            }
        }

        for (rule in active) {
            when (rule.op) {
                "hide" -> Unit
                "move" -> {
                    if (applyMove(view, rule)) {
                        applied = true
                    }
                }
                "show" -> {
                    if (view.getTag(STRUCTURAL_KEY) == true && view.visibility == View.GONE) {
                        view.setTag(STRUCTURAL_KEY, null)
                        view.visibility = View.VISIBLE
                        applied = true
                    }
                }
                "set" -> {
                    // Here a set rule only affects enabled: "1" or "true" in any case means
                    // enabled, and any other value means disabled. Text and badge are handled
                    // through decideRow instead.
                    val enabledStr = rule.props["enabled"]
                    if (enabledStr != null) {
                        val enabled = enabledStr == "1" || enabledStr.equals("true", ignoreCase = true)
                        if (view.isEnabled != enabled) {
                            view.isEnabled = enabled
                            applied = true
                        }
                    }
                }
                "on_click" -> {
                    // The path tag is refreshed on every call, but the listener is installed once
                    // per view, guarded by CLICK_HOOKED_KEY, so repeated calls do not stack
                    // wrappers. The installed lambda keeps the screen and path from its first
                    // install. It fires the click event first and then runs the listener that was
                    // there before.
                    view.setTag(CLICK_PATH_KEY, defaultPath)
                    if (view.getTag(CLICK_HOOKED_KEY) != true) {
                        view.setTag(CLICK_HOOKED_KEY, true)
                        val original = getClickListener(view)
                        view.setOnClickListener { v ->
                            fireClick(screen, defaultPath)
                            try {
                                original?.onClick(v)
                            } catch (t: Throwable) {
                                logQuietly(t)
                            }
                        }
                    }
                    // Counts as applied even when the hook was already present.
                    applied = true
                }
            }
        }
        return applied
    }

    // "replace" wins outright; otherwise the first wrap/insert rule is used.
    private fun firstStructural(active: List<Rule>): Rule? {
        var fallback: Rule? = null
        for (rule in active) {
            when (rule.op) {
                "replace" -> return rule
                "wrap", "insert_before", "insert_after" ->
                    if (fallback == null) fallback = rule
            }
        }
        return fallback
    }

    private fun applyStructural(view: View, rule: Rule, screen: String, path: String): Boolean {
        // Needs both a tree and a ViewGroup parent. wrap builds the tree, finds its original slot,
        // moves the view into that slot and puts the wrapper at the view's old index. replace
        // removes the view and puts the built tree at that index. The insert ops leave the view in
        // place and add the tree beside it. In each case a built root without layout params takes
        // the view's old params, and every node in the tree gets the path tag and click hooks.
        val tree = rule.tree ?: return false
        val parent = view.parent as? ViewGroup ?: return false
        return try {
            when (rule.op) {
                "wrap" -> {
                    val wrapper = buildTree(tree, view.context, screen, path) ?: return false
                    val slot = findOriginalSlot(wrapper) ?: return false
                    val idx = parent.indexOfChild(view)
                    if (idx < 0) return false
                    val srcParams = view.layoutParams
                    parent.removeView(view)
                    (view.parent as? ViewGroup)?.removeView(view)
                    slot.addView(view, slot.childCount, view.layoutParams)
                    if (wrapper.layoutParams == null) wrapper.layoutParams = srcParams
                    parent.addView(wrapper, idx, wrapper.layoutParams)
                    markTreeClicks(wrapper, screen, path)
                    true
                }
                "replace" -> {
                    val built = buildTree(tree, view.context, screen, path) ?: return false
                    val idx = parent.indexOfChild(view)
                    if (idx < 0) return false
                    val srcParams = view.layoutParams
                    parent.removeView(view)
                    if (built.layoutParams == null) built.layoutParams = srcParams
                    parent.addView(built, idx, built.layoutParams)
                    markTreeClicks(built, screen, path)
                    true
                }
                "insert_before", "insert_after" -> {
                    val built = buildTree(tree, view.context, screen, path) ?: return false
                    val idx = parent.indexOfChild(view)
                    if (idx < 0) return false
                    // insert_after uses the index just past the view. coerceAtMost keeps that
                    // index within the parent's child count.
                    val at = if (rule.op == "insert_after") idx + 1 else idx
                    parent.addView(built, at.coerceAtMost(parent.childCount), built.layoutParams)
                    markTreeClicks(built, screen, path)
                    true
                }
                else -> false
            }
        } catch (t: Throwable) {
            logQuietly(t); false
        }
    }

    private fun applyMove(view: View, rule: Rule): Boolean {
        // from holds the child count before removal and bounds the target index. An explicit
        // moveIndex wins. Otherwise the anchor is the first sibling whose path tag equals
        // moveAfter, so only siblings tagged by tagPath, markTreeClicks or an on_click rule can
        // serve as anchors. For example, with children [x,y,z] and x moved after z: fromIdx=0,
        // afterIdx=2, to=2. Removing x gives [y,z], and adding at 2 gives [y,z,x].
        return try {
            val parent = view.parent as? ViewGroup ?: return false
            val from = parent.childCount
            val fromIdx = parent.indexOfChild(view)
            if (fromIdx < 0) return false
            var to = rule.moveIndex
            if (to == null) {
                val afterPath = rule.moveAfter ?: return false
                var afterIdx = -1
                for (i in 0 until parent.childCount) {
                    val child = parent.getChildAt(i) ?: continue
                    if (child.getTag(CLICK_PATH_KEY) == afterPath) {
                        afterIdx = i; break
                    }
                }
                if (afterIdx < 0 || afterIdx == fromIdx) return false
                to = if (afterIdx > fromIdx) afterIdx else afterIdx + 1
            }
            to = to.coerceIn(0, from - 1)
            if (to == fromIdx) return false
            parent.removeView(view)
            parent.addView(view, to.coerceIn(0, parent.childCount))
            true
        } catch (t: Throwable) {
            logQuietly(t); false
        }
    }

    @Volatile
    private var testTreeBuilder: ((RuleNode) -> View?)? = null

    /**
     * Returns null whenever either builder throws, and applyStructural then reports no change.
     */
    private fun buildTree(node: RuleNode, ctx: Context, screen: String, path: String): View? {
        val override = testTreeBuilder
        if (override != null) return try {
            override(node)
        } catch (_: Throwable) {
            null
        }
        return try {
            buildTreeDefault(node, ctx, screen, path)
        } catch (_: Throwable) {
            null
        }
    }

    private fun buildTreeDefault(node: RuleNode, ctx: Context, screen: String, path: String): View? {
        // An "original" node becomes the slot that receives the wrapped view.
        if (node.component == "ui.original" || node.component == "original") {
            // The STRUCTURAL_KEY tag on this FrameLayout is what findOriginalSlot searches for.
            // Any children of the original node are added inside the slot, ahead of the wrapped
            // view.
            val slot = FrameLayout(ctx)
            slot.setTag(STRUCTURAL_KEY, true)
            for (child in node.children) {
                val cv = buildTreeDefault(child, ctx, screen, path) ?: continue
                slot.addView(cv)
            }
            return slot
        }

        val component = try { LuaComponent.parse(node.component) } catch (_: Throwable) { null } ?: return null
        val factory = try {
            // A new factory is made for each node. Its event callback forwards the component path
            // and event to fireUiEvent under this screen.
            LuaComponentViews(ctx) { ePath, ev -> fireUiEvent(screen, ePath, ev) }
        } catch (_: Throwable) {
            return null
        }
        val uiNode = toUiNode(node, component)
        val view = try { factory.create(uiNode) } catch (_: Throwable) { return null } ?: return null

        if (view is ViewGroup) {
            for (child in node.children) {
                val cv = buildTreeDefault(child, ctx, screen, path) ?: continue
                try {
                    view.addView(cv)
                } catch (t: Throwable) {
                    logQuietly(t)
                }
            }
        }
        return view
    }

    private fun toUiNode(node: RuleNode, component: LuaComponent): LuaUiNode {
        // Every node gets id 0, together with the raw component string, the parsed component and
        // the node's props.
        return LuaUiNode(0, node.component, component, node.props)
    }

    private fun findOriginalSlot(view: View): ViewGroup? {
        // Searches depth-first in child order, checking the root first, and returns the first
        // tagged ViewGroup. A tagged view that is not a ViewGroup ends that search with null.
        if (view.getTag(STRUCTURAL_KEY) == true) {
            return view as? ViewGroup
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                val found = view.getChildAt(i)?.let { findOriginalSlot(it) }
                if (found != null) return found
            }
        }
        return null
    }

    @JvmStatic
    fun tagPath(view: View, path: String) {
        try {
            view.setTag(CLICK_PATH_KEY, path)
        } catch (t: Throwable) {
            logQuietly(t)
        }
    }

    private fun markTreeClicks(view: View, screen: String, path: String) {
        // Tags every node with the path, but installs click hooks only on leaf views, and only
        // once per view. A wrapped original view sits inside the tree, so it is tagged and hooked
        // here as well.
        try {
            view.setTag(CLICK_PATH_KEY, path)
            if (view is ViewGroup) {
                for (i in 0 until view.childCount) {
                    view.getChildAt(i)?.let { markTreeClicks(it, screen, path) }
                }
            } else {
                if (view.getTag(CLICK_HOOKED_KEY) != true) {
                    view.setTag(CLICK_HOOKED_KEY, true)
                    val original = getClickListener(view)
                    view.setOnClickListener { v ->
                        fireClick(screen, path)
                        try {
                            original?.onClick(v)
                        } catch (t: Throwable) {
                            logQuietly(t)
                        }
                    }
                }
            }
        } catch (t: Throwable) {
            logQuietly(t)
        }
    }

    /**
     * hidden excludes props: when hidden is true, props is always null.
     */
    class RowDecision(val hidden: Boolean, val props: RowProps?)

    @JvmStatic
    fun decideRow(defaultPath: String, screen: String): RowDecision? {
        val rules = rulesFor(screen) ?: return null
        var hidden = false
        var seen = false
        var text: String? = null
        var badge: String? = null
        var enabled: Boolean? = null
        for (rule in rules.forPath(defaultPath)) {
            if (!rule.enabled) continue
            when (rule.op) {
                "hide" -> { hidden = true; seen = true }
                "show" -> seen = true
                "set" -> {
                    seen = true
                    rule.props["text"]?.let { text = it }
                    rule.props["badge"]?.let { badge = it }
                    rule.props["enabled"]?.let {
                        // Uses the same parsing as applyToView: "1" or "true" in any case means
                        // true, and any other value means false.
                        enabled = it == "1" || it.equals("true", ignoreCase = true)
                    }
                }
            }
        }
        if (!seen) return null
        if (hidden) return RowDecision(hidden = true, props = null)
        if (text == null && badge == null && enabled == null) return null
        return RowDecision(hidden = false, props = RowProps(text, badge, enabled))
    }

    class RowProps(val text: String?, private val badge: String?, val enabled: Boolean?)

    @JvmStatic
    fun applyChatBanner(view: View?): Boolean {
        if (view == null) return false
        if (!hasRules("chat")) return false
        return try {
            val rules = rulesFor("chat") ?: return false
            val active = rules.forPath("chat.banner").filter { it.enabled }
            if (active.isEmpty()) return false
            if (active.any { it.op == "hide" }) {
                (view.parent as? ViewGroup)?.removeView(view)
                return true
            }
            firstStructural(active)?.let { rule ->
                if (applyStructural(view, rule, "chat", "chat.banner")) return true
            }
            for (rule in active) {
                if (rule.op == "on_click") {
                    view.setTag(CLICK_PATH_KEY, "chat.banner")
                    val original = getClickListener(view)
                    view.setOnClickListener { v ->
                        fireClick("chat", "chat.banner")
                        try {
                            original?.onClick(v)
                        } catch (t: Throwable) {
                            logQuietly(t)
                        }
                    }
                }
            }
            false
        } catch (t: Throwable) {
            logQuietly(t)
            false
        }
    }

    @JvmStatic
    fun applyChatMenuItem(
        item: Any?,
        subId: Int,
        path: String,
    ): Boolean {
        if (!hasRules("chat")) return false
        val menuItem = item as? ActionBarMenuItem ?: return false
        return try {
            val rules = rulesFor("chat") ?: return false
            val active = rules.forPath(path).filter { it.enabled }
            if (active.isEmpty()) return false

            if (active.any { it.op == "hide" }) {
                return try {
                    menuItem.hideSubItem(subId)
                    true
                } catch (t: Throwable) {
                    logQuietly(t); false
                }
            }
            var applied = false

            firstStructural(active)?.let { rule ->
                val sub = try { menuItem.getSubItem(subId) } catch (_: Throwable) { null }
                if (sub != null && applyStructural(sub, rule, "chat", path)) return true
            }
            for (rule in active) {
                when (rule.op) {
                    // Menu sub-items are not moved.
                    "move" -> {}
                    "show" -> {
                        try {
                            menuItem.showSubItem(subId); applied = true
                        } catch (t: Throwable) {
                            logQuietly(t)
                        }
                    }
                    "set" -> {
                        // A set rule without text skips to the next rule. Only text is applied to
                        // menu sub-items.
                        val text = rule.props["text"] ?: continue
                        try {
                            val sub = menuItem.getSubItem(subId)
                            if (sub != null && setViewText(sub, text)) applied = true
                        } catch (t: Throwable) {
                            logQuietly(t)
                        }
                    }
                    "on_click" -> {
                        try {
                            val sub = menuItem.getSubItem(subId)
                            if (sub != null) {
                                sub.setTag(CLICK_PATH_KEY, path)
                                val original = getClickListener(sub)
                                sub.setOnClickListener { v ->
                                    fireClick("chat", path)
                                    try {
                                        original?.onClick(v)
                                    } catch (t: Throwable) {
                                        logQuietly(t)
                                    }
                                }
                                applied = true
                            }
                        } catch (t: Throwable) {
                            logQuietly(t)
                        }
                    }
                }
            }
            applied
        } catch (t: Throwable) {
            logQuietly(t); false
        }
    }

    @JvmStatic
    fun bindScreen(view: Any?, screen: String) {
        try {
            (view as? View)?.setTag(SCREEN_KEY, screen)
        } catch (t: Throwable) {
            logQuietly(t)
        }

        try {
            (view as? BaseFragment)?.fragmentView?.setTag(SCREEN_KEY, screen)
        } catch (t: Throwable) {
            logQuietly(t)
        }
    }

    @JvmStatic
    fun screenOf(target: Any?): String? {
        return try {
            val tag = (target as? BaseFragment)?.fragmentView?.getTag(SCREEN_KEY)
                ?: return null
            val str = tag as? String ?: return null
            if (!isKnownScreen(str)) null else str
        } catch (_: Throwable) {
            null
        }
    }

    private fun isKnownScreen(s: String): Boolean {
        return s == "chat_list" || s == "chat" || s == "drawer" ||
            s == "settings" || s == "profile"
    }

    fun screenFor(target: Any?): String? {
        // Falls back to an exact match on the target's simple class name. Any other class name
        // gives null.
        return try {
            screenOf(target) ?: when (target?.javaClass?.simpleName) {
                "SettingsActivity" -> "settings"
                "ChatActivity" -> "chat"
                "DialogsActivity" -> "chat_list"
                "ProfileActivity" -> "profile"
                else -> null
            }
        } catch (t: Throwable) {
            logQuietly(t); null
        }
    }

    @JvmStatic
    fun applyScreen(target: Any?) {
        val screen = try {
            screenOf(target) ?: screenFor(target)
        } catch (_: Throwable) {
            null
        } ?: return
        if (!hasRules(screen)) return
        try {
            val frag = target as? BaseFragment ?: return
            val actionBar = frag.actionBar ?: return
            applyActionBar(actionBar, screen)
        } catch (t: Throwable) {
            logQuietly(t)
        }
    }

    @JvmStatic
    fun applyActionBar(
        actionBar: ActionBar,
        screen: String,
        explicitPaths: Map<Int, String> = emptyMap(),
    ) {
        if (!hasRules(screen)) return
        val menu = try { actionBar.menu } catch (_: Throwable) { null } ?: return
        val map = actionBarMapFor(screen, explicitPaths)
        if (map.isEmpty()) return
        for ((id, path) in map) {
            val item = try { menu.getItem(id) } catch (_: Throwable) { null } ?: continue
            try {
                applyToView(item, path, screen)
                tagPath(item, path)
            } catch (t: Throwable) {
                logQuietly(t)
            }
        }
    }

    // Adds the default chat header item ids unless the caller mapped them already.
    internal fun actionBarMapFor(screen: String, explicit: Map<Int, String>): Map<Int, String> {
        // Screens other than chat get the caller's map unchanged. For chat, for example, {32:"x"}
        // keeps 32 as "x" and adds 33, 40 and -2. Both 40 and -2 map to the menu path.
        if (screen != "chat") return explicit

        val merged = HashMap<Int, String>(explicit.size + 4)
        merged.putAll(explicit)

        if (!merged.containsKey(32)) {
            merged[32] = "chat.header.call_button"
        }
        if (!merged.containsKey(33)) {
            merged[33] = "chat.header.video_button"
        }
        if (!merged.containsKey(40)) {
            merged[40] = "chat.header.menu"
        }
        if (!merged.containsKey(-2)) {
            merged[-2] = "chat.header.menu"
        }
        return merged
    }

    @JvmStatic
    fun applyChatHeader(avatar: View?, title: View?, subtitle: View?, menu: Any?, menuPaths: Map<Int, String>) {
        if (!hasRules("chat")) return
        try {
            if (avatar != null) {
                applyToView(avatar, "chat.header.avatar", "chat")
                tagPath(avatar, "chat.header.avatar")
            }
            if (title != null) {
                applyChatTitle(title)
            }
            if (subtitle != null) {
                applyToView(subtitle, "chat.header.subtitle", "chat")
                tagPath(subtitle, "chat.header.subtitle")
            }
            val actionMenu = menu as? ActionBarMenu ?: return
            for ((id, path) in menuPaths) {
                val item = try { actionMenu.getItem(id) } catch (_: Throwable) { null } ?: continue
                try {
                    applyToView(item, path, "chat")
                    tagPath(item, path)
                } catch (t: Throwable) {
                    logQuietly(t)
                }
            }
        } catch (t: Throwable) {
            logQuietly(t)
        }
    }

    @JvmStatic
    fun applyChatTitle(titleView: View): Boolean {
        val row = try { decideRow("chat.header.title", "chat") } catch (_: Throwable) { null } ?: return false
        val text = row.props?.text ?: return false
        if (row.hidden) return false
        return try {
            setViewText(titleView, text)
        } catch (_: Throwable) {
            false
        }
    }

    private fun setViewText(view: View, text: String): Boolean {
        // Uses reflection to try a public setText(CharSequence) and then a public setText(String).
        // Returns false when neither exists or the call throws.
        try {
            view.javaClass.getMethod("setText", CharSequence::class.java).invoke(view, text)
            return true
        } catch (_: Throwable) {
        }
        return try {
            view.javaClass.getMethod("setText", String::class.java).invoke(view, text)
            true
        } catch (_: Throwable) {
            false
        }
    }

    /**
     * Each hide flag and its show flag are computed independently, so both can be true; the caller
     * decides which one takes effect.
     */
    class MessageDecision(
        val hideAvatar: Boolean,
        val showAvatar: Boolean,
        val hideReactions: Boolean,
        val showReactions: Boolean,
        val hideStatus: Boolean,
        val showStatus: Boolean,
        val hideTime: Boolean,
        val showTime: Boolean,
        val timeText: String?,
    )

    @JvmStatic
    fun decideMessage(dialogId: Long): MessageDecision? {
        val rules = try { rulesFor("chat") } catch (_: Throwable) { null } ?: return null
        fun active(path: String): List<Rule> =
            rules.forPath(path).filter { it.enabled && it.matchesDialog(dialogId) }
        val avatar = active("chat.message[*].avatar")
        val reactions = active("chat.message[*].reactions")
        val status = active("chat.message[*].status")
        val time = active("chat.message[*].time")
        if (avatar.isEmpty() && reactions.isEmpty() && status.isEmpty() && time.isEmpty()) return null
        // The last "set" rule carrying a text wins.
        var timeText: String? = null
        for (rule in time) {
            if (rule.op == "set") {
                rule.props["text"]?.let { timeText = it }
            }
        }
        return MessageDecision(
            hideAvatar = avatar.any { it.op == "hide" },
            showAvatar = avatar.any { it.op == "show" },
            hideReactions = reactions.any { it.op == "hide" },
            showReactions = reactions.any { it.op == "show" },
            hideStatus = status.any { it.op == "hide" },
            showStatus = status.any { it.op == "show" },
            hideTime = time.any { it.op == "hide" },
            showTime = time.any { it.op == "show" },
            timeText = timeText,
        )
    }

    @JvmStatic
    fun applyProfile(
        avatar: View?,
        name: View?,
        buttons: Map<String, View?>,
    ): Boolean {
        if (!hasRules("profile")) return false
        var changed = false
        try {
            if (avatar != null) {
                changed = applyToView(avatar, "profile.header.avatar", "profile") || changed
                tagPath(avatar, "profile.header.avatar")
            }
            if (name != null) {
                val row = try { decideRow("profile.header.name", "profile") } catch (_: Throwable) { null }
                val text = row?.props?.text
                if ((row == null || !row.hidden) && text != null && setViewText(name, text)) {
                    changed = true
                }
            }
            for ((path, view) in buttons) {
                if (view == null) continue
                if (!UiElementPaths.ALL.contains(path)) continue
                changed = applyToView(view, path, "profile") || changed
                tagPath(view, path)
            }
        } catch (t: Throwable) {
            logQuietly(t)
        }
        return changed
    }

    @JvmStatic
    fun applyChatInput(
        attachButton: View?,
        emojiButton: View?,
        sendButton: View?,
        voiceButton: View?,
        field: View?,
    ) {
        if (!hasRules("chat")) return
        try {
            if (attachButton != null) {
                applyToView(attachButton, "chat.input.attach_button", "chat")
                tagPath(attachButton, "chat.input.attach_button")
            }
            if (emojiButton != null) {
                applyToView(emojiButton, "chat.input.emoji_button", "chat")
                tagPath(emojiButton, "chat.input.emoji_button")
            }
            if (sendButton != null) {
                applyToView(sendButton, "chat.input.send_button", "chat")
                tagPath(sendButton, "chat.input.send_button")
            }
            if (voiceButton != null) {
                applyToView(voiceButton, "chat.input.voice_button", "chat")
                tagPath(voiceButton, "chat.input.voice_button")
            }
            if (field != null) {
                applyToView(field, "chat.input.text_field", "chat")
                tagPath(field, "chat.input.text_field")
            }
        } catch (t: Throwable) {
            logQuietly(t)
        }
    }

    @JvmStatic
    fun drawerItemPath(defaultKey: String): String? = when (defaultKey) {
        "calls" -> "drawer.item.calls"
        "contacts" -> "drawer.item.contacts"
        "saved" -> "drawer.item.saved"
        "archive" -> "drawer.item.saved"
        "settings" -> "drawer.item.settings"
        else -> null
    }

    @JvmStatic
    fun settingsRowPath(id: Int): String? = when (id) {
        5 -> "settings.main.row.notifications"
        3 -> "settings.main.row.privacy"
        6 -> "settings.main.row.data"
        2 -> "settings.main.row.appearance"
        10 -> "settings.main.row.language"
        else -> null
    }

    @JvmStatic
    fun filterSettingsRows(items: List<Any?>) {
        if (!hasRules("settings")) return
        try {
            filterSettingsRowsImpl(items)
        } catch (t: Throwable) {
            logQuietly(t)
        }
    }

    private fun filterSettingsRowsImpl(items: List<Any?>) {
        @Suppress("UNCHECKED_CAST")
        val mutable = items as? MutableList<Any?> ?: return
        val iterator = mutable.listIterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            val path = settingsPathOf(item) ?: continue
            // Cannot fail, because settingsPathOf returned a path only after checking the exact
            // UItem class.
            val uItem = item as UItem

            val row = try { decideRow(path, "settings") } catch (_: Throwable) { null } ?: continue
            // Hidden rows are removed through the iterator, so iteration continues safely.
            if (row.hidden) { iterator.remove(); continue }
            val props = row.props ?: continue
            props.text?.let { text -> try { uItem.text = text } catch (t: Throwable) { logQuietly(t) } }
            props.enabled?.let { en ->
                try { uItem.enabled = en } catch (t: Throwable) { logQuietly(t) }
            }

            val hasClick = try {
                rulesFor("settings")?.forPath(path)?.any { it.enabled && it.op == "on_click" } ?: false
            } catch (_: Throwable) { false }
            if (!hasClick) continue
            try {
                val orig = uItem.clickCallback
                // Wraps the row's current callback with one that reports the click first. This
                // runs on every call for rows that have an on_click rule.
                uItem.clickCallback = View.OnClickListener { v ->
                    fireClick("settings", path)
                    try { orig?.onClick(v) } catch (t: Throwable) { logQuietly(t) }
                }
            } catch (t: Throwable) { logQuietly(t) }
        }

        // Reordering happens after hidden rows are removed, so anchors and indices refer to the
        // rows that remain.
        reorderSettingsByMove(mutable)
    }

    // Layout (little-endian): u16 entry count, then per entry a u16-length UTF-8 path
    // followed by an i32-length rule blob.
    @JvmStatic
    fun decodeScreen(bytes: ByteArray): ScreenRules {
        val buf = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
        if (buf.remaining() < 2) return ScreenRules(emptyMap())
        val count = buf.short.toInt() and 0xffff
        val out = HashMap<String, MutableList<Rule>>(count.coerceAtMost(512))
        repeat(count) {
            if (buf.remaining() < 2) return@repeat
            val pathLen = buf.short.toInt() and 0xffff
            if (pathLen <= 0 || buf.remaining() < pathLen) return@repeat
            val pathBytes = ByteArray(pathLen); buf.get(pathBytes)
            val path = try { String(pathBytes, Charsets.UTF_8) } catch (_: Throwable) { return@repeat }
            if (buf.remaining() < 4) return@repeat
            val rlen = buf.int
            if (rlen <= 0 || rlen > buf.remaining()) return@repeat
            val rblob = ByteArray(rlen); buf.get(rblob)
            val rule = try { decodeRule(path, rblob) } catch (_: Throwable) { null }
            if (rule != null) out.getOrPut(path) { ArrayList(2) }.add(rule)
        }
        return ScreenRules(out)
    }

    @JvmStatic
    fun decodeRule(defaultPath: String, blob: ByteArray): Rule? {
        val buf = ByteBuffer.wrap(blob).order(ByteOrder.LITTLE_ENDIAN)
        val opId = readStr(buf) ?: return null
        if (buf.remaining() < 1) return null
        val enabled = buf.get().toInt() != 0
        if (buf.remaining() < 1) return null
        val propCount = buf.get().toInt() and 0xff
        val props = LinkedHashMap<String, String>(propCount.coerceAtMost(32))
        for (i in 0 until propCount) {
            val k = readStr(buf) ?: return null
            val v = readStr(buf) ?: return null
            props[k] = v
        }
        if (buf.remaining() < 1) return null
        val whenCount = buf.get().toInt() and 0xff
        val whenClause = LinkedHashMap<String, String>(whenCount.coerceAtMost(8))
        for (i in 0 until whenCount) {
            val k = readStr(buf) ?: return null
            val v = readStr(buf) ?: return null
            whenClause[k] = v
        }
        if (buf.remaining() < 1) return null
        val hasTree = buf.get().toInt() != 0

        if (!UiElementPaths.ALL.contains(defaultPath)) return null

        if (!isKnownOp(opId)) return null
        // Structural ops must carry a tree, all others must not.
        val isStructural = opId == "replace" ||
            opId == "wrap" ||
            opId == "insert_before" ||
            opId == "insert_after"
        if (isStructural != hasTree) return null

        if (opId == "move" && hasTree) return null
        val tree: RuleNode?
        if (hasTree) {
            tree = decodeTree(buf) ?: return null
            if (tree.nodeCount() > 200) return null
        } else {
            tree = null
        }

        if (tree != null) {
            if (opId == "wrap") {
                if (!tree.hasOriginal()) return null
            }
        }
        var moveAfter: String? = null
        var moveIndex: Int? = null
        if (opId == "move") {
            // An empty after value counts as absent. When both after and index are present, after
            // must be valid, but the appliers still prefer moveIndex.
            moveAfter = props["after"]?.takeIf { it.isNotEmpty() }
            moveIndex = props["index"]?.toIntOrNull()
            if (moveAfter != null) {
                if (!UiElementPaths.ALL.contains(moveAfter)) return null
            } else if (moveIndex == null) {
                return null
            }
        }
        return Rule(defaultPath, opId, enabled, props, whenClause, tree, moveAfter, moveIndex)
    }

    private fun decodeTree(buf: ByteBuffer, depth: Int = 0): RuleNode? {
        // Node layout: u16 component length (1..64), u8 prop count (at most 32), each prop as a
        // u16 key length (1..64) and a u16 value length (0..1024), then a u16 child count (at most
        // 200) followed by the children. Depth is capped at 32. The return null statements inside
        // repeat leave decodeTree itself, so one bad child rejects the whole tree.
        if (depth > 32) return null
        if (buf.remaining() < 2) return null
        val compLen = buf.short.toInt() and 0xffff
        if (compLen <= 0 || compLen > 64 || buf.remaining() < compLen) return null
        val cb = ByteArray(compLen); buf.get(cb)
        val component = try { String(cb, Charsets.UTF_8) } catch (_: Throwable) { return null }
        if (buf.remaining() < 1) return null
        val propCount = buf.get().toInt() and 0xff
        if (propCount > 32) return null
        val props = LinkedHashMap<String, String>(propCount.coerceAtMost(32))
        repeat(propCount) {
            if (buf.remaining() < 2) return null
            val kl = buf.short.toInt() and 0xffff
            if (kl <= 0 || kl > 64 || buf.remaining() < kl) return null
            val kb = ByteArray(kl); buf.get(kb)
            val k = try { String(kb, Charsets.UTF_8) } catch (_: Throwable) { return null }
            if (buf.remaining() < 2) return null
            val vl = buf.short.toInt() and 0xffff
            if (vl < 0 || vl > 1024 || buf.remaining() < vl) return null
            val vb = ByteArray(vl); buf.get(vb)
            val v = try { String(vb, Charsets.UTF_8) } catch (_: Throwable) { return null }
            props[k] = v
        }
        if (buf.remaining() < 2) return null
        val childCount = buf.short.toInt() and 0xffff
        if (childCount > 200) return null
        val children = ArrayList<RuleNode>(childCount.coerceAtMost(8))
        repeat(childCount) {
            val child = decodeTree(buf, depth + 1) ?: return null
            children.add(child)
            // Re-counts the subtree after each child. For example, 150 nodes already decoded plus
            // a 60-node child gives 211 > 200 and rejects the tree.
            if (children.sumOf { it.nodeCount() } + 1 > 200) return null
        }
        return RuleNode(component, props, children)
    }

    private fun readStr(buf: ByteBuffer): String? {
        // Reads a u16 length followed by that many bytes. Length 0 gives an empty string, and
        // UTF-8 decoding replaces malformed bytes instead of throwing.
        if (buf.remaining() < 2) return null
        val len = buf.short.toInt() and 0xffff
        if (len < 0 || buf.remaining() < len) return null
        val b = ByteArray(len); buf.get(b)
        return try { String(b, Charsets.UTF_8) } catch (_: Throwable) { null }
    }

    /**
     * These nine ops are the only ones decodeRule accepts; any other op name drops the rule.
     */
    private fun isKnownOp(op: String): Boolean = when (op) {
        "hide", "show", "set",
        "move", "on_click", "replace",
        "wrap", "insert_before", "insert_after" -> true
        else -> false
    }

    private const val CLICK_HOOKED_KEY = 0
    private const val CLICK_PATH_KEY = 0
    private const val SCREEN_KEY = -1505218130

    private const val STRUCTURAL_KEY = 0

    // Reads the listener already set on the view so that it can be chained.
    private fun getClickListener(view: View): View.OnClickListener? {
        // The listener is read through reflection on the private listener-info fields, so any
        // failure simply yields null and the original action is not chained.
        return try {
            val infoField = View::class.java.getDeclaredField("mListenerInfo")
            infoField.isAccessible = true
            val info = infoField.get(view) ?: return null
            val f = info.javaClass.getDeclaredField("mOnClickListener")
            f.isAccessible = true
            f.get(info) as? View.OnClickListener
        } catch (_: Throwable) {
            null
        }
    }

    @JvmStatic
    fun fireUiEvent(screen: String, path: String, event: String = "") {
        try {
            val blob = UiEventEncoder.encode(screen, path, event)
            LuaNative.onUiEvent(blob)
        } catch (_: UnsatisfiedLinkError) {
        } catch (t: Throwable) {
            logQuietly(t)
        }
    }

    @JvmStatic
    fun fireClick(screen: String, path: String) = fireUiEvent(screen, "click:$path")

    class Rule(
        private val path: String,
        val op: String,
        val enabled: Boolean,
        val props: Map<String, String>,
        private val whenClause: Map<String, String>,
        val tree: RuleNode?,
        val moveAfter: String?,
        val moveIndex: Int?,
    ) {
        fun matchesDialog(dialogId: Long): Boolean {
            // An empty when clause matches every dialog. "chats" takes priority over "peer_id",
            // and its value is a comma list in which non-numeric entries are skipped. For example,
            // "12, 34,x" matches dialog 34. A clause with neither key also matches every dialog.
            if (whenClause.isEmpty()) return true
            val chats = whenClause["chats"] ?: whenClause["peer_id"]
            if (chats != null) {
                for (s in chats.split(",")) {
                    val v = s.trim().toLongOrNull() ?: continue
                    if (v == dialogId) return true
                }
                return false
            }
            return true
        }
    }

    class RuleNode(
        val component: String,
        val props: Map<String, String>,
        val children: List<RuleNode>,
    ) {
        fun hasOriginal(): Boolean {
            // Recurses through all descendants and accepts either spelling of the original
            // component.
            if (component == "ui.original" || component == "original") return true
            return children.any { it.hasOriginal() }
        }

        /**
         * Counts this node plus all descendants. A leaf counts as 1.
         */
        fun nodeCount(): Int = 1 + children.sumOf { it.nodeCount() }
    }

    class ScreenRules(private val rules: Map<String, List<Rule>>) {
        /**
         * Looks up by exact path and returns an empty list for unknown paths. isEmpty is true only
         * when no path has any rule.
         */
        fun forPath(path: String): List<Rule> = rules[path].orEmpty()
        val isEmpty: Boolean get() = rules.isEmpty()
    }
}
