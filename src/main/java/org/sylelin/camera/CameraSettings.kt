/*
 * Holds the camera recording settings as one immutable value and stores them in a private
 * SharedPreferences file. load reads every field under a fixed key, using the default instance's
 * value when a key is missing, and then passes the result through sanitized so out-of-range
 * numbers are clamped. save writes the same keys back as given. Every preferences access first
 * checks a stored version number and wipes all keys when it is below 3. The use-for-video-notes
 * flag lives outside the data class in a volatile cache, which that wipe and reload both reset.
 */
package org.sylelin.camera

import android.content.Context
import org.sylelin.videoalg.DenoiseParams

/**
 * The defaults here also serve as load's fallbacks for missing keys; the constructor does no range
 * checking, so only values passed through sanitized are clamped.
 */
data class CameraSettings(
    val fps: Int = 60,         // target recording frame rate
    val fpsMode: Int = 0,      // applied recording fps mode index
    val frontStreamSize: Int = 0, // applied front stream resolution index
    val backStreamSize: Int = 0,  // applied back stream resolution index
    val roundSize: Int = 640,          // round frame/video size (px)
    val bitrateKbps: Int = 8000,       // video bitrate
    val iframeSec: Int = 1,            // keyframe interval
    val stabilization: Int = 0,        // applied stabilization mode
    val zoomMode: Int = 1,
    val seamlessFlip: Boolean = false,
    val defaultLens: Int = 0,
    val frontCameraId: String = "",
    val backCameraId: String = "",
    val audioEnabled: Boolean = true,
    val audioBitrateKbps: Int = 96,
    val audioChannels: Int = 1,
    val audioSampleRate: Int = 48000,
    val torch: Boolean = false,
    val gridOverlay: Boolean = false,   // grid over the preview
    // When ON, the front lens records un-mirrored.
    val unmirrorFront: Boolean = false,
    val pp: RoundShaderBuilder.PpConfig = RoundShaderBuilder.PpConfig(),
    val algMode: String = "TEMPORAL",
    val algDenoise: Float = DenoiseParams.DEFAULT.denoise,
    val algLumaSigma: Float = DenoiseParams.DEFAULT.lumaSigma,
    val algHistory: Float = DenoiseParams.DEFAULT.history,
    val algShadow: Float = DenoiseParams.DEFAULT.shadow,
    val algSharpen: Float = DenoiseParams.DEFAULT.sharpen,
    val algLowlightAuto: Boolean = true
) {

    companion object {
        /**
         * sanitized only clamps fps to 15..60, the ends of this list, without snapping to its
         * entries: a stored 50 stays 50.
         */
        val FPS_OPTIONS = intArrayOf(15, 24, 25, 30, 48, 60)
        /**
         * sanitized accepts 240..640 for roundSize, so a value such as 300 passes even though it
         * is not listed here.
         */
        val ROUND_SIZE_OPTIONS = intArrayOf(384, 512, 640)

        /**
         * A null value means the flag must be read from preferences; a set value is returned
         * without touching storage. Being volatile, a write made on one thread is seen by reads on
         * another.
         */
        @Volatile
        private var useForVideoNotesCache: Boolean? = null

        // ── Persistence ───────────────────────────────────────────────────────
        private const val PREFS = "heli_camera_settings"
        /**
         * A missing key reads as 1, so a file with no version, including a fresh one, is cleared
         * once and then stamped with 3.
         */
        private const val BUMP_KEY = "settings_version"

        // Wipes stored settings older than version 3.
        private fun prefs(context: Context) =
            context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .also { p ->
                    if (p.getInt(BUMP_KEY, 1) < 3) {
                        // SharedPreferences applies clear() before the other edits in the same
                        // commit, so the new version number survives the wipe.
                        p.edit().clear().putInt(BUMP_KEY, 3).apply()
                        // Without this reset a cached flag would still be served after its stored
                        // value was erased.
                        useForVideoNotesCache = null
                    }
                }

        fun useForVideoNotes(context: Context): Boolean {
            // On a cache hit prefs() is never called, so the version check is skipped for this
            // read.
            useForVideoNotesCache?.let { return it }
            // A missing key, for example right after a wipe, yields true.
            val value = prefs(context).getBoolean("use_for_video_notes", true)
            useForVideoNotesCache = value
            return value
        }

        fun setUseForVideoNotes(context: Context, value: Boolean) {
            // The cache is set before the write is queued, and apply() is asynchronous, so
            // in-memory reads see the new value before it reaches disk.
            useForVideoNotesCache = value
            prefs(context).edit().putBoolean("use_for_video_notes", value).apply()
        }

        /**
         * Clears the cached use-for-video-notes flag so it is read again
         * from the preferences on next access.
         */
        fun reload() {
            // Only this flag is reset; load always reads its fields from storage and keeps no
            // cache of its own.
            useForVideoNotesCache = null
        }

        fun load(context: Context): CameraSettings {
            // Opening the preferences here runs the version check before any field is read.
            val p = prefs(context)
            // The default instance supplies the fallback for every key.
            val d = CameraSettings()
            // getString has a nullable return type, so the string fields add an elvis fallback to
            // the same default; the whole result is clamped by sanitized before it is returned.
            return CameraSettings(
                fps = p.getInt("fps", d.fps),
                fpsMode = p.getInt("fps_mode", d.fpsMode),
                frontStreamSize = p.getInt("front_stream_size", d.frontStreamSize),
                backStreamSize = p.getInt("back_stream_size", d.backStreamSize),
                roundSize = p.getInt("round_size", d.roundSize),
                bitrateKbps = p.getInt("bitrate_kbps", d.bitrateKbps),
                iframeSec = p.getInt("iframe_sec", d.iframeSec),
                stabilization = p.getInt("stabilization", d.stabilization),
                zoomMode = p.getInt("zoom_mode", d.zoomMode),
                seamlessFlip = p.getBoolean("seamless_flip", d.seamlessFlip),
                defaultLens = p.getInt("default_lens", d.defaultLens),
                frontCameraId = p.getString("front_camera_id", d.frontCameraId) ?: d.frontCameraId,
                backCameraId = p.getString("back_camera_id", d.backCameraId) ?: d.backCameraId,
                audioEnabled = p.getBoolean("audio_enabled", d.audioEnabled),
                audioBitrateKbps = p.getInt("audio_bitrate_kbps", d.audioBitrateKbps),
                audioChannels = p.getInt("audio_channels", d.audioChannels),
                audioSampleRate = p.getInt("audio_sample_rate", d.audioSampleRate),
                torch = p.getBoolean("torch", d.torch),
                gridOverlay = p.getBoolean("grid_overlay", d.gridOverlay),
                unmirrorFront = p.getBoolean("unmirror_front", d.unmirrorFront),
                pp = RoundShaderBuilder.PpConfig(
                    scale = p.getInt("pp_scale", d.pp.scale),
                    sharpen = p.getInt("pp_sharpen", d.pp.sharpen),
                    denoise = p.getInt("pp_denoise", d.pp.denoise),
                    contrast = p.getInt("pp_contrast", d.pp.contrast),
                    saturation = p.getInt("pp_saturation", d.pp.saturation)
                ),
                algMode = p.getString("heli_cam_mode", d.algMode) ?: d.algMode,
                algDenoise = p.getFloat("heli_cam_denoise", d.algDenoise),
                algLumaSigma = p.getFloat("heli_cam_luma_sigma", d.algLumaSigma),
                algHistory = p.getFloat("heli_cam_history", d.algHistory),
                algShadow = p.getFloat("heli_cam_shadow", d.algShadow),
                algSharpen = p.getFloat("heli_cam_sharpen", d.algSharpen),
                algLowlightAuto = p.getBoolean("heli_cam_lowlight_auto", d.algLowlightAuto)
            ).sanitized()
        }

        /**
         * Values are written unclamped; bounds are enforced only when load runs sanitized. apply()
         * queues the write asynchronously, so a load right after save reads through the same
         * preferences object's in-memory contents.
         */
        fun save(context: Context, settings: CameraSettings) {
            // Each field is stored under the same key that load reads, so renaming a key on one
            // side only would drop that setting back to its default.
            prefs(context).edit().apply {
                putInt("fps", settings.fps)
                putInt("fps_mode", settings.fpsMode)
                putInt("front_stream_size", settings.frontStreamSize)
                putInt("back_stream_size", settings.backStreamSize)
                putInt("round_size", settings.roundSize)
                putInt("bitrate_kbps", settings.bitrateKbps)
                putInt("iframe_sec", settings.iframeSec)
                putInt("stabilization", settings.stabilization)
                putInt("zoom_mode", settings.zoomMode)
                putBoolean("seamless_flip", settings.seamlessFlip)
                putInt("default_lens", settings.defaultLens)
                putString("front_camera_id", settings.frontCameraId)
                putString("back_camera_id", settings.backCameraId)
                putBoolean("audio_enabled", settings.audioEnabled)
                putInt("audio_bitrate_kbps", settings.audioBitrateKbps)
                putInt("audio_channels", settings.audioChannels)
                putInt("audio_sample_rate", settings.audioSampleRate)
                putBoolean("torch", settings.torch)
                putBoolean("grid_overlay", settings.gridOverlay)
                putBoolean("unmirror_front", settings.unmirrorFront)
                putInt("pp_scale", settings.pp.scale)
                putInt("pp_sharpen", settings.pp.sharpen)
                putInt("pp_denoise", settings.pp.denoise)
                putInt("pp_contrast", settings.pp.contrast)
                putInt("pp_saturation", settings.pp.saturation)
                putString("heli_cam_mode", settings.algMode)
                putFloat("heli_cam_denoise", settings.algDenoise)
                putFloat("heli_cam_luma_sigma", settings.algLumaSigma)
                putFloat("heli_cam_history", settings.algHistory)
                putFloat("heli_cam_shadow", settings.algShadow)
                putFloat("heli_cam_sharpen", settings.algSharpen)
                putBoolean("heli_cam_lowlight_auto", settings.algLowlightAuto)
            }.apply()
        }
    }

    /**
     * Numbers are clamped to fixed ranges and enumerated choices fall back to a default: roundSize
     * 1000 becomes 640, audioChannels 3 becomes 1, audioSampleRate 22050 becomes 48000, and
     * algMode "spatial" becomes "TEMPORAL" because the match is case-sensitive. The algLumaSigma
     * floor is 1/255, about 0.0039. fpsMode, the stream sizes, camera ids, pp and the boolean
     * fields are copied unchanged.
     */
    fun sanitized(): CameraSettings {
        return copy(
            fps = fps.coerceIn(15, 60),
            fpsMode = fpsMode,
            frontStreamSize = frontStreamSize,
            backStreamSize = backStreamSize,
            roundSize = roundSize.coerceIn(240, 640),
            bitrateKbps = bitrateKbps.coerceIn(500, 20_000),
            iframeSec = iframeSec.coerceIn(1, 10),
            stabilization = stabilization,
            zoomMode = zoomMode,
            seamlessFlip = seamlessFlip,
            defaultLens = defaultLens,
            frontCameraId = frontCameraId,
            backCameraId = backCameraId,
            audioEnabled = audioEnabled,
            audioBitrateKbps = audioBitrateKbps.coerceIn(32, 320),
            audioChannels = if (audioChannels == 2) 2 else 1,
            audioSampleRate = if (audioSampleRate == 44_100) 44_100 else 48_000,
            torch = torch,
            gridOverlay = gridOverlay,
            unmirrorFront = unmirrorFront,
            pp = pp,
            algMode = if (algMode == "BYPASS" || algMode == "SPATIAL") algMode else "TEMPORAL",
            algDenoise = algDenoise.coerceIn(0.0f, 1.0f),
            algLumaSigma = algLumaSigma.coerceIn(1.0f / 255.0f, 0.2f),
            algHistory = algHistory.coerceIn(0.0f, 0.85f),
            algShadow = algShadow.coerceIn(0.0f, 2.0f),
            algSharpen = algSharpen.coerceIn(0.0f, 1.0f),
            algLowlightAuto = algLowlightAuto
        )
    }
}
