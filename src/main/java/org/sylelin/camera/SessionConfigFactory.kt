/*
 * Builds a camera2 SessionConfiguration from a session type, a list of outputs, an executor and a
 * state callback.
 */
package org.sylelin.camera

import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.params.OutputConfiguration
import android.hardware.camera2.params.SessionConfiguration
import java.util.concurrent.Executor

internal object SessionConfigFactory {
    fun createSessionConfiguration(
        sessionType: Int,
        outputs: List<OutputConfiguration>,
        executor: Executor,
        callback: CameraCaptureSession.StateCallback
    ): SessionConfiguration {
        // The arguments are passed through unchanged, and session state callbacks are delivered on
        // the given executor.
        return SessionConfiguration(sessionType, outputs, executor, callback)
    }
}
