/*
 * Streams a Camera2 device into a GL pipeline that draws the preview and, during a take, feeds a
 * video encoder. start() builds the camera thread and GL pipeline, then opens a camera.
 * openCameraInternal picks a lens and queues session plans (stream size, fps, session-params
 * flag). Device and session callbacks work through those plans until one configures, then start a
 * repeating record request whose per-frame results drive low-light denoising. Camera fields are
 * read and written on the camera thread. State goes out as immutable snapshots through
 * updateState, and listeners always get them on the main thread.
 */
package org.sylelin.camera

import android.content.Context
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import android.hardware.camera2.params.MeteringRectangle
import android.hardware.camera2.params.OutputConfiguration
import android.hardware.camera2.params.SessionConfiguration
import android.hardware.camera2.params.StreamConfigurationMap
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.util.Log
import android.util.Range
import android.util.Size
import android.view.Surface
import androidx.core.content.ContextCompat
import java.io.File
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import org.sylelin.tweaks.ChatsConfig
import org.sylelin.videoalg.LowLightController
import org.sylelin.videoalg.LuxMeter
import org.sylelin.videoalg.VideoAlgBridge

/**
 * Camera2 into a GL pipeline:
 * - camera renders into the GL camera surface at stream size
 * - GL draws into the preview view
 * - the encoder gets its MediaCodec input surface once recording starts
 *
 * Session plans are tried in order until one configures.
 */
class RoundCameraControllerImpl(private val context: Context) {

  /**
   * Camera/recording state snapshot. `degraded` is true when the measured
   * capture rate fell below the minimum fps of the active range.
   */
  data class CamState(
    val ready: Boolean = false,
    val recording: Boolean = false,
    val effectiveFps: Int = 0,
    val requestedFps: Int = 30,
    val minFps: Int = 30,
    val front: Boolean = true,
    val streamSizePx: Int = 0,
    val bitrateKbps: Int = 8_000,
    val zoom: Float = 1f,
    val torch: Boolean = false,
  ) {
    /**
     * Zero means no measurement yet and is not degraded. With minFps 30, a measured 24 is
     * degraded, while 0 or 30 is not.
     */
    val degraded: Boolean get() = effectiveFps in 1..<minFps
  }

  /**
   * Runs on the main thread: once with the current snapshot when added, then after every
   * updateState.
   */
  fun interface StateListener {
    fun onState(state: CamState)
  }

  /**
   * Runs on the main thread with each message passed to reportError.
   */
  fun interface ErrorListener {
    fun onCameraError(message: String)
  }

  /**
   * Copy-on-write lists let listeners be added or removed from any thread while the main thread
   * iterates them in a posted notification.
   */
  private val stateListeners = CopyOnWriteArrayList<StateListener>()
  private val errorListeners = CopyOnWriteArrayList<ErrorListener>()

  // Replay the snapshot on registration so a listener that attaches after
  // start() still learns ready/front/bitrate.
  fun addStateListener(listener: StateListener) {
    stateListeners.add(listener)
    // The lambda reads the field when it runs on the main thread, so the listener gets the newest
    // snapshot at that moment, not the one at registration.
    mainHandler.post { listener.onState(state) }
  }

  fun removeStateListener(listener: StateListener) { stateListeners.remove(listener) }

  fun addErrorListener(listener: ErrorListener) { errorListeners.add(listener) }

  fun removeErrorListener(listener: ErrorListener) { errorListeners.remove(listener) }

  /**
   * Volatile so any thread can read the latest snapshot without the lock; every write goes through
   * updateState.
   */
  @Volatile private var state = CamState()
  private val stateLock = Any()

  fun currentState(): CamState = state

  private fun updateState(transform: (CamState) -> CamState) {
    // The read-transform-write happens under the lock, so concurrent updates from the camera, GL
    // and caller threads cannot overwrite each other's fields. Each post carries its own `next`,
    // so listeners see snapshots in the order they were made.
    val next = synchronized(stateLock) { transform(state).also { state = it } }
    mainHandler.post { stateListeners.forEach { it.onState(next) } }
  }

  val isReady: Boolean get() = state.ready
  val isRecording: Boolean get() = state.recording

  /**
   * Hosts every Camera2 callback and all device/session field access. A HandlerThread can start
   * only once, which is why start() refuses a second run.
   */
  private val cameraThread = HandlerThread("HeliCamCamera")
  /**
   * Whether this is initialized serves as the "start() has run" test in pause, resume, flipCamera,
   * setZoom, setTorch and openCamera.
   */
  private lateinit var cameraHandler: Handler
  private val mainHandler = Handler(Looper.getMainLooper())
  private val cameraManager: CameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
  private val gl = RoundGlPipeline()

  /**
   * Set in openCameraInternal and, ahead of the open, in flipCamera; the capability helpers read
   * cameraChars for the lens being configured.
   */
  private var cameraId: String? = null
  private var cameraChars: CameraCharacteristics? = null
  private var streamSize: Size? = null

  /**
   * On a seamless flip this keeps the old facing until the new device reports onOpened.
   */
  private var front: Boolean = true
  /**
   * Volatile because pause/resume/release set these on the caller thread and posted camera-thread
   * tasks check them.
   */
  @Volatile private var paused = false
  @Volatile private var released = false
  /**
   * Non-null only while a seamless flip is opening the opposite camera; the device callbacks use
   * it to tell the new device's events from the old one's.
   */
  private var pendingFlipFront: Boolean? = null

  private var cameraDevice: CameraDevice? = null
  private var captureSession: CameraCaptureSession? = null
  private var encoder: RoundVideoEncoder? = null
  /**
   * Set by finishTake and cleared by cancelRecording; encoderCallback consumes it once.
   */
  private var pendingStop: ((RoundVideoResult?) -> Unit)? = null
  private var activePlan: SessionPlan? = null
  /**
   * Plans not yet tried for the current device, in order; rebuilt on each open or seamless flip.
   */
  private var sessionPlans = ArrayDeque<SessionPlan>()
  /**
   * Keys are "<cameraId>|<plan toString>" of plans that failed. They are never cleared, so later
   * opens of the same camera skip them.
   */
  private val badPlans = HashSet<String>()

