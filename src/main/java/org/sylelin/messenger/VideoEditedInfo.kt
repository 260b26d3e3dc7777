package org.sylelin.messenger

/** How a picked video is cut and converted before sending. */
class VideoEditedInfo {
    @JvmField var startTime = -1L
    @JvmField var endTime = -1L
    @JvmField var muted = false
    @JvmField var roundVideo = false
    @JvmField var originalPath: String? = null
}
