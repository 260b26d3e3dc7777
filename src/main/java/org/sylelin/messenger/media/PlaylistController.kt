/*
 * Keeps the ordered list of messages to play and the index of the current one, and asks the
 * attached playback controller to play or clean up as that index moves. setPlaylist replaces the
 * list. When a non-music message starts while music plays, it first stores the music list and
 * index aside. restoreMusicPlaylistState swaps them back once and plays the saved item. While
 * playback is null the list still changes, but nothing plays.
 */
package org.sylelin.messenger.media

import org.sylelin.messenger.MessageObject

/**
 * The messages queued for playback. A voice message started over music keeps the music playlist
 * aside; [restoreMusicPlaylistState] brings it back when the voice message ends.
 */
class PlaylistController(private val host: PlaybackController.Host) {
    internal var playback: PlaybackController? = null
    private val playlist = ArrayList<MessageObject>()
    private var currentIndex = -1
    /**
     * Non-null only between a music interruption and its restore. The null check in setPlaylist
     * keeps a second interruption from overwriting the saved music with the voice list.
     */
    private var savedMusic: ArrayList<MessageObject>? = null
    private var savedMusicIndex = -1

    /**
     * Returns the live list, so changes made through it shift what currentIndex points at.
     */
    fun getPlaylist(): ArrayList<MessageObject> = playlist

    fun contains(messageObject: MessageObject): Boolean = playlist.any { it.id == messageObject.id && it.dialogId == messageObject.dialogId }

    fun setPlaylist(messages: List<MessageObject>, current: MessageObject) {
        val playing = playback?.playingMessageObject
        if (playing != null && playing.isMusic() && !current.isMusic() && savedMusic == null) {
            savedMusic = ArrayList(playlist)
            savedMusicIndex = currentIndex
        }
        playlist.clear()
        playlist.addAll(messages)
        // Matching uses id and dialogId together. When current isn't in messages it is appended,
        // e.g. messages [a, b] with current c gives [a, b, c] and index 2.
        currentIndex = playlist.indexOfFirst { it.id == current.id && it.dialogId == current.dialogId }
        if (currentIndex < 0) {
            playlist.add(current)
            currentIndex = playlist.size - 1
        }
    }

    fun hasNextVoiceOrRound(): Boolean {
        val next = playlist.getOrNull(currentIndex + 1) ?: return false
        return next.isVoice || next.isRoundVideo()
    }

    /** Puts back the music playlist a voice message interrupted; false when there was none. */
    fun restoreMusicPlaylistState(): Boolean {
        val music = savedMusic ?: return false
        // Cleared before use, so the saved list is restored at most once.
        savedMusic = null
        playlist.clear()
        playlist.addAll(music)
        currentIndex = savedMusicIndex
        // An out-of-range saved index restores the list but plays nothing and returns false.
        val mo = playlist.getOrNull(currentIndex) ?: return false
        return playback?.playMessage(mo) == true
    }

    /** Plays the item after the current one, or stops at the end of the list. */
    fun playNextMessageWithoutOrder(byStop: Boolean) {
        val next = playlist.getOrNull(currentIndex + 1)
        if (next == null) {
            playback?.cleanupPlayer(true, true, false, false)
            return
        }
        // The index advances before playMessage, so it names the attempted item even when playing
        // it fails and the player is cleaned up.
        currentIndex++
        if (playback?.playMessage(next) != true) playback?.cleanupPlayer(true, true, false, false)
    }
}
