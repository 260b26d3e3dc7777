/*
 * Decides from a link's host, query and path whether it opens a bot's mini app.
 */
package org.sylelin.ui

import android.net.Uri

/** What kind of target a link has. */
object LinkManager {
    private val hosts = setOf("t.me", "telegram.me", "telegram.dog")

    /** True for a link that opens a bot's mini app: `t.me/bot/app` or a `startapp` parameter. */
    @JvmStatic
    fun isWebAppLink(url: String?): Boolean {
        if (url.isNullOrEmpty()) return false
        val uri = try {
            // A bare link such as "t.me/bot/app" gets a scheme so that Uri finds its host.
            Uri.parse(if (url.contains("://")) url else "https://$url")
        } catch (e: Exception) {
            return false
        }
        val host = uri.host?.lowercase()?.removePrefix("www.") ?: return false
        if (host !in hosts) return false
        // A startapp parameter makes any path count, even a bare "t.me/bot".
        if (uri.getQueryParameter("startapp") != null) return true
        val segments = uri.pathSegments
        // bot/app; "c/123" and "s/name" are chats and previews, "joinchat/x" and "addstickers/x" are invites and sticker packs, and a number is a message
        return segments.size == 2 && segments[0] !in setOf("c", "s", "joinchat", "addstickers") && segments[1].toIntOrNull() == null
    }
}
