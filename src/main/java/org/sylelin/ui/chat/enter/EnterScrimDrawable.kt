/*
 * Draws a translucent band over the chat above the input bar, using the colour of
 * [Theme.key_chat_messagePanelShadow]. Its opacity follows the sticker panel's expansion, read
 * from the host on every draw. Nothing is drawn at zero progress.
 */
package org.sylelin.ui.chat.enter

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Components.ChatActivityEnterView

/**
 * The chat window's foreground while the sticker panel is dragged open: the chat above the input bar
 * darkens with [ChatActivityEnterView.stickersExpansionProgress] (up to half the scrim colour).
 */
class EnterScrimDrawable(private val host: ChatActivityEnterView) : Drawable() {
    /**
     * One paint is reused for every frame; its colour and alpha are set again on each draw.
     */
    private val paint = Paint()

    override fun draw(canvas: Canvas) {
        // Clamping keeps overshoot in the expansion value from pushing the alpha outside 0..128.
        val progress = host.stickersExpansionProgress.coerceIn(0f, 1f)
        if (progress <= 0f) return
        paint.color = Theme.getColor(Theme.key_chat_messagePanelShadow, host.resourcesProvider)
        // Set after the colour, because setting an ARGB colour also replaces the alpha. Progress
        // 0.5 gives alpha 64; progress 1 gives 128.
        paint.alpha = (progress * 128).toInt()
        // Down to the top of the input bar, wherever it is moved by the drag.
        val bottom = host.y
        // Spans the drawable's full width from the top edge down to the input bar.
        canvas.drawRect(0f, 0f, bounds.width().toFloat(), bottom, paint)
    }

    override fun setAlpha(alpha: Int) {
        // Overwritten by the next draw, which always sets the alpha from the progress.
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    /**
     * Reported as translucent, since the band is partly see-through and never covers the whole
     * bounds.
     */
    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSPARENT
}
