/*
 * Validates a module manifest text and splits it into a core and a signature block, rejecting
 * anything off-format with ManifestFormatException instead of normalizing it. parse cuts the text
 * at the first blank line, hands the core to parseCore and the remainder to parseSignatureBlock,
 * then requires the parsed core to serialize back to exactly the same text. parseCore walks the
 * lines once, checks each key's position against ModuleManifestFormat.ORDER, vets the raw value in
 * checkField, and only then converts numbers through parseNumber or parseSigned, both of which end
 * in parseBig. The object holds no state, so calls are independent.
 */
package org.sylelin.modules

import java.math.BigInteger

/**
 * Строгий разбор канонического манифеста модуля.
 * Всё сомнительное — [ManifestFormatException].
 */
object ModuleManifestParser {

    /** Разобрать документ: ядро и блок подписи. */
    fun parse(manifest: String): ModuleManifestDocument {
        // The first "\n\n" is the boundary, so the core can never contain an empty line; any later
        // blank lines belong to the signature part.
        val blankBlock = manifest.indexOf("\n\n")
        if (blankBlock < 0) {
            throw ManifestFormatException("")
        }
        // The core keeps its final "\n" (blankBlock + 1), which parseCore requires and which the
        // canonical round-trip compares.
        val coreBytes = manifest.substring(0, blankBlock + 1)
        val core = parseCore(coreBytes)
        // Round-trip check: even a core that parses field by field is rejected unless
        // re-serializing it yields the identical text, so the signed bytes and the parsed values
        // cannot disagree.
        if (core.toCanonical() != coreBytes) {
            throw ManifestFormatException("ядро не канонично (перестановка строк, CRLF, порядок capability, дубли)")
        }
        // Skips both newlines of the separator; the signature text starts right after the blank
        // line.
        val signature = parseSignatureBlock(manifest.substring(blankBlock + 2))
        return ModuleManifestDocument(coreBytes, core, signature, manifest)
    }

    /** Разобрать без исключений; при ошибке формата — null. */
    fun parseOrNull(manifest: String): ModuleManifestDocument? =
        try {
            // Only ManifestFormatException is turned into null; any other exception still
            // propagates.
            parse(manifest)
        } catch (e: ManifestFormatException) {
            null
        }

