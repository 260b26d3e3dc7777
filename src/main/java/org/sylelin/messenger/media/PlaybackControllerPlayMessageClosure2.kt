/*
 * Reacts to state changes of one message's audio player, but only while its tag still matches the
 * controller's current player number. When playback ends, or the player idles or buffers with
 * playWhenReady at nearly full progress, it marks the message finished, posts a progress
 * notification, and either advances the playlist or cleans up the player. Otherwise it applies a
 * pending seek once the player is ready or idle. After either branch, the player is muted while
 * casting is active.
 */
package org.sylelin.messenger.media

import com.google.android.exoplayer2.Player
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.NotificationCenter
import org.sylelin.ui.CastSync
import org.sylelin.ui.Components.VideoPlayer

/**
 * Handles playback state changes of the audio player for a message.
 */
class PlaybackControllerPlayMessageClosure2(
    private val tag: Int,
    private val playbackController: PlaybackController,
    private val messageObject: MessageObject,
    private val playlists: PlaylistController
) :
    VideoPlayer.VideoPlayerDelegate {
    override fun onStateChanged(playWhenReady: Boolean, playbackState: Int) {
        if (tag != playbackController.getPlayerNum()) {
            return
        }
        // Progress at or above 0.999 with playWhenReady counts as finished even without
        // STATE_ENDED.
        if (playbackState == Player.STATE_ENDED || (playbackState == Player.STATE_IDLE || playbackState == Player.STATE_BUFFERING) && playWhenReady && messageObject.audioProgress >= 0.999f) {
            messageObject.audioProgress = 1f
            NotificationCenter.getInstance(messageObject.currentAccount).postNotificationName(
                NotificationCenter.messagePlayingProgressDidChanged,
                messageObject.id, 0
            )
            // When restoreMusicPlaylistState returns true, the end has already been handled.
            // Otherwise, a lone voice message stops instead of advancing, while any other
            // non-empty playlist moves on.
            if (!playlists.restoreMusicPlaylistState()) {
                if (playlists.getPlaylist().isNotEmpty() && (playlists.getPlaylist().size > 1 || !messageObject.isVoice)) {
                    playlists.playNextMessageWithoutOrder(true)
                } else {
                    playbackController.cleanupPlayer(
                        true,
                        playbackController.host.hasNoNextVoiceOrRoundVideoMessage(),
                        messageObject.isVoice,
                        false
                    )
                }
            }
        } else {
            val videoPlayer = playbackController.getAudioPlayer()
            if (videoPlayer != null && playbackController.getSeekToProgressPending() != 0f) {
                if (playbackState == Player.STATE_READY || playbackState == Player.STATE_IDLE) {
                    // The pending seek is a fraction of the duration, e.g. 0.25 of 200000 ms gives
                    // 50000 ms. It is reset to 0 so it applies once.
                    val seekTo = (videoPlayer.duration * playbackController.getSeekToProgressPending()).toInt().toLong()
                    videoPlayer.seekTo(seekTo)
                    playbackController.setLastProgress(seekTo)
                    playbackController.setSeekToProgressPending(0f)
                }
            }
        }
        val videoPlayer = playbackController.getAudioPlayer()
        if (videoPlayer != null && CastSync.isActive()) {
            videoPlayer.setMute(true)
        }
    }

    override fun onError(videoPlayer: VideoPlayer, e: Exception) {
    }

    override fun onVideoSizeChanged(width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float) {
    }

    override fun onRenderedFirstFrame() {
    }
}
