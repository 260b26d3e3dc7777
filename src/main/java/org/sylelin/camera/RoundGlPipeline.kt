/*
 * Runs the round camera's renderer on one HandlerThread that owns an EGL context. init blocks
 * until that thread has built the context, the shader programs, the external camera texture and
 * cameraSurface. After that, all GL work runs on that thread, either through postOnGl or the frame
 * callback. Each camera frame is latched in onFrame and, when an algorithm is set, filtered
 * through offscreen passes in runVideoAlg. drawTo then draws it into the preview and, unless
 * paused, into the encoder with the frame's timestamp. Setters on other threads write volatile
 * fields that the next frame reads, and release tears everything down on the GL thread.
 */
package org.sylelin.camera

import android.graphics.SurfaceTexture
import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLExt
import android.opengl.EGLSurface
import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.opengl.Matrix
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import android.view.Surface
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.sylelin.videoalg.DenoiseParams
import org.sylelin.videoalg.ProcessingMode

/**
 * The round camera's GL stage, on its own thread. Camera frames arrive on [cameraSurface] (an external
 * texture), are cropped to a centred square with the digital zoom, pass the post-processing shader of
 * [RoundShaderBuilder] (or, with a video algorithm, its resample, spatial or motion + temporal, and finish
 * passes) and are drawn into the preview surface and, while recording, the encoder's input surface.
 */
class RoundGlPipeline {

    /** Called on the GL thread for the encoder target: its first frame's time, then every frame drawn into it. */
    interface FrameListener {
        /**
         * Called once per attachEncoderTarget, for the first frame drawn into that encoder, with
         * the frame's camera timestamp in nanoseconds. It comes before onEncoderFrame for that
         * same frame.
         */
        fun onEncoderStarted(originNs: Long)
        /**
         * Called after each swap into the encoder surface, with the timestamp that was also set as
         * the frame's presentation time.
         */
        fun onEncoderFrame(ptsNs: Long)
    }

