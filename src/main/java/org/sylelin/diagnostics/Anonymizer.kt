/*
 * Scrubs personal data out of report fields and log lines by running the regex rules in RULES in
 * list order over the text, each one replacing every match with a fixed placeholder such as
 * "[token]" or "[id]". Each rule sees the output of the rules before it, so order decides which
 * placeholder wins: a run of 15 digits becomes "[deviceid]" under the first rule before the final
 * "[n]" rule can see it. If any rule throws, the whole text becomes "[redacted]". scrubReport
 * applies scrub to six Report fields through copy, and scrubLine also removes carriage returns.
 */
package org.sylelin.diagnostics

/**
 * Редактирует report'ы и строки лога. Правила применяются по порядку, каждое
 * заменяет найденный фрагмент своим плейсхолдером.
 */
object Anonymizer {

    /**
     * Null and empty input both give "", so callers always get a non-null String back.
     */
    fun scrub(text: String?): String {
        if (text.isNullOrEmpty()) return ""
        var s: String = text
        for (rule in RULES) {
            try {
                // The placeholders contain no digits, colons or long hex runs, so later rules do
                // not match them again.
                s = rule.apply(s)
            } catch (e: Throwable) {
                // Правило упало — строку целиком не выпускаем.
                s = "[redacted]"
                // The catch is on Throwable, so Errors thrown while matching are also caught. The
                // break stops any later rule from running on the placeholder.
                break
            }
        }
        return s
    }

    fun scrubReport(report: Report): Report =
        report.copy(
            versionName = scrub(report.versionName),
            androidRelease = scrub(report.androidRelease),
            deviceModel = scrub(report.deviceModel),
            threadName = scrub(report.threadName),
            stackTrace = scrub(report.stackTrace),
            logTail = scrub(report.logTail),
        )

    /**
     * Carriage returns are removed after scrubbing, so the returned line never contains '\r'.
     */
    fun scrubLine(s: String?): String = scrub(s).replace("\r", "")

    /**
     * Replacement goes through a function of the match, so the returned text is inserted literally
     * and '$' or '\' in it are not read as group references.
     */
    class Rule(val name: String, private val pattern: Regex, private val substitute: (MatchResult) -> CharSequence) {
        fun apply(s: String): String = pattern.replace(s, substitute)
    }

    /**
     * Every rule built here ignores the match and always returns the same placeholder.
     */
    private fun rule(name: String, pattern: String, replacement: String) = Rule(
        name,
        Regex(pattern),
    ) { replacement }

    /**
     * Matches three forms: a device-style key followed by ':' or '=' and an optional quoted value,
     * which may be empty; six colon-separated hex pairs; and a standalone run of exactly 15
     * digits.
     */
    private val R_DEVICE_ID = rule(
        "device_ids",
        "(?i)\\b(imei|imsi|android[_-]?id|serial(?:[_-]?number)?|device[_-]?id|mac(?:[_-]?address)?|bssid|ssid|fingerprint|subscriber[_-]?id)\\b\\s*[:=]\\s*\"?[A-Za-z0-9:.\\-]*\"?" +
            "|(?<![\\w:])(?:[0-9a-f]{2}:){5}[0-9a-f]{2}(?![\\w:])" +
            "|(?<![\\w])\\d{15}(?![\\w])",
        "[deviceid]",
    )

    /**
     * Matches advertising-id keys with their values, the Play services advertising identifier
     * package name, and strings like "UA-1234-AB".
     */
    private val R_AD_ID = rule(
        "ad_ids",
        "(?i)\\b(advertising[_-]?id|ads?[_-]?id|gaid|idfa|oaid)\\b\\s*[:=]\\s*\"?[A-Za-z0-9._\\-]+\"?" +
            "|com\\.google\\.android\\.gms\\.(?:ads|apps?\\.ads)\\.identifier|\\bUA-\\d{4}-[A-Za-z0-9]{2,4}",
        "[adid]",
    )

    /**
     * For "chat_id=-100123" the optional prefix backtracks away, "chat" matches, then "_", "id"
     * and the signed number, so the whole text becomes "[id]".
     */
    private val R_ACCOUNT_ID = rule(
        "account_chat_ids",
        "(?i)\\b(?:\\w+[_-])?(user|chat|peer|dialog|from|to|author|sender|admin|owner|account(?:[_-]?slot)?)[_-]?(id)?\\b\\s*[:=]\\s*\"?-?\\d+\"?",
        "[id]",
    )

    /**
     * Matches Bearer or Basic credentials of at least 8 characters, secret-like keys whose value
     * has 2 or more non-delimiter characters, and three dot-separated segments that start with
     * "eyJ".
     */
    private val R_NAMED_TOKEN = rule(
        "named_tokens",
        "(?i)\\b(bearer|basic)\\s+[A-Za-z0-9._~+/=\\-]{8,}" +
            "|\\b(access[_-]?token|refresh[_-]?token|bot[_-]?token|auth[_-]?key|api[_-]?hash|api[_-]?key|token|secret|session[_-]?id|csrf|password|x-heli-sig|x-heli-ts|device[_-]?token|signature)\\b\\s*[:=]\\s*\"?[^\\s\"',;)\\]]{2,}\"?" +
            "|\\beyJ[A-Za-z0-9_\\-]{6,}\\.[A-Za-z0-9_\\-]{6,}\\.[A-Za-z0-9_\\-]{6,}",
        "[token]",
    )

