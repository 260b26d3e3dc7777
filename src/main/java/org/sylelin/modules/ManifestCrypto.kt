package org.sylelin.modules

/**
 * Verification returns a result value; parse failures are reported through ManifestFormatException
 * instead.
 */
interface ManifestCrypto {
    /**
     * Проверяет документ манифеста и возвращает итог проверки.
     */
    fun verifyDocument(document: ModuleManifestDocument): VerifyResult
}
