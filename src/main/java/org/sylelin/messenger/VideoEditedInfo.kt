package org.sylelin.messenger

/** How a picked video is cut and converted before sending. */
class VideoEditedInfo {
    @JvmField var startTime = -1L
    @JvmField var endTime = -1L
    @JvmField var muted = false
    @JvmField var roundVideo = false
    @JvmField var originalPath: String? = null

    /** Whether the video has to be re-encoded (cut, muted or made round) before it is sent. */
    fun needConvert(): Boolean = roundVideo || muted || startTime > 0 || endTime >= 0
}