    /** Ключи пэйлоада sync-батчей. [R_TOKEN_BLOB] их уже сцапает, но значение длинной меньше 40. */
    private val R_SYNC_KEYS = rule(
        "sync_payload_keys",
        "(?i)\\b(enc[_-]?sync[_-]?key|sync[_-]?key|dc[_-]?auth[_-]?key|enc[_-]?chat[_-]?key|sealed)\\b\\s*[:=]\\s*\"?[A-Za-z0-9+/=._\\-]*\"?",
        "[token]",
    )

    /** Чистый base64/hex от 40 знаков. */
    private val R_TOKEN_BLOB = rule(
        "token_blobs",
        "(?<![\\w+/=])[0-9a-fA-F]{40,}(?![\\w+/=])" +
            "|(?<![\\w+/=])[A-Za-z0-9+/]{40,}={0,2}(?![\\w+/=])",
        "[token]",
    )

    /** `wss://сервер:токен@хост/` — учётка прямо в URL. */
    private val R_URL_CREDENTIALS = rule(
        "url_credentials",
        "(?i)\\b[a-z][a-z0-9+.\\-]*://[^/\\s:@]{1,64}:[^/\\s@]{1,128}@[^\\s]*",
        "[token]",
    )

    private val R_EMAIL = rule(
        "emails",
        "(?i)\\b[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,24}\\b",
        "[email]",
    )

    /** `InputMessageText{text=...}` and similar key/value content. */
    private val R_MESSAGE = rule(
        "message_content",
        "(?i)\\b(text|message|body|caption|input|query|search[_-]?text|description|comment|subject|pattern)\\b\\s*[:=]\\s*(\"[^\"]*\"|'[^']*'|[^,;)\\]]{1,200})",
        "[text]",
    )

    /**
     * Matches whole geo: URIs, lat/lon-style keys with a number of at most three integer digits,
     * and degree-minute-second notation ending in a compass letter.
     */
    private val R_COORDINATES = rule(
        "coordinates",
        "(?i)\\bgeo:[^\\s]+" +
            "|\\b(lat|lng|lon|longitude|latitude|geo|coordinates)\\b\\s*[:=]\\s*\"?-?\\d{1,3}(?:\\.\\d+)?\"?" +
            "|\\b\\d{1,3}°\\d{1,2}'\\d{1,2}(?:\\.\\d+)?\"?[NSEWnsew]\\b",
        "[geo]",
    )

    /**
     * "phone" is one of the keys here, so "phone=+71234567890" becomes "[name]" before the phone
     * rule runs.
     */
    private val R_CONTACT_NAME = rule(
        "contact_names",
        "(?i)\\b(first[_-]?name|last[_-]?name|display[_-]?name|full[_-]?name|nickname|contact[_-]?name|user[_-]?name|phone)\\b\\s*[:=]\\s*(\"[^\"]*\"|'[^']*'|[^\\s,;)}\\]]+)",
        "[name]",
    )

    /**
     * The lazy match stops at the first FROM within 2000 characters on the same line, then takes
     * up to 500 more characters, and none of the match crosses a newline.
     */
    private val R_SQL_DUMP = rule(
        "sql_dumps",
        "(?i)\\bSELECT\\b[^\\n]{0,2000}?\\bFROM\\b[^\\n]{0,500}",
        "[text]",
    )

    /**
     * The inline (?i) comes before the last alternative only, so only the bare "sdcard" word is
     * matched case-insensitively.
     */
    private val R_USER_PATH = rule(
        "user_paths",
        "(?:content|file)://[^\\s\"',;)\\]]+" +
            "|/(?:data|storage|sdcard|sdcard0|external|mnt|sys|proc|dev|root|home|media)/[^\\s\"',;)\\]]+" +
            "|[A-Za-z]:\\\\[^\\s\"',;)\\]]+" +
            "|(?i)\\bsdcard\\d*\\b",
        "[path]",
    )

    /** `tel:+71234567890`, raw `+7 123 456-78-90`, `(495) 123-45-67`. */
    private val R_PHONE = rule(
        "phone_numbers",
        "(?<![\\w.])(?:tel:[^\\s\"',;)\\]]+|\\+\\d[\\d\\s().\\-]{5,24}\\d|\\(\\d{2,5}\\)[\\d\\s.\\-]{3,16}\\d)(?![\\w.])",
        "[phone]",
    )

    private val R_IP = rule(
        "ip_addresses",
        "(?<![\\w.])(?:\\d{1,3}\\.){3}\\d{1,3}(?![\\w.])" +
            "|(?<![\\w:])(?:[0-9a-fA-F]{1,4}:){4,7}[0-9a-fA-F]{1,4}(?![\\w:])",
        "[ip]",
    )

    /** Safety net: peer-id, userid — от 9 цифр. */
    private val R_LONG_NUMBER = rule("long_number_runs", "(?<![\\w.])\\d{9,}(?![\\w.])", "[n]")

    /**
     * scrub walks this list in order. Sync keys come before the 40-character blob rule so short
     * key values are still caught, and the nine-digit catch-all comes last, after phone and IP.
     */
    val RULES = listOf(
        R_DEVICE_ID,
        R_AD_ID,
        R_ACCOUNT_ID,
        R_NAMED_TOKEN,
        R_SYNC_KEYS,
        R_TOKEN_BLOB,
        R_URL_CREDENTIALS,
        R_EMAIL,
        R_MESSAGE,
        R_COORDINATES,
        R_CONTACT_NAME,
        R_SQL_DUMP,
        R_USER_PATH,
        R_PHONE,
        R_IP,
        R_LONG_NUMBER,
    )
}
