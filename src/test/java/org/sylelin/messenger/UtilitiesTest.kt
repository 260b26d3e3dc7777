/*
 * Checks AES-CTR with Utilities in three steps. The whole 100 bytes are transformed once. A tail
 * is transformed again from stream offset 37, which recovers the plain bytes. A direct ByteBuffer
 * run over all the data does the same.
 */
package org.sylelin.messenger

import org.junit.Assert.assertArrayEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.nio.ByteBuffer

@RunWith(RobolectricTestRunner::class)
class UtilitiesTest {

    @Test
    fun aesCtrDecryptsFromAnyOffsetOfTheStream() {
        val key = ByteArray(32) { it.toByte() }
        val iv = ByteArray(16) { (0xf0 + it).toByte() }
        val plain = ByteArray(100) { (it * 7).toByte() }

        val whole = plain.copyOf()
        Utilities.aesCtrDecryptionByteArray(whole, key, iv, 0, whole.size.toLong(), 0)
        // CTR is its own inverse; the counter carries across bytes 15..12 of the iv.
        val part = whole.copyOfRange(37, 100)
        // 37 is two 16-byte blocks plus 5, so the tail must start 5 bytes into the third keystream
        // block.
        Utilities.aesCtrDecryptionByteArray(part, key, iv, 0, part.size.toLong(), 37)
        assertArrayEquals(plain.copyOfRange(37, 100), part)

        val buffer = ByteBuffer.allocateDirect(whole.size)
        buffer.put(whole)
        Utilities.aesCtrDecryption(buffer, key, iv, 0, whole.size)
        val back = ByteArray(whole.size)
        buffer.position(0)
        buffer.get(back)
        assertArrayEquals(plain, back)
    }
}
