/*
 * Parses a kill-switch JSON response by hand into a KillSwitchVerdict, returning null when the
 * shape is broken anywhere. parse drives one Reader whose single cursor walks the string once;
 * each section reader consumes exactly one value and leaves the cursor on the following separator,
 * so values are read strictly in document order. Unknown fields are skipped, and most malformed
 * sections reject the whole response. The exception is a killed_packages entry whose kind, id,
 * versions or fingerprint is unacceptable: that entry is only dropped. KilledPackage.matches later
 * tests one presented package identity against a parsed entry.
 */
package org.sylelin.modules

/**
 * Ручной проверяемый разбор ответа kill-switch.
 */
object KillSwitchResponse {
    /**
     * The set fields are built through LinkedHashSet, so duplicate entries collapse and first-seen
     * order is kept. killedPackages stays a list, so duplicate entries survive there.
     */
    class KillSwitchVerdict(
        val suspendedModuleIds: Set<String>,
        val revokedVersions: Set<RevokedVersion>,
        val revokedKeys: Set<RevokedKey>,
        val killedPackages: List<KilledPackage>,
        val revokedPackageAuthors: Set<String>,
    )

    /**
     * Точечный kill‑switch пакета: распознанный объект из `killed_packages`.
     * Парсер НЕ выдаёт необъявленные `kind`/`id` — неизвестное значение отбрасывает ЗАПИСЬ.
     */
    class KilledPackage(
        private val kind: String,             // "plugin" | "theme"
        private val id: String,
        /** null = весь пакет целиком; иначе — поражаемые версии (пустой список не поражает ничего). */
        private val versions: List<String>?,
        /** null = без привязки к автору; иначе fingerprint автора (ровно 64 hex). */
        private val authorFingerprint: String?,
    ) {
        /** Поразит ли presented идентичность этого пакета (fail‑closed: меньше/мимо → `false`). */
        fun matches(kind: String?, id: String?, version: String?, authorFingerprint: String?): Boolean {
            // The stored kind and id are never null, so a null presented kind or id never matches.
            if (this.kind != kind || this.id != id) return false
            // Once an entry is bound to an author, the presented fingerprint must be equal; a null
            // presented fingerprint fails.
            if (this.authorFingerprint != null && this.authorFingerprint != authorFingerprint) return false
            // A null versions list hits every version, even a null presented version.
            val listed = versions ?: return true
            // Example: with versions ["1.0","1.1"], presented "1.1" matches, while "1.2" or null
            // do not.
            if (listed.isEmpty()) return false
            return listed.any { it == version }
        }
    }

    /** `null` на любом нарушении формы. */
    internal fun parse(json: String): KillSwitchVerdict? {
        // Every throw inside is caught below and turned into null, including the `!!` on
        // killedModules.
        return try {
            val reader = Reader(json)
            if (!reader.expect('{')) {
                null
            } else if (reader.peek() == '}') {
                null
            } else {
                var semantics: String? = null
                var killedModules: List<String>? = null
                var revokedVersions: List<RevokedVersion>? = null
                var revokedKeys: List<RevokedKey>? = null
                var killedPackages: List<KilledPackage>? = null
                var revokedPackageAuthors: List<String>? = null
                var sep: Char
                do {
                    // A `return null` here leaves parse directly; the try is not needed to produce
                    // the null.
                    val key = reader.string() ?: return null
                    if (!reader.expect(':')) return null
                    // A repeated key overwrites the earlier value, and a malformed later copy of a
                    // strict section still aborts.
                    when (key) {
                        "semantics" -> semantics = reader.string()
                        "killed_modules" -> killedModules = reader.killedModules()
                        "revoked_versions" -> revokedVersions = reader.revokedVersions() ?: return null
                        "revoked_keys" -> revokedKeys = reader.revokedKeys() ?: return null
                        "killed_packages" -> killedPackages = reader.killedPackages() ?: return null
                        "revoked_package_authors" -> revokedPackageAuthors = reader.revokedPackageAuthors() ?: return null
                        else -> if (!reader.skipValue()) return null
                    }
                    sep = reader.next()
                } while (sep == ',')
                if (sep != '}') {
                    null
                } else if (semantics != "stop_offering_and_disable_at_next_poll") {
                    null
                } else {
                    // Отсутствующий или битый killed_modules: `!!` бросает, и весь ответ → null.
                    KillSwitchVerdict(
                        suspendedModuleIds = killedModules!!.toCollection(LinkedHashSet()),
                        revokedVersions = (revokedVersions ?: emptyList())
                            .toCollection(LinkedHashSet()),
                        revokedKeys = (revokedKeys ?: emptyList()).toCollection(LinkedHashSet()),
                        killedPackages = killedPackages ?: emptyList(),
                        revokedPackageAuthors = (revokedPackageAuthors ?: emptyList())
                            .toCollection(LinkedHashSet()),
                    )
                }
            }
        } catch (_: Throwable) {
            null
        }
    }

