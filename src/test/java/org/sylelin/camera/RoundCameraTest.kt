/*
 * Drives the round video camera through Robolectric's camera, codec, sensor and media shadows. The
 * camera helper registers a lens on the shadow CameraManager, waitFor polls a condition while
 * idling the main looper, and views flattens a view tree so the tests can search it. The engine
 * test calls start, a take, a flip, a zoom and release in that order, and waits on the engine's
 * state before each next call. The other tests feed light readings to LuxMeter directly, or
 * present a ChatActivity inside LaunchActivity and look for the views that result.
 */
package org.sylelin.camera

import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.hardware.Sensor
import android.hardware.SensorManager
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
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.util.DataSource
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.StreamConfigurationMapBuilder
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.SendMessagesHelper
import org.sylelin.tgnet.TLRPC
import org.sylelin.tweaks.ChatsConfig
import org.sylelin.videoalg.LowLightController
import org.sylelin.videoalg.LuxMeter
import org.sylelin.ui.Cells.ChatMessageCell
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.LaunchActivity

/**
 * The round camera on Robolectric's camera (the device stand-in): the engine opens the front camera through
 * the GL pipeline's surface, starts a take in the encoder, flips to the back camera and zooms; the light
 * sensor's readings drive the low-light flag; a sent note's cell shows its quality.
 */
@RunWith(RobolectricTestRunner::class)
class RoundCameraTest {

