/*
 * Adds getter and setter functions to ImageReceiver for its size, position, center, alpha and
 * loaded image objects. Each one forwards a single property or call and keeps no state.
 */
package org.sylelin.ui.cells.chatmessage

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import org.sylelin.messenger.ImageReceiver
import org.sylelin.ui.Components.AnimatedFileDrawable

// Top-level helpers that forward to the matching ImageReceiver accessors.
fun ImageReceiver.getImageWidth(): Float = imageWidth

fun ImageReceiver.getImageHeight(): Float = imageHeight

fun ImageReceiver.getImageX(): Float = imageX

fun ImageReceiver.getImageY(): Float = imageY

fun ImageReceiver.getImageX2(): Float = imageX2

fun ImageReceiver.getImageY2(): Float = imageY2

fun ImageReceiver.getCenterX(): Float = centerX

fun ImageReceiver.getCenterY(): Float = centerY

fun ImageReceiver.getAlpha(): Float = alpha

fun ImageReceiver.setAlpha(alpha: Float) {
    this.alpha = alpha
}

/**
 * The bitmap, drawable, animation and static thumb results are nullable, so callers must handle
 * null.
 */
fun ImageReceiver.getBitmap(): Bitmap? = bitmap

fun ImageReceiver.getDrawable(): Drawable? = drawable

fun ImageReceiver.getAnimation(): AnimatedFileDrawable? = animation

fun ImageReceiver.getStaticThumb(): Drawable? = staticThumb

/**
 * Kotlin resolves this call to an ImageReceiver member with the same signature, if one exists,
 * before this extension.
 */
fun ImageReceiver.setAspectFit(aspectFit: Boolean) {
    setAspectFit(aspectFit)
}

fun ImageReceiver.setParentView(view: View) {
    setParentView(view)
}
