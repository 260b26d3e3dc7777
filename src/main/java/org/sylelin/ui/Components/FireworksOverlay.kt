/*
 * Draws a one-off confetti burst. start fills a list with sixty pieces at random spots just above
 * the top edge and stamps the start time. Each onDraw moves every piece by the time since the
 * previous frame, paints it and asks for the next frame. The burst ends itself on the first frame
 * drawn after DURATION_MS, clearing both the list and the start stamp that isStarted reads.
 */
package org.sylelin.ui.Components

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.SystemClock
import android.view.View
import org.sylelin.messenger.AndroidUtilities
import kotlin.random.Random

/** Confetti over a screen: [start] throws a burst of coloured pieces that fall and fade in about two seconds. */
open class FireworksOverlay(context: Context) : View(context) {
    /**
     * One confetti piece: x and y are its top-left corner in pixels, and vx and vy are its speed
     * in pixels per second. vy grows each frame as the piece falls.
     */
    private class Piece(var x: Float, var y: Float, val vx: Float, var vy: Float, val color: Int, val size: Float)

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val pieces = ArrayList<Piece>()
    private var started = 0L
    private var last = 0L

    fun isStarted(): Boolean = started != 0L

    fun start() {
        pieces.clear()
        // A zero width before layout is raised to 1, so every piece then starts at x 0.
        val w = width.coerceAtLeast(1).toFloat()
        repeat(60) {
            pieces += Piece(
                Random.nextFloat() * w, -AndroidUtilities.dp(10f).toFloat(),
                (Random.nextFloat() - .5f) * AndroidUtilities.dp(60f), Random.nextFloat() * AndroidUtilities.dp(200f),
                COLORS[it % COLORS.size], AndroidUtilities.dp(4f + Random.nextFloat() * 4f).toFloat(),
            )
        }
        // The start stamp doubles as the "running" flag, and last is reset so the first frame
        // moves nothing.
        started = SystemClock.elapsedRealtime()
        last = started
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (started == 0L) return
        val now = SystemClock.elapsedRealtime()
        // Motion uses seconds since the last frame, so the fall follows real time whatever the
        // frame rate.
        val dt = (now - last) / 1000f
        last = now
        val age = now - started
        if (age > DURATION_MS) {
            started = 0L
            pieces.clear()
            return
        }
        paint.alpha = 255
        for (p in pieces) {
            // Gravity of 400dp per second squared, added to a starting downward speed of up to
            // 200dp per second.
            p.vy += AndroidUtilities.dp(400f) * dt
            p.x += p.vx * dt
            p.y += p.vy * dt
            paint.color = p.color
            // Set after the colour, because setting a colour also replaces the alpha. The fade is
            // linear in age: 1100 ms into 2200 gives 127.
            paint.alpha = (255 * (1f - age / DURATION_MS.toFloat())).toInt()
            // Each piece is a rectangle half as tall as it is wide.
            canvas.drawRect(p.x, p.y, p.x + p.size, p.y + p.size / 2, paint)
        }
        invalidate()
    }

    private companion object {
        const val DURATION_MS = 2200L
        val COLORS = intArrayOf(0xff2cbcf8.toInt(), 0xfff95b5b.toInt(), 0xff59d25b.toInt(), 0xfffcc419.toInt(), 0xffa566f5.toInt())
    }
}
