package org.sylelin.modules

/**
 * Итог сверки контрольной суммы скачанного файла.
 */
sealed class VerifyResult {
    /** Сверка прошла успешно. */
    object Verified : VerifyResult()

    /** Сверить нечем. */
    object Unavailable : VerifyResult()

    /**
     * Сверка не прошла.
     *
     * @property code код отказа
     * @property name имя того, что не сошлось
     */
    data class Rejected(val code: Int, val name: String) : VerifyResult()
}
