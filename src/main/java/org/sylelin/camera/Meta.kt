/*
 * Stores width, height, fps and Mbps, computing its label once at construction.
 */
package org.sylelin.camera

internal class Meta(
    private val w: Int,
    private val h: Int,
    private val fps: Int,
    private val mbps: Double
) {
    val label: String = formatRoundMetaLabel(w, h, fps, mbps)
}
