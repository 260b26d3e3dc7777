package org.sylelin.messenger.fileload

/**
 * File names used by a download: the final and temporary files, and the optional parts,
 * preload and IV files.
 */
internal data class FileNames(
    val finalName: String,
    val tempName: String,
    val partsName: String?,
    val preloadName: String?,
    val ivName: String?,
    val fail: Boolean
)
