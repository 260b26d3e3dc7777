/*
 * Drives a message-search screen. Each edit schedules a delayed search, and a row of buttons
 * switches between plain, regex and semantic modes. SearchRunner's callback turns pages of hits
 * into the items list, which fillItems converts into adapter rows. Every search bumps generation,
 * and each async callback compares the value it captured, so answers for an older query or mode
 * are dropped. After a fresh plain or regex page, keeper rows are decoded and matched on a
 * background queue and added as deleted hits, and dispatch maps row ids back to items so a tap can
 * open a chat, open the keeper screen or fetch the next page.
 */
package org.sylelin.search

import android.content.Context
import android.graphics.Typeface
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.messenger.UserConfig
import org.sylelin.messenger.Utilities
import org.sylelin.modules.privacy.Privacy
import org.sylelin.modules.privacy.PrivacyDeletedRow
import org.sylelin.search.SearchRunner.Mode
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Cells.TextDetailSettingsCell
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.LayoutHelper
import org.sylelin.ui.Components.SearchField
import org.sylelin.ui.Components.UItem
import org.sylelin.ui.Components.UniversalAdapter
import org.sylelin.ui.Components.UniversalRecyclerView
import org.sylelin.ui.peerTitle
import org.sylelin.ui.WhiteSection

/**
 * The search screen.
 * A field on top, a live result list under it, plain → regex → (semantic) modes.
 *
 * Engine work runs off the UI thread guarded by a generation counter; the field debounces at
 * ~300 ms, snippets get a highlight span at display time, and a tap opens the hit's chat at the
 * message (or the deleted-archive screen for a keeper hit).
 */
class HeliSearchActivity : BaseFragment() {

    /** One row in the result list. */
    private sealed class Item {
        /**
         * Marker for the next-page button; appendResults and mergeKeeperRows lift it off and
         * re-add it so it always stays last.
         */
        object LoadMore : Item()
        /**
         * Plain text row, rendered as a shadow separator, used for the start hint, errors, the
         * disabled notice and the empty-result message.
         */
        data class Info(val text: String) : Item()
        /**
         * Title and highlighted snippet are built once in hitItem, so fillItems, which runs on
         * every adapter update, only has to create cells.
         */
        data class Hit(val hit: SearchHit, val title: CharSequence, val snippet: CharSequence) : Item()
    }

    /**
     * Nullable so query() yields an empty string before the view exists.
     */
    private var searchField: SearchField? = null
    /**
     * Assigned in createView; addModeButton and refreshModeRow must not run before that.
     */
    private lateinit var modeRow: LinearLayout
    private var listView: UniversalRecyclerView? = null

    /**
     * Ordered screen model that fillItems reads; each rebuild or append mutates it and then calls
     * update().
     */
    private val items = ArrayList<Item>()
    /**
     * Cleared and refilled on every fillItems pass, so an id only resolves against the rows
     * currently shown.
     */
    private val dispatch = HashMap<Int, Item>()
    /**
     * Reset per fill, so the first clickable row gets id 1.
     */
    private var rowId = 0
    private var mode = Mode.PLAIN
    /**
     * Raised by every runSearch call, even for an empty query, so any callback holding an older
     * value returns without touching the list.
     */
    private var generation = 0
    /**
     * Offset for the next Load-more request, taken from the last Hits outcome.
     */
    private var nextOffset = 0
    private var hasMore = false
    /**
     * Set when a request starts and cleared by its matching callback; while set, Load-more taps
     * are ignored.
     */
    private var searching = false

    /** The caller account's keeper rows, cached per uid so each query/mode doesn't re-load them. */
    private var keeperUid = 0L
    /**
     * Cached together with keeperUid and replaced only when a fetch for the current generation
     * returns.
     */
    private var keeperRows: List<PrivacyDeletedRow>? = null
    /** Generation that keeper rows were already merged into, so they aren't added twice. */
    private var keeperMergedFor = -1