    /**
     * Разбор ядра с до-канон проверкой: токены не обрезаются и не
     * дедуплицируются — любое отклонение семантически в [checkField].
     */
    private fun parseCore(coreBytes: String): ModuleManifestCore {
        // The magic line is checked with its newline, so a file whose first line merely starts
        // with this text is refused.
        val magicLine = "heli-module-manifest/1\n"
        if (!coreBytes.startsWith(magicLine)) {
            throw ManifestFormatException("нет магической строки")
        }
        if (!coreBytes.endsWith("\n")) {
            throw ManifestFormatException("ядро не кончается \\n")
        }
        // Drops the magic line and the final "\n", so split below yields no trailing empty
        // element; a core holding only the magic line leaves an empty body, whose single empty
        // line fails the `key: value` check.
        val body = coreBytes.substring(magicLine.length, coreBytes.length - 1)

        var moduleId = ""
        var version = ""
        var versionNum = 0L
        var hostAbiVersion = 0L
        var abi = ""
        var minClient = ""
        var size = 0L
        var sha256 = ""
        var artifactPath = ""
        var minKeyEpoch = 0L
        var issuedAt = 0L
        var group: String? = null
        var trustLevel: String? = null
        var publisher: String? = null
        var publisherFingerprint: String? = null
        var revisionCode: Long? = null
        var minAppVersion: Long? = null
        var maxAppVersion: Long? = null
        var title: String? = null
        var summary: String? = null
        var iconSha256: String? = null
        var kind: String? = null
        var authorFingerprint: String? = null
        var badge: String? = null
        val capabilities = mutableListOf<String>()
        val pluginsRequires = mutableListOf<String>()
        var rotatedFrom: String? = null
        var versionCode: Long? = null

        // Однопроходный разбор с до-канон проверкой: пустые строки, хвостовые
        // пробелы, контрольные символы, «:» в значении, верхний регистр hex,
        // лишние пробелы — всё это уже ошибка на checkField, а не тихая нормализация.
        // lastIndex — первая позиция в ORDER, с которой может идти следующий ключ.
        var lastIndex = 0
        // Each element is one field line; an empty line inside the body gives "", which has no ":
        // " and is rejected.
        for (line in body.split('\n')) {
            val separator = line.indexOf(": ")
            // A result of 0 means an empty key and -1 means no separator; both are refused.
            if (separator <= 0) {
                throw ManifestFormatException("строка не `key: value`", line)
            }
            val key = line.substring(0, separator)
            // The value is everything after the first ": "; a second colon in it is caught by
            // checkField.
            val value = line.substring(separator + 2)
            val index = ModuleManifestFormat.indexOf(key)
            if (index < 0) {
                throw ManifestFormatException("неизвестный ключ", key)
            }
            // Ключи идут в порядке ORDER; повторяться могут только repeatable-ключи,
            // а пропускать можно лишь repeatable и optional.
            val allowedSkip = index >= lastIndex &&
                ModuleManifestFormat.ORDER.subList(lastIndex, index).all {
                    ModuleManifestFormat.isRepeatable(it) || ModuleManifestFormat.isOptionalIndex(ModuleManifestFormat.indexOf(it))
                }
            if (!allowedSkip) {
                throw ManifestFormatException("ключ не на своём месте или повторяется", key)
            }
            // Values are vetted before any conversion, so number parsing only ever sees strings
            // that passed the generic character checks.
            checkField(key, value)
            if (ModuleManifestFormat.isRepeatable(key)) {
                // Only "capability" goes to capabilities; every other repeatable key is collected
                // into pluginsRequires, which becomes the core's permissions.
                when (key) {
                    "capability" -> capabilities += value
                    else -> pluginsRequires += value
                }
                // Leaving lastIndex on the repeatable key itself lets the same key appear again on
                // the next line.
                lastIndex = index
                continue
            }
            when (key) {
                "module-id" -> moduleId = value
                "version" -> version = value
                "version-num" -> versionNum = parseNumber(value, key, 0, Long.MAX_VALUE)
                "host-abi-version" -> hostAbiVersion = parseNumber(value, key, 0, 0xFFFF_FFFFL)
                "abi" -> abi = value
                "min-client-version" -> minClient = value
                "size" -> size = parseNumber(value, key, 0, Long.MAX_VALUE)
                "sha256" -> sha256 = value
                "artifact-path" -> artifactPath = value
                "min-key-epoch" -> minKeyEpoch = parseSigned(value, key)
                "issued-at" -> issuedAt = parseSigned(value, key)
                "group" -> group = value
                "trust-level" -> trustLevel = value
                "publisher" -> publisher = value
                "publisher-fingerprint" -> publisherFingerprint = value
                "revision-code" -> revisionCode = parseSigned(value, key)
                "min-app-version" -> minAppVersion = parseSigned(value, key)
                "max-app-version" -> maxAppVersion = parseSigned(value, key)
                "title" -> title = value
                "summary" -> summary = value
                "icon-sha256" -> iconSha256 = value
                "kind" -> kind = value
                "author-fingerprint" -> authorFingerprint = value
                "badge" -> badge = value
                "rotated-from" -> rotatedFrom = value
                "version-code" -> versionCode = parseNumber(value, key, 1, Long.MAX_VALUE)
            }
            lastIndex = index + 1
        }
        // After the loop lastIndex is one past the last non-repeatable key seen, or the index of a
        // trailing repeatable key; anything below 13 is rejected and the key at that ORDER
        // position (clamped to 12) is reported as missing.
        if (lastIndex < 13) {
            val missing = ModuleManifestFormat.ORDER[minOf(lastIndex, 12)]
            throw ManifestFormatException("пропущено обязательное поле", missing)
        }

        return ModuleManifestCore(
            moduleId = moduleId,
            version = version,
            versionNum = versionNum,
            hostAbiVersion = hostAbiVersion,
            abi = abi,
            minClientVersion = minClient,
            size = size,
            sha256 = sha256,
            permissions = pluginsRequires,
            capabilities = capabilities,
            artifactPath = artifactPath,
            minKeyEpoch = minKeyEpoch,
            issuedAt = issuedAt,
            group = group,
            trustLevel = trustLevel,
            publisher = publisher,
            publisherFingerprint = publisherFingerprint,
            revisionCode = revisionCode,
            minAppVersion = minAppVersion,
            maxAppVersion = maxAppVersion,
            title = title,
            summary = summary,
            iconSha256 = iconSha256,
            kind = kind,
            authorFingerprint = authorFingerprint,
            badge = badge,
            rotatedFrom = rotatedFrom,
            versionCode = versionCode,
        )
    }

