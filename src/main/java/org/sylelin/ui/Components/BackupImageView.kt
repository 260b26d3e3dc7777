package org.sylelin.ui.Components

import org.sylelin.messenger.ImageReceiver

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.view.View
import org.sylelin.tgnet.TLObject

/** Shows an image (an avatar until a photo is loaded), clipped to a rounded rectangle. */
open class BackupImageView(context: Context) : View(context) {
    private var drawable: Drawable? = null
    private var roundRadius = 0
    private val clip = Path()
    private val rect = RectF()

    /** The image's receiver: its corner radii follow [setRoundRadius]. */
    val imageReceiver = ImageReceiver(this)
    /** The image is hidden under a blur (a spoiler) until revealed. */
    var hasBlur = false
        set(value) { field = value; invalidate() }

    fun setRoundRadius(radius: Int) {
        roundRadius = radius
        imageReceiver.setRoundRadius(radius)
        invalidate()
    }

    fun setImageDrawable(value: Drawable?) {
        drawable = value
        invalidate()
    }

    /** Shows [avatarDrawable] for the user or chat [obj]. */
    fun setForUserOrChat(obj: TLObject?, avatarDrawable: Drawable?) = setImageDrawable(avatarDrawable)

    override fun onDraw(canvas: Canvas) {
        val d = drawable ?: return
        d.setBounds(0, 0, width, height)
        if (roundRadius > 0) {
            clip.reset()
            rect.set(0f, 0f, width.toFloat(), height.toFloat())
            clip.addRoundRect(rect, roundRadius.toFloat(), roundRadius.toFloat(), Path.Direction.CW)
            canvas.save()
            canvas.clipPath(clip)
            d.draw(canvas)
            canvas.restore()
        } else {
            d.draw(canvas)
        }
    }
}
