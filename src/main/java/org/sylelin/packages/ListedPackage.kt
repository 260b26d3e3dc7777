package org.sylelin.packages

/**
 * One installed package row of a package report.
 */
data class ListedPackage(
    val kind: String,
    val id: String,
    val current: String,
    val badge: String,
    val autoUpdate: String
)
