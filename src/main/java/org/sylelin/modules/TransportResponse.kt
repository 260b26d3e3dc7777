package org.sylelin.modules

import java.io.Closeable
import java.io.InputStream
import java.net.HttpURLConnection

/**
 * Один живой HTTP-ответ: код, фактическое смещение и потоковое тело.
 *
 * @property code HTTP-код
 * @property rangeStart с какого смещения реально начато тело
 * @property body поток тела; закрывается через [close] вместе с соединением
 */
class TransportResponse(
    val code: Int,
    val rangeStart: Long,
    private val bodyLength: Long,
    private val totalLength: Long,
    val body: InputStream,
    private val connection: HttpURLConnection?,
) : Closeable {
    /**
     * The connection is released even if closing the body throws.
     */
    override fun close() {
        try {
            body.close()
        } finally {
            // Null when the response did not come from HttpURLConnection, so there is nothing to
            // disconnect.
            connection?.disconnect()
        }
    }
}
