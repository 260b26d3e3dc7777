/*
 * Holds revoked signing keys and module versions loaded from storage, merges kill-switch verdicts
 * into them and tells whether an install candidate is refused. Each set is replaced whole through
 * a volatile field, so readers see either the old set or the new one.
 */
package org.sylelin.modules

/**
 * Отозванные ключи и версии модулей: пополняются вердиктом кил-свитча, хранятся через [RevocationStorage].
 */
class ModuleRevocations(private val storage: RevocationStorage) {
    @Volatile private var versions: Set<RevokedVersion> = RevocationCodec.decodeVersions(storage.readVersions())

    @Volatile private var keys: Set<RevokedKey> = RevocationCodec.decodeKeys(storage.readKeys())

    internal fun apply(verdict: KillSwitchResponse.KillSwitchVerdict) {
        // Merges into copies; since the sets only grow, unchanged sizes mean the verdict added
        // nothing and storage is not rewritten.
        val newVersions = LinkedHashSet(versions).apply { addAll(verdict.revokedVersions) }
        val newKeys = LinkedHashSet(keys).apply { addAll(verdict.revokedKeys) }
        if (newVersions.size == versions.size && newKeys.size == keys.size) return
        versions = newVersions
        keys = newKeys
        storage.writeVersions(RevocationCodec.encodeVersions(newVersions))
        storage.writeKeys(RevocationCodec.encodeKeys(newKeys))
    }

    /** Причина отказа установки, если кандидат отозван (ключ подписи или конкретная версия). */
    fun refusalFor(
        core: ModuleManifestCore,
        signingKeyId: String,
    ): String? {
        // Keys are checked first, so a revoked key is reported even when the version is also
        // revoked.
        if (keys.any { it.keyId == signingKeyId }) {
            return "ключ подписи манифеста отозван ($signingKeyId)"
        }
        versions.firstOrNull { it.covers(core.moduleId, core.version, core.abi) }?.let {
            return "версия отозвана (${it.moduleId} ${it.version} ${it.abi})"
        }
        return null
    }
}
