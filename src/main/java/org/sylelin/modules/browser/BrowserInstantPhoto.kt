package org.sylelin.modules.browser

/**
 * A photo a browser component asks to display.
 */
interface BrowserInstantPhoto {
    /** The photo's url, or null. */
    val browserInstantPhotoUrl: String?
}
