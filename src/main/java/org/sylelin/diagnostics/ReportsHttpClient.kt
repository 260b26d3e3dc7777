/*
 * Sends one device-signed POST per call and reports the outcome as a SendResult. The signer
 * receives the method, the relative path and the exact body bytes. The path is appended to a base
 * URL taken from a system property or a built-in default. Any failure before a status code is read
 * yields code -1, and the connection is disconnected in every case once it has been opened.
 */
package org.sylelin.diagnostics

import java.net.HttpURLConnection
import java.net.URL

/**
 * Posts request bodies to the diagnostics service over plain [HttpURLConnection].
 * Every request is device-signed over the exact bytes sent
 * ([DeviceAuthSigner.headers]). Opens a short-lived connection per request.
 * Never throws.
 */
internal object ReportsHttpClient {

    fun post(url: String, body: ByteArray): SendResult {
        val conn = try {
            // A null from the signer stops the request before any connection is opened, and it is
            // reported like a network failure as -1.
            val headers = DeviceAuthSigner.headers("POST", url, body) ?: return SendResult(-1)
            (URL((System.getProperty("sylelin.reports.url") ?: "https://api.reports.example") + url).openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                connectTimeout = 10_000
                readTimeout = 15_000
                doOutput = true
                setRequestProperty("Content-Type", "application/json")
                setRequestProperty("Authorization", headers.authorization)
                setRequestProperty("x-heli-ts", headers.ts)
                setRequestProperty("x-heli-sig", headers.sig)
                setRequestProperty("User-Agent", "Sylelin")
            }
        } catch (t: Throwable) {
            return SendResult(-1)
        }
        try {
            conn.outputStream.use { it.write(body) }
            val code = conn.responseCode
            // Read a little of the (ignored) response body, best-effort.
            try {
                (if (code in 200..299) conn.inputStream else conn.errorStream)
                    ?.use { stream -> stream.read(ByteArray(64)) }
            } catch (t: Throwable) {
                // ignore
            }
            // Retry-After is read only once a status code exists; Backoff turns the raw header
            // value, or null, into milliseconds.
            return SendResult(code, retryAfterMs(conn))
        } catch (t: Throwable) {
            return SendResult(-1)
        } finally {
            try {
                conn.disconnect()
            } catch (t: Throwable) {
                // ignore
            }
        }
    }

    private fun retryAfterMs(conn: HttpURLConnection?): Long {
        val value = try {
            conn?.getHeaderField("Retry-After")
        } catch (t: Throwable) {
            null
        }
        return Backoff.parseRetryAfterMs(value)
    }
}
