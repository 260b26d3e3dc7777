/*
 * Bridges chat screens, the input field and notifications to the plugin contribution registry in
 * UiContributions, wrapping calls so that a thrown error becomes an empty, null, false or default
 * result rather than reaching the UI caller. Chat open and close events are encoded as flatbuffer
 * batches and handed over for plugins to observe, and notification text passes through the plugin
 * filter with the unfiltered notice as fallback. Input suggestions are debounced on the main
 * looper, computed on one background thread and delivered back on the main thread. It also builds
 * a clickable banner view shown while plugin safe mode is on.
 */
package org.sylelin.lua.contrib

import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import java.util.ArrayList
import java.util.HashSet
import java.util.concurrent.Executors
import org.sylelin.lua.settings.PluginSettingsStore
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.FileLog
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Components.LayoutHelper

object LuaContribPoints {

    /**
     * Optional replacement for FileLog as the error sink; volatile so a hook set on one thread is
     * seen by logQuietly on any other.
     */
    @Volatile
    private var logHook: ((Throwable) -> Unit)? = null

    /**
     * Reports an error through the hook if one is set, otherwise through FileLog, and swallows
     * anything the logger itself throws so that error reporting can never crash the caller.
     */
    private fun logQuietly(e: Throwable) {
        try {
            val h = logHook
            if (h != null) h.invoke(e) else FileLog.e(e)
        } catch (_: Throwable) {
        }
    }

    /**
     * Both loops return on their first element and an empty slot skips them, so every path,
     * including an exception, yields an empty string.
     */
    fun dialogBadge(dialogId: Long): String {
        try {
            val items = UiContributions.forSlot("chat_list.item_decorate")
            for (it in items) {
                return ""
            }
            for (it in items) {
                return ""
            }
            return ""
        } catch (_: Throwable) { return "" }
    }

    /**
     * Each lookup returns null whether or not the slot has an item, so the result is null in every
     * case.
     */
    fun headerBanner(headerView: View?): View? {
        try {
            UiContributions.forSlot("chat.header_banner").firstOrNull()?.let { return null }
            UiContributions.forSlot("chat.header_buttons").firstOrNull()?.let { return null }
        } catch (_: Throwable) {}
        return null
    }

    /**
     * Encodes the account and dialog into a ChatOpenedHook batch and submits it under the
     * "chat.opened" slot; observe drops any error from the native side.
     */
    fun chatOpened(currentAccount: Int, dialogId: Long) {
        UiContributions.observe(
            "chat.opened",
            UiContributions.chatOpenedBatch(currentAccount, dialogId)
        )
    }

    fun chatClosed(currentAccount: Int, dialogId: Long) {
        UiContributions.observe(
            "chat.closed",
            UiContributions.chatClosedBatch(currentAccount, dialogId)
        )
    }

    /**
     * Returns the slot's items as stored, or an empty list if the lookup throws.
     */
    fun inputButtons(): List<UiContributions.Item> {
        return try {
            UiContributions.forSlot("chat.input_buttons")
        } catch (_: Throwable) { emptyList() }
    }

    fun pluginMenuAction(item: UiContributions.Item): String? {
        return null
    }

    /**
     * forSlotWhen currently yields no items, and the loop body returns false anyway, so the result
     * is false on every path.
     */
    fun firePluginAction(action: String, contexts: Set<String>): Boolean {
        return try {
            for (item in UiContributions.forSlotWhen("message.context_menu", contexts)) {
                return false
            }
            false
        } catch (_: Throwable) { false }
    }

