/*
 * Each draw computes everything from the time elapsed since start and since disappear. It then
 * calls invalidateSelf, so drawing repeats every frame until the disappear fade ends; after that,
 * draw returns early and the loop stops. A 1200 ms cycle drives both the fill, which blends color1
 * to color2 and back, and the outline's repeating gradient, which slides across the width. The
 * drawable's own alpha, the disappear fade and the optional appear ramp all multiply into the
 * final alphas.
 */
package org.sylelin.ui.Components

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.os.SystemClock
import org.sylelin.messenger.AndroidUtilities

/**
 * A loading shimmer over a rounded rect: a fill that pulses between two colours and an outline
 * ([strokePaint]) with a light sweeping along it. [disappear] fades it out; [reset] and
 * [resetDisappear] start it again.
 */
class LoadingDrawable : Drawable() {
    @JvmField val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    @JvmField val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = AndroidUtilities.dp(1f).toFloat()
    }
    private var color1 = 0x1a000000
    private var color2 = 0x33000000
    private var strokeColor1 = 0x33000000
    private var strokeColor2 = 0x66000000
    /**
     * Eight values, two per corner as Path.addRoundRect expects; setRadii makes all corners equal.
     */
    private val radii = FloatArray(8)
    private val rect = RectF()
    private val path = Path()
    private val matrix = Matrix()
    private var appearByGradient = false
    private var start = SystemClock.elapsedRealtime()
    private var disappearStart = -1L
    private var alpha = 255

    fun setColors(color1: Int, color2: Int, strokeColor1: Int, strokeColor2: Int) {
        this.color1 = color1; this.color2 = color2; this.strokeColor1 = strokeColor1; this.strokeColor2 = strokeColor2
        // Drops any shaders; draw builds a fresh outline shader on every frame anyway.
        paint.shader = null; strokePaint.shader = null
    }

    fun setAppearByGradient(appearByGradient: Boolean) {
        this.appearByGradient = appearByGradient
    }

    fun setRadii(radius: Float) = radii.fill(radius)

    /** Bounds from a float rectangle, rounded outwards. */
    fun setBounds(rect: RectF) = setBounds(kotlin.math.floor(rect.left).toInt(), kotlin.math.floor(rect.top).toInt(), kotlin.math.ceil(rect.right).toInt(), kotlin.math.ceil(rect.bottom).toInt())

    fun setRadiiDp(radiusDp: Float) = setRadii(AndroidUtilities.dpf2(radiusDp))

    fun reset() {
        // Restarts the pulse cycle and the appear ramp; it does not undo disappear.
        start = SystemClock.elapsedRealtime()
    }

    fun disappear() {
        // A repeated call keeps the first start time, so the fade does not restart.
        if (disappearStart < 0) disappearStart = SystemClock.elapsedRealtime()
        invalidateSelf()
    }

    fun resetDisappear() {
        disappearStart = -1L
    }

    fun isDisappearing(): Boolean = disappearStart >= 0 && SystemClock.elapsedRealtime() - disappearStart < DISAPPEAR_MS

    fun isDisappeared(): Boolean = disappearStart >= 0 && SystemClock.elapsedRealtime() - disappearStart >= DISAPPEAR_MS

    override fun draw(canvas: Canvas) {
        if (isDisappeared()) return
        val b = bounds
        if (b.isEmpty) return
        val now = SystemClock.elapsedRealtime()
        var fade = 1f
        // A linear fade over 320 ms; for example, 160 ms after disappear gives 0.5.
        if (disappearStart >= 0) fade = 1f - (now - disappearStart) / DISAPPEAR_MS.toFloat()
        // With appearByGradient set, the drawable also fades in over the first 300 ms after start
        // or reset.
        if (appearByGradient) fade *= ((now - start) / 300f).coerceAtMost(1f)
        val pulse = (now - start) % 1200 / 1200f
        // A triangle wave: pulse 0.25 and 0.75 both give t 0.5, and pulse 0.5 gives 1.
        val t = if (pulse < .5f) pulse * 2 else 2 - pulse * 2
        rect.set(b)
        path.rewind()
        path.addRoundRect(rect, radii, Path.Direction.CW)
        paint.color = blend(color1, color2, t)
        // paint.alpha here is the blended colour's alpha; for example, 40 with fade 0.5 and alpha
        // 255 becomes 20.
        paint.alpha = (paint.alpha * fade * alpha / 255).toInt()
        canvas.drawPath(path, paint)
        // A period of half the width gives two light bands across the outline.
        strokePaint.shader = LinearGradient(0f, 0f, b.width() / 2f, 0f, intArrayOf(strokeColor1, strokeColor2, strokeColor1), null, Shader.TileMode.REPEAT)
        // Shifting by the width times pulse moves the bands across the full width once per cycle.
        matrix.setTranslate(b.left + b.width() * pulse, 0f)
        strokePaint.shader.setLocalMatrix(matrix)
        strokePaint.alpha = (255 * fade * alpha / 255).toInt()
        canvas.drawPath(path, strokePaint)
        invalidateSelf()
    }

    private fun blend(a: Int, b: Int, t: Float): Int {
        // Interpolates one 8-bit channel at bit offset s, alpha included; t 0 yields a and t 1
        // yields b.
        fun ch(s: Int) = ((a shr s and 0xff) + ((b shr s and 0xff) - (a shr s and 0xff)) * t).toInt() shl s
        return ch(24) or ch(16) or ch(8) or ch(0)
    }

    override fun setAlpha(alpha: Int) {
        // Stored for draw only, where it scales both paints.
        this.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        // Only the fill gets the filter; the outline is drawn without it.
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    private companion object {
        const val DISAPPEAR_MS = 320L
    }
}
