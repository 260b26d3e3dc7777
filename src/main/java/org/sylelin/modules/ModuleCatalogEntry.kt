package org.sylelin.modules

import androidx.annotation.StringRes

/**
 * Catalog row for one module; seeding keeps the remote fields of an existing row and replaces the
 * built-in resources. A titleRes or summaryRes of 0 means no localized resource is set.
 */
data class ModuleCatalogEntry(
    val moduleId: String,
    val group: String,
    val title: String,
    val publisher: String?,
    val version: String,
    val revisionCode: Long?,
    val sizeBytes: Long,
    val trustLevel: String?,
    val capabilities: List<String>,
    val permissions: List<String>,
    val status: ModuleStatus,
    val progress: Float = 0f,
    val error: String? = null,
    val summary: String? = null,
    /** SHA-256 иконки модуля. */
    val iconSha256: String? = null,
    /** Ресурс локализованного названия для встроенных модулей. */
    @param:StringRes val titleRes: Int = 0,
    /** Ресурс локализованного описания для встроенных модулей. */
    @param:StringRes val summaryRes: Int = 0,
    /** Полный манифест модуля. */
    val manifest: ModuleManifestDocument? = null,
    /** URL артефакта модуля. */
    val artifactUrl: String? = null,
    val remoteRevisionCode: Long? = null,
    val installedRevisionCode: Long? = null
)
