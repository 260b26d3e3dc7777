package org.sylelin.camera

import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.MediaFormat
import android.util.Size
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.StreamConfigurationMapBuilder
import org.sylelin.messenger.MessagesController
import org.sylelin.tgnet.TLRPC
import org.sylelin.tweaks.ChatsConfig
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.LaunchActivity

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

    @Test
    fun chatRoundButtonOpensTheCameraThroughTheEngineAndStartsATake() {
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE) as CameraManager
        camera(manager, "1", CameraCharacteristics.LENS_FACING_FRONT)
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, ShadowMediaCodec.CodecConfig(1024, 1024) { _, _ -> })
        MessagesController.getInstance(0).putUser(TLRPC.TL_user().apply { id = 4343; first_name = "Ada" }, false)
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        try {
            val chat = ChatActivity(Bundle().apply { putLong("user_id", 4343) })
            assertTrue(activity.actionBarLayout.presentFragment(chat))
            ShadowLooper.idleMainLooper()
            // With an empty field the input bar offers the round-video button in the send button's place.
            val button = views(chat.chatActivityEnterView!!).filterIsInstance<TextView>().single { it.text == "Video" && it.isShown }
            val t = SystemClock.uptimeMillis()
            button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
            val camera = chat.instantCameraView!!
            assertTrue(camera.isCameraShown)
            // The take starts once the session is ready; Robolectric's codec gives the encoder no input
            // surface, so it ends there and the camera closes.
            waitFor("take started") { !camera.isCameraShown }
            assertTrue(views(camera).any { it is TextView && it.text == "no encoder input surface" })
        } finally {
            activity.actionBarLayout.removeAllFragments()
        }
    }

    private fun views(view: View, into: MutableList<View> = ArrayList()): List<View> {
        into.add(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) views(view.getChildAt(i), into)
        return into
    }
}
