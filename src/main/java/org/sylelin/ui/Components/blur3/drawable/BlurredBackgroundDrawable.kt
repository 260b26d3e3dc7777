/*
 * Paints one glass panel by clipping to a rounded rect of the bounds. It draws the slice of the
 * source whose point at the set offset lands on the bounds' top-left, then lays a theme tint over
 * it. Drawables built on a render-node source register with it at construction. That source can
 * then ask each one for its visible area through getSourceRect and push redraws through
 * invalidateDisplayList. setSourceOffset doesn't invalidate, so its owner must keep it current
 * before the next draw.
 */
package org.sylelin.ui.Components.blur3.drawable

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.view.View
import org.sylelin.ui.Components.blur3.drawable.color.BlurredBackgroundColorProviderThemed
import org.sylelin.ui.Components.blur3.source.BlurredBackgroundSource
import org.sylelin.ui.Components.blur3.source.BlurredBackgroundSourceRenderNode

/**
 * A glass background: the part of [source] behind the drawable's bounds (the bounds placed at
 * [setSourceOffset] in the source's coordinates), under the tint of the colour provider, inside a
 * rounded rect of [setRadius].
 */
open class BlurredBackgroundDrawable(
    private val source: BlurredBackgroundSource?,
    private var view: View? = null,
) : Drawable() {
    private var colorProvider: BlurredBackgroundColorProviderThemed? = null
    private val tint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val path = Path()
    private val rect = RectF()
    private var radius = 0f
    private var offsetX = 0f
    private var offsetY = 0f
    private var alpha = 255

    /**
     * Other source kinds don't track their drawables, so only a render-node source can list their
     * areas or redraw them.
     */
    init {
        (source as? BlurredBackgroundSourceRenderNode)?.register(this)
    }

    fun setColorProvider(provider: BlurredBackgroundColorProviderThemed?) {
        colorProvider = provider
        invalidateSelf()
    }

    fun setRadius(radius: Float) {
        this.radius = radius
        invalidateSelf()
    }

    /** Where the drawable's top-left corner lies in the source. */
    fun setSourceOffset(x: Float, y: Float) {
        offsetX = x
        offsetY = y
    }

    /** Puts the drawable's area in the source's coordinates into [out]; false while it shows nothing. */
    fun getSourceRect(out: RectF): Boolean {
        val b = bounds
        // Empty, fully transparent or hidden drawables report nothing, so the render node leaves
        // them out of its visible positions. A null view counts as shown.
        if (b.isEmpty || alpha == 0 || view?.isShown == false) return false
        out.set(offsetX, offsetY, offsetX + b.width(), offsetY + b.height())
        return true
    }

    /** The source changed: redraw the drawable and the view showing it. */
    fun invalidateDisplayList() {
        invalidateSelf()
        view?.invalidate()
    }

    override fun draw(canvas: Canvas) {
        val b = bounds
        if (b.isEmpty) return
        rect.set(b)
        // rewind clears the path but keeps its storage, since the path is rebuilt on every draw.
        path.rewind()
        path.addRoundRect(rect, radius, radius, Path.Direction.CW)
        canvas.save()
        canvas.clipPath(path)
        if (source != null) {
            // A layer with alpha is needed only below full opacity, so the source content fades as
            // one piece. At 255 a plain save is enough.
            if (alpha < 255) canvas.saveLayerAlpha(rect, alpha) else canvas.save()
            // With bounds left 10 and offset x 40, the canvas moves by -30, so source x 40 lands
            // at canvas x 10.
            canvas.translate(b.left - offsetX, b.top - offsetY)
            source.draw(canvas, offsetX, offsetY, offsetX + b.width(), offsetY + b.height())
            canvas.restore()
        }
        // With no provider the colour is 0, which is fully transparent, so the tint rect has no
        // effect.
        tint.color = colorProvider?.getBackgroundColor() ?: 0
        // The drawable's alpha multiplies the tint's own alpha: a tint alpha of 204 at drawable
        // alpha 128 gives 102.
        tint.alpha = tint.alpha * alpha / 255
        canvas.drawRect(rect, tint)
        canvas.restore()
    }

    override fun setAlpha(alpha: Int) {
        this.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        // The filter reaches only the tint, not the source content.
        tint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
