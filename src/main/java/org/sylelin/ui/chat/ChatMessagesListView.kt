/*
 * Draws the message list with placeholder bubbles beneath its rows and turns a mostly leftward
 * drag on a row into a reply. Interception records the down point and asks the host whether the
 * row under it can be answered. onTouchEvent then moves the row and decides on release. The swipe
 * state (sliding view, maybe-start and started flags) lives in the host, so the host sees the same
 * gesture the list does. Only the start point, touch slop and reply distance are kept here.
 */
package org.sylelin.ui.chat

import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.view.MotionEvent
import android.view.ViewConfiguration
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.ui.ActionBar.Theme

/**
 * The chat's message list as [ChatListSetupZone] builds it. While the first page loads it draws
 * skeleton bubbles ([MessageSkeleton]); a row dragged to the left far enough answers its message
 * (swipe to reply), as [host] allows it.
 */
class ChatMessagesListView(
    context: Context,
    private val host: ChatListViewHost,
    delegate: ThemeDelegate,
) : ChatListRecyclerView(context, delegate) {

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    /**
     * A release after 64dp or more of leftward travel sends the reply. The drag itself is clamped
     * at 1.5 times that, 96dp.
     */
    private val replyDistance = AndroidUtilities.dp(64f)
    private var startX = 0f
    private var startY = 0f
    private val rect = RectF()

    /**
     * Background elements draw before the rows and foreground elements after them, so skeletons
     * sit beneath any message cell.
     */
    override fun dispatchDraw(canvas: Canvas) {
        drawChatBackgroundElements(canvas)
        super.dispatchDraw(canvas)
        drawChatForegroundElements(canvas)
    }

    /** The skeletons, from the bottom up, until the list's height is filled (or they fade once messages are there). */
    override fun drawChatBackgroundElements(canvas: Canvas, drawingClipRect: RectF?) {
        val skeletons = host.messageSkeletons ?: return
        // When skeletons should not show, the list is emptied once and the count set to 0, so the
        // next showing starts with new entries.
        if (!host.isSkeletonVisible()) {
            if (skeletons.isNotEmpty()) {
                skeletons.clear()
                host.setLastSkeletonCount(0)
            }
            return
        }
        val paint = host.getSkeletonPaint() ?: return
        paint.color = Theme.multAlpha(host.getThemedColor(Theme.key_chat_inBubble), host.skeletonSaturation())
        val gap = AndroidUtilities.dp(8f)
        var bottom = (height - paddingBottom).toFloat()
        var index = 0
        // Skeletons stack upward with an 8dp gap until the next bottom is at or above the top
        // padding. Missing entries are created on demand and kept for the next frame, and every
        // third index (1, 4, 7) gets true.
        while (bottom > paddingTop) {
            if (index >= skeletons.size) skeletons.add(host.getNewSkeleton(index % 3 == 1))
            val skeleton = skeletons[index++] ?: continue
            // Outgoing skeletons sit against the right edge and others against the left, each 8dp
            // in.
            val left = if (skeleton.outgoing) (width - gap - skeleton.width).toFloat() else gap.toFloat()
            rect.set(left, bottom - skeleton.height, left + skeleton.width, bottom)
            canvas.drawRoundRect(rect, AndroidUtilities.dp(16f).toFloat(), AndroidUtilities.dp(16f).toFloat(), paint)
            bottom -= skeleton.height + gap
        }
        // Records how many skeletons were drawn and how many messages were loaded at that time.
        host.setLastSkeletonCount(index)
        host.setLastSkeletonMessageCount(host.getMessages()?.size ?: 0)
    }

    override fun drawChatForegroundElements(canvas: Canvas, drawingClipRect: RectF?) {}

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        if (e.actionMasked == MotionEvent.ACTION_DOWN) {
            startX = e.x
            startY = e.y
            val child = findChildViewUnder(e.x, e.y)
            host.setSlidingView(child)
            host.setMaybeStartTrackingSlidingView(child != null && canReplyTo(child))
            // Each new touch clears the started flag, so a swipe never carries over from an
            // earlier gesture.
            host.setStartedTrackingSlidingView(false)
        } else if (startTracking(e)) {
            return true
        }
        return super.onInterceptTouchEvent(e)
    }

    /** A move mostly to the left past the touch slop, on a row that may be answered, starts the swipe. */
    private fun startTracking(e: MotionEvent): Boolean {
        if (e.actionMasked != MotionEvent.ACTION_MOVE || !host.maybeStartTrackingSlidingView || host.startedTrackingSlidingView) return false
        val dx = startX - e.x
        // Example with a 16px slop: 40px left and 15px down starts the swipe (40 > 16 and 40 >
        // 30). 40px left and 25px down does not (40 ≤ 50).
        if (dx <= touchSlop || dx <= 2 * Math.abs(e.y - startY)) return false
        host.setStartedTrackingSlidingView(true)
        // This stops ancestors from intercepting, so a parent's gesture cannot take over in
        // mid-swipe.
        parent?.requestDisallowInterceptTouchEvent(true)
        return true
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        // Touches that are not part of a swipe, and do not start one now, go to RecyclerView's
        // normal scrolling.
        if (!host.startedTrackingSlidingView && !startTracking(e)) return super.onTouchEvent(e)
        when (e.actionMasked) {
            // The offset is minus the leftward drag, capped at 96dp and floored at 0, so dragging
            // back right past the start leaves the row in place.
            MotionEvent.ACTION_MOVE -> host.slidingViewSetOffset(-Math.max(0f, Math.min(startX - e.x, replyDistance * 1.5f)))
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val message = host.slidingMessageObject
                if (e.actionMasked == MotionEvent.ACTION_UP && -host.slidingViewGetOffsetX() >= replyDistance && message != null) {
                    host.showFieldPanelForReply(message)
                }
                // Up and cancel both snap the row back and clear all swipe state, but only an up
                // can send the reply.
                host.slidingViewSetOffset(0f)
                host.setStartedTrackingSlidingView(false)
                host.setMaybeStartTrackingSlidingView(false)
                host.setSlidingView(null)
            }
        }
        return true
    }

    /** A sent message may be answered, where the chat takes messages and no selection or text selection is open. */
    private fun canReplyTo(child: android.view.View): Boolean {
        // Sets the sliding view as a side effect, because slidingMessageObject is read from it.
        host.setSlidingView(child)
        val message = host.slidingMessageObject ?: return false
        // Only positive ids qualify, and nothing may be selected in slot 0 of the selection
        // arrays.
        return message.id > 0 && host.selectedMessagesIds[0].size() == 0 && !host.hasTextSelection() && host.canSendMessageToTopic(message)
    }
}
