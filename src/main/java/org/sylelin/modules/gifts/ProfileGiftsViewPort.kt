/*
 * Lets callers refresh a profile gifts view and set its expand progress.
 */
package org.sylelin.modules.gifts

interface ProfileGiftsViewPort {
    fun update()
    fun setExpandProgress(progress: Float)
}
