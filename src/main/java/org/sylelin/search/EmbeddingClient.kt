/*
 * Sends a batch of texts as one JSON POST and turns the reply into one float vector per input,
 * blocking the calling thread. fetchEmbeddings builds the body through EmbeddingJson, writes it,
 * picks the success or error stream by HTTP status, unzips gzip replies and reads them whole with
 * readFully. Error bodies go to EmbeddingJson.parseError, success bodies to parseEmbeddings. Any
 * Exception raised along the way reaches the caller as EmbeddingException, and the connection is
 * disconnected on both the return and the failure path.
 */
package org.sylelin.search

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.util.zip.GZIPInputStream

/**
 * Блокирующий HTTP-клиент эмбеддингов поверх `HttpURLConnection`
 * (JSON-запрос и разбор ответа — [EmbeddingJson]). Не вызывать с главного
 * потока. Сетевая ошибка или неверный ответ → брошенное [EmbeddingException].
 */
object EmbeddingClient {

    class EmbeddingException(message: String, cause: Throwable? = null) : Exception(message, cause)

    /**
     * The read timeout bounds each blocking read, not the whole response.
     */
    private const val CONNECT_TIMEOUT_MS = 10_000
    private const val READ_TIMEOUT_MS = 60_000

    /**
     * Встраивает все [texts] одним POST на [endpoint]; [apiKey] (если не пуст)
     * уходит заголовком `Authorization: Bearer`, [model] и [clientDim] — в тело
     * запроса. Сбоит, если endpoint вернул меньше векторов, чем отдали текстов.
     */
    fun fetchEmbeddings(
        endpoint: String,
        apiKey: String,
        model: String,
        texts: List<String>,
        clientDim: Int,
    ): List<FloatArray> {
        // An empty batch returns at once without opening a connection.
        if (texts.isEmpty()) return emptyList()
        val body = EmbeddingJson.buildRequest(model, texts, clientDim)
        var connection: HttpURLConnection? = null
        try {
            connection = (URL(endpoint).openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                connectTimeout = CONNECT_TIMEOUT_MS
                readTimeout = READ_TIMEOUT_MS
                doOutput = true
                setRequestProperty("Content-Type", "application/json")
                setRequestProperty("Accept-Encoding", "gzip")
                if (apiKey.isNotEmpty()) setRequestProperty("Authorization", "Bearer $apiKey")
            }
            // Closing the writer finishes the request body before responseCode waits for the
            // reply.
            OutputStreamWriter(connection.outputStream, Charsets.UTF_8).use { it.write(body) }
            val status = connection.responseCode
            // errorStream can be null when the server sent no body, which lands in the exception
            // below.
            val stream = (if (status in 200..299) connection.inputStream else connection.errorStream)
                ?: throw EmbeddingException("empty response (HTTP $status)")
            // Unzipping follows the reply's Content-Encoding, so a plain reply still reads even
            // though gzip was asked for.
            val text = String(
                readFully(
                    if ("gzip".equals(connection.contentEncoding, ignoreCase = true)) GZIPInputStream(stream)
                    else stream
                ),
                Charsets.UTF_8
            )
            if (status !in 200..299) {
                throw EmbeddingException("HTTP $status: ${EmbeddingJson.parseError(text)}")
            }
            val result = try {
                EmbeddingJson.parseEmbeddings(text)
            } catch (t: IllegalArgumentException) {
                throw EmbeddingException(t.message ?: "bad response", t)
            }
            // Extra vectors pass; too few, e.g. 2 for 3 inputs, fail with "got 2 embeddings for 3
            // inputs".
            if (result.size < texts.size) {
                throw EmbeddingException("got ${result.size} embeddings for ${texts.size} inputs")
            }
            connection.disconnect()
            return result
        } catch (t: Throwable) {
            connection?.disconnect()
            // EmbeddingExceptions and non-Exception throwables are rethrown unchanged; e.g. a
            // SocketTimeoutException becomes an EmbeddingException with it as cause.
            throw if (t is Exception && t !is EmbeddingException) EmbeddingException(t.message ?: "request failed", t) else t
        }
    }

    @Throws(IOException::class)
    private fun readFully(stream: InputStream): ByteArray =
        stream.use { input ->
            val out = ByteArrayOutputStream(8192)
            val buf = ByteArray(8192)
            while (true) {
                val n = input.read(buf)
                if (n < 0) break
                out.write(buf, 0, n)
            }
            out.toByteArray()
        }
}
