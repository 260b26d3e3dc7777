/*
 * Holds a signature's key id and base64 value, with equality and hash built from both strings, so
 * two blocks are equal only when the key id and the value both match.
 */
package org.sylelin.modules

/** Блок подписи: идентификатор ключа и значение подписи в base64. */
class ModuleSignatureBlock(val keyId: String, val valueBase64: String) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ModuleSignatureBlock) return false

        if (keyId != other.keyId) return false
        if (valueBase64 != other.valueBase64) return false

        return true
    }

    override fun hashCode(): Int {
        var result = keyId.hashCode()
        result = 31 * result + valueBase64.hashCode()
        return result
    }

    override fun toString(): String = "ModuleSignatureBlock(keyId=$keyId, valueBase64=$valueBase64)"
}
