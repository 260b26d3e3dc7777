/*
 * Builds a typed camera2 CaptureRequest.Key from a key name and value class.
 */
package org.sylelin.camera

import android.hardware.camera2.CaptureRequest

internal object CaptureKeyFactory {
    fun <T> createKey(name: String, type: Class<T>): CaptureRequest.Key<T> {
        return CaptureRequest.Key(name, type)
    }
}