    /**
     * All GL work runs on this thread's looper, where the EGL context is current. init starts the
     * thread and release quits it.
     */
    private val thread = HandlerThread("HeliCamGl")
    /**
     * Null before init and after release, so postOnGl drops its block at those times.
     */
    private var handler: Handler? = null
    private var display: EGLDisplay = EGL14.EGL_NO_DISPLAY
    private var context: EGLContext = EGL14.EGL_NO_CONTEXT
    private var config: EGLConfig? = null
    /**
     * A 1×1 pbuffer made current whenever no window surface is being drawn, so the frame update
     * and the offscreen passes always have a current context.
     */
    private var idleSurface: EGLSurface = EGL14.EGL_NO_SURFACE
    /**
     * previewSurface and encoderSurface hold EGL_NO_SURFACE while their target is detached, and
     * onFrame checks for that before drawing.
     */
    private var previewSurface: EGLSurface = EGL14.EGL_NO_SURFACE
    private var previewWidth = 0
    private var previewHeight = 0
    private var encoderSurface: EGLSurface = EGL14.EGL_NO_SURFACE
    private var encoderListener: FrameListener? = null
    /**
     * Cleared by attachEncoderTarget, so the first frame drawn into a new encoder surface fires
     * onEncoderStarted.
     */
    private var encoderStarted = false
    private var surfaceTexture: SurfaceTexture? = null
    /**
     * The external texture that the SurfaceTexture fills with each camera frame.
     */
    private var oesTexture = 0
    private var ppProgram = 0
    /**
     * Program ids of the video algorithm passes, keyed by name; 0 marks a program that failed to
     * build.
     */
    private val valg = HashMap<String, Int>()
    /**
     * One framebuffer shared by every offscreen pass; pass reattaches its target texture each
     * time.
     */
    private val fbo = IntArray(1)
    /**
     * Texture ids keyed by role. swap exchanges ids between roles, so a name can refer to a
     * different GL texture from one frame to the next.
     */
    private val textures = HashMap<String, Int>()
    /**
     * The side length the textures were allocated at; 0 until runVideoAlg first calls
     * ensureTextures.
     */
    private var texturesSize = 0
    /**
     * False until a temporal pass has written history at the current size and settings; sent to
     * the shader as uHistoryValid.
     */
    private var historyValid = false
    /**
     * The camera's own texture transform for the frame just latched, taken from
     * getTransformMatrix.
     */
    private val texMatrix = FloatArray(16)
    private val cropMatrix = FloatArray(16)
    private val identity = FloatArray(16).also { Matrix.setIdentityM(it, 0) }
    /**
     * Four vertices, each x, y, s, t as floats (16 bytes per vertex), for a triangle strip that
     * spans clip space −1 to 1 and texture space 0 to 1.
     */
    private val quad: FloatBuffer = ByteBuffer.allocateDirect(16 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
        .apply { put(floatArrayOf(-1f, -1f, 0f, 0f, 1f, -1f, 1f, 0f, -1f, 1f, 0f, 1f, 1f, 1f, 1f, 1f)).position(0) }

    private var onFps: ((Int) -> Unit)? = null
    private var onError: ((String) -> Unit)? = null
    private var onPreviewStarted: (() -> Unit)? = null
    /**
     * Set by the first swap into a preview surface and never cleared, so onPreviewStarted fires at
     * most once per pipeline.
     */
    private var previewStarted = false
    /**
     * Start time and frame count of the current one-second fps window; a start of 0 means no frame
     * has arrived yet.
     */
    private var fpsWindowStartNs = 0L
    private var fpsFrames = 0

    /**
     * The volatile settings below are written by setters on any thread and read by the GL thread
     * on each frame.
     */
    @Volatile private var streamWidth = 0
    @Volatile private var streamHeight = 0
    @Volatile private var zoom = 1f
    /**
     * Mirrors only the encoder's output; the preview is always drawn unmirrored.
     */
    @Volatile private var mirrorEncoder = false
    /**
     * While set, frames still update the texture and the preview, but nothing is drawn into the
     * encoder.
     */
    @Volatile private var paused = false
    @Volatile private var mode = ProcessingMode.BYPASS
    @Volatile private var params = DenoiseParams.DEFAULT

    /** The surface the camera draws into; null before [init] and after [release]. */
    @Volatile
    var cameraSurface: Surface? = null
        /**
         * Assigned on the GL thread in setUp and cleared by release's cleanup block.
         */
        private set

    fun setOnFpsMeasured(listener: (Int) -> Unit) { onFps = listener }
    fun setOnError(listener: (String) -> Unit) { onError = listener }
    fun setOnPreviewStarted(listener: () -> Unit) { onPreviewStarted = listener }
    fun setEncoderMirror(mirror: Boolean) { mirrorEncoder = mirror }
    fun setPaused(paused: Boolean) { this.paused = paused }
    /**
     * A zoom under 1 would widen the crop past the centred square, so 0.5 is stored as 1.
     */
    fun setDigitalZoom(zoom: Float) { this.zoom = zoom.coerceAtLeast(1f) }

    fun setVideoAlg(mode: ProcessingMode, params: DenoiseParams) {
        this.mode = mode
        this.params = params.sanitized()
        // History is invalidated on the GL thread, so the next temporal pass does not blend in a
        // frame that was filtered under the old settings.
        postOnGl { historyValid = false }
    }

    /** The camera stream's size: the camera surface's buffers take it. */
    fun setStreamSize(width: Int, height: Int) {
        streamWidth = width
        streamHeight = height
        // Before setUp there is no texture yet; setUp applies the stored size when it creates one.
        surfaceTexture?.setDefaultBufferSize(width, height)
    }

    /** Starts the GL thread with an EGL context and the camera texture; false when EGL or a shader fails. */
    fun init(pp: RoundShaderBuilder.PpConfig): Boolean {
        // init can run only once per instance, because starting the same thread a second time
        // throws IllegalThreadStateException.
        thread.start()
        val h = Handler(thread.looper)
        handler = h
        var ok = false
        // The caller blocks until setUp finishes on the GL thread; the latch also makes ok,
        // written on that thread, visible here.
        val done = CountDownLatch(1)
        h.post {
            // Any Throwable from EGL or GL becomes a false result instead of escaping on the GL
            // thread.
            ok = try { setUp(pp) } catch (e: Throwable) { Log.e(TAG, "GL init", e); false }
            done.countDown()
        }
        // On a 5-second timeout or a failed setup, release posts the teardown and quits the
        // thread, and init returns false.
        if (!done.await(5, TimeUnit.SECONDS) || !ok) {
            release()
            return false
        }
        return true
    }

    private fun setUp(pp: RoundShaderBuilder.PpConfig): Boolean {
        // Each step returns false on failure, and init then releases whatever was already built.
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
        if (display == null || display == EGL14.EGL_NO_DISPLAY) return false
        val version = IntArray(2)
        // EGL writes its major and minor versions into the two slots of the array.
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) return false
        // Asks for 8-bit RGB, ES 2 rendering and the Android recordable flag. The flag lets window
        // surfaces made from this config wrap a video encoder's input surface.
        val attributes = intArrayOf(EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
            EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE)
        val configs = arrayOfNulls<EGLConfig>(1)
        val count = IntArray(1)
        // Only the first matching config is requested; if none is found, setup fails.
        if (!EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0) || count[0] == 0) return false
        config = configs[0]
        context = EGL14.eglCreateContext(display, config, EGL14.EGL_NO_CONTEXT,
            intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE), 0)
        if (context == null || context == EGL14.EGL_NO_CONTEXT) return false
        // The idle pbuffer has to be current before any shader is compiled, since compilation
        // needs a current context.
        idleSurface = EGL14.eglCreatePbufferSurface(display, config, intArrayOf(EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE), 0)
        if (!EGL14.eglMakeCurrent(display, idleSurface, idleSurface, context)) return false
        ppProgram = program(VERTEX_SHADER, RoundShaderBuilder.buildFragmentShader(pp))
        valg["resample"] = program(VERTEX_SHADER, RoundShaderBuilder.VALG_RESAMPLE_FRAGMENT_SHADER)
        valg["spatial"] = program(VERTEX_SHADER, RoundShaderBuilder.VALG_SPATIAL_FRAGMENT_SHADER)
        valg["motion"] = program(VERTEX_SHADER, RoundShaderBuilder.VALG_MOTION_FRAGMENT_SHADER)
        valg["temporal"] = program(VERTEX_SHADER, RoundShaderBuilder.VALG_TEMPORAL_FRAGMENT_SHADER)
        valg["finish"] = program(VERTEX_SHADER, RoundShaderBuilder.VALG_FINISH_FRAGMENT_SHADER)
        // All six programs must build; a compile or link failure leaves a 0 id and fails setup.
        if (ppProgram == 0 || valg.values.any { it == 0 }) return false
        val tex = IntArray(1)
        // The camera texture uses the external OES target with linear filtering, because
        // SurfaceTexture only fills external textures.
        GLES20.glGenTextures(1, tex, 0)
        oesTexture = tex[0]
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTexture)
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
        GLES20.glGenFramebuffers(1, fbo, 0)
        val st = SurfaceTexture(oesTexture)
        if (streamWidth > 0) st.setDefaultBufferSize(streamWidth, streamHeight)
        // Frame-available callbacks are delivered through the GL handler, so onFrame always runs
        // on the GL thread.
        st.setOnFrameAvailableListener({ onFrame() }, handler)
        surfaceTexture = st
        // The camera writes into this Surface; it is set only after every earlier setup step has
        // succeeded.
        cameraSurface = Surface(st)
        return true
    }

    /**
     * Posted to the GL thread. Any previous preview surface is destroyed first, and width and
     * height become the viewport used for drawing.
     */
    fun attachPreview(surface: Surface, width: Int, height: Int) = postOnGl {
        destroy(previewSurface)
        previewSurface = windowSurface(surface)
        previewWidth = width
        previewHeight = height
    }

    /**
     * Also posted; from the next frame on, the preview draw is skipped.
     */
    fun detachPreview() = postOnGl {
        destroy(previewSurface)
        previewSurface = EGL14.EGL_NO_SURFACE
    }

    /** Starts drawing into the encoder's [surface] (called on the GL thread, as [postOnGl] blocks are). */
    fun attachEncoderTarget(surface: Surface, listener: FrameListener) {
        destroy(encoderSurface)
        encoderSurface = windowSurface(surface)
        encoderListener = listener
        encoderStarted = false
    }

    /**
     * Not posted: like attachEncoderTarget, it changes fields that onFrame reads, so it belongs on
     * the GL thread.
     */
    fun detachEncoderTarget() {
        destroy(encoderSurface)
        encoderSurface = EGL14.EGL_NO_SURFACE
        encoderListener = null
    }

    /** Runs [block] on the GL thread; dropped before [init] and after [release]. */
    fun postOnGl(block: () -> Unit) {
        // Blocks run in posting order, after any frame callbacks already queued.
        handler?.post(block)
    }

    fun release() {
        // Clearing handler first makes later postOnGl calls do nothing, while blocks already
        // queued still run before this cleanup.
        val h = handler ?: return
        handler = null
        h.post {
            // runCatching keeps a failed release from skipping the EGL teardown below.
            runCatching { cameraSurface?.release() }
            cameraSurface = null
            runCatching { surfaceTexture?.release() }
            surfaceTexture = null
            // Surfaces are destroyed first, then the context is unbound so it can be destroyed,
            // and finally the display is terminated.
            if (display != EGL14.EGL_NO_DISPLAY && display != null) {
                destroy(previewSurface)
                destroy(encoderSurface)
                destroy(idleSurface)
                EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
                if (context != EGL14.EGL_NO_CONTEXT) EGL14.eglDestroyContext(display, context)
                EGL14.eglTerminate(display)
            }
            display = EGL14.EGL_NO_DISPLAY
            // quitSafely lets messages already queued finish. A frame callback that reaches
            // onFrame after this finds surfaceTexture null and returns.
            thread.quitSafely()
        }
    }

    // ---- frames ----

    private fun onFrame() {
        // Null after release, when a late callback has nothing to draw.
        val st = surfaceTexture ?: return
        try {
            // The idle surface is made current before the update, because the window surface left
            // current by the last draw may since have been destroyed.
            EGL14.eglMakeCurrent(display, idleSurface, idleSurface, context)
            // The frame is latched before the pause check, so every frame is consumed and counted
            // even when nothing is drawn.
            st.updateTexImage()
            st.getTransformMatrix(texMatrix)
            // The camera timestamp in nanoseconds, used for the fps window and as the encoder's
            // presentation time.
            val ptsNs = st.timestamp
            countFps(ptsNs)
            // The early return needs both a pause and no attached target. When unpaused with no
            // target, the video algorithm still runs and keeps its history current.
            if (paused && encoderSurface == EGL14.EGL_NO_SURFACE && previewSurface == EGL14.EGL_NO_SURFACE) return
            // 0 selects a direct draw from the camera texture; any other value is the 2D texture
            // that both targets draw from.
            val source = if (mode == ProcessingMode.BYPASS) 0 else runVideoAlg()
            if (previewSurface != EGL14.EGL_NO_SURFACE) {
                drawTo(previewSurface, previewWidth, previewHeight, source, false)
                EGL14.eglSwapBuffers(display, previewSurface)
                if (!previewStarted) {
                    previewStarted = true
                    onPreviewStarted?.invoke()
                }
            }
            val listener = encoderListener
            // A pause skips only the encoder; the preview above is drawn either way.
            if (!paused && listener != null && encoderSurface != EGL14.EGL_NO_SURFACE) {
                // The encoder surface's size is queried on each frame rather than stored when it
                // is attached.
                val size = intArrayOf(0, 0)
                EGL14.eglQuerySurface(display, encoderSurface, EGL14.EGL_WIDTH, size, 0)
                EGL14.eglQuerySurface(display, encoderSurface, EGL14.EGL_HEIGHT, size, 1)
                drawTo(encoderSurface, size[0], size[1], source, mirrorEncoder)
                // Set before the swap, so the encoder receives the camera's capture time rather
                // than the draw time.
                EGLExt.eglPresentationTimeANDROID(display, encoderSurface, ptsNs)
                EGL14.eglSwapBuffers(display, encoderSurface)
                // The first encoded frame reports its timestamp as the origin before it is
                // reported as a frame.
                if (!encoderStarted) {
                    encoderStarted = true
                    listener.onEncoderStarted(ptsNs)
                }
                listener.onEncoderFrame(ptsNs)
            }
        } catch (e: Throwable) {
            // A frame's error is logged and reported, and the next frame is handled as normal.
            Log.e(TAG, "frame", e)
            onError?.invoke("GL frame: ${e.message}")
        }
    }

    /**
     * At 30 fps, frame 0 opens the window and frame 30, 1000 ms later, closes it with a count of
     * 31, because the opening frame also counts. Later windows report 30, since each starts at the
     * closing frame with the count at 0.
     */
    private fun countFps(ptsNs: Long) {
        if (fpsWindowStartNs == 0L) fpsWindowStartNs = ptsNs
        fpsFrames++
        if (ptsNs - fpsWindowStartNs >= 1_000_000_000L) {
            onFps?.invoke(fpsFrames)
            fpsFrames = 0
            fpsWindowStartNs = ptsNs
        }
    }

    /** Centred square crop of the stream with the digital zoom, then the camera's own transform. */
    private fun cameraMatrix(): FloatArray {
        // Sizes are held at 1 or more so the ratios stay finite before the stream size is known.
        val w = streamWidth.coerceAtLeast(1).toFloat()
        val h = streamHeight.coerceAtLeast(1).toFloat()
        // At 1920×1080 and zoom 1, sx is 0.5625 and sy is 1, which selects the centred 1080-pixel
        // square; zoom 2 halves them to 0.28125 and 0.5.
        val sx = minOf(1f, h / w) / zoom
        val sy = minOf(1f, w / h) / zoom
        val crop = FloatArray(16)
        Matrix.setIdentityM(crop, 0)
        // Translating, scaling and translating back scales texture coordinates about the centre
        // point 0.5, 0.5.
        Matrix.translateM(crop, 0, 0.5f, 0.5f, 0f)
        Matrix.scaleM(crop, 0, sx, sy, 1f)
        Matrix.translateM(crop, 0, -0.5f, -0.5f, 0f)
        // texMatrix × crop applies the crop to the quad's coordinates first and the camera's
        // transform second.
        Matrix.multiplyMM(cropMatrix, 0, texMatrix, 0, crop, 0)
        return cropMatrix
    }

    /** The video algorithm's passes into offscreen textures; returns the texture the finish pass reads. */
    private fun runVideoAlg(): Int {
        // The square's side is the stream's shorter edge, but at least 64: 1920×1080 gives 1080,
        // and an unknown size gives 64.
        val size = maxOf(64, minOf(streamWidth, streamHeight).coerceAtLeast(64))
        ensureTextures(size)
        val p = params
        // resample draws the cropped and zoomed camera frame into the square current texture, with
        // a half-texel uPrefilter step.
        pass("resample", "current", size, size) {
            bindOes(it)
            uniform2(it, "uPrefilter", 0.5f / size, 0.5f / size)
        }
        // In SPATIAL mode, current is filtered into spatial and that texture is returned; motion,
        // temporal, history and the swaps are all skipped.
        if (mode == ProcessingMode.SPATIAL) {
            pass("spatial", "spatial", size, size) {
                bind(it, "uSource", 0, "current")
                uniform2(it, "uTexel", 1f / size, 1f / size)
                uniform1(it, "uStrength", p.denoise)
                uniform1(it, "uLumaSigma", p.lumaSigma)
            }
            return textures.getValue("spatial")
        }
        // One motion texel covers each 8×8 block, rounded up: a side of 1080 gives 135 blocks and
        // 64 gives 8.
        val blocks = (size + 7) / 8
        pass("motion", "motion", blocks, blocks) {
            bind(it, "uCurrent", 0, "current")
            bind(it, "uPrevious", 1, "previous")
            uniform2(it, "uFrameSize", size.toFloat(), size.toFloat())
            uniform1(it, "uLumaSigma", p.lumaSigma)
        }
        // temporal reads current, previous, history and motion on texture units 0 to 3 and writes
        // into output.
        pass("temporal", "output", size, size) {
            bind(it, "uCurrent", 0, "current")
            bind(it, "uPrevious", 1, "previous")
            bind(it, "uHistory", 2, "history")
            bind(it, "uMotion", 3, "motion")
            uniform2(it, "uTexel", 1f / size, 1f / size)
            uniform1(it, "uHistoryWeight", p.history)
            uniform1(it, "uLumaSigma", p.lumaSigma)
            uniform1(it, "uHistoryValid", if (historyValid) 1f else 0f)
        }
        // History stays valid from here until the size or the settings change. After the swaps
        // below, output names the old history texture, which the next temporal pass overwrites.
        historyValid = true
        // This frame becomes the previous one, and its result the history of the next.
        swap("current", "previous")
        swap("output", "history")
        return textures.getValue("history")
    }

    private fun drawTo(target: EGLSurface, width: Int, height: Int, source: Int, mirror: Boolean) {
        // The target window surface is made current with the same context, so the offscreen
        // textures remain usable.
        EGL14.eglMakeCurrent(display, target, target, context)
        // Framebuffer 0 is the window; the offscreen passes leave fbo bound.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
        GLES20.glViewport(0, 0, width, height)
        GLES20.glClearColor(0f, 0f, 0f, 0f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        val vertexMatrix = FloatArray(16).also { Matrix.setIdentityM(it, 0) }
        // Mirroring flips x in clip space; for example, the left edge at −1 moves to 1.
        if (mirror) Matrix.scaleM(vertexMatrix, 0, -1f, 1f, 1f)
        // With no algorithm, the post-processing program samples the camera texture through
        // cameraMatrix and receives both the stream size and the target size.
        if (source == 0) {
            use(ppProgram, vertexMatrix, cameraMatrix())
            bindOes(ppProgram)
            uniform1(ppProgram, "alpha", 1f)
            uniform2(ppProgram, "preview", streamWidth.toFloat(), streamHeight.toFloat())
            uniform2(ppProgram, "resolution", width.toFloat(), height.toFloat())
        } else {
            // The finish program reads the square result through the identity texture matrix,
            // because resample has already cropped it; uTexel is one texel of that square.
            val finish = valg.getValue("finish")
            use(finish, vertexMatrix, identity)
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, source)
            GLES20.glUniform1i(GLES20.glGetUniformLocation(finish, "uSource"), 0)
            uniform2(finish, "uTexel", 1f / texturesSize, 1f / texturesSize)
            uniform1(finish, "uSharpen", params.sharpen)
            uniform1(finish, "uShadow", params.shadow)
        }
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
    }

    private fun pass(name: String, target: String, width: Int, height: Int, setUniforms: (Int) -> Unit) {
        // Both the program name and the target name must be keys of valg and textures, since
        // getValue throws otherwise.
        val prog = valg.getValue(name)
        // The shared framebuffer gets the target texture attached, and the viewport is set to that
        // target's size.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo[0])
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textures.getValue(target), 0)
        GLES20.glViewport(0, 0, width, height)
        // Only resample samples the camera and needs the crop; the later passes read square
        // textures one to one.
        use(prog, identity, if (name == "resample") cameraMatrix() else identity)
        setUniforms(prog)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
    }

    private fun ensureTextures(size: Int) {
        // The textures are kept until the square's side changes, for example after a new stream
        // size.
        if (texturesSize == size) return
        textures.values.forEach { GLES20.glDeleteTextures(1, intArrayOf(it), 0) }
        textures.clear()
        for (name in listOf("current", "previous", "spatial", "output", "history", "motion")) {
            val side = if (name == "motion") (size + 7) / 8 else size
            val id = IntArray(1)
            GLES20.glGenTextures(1, id, 0)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id[0])
            // RGBA at 8 bits per channel, allocated with no data, so the contents are undefined
            // until a pass writes them.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, side, side, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null)
            // Motion texels are sampled without blending neighbouring blocks, while the image
            // textures filter linearly.
            val filter = if (name == "motion") GLES20.GL_NEAREST else GLES20.GL_LINEAR
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, filter)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, filter)
            // Clamping keeps samples past an edge from wrapping around to the opposite side.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
            textures[name] = id[0]
        }
        texturesSize = size
        // New textures hold no earlier frame, so the history must be rebuilt.
        historyValid = false
    }

    private fun swap(a: String, b: String) {
        // Only the ids are exchanged: with current 5 and previous 6, current becomes 6 and
        // previous becomes 5, and no pixels move.
        val t = textures.getValue(a)
        textures[a] = textures.getValue(b)
        textures[b] = t
    }

    // ---- GL helpers ----

    private fun use(prog: Int, vertexMatrix: FloatArray, textureMatrix: FloatArray) {
        GLES20.glUseProgram(prog)
        // Uniforms are looked up by name on every call; a name the program lacks gives location
        // −1, which GL ignores.
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(prog, "uMVPMatrix"), 1, false, vertexMatrix, 0)
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(prog, "uSTMatrix"), 1, false, textureMatrix, 0)
        val position = GLES20.glGetAttribLocation(prog, "aPosition")
        val coord = GLES20.glGetAttribLocation(prog, "aTextureCoord")
        // Both attributes read the same client-side buffer with a 16-byte stride. The buffer's
        // position picks each attribute's first float: 0 for x, y and 2 for s, t.
        quad.position(0)
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, quad)
        GLES20.glEnableVertexAttribArray(position)
        quad.position(2)
        GLES20.glVertexAttribPointer(coord, 2, GLES20.GL_FLOAT, false, 16, quad)
        GLES20.glEnableVertexAttribArray(coord)
    }

    private fun bindOes(prog: Int) {
        // The camera texture always goes on unit 0, bound to sTexture.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTexture)
        GLES20.glUniform1i(GLES20.glGetUniformLocation(prog, "sTexture"), 0)
    }

    private fun bind(prog: Int, uniform: String, unit: Int, texture: String) {
        // unit sets both the texture unit and the sampler's value; for example, 2 binds to
        // GL_TEXTURE2 and sets the uniform to 2.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures.getValue(texture))
        GLES20.glUniform1i(GLES20.glGetUniformLocation(prog, uniform), unit)
    }

    private fun uniform1(prog: Int, name: String, v: Float) = GLES20.glUniform1f(GLES20.glGetUniformLocation(prog, name), v)
    private fun uniform2(prog: Int, name: String, x: Float, y: Float) = GLES20.glUniform2f(GLES20.glGetUniformLocation(prog, name), x, y)

    /**
     * A failed creation gives EGL_NO_SURFACE, which onFrame skips and destroy ignores.
     */
    private fun windowSurface(surface: Surface): EGLSurface =
        EGL14.eglCreateWindowSurface(display, config, surface, intArrayOf(EGL14.EGL_NONE), 0) ?: EGL14.EGL_NO_SURFACE

    private fun destroy(surface: EGLSurface) {
        // Skips the no-surface value, and skips everything once release has reset the display.
        if (surface != EGL14.EGL_NO_SURFACE && display != EGL14.EGL_NO_DISPLAY) EGL14.eglDestroySurface(display, surface)
    }

    private fun program(vertex: String, fragment: String): Int {
        val vs = shader(GLES20.GL_VERTEX_SHADER, vertex)
        val fs = shader(GLES20.GL_FRAGMENT_SHADER, fragment)
        // A shader that failed to compile makes the whole program 0.
        if (vs == 0 || fs == 0) return 0
        val prog = GLES20.glCreateProgram()
        GLES20.glAttachShader(prog, vs)
        GLES20.glAttachShader(prog, fs)
        GLES20.glLinkProgram(prog)
        val status = IntArray(1)
        GLES20.glGetProgramiv(prog, GLES20.GL_LINK_STATUS, status, 0)
        // A failed link is logged, the program is deleted and 0 is returned, which setUp treats as
        // a failure.
        if (status[0] == 0) {
            Log.e(TAG, "link: " + GLES20.glGetProgramInfoLog(prog))
            GLES20.glDeleteProgram(prog)
            return 0
        }
        return prog
    }

    private fun shader(type: Int, source: String): Int {
        val s = GLES20.glCreateShader(type)
        GLES20.glShaderSource(s, source)
        GLES20.glCompileShader(s)
        val status = IntArray(1)
        GLES20.glGetShaderiv(s, GLES20.GL_COMPILE_STATUS, status, 0)
        // Compile errors are logged with the info log, and 0 is returned.
        if (status[0] == 0) {
            Log.e(TAG, "compile: " + GLES20.glGetShaderInfoLog(s))
            GLES20.glDeleteShader(s)
            return 0
        }
        return s
    }

    companion object {
        private const val TAG = "HeliCamGl"
        /**
         * The EGL_ANDROID_recordable attribute key, for which EGL14 has no constant.
         */
        private const val EGL_RECORDABLE_ANDROID = 0x3142

        /** Full-screen quad; the texture matrix maps it onto the source. */
        private const val VERTEX_SHADER = """uniform mat4 uMVPMatrix;
uniform mat4 uSTMatrix;
attribute vec4 aPosition;
attribute vec4 aTextureCoord;
varying vec2 vTextureCoord;
void main() {
    gl_Position = uMVPMatrix * aPosition;
    vTextureCoord = (uSTMatrix * aTextureCoord).xy;
}
"""
    }
}
