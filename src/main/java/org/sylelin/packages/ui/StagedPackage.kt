package org.sylelin.packages.ui

import java.io.File

/** A package staged for installation. */
data class StagedPackage(
    val kind: String,
    val id: String,
    val version: String,
    val dir: File,
    val badge: String,
)
