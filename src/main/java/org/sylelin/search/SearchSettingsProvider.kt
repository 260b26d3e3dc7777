/*
 * Supplies the "Search" section of the settings screen as a list of items, rebuilt in full on
 * every createItems call from live config plus a few cached fields. Index row counts are fetched
 * through callbacks no more than once per second. History and vector indexer progress comes in
 * through listeners that update the cached fields and call the host's rebuildList. Text edits go
 * through a dialog that writes the config before asking for a rebuild. onScreenClosed detaches
 * both indexer listeners.
 */
package org.sylelin.search

import android.content.Context
import android.widget.EditText
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.messenger.UserConfig
import org.sylelin.ui.ActionBar.AlertDialog
import org.sylelin.ui.Components.IconBackgroundColors
import org.sylelin.ui.HeliSettingItem
import org.sylelin.ui.HeliSettingsProvider
import org.sylelin.ui.LaunchActivity
import kotlin.math.max

/**
 * Настройки → «Поиск».
 */
class SearchSettingsProvider : HeliSettingsProvider {
    override val id = "search"
    override val titleRes = R.string.HeliSearchHeader
    override val subtitleRes = R.string.HeliSearchSectionInfo
    override val iconRes = R.drawable.msg_search
    val iconColor = IconBackgroundColors.CYAN

    /**
     * Counts start at -1, meaning not yet known, and rows show a count only once it is 0 or more.
     */
    private var cachedTextCount = -1
    private var cachedVecCount = -1
    /**
     * Epoch millis of the last count request; starting at 0 lets the first pollCounts call
     * through.
     */
    private var lastCountAtMs = 0L
    /**
     * -1 means no history run has reported, which hides the history subtitle; 0 or more shows that
     * many done.
     */
    private var historyProgress = -1
    private var historyRunning = false
    /**
     * Both stay -1 until the vector indexer reports; a non-null vecError wins over progress in the
     * subtitle.
     */
    private var vecDone = -1
    private var vecTotal = -1
    private var vecRunning = false
    private var vecError: String? = null

