/*
 * Draws avatar overlays onto a nullable canvas and returns a Boolean.
 */
package org.sylelin.modules.stories

import android.graphics.Canvas

interface StoryAvatarOverlaysView {
    fun drawAvatarOverlays(canvas: Canvas?): Boolean
}
