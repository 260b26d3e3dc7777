package org.sylelin.modules

import java.net.URL

internal val EMPTY_BODY = ByteArray(0)

/**
 * Путь запроса для подписи device-auth: путь [rawUrl], если его хост совпадает с хостом [baseUrl]
 * (без учёта регистра); иначе, при ошибке разбора или пустом пути — null.
 */
fun deviceAuthPath(
    rawUrl: String,
    baseUrl: String,
): String? {
    // A malformed URL, a host that differs from the base host, or an empty path all give null.
    val path =
        try {
            val host = URL(baseUrl).host
            val url = URL(rawUrl)
            // Hosts are compared without regard to case; the port and scheme are not compared.
            if (!url.host.equals(host, ignoreCase = true)) return null
            url.path
        } catch (_: Exception) {
            return null
        }
    if (path.isEmpty()) return null
    return path
}
