/*
 * Draws the image receiver's loaded image or, until one exists, a plain drawable clipped to
 * roundRadius. setForUserOrChat sets the avatar drawable and asks the receiver for the profile
 * photo. Once the receiver holds an image or a thumbnail, onDraw draws that over the whole view
 * instead. The view passes attach and detach on to the receiver.
 */
package org.sylelin.ui.Components

import org.sylelin.messenger.ImageReceiver

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.view.View
import org.sylelin.messenger.ImageLocation
import org.sylelin.tgnet.TLObject
import org.sylelin.tgnet.TLRPC

/** Shows an image (an avatar until a photo is loaded), clipped to a rounded rectangle. */
open class BackupImageView(context: Context) : View(context) {
    private var drawable: Drawable? = null
    private var roundRadius = 0
    private val clip = Path()
    private val rect = RectF()

    /** The image's bounds in its parent (where a transition from the image starts). */
    fun getImageX(): Float = left.toFloat()
    fun getImageY(): Float = top.toFloat()
    fun getImageX2(): Float = right.toFloat()
    fun getImageY2(): Float = bottom.toFloat()

    /** The image's receiver: its corner radii follow [setRoundRadius]. */
    val imageReceiver = ImageReceiver(this)
    /** The image is hidden under a blur (a spoiler) until revealed. */
    var hasBlur = false
        set(value) { field = value; invalidate() }

    fun setRoundRadius(radius: Int) {
        roundRadius = radius
        // The receiver rounds its own image, while onDraw clips only the fallback drawable, so
        // both get the same corners.
        imageReceiver.setRoundRadius(radius)
        invalidate()
    }

    fun setImageDrawable(value: Drawable?) {
        drawable = value
        invalidate()
    }

    /**
     * Shows [avatarDrawable] for the user or chat [obj], and its profile photo once read from the
     * device (where [org.sylelin.messenger.utils.PhotoUtilities] keeps it: its id, local id 1), else
     * fetched from its datacenter.
     */
    fun setForUserOrChat(obj: TLObject?, avatarDrawable: Drawable?) {
        setImageDrawable(avatarDrawable)
        // No user or chat, no photo, or a photo id of 0 clears the receiver, leaving only the
        // drawable.
        val photoId = (obj as? TLRPC.User)?.photo?.photo_id ?: (obj as? TLRPC.Chat)?.photo?.photo_id ?: 0L
        if (photoId == 0L) {
            imageReceiver.setImageBitmap(null as Drawable?)
            return
        }
        // Builds a location keyed by the photo id with local id 1 and size type "x", and a photo
        // carrying the same id and its datacenter (0 when unknown), for ImageLocation.getForPhoto.
        val size = TLRPC.TL_photoSize().also { it.type = "x"; it.location = TLRPC.TL_fileLocationToBeDeprecated().also { l -> l.volume_id = photoId; l.local_id = 1 } }
        val dcId = (obj as? TLRPC.User)?.photo?.dc_id ?: (obj as? TLRPC.Chat)?.photo?.dc_id ?: 0
        val photo = TLRPC.TL_photo().also { it.id = photoId; it.dc_id = dcId }
        imageReceiver.setImage(ImageLocation.getForPhoto(size, photo), "50_50", null, null, null, 0L, null, obj, 0)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        imageReceiver.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        imageReceiver.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        // A loaded image (a photo) covers the set drawable (the letters).
        if (imageReceiver.drawable != null || imageReceiver.staticThumb != null) {
            // The receiver is placed over the full view on every frame, so size changes need no
            // extra step.
            imageReceiver.setImageCoords(0f, 0f, width.toFloat(), height.toFloat())
            imageReceiver.draw(canvas)
            return
        }
        val d = drawable ?: return
        d.setBounds(0, 0, width, height)
        // A zero radius draws the drawable unclipped over the full view.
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
