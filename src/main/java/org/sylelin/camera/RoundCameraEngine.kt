package org.sylelin.camera

import android.content.Context
import android.view.Surface

/**
 * Public owner of the round camera. Builds a [RoundCameraControllerImpl] with the saved
 * [CameraSettings] and forwards its state, error and recording callbacks to a [Callback].
 */
class RoundCameraEngine(context: Context, private val callback: Callback) {

    interface Callback {
        fun onPreviewStarted()
        fun onStateChanged(state: State)
        fun onRecordingFinished(result: RoundVideoResult)
        fun onError(message: String)
    }

    /** Snapshot the camera UI renders from. */
    data class State(
        val ready: Boolean,
        val recording: Boolean,
        val front: Boolean,
        val torch: Boolean,
        val zoom: Float,
        /** Live session fps; 0 until the session is up. */
        val fps: Int,
        /** The requested fps. */
        val requestedFps: Int,
        /** Lowest fps reported by the controller. */
        val minFps: Int,
        /** Stream size in px. */
        val roundSizePx: Int,
        /** Video bitrate in Kbps. */
        val bitrateKbps: Int
    ) {
        /** True when the live fps is running but below [minFps]. */
        val degraded: Boolean get() = fps in 1 until minFps
    }

    private val appContext: Context = context.applicationContext
    private var controller: RoundCameraControllerImpl? = null
    /**
     * Defaults used until the controller reports. requestedFps starts at the last FPS option.
     */
    private var lastState: State = State(
        ready = false, recording = false, front = true, torch = false, zoom = 1f,
        fps = 0, requestedFps = CameraSettings.FPS_OPTIONS.last(), minFps = 0, roundSizePx = 0, bitrateKbps = 0
    )

    /** Whether the controller is currently recording. */
    val isRecording: Boolean get() = controller?.isRecording ?: false

    /** Last state reported by the controller. */
    val state: State get() = lastState

    /** Opens the camera with the saved settings; does nothing if already started. */
    fun start() {
        // A second start is ignored until release clears the controller.
        if (controller != null) return
        val settings = CameraSettings.load(appContext)
        val impl = RoundCameraControllerImpl(appContext)
        controller = impl
        // Callbacks and listeners are registered before impl.start so that events raised during
        // start are not missed.
        impl.onPreviewStarted = { callback.onPreviewStarted() }
        impl.onAutoFinish = { result -> result?.let(callback::onRecordingFinished) }
        impl.addStateListener(stateListener)
        impl.addErrorListener(errorListener)
        impl.start(settings)
    }

    private val stateListener = object : RoundCameraControllerImpl.StateListener {
        override fun onState(cam: RoundCameraControllerImpl.CamState) {
            val mapped = State(
                ready = cam.ready,
                recording = cam.recording,
                front = cam.front,
                torch = cam.torch,
                zoom = cam.zoom,
                fps = cam.effectiveFps,
                requestedFps = cam.requestedFps,
                minFps = cam.minFps,
                roundSizePx = cam.streamSizePx,
                bitrateKbps = cam.bitrateKbps
            )
            // Stored before the callback so that a read of state inside onStateChanged sees the
            // new value.
            lastState = mapped
            callback.onStateChanged(mapped)
        }
    }
    private val errorListener = object : RoundCameraControllerImpl.ErrorListener {
        override fun onCameraError(msg: String) {
            callback.onError(msg)
        }
    }

    /** Hands the preview surface and its size to the controller. */
    fun attachPreview(surface: Surface, width: Int, height: Int) {
        controller?.attachPreview(surface, width, height)
    }

    fun detachPreview() {
        controller?.detachPreview()
    }

    fun release() {
        val c = controller ?: return
        // Cleared first so that calls made during teardown hit the null path and do nothing.
        controller = null
        // Listeners are removed before release so that the controller's shutdown produces no more
        // engine callbacks.
        c.removeStateListener(stateListener)
        c.removeErrorListener(errorListener)
        c.release()
    }

    fun startRecording() {
        controller?.startRecording()
    }

    /** Stops the take; the result is reported through [Callback.onRecordingFinished]. */
    fun stopRecording() {
        // Auto-finish and manual stop both report through onRecordingFinished.
        controller?.stopRecording { result -> result?.let(callback::onRecordingFinished) }
    }

    fun cancelRecording() {
        controller?.cancelRecording()
    }

    fun setPaused(paused: Boolean) {
        controller?.setRecordingPaused(paused)
    }

    fun flipCamera() {
        controller?.flipCamera()
    }

    fun setTorch(on: Boolean) {
        controller?.setTorch(on)
    }

    fun setZoom(z: Float) {
        controller?.setZoom(z)
    }
}
