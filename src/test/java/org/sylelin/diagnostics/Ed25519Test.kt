/*
 * Checks the app's native Ed25519 through its Kotlin wrapper. A fixed 32-byte seed gives a public
 * key and 64-byte signatures that verify under that key only and that the JDK verifier in
 * HeliApiServer also accepts. Keys of the wrong length give null or false instead of a result.
 */
package org.sylelin.diagnostics

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.sylelin.sign.Ed25519
import org.sylelin.stubs.HeliApiServer

/** The native Ed25519 of the app's JNI library. */
@RunWith(RobolectricTestRunner::class)
class Ed25519Test {
    private val seed = ByteArray(32) { it.toByte() }
    private val message = "POST\n/v1/crashes\n1700000000\nabc".toByteArray()

    @Test
    fun signaturesVerifyUnderTheirKeyOnlyAndMatchTheStandard() {
        assertTrue(Ed25519.isAvailable())
        val pub = Ed25519.publicKey(seed)!!
        val sig = Ed25519.sign(message, seed)!!
        assertEquals(64, sig.size)
        assertTrue(Ed25519.verify(pub, message, sig))
        // An independent (JDK) verifier accepts the native signature.
        assertTrue(HeliApiServer.verifySignature(pub, message, sig))

        val otherPub = Ed25519.publicKey(ByteArray(32) { 7 })!!
        assertFalse(Ed25519.verify(otherPub, message, sig))
        // message + 1 appends one byte, so any change to the signed bytes must make verification
        // fail.
        assertFalse(Ed25519.verify(pub, message + 1, sig))
    }

    @Test
    fun keysOfTheWrongLengthAreRefused() {
        assertNull(Ed25519.publicKey(ByteArray(31)))
        assertNull(Ed25519.sign(message, ByteArray(64)))
        assertFalse(Ed25519.verify(ByteArray(31), message, ByteArray(64)))
        // An equal copy of the seed yields the same key, so the key depends on the bytes alone.
        assertArrayEquals(Ed25519.publicKey(seed), Ed25519.publicKey(seed.copyOf()))
    }
}
