/*
 * Checks a manifest in a fixed order. It looks up the key id, then decodes the Base64 signature,
 * then verifies it over the UTF-8 bytes of document.core.
 */
package org.sylelin.modules

import android.util.Base64
import org.sylelin.sign.Ed25519

/**
 * [ManifestCrypto] over [Ed25519.verify]: the signature block must be made by one of [trustedKeys]
 * (key id to raw 32-byte public key) over the canonical core. The app names no signing key, so the
 * installer's instance trusts none and refuses every manifest.
 */
class Ed25519ManifestCrypto(private val trustedKeys: Map<String, ByteArray> = emptyMap()) : ManifestCrypto {
    override fun verifyDocument(document: ModuleManifestDocument): VerifyResult {
        val keyId = document.signature.keyId
        // An unknown key is refused before Ed25519 availability is checked, so an empty key map
        // gives Rejected, never Unavailable.
        val key = trustedKeys[keyId] ?: return VerifyResult.Rejected(REJECT_UNKNOWN_KEY, keyId)
        if (!Ed25519.isAvailable()) return VerifyResult.Unavailable
        val signature = try {
            // Decodes with NO_WRAP. Malformed Base64 becomes a rejection naming the value rather
            // than an exception.
            Base64.decode(document.signature.valueBase64, Base64.NO_WRAP)
        } catch (_: IllegalArgumentException) {
            return VerifyResult.Rejected(REJECT_BAD_SIGNATURE, "value")
        }
        // The signed bytes are exactly core as UTF-8 text, so any change in its characters fails
        // the check.
        val ok = Ed25519.verify(key, document.core.toByteArray(Charsets.UTF_8), signature)
        return if (ok) VerifyResult.Verified else VerifyResult.Rejected(REJECT_BAD_SIGNATURE, keyId)
    }

    companion object {
        const val REJECT_UNKNOWN_KEY = 1
        const val REJECT_BAD_SIGNATURE = 2
    }
}
