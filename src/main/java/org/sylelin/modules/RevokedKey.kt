/*
 * Holds a revoked signing key id and its epoch. Equality and hashing use both fields, so the same
 * key with two epochs forms two distinct set entries.
 */
package org.sylelin.modules

/**
 * Отозванный ключ подписи модулей: [keyId] — идентификатор ключа, [epoch] —
 * его эпоха.
 */
class RevokedKey(val keyId: String, val epoch: Long) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RevokedKey) return false
        if (keyId != other.keyId) return false
        if (epoch != other.epoch) return false
        return true
    }

    override fun hashCode(): Int {
        var result = keyId.hashCode()
        result = 31 * result + epoch.hashCode()
        return result
    }

    override fun toString() = "RevokedKey(keyId=$keyId, epoch=$epoch)"
}
