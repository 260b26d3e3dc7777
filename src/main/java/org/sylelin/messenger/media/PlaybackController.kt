package org.sylelin.messenger.media

import android.animation.ValueAnimator
import android.net.Uri
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.FileLoader
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.NotificationCenter
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Components.VideoPlayer

/**
 * Plays one message's audio or round video through a [VideoPlayer], reports progress through
 * NotificationCenter and music listening through [MusicListenReporter].
 */
class PlaybackController(@JvmField val host: Host, private val playlists: PlaylistController) {

    /** What the player asks of the app's media controller. */
    interface Host {
        fun hasNoNextVoiceOrRoundVideoMessage(): Boolean
    }

    private var playerNum = 0
    private var audioPlayer: VideoPlayer? = null
    private var seekToProgressPending = 0f
    private var lastProgress = 0L
    private var listenReporter: MusicListenReporter? = null

    var playingMessageObject: MessageObject? = null
        private set
    var isPaused = false
        private set

    init {
        playlists.playback = this
    }

    fun getPlayerNum(): Int = playerNum
    fun getAudioPlayer(): VideoPlayer? = audioPlayer
    fun getSeekToProgressPending(): Float = seekToProgressPending
    fun setSeekToProgressPending(value: Float) { seekToProgressPending = value }
    fun setLastProgress(value: Long) { lastProgress = value }

    private val progressRunnable = object : Runnable {
        override fun run() {
            val player = audioPlayer ?: return
            val mo = playingMessageObject ?: return
            val duration = player.duration
            if (duration > 0 && !isPaused) {
                lastProgress = player.currentPosition
                mo.audioProgress = (lastProgress.toFloat() / duration).coerceIn(0f, 1f)
                mo.audioProgressSec = (lastProgress / 1000).toInt()
                mo.audioPlayerDuration = (duration / 1000).toInt()
                NotificationCenter.getInstance(mo.currentAccount)
                    .postNotificationName(NotificationCenter.messagePlayingProgressDidChanged, mo.id, mo.audioProgress)
            }
            AndroidUtilities.runOnUIThread(this, 100)
        }
    }

    /** Starts [messageObject] from its file on disk (its media folder, the cache or the sent file), else downloads it first. */
    fun playMessage(messageObject: MessageObject): Boolean {
        val document = messageObject.getDocument() ?: return false
        val loader = FileLoader.getInstance(messageObject.currentAccount)
        val file = loader.getPathToAttach(document).takeIf { it.exists() }
            ?: loader.getPathToAttach(document, true).takeIf { it.exists() }
            ?: messageObject.messageOwner.attachPath?.takeIf { it.isNotEmpty() }?.let { java.io.File(it) }?.takeIf { it.exists() }
            ?: return loadThenPlay(messageObject, document)
        cleanupPlayer(true, false, false, false)
        val tag = ++playerNum
        val player = VideoPlayer()
        player.setDelegate(PlaybackControllerPlayMessageClosure2(tag, this, messageObject, playlists))
        if (Theme.getCurrentAudiVisualizerDrawable() != null) {
            player.setAudioVisualizerDelegate(PlaybackControllerPlayMessageClosure3())
        }
        if (messageObject.isMusic()) {
            val reporter = MusicListenReporter(messageObject.currentAccount)
            reporter.setup(TLRPC.TL_inputDocument().also {
                it.id = document.id
                it.access_hash = document.access_hash
                it.file_reference = document.file_reference
            })
            player.player?.let { player.addListener(reporter.getPlayerListener(it)) }
            listenReporter = reporter
        }
        audioPlayer = player
        playingMessageObject = messageObject
        isPaused = false
        player.preparePlayer(Uri.fromFile(file))
        if (messageObject.audioProgress > 0f && messageObject.audioProgress < 1f) {
            seekToProgressPending = messageObject.audioProgress
        }
        player.play()
        NotificationCenter.getInstance(messageObject.currentAccount)
            .postNotificationName(NotificationCenter.messagePlayingDidStart, messageObject)
        AndroidUtilities.runOnUIThread(progressRunnable, 100)
        return true
    }

    /** The message whose file is being downloaded to be played next; null when none waits. */
    private var loadingMessageObject: MessageObject? = null

    /** Downloads [document] into the cache (where the message's audio block looks) and plays [messageObject] once it is there. */
    private fun loadThenPlay(messageObject: MessageObject, document: TLRPC.Document): Boolean {
        if (loadingMessageObject === messageObject) return true
        cleanupPlayer(true, false, false, false)
        loadingMessageObject = messageObject
        val name = FileLoader.getAttachFileName(document)
        val center = NotificationCenter.getInstance(messageObject.currentAccount)
        center.addObserver(object : NotificationCenter.NotificationCenterDelegate {
            override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
                if (args.getOrNull(0) != name) return
                center.removeObserver(this, NotificationCenter.fileLoaded)
                center.removeObserver(this, NotificationCenter.fileLoadFailed)
                if (loadingMessageObject !== messageObject) return
                loadingMessageObject = null
                if (id == NotificationCenter.fileLoaded) playMessage(messageObject)
            }
        }.also { center.addObserver(it, NotificationCenter.fileLoadFailed) }, NotificationCenter.fileLoaded)
        FileLoader.getInstance(messageObject.currentAccount).loadFile(document, messageObject, 1, 1)
        return true
    }

    fun pause(): Boolean {
        val player = audioPlayer ?: return false
        player.pause()
        isPaused = true
        playingMessageObject?.let {
            NotificationCenter.getInstance(it.currentAccount).postNotificationName(NotificationCenter.messagePlayingPlayStateChanged, it.id)
        }
        return true
    }

    fun resume(): Boolean {
        val player = audioPlayer ?: return false
        player.play()
        isPaused = false
        playingMessageObject?.let {
            NotificationCenter.getInstance(it.currentAccount).postNotificationName(NotificationCenter.messagePlayingPlayStateChanged, it.id)
        }
        return true
    }

    fun seekToProgress(progress: Float) {
        val player = audioPlayer ?: return
        val duration = player.duration
        if (duration <= 0) {
            seekToProgressPending = progress
            return
        }
        val pos = (duration * progress).toLong()
        player.seekTo(pos)
        lastProgress = pos
    }

    /**
     * Stops the player. [notify] posts the reset; [byVoiceEnd] fades the finished voice message out
     * before the player is released.
     */
    fun cleanupPlayer(notify: Boolean, stopService: Boolean, byVoiceEnd: Boolean, transitionToPip: Boolean) {
        loadingMessageObject = null
        AndroidUtilities.cancelRunOnUIThread(progressRunnable)
        listenReporter?.destroy()
        listenReporter = null
        val player = audioPlayer
        if (player != null) {
            audioPlayer = null
            playerNum++
            if (byVoiceEnd) {
                val fade = ValueAnimator.ofFloat(1f, 0f).setDuration(300)
                fade.addListener(PlaybackControllerCleanupPlayerClosure2(player))
                fade.start()
            } else {
                player.releasePlayer(true)
            }
        }
        val mo = playingMessageObject ?: return
        playingMessageObject = null
        isPaused = false
        if (notify) {
            mo.audioProgress = 0f
            mo.audioProgressSec = 0
            NotificationCenter.getInstance(mo.currentAccount)
                .postNotificationName(NotificationCenter.messagePlayingDidReset, mo.id, stopService)
        }
    }
}
