package org.sylelin.modules

/**
 * Кодирует множества отзывов в текст: по записи на строку, поля через `|`.
 *
 * Все поля проходят через [isField]: `|` и `\n` — разделители формата, поэтому
 * запись, в которой хотя бы одно поле их содержит, отбрасывается целиком.
 */
object RevocationCodec {

    /** Порядок записей версий в закодированном тексте. */
    private val VERSION_ORDER = compareBy(RevokedVersion::moduleId, RevokedVersion::version, RevokedVersion::abi)

    fun encodeVersions(versions: Set<RevokedVersion>): String =
        versions.filter { it.encodable }
            .sortedWith(VERSION_ORDER)
            .joinToString("\n") { "${it.moduleId}|${it.version}|${it.abi}" }

    fun decodeVersions(encoded: String?): Set<RevokedVersion> {
        if (encoded.isNullOrEmpty()) return emptySet()
        return buildSet {
            for (line in encoded.split('\n')) {
                if (line.isEmpty()) continue
                val parts = line.split('|')
                // Ровно три поля: хвостовой `|` даёт пустое четвёртое, и такая
                // строка отбрасывается.
                if (parts.size != 3) continue
                val moduleId = parts[0].takeIf(String::isNotEmpty) ?: continue
                val version = parts[1].takeIf(String::isNotEmpty) ?: continue
                val abi = parts[2].takeIf(String::isNotEmpty) ?: continue
                // Строки, которые не прошли бы [encodable], пропускаются.
                val version_ = RevokedVersion(moduleId, version, abi)
                if (version_.encodable) add(version_)
            }
        }
    }

    fun encodeKeys(keys: Set<RevokedKey>): String =
        keys.sortedBy { it.keyId }.joinToString("\n") { "${it.keyId}|${it.epoch}" }

    fun decodeKeys(encoded: String?): Set<RevokedKey> {
        if (encoded.isNullOrEmpty()) return emptySet()
        return buildSet {
            for (line in encoded.split('\n')) {
                if (line.isEmpty()) continue
                val parts = line.split('|')
                if (parts.size != 2) continue
                val keyId = parts[0].takeIf(String::isNotEmpty) ?: continue
                val epoch = parts[1].takeIf(String::isNotEmpty)?.toLongOrNull() ?: continue
                if (ModuleManifestParser.isKeyId(keyId)) add(RevokedKey(keyId, epoch))
            }
        }
    }

    private val RevokedVersion.encodable: Boolean
        get() = isField(moduleId) && isField(version) && isField(abi)

    private fun isField(value: String): Boolean {
        if (value.isEmpty() || value.length > 512) return false
        // Только печатаемый ASCII без разделителей формата.
        return value.all { it != '|' && it != '\n' && it.code in 0x20..0x7E }
    }
}
