package org.sylelin.sign

/**
 * Native Ed25519 primitives exposed through JNI. [isAvailable] reports whether the native
 * functions can be called.
 */
object Ed25519 {
    @Volatile
    private var available = false

    /** Whether the native Ed25519 functions are linked; a positive result is cached. */
    fun isAvailable(): Boolean {
        if (available) return true
        synchronized(this) {
            if (available) return true
            // The probe uses an all-zero 32-byte key only to see whether the call links.
            val ok = try {
                // A missing native symbol throws, which counts as unavailable.
                publicKey(ByteArray(32)) != null
            } catch (_: Throwable) {
                false
            }
            // Only success is cached, so a failure is retried on the next call.
            if (ok) available = true
            return ok
        }
    }

    /** Derive the public key from a private key. */
    @JvmStatic
    external fun publicKey(privateKey: ByteArray): ByteArray?

    /** Sign `message` with a private key. */
    @JvmStatic
    external fun sign(message: ByteArray, privateKey: ByteArray): ByteArray?

    /** Verify a signature over `message` against a public key. */
    @JvmStatic
    external fun verify(publicKey: ByteArray, message: ByteArray, signature: ByteArray): Boolean
}
