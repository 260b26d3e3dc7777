/*
 * Reaches a message's document through MessageObject.getMedia and hands it to the DocumentTypes
 * checks. A message without media gives a null document, so both video checks answer false.
 */
package org.sylelin.messenger.message

import org.sylelin.messenger.MessageObject
import org.sylelin.tgnet.TLRPC

/** The document of a message's media and what kind of video it is. */
object MessageMediaAccess {
    @JvmStatic
    fun getDocument(message: TLRPC.Message?): TLRPC.Document? {
        val media = MessageObject.getMedia(message) ?: return null
        return media.document
    }

    @JvmStatic
    fun isRoundVideoMessage(message: TLRPC.Message?): Boolean = DocumentTypes.isRoundVideoDocument(getDocument(message))

    @JvmStatic
    fun isVideoMessage(message: TLRPC.Message?): Boolean = DocumentTypes.isVideoDocument(getDocument(message))
}
