/*
 * Builds a signed manifest document for a module id. A core with fixed defaults is turned into
 * canonical text, that text is signed with Ed25519, and the signature is stored in Base64 in a
 * block under KEY_ID.
 */
package org.sylelin.modules

import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.Signature
import java.util.Base64

/** Manifest documents for tests, signed with a key the test makes (the app trusts no key). */
object TestManifests {
    const val KEY_ID = "k0123456789abcdef"

    /**
     * The default key pair is new on every call, so a caller that must verify the signature has to
     * pass its own pair and keep the public key.
     */
    fun document(
        id: String,
        size: Long,
        sha256: String,
        keys: KeyPair = KeyPairGenerator.getInstance("Ed25519").generateKeyPair(),
        version: String = "1.0",
    ): ModuleManifestDocument {
        val core = ModuleManifestCore(
            id, version, 1, HeliModulesNative.hostAbiVersion(), "x86_64", "1.0", size, sha256, emptyList(), emptyList(),
            "$id.apk", 0, 1_700_000_000, null, "official", null, null, 1, null, null, null, null, null, "module",
            null, null, null, null,
        )
        val text = core.toCanonical()
        val sig = Signature.getInstance("Ed25519").run { initSign(keys.private); update(text.toByteArray()); sign() }
        // The canonical text fills both text slots of the document.
        return ModuleManifestDocument(text, core, ModuleSignatureBlock(KEY_ID, Base64.getEncoder().encodeToString(sig)), text)
    }
}
