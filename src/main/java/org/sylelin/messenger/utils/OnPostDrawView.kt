/*
 * Batches requests into one callback per draw: callers OR flags in and invalidate, and onDraw
 * passes the accumulated flags on after drawing.
 */
package org.sylelin.messenger.utils

import android.content.Context
import android.graphics.Canvas
import android.view.View

/**
 * An empty view that collects invalidation flags and hands them to [onPostDraw] after its next draw,
 * so work that depends on the frame runs once per frame.
 */
class OnPostDrawView(context: Context, private val onPostDraw: (Int) -> Unit) : View(context) {
    private var pendingFlags = 0

    /** Adds [flags] to the pending ones and asks for a draw. */
    fun invalidate(flags: Int) {
        // E.g. invalidate(1) and then invalidate(4) before the next frame deliver 5 once.
        pendingFlags = pendingFlags or flags
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val flags = pendingFlags
        // Reset before the callback runs, so any flags the callback adds count for the following
        // frame.
        pendingFlags = 0
        if (flags != 0) onPostDraw(flags)
    }
}