  /** Fires on the main thread once the first GL frame hits the preview view. */
  var onPreviewStarted: (() -> Unit)? = null
  /** Main-thread callback with the finished take (or null) when no stop callback was given. */
  var onAutoFinish: ((RoundVideoResult?) -> Unit)? = null

  private var settings: CameraSettings = CameraSettings()
  /**
   * Volatile because setZoom/setTorch write these on the caller thread and buildRecordRequest
   * reads them on the camera thread.
   */
  @Volatile private var zoomRatio: Float = 1f
  @Volatile private var torchOn: Boolean = false

  private val encoderCallback = object : RoundVideoEncoder.Callback {
    override fun onFinished(result: RoundVideoResult?) {
      // The callback is read and cleared first, so a second onFinished finds null and posts
      // nothing. A take without a stop target just has its result dropped.
      val function = pendingStop
      pendingStop = null
      if (function != null) {
        mainHandler.post { function(result) }
      }
    }

    override fun onFatalError(message: String) {
      reportError(message)
    }
  }

  // ==================== state machine ====================

  fun start(settings: CameraSettings) {
    // Once the handler exists, later calls return at once, even if the GL init below failed.
    if (::cameraHandler.isInitialized || released) return
    this.settings = settings.sanitized()
    front = ChatsConfig.lastCameraFront(this.settings.defaultLens == 0)
    zoomRatio = 1f
    torchOn = this.settings.torch
    // The first snapshot goes out before any camera work; ready stays false until a repeating
    // request is running.
    updateState { it.copy(front = front, bitrateKbps = this.settings.bitrateKbps, zoom = 1f, torch = torchOn) }
    cameraThread.start()
    cameraHandler = Handler(cameraThread.looper)
    // Measured GL frame rate becomes effectiveFps, which CamState.degraded compares with minFps.
    gl.setOnFpsMeasured { fps -> updateState { it.copy(effectiveFps = fps) } }
    gl.setOnError { reportError(it) }
    gl.setOnPreviewStarted { mainHandler.post { onPreviewStarted?.invoke() } }
    // On failure no camera is opened, but the camera thread is already running; release() still
    // quits it.
    if (!gl.init(this.settings.pp)) {
      reportError("GL init failed")
      return
    }
    // Provisional; each session plan resets mirroring to unmirrorFront && front.
    gl.setEncoderMirror(this.settings.unmirrorFront)
    // Starts with the non-low-light preset; isoCallback switches it once ISO samples arrive.
    gl.setVideoAlg(VideoAlgBridge.mode(this.settings), VideoAlgBridge.params(this.settings, false))
    // Ambient light meter feeds the low-light controller.
    luxMeter = LuxMeter(context, lowLight).also { it.start() }
    // Posts the open to the camera thread; the device then arrives in deviceCallback.onOpened.
    openCamera(front)
  }

  fun attachPreview(surface: Surface, width: Int, height: Int) = gl.attachPreview(surface, width, height)
  fun detachPreview() = gl.detachPreview()

  /** Requests the first preferred noise reduction mode the camera supports. */
  private fun applyNoiseReduction(builder: CaptureRequest.Builder) {
    // Walks noiseReductionPreference and takes the first mode the camera lists. Example: outside
    // BYPASS on API 23+, with available [OFF, FAST], MINIMAL is missing so OFF is set. With no
    // match, the template default stays.
    val chars = cameraChars ?: return
    val available = chars.get(CameraCharacteristics.NOISE_REDUCTION_AVAILABLE_NOISE_REDUCTION_MODES)
      ?: return
    val mode = noiseReductionPreference().firstOrNull { available.contains(it) } ?: return
    runCatching { builder.set(CaptureRequest.NOISE_REDUCTION_MODE, mode) }
  }

  fun pause() {
    // Before start() or after release() there is nothing to pause.
    if (released || !::cameraHandler.isInitialized) return
    paused = true
    // Closing runs on the camera thread so it is ordered after any pending open. With ready false,
    // startRecording refuses to begin a take.
    cameraHandler.post {
      closeCamera()
      updateState { it.copy(ready = false, effectiveFps = 0) }
    }
  }

  fun resume() {
    // Only undoes a real pause. paused is cleared before posting, so the guard in openCamera's
    // task lets the open through.
    if (!paused || released || !::cameraHandler.isInitialized) return
    paused = false
    openCamera(front)
  }

  /**
   * Destroy lifecycle: cancel the take, stop the light meter, close the camera
   * on its thread (waiting at most 3s), quit the thread and release GL.
   */
  fun release() {
    // Setting released first makes queued opens, flips and session work on the camera thread bail
    // out.
    if (released) return
    released = true
    cancelRecording()
    runCatching { luxMeter?.stop() }
    luxMeter = null
    // A live thread implies start() ran, so cameraHandler is initialized here.
    if (cameraThread.isAlive) {
      val done = CountDownLatch(1)
      cameraHandler.post { closeCamera(); done.countDown() }
      try {
        // If closing takes longer than 3 seconds, release carries on anyway. An interrupt is
        // re-flagged on the thread rather than swallowed.
        done.await(3, TimeUnit.SECONDS)
      } catch (e: InterruptedException) {
        Thread.currentThread().interrupt()
      }
      // quitSafely still runs messages already queued (including the close) before the looper
      // stops.
      cameraThread.quitSafely()
    }
    gl.release()
  }