    /**
     * All methods share the cursor i and advance it past what they consume. After a failure i
     * stays mid-value, which is harmless only because every caller then aborts.
     */
    private class Reader(private val s: String) {
        private var i = 0
        /**
         * This sentinel lets packageEntry report "drop this entry" separately from null, which
         * means a syntax error.
         */
        private object EntrySkip
        fun ws() {
            while (i < s.length && (s[i] == ' ' || s[i] == '\n' || s[i] == '\r' || s[i] == '\t')) i++
        }
        fun next(): Char {
            ws()
            // The NUL sentinel never equals ',', ']' or '}', so the separator checks in the
            // callers fail at end of input.
            return if (i < s.length) s[i++] else 0.toChar()
        }
        fun peek(): Char {
            ws()
            // Like next() but leaves i in place, so callers can look for ']' or '}' before
            // committing.
            return if (i < s.length) s[i] else 0.toChar()
        }
        fun expect(c: Char): Boolean {
            ws()
            if (i < s.length && s[i] == c) { i++; return true }
            return false
        }
        fun string(): String? {
            ws()
            // Returns null without advancing, so a non-string value stays under the cursor and the
            // caller's separator check then fails on it.
            if (i >= s.length || s[i] != '"') return null
            i++
            val b = StringBuilder()
            while (i < s.length) {
                val c = s[i++]
                when {
                    c == '"' -> return b.toString()
                    // Raw control characters below space are not allowed inside a string.
                    c < ' ' -> return null
                    c == '\\' -> {
                        if (i >= s.length) return null
                        when (val e = s[i++]) {
                            '"' -> b.append('"'); '\\' -> b.append('\\'); '/' -> b.append('/')
                            'b' -> b.append('\b'); 'f' -> b.append('\u000C'); 'n' -> b.append('\n')
                            'r' -> b.append('\r'); 't' -> b.append('\t')
                            'u' -> {
                                if (i + 4 > s.length) return null
                                val cp = s.substring(i, i + 4).toIntOrNull(16) ?: return null
                                b.append(cp.toChar()); i += 4
                            }
                            else -> return null
                        }
                    }
                    else -> b.append(c)
                }
            }
            // The input ended before the closing quote.
            return null
        }
        /** `[ ... ]` до 1024 элементов; любая лишняя запись fail‑closed. */
        fun killedModules(): List<String>? {
            if (!expect('[')) return null
            val out = mutableListOf<String>()
            // An empty array is accepted; i++ consumes the ']' that peek() found.
            if (peek() == ']') { i++; return out }
            var sep: Char
            do {
                out.add(objectModuleId() ?: return null)
                // The size is checked after adding, so the 1025th element rejects the list.
                if (out.size > 1024) return null
                sep = next()
            } while (sep == ',')
            return if (sep == ']') out else null
        }

        /** `[ ... ]` до 1024 элементов; любой битый fail‑closed. */
        fun revokedVersions(): List<RevokedVersion>? {
            if (!expect('[')) return null
            val out = mutableListOf<RevokedVersion>()
            if (peek() == ']') { i++; return out }
            var sep: Char
            do {
                out.add(revokedVersion() ?: return null)
                if (out.size > 1024) return null
                sep = next()
            } while (sep == ',')
            return if (sep == ']') out else null
        }

        /**
         * All three fields are required and must be non-empty. Other keys are skipped, and "{}" is
         * rejected.
         */
        private fun revokedVersion(): RevokedVersion? {
            if (!expect('{')) return null
            if (peek() == '}') return null
            var moduleId: String? = null
            var version: String? = null
            var abi: String? = null
            var sep: Char
            do {
                val k = string() ?: return null
                if (!expect(':')) return null
                when (k) {
                    "module_id" -> moduleId = string()
                    "version" -> version = string()
                    "abi" -> abi = string()
                    else -> if (!skipValue()) return null
                }
                // If a field value was not a string, the cursor still sits on it, and this
                // separator is not ',' or '}'.
                sep = next()
            } while (sep == ',')
            if (sep != '}') return null
            val safeModuleId = moduleId?.takeIf { it.isNotEmpty() } ?: return null
            val safeVersion = version?.takeIf { it.isNotEmpty() } ?: return null
            val safeAbi = abi?.takeIf { it.isNotEmpty() } ?: return null
            return RevokedVersion(safeModuleId, safeVersion, safeAbi)
        }

