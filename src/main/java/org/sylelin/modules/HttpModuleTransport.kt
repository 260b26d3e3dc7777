/*
 * Opens a GET stream to a module URL, resuming from a byte offset, and returns the body together
 * with its range details as a TransportResponse. Each pass of the loop builds a fresh connection
 * with timeouts and identity encoding. When deviceAuthPath yields a path for the URL, the pass
 * also adds the three signed headers. Redirects are followed by hand up to maxRedirects, so
 * signing and Range are set again on every hop. A 200 or 206 returns with the connection still
 * open inside the response, while any other code or any throw disconnects first.
 */
package org.sylelin.modules

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import org.sylelin.diagnostics.DeviceAuthSigner
import org.sylelin.diagnostics.SignedHeaders
import org.sylelin.messenger.BuildVars
import org.sylelin.messenger.FileLog

/**
 * Реализация [ModuleTransport] на [HttpURLConnection]. Редиректы обходятся вручную
 * (не более [maxRedirects] переходов), `Range` уходит на каждый хоп заново.
 *
 * Запросы к [apiBase] подписываются через [signer]: заголовки `Authorization`, `x-heli-ts`
 * и `x-heli-sig`. Если подписать нечем, [open] бросает [IOException].
 */
class HttpModuleTransport internal constructor(
    private val connectTimeoutMs: Int = 10_000,
    private val readTimeoutMs: Int = 30_000,
    private val signer: (path: String) -> SignedHeaders? = { path ->
        DeviceAuthSigner.headers("GET", path, EMPTY_BODY)
    },
    private val apiBase: String = System.getProperty("sylelin.modules.url") ?: "https://api.modulehub.example"
) : ModuleTransport {

    /**
     * Открывает GET на [url], начиная с байта [offset] (при `offset > 0` шлёт `Range`).
     * 200/206 отдаются как [TransportResponse], прочие коды — [IOException].
     */
    override fun open(url: String, offset: Long): TransportResponse {
        // currentUrl is replaced by each resolved Location, and redirects counts the hops already
        // taken.
        var currentUrl = url
        var redirects = 0
        while (true) {
            val connection = URL(currentUrl).openConnection() as HttpURLConnection
            try {
                connection.requestMethod = "GET"
                connection.connectTimeout = connectTimeoutMs
                connection.readTimeout = readTimeoutMs
                // Automatic following is off so that the loop sees every 3xx and can sign the next
                // hop and send Range to it again.
                connection.instanceFollowRedirects = false
                // Identity encoding keeps Range offsets and lengths in terms of the raw bytes
                // rather than a compressed stream.
                connection.setRequestProperty("Accept-Encoding", "identity")
                connection.setRequestProperty("User-Agent", "Sylelin")
                // Подписываются только запросы к API; для чужих хостов путь не вычисляется.
                deviceAuthPath(currentUrl, apiBase)?.let { signedPath ->
                    val signed = try {
                        // A throwing signer is logged and treated like one that returns null, so
                        // both cases end in the IOException below before any request is sent.
                        signer(signedPath)
                    } catch (tr: Throwable) {
                        if (BuildVars.LOGS_ENABLED) {
                            FileLog.d("heli-modules: подпись GET $signedPath не удалась: $tr")
                        }
                        null
                    }
                    val headers = signed
                        ?: throw IOException("сервер отдаёт сплиты только подписанным запросам, а подписать нечем (нет device-ключей)")
                    connection.setRequestProperty("Authorization", headers.authorization)
                    connection.setRequestProperty("x-heli-ts", headers.ts)
                    connection.setRequestProperty("x-heli-sig", headers.sig)
                }
                // Offset 0 sends no Range, so a full 200 is expected; offset 100 sends
                // "bytes=100-".
                if (offset > 0L) {
                    connection.setRequestProperty("Range", "bytes=$offset-")
                }
                // Reading responseCode sends the request, so every header must be set above this
                // point.
                val code = connection.responseCode
                when (code) {
                    // Редирект: переходим на Location относительно текущего URL.
                    HttpURLConnection.HTTP_MOVED_PERM,
                    HttpURLConnection.HTTP_MOVED_TEMP,
                    HttpURLConnection.HTTP_SEE_OTHER,
                    307,
                    308 -> {
                        // With maxRedirects at 5, hops 0 to 4 pass and count up to 5, so five
                        // redirects are followed and a sixth 3xx fails.
                        if (redirects >= maxRedirects) {
                            connection.disconnect()
                            throw IOException("слишком много редиректов на $currentUrl")
                        }
                        // Location is read before disconnect releases the response.
                        val location = connection.getHeaderField("Location")
                        connection.disconnect()
                        if (location.isNullOrEmpty()) {
                            throw IOException("редирект без Location на $currentUrl")
                        }
                        currentUrl = try {
                            URL(URL(currentUrl), location).toString()
                        } catch (e: Exception) {
                            throw IOException("битый редирект на $currentUrl: $location")
                        }
                        redirects++
                    }
                    HttpURLConnection.HTTP_OK, HttpURLConnection.HTTP_PARTIAL -> {
                        val contentRange = connection.getHeaderField("Content-Range")
                        // 200 — тело с нуля; 206 — начало берётся из Content-Range.
                        val rangeStart = when (code) {
                            // A 206 whose Content-Range does not parse maps to -1, which triggers
                            // the throw below. A 200 always reports 0, so a server that ignored
                            // Range shows up as rangeStart 0 rather than the requested offset.
                            HttpURLConnection.HTTP_PARTIAL -> parseRangeStart(contentRange) ?: -1L
                            else -> 0L
                        }
                        if (code == HttpURLConnection.HTTP_PARTIAL && rangeStart < 0L) {
                            connection.disconnect()
                            throw IOException("206 без Content-Range на $currentUrl")
                        }
                        // Total length comes from the part after "/" in Content-Range ("bytes
                        // 100-199/500" gives 500), then from Content-Length, and is otherwise -1.
                        val totalBytes = parseTotalLength(contentRange)
                            ?: connection.getHeaderField("Content-Length")?.toLongOrNull()
                                ?: -1L
                        // The connection is not disconnected here because the body stream is still
                        // being read through it.
                        return TransportResponse(
                            code = code,
                            rangeStart = rangeStart,
                            bodyLength = connection.contentLengthLong,
                            totalLength = totalBytes,
                            body = connection.inputStream,
                            connection = connection
                        )
                    }
                    else -> {
                        // До 200 символов тела ошибки попадают в текст исключения.
                        var bodyTail: String? = null
                        // Reading the error body is best effort, and an IOException just leaves no
                        // preview.
                        try {
                            connection.errorStream?.bufferedReader(Charsets.UTF_8)?.use { reader ->
                                bodyTail = reader.readText().take(200)
                            }
                        } catch (e: IOException) {
                            bodyTail = null
                        }
                        connection.disconnect()
                        // Runs of whitespace are collapsed so that a multi-line error body fits
                        // into a one-line message.
                        val preview = bodyTail.orEmpty().replace(Regex("\\s+"), " ").trim()
                        throw IOException("HTTP $code на $currentUrl" + if (preview.isNotBlank()) ": $preview" else "")
                    }
                }
            } catch (tr: Throwable) {
                // Every failure in the pass, including the IOExceptions thrown above, goes through
                // here so the connection is released before the exception propagates.
                connection.disconnect()
                throw tr
            }
        }
    }

    /** `bytes 100-199/500` — `100`; иные формы или мусор — `null`. */
    private fun parseRangeStart(s: String?): Long? {
        if (s == null) return null
        if (!s.startsWith("bytes ")) return null
        val dash = s.indexOf('-')
        if (dash < 0) return null
        return s.substring("bytes ".length, dash).trim().toLongOrNull()
    }

    /** Полный размер из `Content-Range` (часть после `/`); `*` или мусор — `null`. */
    private fun parseTotalLength(s: String?): Long? {
        if (s == null) return null
        val slash = s.lastIndexOf('/')
        if (slash < 0) return null
        val rhs = s.substring(slash + 1).trim()
        if (rhs == "*") return null
        return rhs.toLongOrNull()
    }

    companion object {
        // Предел переходов по редиректам за один вызов open().
        private const val maxRedirects = 5
    }
}
