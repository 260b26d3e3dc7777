/*
 * Holds app-wide switches for debug builds, logging and update checks, the API id and hash, the
 * version string, and the base address of the static map image service, all open to change at run
 * time.
 */
package org.sylelin.messenger

/** Build-time settings of the app. */
object BuildVars {
    @JvmField var DEBUG_VERSION = false
    @JvmField var DEBUG_PRIVATE_VERSION = false
    @JvmField var LOGS_ENABLED = false
    @JvmField var CHECK_UPDATES = true
    /** The API id and hash the app signs in with (a custom pair comes from LoginParams). */
    @JvmField var APP_ID = 0
    @JvmField var APP_HASH = ""
    @JvmField var SYLELIN_VERSION = "1.0"
    /** Static map image service (system property `sylelin.maps.url` points it at a local server). */
    @JvmField var MAP_IMAGE_URL: String = System.getProperty("sylelin.maps.url") ?: "https://maps.example/staticmap"
}
