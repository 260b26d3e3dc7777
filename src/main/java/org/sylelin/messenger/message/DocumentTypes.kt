/*
 * Classifies documents from their attribute list and MIME type, and a null document is never any
 * of these kinds. The video and GIF checks differ on the animated attribute: an mp4 marked
 * animated counts as a GIF and not as a video.
 */
package org.sylelin.messenger.message

import org.sylelin.tgnet.TLRPC

/** Kinds of documents told apart by their attributes and MIME type. */
object DocumentTypes {
    /** A voice note: an audio attribute marked as voice. */
    @JvmStatic
    fun isVoiceDocument(document: TLRPC.Document?): Boolean =
        document?.attributes?.any { it is TLRPC.TL_documentAttributeAudio && it.voice } == true

    /** A round video note: a video attribute marked as round. */
    @JvmStatic
    fun isRoundVideoDocument(document: TLRPC.Document?): Boolean =
        document?.attributes?.any { it is TLRPC.TL_documentAttributeVideo && it.round_message } == true

    /** A video that is neither a round note nor an animation. */
    @JvmStatic
    fun isVideoDocument(document: TLRPC.Document?): Boolean {
        document ?: return false
        var video = false
        var animated = false
        for (attribute in document.attributes) {
            if (attribute is TLRPC.TL_documentAttributeVideo) {
                // A round attribute decides at once, whatever other attributes follow.
                if (attribute.round_message) return false
                video = true
            } else if (attribute is TLRPC.TL_documentAttributeAnimated) {
                animated = true
            }
        }
        // The MIME type can stand in for a missing video attribute, e.g. "video/webm" with no
        // attributes is a video. Any animated attribute vetoes both routes.
        return (video || document.mime_type?.startsWith("video/") == true) && !animated
    }

    /** A GIF animation: a gif or animated mp4 file. */
    @JvmStatic
    fun isGifDocument(document: TLRPC.Document?): Boolean {
        document ?: return false
        // image/gif needs no attribute, but video/mp4 counts only with the animated attribute.
        return document.mime_type == "image/gif" ||
            (document.mime_type == "video/mp4" && document.attributes.any { it is TLRPC.TL_documentAttributeAnimated })
    }
}
