/*
 * Draws the "send as" button as a crossfade between an AvatarDrawable and a filled circle with a
 * cross. progress, from 0 to 1, sets both layers' alpha. The setProgress overloads default to
 * animating. Each call cancels the running animator, so the newest target always wins and starts
 * from the value now on screen.
 */
package org.sylelin.ui.Components

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.Theme

/**
 * The input bar's "send as" button: the avatar of the peer (or account) messages go out as. While
 * its popup is open ([setProgress] 1) the avatar turns into a close mark.
 */
class SenderSelectView(context: Context) : View(context) {

    private val avatar = AvatarDrawable()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var progress = 0f
    private var animator: ValueAnimator? = null

    fun setAvatar(user: TLRPC.User) {
        avatar.setInfo(user)
        invalidate()
    }

    fun setAvatar(chat: TLRPC.Chat) {
        avatar.setInfo(chat)
        invalidate()
    }

    fun setProgress(progress: Float) = setProgress(progress, true)

    fun setProgress(progress: Float, animate: Boolean) = setProgress(progress, animate, true)

    /** 0 the avatar, 1 the close mark; [animate] runs from the current value. */
    fun setProgress(progress: Float, animate: Boolean, cancelOnEnd: Boolean) {
        // Cancelling first stops an older animation from overwriting the new value.
        animator?.cancel()
        if (!animate) {
            this.progress = progress
            invalidate()
            return
        }
        // The animation takes 150ms from the currently drawn value to the target.
        animator = ValueAnimator.ofFloat(this.progress, progress).setDuration(150L).also {
            it.addUpdateListener { a ->
                this.progress = a.animatedValue as Float
                invalidate()
            }
            it.start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        // Both layers fill the square of the shorter side, anchored at the top-left.
        val size = minOf(width, height)
        avatar.setBounds(0, 0, size, size)
        // At progress 0.5, the avatar is drawn at alpha 127.
        avatar.alpha = ((1f - progress) * 255).toInt()
        avatar.draw(canvas)
        if (progress > 0f) {
            paint.color = Theme.getColor(Theme.key_chat_messagePanelSend)
            paint.alpha = (progress * 255).toInt()
            canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint)
            paint.color = Theme.getColor(Theme.key_chat_messagePanelBackground)
            paint.strokeWidth = AndroidUtilities.dp(2f).toFloat()
            // The cross spans the middle half. On a 40px view, both strokes run from 10 to 30.
            val d = size / 4f
            canvas.drawLine(d, d, size - d, size - d, paint)
            canvas.drawLine(size - d, d, d, size - d, paint)
        }
    }
}
