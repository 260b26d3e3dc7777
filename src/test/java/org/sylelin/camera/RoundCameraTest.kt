package org.sylelin.camera

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.MediaFormat
import android.util.Size
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.StreamConfigurationMapBuilder
import org.sylelin.tweaks.ChatsConfig

/**
 * The round camera on Robolectric's camera (the device stand-in): the engine opens the front camera through
 * the GL pipeline's surface, starts a take in the encoder, flips to the back camera and zooms.
 */
@RunWith(RobolectricTestRunner::class)
class RoundCameraTest {

    private fun camera(manager: CameraManager, id: String, facing: Int) {
        val chars = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(chars).set(CameraCharacteristics.LENS_FACING, facing)
        shadowOf(chars).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
            StreamConfigurationMapBuilder.newBuilder().addOutputSize(Size(1280, 720)).addOutputSize(Size(640, 640)).build())
        shadowOf(manager).addCamera(id, chars)
    }

    private fun waitFor(what: String, check: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!check()) {
            assertTrue(what, System.currentTimeMillis() < deadline)
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
    }

    @Test
    fun engineOpensRecordsFlipsAndZooms() {
        val app = RuntimeEnvironment.getApplication()
        val manager = app.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        camera(manager, "0", CameraCharacteristics.LENS_FACING_BACK)
        camera(manager, "1", CameraCharacteristics.LENS_FACING_FRONT)
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, ShadowMediaCodec.CodecConfig(1024, 1024) { _, _ -> })
        val errors = ArrayList<String>()
        val engine = RoundCameraEngine(app, object : RoundCameraEngine.Callback {
            override fun onPreviewStarted() {}
            override fun onStateChanged(state: RoundCameraEngine.State) {}
            override fun onRecordingFinished(result: RoundVideoResult) {}
            override fun onError(message: String) { errors += message }
        })
        engine.start()
        waitFor("front camera session ready $errors") { engine.state.ready && engine.state.front }

        // The take starts the encoder; Robolectric's codec gives it no input surface, so the take ends there.
        engine.startRecording()
        waitFor("encoder reached") { errors.isNotEmpty() && !engine.state.recording }
        assertEquals(listOf("no encoder input surface"), errors)
        errors.clear()

        engine.flipCamera()
        waitFor("back camera session ready $errors") { engine.state.ready && !engine.state.front }
        assertFalse(ChatsConfig.lastCameraFront(true))
        engine.setZoom(2f)
        waitFor("zoomed") { engine.state.zoom == 2f }
        engine.release()
        assertEquals(emptyList<String>(), errors)
    }
}
