/*
 * Builds the canonical text form of a module manifest's core fields. toCanonical writes a fixed
 * header line, then one "key: value" line per field through the private line and numeric helpers,
 * in the same key order as ModuleManifestFormat.ORDER. Capability and permission lists are
 * normalised before writing, and null optional fields produce no line, so cores with equal fields
 * give identical strings whatever the list order.
 */
package org.sylelin.modules

/**
 * Поля канонической части манифеста модуля. [toCanonical] собирает
 * каноническую строку: заголовок, затем `key: value\n` для каждого
 * присутствующего ключа в фиксированном порядке (см. [ModuleManifestFormat.ORDER]).
 * `capability`/`permission` дают по строке на значение, отсортированы и без
 * повторов; необязательные поля со значением `null` пропускаются.
 */
data class ModuleManifestCore(
    val moduleId: String,
    val version: String,
    private val versionNum: Long,
    private val hostAbiVersion: Long,
    val abi: String,
    private val minClientVersion: String,
    val size: Long,
    val sha256: String,
    val capabilities: List<String>,
    val permissions: List<String>,
    private val artifactPath: String,
    val minKeyEpoch: Long,
    private val issuedAt: Long,
    val group: String?,
    val trustLevel: String?,
    val publisher: String?,
    private val publisherFingerprint: String?,
    val revisionCode: Long?,
    private val minAppVersion: Long?,
    private val maxAppVersion: Long?,
    private val title: String?,
    private val summary: String?,
    private val iconSha256: String?,
    private val kind: String?,
    private val authorFingerprint: String?,
    private val badge: String?,
    private val rotatedFrom: String?,
    val versionCode: Long?,
) {
    /** Каноническое текстовое представление core. */
    fun toCanonical(): String {
        // The capacity of 512 only presizes the buffer; longer output simply grows it.
        val sb = StringBuilder(512)
        sb.append("heli-module-manifest/1\n")
        sb.line("module-id", moduleId)
        sb.line("version", version)
        sb.numeric("version-num", versionNum)
        sb.numeric("host-abi-version", hostAbiVersion)
        sb.line("abi", abi)
        sb.line("min-client-version", minClientVersion)
        sb.numeric("size", size)
        sb.line("sha256", sha256)
        // Each distinct value becomes its own line, e.g. ["net","fs","net"] sorts to fs, net, net
        // and writes just two capability lines: fs, then net.
        capabilities.sortedUnique().forEach { sb.line("capability", it) }
        permissions.sortedUnique().forEach { sb.line("permission", it) }
        sb.line("artifact-path", artifactPath)
        sb.numeric("min-key-epoch", minKeyEpoch)
        sb.numeric("issued-at", issuedAt)
        // From here every field is optional: a null value writes no line at all rather than an
        // empty value, matching isOptionalIndex from index 13 onward.
        group?.let { sb.line("group", it) }
        trustLevel?.let { sb.line("trust-level", it) }
        publisher?.let { sb.line("publisher", it) }
        publisherFingerprint?.let { sb.line("publisher-fingerprint", it) }
        revisionCode?.let { sb.numeric("revision-code", it) }
        minAppVersion?.let { sb.numeric("min-app-version", it) }
        maxAppVersion?.let { sb.numeric("max-app-version", it) }
        title?.let { sb.line("title", it) }
        summary?.let { sb.line("summary", it) }
        iconSha256?.let { sb.line("icon-sha256", it) }
        kind?.let { sb.line("kind", it) }
        authorFingerprint?.let { sb.line("author-fingerprint", it) }
        badge?.let { sb.line("badge", it) }
        rotatedFrom?.let { sb.line("rotated-from", it) }
        versionCode?.let { sb.numeric("version-code", it) }
        return sb.toString()
    }

    /**
     * Each call ends its line with '\n', so the finished string always ends with a newline after
     * its last field.
     */
    private fun StringBuilder.line(
        key: String,
        value: String,
    ) {
        append(key)
        append(": ")
        append(value)
        append('\n')
    }

    /**
     * Long.toString gives plain decimal with a leading '-' only for negatives and no leading
     * zeros, e.g. 0 gives "0" and -5 gives "-5", the form isCanonicalNumber accepts.
     */
    private fun StringBuilder.numeric(
        key: String,
        value: Long,
    ) {
        append(key)
        append(": ")
        append(value.toString())
        append('\n')
    }

    /**
     * Sorting uses String natural order, which is case-sensitive, so "Net" sorts before "net" and
     * both are kept.
     */
    private fun List<String>.sortedUnique(): List<String> = this.sorted().distinct()
}
