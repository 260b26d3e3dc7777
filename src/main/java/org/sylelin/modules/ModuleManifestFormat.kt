package org.sylelin.modules

/**
 * Общие правила формата манифеста модуля: порядок ключей core, повторяемые
 * ключи, опциональные поля и проверка канонических чисел.
 */
internal object ModuleManifestFormat {
    /**
     * Фиксированный порядок ключей core — тот же, что в
     * [ModuleManifestCore.toCanonical]; `capability`/`permission` могут
     * встречаться несколько раз.
     */
    val ORDER =
        listOf(
            "module-id",
            "version",
            "version-num",
            "host-abi-version",
            "abi",
            "min-client-version",
            "size",
            "sha256",
            "capability",
            "permission",
            "artifact-path",
            "min-key-epoch",
            "issued-at",
            "group", // optional
            "trust-level", // optional
            "publisher", // optional
            "publisher-fingerprint", // optional
            "revision-code", // optional
            "min-app-version", // optional
            "max-app-version", // optional
            "title", // optional
            "summary", // optional
            "icon-sha256", // optional
            "kind", // optional
            "author-fingerprint", // optional
            "badge", // optional
            "rotated-from", // optional
            "version-code", // optional
        )

    /** Ключи core, которые могут повторяться. */
    private val REPEATABLE = setOf("capability", "permission")

    /** Ключи с индексом от 13 (`group` и далее) опциональны. */
    fun isOptionalIndex(index: Int) = index >= 13

    /**
     * Returns -1 for a key outside ORDER, so callers must check for that before comparing
     * positions.
     */
    fun indexOf(key: String) = ORDER.indexOf(key)

    /**
     * Only capability and permission may appear more than once; every other key appears at most
     * once.
     */
    fun isRepeatable(key: String) = REPEATABLE.contains(key)

    /** Каноническое десятичное: необязательный `-`, только цифры, без ведущих нулей. */
    fun isCanonicalNumber(text: String): Boolean {
        // A single leading minus is stripped, so "--1" leaves "-1", and the digit check rejects
        // it.
        val body = if (text.startsWith("-")) text.substring(1) else text
        // Rejects both "" and a lone "-".
        if (body.isEmpty()) return false
        if (body.any { it !in '0'..'9' }) return false
        // "0" is allowed, but "007" and "-01" are rejected; "-0" passes these checks.
        if (body.length > 1 && body[0] == '0') return false
        return true
    }
}
