/*
 * Answers badge lookups from an in-memory copy of the badge feed. That copy is loaded from a cache
 * file at construction and replaced by background fetches. Every lookup first runs checkFeed,
 * which queues at most one fetch on the global queue when the feed is older than its max-age or a
 * refresh asked for one. Lookups never wait; they answer from the current maps. A successful fetch
 * swaps the maps, rewrites the cache and posts heliBadgesDidLoad, while asset images are
 * downloaded lazily by getBadgeDrawable.
 */
package org.sylelin.badges

import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.atomic.AtomicBoolean
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.ApplicationLoader
import org.sylelin.messenger.FileLog
import org.sylelin.messenger.NotificationCenter
import org.sylelin.messenger.Utilities

/**
 * The badge feed client: fetches the feed (`GET <badges service>/v1/badges`, schema v1 or v2) in the
 * background when it is older than its `Cache-Control: max-age`, keeps it in memory and in
 * `filesDir/badges_feed.json` for the next start, and makes the badge drawables (asset image, or a
 * plain shape in the kind's colour until the asset is loaded).
 */
class SylelinBadgesController private constructor() {

    @Volatile private var users: Map<Long, BadgesPayload.UserBadges> = emptyMap()
    @Volatile private var officialChats: Set<Long> = emptySet()
    @Volatile private var maxAgeMs = BadgesPayload.DEFAULT_MAX_AGE_SECONDS * 1000L
    private val fetchTime = SourceFetchTime()
    /**
     * True while a fetch is queued or running; the compareAndSet in checkFeed keeps it to one
     * fetch at a time.
     */
    private val loading = AtomicBoolean(false)
    /**
     * Drawables keyed by kind, tier and asset URL; only bitmap drawables are stored.
     */
    private val drawables = SylelinBadgesControllerDrawablesClosure()
    private val assetBytes = SylelinBadgesControllerAssetBytesClosure()

    init {
        try {
            // The cache holds the max-age in seconds on its first line and the feed body after it.
            // For example, "3600\n{...}" gives 3,600,000 ms, and the file's modification time
            // stands in as the fetch time.
            cacheFile()?.takeIf { it.isFile }?.let { file ->
                val lines = file.readText().split('\n', limit = 2)
                maxAgeMs = lines[0].toLong() * 1000L
                users = BadgesPayload.parseUsers(lines.getOrNull(1))
                officialChats = BadgesPayload.parseOfficialChats(lines.getOrNull(1))
                fetchTime.markFetchedAt(file.lastModified())
            }
        } catch (e: Exception) {
            // Loading stops at whichever line threw, so every field after it keeps its default.
            FileLog.e("badges: cached feed unreadable", e)
        }
    }

    /** The badge [userId] selected, or null; a stale feed is fetched again in the background. */
    fun getSelectedGrant(userId: Long): BadgesPayload.Grant? {
        checkFeed()
        return users[userId]?.selected()
    }

    /** All badges [userId] holds with the selection, or null. */
    fun getUserBadges(userId: Long): BadgesPayload.UserBadges? {
        checkFeed()
        return users[userId]
    }

    /** True when the feed marks chat [chatId] official. */
    fun isOfficialChat(chatId: Long): Boolean {
        checkFeed()
        return chatId in officialChats
    }

    /** Fetches the feed again at the next lookup (after a selection changed it). */
    fun refresh() {
        // requestIfOlderThan gets a zero age, and the checkFeed call that follows asks
        // consumeForced whether to fetch regardless of maxAgeMs.
        fetchTime.requestIfOlderThan(System.currentTimeMillis(), 0)
        checkFeed()
    }

