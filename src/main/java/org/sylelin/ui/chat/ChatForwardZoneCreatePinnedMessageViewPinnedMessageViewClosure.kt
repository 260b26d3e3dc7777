/*
 * The container for the pinned-message bar. A long press opens the host's pinned-messages list,
 * and the rest of that touch drags or finishes the host's preview fragment. onMeasure starts the
 * host's pending pinned animations once per request, and drawChild clips the line view and both
 * text views. lastY and startY carry the touch position between the listener and onTouchEvent.
 */
package org.sylelin.ui.chat

import android.content.Context
import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.UserObject

class ChatForwardZoneCreatePinnedMessageViewPinnedMessageViewClosure(
    context: Context,
    private val zone: ChatForwardZone
) : FrameLayout(context) {
    /**
     * lastY is the latest touch y, updated by every touch event. startY is the anchor that drag
     * distance is measured from.
     */
    var lastY: Float = 0f
    var startY: Float = 0f

    init {
        setOnLongClickListener {
            val user = zone.host.getCurrentUser()
            // The long press continues only on a non-tablet, and only when the chat is not a
            // thread or the user is a bot. In any other case it returns false, so the press is not
            // consumed.
            if (!(!AndroidUtilities.isTablet() && (!zone.host.isThreadChat || UserObject.isBot(user)))) return@setOnLongClickListener false
            // The drag anchor is taken from the last seen touch y.
            startY = lastY
            zone.host.openPinnedMessagesList(true)
            true
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        lastY = event.y
        if (event.action == MotionEvent.ACTION_UP) {
            zone.host.finishPreviewFragment()
        } else if (event.action == MotionEvent.ACTION_MOVE) {
            // diff is how far the finger has risen above the anchor. Downward travel moves the
            // anchor along with the finger. For example, with startY 100 and lastY 120, diff is
            // -20 and startY becomes 120, so only upward travel from the lowest point counts.
            val diff = startY - lastY
            zone.host.movePreviewFragment(diff)
            if (diff < 0) {
                startY = lastY
            }
        }
        // The event is still passed to FrameLayout whether or not the preview handled it.
        return super.onTouchEvent(event)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The pending sets start after super.onMeasure, once sizes are known. The flag is cleared
        // so each request starts them only once.
        if (zone.host.getSetPinnedTextTranslationX()) {
            if (zone.host.getPinnedNextAnimation() != null) {
                for (set in zone.host.getPinnedNextAnimation()!!) {
                    set?.start()
                }
            }
            zone.host.setSetPinnedTextTranslationX(false)
        }
    }

    override fun drawChild(canvas: Canvas, child: View, drawingTime: Long): Boolean {
        // The line view is clipped to the top dp(48). This save is matched by the restore after
        // drawing below.
        if (child === zone.host.getPinnedLineView()) {
            canvas.save()
            canvas.clipRect(0f, 0f, measuredWidth.toFloat(), AndroidUtilities.dp(48f).toFloat())
        }
        // Both pinned text views are clipped so they stop dp(38) short of the right edge. This
        // branch returns early with its own restore.
        if (zone.host.getPinnedMessageTextView() != null && (child === zone.host.getPinnedMessageTextView()?.get(
                0
            ) || child === zone.host.getPinnedMessageTextView()?.get(1))
        ) {
            canvas.save()
            canvas.clipRect(
                0f,
                0f,
                (measuredWidth.toFloat() - AndroidUtilities.dp(38f).toFloat()),
                measuredHeight.toFloat()
            )
            val result = super.drawChild(canvas, child, drawingTime)
            canvas.restore()
            return result
        }
        val result = super.drawChild(canvas, child, drawingTime)
        if (child === zone.host.getPinnedLineView()) {
            canvas.restore()
        }
        return result
    }
}