        /** `[ ... ]` до 1024 элементов; любой битый fail‑closed. */
        fun revokedKeys(): List<RevokedKey>? {
            if (!expect('[')) return null
            val out = mutableListOf<RevokedKey>()
            if (peek() == ']') { i++; return out }
            var sep: Char
            do {
                out.add(revokedKey() ?: return null)
                if (out.size > 1024) return null
                sep = next()
            } while (sep == ',')
            return if (sep == ']') out else null
        }

        private fun revokedKey(): RevokedKey? {
            if (!expect('{')) return null
            if (peek() == '}') return null
            var keyId: String? = null
            var epoch: Long? = null
            var sep: Char
            do {
                val k = string() ?: return null
                if (!expect(':')) return null
                when (k) {
                    "key_id" -> keyId = string()
                    "epoch" -> epoch = integer()
                    else -> if (!skipValue()) return null
                }
                sep = next()
            } while (sep == ',')
            if (sep != '}') return null
            // The key id must pass ModuleManifestParser.isKeyId, otherwise the whole revoked_keys
            // section is rejected.
            val safeKeyId = keyId?.takeIf { ModuleManifestParser.isKeyId(it) } ?: return null
            val safeEpoch = epoch ?: return null
            return RevokedKey(safeKeyId, safeEpoch)
        }

        /**
         * Reads an unsigned decimal only, with no sign, fraction or exponent.
         */
        private fun integer(): Long? {
            ws()
            val start = i
            while (i < s.length && s[i] in '0'..'9') i++
            if (i == start) return null
            // A leading zero is rejected for more than one digit, so "07" fails while "0" passes.
            if (i - start > 1 && s[start] == '0') return null
            // An overflow yields null; for example twenty nines exceed Long.MAX_VALUE.
            return s.substring(start, i).toLongOrNull()
        }

        /**
         * A null result, from a missing or empty module_id, aborts killedModules and so the whole
         * response.
         */
        private fun objectModuleId(): String? {
            if (!expect('{')) return null
            if (peek() == '}') return null
            var moduleId: String? = null
            var sep: Char
            do {
                val k = string() ?: return null
                if (!expect(':')) return null
                when (k) {
                    "module_id" -> moduleId = string()
                    else -> if (!skipValue()) return null
                }
                sep = next()
            } while (sep == ',')
            if (sep != '}') return null
            return moduleId?.takeIf { it.isNotEmpty() }
        }

        /**
         * `[ ... ]` до 1024 распознанных объектов. Распознанный объект превращается в
         * [KilledPackage]; НЕраспознанный — отбрасывается и в лимит не считается.
         */
        fun killedPackages(): List<KilledPackage>? {
            if (!expect('[')) return null
            val out = mutableListOf<KilledPackage>()
            if (peek() == ']') { i++; return out }
            var sep: Char
            do {
                // A null from packageEntry means a syntax error and aborts the section. The else
                // branch only guards against some other result type.
                when (val r = packageEntry() ?: return null) {
                    is KilledPackage -> out.add(r)
                    EntrySkip -> Unit
                    else -> return null
                }
                // Dropped entries are never added, so they do not count toward the 1024 limit.
                if (out.size > 1024) return null
                sep = next()
            } while (sep == ',')
            return if (sep == ']') out else null
        }

        /**
         * Один объект `killed_packages`.
         * Возвращает [KilledPackage] для распознанной записи, [EntrySkip] — если запись
         * отбрасывается (неизвестный kind, невалидный id, битый `versions` или
         * `author_fingerprint`), `null` — на синтаксическую ошибку (весь ответ → null).
         * Прочие поля пропускаются.
         */
        private fun packageEntry(): Any? {
            if (!expect('{')) return null
            if (peek() == '}') return null
            var kind: String? = null
            var id: String? = null
            var versions: List<String>? = null
            // These flags tell an absent versions field from an explicit null, and both from a
            // list.
            var versionsSeen = false
            var versionsWasNull = false
            var authorFp: String? = null
            var authorSeen = false
            var dropped = false
            var sep: Char
            do {
                val k = string() ?: return null
                if (!expect(':')) return null
                when (k) {
                    "kind" -> kind = string()
                    "id" -> id = string()
                    "versions" -> {
                        ws()
                        if (peek() == 'n') {
                            // literal() does not skip whitespace, but ws() has just run; a value
                            // such as "nul" is a syntax error.
                            if (!literal("null")) return null
                            versions = null
                            versionsSeen = true
                            versionsWasNull = true
                        } else {
                            // A complete list with bad elements leaves the cursor on the separator
                            // and only drops the entry. A non-array value leaves the cursor on
                            // that value, so the check after next() then fails the whole response.
                            val parsed = versionList() // null = битый список → отбросить запись
                            if (parsed == null) dropped = true else versions = parsed
                            versionsSeen = true
                        }
                    }
                    "author_fingerprint" -> {
                        ws()
                        if (peek() == 'n') {
                            if (!literal("null")) return null
                            authorFp = null
                            authorSeen = true
                        } else {
                            // A fingerprint that is neither null nor a string is a syntax error,
                            // not a drop.
                            val fp = string() ?: return null
                            // For example, an uppercase or 63-character fingerprint drops the
                            // entry but keeps parsing.
                            if (!validFingerprint(fp)) dropped = true else authorFp = fp
                            authorSeen = true
                        }
                    }
                    else -> if (!skipValue()) return null // посторонние/неизвестные поля пропускаем
                }
                sep = next()
            } while (sep == ',')
            if (sep != '}') return null
            // Dropping is decided only after the whole object is consumed, so the cursor ends past
            // its '}'.
            if (dropped) return EntrySkip
            // A missing kind, or any kind other than plugin or theme, drops the entry.
            val safeKind = kind?.takeIf { it == "plugin" || it == "theme" } ?: return EntrySkip
            val safeId = id?.takeIf { validPackageId(it) } ?: return EntrySkip
            // versions отсутствует или null → null (весь пакет целиком).
            val safeVersions = if (!versionsSeen || versionsWasNull) null else versions
            // An absent field leaves authorFp null, so the entry matches any author.
            val safeFp = if (!authorSeen) null else authorFp
            return KilledPackage(safeKind, safeId, safeVersions, safeFp)
        }

