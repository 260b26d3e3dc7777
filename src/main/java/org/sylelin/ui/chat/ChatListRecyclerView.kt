package org.sylelin.ui.chat

import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF

/**
 * Chat-flavored recycler that draws background and foreground elements
 * behind / above the message cells.
 *
 * The overloads without a clip rect delegate with a null `RectF`.
 */
abstract class ChatListRecyclerView(
    context: Context,
    delegate: ThemeDelegate,
) : RecyclerListViewInternal(context, delegate) {

    abstract fun drawChatBackgroundElements(canvas: Canvas, drawingClipRect: RectF?)
    abstract fun drawChatForegroundElements(canvas: Canvas, drawingClipRect: RectF?)

    /**
     * Passing null means no clip rect is supplied; each subclass decides how it handles that case.
     */
    fun drawChatBackgroundElements(canvas: Canvas) = drawChatBackgroundElements(canvas, null)
    fun drawChatForegroundElements(canvas: Canvas) = drawChatForegroundElements(canvas, null)
}