  fun startRecording() {
    // A take needs a configured session (ready), no take in progress, and an unreleased
    // controller.
    if (state.recording || !state.ready || released) return
    val dir = RoundCameraRouter.outputDir() ?: run { reportError("media storage unavailable"); return }
    val output = File(dir, "round_${System.currentTimeMillis()}.mp4")
    // Audio only when enabled in settings and the microphone permission is granted.
    val audio = settings.audioEnabled &&
      ContextCompat.checkSelfPermission(context, "android.permission.RECORD_AUDIO") == 0
    // The plan's requested fps from onConfigured, not the measured rate.
    val fps = state.requestedFps
    // Round size is clamped to 240..640; a setting of 720 records at 640.
    val enc = RoundVideoEncoder(output, fps, audio, encoderCallback, settings.roundSize.coerceIn(240, 640), settings.bitrateKbps, settings.iframeSec, settings.audioBitrateKbps, settings.audioChannels, settings.audioSampleRate)
    // Assigned before the GL hop, so finishTake or cancelRecording called in the meantime already
    // see this encoder.
    encoder = enc
    updateState { it.copy(recording = true) }
    // Publish recording=true before the async GL hop attaches the encoder
    // surface; the failure paths below flip it back.
    gl.postOnGl {
      // enc.start() runs on the GL thread; on failure the field and snapshot are rolled back and
      // the error is reported.
      if (!enc.start()) {
        encoder = null
        updateState { it.copy(recording = false) }
        reportError("encoder start failed")
        return@postOnGl
      }
      val surface = enc.inputSurface ?: run {
        // The codec, muxer and audio capture that start made are released with the take.
        enc.cancel()
        encoder = null
        updateState { it.copy(recording = false) }
        reportError("no encoder input surface")
        return@postOnGl
      }
      // From here GL draws each frame into the encoder's input surface as well as the preview.
      gl.attachEncoderTarget(surface, RoundCameraControllerImplStartRecordingClosure2x3(enc, this))
      updateState { it.copy(recording = true) }
    }
  }

  /**
   * Same as finishTake; onStopped receives the result on the main thread.
   */
  fun stopRecording(onStopped: ((RoundVideoResult?) -> Unit)?) = finishTake(onStopped)

  internal fun finishTake(onStopped: ((RoundVideoResult?) -> Unit)?) {
    // With no encoder, or no take running, the callback still fires with null, so callers always
    // get an answer. A second stop on the same take lands here.
    val enc = encoder ?: run {
      val cb = onStopped
      mainHandler.post { cb?.invoke(null) }
      return
    }
    if (!state.recording) {
      val cb = onStopped
      mainHandler.post { cb?.invoke(null) }
      return
    }
    // The encoder field stays set after a stop; the next startRecording replaces it.
    updateState { it.copy(recording = false) }
    // Without an explicit stop callback the finished take goes to onAutoFinish.
    val autoFinish = onAutoFinish
    // An explicit callback wins. Otherwise onAutoFinish is captured now, so changing it later does
    // not redirect this take. With neither, pendingStop is null and the result is dropped.
    pendingStop = onStopped ?: if (autoFinish != null) {
      { result: RoundVideoResult? -> autoFinish(result) }
    } else {
      null
    }
    gl.postOnGl {
      // The surface is detached before end-of-stream, so GL stops drawing into it before the video
      // track drains and the file is finished.
      gl.detachEncoderTarget()
      enc.signalEosAndDrainVideo()
      enc.finish()
    }
  }

  fun setRecordingPaused(paused: Boolean) {
    gl.setPaused(paused)
    // The GL side is paused even when no encoder exists.
    encoder?.setPaused(paused)
  }

  /**
   * Clears encoder and pendingStop before the GL hop, so a cancelled take never reaches a stop
   * callback or onAutoFinish.
   */
  fun cancelRecording() {
    val enc = encoder ?: return
    encoder = null
    pendingStop = null
    updateState { it.copy(recording = false) }
    gl.postOnGl {
      gl.detachEncoderTarget()
      enc.cancel()
    }
  }

  // ==================== camera open (Camera2 plan fallback) ====================

  private fun pickCamera(front: Boolean): Pair<String, CameraCharacteristics>? {
    // A saved camera id wins when it still exists and faces the right way.
    val savedId = if (front) settings.frontCameraId else settings.backCameraId
    // A stored id is tried first. If it fails to load or faces the wrong way (0 front, 1 back in
    // Camera2), the scored pick is used.
    if (savedId.isNotEmpty()) {
      try {
        val chars = cameraManager.getCameraCharacteristics(savedId)
        if (facingOf(chars) == if (front) 0 else 1) return savedId to chars
        Log.w(TAG, "saved camera id $savedId has wrong facing \u2014 auto pick")
      } catch (e: Throwable) {
        Log.w(TAG, "saved camera id $savedId unavailable \u2014 auto pick", e)
      }
    }
    // The opposite facing is tried when none matches, so the "no front/back camera" error only
    // follows when neither facing yields a camera.
    return pickCameraScored(front) ?: pickCameraScored(!front)
  }