    /**
     * Each call sets both indexer listeners again, so they use this call's rebuildList, and builds
     * the rows from the current config and cached fields.
     */
    override fun createItems(context: Context, currentAccount: Int, rebuildList: () -> Unit): List<HeliSettingItem> {
        // If the user id lookup throws, uid falls back to 0L and the counts are requested for that
        // id.
        val uid = try {
            UserConfig.getInstance(currentAccount).clientUserId
        } catch (_: Exception) {
            0L
        }
        // Counts are requested only when at least 1000 ms have passed since the last request;
        // otherwise the cached values are used. Each callback rebuilds only when its count
        // changed, so an unchanged result does not trigger another rebuild.
        if (pollCounts()) {
            HeliSearchStore.countTexts(uid) { n ->
                if (cachedTextCount != n) { cachedTextCount = n; rebuildList() }
            }
            HeliSearchStore.countVecs(uid) { n ->
                if (cachedVecCount != n) { cachedVecCount = n; rebuildList() }
            }
        }
        // Stores the reported count and running flag, then rebuilds so the history row shows them.
        HistoryIndexer.setListener { done, running ->
            historyProgress = done
            historyRunning = running
            rebuildList()
        }
        // Stores done, total, running and error together, then rebuilds so the vector row reflects
        // the latest report.
        VectorIndexer.setListener { d, t, running, err ->
            vecDone = d
            vecTotal = t
            vecRunning = running
            vecError = err
            rebuildList()
        }

        // Read once per build; it sets whether the build-vectors row is enabled and whether the
        // "off" info row appears. The click handler checks again at click time.
        val configured = EmbeddingConfig.isConfigured()
        // listOfNotNull drops the null placeholder for the info row when embeddings are
        // configured.
        return listOfNotNull<HeliSettingItem>(
            HeliSettingItem.Header(LocaleController.getString(R.string.HeliSearchHeader)),
            HeliSettingItem.Check(
                title = LocaleController.getString(R.string.HeliSearchIndexEnabled),
                checked = SearchConfig.isEnabled(currentAccount),
                onChange = { SearchConfig.setEnabled(currentAccount, it) },
            ),
            HeliSettingItem.Info(LocaleController.getString(R.string.HeliSearchIndexInfo)),
            HeliSettingItem.Check(
                title = LocaleController.getString(R.string.HeliSearchCaseSensitive),
                checked = SearchConfig.isCaseSensitive(currentAccount),
                onChange = { SearchConfig.setCaseSensitive(currentAccount, it) },
            ),
            HeliSettingItem.Action(
                title = LocaleController.getString(R.string.HeliSearchOpen),
                subtitle = if (cachedTextCount >= 0) {
                    LocaleController.formatString(R.string.HeliSearchIndexedCount, cachedTextCount)
                } else {
                    null
                },
                onClick = {
                    (context as? LaunchActivity)?.actionBarLayoutField()?.presentFragment(HeliSearchActivity())
                },
            ),
            HeliSettingItem.Action(
                title = LocaleController.getString(R.string.HeliSearchIndexHistory),
                subtitle = when {
                    // A negative count while running is shown as 0, e.g. historyProgress -1 right
                    // after start shows 0.
                    historyRunning -> LocaleController.formatString(
                        R.string.HeliSearchIndexHistoryRunning,
                        max(historyProgress, 0),
                    )
                    // After a run the last done count stays visible until a clear resets it to -1.
                    historyProgress >= 0 -> LocaleController.formatString(
                        R.string.HeliSearchIndexHistoryDone,
                        historyProgress,
                    )
                    else -> null
                },
                onClick = {
                    if (HistoryIndexer.isRunning()) {
                        // A tap on a running indexer stops it; otherwise it starts a new run.
                        HistoryIndexer.stop()
                    } else {
                        // Set before start so the row reads "running, 0" before the first listener
                        // report arrives.
                        historyProgress = 0
                        historyRunning = true
                        HistoryIndexer.start(currentAccount)
                        // start refuses silently (index off, no user): the row must not stay "running".
                        historyRunning = HistoryIndexer.isRunning()
                    }
                },
            ),
            HeliSettingItem.Action(
                title = LocaleController.getString(R.string.HeliSearchClear),
                onClick = {
                    AlertDialog.Builder(context)
                        .setTitle(LocaleController.getString(R.string.HeliSearchClearTitle))
                        .setMessage(LocaleController.getString(R.string.HeliSearchClearConfirm))
                        .setPositiveButton(LocaleController.getString(R.string.OK)) { _, _ ->
                            HeliSearchIndex.onAccountCleared(currentAccount)
                            // After clearing the account's index, both counts are set to 0 here
                            // rather than waiting for the next poll, and history progress returns
                            // to -1 to hide the done subtitle. The vector progress fields keep
                            // their values.
                            cachedTextCount = 0
                            cachedVecCount = 0
                            historyProgress = -1
                            rebuildList()
                        }
                        .setNegativeButton(LocaleController.getString(R.string.Cancel), null)
                        .show()
                },
            ),
            HeliSettingItem.Section,
            HeliSettingItem.Header(LocaleController.getString(R.string.HeliSearchSemanticHeader)),
            HeliSettingItem.Check(
                title = LocaleController.getString(R.string.HeliSearchSemanticEnabled),
                checked = EmbeddingConfig.isSemanticEnabled,
                onChange = { EmbeddingConfig.isSemanticEnabled = it },
            ),
            HeliSettingItem.Info(LocaleController.getString(R.string.HeliSearchSemanticInfo)),
            HeliSettingItem.Action(
                title = LocaleController.getString(R.string.HeliSearchEndpoint),
                subtitle = EmbeddingConfig.endpoint().ifEmpty { null },
                onClick = {
                    context.inputRow(R.string.HeliSearchEndpoint, R.string.HeliSearchEndpointHint,
                        EmbeddingConfig.endpoint(), rebuildList) { EmbeddingConfig.setEndpoint(it) }
                },
            ),
            HeliSettingItem.Action(
                title = LocaleController.getString(R.string.HeliSearchApiKey),
                subtitle = if (EmbeddingConfig.apiKey().isEmpty()) {
                    // The subtitle only says whether a key is set; the key text itself is never
                    // shown.
                    LocaleController.getString(R.string.HeliSearchApiKeyEmpty)
                } else {
                    LocaleController.getString(R.string.HeliSearchApiKeySet)
                },
                onClick = {
                    context.inputRow(R.string.HeliSearchApiKey, null,
                        EmbeddingConfig.apiKey(), rebuildList) { EmbeddingConfig.setApiKey(it) }
                },
            ),
            HeliSettingItem.Action(
                title = LocaleController.getString(R.string.HeliSearchModel),
                subtitle = EmbeddingConfig.model().ifEmpty {
                    // An empty model shows the "default" label instead of a blank subtitle.
                    LocaleController.getString(R.string.HeliSearchModelDefault)
                },
                onClick = {
                    context.inputRow(R.string.HeliSearchModel, R.string.HeliSearchModelHint,
                        EmbeddingConfig.model(), rebuildList) { EmbeddingConfig.setModel(it) }
                },
            ),
            HeliSettingItem.Action(
                title = LocaleController.getString(R.string.HeliSearchDim),
                subtitle = EmbeddingConfig.dim().toString(),
                onClick = {
                    context.inputRow(R.string.HeliSearchDim, null,
                        EmbeddingConfig.dim().toString(), rebuildList) {
                        // Input that is not a number becomes 0, and negatives are clamped to 0:
                        // "384" → 384, "-5" → 0, "abc" → 0.
                        EmbeddingConfig.setDim(it.trim().toIntOrNull()?.coerceAtLeast(0) ?: 0)
                    }
                },
            ),
            HeliSettingItem.Action(
                title = LocaleController.getString(R.string.HeliSearchBuildVectors),
                subtitle = when {
                    // Order of checks: error, then live progress, then the last run's result, then
                    // stored counts. E.g. with no run yet, 120 vectors and 300 texts show as 120
                    // of 300.
                    vecError != null -> LocaleController.formatString(
                        R.string.HeliSearchVectorsError, vecError!!,
                    )
                    // Values still at -1 are shown as 0 until the indexer reports real numbers.
                    vecRunning -> LocaleController.formatString(
                        R.string.HeliSearchVectorsProgress,
                        max(vecDone, 0), max(vecTotal, 0),
                    )
                    vecDone >= 0 && vecTotal >= 0 -> LocaleController.formatString(
                        R.string.HeliSearchVectorsDone, vecDone, vecTotal,
                    )
                    // Used only when no vector run has reported; compares stored vectors with
                    // indexed texts.
                    cachedVecCount >= 0 && cachedTextCount >= 0 -> LocaleController.formatString(
                        R.string.HeliSearchVectorsDone, cachedVecCount, cachedTextCount,
                    )
                    else -> null
                },
                enabled = configured,
                onClick = {
                    when {
                        // Stopping also clears any earlier error so it stops showing.
                        VectorIndexer.isRunning() -> {
                            vecError = null
                            VectorIndexer.stop()
                        }
                        // Config may have become incomplete since this row was built; progress
                        // returns to unknown and the row is rebuilt without starting.
                        !EmbeddingConfig.isConfigured() -> {
                            vecError = null
                            vecRunning = false
                            vecDone = -1
                            vecTotal = -1
                            rebuildList()
                        }
                        else -> {
                            // Error cleared and running set before start, then turned off again if
                            // start did not leave the indexer running.
                            vecError = null
                            vecRunning = true
                            VectorIndexer.start(currentAccount)
                            if (!VectorIndexer.isRunning()) vecRunning = false
                        }
                    }
                },
            ),
            if (!configured) {
                // Shown only when embeddings are not configured, explaining why the row above is
                // disabled.
                HeliSettingItem.Info(LocaleController.getString(R.string.HeliSearchBuildVectorsOff))
            } else {
                null
            },
            HeliSettingItem.Section,
        )
    }

