package org.sylelin.diagnostics

/**
 * Pamięciowy bufor ostatnich linii logu.
 *
 *  - do bufora trafia wyłącznie sformatowany komunikat, przycięty i oczyszczony
 *    przez [Anonymizer];
 *  - [admit] odrzuca źródła, których tag pasuje do listy [SOURCE_DENYLIST]
 *    (kontakty, wiadomości, dane użytkownika) — niezależnie od czyszczenia treści.
 */
class LogRing(private val capacity: Int = 300) {

    /**
     * Initial size is capped at 64 so a large capacity does not allocate its full array up front.
     */
    private val buf = ArrayDeque<LogRecord>(minOf(capacity, 64))

    fun append(atMs: Long, level: LogLevel, source: String, message: String): Boolean {
        // The denylist check runs before scrubbing, so a rejected source costs no Anonymizer work.
        if (!admit(source, level)) return false
        // Trimmed to 512 characters after scrubbing, so the cut never falls inside text the
        // Anonymizer still had to inspect.
        val scrubbed = Anonymizer.scrubLine(message).take(512)
        synchronized(buf) {
            buf.addLast(LogRecord(atMs, level, source.take(64), scrubbed))
            // Oldest entries drop first; with capacity 300 the 301st append evicts the earliest
            // record.
            while (buf.size > capacity) buf.removeFirst()
        }
        return true
    }

    /**
     * Ogon do wysłania: timestampy, poziom i tag loggera oraz zanonimizowana treść.
     *
     * Ogranicza wynik do [maxChars] *znaków*, a nie linii.
     */
    fun snapshot(sinceMs: Long, minLevel: LogLevel, maxChars: Int): String {
        val out = StringBuilder(minOf(maxChars, 4096))
        synchronized(buf) {
            for (r in buf) {
                // Records older than sinceMs or below minLevel's weight are skipped; the rest keep
                // insertion order.
                if (r.atMs < sinceMs || r.level.weight < minLevel.weight) continue
                if (out.isNotEmpty()) out.append('\n')
                out.append(r.atMs).append(' ')
                    .append(r.level.tag).append('/').append(r.source)
                    .append(": ").append(r.text)
            }
        }
        if (out.length <= maxChars) return out.toString()
        // Zachowaj KONIEC: to on zawiera kontekst tuż przed awarią.
        return out.substring(out.length - maxChars)
    }

    companion object {
        /**
         * Źródła, których komunikaty bywają zbudowane z danych obiektowych. Ten test
         * działa niezależnie od tego, co [Anonymizer] zdąży wyciąć z treści.
         */
        val SOURCE_DENYLIST = listOf(
            "contact", "message", "sms", "chat", "dialog", "userconfig",
            "userobject", "voip", "calllog", "peer",
        )

        fun admit(source: String, @Suppress("UNUSED_PARAMETER") level: LogLevel): Boolean {
            // Matching is case-insensitive substring, so "ChatActivity" or "MessagesController"
            // are rejected too.
            val s = source.lowercase()
            return SOURCE_DENYLIST.none { s.contains(it) }
        }
    }
}