        /** `["v", ...]` до 64 элементов длиной 1..32; пустая строка/битое/лишнее → `null`. */
        private fun versionList(): List<String>? {
            if (!expect('[')) return null
            val out = mutableListOf<String>()
            if (peek() == ']') { i++; return out }
            var bad = false
            var sep: Char
            do {
                val v = string() ?: return null
                // Bad elements only set a flag, so the loop still consumes the rest of the list
                // and keeps the cursor consistent.
                if (v.isEmpty() || v.length > 32) bad = true else out.add(v)
                // Example: 65 valid versions make out reach 65 and mark the list bad.
                if (out.size > 64) bad = true
                sep = next()
            } while (sep == ',')
            return if (sep == ']' && !bad) out else null
        }

        /** `["<64hex>", ...]` — fingerprint-компрометация автора; любой битый элемент → null. */
        fun revokedPackageAuthors(): List<String>? {
            if (!expect('[')) return null
            val out = mutableListOf<String>()
            if (peek() == ']') { i++; return out }
            var sep: Char
            do {
                val fp = string() ?: return null
                // Unlike in killed_packages, one invalid fingerprint rejects the whole response.
                if (!validFingerprint(fp)) return null
                out.add(fp)
                if (out.size > 1024) return null
                sep = next()
            } while (sep == ',')
            return if (sep == ']') out else null
        }

        /** kebab `id`: 1..64 символов из a-z, 0-9 и `-`. */
        private fun validPackageId(id: String): Boolean =
            id.isNotEmpty() && id.length <= 64 &&
                id.all { it in 'a'..'z' || it in '0'..'9' || it == '-' }

        /** lowercase hex, РОВНО 64; иная длина/регистр — fail‑closed. */
        private fun validFingerprint(fp: String): Boolean =
            fp.length == 64 &&
                fp.all { it in '0'..'9' || it in 'a'..'f' }

        /** Mini‑JSON пропуск значения неизвестного поля. */
        fun skipValue(): Boolean {
            // The kind of value to skip is chosen by its first non-space character.
            ws()
            if (i >= s.length) return false
            return when (s[i]) {
                '"' -> string() != null
                '{', '[' -> skipContainer()
                't' -> literal("true")
                'f' -> literal("false")
                'n' -> literal("null")
                else -> number()
            }
        }

        /**
         * Counts nesting depth and stops when it returns to zero. Strings are consumed through
         * string(), so brackets inside them do not count; in {"a":["]"]} the depth goes 1, 2, 1,
         * 0.
         */
        private fun skipContainer(): Boolean {
            var depth = 0
            while (i < s.length) {
                when (s[i]) {
                    '"' -> { if (string() == null) return false }
                    '{', '[' -> { depth++; i++ }
                    '}', ']' -> { i++; depth--; if (depth == 0) return true }
                    else -> i++
                }
            }
            // The input ended inside an open container.
            return false
        }

        private fun literal(word: String): Boolean {
            // Only a prefix is checked; in "nullx" the following 'x' then fails the caller's
            // separator check.
            if (s.startsWith(word, i)) { i += word.length; return true }
            return false
        }

        private fun number(): Boolean {
            val start = i
            // Reports whether at least one character was consumed.
            while (i < s.length && s[i] in "+-.eE0123456789") i++
            return i > start
        }

    }
}