    /**
     * Ограничивает подсчёт строк индекса: не чаще раза в секунду, остальные rebuild'ы
     * берут значения из кэша.
     */
    private fun pollCounts(): Boolean {
        val now = System.currentTimeMillis()
        // E.g. lastCountAtMs 10000: now 10600 gives false; now 11000 gives true and moves the mark
        // to 11000.
        if (now - lastCountAtMs < 1000) return false
        lastCountAtMs = now
        return true
    }

    /**
     * Once both listeners are cleared, indexer progress no longer calls this screen's rebuildList.
     */
    override fun onScreenClosed() {
        HistoryIndexer.setListener(null)
        VectorIndexer.setListener(null)
    }

    /**
     * Dialog with one single-line field prefilled with current; OK passes the trimmed text to
     * onResult, Cancel does nothing.
     */
    private fun Context.showTextInput(title: String, hintRes: Int?, current: String, onResult: (String) -> Unit) {
        val input = EditText(this).apply {
            setText(current)
            // Puts the cursor at the end of the prefilled text.
            setSelection(text.length)
            setSingleLine(true)
            if (hintRes != null) hint = LocaleController.getString(hintRes)
        }
        // 20dp padding on left and right and 4dp on top, so the field lines up inside the dialog.
        val padding = AndroidUtilities.dp(20f)
        val container = android.widget.FrameLayout(this).apply {
            setPadding(padding, AndroidUtilities.dp(4f), padding, 0)
            addView(input, android.widget.FrameLayout.LayoutParams(
                android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
                android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
            ))
        }
        AlertDialog.Builder(this)
            .setTitle(title)
            .setView(container)
            .setPositiveButton(LocaleController.getString(R.string.OK)) { _, _ -> onResult(input.text.toString().trim()) }
            .setNegativeButton(LocaleController.getString(R.string.Cancel), null)
            .show()
    }

    /**
     * Looks up the title string, then on OK stores the value through onResult before calling
     * onChange.
     */
    private fun Context.inputRow(
        titleRes: Int,
        hintRes: Int?,
        current: String,
        onChange: () -> Unit,
        onResult: (String) -> Unit,
    ) = showTextInput(LocaleController.getString(titleRes), hintRes, current) {
        // Stores first, so the rebuild triggered by onChange reads the new value.
        onResult(it)
        onChange()
    }

}
