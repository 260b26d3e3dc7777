/*
 * Hashes bytes with SHA-256 and writes the 32-byte digest as 64 lowercase hex characters.
 */
package org.sylelin.diagnostics

import java.security.MessageDigest

/** SHA-256 w zapisie szesnastkowym (małe litery). */
object Digest {

    fun sha256Hex(bytes: ByteArray): String {
        val out = MessageDigest.getInstance("SHA-256").digest(bytes)
        // Two characters per byte: 32 bytes give 64 characters.
        val chars = CharArray(out.size shl 1)
        var i = 0
        for (b in out) {
            // Masking undoes sign extension, so byte -1 becomes 255, which gives "ff".
            val v = b.toInt() and 0xFF
            chars[i++] = HEX[v ushr 4]
            chars[i++] = HEX[v and 0xF]
        }
        return String(chars)
    }

    fun sha256HexUtf8(value: String): String = sha256Hex(value.encodeToByteArray())

    private val HEX = charArrayOf(
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f',
    )
}