    /** Любые ограничения значений — до всяких преобразований, чтобы reject был точным. */
    private fun checkField(key: String, value: String) {
        // The checks run in a fixed order, so a value with several defects always reports the
        // first one below.
        if (value.isEmpty()) throw ManifestFormatException("пустое значение", key)
        if (value.length > 512) {
            throw ManifestFormatException("длиннее 512 байт", key)
        }
        // trim() removes every character up to space at either end, so leading or trailing spaces
        // and control characters both fail here.
        if (value.trim() != value) {
            throw ManifestFormatException("ведущий или хвостовой пробел", key)
        }
        for (ch in value) {
            if (ch == ':') throw ManifestFormatException("двоеточие в значении", key)
            // Only printable ASCII 0x20..0x7E passes; once this loop succeeds, the 512-character
            // limit above equals 512 bytes.
            if (ch.code !in 0x20..0x7E) throw ManifestFormatException("не-ASCII или управляющий символ", key)
        }
        when (key) {
            "module-id", "group" -> {
                // Both keys share the identifier rule: at most 32 characters of lowercase letters,
                // digits, '_' and '-'.
                if (!isIdentifier(value)) throw ManifestFormatException("", key)
            }
            "" -> {
                if (value != "*" && !isIdentifier(value)) throw ManifestFormatException("", key)
            }
            "sha256", "icon-sha256", "publisher-fingerprint", "author-fingerprint", "rotated-from" -> {
                // All five hash-like keys require exactly 64 lowercase hex characters; uppercase
                // hex is rejected rather than folded.
                if (!isSha256(value)) throw ManifestFormatException("", key)
            }
            "kind" -> {
                if (value != "module" &&
                    value != "plugin" &&
                    value != "theme"
                ) {
                    throw ManifestFormatException("ожидалось module|plugin|theme", key)
                }
            }
            "trust-level" -> {
                if (value != "official" &&
                    value != "community" &&
                    value != "unsigned"
                ) {
                    throw ManifestFormatException("ожидалось official|community|unsigned", key)
                }
            }
            "badge" -> {
                if (value != "official" && value != "verified") {
                    throw ManifestFormatException("ожидалось official|verified", key)
                }
            }
            "version" -> {
                // Только ASCII-буквы/цифры и `._-+` для semver-суффиксов;
                // «:»/CR/LF/управляющие запрещены выше.
                for (ch in value) {
                    // The code >= 0x80 test keeps isLetterOrDigit to ASCII; otherwise only '.',
                    // '-', '_' and '+' are allowed, so "1.2.0-rc+5" passes and "1.2 0" fails.
                    if ((!ch.isLetterOrDigit() || ch.code >= 0x80) && ch !in ".-_+") {
                        throw ManifestFormatException("ожидался semver-подобный идентификатор", key)
                    }
                }
            }
            "artifact-path" -> {
                // Absolute paths, backslashes, any "..", empty segments and a trailing slash are
                // refused; "..", as a substring, also rejects a name such as "a..b".
                if (value.startsWith("/") || value.contains("\\") || value.contains("..") ||
                    value.contains("//") || value.endsWith("/")
                ) {
                    throw ManifestFormatException("небезопасный относительный путь", key)
                }
            }
        }
    }

    /** Не длиннее 32 символов: `a-z`, `0-9`, `_`, `-`. */
    private fun isIdentifier(value: String): Boolean =
        value.length <= 32 && value.all { it in 'a'..'z' || it in '0'..'9' || it == '_' || it == '-' }

    /** Ровно 64 символа строчного hex. */
    private fun isSha256(value: String): Boolean =
        value.length == 64 && value.all { it in '0'..'9' || it in 'a'..'f' }