  /**
   * Scores each camera with the wanted facing: +2 for a square SurfaceTexture size of at least
   * 640, +1 if settings.fps looks reachable. Strict > keeps the earliest id on ties. Example: id
   * "0" scores 2 and id "1" scores 3, so "1" wins. Cameras whose characteristics or map throw are
   * skipped.
   */
  private fun pickCameraScored(front: Boolean): Pair<String, CameraCharacteristics>? {
    val wanted = if (front) CameraCharacteristics.LENS_FACING_FRONT else CameraCharacteristics.LENS_FACING_BACK
    val ids = try {
      cameraManager.cameraIdList
    } catch (e: Throwable) {
      Log.e(TAG, "camera enumeration failed", e)
      return null
    }
    var best: Pair<String, CameraCharacteristics>? = null
    // Starting at -1 lets a camera that scores 0 still be chosen.
    var bestScore = -1
    for (id in ids) {
      val chars = runCatching { cameraManager.getCameraCharacteristics(id) }.getOrNull() ?: continue
      if (facingOf(chars) != wanted) continue
      val map = runCatching { chars.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP) }.getOrNull() ?: continue
      // Fall through to the next id if the provider throws.
      val sizes = runCatching { map.getOutputSizes(SurfaceTexture::class.java) }.getOrNull() ?: continue
      var score = 0
      if (sizes.any { it.width == it.height && it.width >= 640 }) score += 2
      // Prefer cameras that can deliver the requested fps.
      if (canDeliverTarget(chars, map, null, settings.fps)) score += 1
      if (score > bestScore) {
        bestScore = score
        best = id to chars
      }
    }
    return best
  }

  private fun facingOf(chars: CameraCharacteristics): Int =
    chars.get(CameraCharacteristics.LENS_FACING) ?: CameraCharacteristics.LENS_FACING_BACK

  /**
   * Anything up to 30 fps is assumed reachable. Above that the checks run in order: a regular AE
   * range reaching fps, then high-speed ranges (per size on API 33+ when a size is given), then AE
   * target range as a session key. Example: fps 60 with AE ranges topping out at 30 but a
   * high-speed range up to 60 returns true.
   */
  private fun canDeliverTarget(chars: CameraCharacteristics, map: StreamConfigurationMap, size: Size?, fps: Int): Boolean {
    if (fps <= 30) return true
    val available = chars.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES)
    if (available?.any { it.upper >= fps } == true) return true
    runCatching {
      val ranges = when {
        Build.VERSION.SDK_INT < Build.VERSION_CODES.M -> null
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && size != null -> map.getHighSpeedVideoFpsRangesFor(size)
        else -> @Suppress("DEPRECATION") map.highSpeedVideoFpsRanges
      }
      // runCatching is inline, so this return leaves canDeliverTarget directly. A throw from the
      // stream map falls through to the session-key check.
      if (ranges?.any { it.upper >= fps } == true) return true
    }
    return sessionKeysContain(chars, CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE)
  }

  /** Session keys only exist from API 28. */
  private fun sessionKeysContain(chars: CameraCharacteristics, key: CaptureRequest.Key<*>): Boolean {
    // Returns false below API 28.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return false
    return runCatching { chars.availableSessionKeys?.contains(key) == true }
      .getOrDefault(false)
  }

  private fun streamSizeCandidates(map: StreamConfigurationMap, front: Boolean): List<Size> {
    val all = map.getOutputSizes(SurfaceTexture::class.java)?.toList().orEmpty()
    // With no SurfaceTexture sizes listed, the only candidate is a fixed 1080x1080.
    if (all.isEmpty()) return listOf(Size(1080, 1080))
    val limit = if (front) settings.frontStreamSize else settings.backStreamSize
    // -1 = no limit, 0 = per-lens default, otherwise at least 640
    val maxPx = when (limit) {
      -1 -> Int.MAX_VALUE
      0 -> if (front) 1536 else 1080
      else -> limit.coerceAtLeast(640)
    }
    // LinkedHashSet drops repeats but keeps first-insertion order, so index 0 is the primary size.
    // The last entry is the largest only if that size was not already added earlier.
    val ordered = LinkedHashSet<Size>()
    val capped = all.filter { it.width == it.height && it.width >= 640 && it.width <= maxPx }
    // With a positive limit, the smallest capped square at least that wide is taken, else the
    // smallest capped square. Example: limit 720 and squares 640/720/1080 gives capped [640, 720],
    // so 720. Limit 700 gives maxPx 700, capped [640], none at least 700, so 640.
    val target = when {
      limit > 0 -> capped.filter { it.width >= limit }.minByOrNull { it.width } ?: capped.minByOrNull { it.width }
      else -> capped.minByOrNull { it.width }
    }
    if (target != null) ordered += target
    // Fallback candidates: smallest square, smallest non-square, optimal and largest size.
    all.filter { it.width == it.height && it.width >= 640 }.minByOrNull { it.width }?.let { ordered += it }
    all.filter { it.width != it.height && minOf(it.width, it.height) >= 640 }.minByOrNull { it.width }?.let { ordered += it }
    ordered += chooseOptimalSize(all, 640, 640)
    all.maxByOrNull { it.width * it.height.toLong() }?.let { ordered += it }
    return ordered.toList()
  }

  /**
   * Asks for sizes at least width x height. An exact-ratio match with the smallest area wins, then
   * the smallest area up to four times the target. Otherwise the largest size is returned. sizes
   * must not be empty, since maxBy throws; the caller already returns early for that case.
   */
  private fun chooseOptimalSize(sizes: List<Size>, width: Int, height: Int): Size {
    val ratioMatches = arrayListOf<Size>()
    val withinTarget = arrayListOf<Size>()
    for (size in sizes) {
      // `shl 2` binds tighter than `<=`, so the cap is 4*640*640 = 1,638,400 pixels. For example
      // 1280x720 (921,600) qualifies.
      if (size.height == size.width * height / width && size.width >= width && size.height >= height) ratioMatches += size
      else if (size.height.toLong() * size.width <= width.toLong() * height shl 2 && size.width >= width && size.height >= height) withinTarget += size
    }
    return when {
      ratioMatches.isNotEmpty() -> ratioMatches.minBy { it.width.toLong() * it.height }
      withinTarget.isNotEmpty() -> withinTarget.minBy { it.width.toLong() * it.height }
      else -> sizes.maxBy { it.width.toLong() * it.height }
    }
  }

  /**
   * Builds the ordered list tried by startNextSessionPlan. Example: fps 60 where the AE target
   * range is a session key and a 60 fps range exists gives (primary,60,params),
   * (primary,60,request range), (primary,30,params), then per extra size (s,60,params),
   * (s,30,params), and finally (last,30,no params). Repeated plans are harmless, because a failed
   * one is skipped through badPlans.
   */
  private fun buildSessionPlans(chars: CameraCharacteristics, map: StreamConfigurationMap, front: Boolean): ArrayDeque<SessionPlan> {
    val sizes = streamSizeCandidates(map, front)
    val sessionParamsMember = sessionKeysContain(chars, CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE)
    val primary = sizes.first()

    // Requested fps is clamped to 15..60 before planning.
    val requested = settings.fps.coerceIn(15, 60)
    // A fast fps is reachable through a regular AE range or a high speed range.
    val classicFastRange = chars.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES)
      ?.any { it.upper >= requested } == true
    val priorityOrClassicRange = classicFastRange || runCatching {
      when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> map.getHighSpeedVideoFpsRangesFor(primary)?.any { it.upper >= requested } == true
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> @Suppress("DEPRECATION") map.highSpeedVideoFpsRanges?.any { it.upper >= requested } == true
        else -> false
      }
    }.getOrDefault(false)
    // Fast plans appear only above 30. A request from 15 to 29 without session keys gets only 30
    // fps plans.
    val canFast = requested > 30 && (priorityOrClassicRange || sessionParamsMember)
    return ArrayDeque<SessionPlan>().apply {
      if (canFast) {
        // session params first, then the request-level range
        if (sessionParamsMember) add(SessionPlan(primary, requested, true))
        if (priorityOrClassicRange) add(SessionPlan(primary, requested, false))
      }
      // explicit sub-30 request: honor it best-effort through session params
      if (requested < 30 && sessionParamsMember) add(SessionPlan(primary, requested, true))
      // 30 fps fallback on every candidate size
      add(SessionPlan(primary, 30, sessionParamsMember))
      // Up to three fallback sizes after the primary, each with an optional fast plan and a 30 fps
      // plan.
      sizes.drop(1).take(3).forEach {
        if (canFast) add(SessionPlan(it, requested, sessionParamsMember))
        add(SessionPlan(it, 30, sessionParamsMember))
      }
      add(SessionPlan(sizes.last(), 30, false))
    }
  }

  private fun openCamera(front: Boolean) {
    if (!::cameraHandler.isInitialized) return
    cameraHandler.post {
      // The check runs when the posted task runs, so an open queued before pause or release is
      // dropped.
      if (released || paused) return@post  // no open after release or pause
      // Any existing session and device close first, so only one device is held on this path.
      closeCamera()
      openCameraInternal(front)
    }
  }

  /**
   * Runs on the camera thread (via openCamera, flipTo, or a failed seamless flip). It sets facing
   * and capabilities before the asynchronous open, and the rest continues in deviceCallback.
   */
  private fun openCameraInternal(front: Boolean) {
    if (released || paused) return
    val (id, chars) = pickCamera(front) ?: run {
      reportError(if (front) "no front camera" else "no back camera")
      return
    }
    cameraId = id
    cameraChars = chars
    this.front = front
    val map = chars.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP) ?: run {
      reportError("no stream map")
      return
    }
    sessionPlans = buildSessionPlans(chars, map, front)
    updateState { it.copy(front = front) }
    // A throw while opening is reported and leaves ready false; async failures come in through
    // onError.
    runCatching { cameraManager.openCamera(id, deviceCallback, cameraHandler) }
      .onFailure {
        Log.e(TAG, "openCamera($id) failed", it)
        reportError("camera open failed: ${it.message}")
      }
  }

  /**
   * Camera device lost (disconnect/error): finish a running take, otherwise
   * report the error.
   */
  private fun onCameraLost() {
    // ready is published false before the recording check, so a new take cannot start while the
    // lost camera is handled.
    updateState { it.copy(ready = false) }
    // Passing null sends the take's result to onAutoFinish, if set.
    if (state.recording) finishTake(null) else reportError("camera lost")
  }

  private val deviceCallback = object : CameraDevice.StateCallback() {
    override fun onOpened(camera: CameraDevice) {
      val pending = pendingFlipFront
      pendingFlipFront = null
      // Both non-null means the old device is still open during a seamless flip. closeCamera shuts
      // the old session and device before the new one is stored.
      if (pending != null && cameraDevice != null) {
        // A seamless flip opened the new device: close the old one and commit the new facing.
        closeCamera()
        front = pending
        ChatsConfig.setLastCameraFront(pending)
        updateState { it.copy(front = pending, ready = false, effectiveFps = 0) }
      }
      cameraDevice = camera
      // Each open starts from the head of the freshly built plan list.
      startNextSessionPlan()
    }

    override fun onDisconnected(camera: CameraDevice) {
      Log.w(TAG, "camera disconnected")
      // While a flip is pending, an event for a device other than the current one is the new
      // device failing. Because front still holds the old facing, fallback is the requested
      // facing, so the flip continues as a close-and-reopen.
      if (pendingFlipFront != null && camera != cameraDevice) {
        pendingFlipFront = null
        runCatching { camera.close() }
        val fallback = !front
        front = fallback
        closeCamera()
        openCameraInternal(fallback)
        return
      }
      // Loss of the active device: release it, then finish the take or report the loss.
      closeCamera()
      onCameraLost()
    }

    override fun onError(camera: CameraDevice, error: Int) {
      Log.e(TAG, "camera error $error")
      if (pendingFlipFront != null && camera != cameraDevice) {
        pendingFlipFront = null
        runCatching { camera.close() }
        val fallback = !front
        front = fallback
        closeCamera()
        openCameraInternal(fallback)
        return
      }
      closeCamera()
      onCameraLost()
    }
    override fun onClosed(camera: CameraDevice) {}
  }

  /** Tries the next session plan, skipping plans that already failed on this camera. */
  private fun startNextSessionPlan() {
    val cam = cameraDevice ?: return
    val plan = sessionPlans.removeFirstOrNull() ?: run {
      reportError("no session configuration works")
      return
    }
    // The same "<cameraId>|<plan>" key format is used when marking failures.
    if ("${cameraId}|$plan" in badPlans) {
      startNextSessionPlan()
      return
    }
    // Set before session creation so onConfigured and onConfigureFailed know which plan they
    // belong to.
    activePlan = plan
    streamSize = plan.size
    // The GL stream size is set before the camera surface is read, so the surface matches this
    // plan's size.
    gl.setStreamSize(plan.size.width, plan.size.height)
    gl.setEncoderMirror(settings.unmirrorFront && front)
    // A missing camera surface stops the attempt without trying further plans.
    val surface = gl.cameraSurface ?: run {
      reportError("no camera surface")
      return
    }
    runCatching {
      // API 28+ uses SessionConfiguration; older devices take the legacy session path.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        val output = OutputConfiguration(surface).apply {
          // Hint the VIDEO_RECORD stream use case on API 33+ when the camera
          // lists it (or lists no use cases at all).
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            runCatching {
              val available = cameraChars
                ?.get(CameraCharacteristics.SCALER_AVAILABLE_STREAM_USE_CASES)
              if (available == null ||
                available.contains(CameraMetadata.SCALER_AVAILABLE_STREAM_USE_CASES_VIDEO_RECORD.toLong())
              ) {
                setStreamUseCase(CameraMetadata.SCALER_AVAILABLE_STREAM_USE_CASES_VIDEO_RECORD.toLong())
              }
            }.onFailure { Log.w(TAG, "stream use case refused", it) }
          }
        }
        // Session callbacks are posted onto the camera thread, like device callbacks, so camera
        // fields keep a single owner.
        val executor = Executor { runnable -> cameraHandler.post(runnable) }
        val sessionConfig = SessionConfiguration(
          SessionConfiguration.SESSION_REGULAR,
          listOf(output),
          executor,
          sessionCallback,
        )
        if (plan.sessionParams) {
          // If building the parameters fails, the session goes ahead without them, while
          // repeatingFpsRange still treats the plan as a session-params plan.
          buildSessionParams(cam, plan.fps)?.let { sessionConfig.sessionParameters = it }
        }
        Log.i(TAG, "session plan: ${plan.size.width}x${plan.size.height} fps=${sessionFpsRange(plan.fps)} params=${plan.sessionParams} front=$front")
        cam.createCaptureSession(sessionConfig)
      } else {
        // Legacy session: same single output, callbacks on the camera thread.
        Log.i(TAG, "legacy session (API ${Build.VERSION.SDK_INT})")
        @Suppress("DEPRECATION")
        cam.createCaptureSession(listOf(surface), sessionCallback, cameraHandler)
      }
    }.onFailure {
      Log.e(TAG, "createCaptureSession failed", it)
      badPlans += "${cameraId}|${plan}"
      startNextSessionPlan()
    }
  }

  private val sessionCallback = object : CameraCaptureSession.StateCallback() {
    override fun onConfigured(s: CameraCaptureSession) {
      captureSession = s
      val plan = activePlan ?: return
      // The lower bound of the range actually requested becomes minFps. If no range is set, the
      // plan fps is used: plan 30 with no range gives minFps 30, so a measured 24 reads as
      // degraded.
      val minFps = repeatingFpsRange(plan)?.lower ?: plan.fps
      updateState {
        // streamSizePx carries only the width.
        it.copy(requestedFps = plan.fps, minFps = minFps, streamSizePx = plan.size.width)
      }
      startRepeating(plan)
    }

    override fun onConfigureFailed(s: CameraCaptureSession) {
      val plan = activePlan
      Log.w(TAG, "session configure failed: $plan")
      // The failed plan is keyed by camera id, so it is skipped on later opens of this camera too.
      if (plan != null) badPlans += "${cameraId}|$plan"
      runCatching { s.close() }
      startNextSessionPlan()
    }
  }

  /**
   * A record-template request carrying only the fps range and vendor EIS flags, passed as session
   * parameters. Any throw yields null.
   */
  private fun buildSessionParams(cam: CameraDevice, fps: Int): CaptureRequest? = runCatching {
    val b = cam.createCaptureRequest(CameraDevice.TEMPLATE_RECORD)
    b.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, sessionFpsRange(fps))
    // Stabilization 1 sets one vendor tag, 3 sets none, and anything else sets every tag in
    // VENDOR_EIS_TAGS.
    val vendorEisTags = when (settings.stabilization) {
      1 -> listOf("org.quic.camera.eisrealtime.Enabled")
      3 -> emptyList()
      else -> VENDOR_EIS_TAGS
    }
    vendorEisTags.forEach { tag ->
      runCatching { b.set(CaptureRequest.Key(tag, Byte::class.javaObjectType), 1.toByte()) }
    }
    b.build()
  }.getOrElse {
    Log.w(TAG, "session params build failed", it)
    null
  }

  private fun sessionFpsRange(fps: Int): Range<Int> {
    val range = RoundFps.range(settings.fpsMode, fps)
    return Range(range.first, range.second)
  }

  /**
   * A new builder is made on every call from current zoom, torch and settings, which is how
   * resubmitRepeating applies changes.
   */
  private fun buildRecordRequest(cam: CameraDevice, surface: Surface, plan: SessionPlan): CaptureRequest.Builder {
    val b = cam.createCaptureRequest(CameraDevice.TEMPLATE_RECORD)
    b.addTarget(surface)
    b.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO)
    b.set(CaptureRequest.CONTROL_CAPTURE_INTENT, CaptureRequest.CONTROL_CAPTURE_INTENT_VIDEO_RECORD)
    b.set(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_ON)
    // AF + AE metering anchored to the center of the frame.
    applyFocusAndMetering(b)
    repeatingFpsRange(plan)?.let { b.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, it) }
    // Zoom mode 2 uses the sensor zoom ratio (API 30+), clamped to the
    // camera's supported range.
    if (settings.zoomMode == 2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      val ratioRange = cameraChars?.get(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE)
      // Without a reported range both bounds are 1, so the ratio is forced to 1. With a range of
      // [1, 10], a zoom of 8 stays 8.
      val clamped = zoomRatio.coerceIn(ratioRange?.lower ?: 1f, ratioRange?.upper ?: 1f)
      b.set(CaptureRequest.CONTROL_ZOOM_RATIO, clamped)
    }
    // Torch is only ever turned on here; when off, the template's flash mode stays.
    if (torchOn) b.set(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_TORCH)
    applyNoiseReduction(b)
    applyStabilization(b)
    return b
  }

  /**
   * AF + metering regions on the center square. Capability-checked: fixed-focus
   * cameras (min focus distance 0) and sensors without region support are left
   * untouched.
   */
  private fun applyFocusAndMetering(b: CaptureRequest.Builder) {
    val chars = cameraChars ?: return
    val region = centerRegion(chars)
    if (region != null) {
      // AE regions are set only if the camera allows at least one; a missing key counts as 0.
      val aeRegions = chars.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE) ?: 0
      if (aeRegions > 0) b.set(CaptureRequest.CONTROL_AE_REGIONS, arrayOf(region))
    }
    val afModes = chars.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES)
    val fixedFocus = chars.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE) ?: 0f
    // A minimum focus distance of 0 (or missing) means fixed focus; AF mode and AF regions are
    // left alone.
    if (fixedFocus <= 0f || afModes == null) return
    // CONTINUOUS_VIDEO is preferred over CONTINUOUS_PICTURE. With neither, AF is left at the
    // template default.
    val afMode = when {
      afModes.contains(CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO) -> CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO
      afModes.contains(CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE) -> CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE
      else -> return
    }
    b.set(CaptureRequest.CONTROL_AF_MODE, afMode)
    if (region != null) {
      val afRegions = chars.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF) ?: 0
      if (afRegions > 0) b.set(CaptureRequest.CONTROL_AF_REGIONS, arrayOf(region))
    }
  }

  /** Centered square with a side of 60% of the active array's shorter edge. */
  private fun centerRegion(chars: CameraCharacteristics): MeteringRectangle? {
    val active = chars.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE) ?: return null
    // Example: a 4000x3000 active array gives side 1800 at (1100, 600) with maximum weight.
    val side = (minOf(active.width(), active.height()) * 0.6f).toInt()
    if (side <= 0) return null
    return MeteringRectangle((active.width() - side) / 2, (active.height() - side) / 2, side, side, MeteringRectangle.METERING_WEIGHT_MAX)
  }

  /** BYPASS keeps the fast hardware mode; otherwise minimal (API 23+) before off. */
  private fun noiseReductionPreference(): List<Int> {
    // Any other algMode gets MINIMAL then OFF on API 23+, or only OFF below that.
    if (settings.algMode == "BYPASS") {
      return listOf(CameraMetadata.NOISE_REDUCTION_MODE_FAST)
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      return listOf(CameraMetadata.NOISE_REDUCTION_MODE_MINIMAL, CameraMetadata.NOISE_REDUCTION_MODE_OFF)
    }
    return listOf(CameraMetadata.NOISE_REDUCTION_MODE_OFF)
  }

  /**
   * A session-params plan returns its target range unchecked. Otherwise the range must match a
   * listed AE range exactly. Failing that, for fps above 30 with any AE range reaching it, a fixed
   * [fps, fps] is used. Null means no AE range goes into the request. Example: plan 60 with AE
   * ranges [15,30] and [30,60], and no exact match, gives [60,60].
   */
  private fun repeatingFpsRange(plan: SessionPlan): Range<Int>? {
    val range = sessionFpsRange(plan.fps)
    if (plan.sessionParams) return range
    val available = cameraChars
      ?.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES)
      ?.toList().orEmpty()
    available.firstOrNull { it == range }?.let { return range }
    if (plan.fps > 30) available.firstOrNull { it.upper >= plan.fps }?.let { return Range(plan.fps, plan.fps) }
    return null
  }

  private fun startRepeating(plan: SessionPlan) {
    val cam = cameraDevice ?: return
    val sess = captureSession ?: return
    val surface = gl.cameraSurface ?: return
    // Low-light detection is per-session: new session, fresh classification.
    lastPushedLowLight = null
    lowLight.reset()
    runCatching {
      val request = buildRecordRequest(cam, surface, plan).build()
      // Per-frame ISO → low-light denoise preset, plus a ~1Hz exposure log.
      sess.setRepeatingRequest(request, isoCallback, cameraHandler)
      // ready turns true only after the repeating request is accepted, which is what allows
      // startRecording.
      updateState { it.copy(ready = true) }
      Log.i(TAG, "session configured: ${size()} range=${repeatingFpsRange(plan)} nrPref=${noiseReductionPreference()} mode=${settings.algMode}")
    }.onFailure {
      Log.e(TAG, "setRepeatingRequest failed", it)
      reportError("capture request failed: ${it.message}")
    }
  }

  private fun size(): String {
    val size = streamSize ?: return "?"
    return "${size.width}x${size.height} @ ${activePlan?.fps}"
  }

  /**
   * Per-capture-frame ISO drives the LOW_LIGHT denoise preset via
   * [LowLightController]; ~1Hz logs exposure/frame-rate/lowLight.
   */
  private val isoCallback = object : CameraCaptureSession.CaptureCallback() {
    // Runs on the camera thread for every completed frame; frames without an ISO value are
    // ignored.
    override fun onCaptureCompleted(
      session: CameraCaptureSession,
      request: CaptureRequest,
      result: TotalCaptureResult,
    ) {
      val iso = result.get(CaptureResult.SENSOR_SENSITIVITY) ?: return
      lowLight.onIsoSample(iso)
      val low = lowLight.isLowLight
      // Push the preset only on change.
      if (lastPushedLowLight != low) {
        lastPushedLowLight = low
        gl.setVideoAlg(VideoAlgBridge.mode(settings), VideoAlgBridge.params(settings, low))
        Log.i(TAG, "denoise preset: ${if (low) "LOW_LIGHT" else "manual"} (iso=$iso)")
      }
      val now = System.nanoTime()
      // Logs at most once per second of System.nanoTime.
      if (now - lastAeLogNs >= 1_000_000_000L) {
        lastAeLogNs = now
        val exposureNs = result.get(CaptureResult.SENSOR_EXPOSURE_TIME) ?: 0L
        val frameNs = result.get(CaptureResult.SENSOR_FRAME_DURATION) ?: 0L
        // Rate from frame duration: 33,333,333 ns gives 30 fps. A missing duration reports 0.
        val fps = if (frameNs > 0) 1_000_000_000.0 / frameNs else 0.0
        Log.i(
          TAG,
          String.format(
            Locale.US,
            "ae: iso=%d exp=%.1fms frame=%.1fms (%.0f fps) lowLight=%b af=%s nr=%s",
            iso,
            exposureNs / 1e6,
            frameNs / 1e6,
            fps,
            low,
            result.get(CaptureResult.CONTROL_AF_STATE),
            result.get(CaptureResult.NOISE_REDUCTION_MODE),
          ),
        )
      }
    }
  }

  private var lastAeLogNs = 0L
  private var luxMeter: LuxMeter? = null
  private val lowLight = LowLightController()
  /** Last low-light classification pushed to the GL pipeline; null forces a push on the next sample. */
  private var lastPushedLowLight: Boolean? = null

  /**
   * Stabilization 3 turns off video stabilization and OIS where the camera lists OFF. Any other
   * setting picks the first available in this order: video stabilization ON, preview stabilization
   * (API 33+), then OIS ON.
   */
  private fun applyStabilization(builder: CaptureRequest.Builder) {
    val chars = cameraChars ?: return
    val availableVideo = chars.get(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES)
    if (settings.stabilization == 3) {
      // Mode 3: request video stabilization and OIS off.
      if (availableVideo?.contains(CameraMetadata.CONTROL_VIDEO_STABILIZATION_MODE_OFF) == true) {
        builder.set(
          CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE,
          CameraMetadata.CONTROL_VIDEO_STABILIZATION_MODE_OFF,
        )
      }
      val opticalEis = chars.get(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION)
      if (opticalEis?.contains(CameraMetadata.LENS_OPTICAL_STABILIZATION_MODE_OFF) == true) {
        builder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, CameraMetadata.LENS_OPTICAL_STABILIZATION_MODE_OFF)
      }
      return
    }
    // Preview stabilization exists from API 33.
    val previewStab = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
      availableVideo?.contains(CameraMetadata.CONTROL_VIDEO_STABILIZATION_MODE_PREVIEW_STABILIZATION) == true
    when {
      availableVideo?.contains(CameraMetadata.CONTROL_VIDEO_STABILIZATION_MODE_ON) == true -> builder.set(
        CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE,
        CameraMetadata.CONTROL_VIDEO_STABILIZATION_MODE_ON,
      )
      previewStab -> builder.set(
        CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE,
        CameraMetadata.CONTROL_VIDEO_STABILIZATION_MODE_PREVIEW_STABILIZATION,
      )
      else -> {
        val optical = chars.get(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION)
        if (optical?.contains(CameraMetadata.LENS_OPTICAL_STABILIZATION_MODE_ON) == true) {
          builder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, CameraMetadata.LENS_OPTICAL_STABILIZATION_MODE_ON)
        }
      }
    }
  }

  // ==================== flip / zoom / torch ====================

  /**
   * Runtime lens flip, performed on the camera thread. With seamless flip the
   * opposite camera is opened first and the current one is closed once it has
   * opened; otherwise the camera is closed and reopened.
   */
  fun flipCamera() {
    // The check is repeated inside the task because pause or release may land between posting and
    // running.
    if (released || paused || !::cameraHandler.isInitialized) return
    cameraHandler.post {
      if (released || paused) return@post
      val flip = !front
      // A seamless flip needs the setting and an already open device; otherwise it falls back to
      // close-and-reopen.
      if (settings.seamlessFlip && cameraDevice != null) {
        val (id, chars) = pickCamera(flip) ?: run {
          reportError(if (flip) "no front camera" else "no back camera")
          return@post
        }
        val map = chars.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP) ?: run {
          reportError("no stream map")
          return@post
        }
        // If the pick falls back to the current camera (no camera with the other facing), nothing
        // new opens and the regular reopen runs.
        if (id == cameraId) {
          flipTo(flip)
          return@post
        }
        // The current device keeps streaming until the new one opens. onOpened then closes it and
        // commits the facing; an error on the new device routes back to a regular flip.
        pendingFlipFront = flip
        cameraId = id
        cameraChars = chars
        sessionPlans = buildSessionPlans(chars, map, flip)
        try {
          cameraManager.openCamera(id, deviceCallback, cameraHandler)
        } catch (e: Throwable) {
          // A synchronous open failure clears the pending flag, so device callbacks do not treat
          // the old device as a flip target.
          pendingFlipFront = null
          Log.w(TAG, "seamless open failed, fallback to reopen", e)
          flipTo(flip)
        }
        return@post
      }
      flipTo(flip)
    }
  }

  /**
   * Closes first, persists and publishes the new facing with ready false, then opens. A rejected
   * open leaves the camera closed with an error reported.
   */
  private fun flipTo(facing: Boolean) {
    closeCamera()
    front = facing
    ChatsConfig.setLastCameraFront(facing)
    updateState { it.copy(front = facing, ready = false) }
    openCameraInternal(facing)
  }

  /**
   * Static zoom pins the ratio. Zoom mode 1 crops in GL, mode 2 resubmits the
   * repeating request with a sensor zoom ratio.
   */
  fun setZoom(zoom: Float) {
    // With static zoom on, requests are ignored and neither state nor pipeline change.
    if (ChatsConfig.staticZoom()) return
    // Example: 10 clamps to 8. Repeating the current value does nothing.
    val clamped = zoom.coerceIn(1f, 8f)
    if (clamped == zoomRatio) return
    zoomRatio = clamped
    updateState { it.copy(zoom = clamped) }
    when (settings.zoomMode) {
      1 -> gl.setDigitalZoom(clamped)
      // Mode 2 rebuilds the repeating request on the camera thread; modes other than 1 and 2 only
      // record the value.
      2 -> if (::cameraHandler.isInitialized) cameraHandler.post { resubmitRepeating() }
      else -> Unit
    }
  }

  fun setTorch(on: Boolean) {
    if (on == torchOn) return
    torchOn = on
    updateState { it.copy(torch = on) }
    // Called before start(), this only stores the value, and start() then overwrites it from
    // settings.torch.
    if (::cameraHandler.isInitialized) cameraHandler.post { resubmitRepeating() }
  }

  /**
   * With no running session this returns quietly; the next startRepeating builds the request from
   * the current zoom and torch anyway.
   */
  private fun resubmitRepeating() {
    val cam = cameraDevice ?: return
    val sess = captureSession ?: return
    val surface = gl.cameraSurface ?: return
    val plan = activePlan ?: return
    runCatching {
      val request = buildRecordRequest(cam, surface, plan).build()
      sess.setRepeatingRequest(request, isoCallback, cameraHandler)
    }.onFailure { Log.w(TAG, "request resubmit failed", it) }
  }

  /**
   * The session closes before the device, each close isolated so a throw cannot keep fields from
   * being nulled. Callers publish ready themselves.
   */
  private fun closeCamera() {
    runCatching { captureSession?.close() }
    captureSession = null
    runCatching { cameraDevice?.close() }
    cameraDevice = null
  }

  private fun reportError(message: String) {
    Log.e(TAG, message)
    mainHandler.post { errorListeners.forEach { it.onCameraError(message) } }
  }

  /**
   * A data class, so plans compare by value and their toString forms the badPlans key, e.g.
   * "SessionPlan(size=1080x1080, fps=30, sessionParams=true)".
   */
  private data class SessionPlan(val size: Size, val fps: Int, val sessionParams: Boolean)

  companion object {
    private const val TAG = "HeliCam"

    /**
     * Vendor EIS flags set by buildSessionParams whenever stabilization is neither 1 nor 3.
     */
    private val VENDOR_EIS_TAGS = listOf(
      "org.quic.camera.eisrealtime.Enabled",
      "org.quic.camera.eis3enable.EISV3Enable",
      "org.quic.camera.eislookahead.Enabled",
    )
  }
}
