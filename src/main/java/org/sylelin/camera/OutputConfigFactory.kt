/*
 * Wraps a single Surface in a camera2 OutputConfiguration for use in capture-session setup.
 */
package org.sylelin.camera

import android.hardware.camera2.params.OutputConfiguration
import android.view.Surface

internal object OutputConfigFactory {
    fun createOutputConfiguration(surface: Surface): OutputConfiguration {
        return OutputConfiguration(surface)
    }
}