    /** Неотрицательное каноничное десятичное в [min]..[max]. */
    private fun parseNumber(value: String, key: String, min: Long, max: Long): Long {
        // The explicit "-" test keeps negative values out even when isCanonicalNumber accepts
        // them.
        if (!ModuleManifestFormat.isCanonicalNumber(value) || value.startsWith("-")) {
            throw ManifestFormatException("ожидалось неотрицательное десятичное число", key)
        }
        val parsed = parseBig(value, key)
        // The bounds are inclusive, so parseNumber("0", key, 1, Long.MAX_VALUE) throws.
        if (parsed < min || parsed > max) throw ManifestFormatException("число вне диапазона", key)
        return parsed
    }

    /** Каноничное десятичное со знаком. */
    private fun parseSigned(value: String, key: String): Long {
        if (!ModuleManifestFormat.isCanonicalNumber(value)) {
            throw ManifestFormatException("ожидалось целое десятичное", key)
        }
        return parseBig(value, key)
    }

    /**
     * BigInteger parses without overflow, and bitLength() > 63 then rejects anything outside the
     * Long range: "9223372036854775808" has bitLength 64 and fails, while "-9223372036854775808"
     * has 63 and is accepted.
     */
    private fun parseBig(value: String, key: String): Long = try {
        val big = BigInteger(value)
        if (big.bitLength() > 63) throw ManifestFormatException("число не помещается в i64", key)
        big.toLong()
    } catch (e: NumberFormatException) {
        // A NumberFormatException from BigInteger is rethrown as ManifestFormatException, so
        // callers see a single exception type.
        throw ManifestFormatException("ожидалось целое десятичное", key)
    }

    /** Блок подписи — короткий формат ключ-значение. */
    private fun parseSignatureBlock(block: String): ModuleSignatureBlock {
        val lines = block.split('\n')
        // The magic line must be the very first line of the signature part, with no blank line in
        // front of it.
        if (lines.firstOrNull() != "heli-module-signature/1") {
            throw ManifestFormatException("в блоке подписи нет магической строки")
        }
        var keyId: String? = null
        var value: String? = null
        var sawFixedField = false
        for (line in lines.drop(1)) {
            // Parsing stops at the first empty line; whatever follows is not read at all.
            if (line.isEmpty()) {
                break
            }
            val separator = line.indexOf(": ")
            // As in the core, the value starts after the first ": " and may itself contain further
            // ": ".
            if (separator <= 0) throw ManifestFormatException("строка блока подписи не `key: value`")
            val key = line.substring(0, separator)
            when (key) {
                "key-id" -> {
                    // Each of key-id and value may appear at most once; a repeat is rejected
                    // rather than overwritten.
                    if (keyId != null) throw ManifestFormatException("повтор key-id", key)
                    keyId = line.substring(separator + 2)
                }
                "value" -> {
                    if (value != null) throw ManifestFormatException("повтор value", key)
                    value = line.substring(separator + 2)
                }
                "" -> {
                    if (line.substring(separator + 2) != "") {
                        throw ManifestFormatException("", key)
                    }
                    sawFixedField = true
                }
                else -> throw ManifestFormatException("неизвестное поле блока подписи", key)
            }
        }
        if (!sawFixedField) throw ManifestFormatException("")
        // value is checked before key-id, so a block missing both reports the missing value.
        if (value == null) throw ManifestFormatException("в блоке подписи нет value")
        if (!isBase64Of64Bytes(value)) throw ManifestFormatException("подпись не 64 байта в base64", "value")
        if (keyId == null) throw ManifestFormatException("в блоке подписи нет key-id")
        if (!isKeyId(keyId)) throw ManifestFormatException("key-id не в формате k<16 hex>", "key-id")
        return ModuleSignatureBlock(keyId, value)
    }

    /**
     * Exactly 17 characters: 'k' followed by 16 hex digits in either case, such as
     * "k0123456789abcdef".
     */
    fun isKeyId(s: String): Boolean =
        s.length == 17 && s[0] == 'k' && s.substring(1).all { it in '0'..'9' || it in 'a'..'f' || it in 'A'..'F' }

    /**
     * 64 bytes encode to 22 base64 groups (21 full groups plus one byte), giving 88 characters,
     * the last two of which are "==" padding; the first 86 must come from the standard alphabet.
     */
    fun isBase64Of64Bytes(s: String): Boolean =
        s.length == 88 && s.endsWith("==") && (0 until 86).all {
            val c = s[it]
            c in 'A'..'Z' || c in 'a'..'z' || c in '0'..'9' || c == '+' || c == '/'
        }
}
