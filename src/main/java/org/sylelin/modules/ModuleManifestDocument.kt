package org.sylelin.modules

/**
 * core holds the canonical text, and coreSpec holds the parsed fields that produce it.
 */
data class ModuleManifestDocument(
    /** Каноническое представление core. */
    val core: String,
    val coreSpec: ModuleManifestCore,
    val signature: ModuleSignatureBlock,
    /** Исходный текст документа целиком. */
    val raw: String,
)
