/*
 * Keeps the state of a circular media button and paints it on demand: the owner sets the rect,
 * colours, icon and progress, then calls draw from its own onDraw. setPressed, setIcon and
 * setProgress invalidate the parent so a redraw follows. The rect, radius and colour setters do
 * not, so the owner redraws after them. Colours come either from theme keys looked up on every
 * draw or from fixed values, whichever was set last.
 */
package org.sylelin.ui.Components

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.view.View
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.ui.ActionBar.Theme

/**
 * The round media button drawn by a cell: a filled circle with an icon (0 play, 1 pause, 2 download,
 * 3 cancel, 4 none, others a dot) and, while loading, an arc for the progress. It draws into the
 * [parent] view's canvas at the rect given by [setProgressRect].
 */
class RadialProgress2 @JvmOverloads constructor(
    private var parent: View? = null,
    private var resourcesProvider: Theme.ResourcesProvider? = null,
) {
    private val rect = RectF()
    private val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val iconPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeCap = Paint.Cap.ROUND; strokeWidth = AndroidUtilities.dp(2f).toFloat() }
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE; strokeCap = Paint.Cap.ROUND; strokeWidth = AndroidUtilities.dp(2f).toFloat()
    }
    private val path = Path()
    /**
     * 0 means the radius is taken as half the rect's width at draw time.
     */
    private var circleRadius = 0
    /**
     * Starts at 4, which draws no icon and, with no progress showing, no circle either.
     */
    private var icon = 4
    private var progressVisible = false
    private var progress = 0f
    /**
     * -1 marks "no theme key"; draw then uses circleColor and iconColor.
     */
    private var circleColorKey = -1
    private var circlePressedColorKey = -1
    private var iconColorKey = -1
    private var iconPressedColorKey = -1
    /**
     * Semi-transparent black and opaque white until setColors or theme keys replace them.
     */
    private var circleColor = 0x66000000
    private var iconColor = 0xffffffff.toInt()
    private var pressed = false

    fun setParent(parent: View?) {
        this.parent = parent
    }

    fun setResourcesProvider(resourcesProvider: Theme.ResourcesProvider?) {
        this.resourcesProvider = resourcesProvider
    }

    fun setProgressRect(left: Int, top: Int, right: Int, bottom: Int) {
        rect.set(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat())
    }

    fun setProgressRect(left: Float, top: Float, right: Float, bottom: Float) {
        rect.set(left, top, right, bottom)
    }

    fun setCircleRadius(radius: Int) {
        circleRadius = radius
    }

    /** Colours from theme keys, read each draw. */
    fun setColorKeys(circleKey: Int, circlePressedKey: Int, iconKey: Int, iconPressedKey: Int) {
        circleColorKey = circleKey; circlePressedColorKey = circlePressedKey; iconColorKey = iconKey; iconPressedColorKey = iconPressedKey
    }

    /** Fixed colours; clears the theme keys. */
    fun setColors(circle: Int, circlePressed: Int, iconColor: Int, iconPressed: Int) {
        circleColorKey = -1; circlePressedColorKey = -1; iconColorKey = -1; iconPressedColorKey = -1
        circleColor = if (pressed) circlePressed else circle
        this.iconColor = if (pressed) iconPressed else iconColor
    }

    fun setProgressColor(color: Int) {
        progressPaint.color = color
    }

    fun setPressed(pressed: Boolean) {
        this.pressed = pressed
        parent?.invalidate()
    }

    fun getIcon(): Int = icon

    /** Sets the icon; [progressVisible] shows the progress arc around it. */
    fun setIcon(icon: Int, progressVisible: Boolean, animated: Boolean) {
        this.icon = icon
        this.progressVisible = progressVisible
        parent?.invalidate()
    }

    fun setProgress(progress: Float, animated: Boolean) {
        // Clamped to 0 through 1, so the arc never sweeps more than one full turn.
        this.progress = progress.coerceIn(0f, 1f)
        parent?.invalidate()
    }

    fun getProgress(): Float = progress

    fun draw(canvas: Canvas) {
        // Nothing is drawn until a non-empty rect has been set.
        if (rect.isEmpty) return
        val cx = rect.centerX()
        val cy = rect.centerY()
        // A positive circleRadius wins; otherwise a 48px-wide rect gives r 24.
        val r = if (circleRadius > 0) circleRadius.toFloat() else rect.width() / 2f
        circlePaint.color = if (circleColorKey >= 0) Theme.getColor(if (pressed) circlePressedColorKey else circleColorKey, resourcesProvider) else circleColor
        val ic = if (iconColorKey >= 0) Theme.getColor(if (pressed) iconPressedColorKey else iconColorKey, resourcesProvider) else iconColor
        // The circle is skipped only when there is no icon and no progress arc.
        if (icon != 4 || progressVisible) canvas.drawCircle(cx, cy, r, circlePaint)
        iconPaint.color = ic
        // Icon size scales with the radius: r 24 gives s 9.6, so the play triangle is 19.2px tall.
        val s = r * 0.4f
        when (icon) {
            0 -> {
                // The triangle's back edge is at cx - 0.7s and its tip at cx + s.
                path.rewind(); path.moveTo(cx - s * 0.7f, cy - s); path.lineTo(cx + s, cy); path.lineTo(cx - s * 0.7f, cy + s); path.close()
                iconPaint.style = Paint.Style.FILL; canvas.drawPath(path, iconPaint)
            }
            1 -> {
                iconPaint.style = Paint.Style.FILL
                canvas.drawRect(cx - s * 0.8f, cy - s, cx - s * 0.25f, cy + s, iconPaint)
                canvas.drawRect(cx + s * 0.25f, cy - s, cx + s * 0.8f, cy + s, iconPaint)
            }
            2 -> {
                iconPaint.style = Paint.Style.STROKE
                canvas.drawLine(cx, cy - s, cx, cy + s, iconPaint)
                // A vertical stem plus two strokes meeting at its bottom end form a downward
                // arrow.
                canvas.drawLine(cx - s * 0.6f, cy + s * 0.4f, cx, cy + s, iconPaint)
                canvas.drawLine(cx + s * 0.6f, cy + s * 0.4f, cx, cy + s, iconPaint)
            }
            3 -> {
                iconPaint.style = Paint.Style.STROKE
                // Two diagonals of a square 1.4s wide form a cross.
                canvas.drawLine(cx - s * 0.7f, cy - s * 0.7f, cx + s * 0.7f, cy + s * 0.7f, iconPaint)
                canvas.drawLine(cx - s * 0.7f, cy + s * 0.7f, cx + s * 0.7f, cy - s * 0.7f, iconPaint)
            }
            4 -> {}
            else -> { iconPaint.style = Paint.Style.FILL; canvas.drawCircle(cx, cy, s * 0.4f, iconPaint) }
        }
        if (progressVisible) {
            val inset = AndroidUtilities.dp(4f).toFloat()
            // The arc sits 4dp inside the circle's edge.
            val arc = RectF(cx - r + inset, cy - r + inset, cx + r - inset, cy + r - inset)
            // The arc starts at the top (-90 degrees) and sweeps clockwise. Progress below 0.02
            // still shows a 7.2 degree sliver, and 0.5 gives 180 degrees.
            canvas.drawArc(arc, -90f, 360f * progress.coerceAtLeast(0.02f), false, progressPaint)
        }
    }
}
