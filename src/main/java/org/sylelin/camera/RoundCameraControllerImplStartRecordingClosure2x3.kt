package org.sylelin.camera

import android.util.Log

// Forwards the encoder origin and every frame into the video encoder and finishes the
// take once the encoder reports its duration cap.
internal class RoundCameraControllerImplStartRecordingClosure2x3(
    private val enc: RoundVideoEncoder,
    private val impl: RoundCameraControllerImpl
) : RoundGlPipeline.FrameListener {

    /**
     * Passes the encoder origin on so that video timestamps can be based on it.
     */
    override fun onEncoderStarted(originNs: Long) { enc.onVideoOrigin(originNs) }

    override fun onEncoderFrame(ptsNs: Long) {
        enc.drainVideo()
        // The cap is checked after every drained frame, so a take ends within one frame of
        // reaching it.
        if (enc.isOverCap()) {
            Log.i("HeliCam", "duration cap reached — finishing take")
            impl.finishTake(null)
        }
    }
}
