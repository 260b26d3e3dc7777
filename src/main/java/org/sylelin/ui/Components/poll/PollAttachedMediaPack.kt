/*
 * Reads a poll option id from a link's query parameter, as URL-safe base64 with no padding and no
 * line wraps.
 */
package org.sylelin.ui.Components.poll

import android.net.Uri
import android.util.Base64

/** Poll parts that links carry. */
object PollAttachedMediaPack {

    /** The poll option of a link: the bytes of its [name] query parameter (base64url), or null. */
    @JvmStatic
    fun getOptionIdQueryParameter(uri: Uri, name: String): ByteArray? {
        val value = uri.getQueryParameter(name)
        if (value.isNullOrEmpty()) return null
        // A missing parameter, an empty parameter and malformed base64 all give null; no exception
        // escapes.
        return try {
            Base64.decode(value, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        } catch (e: IllegalArgumentException) {
            null
        }
    }
}