    /**
     * Registers a lens under id with the given LENS_FACING and a stream map offering only 1280x720
     * and 640x640 outputs, so the engine can choose only between those two sizes.
     */
    private fun camera(manager: CameraManager, id: String, facing: Int) {
        val chars = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(chars).set(CameraCharacteristics.LENS_FACING, facing)
        shadowOf(chars).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
            StreamConfigurationMapBuilder.newBuilder().addOutputSize(Size(1280, 720)).addOutputSize(Size(640, 640)).build())
        shadowOf(manager).addCamera(id, chars)
    }

    /**
     * Polls every 20 ms for up to 10 s. Idling the main looper between checks lets callbacks the
     * engine posted run, and once the deadline passes the assertion fails with what as its
     * message. A condition already true on entry returns without sleeping.
     */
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
        // Without a registered AVC encoder the take would find no codec at all; the config's
        // callback does nothing with the buffers it gets.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, ShadowMediaCodec.CodecConfig(1024, 1024) { _, _ -> })
        // The seamless flip opens the other lens before closing this one, and remembers it as flipTo does.
        CameraSettings.save(app, CameraSettings(seamlessFlip = true))
        val sensors = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // Added before start so the engine finds a light sensor; the later checks for a LuxMeter
        // listener depend on it.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT))
        // Collects onError messages; the wait messages include it, so a timeout shows what the
        // engine reported.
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
        // Emptied so the final empty-list check covers only the flip, the zoom and release.
        errors.clear()

        // The light sensor feeds the low-light controller while the camera runs.
        assertTrue(shadowOf(sensors).listeners.any { it is LuxMeter })

        engine.flipCamera()
        waitFor("back camera session ready $errors") { engine.state.ready && !engine.state.front }
        // The flip stored the back lens in ChatsConfig, so this lookup answers false.
        assertFalse(ChatsConfig.lastCameraFront(true))
        engine.setZoom(2f)
        // The zoom reaches the state asynchronously, so it is polled rather than read right after
        // setZoom.
        waitFor("zoomed") { engine.state.zoom == 2f }
        engine.release()
        assertEquals(emptyList<String>(), errors)
        // Release unregisters the LuxMeter, so no light listener outlives the engine.
        assertFalse(shadowOf(sensors).listeners.any { it is LuxMeter })
    }

    @Test
    fun lowLightTurnsOnAfterFiveDarkReadingsAndOffAfterFifteenBrightOnes() {
        val sensors = RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT)
        shadowOf(sensors).addSensor(light)
        // Runs without an engine: LuxMeter registers itself on the shadow sensor manager and
        // passes each reading to this controller.
        val lowLight = LowLightController()
        LuxMeter(RuntimeEnvironment.getApplication(), lowLight).start()
        // Sends the same reading the given number of times; each event reaches the listener at
        // once, so the flag is asserted right after with no looper idling.
        fun lux(value: Float, times: Int) = repeat(times) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, floatArrayOf(value)).build())
        }
        // Four dark readings at 5 lux leave the flag off and the fifth sets it; then fourteen
        // readings at 2000 lux keep it set and the fifteenth clears it, so the switch follows runs
        // of readings rather than a single one.
        lux(5f, 4)
        assertFalse(lowLight.isLowLight)
        lux(5f, 1)
        assertTrue(lowLight.isLowLight)
        lux(2000f, 14)
        assertTrue(lowLight.isLowLight)
        lux(2000f, 1)
        assertFalse(lowLight.isLowLight)
    }

    @Test
    fun aSentVideoNoteShowsItsQualityInItsCell() {
        val app = RuntimeEnvironment.getApplication()
        // The file holds 125,000 zero bytes, and the shadow extractor reports a 640x640 AVC track
        // at 30 fps lasting 1,000,000 µs for this path: the figures the label is built from,
        // 125,000 × 8 bits over 1 s.
        val file = java.io.File(app.cacheDir, "round_1.mp4").apply { writeBytes(ByteArray(125_000)) }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.absolutePath),
            MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 640, 640).apply {
                setInteger(MediaFormat.KEY_FRAME_RATE, 30)
                setLong(MediaFormat.KEY_DURATION, 1_000_000L)
            }, ByteArray(0))
        // User 4344 must be known to MessagesController before ChatActivity opens a chat with that
        // id.
        MessagesController.getInstance(0).putUser(TLRPC.TL_user().apply { id = 4344; first_name = "Ada" }, false)
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        try {
            val chat = ChatActivity(Bundle().apply { putLong("user_id", 4344) })
            assertTrue(activity.actionBarLayout.presentFragment(chat))
            ShadowLooper.idleMainLooper()
            // Sends the file as a video note to user 4344; the cell appears asynchronously, hence
            // the wait below.
            SendMessagesHelper.getInstance(0).sendVideoNote(file, 1, 640, 4344, true, 0)
            // 125,000 bytes over one second: 1.0 Mbps.
            waitFor("quality label in the note's cell") {
                views(chat.chatListView!!).any { it is ChatMessageCell && it.getSelectableText().toString() == "640@30 · 1.0 Mbps" }
            }
        } finally {
            // Removing the fragments keeps this chat from staying open into the next test.
            activity.actionBarLayout.removeAllFragments()
        }
    }

    @Test
    fun chatRoundButtonOpensTheCameraThroughTheEngineAndStartsATake() {
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE) as CameraManager
        camera(manager, "1", CameraCharacteristics.LENS_FACING_FRONT)
        // The same AVC encoder as in the engine test, so the take gets as far as the encoder's
        // input surface.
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
            // Only a press is sent, with no release; the camera view is already shown right after
            // it.
            button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
            val camera = chat.instantCameraView!!
            assertTrue(camera.isCameraShown)
            // The take starts once the session is ready; Robolectric's codec gives the encoder no input
            // surface, so it ends there and the camera closes.
            waitFor("take started") { !camera.isCameraShown }
            // The engine's error text ends up in a TextView somewhere inside the camera view,
            // found by walking its whole tree.
            assertTrue(views(camera).any { it is TextView && it.text == "no encoder input surface" })
        } finally {
            activity.actionBarLayout.removeAllFragments()
        }
    }

    /**
     * Depth-first walk in pre-order: each view is added before its children, all into the one list
     * that is passed down the recursion and returned at the top.
     */
    private fun views(view: View, into: MutableList<View> = ArrayList()): List<View> {
        into.add(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) views(view.getChildAt(i), into)
        return into
    }
}
