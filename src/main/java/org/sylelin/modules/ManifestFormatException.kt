package org.sylelin.modules

/**
 * Ошибка формата манифеста.
 * [reason] — причина; [key] — ключ, к которому она относится, если он есть.
 */
class ManifestFormatException(
    private val reason: String,
    private val key: String? = null,
) : Exception(if (key != null) "$key: $reason" else reason)