    /**
     * Returns null when safe mode is off, when the host has no context, or when building the view
     * throws, so callers must handle null.
     */
    fun safeModeBanner(host: View, onOpen: () -> Unit): View? {
        return try {
            if (!PluginSettingsStore.safeMode) return null
            val ctx = host.context ?: return null
            val box = LinearLayout(ctx)
            box.orientation = LinearLayout.VERTICAL
            // Theme lookups are wrapped separately so a missing theme key only drops the styling
            // rather than the whole banner.
            try {
                box.background = Theme.createRoundRectDrawable(
                    AndroidUtilities.dp(12f), Theme.getColor(Theme.key_windowBackgroundWhite))
            } catch (_: Throwable) {}
            box.setPadding(
                AndroidUtilities.dp(12f), AndroidUtilities.dp(10f),
                AndroidUtilities.dp(12f), AndroidUtilities.dp(10f))
            // The whole box and the inner button both call onOpen, so a tap anywhere on the banner
            // opens safe mode; errors from onOpen are logged, not rethrown.
            box.isClickable = true; box.isFocusable = true
            box.setOnClickListener { try { onOpen() } catch (e: Throwable) { logQuietly(e) } }

            val msg = TextView(ctx)
            // Falls back to a fixed English string if the localized resource cannot be read.
            msg.text = try { LocaleController.getString(R.string.HeliPluginSafeModeInfo) }
                       catch (_: Throwable) { "Safe mode: plugins are off" }
            msg.setTextSize(android.util.TypedValue.COMPLEX_UNIT_DIP, 14f)
            try { msg.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText)) }
            catch (_: Throwable) {}
            box.addView(msg, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT,
                LayoutHelper.WRAP_CONTENT, 0f, 0f, 0f, 8f))

            val open = TextView(ctx)
            open.text = try { LocaleController.getString(R.string.HeliPluginSafeModeOpen) }
                        catch (_: Throwable) { "Open safe mode" }
            open.gravity = Gravity.CENTER
            open.setTextSize(android.util.TypedValue.COMPLEX_UNIT_DIP, 14f)
            try {
                // The button color is used at full strength for the text and at 12% alpha for its
                // rounded background.
                val c = Theme.getColor(Theme.key_featuredStickers_addButton)
                open.setTextColor(c)
                open.background = Theme.createSimpleSelectorRoundRectDrawable(
                    8, 0, Theme.multAlpha(c, 0.12f))
            } catch (_: Throwable) {}
            open.setPadding(
                AndroidUtilities.dp(12f), AndroidUtilities.dp(8f),
                AndroidUtilities.dp(12f), AndroidUtilities.dp(8f))
            open.setOnClickListener { try { onOpen() } catch (e: Throwable) { logQuietly(e) } }
            box.addView(open, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT,
                LayoutHelper.WRAP_CONTENT))

            // Marks the view as the safe-mode banner
            box.setTag(1819632238, true)
            box.tag = 1819632238
            box
        } catch (_: Throwable) { null }
    }

    /**
     * The loop returns an empty list on its first item and out is never filled, so the result is
     * always an empty list.
     */
    fun slashCommands(query: String?): List<UiContributions.Suggestion> {
        return try {
            val out = ArrayList<UiContributions.Suggestion>()
            for (item in UiContributions.forSlot("input.slash_commands")) {
                return emptyList()
            }
            out
        } catch (_: Throwable) { emptyList() }
    }

    /**
     * Runnable most recently posted by suggestDebounced, kept so the next keystroke or
     * cancelSuggest can remove it before it fires.
     */
    private var suggestPending: Runnable? = null
    /**
     * Bound to the main looper so both the delayed start and the delivery of results happen on the
     * UI thread.
     */
    private val suggestHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * A single daemon thread runs suggestion requests one at a time and does not keep the process
     * alive.
     */
    private val suggestPool = Executors.newSingleThreadExecutor { r ->
        Thread(r, "lua-suggest").apply { isDaemon = true }
    }

    /**
     * Debounces suggestion requests: each call removes the previous pending runnable and schedules
     * a new one 300 ms later. For example, typing three characters 100 ms apart sends only the
     * last text, 300 ms after the third key.
     */
    fun suggestDebounced(account: Int, dialogId: Long, text: String, selStart: Int,
            onResult: (List<UiContributions.Suggestion>) -> Unit) {
        try { suggestPending?.let { suggestHandler.removeCallbacks(it) } }
        catch (e: Throwable) { logQuietly(e) }
        // Without the "input.read" capability the callback gets an empty list at once and nothing
        // is scheduled.
        if (!UiContributions.granted("input.read")) {
            onResult(emptyList()); return
        }
        // The delayed runnable only moves the work to suggestPool, so the native call never blocks
        // the main thread; suggest also rejects main-thread callers.
        val run = Runnable {
            suggestPool.execute {
                val res = try {
                    UiContributions.suggest(
                        UiContributions.suggestBatch(account, dialogId, text, selStart))
                } catch (_: Throwable) { emptyList() }
                // Results are posted back to the main looper; if posting throws, the callback is
                // invoked directly on the worker thread as a fallback.
                try { suggestHandler.post { onResult(res) } }
                catch (_: Throwable) { try { onResult(res) } catch (e: Throwable) { logQuietly(e) } }
            }
        }
        suggestPending = run
        // If scheduling fails, the caller still gets a callback, with an empty list.
        try { suggestHandler.postDelayed(run, 300L) }
        catch (_: Throwable) { onResult(emptyList()) }
    }

    /**
     * Removes the pending runnable and clears the reference; a request already handed to
     * suggestPool still runs and delivers its result.
     */
    fun cancelSuggest() {
        try { suggestPending?.let { suggestHandler.removeCallbacks(it) }; suggestPending = null }
        catch (e: Throwable) { logQuietly(e) }
    }

    /**
     * The unfiltered notice with suppress false is both the fallback on error and the default the
     * plugin filter merges into.
     */
    fun filterNotice(account: Int, dialogId: Long, messageId: Int,
                     title: String, body: String, silent: Boolean): UiContributions.Notice {
        val default = UiContributions.Notice(title, body, silent, false)
        return try {
            UiContributions.filterNotice(
                UiContributions.noticeBatch(account, dialogId, messageId, title, body, silent),
                default)
        } catch (_: Throwable) { default }
    }

    fun messageHas(text: CharSequence?, hasMedia: Boolean): Set<String> {
        val ctx = HashSet<String>(2)
        try {
            when {
                hasMedia -> ctx.add("link")
                text != null -> {
                    val s = text.toString()
                    if (s.contains("http://") || s.contains("https://") ||
                        s.contains("tg://") || s.contains("://")) ctx.add("link")
                }
            }
        } catch (e: Throwable) { logQuietly(e) }
        return ctx
    }

    /**
     * Items of the context-menu slot filtered by the message contexts, or an empty list if the
     * lookup throws.
     */
    fun contextMenuItems(contexts: Set<String>): List<UiContributions.Item> {
        return try {
            UiContributions.forSlotWhen("message.context_menu", contexts)
        } catch (_: Throwable) { emptyList() }
    }
}