    /**
     * Returns the cached bitmap drawable if there is one. Otherwise it decodes downloaded bytes
     * into a 20 dp bitmap drawable and caches it. Failing that, it returns a fresh, uncached oval
     * in the kind's colour, so a later call picks up the asset once loadAsset has stored it.
     */
    fun getBadgeDrawable(grant: BadgesPayload.Grant): Drawable {
        val key = "${grant.kind}:${grant.tier}:${grant.assetUrl}"
        drawables.get(key)?.let { return it }
        val url = grant.assetUrl
        val bytes = url?.let { assetBytes.get(it) }
        val bitmap = bytes?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        if (bitmap != null) {
            val size = AndroidUtilities.dp(20f)
            return BitmapDrawable(ApplicationLoader.applicationContext.resources, bitmap).also {
                it.setBounds(0, 0, size, size)
                drawables.put(key, it)
            }
        }
        // A load is queued only while no bytes are stored for the URL. Bytes that failed to decode
        // stay stored, so the oval is returned on every call.
        if (url != null && bytes == null) Utilities.globalQueue.postRunnable { loadAsset(url) }
        return GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(kindColor(grant.kind, grant.tier))
            val size = AndroidUtilities.dp(20f)
            setSize(size, size)
            setBounds(0, 0, size, size)
        }
    }

    private fun checkFeed() {
        // consumeForced runs on every lookup; the age check runs only when no fetch was forced.
        val stale = fetchTime.consumeForced() || fetchTime.isOlderThan(System.currentTimeMillis(), maxAgeMs)
        // Only one caller's compareAndSet succeeds and queues the fetch. The finally clears
        // loading even when fetchFeed throws, so a later stale lookup can try again.
        if (stale && loading.compareAndSet(false, true)) {
            Utilities.globalQueue.postRunnable {
                try {
                    fetchFeed()
                } finally {
                    loading.set(false)
                }
            }
        }
    }

    private fun fetchFeed() {
        // now is taken before the request, so the retry after a failure also counts from it. With
        // a 3600 s max-age, now − 3,600,000 + 300,000 ms makes the feed stale again 5 minutes
        // later.
        val now = System.currentTimeMillis()
        var conn: HttpURLConnection? = null
        try {
            conn = (URL(apiBase() + FEED_PATH).openConnection() as HttpURLConnection).apply {
                connectTimeout = 10_000
                readTimeout = 15_000
                setRequestProperty("User-Agent", "Sylelin")
            }
            // A non-2xx status goes to the catch below, the same as a network error.
            if (conn.responseCode !in 200..299) throw java.io.IOException("HTTP ${conn.responseCode}")
            val body = conn.inputStream.bufferedReader().use { it.readText() }
            // parseMaxAgeSeconds reads Cache-Control and is given DEFAULT_MAX_AGE_SECONDS as its
            // fallback.
            val maxAge = BadgesPayload.parseMaxAgeSeconds(conn.getHeaderField("Cache-Control"), BadgesPayload.DEFAULT_MAX_AGE_SECONDS)
            users = BadgesPayload.parseUsers(body)
            officialChats = BadgesPayload.parseOfficialChats(body)
            maxAgeMs = maxAge * 1000L
            fetchTime.markFetchedAt(now)
            // Written in the format the init block reads back: max-age seconds, a newline, then
            // the body.
            cacheFile()?.writeText("$maxAge\n$body")
            // Shown badges (a chat's header) are bound again from the new feed.
            NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.heliBadgesDidLoad)
        } catch (e: Exception) {
            // Tried again after a few minutes rather than at every lookup.
            fetchTime.markFetchedAt(now - maxAgeMs + RETRY_MS)
            FileLog.d("badges: feed fetch failed: $e")
        } finally {
            conn?.disconnect()
        }
    }

    private fun loadAsset(url: String) {
        try {
            val bytes = (URL(url).openConnection() as HttpURLConnection).run {
                // The inner finally disconnects even when reading fails. A failure stores nothing,
                // so the next getBadgeDrawable queues another load.
                try { inputStream.use { it.readBytes() } } finally { disconnect() }
            }
            assetBytes.put(url, bytes)
        } catch (e: Exception) {
            FileLog.d("badges: asset $url not loaded: $e")
        }
    }

    /**
     * Null before the application context exists; in that case the cache is neither read nor
     * written.
     */
    private fun cacheFile(): File? = ApplicationLoader.applicationContextOrNull()?.let { File(it.filesDir, "badges_feed.json") }

    companion object {
        const val FEED_PATH = "/v1/badges"
        private const val RETRY_MS = 5 * 60 * 1000L

        @Volatile private var instance: SylelinBadgesController? = null

        /**
         * Double-checked locking on the volatile instance builds the controller once, on whichever
         * thread asks first, and that thread also reads the cache file.
         */
        @JvmStatic
        fun getInstance(): SylelinBadgesController =
            instance ?: synchronized(this) { instance ?: SylelinBadgesController().also { instance = it } }

        /** Base URL of the badges service; the system property points it elsewhere (the stand-in). */
        @JvmStatic
        fun apiBase(): String = System.getProperty("sylelin.badges.url") ?: "https://api.badges.example"

        /** Developers teal, contributors blue, supporters orange, other kinds grey. */
        private fun kindColor(kind: String, tier: Int): Int = when (kind) {
            "neon", "dev" -> if (tier >= 3) 0xFF00A884.toInt() else 0xFF2F80ED.toInt()
            "ember", "supporter" -> 0xFFF2994A.toInt()
            else -> 0xFF8E8E93.toInt()
        }
    }
}
