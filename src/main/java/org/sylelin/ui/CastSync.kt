/*
 * Always reports no cast session, so callers never treat playback as mirrored.
 */
package org.sylelin.ui

/** Whether playback is mirrored to a cast device, where the local player stays muted. This build has no cast session. */
object CastSync {
    @JvmStatic
    fun isActive(): Boolean = false
}
