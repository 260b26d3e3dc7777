package org.sylelin.search

import java.util.concurrent.atomic.AtomicInteger
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.UserConfig
import org.sylelin.messenger.Utilities

/**
 * Runs one search request: store queries on the [HeliSearchStore] queue, results handed back
 * on the UI thread. [SearchConfig] OFF means nothing is searched. Superseded semantic
 * requests are dropped via a token.
 */
object SearchRunner {

    enum class Mode { PLAIN, REGEX, SEMANTIC }

    sealed class Outcome {
        data class Hits(val hits: List<SearchHit>, val nextOffset: Int, val hasMore: Boolean) :
            Outcome()

        data class Error(val message: String) : Outcome()
        object Disabled : Outcome()
    }

    private val tokens = AtomicInteger(0)

    /** Run [query] in [mode] for [account]; [cb] fires once on the UI thread. */
    fun search(
        account: Int, mode: Mode, query: String, ignoreCase: Boolean,
        offset: Int, limit: Int,
        cb: (Outcome) -> Unit
    ) {
        // Every call bumps the token, even plain, regex and disabled ones. This makes any earlier
        // semantic request stale.
        tokens.incrementAndGet()
        if (!SearchConfig.isEnabled(account)) {
            AndroidUtilities.runOnUIThread { cb(Outcome.Disabled) }
            return
        }
        // A failed lookup is treated like a missing user (0).
        val accountOwner = try {
            UserConfig.getInstance(account).clientUserId
        } catch (_: Exception) {
            0L
        }
        if (accountOwner == 0L) {
            // No user for this account: nothing is touched or sent.
            AndroidUtilities.runOnUIThread { cb(Outcome.Disabled) }
            return
        }
        when (mode) {
            Mode.PLAIN -> searchPlain(accountOwner, query, ignoreCase, offset, limit, cb)
            Mode.REGEX -> searchRegex(accountOwner, query, ignoreCase, offset, limit, cb)
            // Semantic search ignores offset and ignoreCase.
            Mode.SEMANTIC -> searchSemantic(accountOwner, query, limit, cb)
        }
    }

    /** Invalidate any in-flight request (panel closed / new query typed). */
    @JvmStatic
    fun cancelPending() {
        tokens.incrementAndGet()
    }

    /** Hands [out] to [cb] on the UI thread. */
    private fun deliver(cb: (Outcome) -> Unit, out: Outcome) {
        AndroidUtilities.runOnUIThread { cb(out) }
    }

    private fun searchPlain(
        accountOwner: Long, query: String, ignoreCase: Boolean,
        offset: Int, limit: Int, cb: (Outcome) -> Unit
    ) {
        HeliSearchStore.postToQueue {
            // Stays an Error if withDb never runs the block, so the callback still fires once.
            var out: Outcome = Outcome.Error("index unavailable")
            HeliSearchStore.withDb { db ->
                val like = RegexLiterals.likePatternFor(query)
                // One extra row is fetched so paging can tell whether more exist. With limit 20,
                // 21 rows are requested.
                val texts = HeliSearchStore.fetchTextsNow(db, accountOwner, like, offset, limit + 1)
                val page = SearchPaging.plain(offset, texts, query, ignoreCase, limit)
                out = Outcome.Hits(page.hits, page.nextOffset, page.hasMore)
            }
            deliver(cb, out)
        }
    }

    private fun searchRegex(
        accountOwner: Long, query: String, ignoreCase: Boolean,
        offset: Int, limit: Int, cb: (Outcome) -> Unit
    ) {
        // The engine fetches candidate batches through the store and pages them; the result
        // is delivered on the UI thread.
        HeliSearchStore.postToQueue {
            // Stays an Error if withDb never runs the block.
            var out: Outcome = Outcome.Error("index unavailable")
            HeliSearchStore.withDb { db ->
                val engine = RegexSearchEngine(object : RegexSearchEngine.Source {
                    override fun fetch(likePattern: String?, offset: Int, limit: Int): List<IndexedMessage> =
                        HeliSearchStore.fetchTextsNow(db, accountOwner, likePattern, offset, limit)
                })
                when (val result = engine.search(query, ignoreCase, limit, offset)) {
                    is RegexSearchEngine.Result.Ok ->
                        out = Outcome.Hits(result.page.hits, result.page.nextOffset, result.page.hasMore)
                    is RegexSearchEngine.Result.Invalid -> out = Outcome.Error(result.error)
                }
            }
            deliver(cb, out)
        }
    }

    private fun searchSemantic(accountOwner: Long, query: String, limit: Int, cb: (Outcome) -> Unit) {
        // An unconfigured embedding service reports Disabled, not Error.
        if (!EmbeddingConfig.isConfigured()) {
            deliver(cb, Outcome.Disabled)
            return
        }
        // Taken before the embedding call, so a search superseded while it runs is dropped.
        val myToken = tokens.get()
        // Config is read on the calling thread before the hop to globalQueue.
        val endpoint = EmbeddingConfig.endpoint()
        val key = EmbeddingConfig.apiKey()
        val model = EmbeddingConfig.model()
        val dim = EmbeddingConfig.dim()
        // The embedding request runs off the main thread on globalQueue.
        Utilities.globalQueue.postRunnable {
            val vector: FloatArray = try {
                // One query is sent, so the first vector is its embedding.
                EmbeddingClient.fetchEmbeddings(endpoint, key, model, listOf(query), dim).first()
            } catch (e: Exception) {
                // Failures are reported with the exception message, or a default text when it is
                // null.
                deliver(cb, Outcome.Error(e.message ?: "embedding request failed"))
                return@postRunnable
            }
            // The store scan runs on the store queue; superseded scans are dropped via the token.
            HeliSearchStore.postToQueue {
                var out: Outcome = Outcome.Error("index unavailable")
                HeliSearchStore.withDb { db ->
                    val hits = HeliSearchStore.semanticTopKNow(
                        db, accountOwner, vector, limit, tokens, myToken
                    )
                    // Semantic results are one page: nextOffset 0 and hasMore false.
                    out = if (tokens.get() == myToken) Outcome.Hits(hits, 0, false) else out
                }
                // A superseded request delivers nothing, so its callback may never fire.
                if (tokens.get() == myToken) deliver(cb, out)
            }
        }
    }
}
