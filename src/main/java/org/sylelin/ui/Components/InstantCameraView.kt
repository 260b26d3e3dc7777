/*
 * Shows a round camera preview over the chat and carries one video-note take from opening to
 * sending or dropping. Two flags gate the take: recordingRequested starts recording once the
 * engine reports a ready session, and sendOnFinish lets the finished result through after send.
 * Engine callbacks are moved onto the UI thread, where every field is read and written. Each
 * callback checks that the engine is still current, because hideCamera may already have released
 * it. The preview surface and the engine can appear in either order, so whichever arrives second
 * is attached to the first.
 */
package org.sylelin.ui.Components

import android.content.Context
import android.graphics.SurfaceTexture
import android.util.TypedValue
import android.view.Gravity
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import org.sylelin.camera.CameraSettings
import org.sylelin.camera.RoundCameraEngine
import org.sylelin.camera.RoundVideoResult
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.FileLog
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.messenger.SendMessagesHelper
import org.sylelin.tweaks.ChatsConfig
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.ChatActivity

/**
 * The chat's round video-note camera: a round preview over the chat while a note is recorded.
 * When the chat tweaks and the camera settings pick this app's camera ([isHeliCamera]) it runs
 * [RoundCameraEngine]: [showCamera] opens the camera and starts the take once the session is ready,
 * [send] stops it and the finished [RoundVideoResult] is sent to the chat as a video note, [cancel]
 * drops it. Flip and zoom go to the engine.
 */
