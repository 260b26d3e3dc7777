/*
 * Derives and checks passcode keys with PBKDF2-HMAC-SHA256 and stores them as colon-separated text
 * with hex fields. hash builds a Record from a caller-supplied salt, format turns it into text,
 * and parse reads that text back with size and range checks. verify re-derives a key using the
 * record's own salt and iteration count, then compares it with the stored key. needsUpgrade marks
 * records below the default count so callers can hash again. pbkdf2 computes one output block
 * only, so the key length must equal the HMAC output length.
 */
package org.sylelin.messenger

import java.security.MessageDigest
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

import org.sylelin.ui.NullCheckReporter

/**
 * Versioned PBKDF2-HMAC-SHA256 passcode verifier.
 *
 * Record format: `heli-pbkdf2-v1:sha256:<iterations>:<saltHex>:<keyHex>`
 */
object PasscodeKdf {

    /**
     * The salt and iteration count are needed again by verify to reproduce the key.
     */
    class Record(val iterations: Int, val salt: ByteArray, val key: ByteArray)

    private const val DEFAULT_ITERATIONS = 100000
    private const val SALT_SIZE = 16
    private const val KEY_SIZE = 32

    private const val VERSION = "heli-pbkdf2-v1"
    private const val ALGORITHM = "sha256"
    /**
     * parse rejects larger counts, which caps the work a stored record can demand from verify.
     */
    private const val MAX_ITERATIONS = 10000000
    private val HEX = "0123456789abcdef".toCharArray()

    /** The current 5-field PBKDF2 format this build writes and verifies. */
    fun isCurrentFormat(record: String): Boolean =
        record.startsWith("$VERSION:")

    /** True for a colon-separated record that is not in the current format. */
    fun isUnknownRecord(record: String): Boolean =
        record.contains(':') && !isCurrentFormat(record)

    fun hash(passcode: String, salt: ByteArray, iterations: Int = DEFAULT_ITERATIONS): Record? {
        if (passcode.isEmpty()) {
            NullCheckReporter.report("passcode must not be empty")
            return null
        }
        // The salt is copied, so later changes to the caller's array do not alter the Record.
        return Record(iterations, salt.copyOf(), pbkdf2(passcode.toByteArray(Charsets.UTF_8), salt, iterations, KEY_SIZE)!!)
    }

    /**
     * parse accepts this text only when the salt is 16 bytes and iterations fall in
     * 1..MAX_ITERATIONS.
     */
    fun format(record: Record): String =
        "$VERSION:$ALGORITHM:${record.iterations}:${toHex(record.salt)}:${toHex(record.key)}"

    /** Null for malformed input, an unknown version, or an out-of-range record. */
    fun parse(record: String): Record? {
        if (!isCurrentFormat(record)) {
            return null
        }
        // A valid record splits into exactly five parts, so an extra colon anywhere gives six and
        // is rejected.
        val parts = record.split(':')
        if (parts.size != 5 || parts[1] != ALGORITHM) {
            return null
        }
        val iterations = parts[2].toIntOrNull() ?: return null
        if (iterations !in 1..MAX_ITERATIONS) {
            return null
        }
        val salt = fromHex(parts[3]) ?: return null
        val key = fromHex(parts[4]) ?: return null
        // Sizes are checked after decoding: 32 hex characters for the salt and 64 for the key.
        if (salt.size != SALT_SIZE || key.size != KEY_SIZE) {
            return null
        }
        return Record(iterations, salt, key)
    }

    /** False for an empty passcode; compares keys in constant time. */
    fun verify(passcode: String, record: Record): Boolean {
        if (passcode.isEmpty()) {
            return false
        }
        val candidate = pbkdf2(passcode.toByteArray(Charsets.UTF_8), record.salt, record.iterations, KEY_SIZE)
        return MessageDigest.isEqual(candidate, record.key)
    }

    /** True when the record uses fewer iterations than the default. */
    fun needsUpgrade(record: Record): Boolean =
        record.iterations < DEFAULT_ITERATIONS

    private fun pbkdf2(password: ByteArray, salt: ByteArray, iterations: Int, keyLength: Int): ByteArray? {
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(password, "HmacSHA256"))
        val blockLength = mac.macLength
        if (keyLength != blockLength) {
            NullCheckReporter.report("derived key length $keyLength must equal the HMAC output length $blockLength") // single-block PBKDF2 only (keyLength == macLength)
            return null
        }
        // The block is the salt followed by the 4-byte big-endian block index 1. A 16-byte salt
        // gives 20 bytes ending 00 00 00 01.
        val intBlock = ByteArray(salt.size + 4)
        System.arraycopy(salt, 0, intBlock, 0, salt.size)
        intBlock[intBlock.size - 1] = 1
        mac.update(intBlock)
        // This is U1. With iterations = 1 the loop below is skipped and U1 is the key.
        val result = mac.doFinal()
        var u = result
        // Each round computes U(n) = HMAC(U(n-1)) and XORs it into result. For 3 iterations the
        // key is U1 xor U2 xor U3. u gets a new array before result is first changed.
        for (round in 2..iterations) {
            u = mac.doFinal(u)
            for (i in result.indices) {
                result[i] = (result[i].toInt() xor u[i].toInt()).toByte()
            }
        }
        return result
    }

    private fun toHex(bytes: ByteArray): String {
        val out = CharArray(bytes.size * 2)
        for (i in bytes.indices) {
            val b = bytes[i].toInt() and 0xff
            // The high nibble comes first, so byte 0xa5 becomes "a5".
            out[i * 2] = HEX[b ushr 4]
            out[i * 2 + 1] = HEX[b and 0x0f]
        }
        return String(out)
    }

    private fun fromHex(text: String): ByteArray? {
        if (text.isEmpty() || text.length % 2 != 0) {
            return null
        }
        val out = ByteArray(text.length / 2)
        for (i in out.indices) {
            // Only lowercase digits are found in HEX, so 'A' gives -1 and the whole field is
            // rejected.
            val hi = HEX.indexOf(text[i * 2])
            val lo = HEX.indexOf(text[i * 2 + 1])
            if (hi < 0 || lo < 0) {
                return null
            }
            out[i] = ((hi shl 4) or lo).toByte()
        }
        return out
    }
}
