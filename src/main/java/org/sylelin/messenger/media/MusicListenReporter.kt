/*
 * Measures how much of one audio document was actually played and reports the total to the server.
 * The listener from getPlayerListener opens a range where playback starts and closes it on pause
 * or seek, passing each stretch to listenedRange, which keeps a start-sorted list of merged
 * millisecond intervals. A minute after a pause, or on destroy, report sends the summed time in
 * seconds if it reaches three seconds, then clears the ranges. setup resets everything for a new
 * document and cancels any pending report.
 */
package org.sylelin.messenger.media

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import kotlin.math.max
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.TLRPC

class MusicListenReporter(val currentAccount: Int) {
    /**
     * Null when unset or when setup got a document with id 0, so report sends nothing.
     */
    private var audio: TLRPC.InputDocument? = null
    /**
     * Start in ms of the stretch now playing, or C.TIME_UNSET when none is open.
     */
    private var rangeStart: Long = C.TIME_UNSET
    private val ranges: ArrayList<Pair<Long, Long>> = ArrayList()
    private val reportRunnable: Runnable = Runnable { report() }
    fun setup(audio: TLRPC.InputDocument?) {
        AndroidUtilities.cancelRunOnUIThread(reportRunnable)
        this.audio = if (audio != null && audio.id == 0L) null else audio
        rangeStart = C.TIME_UNSET
        ranges.clear()
    }

    fun getPlayerListener(player: ExoPlayer): Player.Listener {
        return object : Player.Listener {

            private fun closeRange() {
                val now = player.currentPosition
                // Stretches of zero or negative length are dropped.
                if (rangeStart != C.TIME_UNSET && now > rangeStart) {
                    listenedRange(rangeStart, now)
                }
                rangeStart = C.TIME_UNSET
            }

            override fun onIsPlayingChanged(isPlaying: Boolean) {
                if (isPlaying) {
                    rangeStart = player.currentPosition
                } else {
                    closeRange()
                }
                AndroidUtilities.cancelRunOnUIThread(reportRunnable)
                if (!isPlaying) {
                    // Resuming cancels this, so a report fires only after 60 s without playback.
                    AndroidUtilities.runOnUIThread(reportRunnable, 60 * 1000L)
                }
            }

            override fun onPositionDiscontinuity(
                oldPosition: Player.PositionInfo,
                newPosition: Player.PositionInfo,
                reason: Int
            ) {
                if (reason == Player.DISCONTINUITY_REASON_SEEK) {
                    if (rangeStart != C.TIME_UNSET) {
                        // The heard stretch ends at the position before the seek.
                        listenedRange(rangeStart, oldPosition.positionMs)
                    }
                    rangeStart = if (player.isPlaying) newPosition.positionMs else C.TIME_UNSET
                    AndroidUtilities.cancelRunOnUIThread(reportRunnable)
                }
            }
        }
    }

    private fun listenedRange(start: Long, end: Long) {
        var index = 0
        // Finds the first index whose start is greater than the new start, which keeps the list
        // sorted by start.
        while (index < ranges.size && ranges[index].first <= start) {
            index++
        }
        ranges.add(index, Pair(start, end))
        // Merging starts one slot back because the new range may overlap its predecessor. For
        // example, [0,5000],[8000,9000] plus [4000,8500] collapses to [0,9000]. Ranges that only
        // touch also merge.
        var i = max(0, index - 1)
        while (i < ranges.size - 1) {
            val r0 = ranges[i]
            val r1 = ranges[i + 1]
            if (r0.second >= r1.first) {
                ranges[i] = Pair(r0.first, max(r0.second, r1.second))
                ranges.removeAt(i + 1)
            } else {
                i++
            }
        }
    }

    private fun getTotalListened(): Long {
        var sum = 0L
        for (range in ranges) {
            sum += range.second - range.first
        }
        return sum
    }

    private fun report() {
        AndroidUtilities.cancelRunOnUIThread(reportRunnable)
        // Below 3000 ms the ranges are kept, so later listening adds to them.
        if (audio == null || getTotalListened() < 3000) {
            return
        }
        val req: TLRPC.TL_messages_reportMusicListen =
            TLRPC.TL_messages_reportMusicListen()
        req.id = audio
        // Rounds to whole seconds, e.g. 4600 ms gives 5.
        req.listened_duration = Math.round(getTotalListened() / 1000.0).toInt()
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, null)
        rangeStart = C.TIME_UNSET
        ranges.clear()
    }

    fun destroy() {
        if (audio == null) {
            return
        }
        report()
        audio = null
    }
}
