/*
 * Keeps one app-wide player that decides which message plays and delegates the work to
 * PlaybackController, with PlaylistController holding the queue. It also acts as the playback host
 * that answers whether a voice or round message follows. Calls are matched to the playing message
 * by dialog and message id, so a play request for that message resumes it rather than restarting,
 * and pause and seek do nothing for any other message. PhotoEntry carries one picked gallery or
 * camera item, with the edits made to it before sending.
 */
package org.sylelin.messenger

import android.view.TextureView
import android.view.View
import org.sylelin.messenger.media.PlaybackController
import org.sylelin.messenger.media.PlaylistController
import org.sylelin.tgnet.TLRPC

/**
 * The app's media player: plays voice messages, music and round videos of messages one at a time,
 * with a playlist, through [PlaybackController]; also the photo-picker entry type.
 */
class MediaController private constructor() : PlaybackController.Host {

    /** A picked gallery or camera item on its way to be sent. */
    open class PhotoEntry(
        @JvmField var bucketId: Int,
        @JvmField var imageId: Int,
        @JvmField var dateTaken: Long,
        @JvmField var path: String?,
        @JvmField var orientation: Int,
        @JvmField var isVideo: Boolean,
        @JvmField var width: Int,
        @JvmField var height: Int,
        @JvmField var size: Long,
    ) : Cloneable {
        @JvmField var caption: CharSequence? = null
        @JvmField var entities: ArrayList<TLRPC.MessageEntity>? = null
        @JvmField var imagePath: String? = null
        @JvmField var thumbPath: String? = null
        @JvmField var coverPath: String? = null
        @JvmField var coverPhoto: PhotoEntry? = null
        @JvmField var editedInfo: VideoEditedInfo? = null
        @JvmField var stickers: ArrayList<TLRPC.InputDocument> = ArrayList()
        @JvmField var ttl = 0
        @JvmField var hasSpoiler = false
        @JvmField var highQuality = false
        @JvmField var starsAmount = 0L
        @JvmField var canDeleteAfter = false
        @JvmField var livePhoto = false
        @JvmField var unalivePhoto = false
        @JvmField var livePhotoVideoOffset = 0L
        @JvmField var livePhotoTimestampUs = 0L

        fun isHighQuality(): Boolean = highQuality
        fun isLivePhoto(): Boolean = livePhoto
        /** A live photo the user turned into a still one. */
        fun isUnalivePhoto(): Boolean = unalivePhoto

        /** Drops what editing added, back to the picked file. */
        open fun reset() {
            // Clears caption, edits, cover, stickers, timer, spoiler, quality and price; the
            // picked file's fields and the live-photo fields stay.
            caption = null
            entities = null
            imagePath = null
            thumbPath = null
            coverPath = null
            coverPhoto = null
            editedInfo = null
            stickers = ArrayList()
            ttl = 0
            hasSpoiler = false
            highQuality = false
            starsAmount = 0
        }

        public override fun clone(): PhotoEntry {
            // super.clone copies fields shallowly, so the two lists are copied to keep additions
            // and removals in the clone from changing this entry; the list items themselves are
            // shared.
            val copy = super.clone() as PhotoEntry
            copy.entities = entities?.let { ArrayList(it) }
            copy.stickers = ArrayList(stickers)
            return copy
        }
    }

    private var lastTag = 0
    private val playlists = PlaylistController(this)
    /**
     * The playlist controller is created first because the playback controller is handed it.
     */
    private val playback = PlaybackController(this, playlists)

    /**
     * Tags start at 1 and grow by one per call.
     */
    fun generateObserverTag(): Int = ++lastTag

    /** The message being played (or paused), or null. */
    val playingMessageObject: MessageObject? get() = playback.playingMessageObject

    fun getPlayingMessageObjectKotlin(): MessageObject? = playingMessageObject

    fun isPlayingMessage(messageObject: MessageObject?): Boolean {
        val playing = playingMessageObject ?: return false
        messageObject ?: return false
        // A message counts as playing only when both its dialog and its id match.
        return playing.dialogId == messageObject.dialogId && playing.id == messageObject.id
    }

    fun isMessagePaused(): Boolean = playback.isPaused

    fun isMessagePausedKotlin(): Boolean = isMessagePaused()

    /** Makes [messages] the playlist and plays [current] from it; false when it can't be played. */
    fun setPlaylist(messages: ArrayList<MessageObject>, current: MessageObject, mergeDialogId: Long, loadMusic: Boolean, params: Any?): Boolean {
        playlists.setPlaylist(messages, current)
        return playMessage(current)
    }

    fun playMessage(messageObject: MessageObject?): Boolean {
        messageObject ?: return false
        if (isPlayingMessage(messageObject)) {
            // Asking to play the loaded message resumes it if paused, and otherwise reports
            // success without restarting.
            return if (isMessagePaused()) playback.resume() else true
        }
        // A message outside the current playlist becomes a one-item playlist, so the queue holds
        // whatever plays.
        if (!playlists.contains(messageObject)) playlists.setPlaylist(arrayListOf(messageObject), messageObject)
        return playback.playMessage(messageObject)
    }

    fun pauseMessage(messageObject: MessageObject?): Boolean {
        // Pausing any message other than the playing one does nothing and returns false.
        if (!isPlayingMessage(messageObject)) return false
        return playback.pause()
    }

    /** Seeks the playing [messageObject] to [progress] (0..1) of its duration. */
    fun seekToProgress(messageObject: MessageObject?, progress: Float): Boolean {
        if (!isPlayingMessage(messageObject)) return false
        // The seek reports success whenever the message matches.
        playback.seekToProgress(progress)
        return true
    }

    /**
     * The last two flags passed to cleanupPlayer are false.
     */
    fun cleanupPlayer(notify: Boolean, stopService: Boolean) = playback.cleanupPlayer(notify, stopService, false, false)

    /** Shows the playing round video in [textureView] (null detaches it). */
    fun setTextureView(textureView: TextureView?, aspectRatioFrameLayout: View?, container: View?, set: Boolean) {
        // Only the texture view reaches the audio player; when there is no player nothing happens.
        playback.getAudioPlayer()?.setTextureView(textureView)
    }

    /** Whether no voice or round message follows the playing one in the playlist. */
    override fun hasNoNextVoiceOrRoundVideoMessage(): Boolean = !playlists.hasNextVoiceOrRound()

    companion object {
        @Volatile private var instance: MediaController? = null

        @JvmStatic
        fun getInstance(): MediaController = instance ?: synchronized(this) {
            instance ?: MediaController().also { instance = it }
        }
    }
}
