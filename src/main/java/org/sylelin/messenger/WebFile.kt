package org.sylelin.messenger

/** A file served over the web rather than from the chat servers' file storage. */
class WebFile {
    @JvmField var url: String? = null
    @JvmField var mime_type: String? = null
    @JvmField var size = 0
}
