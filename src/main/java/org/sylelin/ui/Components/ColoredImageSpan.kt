package org.sylelin.ui.Components

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.text.style.ReplacementSpan
import org.sylelin.messenger.ApplicationLoader

/** Draws [drawable] in place of the text it spans, tinted with the text colour unless [recolorDrawable] is off. */
open class ColoredImageSpan(@JvmField val drawable: Drawable) : ReplacementSpan() {
    @JvmField var recolorDrawable: Boolean = true
    private var size = 0
    private var topOffset = 0
    private var overrideColor = 0

    /** The span of the app's drawable [resId]. */
    constructor(resId: Int) : this(ApplicationLoader.applicationContext.resources.getDrawable(resId, null).mutate())

    /** Moves the drawable [px] down from its centred place. */
    fun setTopOffset(px: Int) {
        topOffset = px
    }

    /** Tints the drawable with [color] instead of the text colour (0: the text colour). */
    fun setOverrideColor(color: Int) {
        overrideColor = color
    }

    /** Makes the drawable a [px] by [px] square. */
    fun setSize(px: Int) {
        size = px
        drawable.setBounds(0, 0, px, px)
    }

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int =
        if (size != 0) size else drawable.intrinsicWidth.also { if (drawable.bounds.isEmpty) drawable.setBounds(0, 0, it, drawable.intrinsicHeight) }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        if (recolorDrawable) drawable.colorFilter = PorterDuffColorFilter(if (overrideColor != 0) overrideColor else paint.color, PorterDuff.Mode.SRC_IN)
        val h = drawable.bounds.height()
        canvas.save()
        canvas.translate(x, top + (bottom - top - h) / 2f + topOffset)
        drawable.draw(canvas)
        canvas.restore()
    }
}
