/*
 * Receives call service state callbacks; only onStateChanged and onAudioSettingsChanged must be
 * implemented, and the other six default to empty bodies.
 */
package org.sylelin.modules.calls

interface CallsStateListener {
    fun onStateChanged(state: Int)
    fun onSignalBarsCountChanged(count: Int) {}
    fun onMediaStateUpdated(audioState: Int, videoState: Int) {}
    fun onAudioSettingsChanged()
    fun onCameraSwitch(isFrontFace: Boolean) {}
    fun onCameraFirstFrameAvailable() {}
    fun onVideoAvailableChange(isVideoAvailable: Boolean) {}
    fun onScreenOnChange(screenOn: Boolean) {}
}