open class InstantCameraView(
    context: Context,
    @JvmField val parentFragment: ChatActivity,
    private val resourcesProvider: Theme.ResourcesProvider?,
    /** Whether the view sits over the chat (true) rather than in a preview of its own. */
    @JvmField val isInChat: Boolean,
) : FrameLayout(context), RoundCameraEngine.Callback {

    /**
     * Drawn as a 240dp circle; its surface feeds the engine's preview.
     */
    private val textureView = TextureView(context)
    private val statusView = TextView(context)
    private var engine: RoundCameraEngine? = null
    /**
     * Kept so that an engine created after the texture became available can still be given the
     * surface.
     */
    private var previewSurface: Surface? = null
    /**
     * Set by showCamera and cleared once onStateChanged starts the take, so a take starts at most
     * once per opening. send, cancel and onError clear it as well.
     */
    private var recordingRequested = false
    /**
     * True only between send stopping a live take and onRecordingFinished handling the result.
     */
    private var sendOnFinish = false
    /**
     * Stored by send for the later sendVideoNote call in onRecordingFinished; it is true and 0
     * before any send.
     */
    private var notify = true
    private var scheduleDate = 0

    /** Whether the camera is up (shown, opening or recording). */
    var isCameraShown = false
        private set

    /** The engine's last state, for the chat's controls. */
    val cameraState: RoundCameraEngine.State? get() = engine?.state

    init {
        // Hidden until showCamera fades it in.
        visibility = View.INVISIBLE
        setBackgroundColor(Theme.multAlpha(Theme.getColor(Theme.key_chat_messagePanelBackground, resourcesProvider), 0.85f))
        val size = AndroidUtilities.dp(240f)
        addView(textureView, LayoutParams(size, size, Gravity.CENTER))
        // Together with the oval outline below, this clips the square preview to a circle.
        textureView.clipToOutline = true
        textureView.outlineProvider = object : android.view.ViewOutlineProvider() {
            override fun getOutline(view: View, outline: android.graphics.Outline) = outline.setOval(0, 0, view.width, view.height)
        }
        textureView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
                val surface = Surface(texture)
                previewSurface = surface
                engine?.attachPreview(surface, width, height)
            }
            override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {}
            // Returning true lets the TextureView release the SurfaceTexture itself; the Surface
            // built over it is released here first.
            override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean {
                engine?.detachPreview()
                previewSurface?.release()
                previewSurface = null
                return true
            }
            override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {}
        }
        statusView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        statusView.setTextColor(Theme.getColor(Theme.key_chat_messagePanelText, resourcesProvider))
        statusView.gravity = Gravity.CENTER
        addView(statusView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM, 16f, 0f, 16f, 48f))
    }

    /**
     * Opens the camera and starts a take as soon as its session is ready; false when the chat
     * tweaks pick another camera (which this build does not hold) or one is already up.
     */
    fun showCamera(): Boolean {
        // A second call while a camera is up returns false and leaves the running engine alone.
        if (isCameraShown || !isHeliCamera(context)) return false
        isCameraShown = true
        recordingRequested = true
        sendOnFinish = false
        statusView.text = LocaleController.getString(R.string.HeliRoundCameraOpening)
        startAnimation(true, false)
        // The engine is stored before start so that callbacks arriving afterwards find it through
        // the engine field.
        val started = RoundCameraEngine(context, this)
        engine = started
        started.start()
        // Covers the case where the texture was already available; otherwise the surface listener
        // attaches it later.
        previewSurface?.let { started.attachPreview(it, textureView.width, textureView.height) }
        return true
    }

    companion object {
        /** Whether video notes use this app's round camera: the chat tweaks and the camera settings pick it. */
        @JvmStatic
        fun isHeliCamera(context: Context): Boolean = ChatsConfig.cameraTypeHeli() && CameraSettings.useForVideoNotes(context)
    }

    /** Stops the take; the finished note is sent to the chat. */
    fun send(notify: Boolean, scheduleDate: Int) {
        val current = engine ?: return
        this.notify = notify
        this.scheduleDate = scheduleDate
        // Keeps a session that becomes ready later from starting a new take.
        recordingRequested = false
        // With a live take, the camera stays up until onRecordingFinished sends the result. With
        // no take yet there is nothing to send, so the camera just closes.
        if (current.isRecording) {
            sendOnFinish = true
            current.stopRecording()
        } else {
            hideCamera()
        }
    }

    /** Drops the take and closes the camera. */
    fun cancel() {
        recordingRequested = false
        sendOnFinish = false
        // If the engine still reports a result after this, it is not sent, because hideCamera
        // below clears isCameraShown and sendOnFinish is already false.
        engine?.cancelRecording()
        hideCamera()
    }

    fun togglePause(paused: Boolean) {
        engine?.setPaused(paused)
    }

    fun switchCamera() {
        engine?.flipCamera()
    }

    fun setZoom(zoom: Float) {
        engine?.setZoom(zoom)
    }

    /** Shows or hides the view over the chat; [force] skips the fade. */
    open fun startAnimation(show: Boolean, force: Boolean) {
        animate().cancel()
        if (show) {
            visibility = View.VISIBLE
            if (force) alpha = 1f else animate().alpha(1f).setDuration(180).start()
        } else if (force) {
            alpha = 0f
            visibility = View.INVISIBLE
        } else {
            animate().alpha(0f).setDuration(180).withEndAction { visibility = View.INVISIBLE }.start()
        }
    }

    private fun hideCamera() {
        // Later calls do nothing until showCamera runs again, so onError after cancel, for
        // example, is harmless.
        if (!isCameraShown) return
        isCameraShown = false
        engine?.release()
        engine = null
        startAnimation(false, false)
    }

    override fun onPreviewStarted() {}

    override fun onStateChanged(state: RoundCameraEngine.State) {
        // Callbacks may arrive off the UI thread; the fields are only touched on it.
        AndroidUtilities.runOnUIThread {
            // A state posted after hideCamera released the engine is ignored.
            val current = engine ?: return@runOnUIThread
            // Example: the first state with ready true and recording false starts the take. Later
            // states find recordingRequested false and leave the take alone.
            if (state.ready && recordingRequested && !state.recording) {
                recordingRequested = false
                current.startRecording()
            }
            if (state.recording) statusView.text = LocaleController.getString(R.string.HeliRoundCameraRecording)
        }
    }

    override fun onRecordingFinished(result: RoundVideoResult) {
        AndroidUtilities.runOnUIThread {
            // A take that ended by itself (the length cap) is sent as well.
            if (isCameraShown || sendOnFinish) {
                // The note goes to the chat's dialog in its current account, with the notify flag
                // and schedule date last stored by send.
                SendMessagesHelper.getInstance(parentFragment.currentAccount).sendVideoNote(
                    result.file, result.durationSec, result.sizePx, parentFragment.dialogId, notify, scheduleDate)
            }
            sendOnFinish = false
            // Releases the engine once the result has been handled, whether it was sent or not.
            hideCamera()
        }
    }

    override fun onError(message: String) {
        // Logged on the calling thread; only the UI work is posted.
        FileLog.w("round camera: $message")
        AndroidUtilities.runOnUIThread {
            recordingRequested = false
            sendOnFinish = false
            // The message stays on the status line while the view fades out.
            statusView.text = message
            hideCamera()
        }
    }
}
