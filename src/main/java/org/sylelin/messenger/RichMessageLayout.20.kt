package org.sylelin.messenger

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.text.Layout
import android.text.TextUtils
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.widget.OverScroller
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import org.sylelin.tgnet.tl.TL_iv
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Cells.ChatMessageCell
import org.sylelin.ui.Components.CubicBezierInterpolator
import org.sylelin.ui.Components.TableLayout

/**
 * Rendering and touch handling for rich message blocks.
 */
open class RichMessageLayout {

    @JvmField var view: View? = null
    private var cell: ChatMessageCell? = null

    @JvmField var padLeft = 0
    @JvmField var padRight = 0
    @JvmField var maxWidth = 0

    open class RichPullquoteBlock : RichTextWithAuthorBlock {

        constructor(root: RichMessageLayout,
                    rect: Rect,
                    index: Int,
                    authorText: CharSequence?,
                    text: CharSequence?) :
                super(root, rect, index, authorText, text, Layout.Alignment.ALIGN_CENTER)
    }

    open class RichQuoteBlock : RichTextWithAuthorBlock {
        constructor(root: RichMessageLayout, rect: Rect, index: Int, authorText: CharSequence?, text: CharSequence?) :
            super(root, rect, index, authorText, text, Layout.Alignment.ALIGN_NORMAL)
    }

