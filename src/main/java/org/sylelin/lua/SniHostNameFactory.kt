package org.sylelin.lua

import javax.net.ssl.SNIHostName

/** Создаёт [SNIHostName] для имени хоста. */
object SniHostNameFactory {
    /**
     * Passing an empty or invalid host name makes the SNIHostName constructor throw
     * IllegalArgumentException.
     */
    @JvmStatic
    fun createSniHostName(hostname: String): SNIHostName = SNIHostName(hostname)
}
