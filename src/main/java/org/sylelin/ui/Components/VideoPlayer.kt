/*
 * Wraps one ExoPlayer built on the application context and passes its events to a delegate: state
 * changes, errors, video size and the first rendered frame. An audio visualizer also gets a play
 * or pause signal. Playback calls go straight to the player and do nothing once releasePlayer has
 * cleared it.
 */
package org.sylelin.ui.Components

import android.net.Uri
import android.view.TextureView
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.video.VideoSize
import org.sylelin.messenger.ApplicationLoader

/**
 * One ExoPlayer instance for an audio or video file, with the state and error callbacks the
 * playback code listens to. Calls are made on the main thread.
 */
class VideoPlayer {

    interface VideoPlayerDelegate {
        fun onStateChanged(playWhenReady: Boolean, playbackState: Int)
        fun onError(videoPlayer: VideoPlayer, e: Exception)
        fun onVideoSizeChanged(width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float)
        fun onRenderedFirstFrame()
    }

    interface AudioVisualizerDelegate {
        fun onVisualizerUpdate(isPlaying: Boolean, animate: Boolean, values: FloatArray)
        fun needUpdate(): Boolean
    }

    /** The ExoPlayer behind this player; null once released. */
    var player: ExoPlayer? = ExoPlayer.Builder(ApplicationLoader.applicationContext).build()
        private set
    private var delegate: VideoPlayerDelegate? = null
    private var visualizerDelegate: AudioVisualizerDelegate? = null
    /**
     * The last state sent to the delegate; starting at -1 makes sure the first real state always
     * goes out.
     */
    private var lastReportedState = -1
    private var lastPlayWhenReady = false

    private val listener = object : Player.Listener {
        // State changes go out after every listener has seen the whole batch of player events.
        override fun onEvents(player: Player, events: Player.Events) {
            if (events.containsAny(Player.EVENT_PLAYBACK_STATE_CHANGED, Player.EVENT_PLAY_WHEN_READY_CHANGED)) reportState()
        }
        override fun onPlayerError(error: PlaybackException) {
            delegate?.onError(this@VideoPlayer, error)
        }
        override fun onVideoSizeChanged(videoSize: VideoSize) {
            delegate?.onVideoSizeChanged(videoSize.width, videoSize.height, videoSize.unappliedRotationDegrees, videoSize.pixelWidthHeightRatio)
        }
        override fun onRenderedFirstFrame() {
            delegate?.onRenderedFirstFrame()
        }
        override fun onIsPlayingChanged(isPlaying: Boolean) {
            // The visualizer only learns that playback started or stopped, with an empty value
            // array, and only when it asks for updates.
            visualizerDelegate?.let { if (it.needUpdate()) it.onVisualizerUpdate(isPlaying, true, FloatArray(0)) }
        }
    }

    init {
        player?.addListener(listener)
    }

    private fun reportState() {
        val p = player ?: return
        // Skips batches that change neither value, for example when both events fire but the state
        // and flag end up where they were.
        if (p.playbackState == lastReportedState && p.playWhenReady == lastPlayWhenReady) return
        lastReportedState = p.playbackState
        lastPlayWhenReady = p.playWhenReady
        delegate?.onStateChanged(p.playWhenReady, p.playbackState)
    }

    fun setDelegate(delegate: VideoPlayerDelegate?) { this.delegate = delegate }

    fun setAudioVisualizerDelegate(delegate: AudioVisualizerDelegate?) { visualizerDelegate = delegate }

    fun addListener(l: Player.Listener) { player?.addListener(l) }

    /**
     * Replaces any earlier media item and starts loading; play decides whether playback begins
     * once it is ready.
     */
    fun preparePlayer(uri: Uri) {
        val p = player ?: return
        p.setMediaItem(MediaItem.fromUri(uri))
        p.prepare()
    }

    fun setTextureView(textureView: TextureView?) { player?.setVideoTextureView(textureView) }

    fun play() { player?.playWhenReady = true }

    fun pause() { player?.playWhenReady = false }

    fun isPlaying(): Boolean = player?.isPlaying == true

    /**
     * False after release, and while the player is idle, which is before prepare or after a
     * playback error.
     */
    fun isPlayerPrepared(): Boolean = player != null && player!!.playbackState != Player.STATE_IDLE

    /**
     * C.TIME_UNSET both while the length is unknown and after release.
     */
    val duration: Long get() = player?.duration?.takeIf { it != C.TIME_UNSET } ?: C.TIME_UNSET

    /**
     * 0 after release.
     */
    val currentPosition: Long get() = player?.currentPosition ?: 0L

    fun seekTo(positionMs: Long) { player?.seekTo(positionMs) }

    /**
     * Muting sets volume 0, and unmuting always returns to full volume 1.
     */
    fun setMute(mute: Boolean) { player?.volume = if (mute) 0f else 1f }

    fun setPlaybackSpeed(speed: Float) { player?.setPlaybackSpeed(speed) }

    fun releasePlayer(async: Boolean) {
        val p = player ?: return
        // Cleared first so nothing can use the player again, and the listener is removed before
        // release so this class forwards no events after release.
        player = null
        p.removeListener(listener)
        p.release()
    }
}
