package org.sylelin.modules.boosts

import android.graphics.Canvas
import android.view.MotionEvent
import org.sylelin.messenger.MessageObject
import org.sylelin.ui.ActionBar.Theme

/**
 * Port of the giveaway message cell: bind content, measure, draw into a canvas and handle
 * attach/detach and touch events.
 */
interface GiveawayCellPort {
    /** Binds the giveaway [message] and lays the cell out for [width]. */
    fun setMessageContent(message: MessageObject, width: Int, veilSlotCount: Int)

    /**
     * Valid only after setMessageContent has laid the cell out.
     */
    fun measuredHeight(): Int

    fun measuredWidth(): Int

    fun onAttachedToWindow()

    fun onDetachedFromWindow()

    /** Draws the cell into [canvas] at [top] using [resourcesProvider]. */
    fun draw(canvas: Canvas, top: Int, alpha: Float, resourcesProvider: Theme.ResourcesProvider?)

    /** Forwards touch handling to the cell; returns true when the event was handled. */
    fun checkMotionEvent(event: MotionEvent): Boolean

    fun setButtonPressed(pressed: Boolean)
}
