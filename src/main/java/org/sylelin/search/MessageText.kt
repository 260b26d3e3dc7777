package org.sylelin.search

import org.sylelin.tgnet.TLRPC

/**
 * Resolves the plain text of a [TLRPC.Message] so the store can index it: the message body, or
 * failing that the media caption ([TLRPC.MessageMedia.captionLegacy]); null when neither is set.
 */
object MessageText {
    fun extract(m: TLRPC.Message?): String? {
        // An empty message has no text, and an empty body falls through to the caption.
        if (m == null || m is TLRPC.TL_messageEmpty) return null
        val body = m.message
        if (!body.isNullOrEmpty()) return body
        val caption = m.media?.captionLegacy
        return if (!caption.isNullOrEmpty()) caption else null
    }
}
