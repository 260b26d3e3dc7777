/*
 * Single callback taking a clip region as a nullable IntArray.
 */
package org.sylelin.modules.stories

interface StoryClippedView {
    fun updateClip(rect: IntArray?)
}