    open class RichSlideshowBlock(
        root: RichMessageLayout,
        rect: Rect,
        index: Int,
        @JvmField val block: TL_iv.pageBlockSlideshow,
        @JvmField val first: Boolean
    ) : RichBlock(root, rect, index) {

        @JvmField val cells = ArrayList<MediaCell>()
        private var currentPage = 0
        private var pageOffset = 0f
        private var slideWidth = 0
        private var slideHeight = 0
        private var dotsHeight = 0
        private var touchSlop = 0

        private val clipPath = Path()

        init {
            for (i in 0 until block.items.size) {
                val mediaCell = MediaCell.forPageBlock(root, block.items[i])
                if (mediaCell != null) {
                    cells.add(mediaCell)
                }
            }
            layoutCells()
        }

        private fun layoutCells() {
            // With no cells the block has zero size, and drawing and accessibility return early.
            if (cells.isEmpty()) {
                slideWidth = 0
                slideHeight = 0
                return
            }
            slideWidth = maxWidth
            // A sane height for the tile: the media's average aspect,
            // with a lower bound so very tall items stay usable.
            var avgAspect = 0f
            for (cell in cells) {
                avgAspect += cell.aspectRatio.let { if (it <= 0f) 1f else it }
            }
            avgAspect /= cells.size
            // Unknown or non-positive aspects count as square. The 0.5 floor keeps the height at
            // most twice the width. For example, width 600 with an average aspect of 0.3 gives
            // height 1200, before the screen cap below.
            val clamped = max(0.5f, avgAspect)
            slideHeight = (slideWidth / clamped).toInt()
            val screen = AndroidUtilities.displaySize
            // The cap is 55% of the longer screen side, so 1920 gives 1056.
            val maxHeight = (max(screen.x, screen.y) * 0.55f).toInt()
            if (slideHeight > maxHeight) slideHeight = maxHeight
            dotsHeight = 0
            for (cell in cells) {
                cell.setRect(0, 0, slideWidth, slideHeight)
            }
        }

        override fun onDraw(canvas: Canvas) {
            if (cells.isEmpty()) return
            if (mediaBgPaint == null) {
                val paint = Paint(Paint.ANTI_ALIAS_FLAG)
                paint.color = 0x0f000000
                mediaBgPaint = paint
            }
            // Inside a quote the slideshow gets its own rounded frame;
            // otherwise it extends into the bubble padding.
            val inGroup = isInQuote()
            val indentPx = if (inGroup) 0 else AndroidUtilities.dp(2f)
            val leftExtend = if (inGroup) 0 else root.padLeft - indentPx
            val rightExtend = if (inGroup) 0 else root.padRight - indentPx
            val tileMinX = -leftExtend
            // tileWidth covers the slide plus the bubble padding on both sides, minus a 2dp inset.
            // Inside a quote it equals slideWidth.
            val tileWidth = leftExtend + slideWidth + rightExtend
            canvas.save()
            var clipTopLeft = 0
            var clipTopRight = 0
            var clipBottomRight = 0
            var clipBottomLeft = 0
            if (inGroup) {
                val radius = AndroidUtilities.dp(8f)
                clipPath.rewind()
                clipPath.addRoundRect(0f, 0f, slideWidth.toFloat(), slideHeight.toFloat(), radius.toFloat(), radius.toFloat(), Path.Direction.CW)
                canvas.clipPath(clipPath)
                clipTopLeft = radius
                clipTopRight = radius
                clipBottomRight = radius
                clipBottomLeft = radius
            } else if (first) {
                val r = SharedConfig.bubbleRadius
                // The clip sits 2dp inside the bubble radius whenever that radius is above 2.
                val outer = AndroidUtilities.dp((if (r > 2) r - 2 else r).toFloat())
                val small = min(AndroidUtilities.dp(3f), outer)
                // The top corner on the side pinned to the previous bubble, or any top corner
                // under a name header, gets the small 3dp radius.
                clipTopLeft = if (!root.isOut && root.isPinnedTop || root.hasNameOffset()) small else outer
                clipTopRight = if (root.isOut && root.isPinnedTop || root.hasNameOffset()) small else outer
                clipBottomRight = small
                clipBottomLeft = small
                val corners = floatArrayOf(
                    clipTopLeft.toFloat(), clipTopLeft.toFloat(),
                    clipTopRight.toFloat(), clipTopRight.toFloat(),
                    clipBottomRight.toFloat(), clipBottomRight.toFloat(),
                    clipBottomLeft.toFloat(), clipBottomLeft.toFloat()
                )
                clipPath.rewind()
                clipPath.addRoundRect(
                    -leftExtend.toFloat(), 0f,
                    (slideWidth + rightExtend).toFloat(), slideHeight.toFloat(),
                    corners, Path.Direction.CW
                )
                canvas.clipPath(clipPath)
            } else {
                // Later slideshows in the bubble are clipped by a plain rectangle, with no rounded
                // corners.
                canvas.clipRect(-leftExtend, 0, root.minWidth + rightExtend, slideHeight)
            }
            // Boundary feedback: dragging past the first/last tile reveals
            // a theme tone behind it until the spring-back settles the page.
            if (currentPage == 0 && pageOffset < 0f || currentPage == cells.size - 1 && pageOffset > 0f) {
                val key = if (root.isOut) Theme.key_chat_outReplyNameText else Theme.key_chat_inReplyNameText
                canvas.drawColor(Theme.multAlpha(root.getThemedColor(key), 0.2f))
            }
            // Three tiles max: the current page and its neighbours.
            val shift = -pageOffset * tileWidth
            for (i in currentPage - 1..currentPage + 1) {
                if (i < 0 || i >= cells.size) continue
                val mediaCell = cells[i]
                canvas.save()
                canvas.translate(shift + (i - currentPage) * tileWidth, 0f)
                // Only the outermost tiles take the frame's corner radii.
                mediaCell.imageReceiver.setRoundRadius(if (i == 0) clipTopLeft else 0, if (i == cells.size - 1) clipTopRight else 0,
                    if (i == cells.size - 1) clipBottomRight else 0, if (i == 0) clipBottomLeft else 0)
                mediaCell.blurImageReceiver.setRoundRadius(if (i == 0) clipTopLeft else 0, if (i == cells.size - 1) clipTopRight else 0,
                    if (i == cells.size - 1) clipBottomRight else 0, if (i == 0) clipBottomLeft else 0)
                mediaCell.imageReceiver.setImageCoords(tileMinX.toFloat(), 0f, tileWidth.toFloat(), slideHeight.toFloat())
                // The tinted background shows behind a tile until its bitmap is loaded and fully
                // faded in.
                if (!mediaCell.imageReceiver.hasBitmapImage() || mediaCell.imageReceiver.getCurrentAlpha() != 1f) {
                    canvas.drawRect(tileMinX.toFloat(), 0f, (tileWidth + rightExtend).toFloat(), slideHeight.toFloat(), mediaBgPaint!!)
                }
                mediaCell.draw(canvas)
                canvas.restore()
            }
            canvas.restore()
            // Page dots: white circles with a soft shadow. When the strip
            // doesn't fit, it scrolls along with the current page.
            val count = cells.size
            if (count > 1) {
                if (slideDotPaint == null) {
                    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
                    paint.color = 0xFFFFFFFF.toInt()
                    paint.setShadowLayer(AndroidUtilities.dpf2(3f), 0f, AndroidUtilities.dpf2(1f), 0x80000000.toInt())
                    slideDotPaint = paint
                }
                val dotY = slideHeight - AndroidUtilities.dp(23f).toFloat() + AndroidUtilities.dp(5f).toFloat()
                val dotSpacing = AndroidUtilities.dp(13f)
                // Each dot takes 7dp with 6dp gaps plus 4dp slack; dotSpacing of 13dp is one dot
                // plus one gap. For example, five dots take 35 + 24 + 4 = 63dp.
                val stripWidth = AndroidUtilities.dp(7f) * count + (count - 1) * AndroidUtilities.dp(6f) + AndroidUtilities.dp(4f)
                val displaySlot = currentPage + pageOffset
                val dotsStartX = if (stripWidth < tileWidth) {
                    (tileWidth - stripWidth) / 2f
                } else {
                    val edge = AndroidUtilities.dp(4f).toFloat()
                    // visibleCount is how many dot spacings fit in half the tile, after 8dp of
                    // margins. The strip start follows displaySlot and is bounded by 0 and count -
                    // 2·visibleCount - 1, so it never scrolls past its ends.
                    val visibleCount = (tileWidth - AndroidUtilities.dp(8f)) / 2 / dotSpacing
                    val startPage = Utilities.clamp(displaySlot - visibleCount, max(0, count - (visibleCount shl 1) - 1).toFloat(), 0f)
                    edge - startPage * dotSpacing
                }
                canvas.save()
                canvas.clipRect(0, slideHeight - AndroidUtilities.dp(23f), tileWidth, slideHeight)
                for (i in 0 until count) {
                    // Dots near the current position grow and brighten.
                    val t = max(0f, 1f - abs(i - displaySlot))
                    val radius = AndroidUtilities.dp(2f) + AndroidUtilities.dp(1f) * t
                    slideDotPaint!!.alpha = (160f + 95f * t).toInt()
                    canvas.drawCircle(AndroidUtilities.dp(4f) + dotsStartX + dotSpacing * i, dotY, radius, slideDotPaint!!)
                }
                canvas.restore()
            }
        }

        override fun getBlockAccessibilityElementCount(): Int {
            // The whole slideshow is a single accessibility element that reads the visible page.
            return if (cells.isEmpty()) 0 else 1
        }

        override fun getBlockAccessibilityElementText(index: Int): CharSequence? {
            if (cells.isEmpty()) return null
            // If currentPage is out of range, the page read aloud is clamped into the list.
            val pos = max(0, min(currentPage, cells.size - 1))
            return TextUtils.concat(cells[pos].getAccessibilityText(), ", ",
                LocaleController.formatString(R.string.Of, pos + 1, cells.size))
        }

        override fun getBlockAccessibilityElementBounds(index: Int, rect: Rect) {
            val startX = padding.left
            val startY = currY.toInt() + padding.top
            rect.set(startX, startY, startX + slideWidth, startY + slideHeight)
        }

        override fun onBlockAccessibilityElementClick(index: Int, view: View): Boolean {
            if (cells.isEmpty()) return false
            val pos = max(0, min(currentPage, cells.size - 1))
            return cells[pos].onAccessibilityClick(view)
        }

        override fun onTouchEvent(event: MotionEvent): Boolean {
            val action = event.actionMasked
            // Work in block-local coordinates; restored in finally.
            event.offsetLocation(-padding.left.toFloat(), -padding.top.toFloat())
            try {
                when (action) {
                    MotionEvent.ACTION_DOWN -> {
                        val view = this.view
                        // touchSlop equal to 0 marks the ViewConfiguration values as not yet
                        // loaded. This needs an attached view; until then the slop and fling
                        // limits stay 0.
                        if (touchSlop == 0 && view != null) {
                            val vc = ViewConfiguration.get(view.getContext())
                            touchSlop = vc.scaledTouchSlop
                            minFlingVelocity = vc.scaledMinimumFlingVelocity
                            maxFlingVelocity = vc.scaledMaximumFlingVelocity
                        }
                        downX = event.x
                        downY = event.y
                        dragging = false
                        verticalDragging = false
                        var tracker = velocityTracker
                        if (tracker == null) {
                            tracker = VelocityTracker.obtain()
                            velocityTracker = tracker
                        } else {
                            tracker.clear()
                        }
                        tracker.addMovement(event)
                        // The parent is kept from intercepting from the first touch, so a
                        // horizontal drag is not taken as a list scroll. Every exit path below,
                        // and detach, releases it again.
                        requestDisallowParentIntercept(true)
                        // Grabbing the page mid-settle, like a list mid-fling.
                        settleAnimator?.let {
                            it.cancel()
                            settleAnimator = null
                        }
                        // The current page gets the stream too.
                        if (currentPage in 0 until cells.size) {
                            cells[currentPage].onTouchEvent(event, view)
                        }
                        return true
                    }
                    MotionEvent.ACTION_MOVE -> {
                        // Once vertical, the rest of the gesture is left to the parent.
                        if (verticalDragging) return true
                        // Stream the gesture to the velocity tracker as it
                        // flows, so ACTION_UP needs only to read the
                        // velocity.
                        velocityTracker?.addMovement(event)
                        val dx = event.x - downX
                        val dy = event.y - downY
                        // The vertical test runs before the horizontal one and only while not
                        // dragging, so once a horizontal drag starts it keeps the gesture until
                        // release.
                        if (!dragging && abs(dy) > touchSlop && abs(dy) > abs(dx)) {
                            // Vertical pan: the slideshow steps aside — stop
                            // the live cell from reacting to the drag.
                            verticalDragging = true
                            if (currentPage in 0 until cells.size) {
                                val cancelEvent = MotionEvent.obtain(event)
                                cancelEvent.action = MotionEvent.ACTION_CANCEL
                                cells[currentPage].onTouchEvent(cancelEvent, view)
                                cancelEvent.recycle()
                            }
                            // Let the parent intercept the vertical scroll.
                            requestDisallowParentIntercept(false)
                            return true
                        }
                        if (!dragging && abs(dx) > touchSlop && abs(dx) > abs(dy)) {
                            dragging = true
                            // Tap suppression for the cell currently under
                            // the finger.
                            if (currentPage in cells.indices) {
                                val cancelEvent = MotionEvent.obtain(event)
                                cancelEvent.action = MotionEvent.ACTION_CANCEL
                                cells[currentPage].onTouchEvent(cancelEvent, view)
                                cancelEvent.recycle()
                            }
                        }
                        if (dragging) {
                            // A left drag gives a positive offset, towards the next page. With
                            // slideWidth 600, a 150 px drag gives 0.25. Past either end the pull
                            // is scaled to 30%, which gives the rubber-band feel.
                            var offset = -dx / slideWidth.toFloat()
                            if (currentPage == 0 && offset < 0f || currentPage == cells.size - 1 && offset > 0f) {
                                offset *= 0.3f
                            }
                            pageOffset = offset
                            view?.invalidate()
                            return true
                        } else if (currentPage in 0 until cells.size) {
                            // Still deciding the direction: the current page
                            // keeps receiving moves.
                            return cells[currentPage].onTouchEvent(event, view)
                        }
                        return false
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        val gestureVertical = verticalDragging
                        verticalDragging = false
                        val tracker = velocityTracker
                        var xVel = 0f
                        // Velocity is read only on ACTION_UP of a gesture that did not turn
                        // vertical. A cancel settles on the offset alone. The units are px per
                        // second, capped at the system's maximum fling.
                        if (!gestureVertical && action == MotionEvent.ACTION_UP && tracker != null) {
                            tracker.addMovement(event)
                            tracker.computeCurrentVelocity(1000, maxFlingVelocity.toFloat())
                            val vx = tracker.xVelocity
                            val vy = tracker.yVelocity
                            // A fling counts only when it is at least the minimum fling speed and
                            // mostly horizontal.
                            if (abs(vx) >= minFlingVelocity && abs(vx) > abs(vy)) xVel = vx
                        }
                        if (tracker != null) {
                            tracker.recycle()
                            velocityTracker = null
                        }
                        // Release the parent intercept claimed on ACTION_DOWN.
                        requestDisallowParentIntercept(false)
                        // A vertical gesture leaves pageOffset untouched, because no horizontal
                        // drag ever started.
                        if (gestureVertical) return true
                        if (dragging) {
                            dragging = false
                            settle(xVel)
                            return true
                        }
                        // A gesture that never became a drag is a tap, so the release goes to the
                        // current cell.
                        if (currentPage in cells.indices) {
                            return cells[currentPage].onTouchEvent(event, view)
                        }
                        return false
                    }
                }
                return false
            } finally {
                // Restore the caller's coordinates.
                event.offsetLocation(padding.left.toFloat(), padding.top.toFloat())
            }
        }

        private var downX = 0f
        private var downY = 0f
        private var dragging = false
        /** Set once a vertical drag has been handed to the parent. */
        private var verticalDragging = false
        private var velocityTracker: VelocityTracker? = null
        private var minFlingVelocity = 0
        private var maxFlingVelocity = 0
        private var settleAnimator: ValueAnimator? = null

        /**
         * Fling-aware settle: a finger flinging fast enough flips even
         * below half, like a scroller with a transient velocity.
         */
        private fun settle(velocity: Float) {
            val direction =
                when {
                    // A fling beats the half-way rule. With offset 0.2 and velocity -800 px/s
                    // (finger moving left), the next page is chosen. Zero velocity falls through
                    // to the ±0.5 offset thresholds, and a move that would leave the list yields
                    // 0, which springs back.
                    velocity < 0f && currentPage < cells.size - 1 -> 1
                    velocity > 0f && currentPage > 0 -> -1
                    pageOffset > 0.5f && currentPage < cells.size - 1 -> 1
                    pageOffset < -0.5f && currentPage > 0 -> -1
                    else -> 0
                }
            val targetPage = currentPage + direction
            // Animate the offset relative to the current page.
            val relativeTarget = targetPage - currentPage
            // currentPage stays put while the offset runs to -1, 0 or 1; the page index is
            // committed only when the animation ends, so while settling the drawing shows the
            // current page shifted by up to a whole tile.
            val animator = ValueAnimator.ofFloat(pageOffset, relativeTarget.toFloat()).apply {
                duration = 420
                interpolator = CubicBezierInterpolator.EASE_OUT_QUINT
                addUpdateListener { updateAnimation: ValueAnimator ->
                    pageOffset = updateAnimation.getAnimatedValue() as Float
                    view?.invalidate()
                }
            }
            animator.addListener(object : AnimatorListenerAdapter() {
                // ValueAnimator also calls onAnimationEnd after cancel(), so grabbing the page on
                // ACTION_DOWN or calling setCurrentPage first commits targetPage and zeroes the
                // offset, rather than leaving the page half-turned.
                override fun onAnimationEnd(animation: Animator) {
                    currentPage = targetPage
                    pageOffset = 0f
                    view?.invalidate()
                }
            })
            settleAnimator = animator
            animator.start()
        }

        override fun isHorizontallyDragging(): Boolean {
            // While it is settling, the slideshow still reports a horizontal drag.
            return dragging || settleAnimator?.isRunning == true
        }

        fun getCurrentPage(): Int = currentPage

        fun setCurrentPage(page: Int) {
            // This clamps to a valid page. With no cells, min gives -1 and max brings it back to
            // 0.
            val target = max(0, min(page, cells.size - 1))
            settleAnimator?.cancel()
            settleAnimator = null
            if (currentPage == target && pageOffset == 0f) return
            currentPage = target
            pageOffset = 0f
            dragging = false
            verticalDragging = false
            view?.invalidate()
        }

        override fun onAttachedToWindow() {
            for (cell in cells) {
                cell.attach(view)
            }
        }

        override fun onDetachedFromWindow() {
            // Detach drops the intercept claim and the tracker, so a gesture cut off mid-way
            // leaves no drag state behind.
            requestDisallowParentIntercept(false)
            dragging = false
            verticalDragging = false
            velocityTracker?.let { it.recycle(); velocityTracker = null }
            for (cell in cells) {
                cell.detach()
            }
        }

        /**
         * The dots are drawn over the bottom 23dp of the image; dotsHeight is always set to 0, so
         * they add no height.
         */
        override val height: Int get() = slideHeight + dotsHeight
        override val lastLineWidth: Int get() = minWidth

        override val minWidth: Int get() = padding.left + maxWidth + padding.right

        companion object {
            /**
             * These paints are shared by every slideshow and created on first draw, so changing
             * them affects all instances.
             */
            private var mediaBgPaint: Paint? = null
            private var slideDotPaint: Paint? = null
        }
    }

    open class RichTableBlock : RichBlock, TableLayout.TableLayoutDelegate {

        private var scroller: OverScroller? = null

        private var textHandlingTouch = false
        private var dragging = false
        private var downX = 0f
        private var downY = 0f
        private var downScrollX = 0
        private var touchSlop = 0
        private var minFlingVelocity = 0
        private var maxFlingVelocity = 0

        private var pressedCellText: Text? = null

        private var scrollX = 0
        private var cellDx = 0f
        private var cellDy = 0f

        companion object {
        }

    }
}
