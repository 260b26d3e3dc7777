package org.sylelin.camera

/**
 * Frame-rate accounting robust to variable-rate streams.
 *
 * Only gaps no longer than [STALL_TOLERANCE_US] count as time that advanced the stream; a larger
 * gap closes the current segment and starts a new one. The first frame of each segment opens it
 * and is not counted as a streamed frame.
 */
class RoundFrameRate {
    private var frames = 0
    private var segments = 0
    private var closedSpanUs = 0L
    private var segmentStartUs = 0L
    /**
     * A value of -1 means no frame has been seen yet. Real timestamps are expected to be zero or
     * more.
     */
    private var maxUs = -1L

    fun onFrame(timestampUs: Long) {
        val currentMax = maxUs
        // A frame more than 250 ms past the newest timestamp, or the very first frame, starts a
        // new segment. The span of the previous segment is banked before the new one starts.
        if (currentMax < 0 || timestampUs > currentMax + STALL_TOLERANCE_US) {
            if (currentMax >= 0) {
                closedSpanUs += currentMax - segmentStartUs
            }
            segmentStartUs = timestampUs
            maxUs = timestampUs
            segments++
        } else if (timestampUs > currentMax) {
            maxUs = timestampUs
        }
        frames++
    }

    /**
     * The result is rounded to the nearest integer. For example, 31 frames in one segment spanning
     * 1,000,000 µs gives 30 streamed frames, so (30,000,000 + 500,000) / 1,000,000 = 30.
     */
    fun fps(fallback: Int): Int {
        val span = closedSpanUs + if (maxUs >= 0) maxUs - segmentStartUs else 0L
        val streamedFrames = frames - segments
        return if (span > 0 && streamedFrames > 0) {
            ((streamedFrames * 1_000_000L + span / 2) / span).toInt()
        } else {
            fallback
        }
    }

    companion object {
        private const val STALL_TOLERANCE_US = 250_000L
    }
}