    /**
     * One shared instance, so cancelRunOnUIThread can remove the previously scheduled run before a
     * new one is posted.
     */
    private val searchRunnable = Runnable { runSearch(reset = true) }

    override fun createView(context: Context): View {
        actionBar?.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar?.setAllowOverlayTitle(true)
        actionBar?.setTitle(LocaleController.getString(R.string.HeliSearchTitle))
        actionBar?.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) {
                // Only id -1 is handled; it closes the screen.
                if (id == -1) { finishFragment() }
            }
        })

        val root = FrameLayout(context)
        root.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray, resourceProvider))
        fragmentView = root

        val content = LinearLayout(context)
        content.orientation = LinearLayout.VERTICAL

        // Without a resourceProvider, falls back to a provider that reads the global theme colors.
        val field = SearchField(context, false, resourceProvider ?: Theme.ResourcesProvider { key -> Theme.getColor(key) })
        field.setHint(LocaleController.getString(R.string.HeliSearchInputHint))
        field.searchEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Cancelling before re-posting restarts the wait on each keystroke, so typing
                // "abc" quickly triggers one search for "abc" instead of three.
                AndroidUtilities.cancelRunOnUIThread(searchRunnable)
                AndroidUtilities.runOnUIThread(searchRunnable, 300)
            }
        })
        searchField = field
        content.addView(field, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT))

        val pad = AndroidUtilities.dp(16f)
        modeRow = LinearLayout(context)
        modeRow.orientation = LinearLayout.HORIZONTAL
        modeRow.setPadding(pad, 0, pad, AndroidUtilities.dp(4f))
        // Each button carries its Mode as a tag; refreshModeRow compares tags, so the order here
        // only sets the display order.
        addModeButton(context, Mode.PLAIN, R.string.HeliSearchModePlain)
        addModeButton(context, Mode.REGEX, R.string.HeliSearchModeRegex)
        addModeButton(context, Mode.SEMANTIC, R.string.HeliSearchModeSemantic)
        // Styles the buttons once, since none has been colored yet.
        refreshModeRow()
        content.addView(modeRow, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT))

        // The adapter calls fillItems to rebuild rows whenever update() runs, and routes taps to
        // onItemClick.
        listView = UniversalRecyclerView(
            context, currentAccount, classGuid, false,
            { list: ArrayList<UItem>, adapter: UniversalAdapter -> fillItems(list, adapter) },
            { item: UItem, view: View, position: Int, x: Float, y: Float -> onItemClick(item, view, position, x, y) },
            null, resourceProvider,
        ).also { it.setSections() }
        // Zero height with weight 1 lets the list take all the space left under the field and the
        // mode row.
        content.addView(listView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 0, 1f))

        root.addView(content, LayoutHelper.createFrameMatchParent())

        // Before any input, the list shows only the start hint.
        rebuildStartState()
        return root
    }

    private fun addModeButton(context: Context, buttonMode: Mode, textRes: Int) {
        val button = TextView(context)
        button.text = LocaleController.getString(textRes)
        button.tag = buttonMode
        button.setTextSize(14f)
        button.gravity = Gravity.CENTER
        button.setPadding(AndroidUtilities.dp(14f), AndroidUtilities.dp(6f), AndroidUtilities.dp(14f), AndroidUtilities.dp(6f))
        button.setOnClickListener {
            // Tapping the active mode does nothing; switching reruns the current query from offset
            // 0.
            if (mode != buttonMode) {
                mode = buttonMode
                refreshModeRow()
                runSearch(reset = true)
            }
        }
        modeRow.addView(button, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT))
    }

    private fun refreshModeRow() {
        val active = Theme.getColor(Theme.key_windowBackgroundWhiteBlueText, resourceProvider)
        val idle = Theme.getColor(Theme.key_windowBackgroundWhiteGrayText, resourceProvider)
        for (i in 0 until modeRow.childCount) {
            val button = modeRow.getChildAt(i) as TextView
            val selected = button.tag == mode
            button.setTextColor(if (selected) active else idle)
            button.setTypeface(null, if (selected) Typeface.BOLD else Typeface.NORMAL)
        }
    }

    /**
     * Trimmed, so a query of only spaces counts as empty and shows the start hint.
     */
    private fun query(): String = searchField?.searchEditText?.text?.toString()?.trim().orEmpty()

    private fun runSearch(reset: Boolean) {
        val q = query()
        if (q.isEmpty()) {
            // Bumped so a request still in flight for the previous text cannot overwrite the hint.
            generation++
            rebuildStartState()
            return
        }
        // Captured value that the callback and keeper merging compare against the live counter.
        val gen = ++generation
        searching = true
        // A reset starts from 0; Load-more continues from the offset the last page reported.
        val offset = if (reset) 0 else nextOffset
        // Requests pages of 50 with the account's case-sensitivity setting; a callback whose
        // generation is no longer current returns at once.
        SearchRunner.search(currentAccount, mode, q, SearchConfig.isCaseSensitive(currentAccount), offset, 50) { outcome ->
            if (gen != generation) return@search
            searching = false
            when (outcome) {
                is SearchRunner.Outcome.Hits -> {
                    nextOffset = outcome.nextOffset
                    hasMore = outcome.hasMore
                    if (reset) {
                        rebuildResults(outcome.hits)
                        // Keeper rows are merged only after a fresh first page, never after a
                        // Load-more page.
                        maybeMergeKeeper(q, gen)
                    } else {
                        appendResults(outcome.hits)
                    }
                }
                is SearchRunner.Outcome.Error -> rebuildInfo(outcome.message)
                // Disabled shows a semantic-specific notice in semantic mode and a general one
                // otherwise.
                SearchRunner.Outcome.Disabled -> rebuildDisabledState()
            }
        }
    }

    /**
     * Keeper (deleted) rows are matched off-thread and merged only into plain/regex results,
     * and only into a fresh result list so Load-more pages don't duplicate them.
     */
    private fun maybeMergeKeeper(q: String, gen: Int) {
        // Semantic mode gets no deleted hits, and nothing runs when the keeper is off for this
        // account.
        if (mode == Mode.SEMANTIC || !Privacy.hooks().isKeeperEnabled(currentAccount)) return
        // A failed lookup or no signed-in user gives 0, which skips merging.
        val uid = try { UserConfig.getInstance(currentAccount).clientUserId } catch (_: Exception) { 0L }
        if (uid == 0L) return
        val caseSensitive = SearchConfig.isCaseSensitive(currentAccount)
        // The cache counts only for the same uid; switching accounts forces a reload.
        val cached = if (keeperUid == uid) keeperRows else null
        if (cached != null) {
            mergeKeeperRows(q, caseSensitive, cached, uid, gen)
            return
        }
        Privacy.hooks().queryKeeperDeleted(uid) { result ->
            val rows = (result as? List<*>)?.filterIsInstance<PrivacyDeletedRow>() ?: return@queryKeeperDeleted
            // Stale answers are neither cached nor merged.
            if (gen != generation) return@queryKeeperDeleted
            keeperUid = uid
            keeperRows = rows
            mergeKeeperRows(q, caseSensitive, rows, uid, gen)
        }
    }

    private fun mergeKeeperRows(q: String, caseSensitive: Boolean, rows: List<PrivacyDeletedRow>, uid: Long, gen: Int) {
        // Nothing to do for no rows or when this generation has already been merged.
        if (rows.isEmpty() || keeperMergedFor == gen) return
        // Decoding and matching run on the global queue; only the list change is posted back to
        // the UI thread.
        Utilities.globalQueue.postRunnable {
            val extra = matchKeeperRows(q, caseSensitive, rows, uid)
            AndroidUtilities.runOnUIThread {
                // Checked again because a new search or a second merge may have finished while
                // matching ran.
                if (gen != generation || keeperMergedFor == gen || extra.isEmpty()) return@runOnUIThread
                keeperMergedFor = gen
                // Drop a bare info row (e.g. "no results") so the deleted hits show.
                if (items.size == 1 && items[0] is Item.Info) {
                    items.clear()
                }
                // Deleted hits go after the page's hits but before the button: [Hit, Hit,
                // LoadMore] becomes [Hit, Hit, Deleted, LoadMore].
                val hadLoadMore = items.lastOrNull() is Item.LoadMore
                if (hadLoadMore) {
                    items.removeAt(items.size - 1)
                }
                for (hit in extra) {
                    items.add(hitItem(hit))
                }
                if (hadLoadMore) {
                    items.add(Item.LoadMore)
                }
                update()
            }
        }
    }

    /** Runs on the global utility queue: decodes keeper blobs and matches them. */
    private fun matchKeeperRows(q: String, caseSensitive: Boolean, rows: List<PrivacyDeletedRow>, uid: Long): List<SearchHit> {
        val hooks = Privacy.hooks()
        // Rows that fail to decode or yield no extractable text are skipped, so the list may be
        // shorter than rows.
        val messages = ArrayList<IndexedMessage>(rows.size)
        for (row in rows) {
            val message = try {
                hooks.decodeMessage(row.blob, uid)
            } catch (_: Exception) {
                null
            } ?: continue
            val text = MessageText.extract(message) ?: continue
            messages.add(IndexedMessage(row.dialogId, row.mid, message.date, text))
        }
        // Only decodable rows with text reach either matcher.
        if (messages.isEmpty()) return emptyList()
        return if (mode == Mode.REGEX) {
            // Runs the regex engine over the decoded messages with a limit of 50; any non-Ok
            // result yields no deleted hits, and Ok hits are copied with isDeleted set.
            val result = RegexSearchEngine(HeliSearchActivityMatchKeeperRowsEngineClosure(messages)).search(q, caseSensitive, 50)
            if (result is RegexSearchEngine.Result.Ok) {
                result.page.hits.map { it.copy(isDeleted = true) }
            } else {
                emptyList()
            }
        } else {
            val needle = q
            val hits = ArrayList<SearchHit>(50)
            for (message in messages) {
                // Plain mode is a substring search that ignores case unless the setting is on;
                // "Hello there" with "there" gives the range 6 to 11.
                val idx = message.text.indexOf(needle, 0, ignoreCase = !caseSensitive)
                if (idx >= 0) {
                    hits.add(SearchHit(message.dialogId, message.mid, message.date, message.text, idx, idx + needle.length, isDeleted = true))
                }
                // Stops after 50 deleted hits, the same cap as the regex path.
                if (hits.size >= 50) {
                    break
                }
            }
            hits
        }
    }

    private fun rebuildStartState() {
        items.clear()
        items.add(Item.Info(getString(R.string.HeliSearchStartHint)))
        update()
    }

    private fun rebuildDisabledState() {
        items.clear()
        val text = getString(
            if (mode == Mode.SEMANTIC) R.string.HeliSearchSemanticOff else R.string.HeliSearchDisabled,
        )
        items.add(Item.Info(text))
        update()
    }

    private fun rebuildInfo(text: String) {
        items.clear()
        items.add(Item.Info(text))
        update()
    }

    private fun rebuildResults(hits: List<SearchHit>) {
        items.clear()
        // No hits and no further pages shows the empty message; no hits with more pages shows only
        // the Load-more row.
        if (hits.isEmpty() && !hasMore) {
            items.add(Item.Info(getString(R.string.HeliSearchEmpty)))
        } else {
            for (hit in hits) {
                items.add(hitItem(hit))
            }
            if (hasMore) {
                items.add(Item.LoadMore)
            }
        }
        update()
    }

    private fun appendResults(hits: List<SearchHit>) {
        // The old button is removed first so the new hits land above it and at most one button
        // remains.
        if (items.isNotEmpty() && items.last() is Item.LoadMore) {
            items.removeAt(items.size - 1)
        }
        for (hit in hits) {
            items.add(hitItem(hit))
        }
        if (hasMore) {
            items.add(Item.LoadMore)
        }
        update()
    }

    /**
     * Asks the adapter to rebuild, which runs fillItems against the current items.
     */
    private fun update() {
        (listView?.adapter as? UniversalAdapter)?.update(false)
    }

    private fun hitItem(hit: SearchHit): Item {
        // snippet returns the shown text with the match offsets inside it; the highlight is
        // applied only when that range is non-empty and within bounds.
        val (shown, start, end) = RegexSearchEngine.snippet(hit.text, hit.matchStart, hit.matchEnd)
        val span = SpannableString(shown)
        if (end > start && start >= 0 && end <= span.length) {
            val color = Theme.getColor(Theme.key_windowBackgroundWhiteBlueText, resourceProvider)
            span.setSpan(ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // Chat title and formatted date joined by a middle dot, with hit.date widened to Long.
        val meta = peerTitle(currentAccount, hit.dialogId) + " \u00b7 " + LocaleController.formatDateTime(hit.date.toLong(), true)
        val title = if (hit.isDeleted) {
            // Deleted hits wrap that line in their own format string.
            getString(R.string.HeliSearchDeletedTitle, meta)
        } else {
            meta
        }
        return Item.Hit(hit, title, span)
    }

    private fun fillItems(out: ArrayList<UItem>, adapter: UniversalAdapter) {
        // Without a context, no rows are produced.
        val context = context ?: return
        dispatch.clear()
        rowId = 0
        // Consecutive hit and Load-more rows share one white section; an Info row closes it and
        // stands outside.
        val section = WhiteSection(adapter)
        for ((index, item) in items.withIndex()) {
            when (item) {
                is Item.Hit -> {
                    section.open()
                    val next = items.getOrNull(index + 1)
                    // A divider is drawn only when another row follows in the same section.
                    val showDivider = next is Item.Hit || next is Item.LoadMore
                    val cell = TextDetailSettingsCell(context)
                    cell.setTextAndValue(item.title, item.snippet, showDivider)
                    val uItem = UItem.asCustom(++rowId, cell)
                    dispatch[rowId] = item
                    out.add(uItem)
                }
                Item.LoadMore -> {
                    section.open()
                    val uItem = UItem.asButton(++rowId, getString(R.string.HeliSearchLoadMore)).accent()
                    dispatch[rowId] = item
                    out.add(uItem)
                }
                is Item.Info -> {
                    section.close()
                    // Info rows get no id and no dispatch entry, so tapping them reaches the else
                    // branch.
                    out.add(UItem.asShadow(item.text))
                }
            }
        }
        section.close()
    }

    private fun onItemClick(item: UItem, view: View, position: Int, x: Float, y: Float) {
        // Resolves the tapped row through the ids assigned in the last fillItems pass.
        when (val data = dispatch[item.id]) {
            is Item.Hit -> {
                if (data.hit.isDeleted) {
                    Privacy.hooks().openKeeperDeleted(this, data.hit.dialogId, data.hit.mid)
                } else {
                    presentFragment(ChatActivity.of(data.hit.dialogId, data.hit.mid))
                }
            }
            // Ignored while a request is pending or when no further page exists.
            Item.LoadMore -> if (!searching && hasMore) {
                runSearch(reset = false)
            }
            else -> Unit
        }
    }

    /**
     * Uses formatString only when arguments are passed.
     */
    private fun getString(resId: Int, vararg args: Any): String =
        if (args.isEmpty()) LocaleController.getString(resId) else LocaleController.formatString(resId, *args)

    override fun onFragmentDestroy() {
        // Calls SearchRunner.cancelPending before the base fragment teardown.
        SearchRunner.cancelPending()
        super.onFragmentDestroy()
    }
}
