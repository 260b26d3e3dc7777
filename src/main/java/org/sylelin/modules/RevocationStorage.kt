package org.sylelin.modules

/**
 * Хранилище закодированных отзывов (см. [RevocationCodec]).
 */
interface RevocationStorage {
    fun readVersions(): String?
    fun writeVersions(encoded: String?)
    fun readKeys(): String?
    fun writeKeys(encoded: String?)
}
