/*
 * Holds the denoiser's tuning values and three presets, and can clamp user-supplied values into
 * ranges the denoiser accepts.
 */
package org.sylelin.videoalg

data class DenoiseParams(
    val denoise: Float,
    val lumaSigma: Float,
    val history: Float,
    val sharpen: Float,
    val shadow: Float,
) {
    /**
     * Each field is clamped on its own; for example lumaSigma 0.5 becomes 0.2, history 0.9 becomes
     * 0.85, and a negative shadow becomes 0.
     */
    fun sanitized(): DenoiseParams =
        copy(
            denoise = denoise.coerceIn(0f, 1f),
            lumaSigma = lumaSigma.coerceIn(1f / 255f, 0.2f),
            history = history.coerceIn(0f, 0.85f),
            sharpen = sharpen.coerceIn(0f, 1f),
            shadow = shadow.coerceIn(0f, 2f),
        )

    companion object {
        val DEFAULT = DenoiseParams(0.35f, 0.025f, 0.55f, 0.25f, 0.00f)
        val BRIGHT = DenoiseParams(0.25f, 0.015f, 0.40f, 0.35f, 0.00f)
        val LOW_LIGHT = DenoiseParams(0.55f, 0.045f, 0.75f, 0.10f, 0.30f)
    }
}
