/*
 * Immutable record of an output file and its integer video properties.
 */
package org.sylelin.camera

import java.io.File

data class RoundVideoResult(
    val file: File,
    val durationSec: Int,
    val sizePx: Int,
    val fps: Int,
)
