/*
 * Turns camera settings into a processing mode and denoise parameters.
 */
package org.sylelin.videoalg

import org.sylelin.camera.CameraSettings

object VideoAlgBridge {

    /**
     * Any algMode other than BYPASS or SPATIAL, including unexpected text, gives TEMPORAL.
     */
    fun mode(settings: CameraSettings): ProcessingMode = when (settings.algMode) {
        "BYPASS" -> ProcessingMode.BYPASS
        "SPATIAL" -> ProcessingMode.SPATIAL
        else -> ProcessingMode.TEMPORAL
    }

    /**
     * The LOW_LIGHT preset is used only when low light is detected and algLowlightAuto is on.
     * Otherwise the user's values are clamped through sanitized.
     */
    fun params(settings: CameraSettings, lowLight: Boolean): DenoiseParams =
        if (lowLight && settings.algLowlightAuto) {
            DenoiseParams.LOW_LIGHT
        } else {
            DenoiseParams(
                settings.algDenoise,
                settings.algLumaSigma,
                settings.algHistory,
                settings.algSharpen,
                settings.algShadow,
            ).sanitized()
        }
}
