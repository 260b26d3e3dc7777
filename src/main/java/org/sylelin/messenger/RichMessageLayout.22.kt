package org.sylelin.messenger

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Rect
import android.text.Layout
import android.text.SpannableStringBuilder
import android.text.StaticLayout
import android.text.style.CharacterStyle
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.widget.OverScroller
import kotlin.math.abs
import org.sylelin.ui.Cells.TextSelectionHelper
import org.sylelin.ui.Components.AnimatedEmojiSpan
import org.sylelin.ui.Components.TableLayout
import org.sylelin.ui.GradientClip
import org.sylelin.ui.MultiLayoutTypingAnimator

open class RichMessageLayout {

    @JvmField
    var maxWidth = 0
    @JvmField
    var minWidth = 0
    @JvmField
    val clip = GradientClip()

    // Horizontal padding on each side of the content.
    @JvmField
    var padLeft = 0
    @JvmField
    var padRight = 0

    // The host view.
    @JvmField
    var view: View? = null

    /**
     * Filled by findLink. x and y are the offsets of the matched layout inside the message.
     */
    open class FoundLink {
        @JvmField
        var layout: StaticLayout? = null
        @JvmField
        var start = 0
        @JvmField
        var end = 0

        // Coordinates of the matched link relative to the layout.
        @JvmField
        var x = 0f
        @JvmField
        var y = 0f

        @JvmField
        var originalWidth = 0
    }

    /**
     * Table block with an optional centered title above horizontally scrollable cells. The title
     * never scrolls.
     */
    open class RichTableBlock : RichBlock, TableLayout.TableLayoutDelegate {
        private var cellDx = 0f
        private var cellDy = 0f
        private var downScrollX = 0
        private var downX = 0f
        private var downY = 0f
        private var dragging = false
        private var maxFlingVelocity = 0
        private var minFlingVelocity = 0
        private var pressedCellText: Text? = null
        private var scrollX = 0
        private var scroller: OverScroller? = null
        private var textHandlingTouch = false
        private var touchSlop = 0
        private var velocityTracker: VelocityTracker? = null
        private val cellTexts: ArrayList<Text>
        private val flingTick: Runnable
        @JvmField
        val tableLayout: TableLayout
        private var contentHeight = 0
        private val maxScrollX: Int
        private val title: Text?
        private val titleHeight: Int
        private var resolvedTableWidth = 0
        private val textsArr: Array<TextSelectionHelper.TextLayoutBlock>

        override fun onTouchEvent(event: MotionEvent): Boolean {
            val actionMasked = event.actionMasked
            if (actionMasked == MotionEvent.ACTION_DOWN) {
                ensureTouchConfig()
                val scroller = this.scroller
                // A new touch halts a running fling so the drag starts from the scroll position
                // where it stopped.
                if (scroller != null && !scroller.isFinished) {
                    scroller.forceFinished(true)
                }
                downX = event.x
                downY = event.y
                // Drag distance is measured against the scroll position captured at DOWN.
                downScrollX = scrollX
                dragging = false
                val tracker = velocityTracker?.also { it.clear() }
                    ?: VelocityTracker.obtain().also { velocityTracker = it }
                tracker.addMovement(event)
                pressedCellText = null
                textHandlingTouch = false
                val title = this.title
                if (title != null && event.y < titleHeight) {
                    val dx = titleDrawX().toFloat()
                    // The event is shared, so it is moved into title coordinates only for this
                    // call and restored right after.
                    event.offsetLocation(-dx, 0f)
                    val handled = title.onTouchEvent(event)
                    event.offsetLocation(dx, 0f)
                    if (handled) {
                        pressedCellText = title
                        cellDx = dx
                        cellDy = 0f
                        textHandlingTouch = true
                    }
                }
                if (!textHandlingTouch) {
                    val child = findCellChildAt(event.x, event.y)
                    val text = child?.textLayout as? Text
                    if (child != null && text != null) {
                        pressedCellText = text
                        // Cell text origin in block coordinates. Cells move with scrollX and sit
                        // below the title, so titleHeight is added to Y.
                        cellDx = (child.textX - scrollX).toFloat()
                        cellDy = (titleHeight + child.textY).toFloat()
                        // Hit bounds of the whole cell, relative to the cell text.
                        text.setSoleButtonHitBounds(
                            (child.x - child.textX).toFloat(),
                            (child.y - child.textY).toFloat(),
                            (child.x + child.measuredWidth - child.textX).toFloat(),
                            (child.y + child.measuredHeight - child.textY).toFloat()
                        )
                        event.offsetLocation(-cellDx, -cellDy)
                        textHandlingTouch = text.onTouchEvent(event)
                        event.offsetLocation(cellDx, cellDy)
                    }
                }
                // DOWN is claimed when the text took the press or the table can scroll, so that
                // later MOVE events arrive here.
                return textHandlingTouch || maxScrollX > 0
            }
            if (actionMasked == MotionEvent.ACTION_MOVE) {
                velocityTracker?.addMovement(event)
                val dx = event.x - downX
                // Only a horizontal move beyond touchSlop starts a drag, and only when the table
                // is wider than its space. Vertical movement never starts one.
                if (!dragging && maxScrollX > 0 && abs(dx) > touchSlop) {
                    dragging = true
                    // Keeps the parent from intercepting while scrolling horizontally. This is
                    // released again on UP or CANCEL.
                    requestDisallowParentIntercept(true)
                    val pressed = pressedCellText
                    if (textHandlingTouch && pressed != null) {
                        // Cancel the text's own touch handling once horizontal scrolling starts.
                        val cancel = MotionEvent.obtain(event)
                        cancel.action = MotionEvent.ACTION_CANCEL
                        cancel.offsetLocation(-cellDx, -cellDy)
                        pressed.onTouchEvent(cancel)
                        cancel.recycle()
                        textHandlingTouch = false
                    }
                }
                if (dragging) {
                    // Dragging right lowers scrollX, clamped to 0..maxScrollX. For example,
                    // downScrollX 40 and dx 100 give -60, which is clamped to 0.
                    var newScrollX = (downScrollX - dx).toInt()
                    if (newScrollX < 0) {
                        newScrollX = 0
                    }
                    if (newScrollX > maxScrollX) {
                        newScrollX = maxScrollX
                    }
                    if (newScrollX != scrollX) {
                        scrollX = newScrollX
                        // Text positions are re-placed with the last layout origin so selection
                        // and links follow the scrolled cells.
                        placeTexts(layoutX, layoutY, layoutRow)
                        view?.invalidate()
                    }
                    return true
                }
                return textHandlingTouch
            }
            // Other actions, such as secondary pointers, are ignored.
            if (actionMasked != MotionEvent.ACTION_UP && actionMasked != MotionEvent.ACTION_CANCEL) {
                return false
            }
            val wasDragging = dragging
            dragging = false
            if (wasDragging) {
                requestDisallowParentIntercept(false)
                val tracker = velocityTracker
                val scroller = this.scroller
                val view = this.view
                // Only ACTION_UP flings. A cancelled gesture just stops where it is.
                if (actionMasked == MotionEvent.ACTION_UP && tracker != null && scroller != null && view != null) {
                    tracker.addMovement(event)
                    // Units of 1000 give pixels per second, capped at maxFlingVelocity.
                    tracker.computeCurrentVelocity(1000, maxFlingVelocity.toFloat())
                    // Velocity is negated because a finger moving left has negative xVelocity but
                    // must increase scrollX, like the drag math.
                    val velocity = -tracker.xVelocity
                    if (abs(velocity) > minFlingVelocity) {
                        // The fling is bounded to 0..maxScrollX. flingTick is posted to step the
                        // scroller on later frames.
                        scroller.fling(scrollX, 0, velocity.toInt(), 0, 0, maxScrollX, 0, 0)
                        view.postOnAnimation(flingTick)
                    }
                }
            }
            val pressed = pressedCellText
            // A tap reaches the pressed text only when no drag began. Once dragging starts, the
            // text has already received ACTION_CANCEL.
            if (!wasDragging && textHandlingTouch && pressed != null) {
                event.offsetLocation(-cellDx, -cellDy)
                pressed.onTouchEvent(event)
                event.offsetLocation(cellDx, cellDy)
            }
            val wasHandling = textHandlingTouch
            textHandlingTouch = false
            pressedCellText = null
            // The tracker is released at the end of every gesture. DOWN obtains a new one if none
            // exists.
            val tracker = velocityTracker
            if (tracker != null) {
                tracker.recycle()
                velocityTracker = null
            }
            return wasDragging || wasHandling
        }

        override fun isHorizontallyDragging(): Boolean {
            val scroller = this.scroller
            // A fling still in progress counts as horizontal dragging.
            return dragging || scroller != null && !scroller.isFinished
        }

        override fun findLink(style: CharacterStyle, offsetY: Int, link: FoundLink): Boolean {
            val title = this.title
            if (title != null && title.fillFoundLink(style, link)) {
                // Uses the same horizontal offset as placeTexts and drawOverlay, so the link lands
                // where the title is drawn.
                link.x = (padding.left + titleDrawX() - title.drawLeft()).toFloat()
                link.y = (offsetY + padding.top).toFloat()
                return true
            }
            for (i in 0 until tableLayout.childCount) {
                val child = tableLayout.getChildAt(i) ?: continue
                val text = child.textLayout as? Text
                if (text != null && text.fillFoundLink(style, link)) {
                    // Subtracting scrollX keeps the link position in step with the scrolled cells,
                    // matching placeTexts.
                    link.x = (padding.left + child.textX - scrollX - text.drawLeft()).toFloat()
                    link.y = (offsetY + padding.top + titleHeight + child.textY).toFloat()
                    return true
                }
            }
            return false
        }

        // X offset that centers the title over the table.
        private fun titleDrawX(): Int {
            val title = this.title ?: return 0
            // Centers the title over the table. For example, table width 300 with title left 0 and
            // right 100 gives (300 - 100) / 2 - 0 = 100. A title wider than the table gets a
            // negative offset.
            return Math.round((resolvedTableWidth - (title.right - title.left)) / 2f - title.left)
        }

        override fun getText(): Array<TextSelectionHelper.TextLayoutBlock> = textsArr

        override fun placeTexts(layoutX: Int, layoutY: Int, layoutRow: Int) {
            this.layoutX = layoutX
            this.layoutY = layoutY
            this.layoutRow = layoutRow
            val title = this.title
            if (title != null) {
                title.setX(titleDrawX() + layoutX - title.drawLeft())
                title.setY(layoutY)
                title.setRow(layoutRow)
            }
            for (i in 0 until tableLayout.childCount) {
                val child = tableLayout.getChildAt(i) ?: continue
                val text = child.textLayout
                if (text is Text) {
                    text.setX(child.textX + layoutX - scrollX - text.drawLeft())
                    text.setY(titleHeight + layoutY + child.textY)
                    text.setRow(layoutRow)
                }
            }
        }

        /**
         * Returns true only when some animated emoji was drawn.
         */
        override fun drawOverlay(canvas: Canvas, filter: ColorFilter?): Boolean {
            canvas.save()
            val padding = this.padding
            canvas.translate(padding.left.toFloat(), padding.top.toFloat())
            val title = this.title
            val titleEmojis = title?.animatedEmojiStack
            var drawn = false
            if (title != null && titleEmojis != null && !titleEmojis.holders.isEmpty()) {
                canvas.save()
                canvas.translate(titleDrawX().toFloat(), 0f)
                AnimatedEmojiSpan.drawAnimatedEmojis(canvas, title.layout, titleEmojis, 0f,
                    title.spoilers, 0f, 0f, 0f, 1f, filter)
                canvas.restore()
                drawn = true
            }
            // Cells are laid out below the title.
            canvas.translate(0f, titleHeight.toFloat())
            val cellsHaveEmojis = cellTexts.any {
                val stack = it.animatedEmojiStack
                stack != null && !stack.holders.isEmpty()
            }
            if (cellsHaveEmojis) {
                val root = this.root
                // The layer starts at -root.padLeft and ends here, spanning the root's full width
                // in this block's translated coordinates. Edge fades drawn later only touch this
                // layer.
                val layerRight = root.getMinWidth() + root.padRight - padding.left - padding.right
                val saveCount = canvas.saveLayerAlpha(-root.padLeft.toFloat(), 0f, layerRight.toFloat(),
                    contentHeight.toFloat(), 255, Canvas.ALL_SAVE_FLAG)
                canvas.save()
                // Only the cells scroll. The title above was drawn without the scrollX shift.
                canvas.translate(-scrollX.toFloat(), 0f)
                for (i in 0 until tableLayout.childCount) {
                    val child = tableLayout.getChildAt(i) ?: continue
                    val text = child.textLayout as? Text ?: continue
                    val emojis = text.animatedEmojiStack
                    if (emojis != null && !emojis.holders.isEmpty()) {
                        canvas.save()
                        canvas.translate(child.textX.toFloat(), child.textY.toFloat())
                        AnimatedEmojiSpan.drawAnimatedEmojis(canvas, text.layout, emojis, 0f,
                            text.spoilers, 0f, 0f, 0f, 1f, filter)
                        canvas.restore()
                    }
                }
                canvas.restore()
                // Fade the scrolled emojis out at the left and right edges.
                val rectTmp = AndroidUtilities.rectTmp
                val padLeft = root.padLeft
                rectTmp.set(-padLeft.toFloat(), 0f, (-padLeft + AndroidUtilities.dp(12f)).toFloat(), contentHeight.toFloat())
                root.clip.draw(canvas, rectTmp, 0, 1f)
                val clipRight = root.getMinWidth() + root.padRight - padding.left - padding.right
                rectTmp.set((clipRight - AndroidUtilities.dp(12f)).toFloat(), 0f, clipRight.toFloat(), contentHeight.toFloat())
                root.clip.draw(canvas, rectTmp, 2, 1f)
                // Pops the layer together with any saves made inside it.
                canvas.restoreToCount(saveCount)
                drawn = true
            }
            canvas.restore()
            return drawn
        }

        /**
         * Nothing is attached while the block has no host view.
         */
        override fun onAttachedToWindow() {
            val view = this.view
            if (view != null) {
                title?.attach(view)
                for (text in cellTexts) {
                    text.attach(view)
                }
            }
        }

        override fun onDetachedFromWindow() {
            val view = this.view
            if (view != null) {
                title?.detach(view)
                for (text in cellTexts) {
                    text.detach(view)
                }
            }
        }

        /**
         * Exposes a cell's text layout to the typing animator. It reports no parent view.
         */
        private class CellBlock(@JvmField val child: TableLayout.Child) : MultiLayoutTypingAnimator.Block {
            override fun getLayout(): Layout? = child.textLayout?.layout

            override fun getParentView(): View? = null
        }

        companion object
    }

    /**
     * Paragraph-shaped rich-message block: a single text layout.
     */
    open class RichTextBlock : RichBlock {
        private val centered: Boolean
        @JvmField
        val texts: Array<Text>

        @JvmField
        val text: Text
        @JvmField
        var contentPaddingTop = 0
        @JvmField
        var contentPaddingBottom = 0

        @JvmField
        var quoteAuthorStart: Int = -1

        constructor(
            layout: RichMessageLayout,
            padding: Rect,
            maxWidth: Int,
            text: CharSequence
        ) : this(
            layout,
            padding,
            maxWidth,
            text,
            Layout.Alignment.ALIGN_NORMAL
        )

        constructor(
            layout: RichMessageLayout,
            padding: Rect,
            maxWidth: Int,
            text: CharSequence,
            alignment: Layout.Alignment?
        ) : super(layout, padding, maxWidth) {
            // Only ALIGN_CENTER counts as centered. A null alignment does not.
            this.centered = alignment == Layout.Alignment.ALIGN_CENTER
            // Uses the width held by the base block, not the constructor argument.
            this.text = Text(layout, text, this.maxWidth, alignment)
            texts = arrayOf(this.text)
        }

        override fun appendAccessibilityText(builder: SpannableStringBuilder) {
            appendText(builder, this.text, texts)
        }

        fun setContentPadding(contentPaddingTop: Int, contentPaddingBottom: Int) {
            this.contentPaddingTop = contentPaddingTop
            this.contentPaddingBottom = contentPaddingBottom
            // The list marker's vertical position depends on the top padding, so it is recomputed
            // here.
            updateListMarkerY()
        }

        override fun getContentPaddingTop(): Int = contentPaddingTop

        /**
         * A centered paragraph always pushes the time onto its own line.
         */
        override fun forcesTimeToNewLine(): Boolean = this.centered

        /**
         * Horizontal offset of the text for centered and RTL paragraphs; 0 otherwise.
         */
        private fun rtlOffset(): Int = when {
            // A centered paragraph takes priority over RTL. For example, root min width 400,
            // padRight 10, padLeft 10, text width 200 and padding.left 20 give (400 + 10 - 10 -
            // 200) / 2 - 20 = 80.
            centered -> (root.getMinWidth() + root.padRight - root.padLeft - text.getMinWidth()) / 2 - padding.left
            // An RTL paragraph is pushed to the right edge, keeping 14dp clear.
            root.isRtl() -> (root.getMinWidth() + root.padRight - AndroidUtilities.dp(14f) - padding.right - padding.left - text.getMinWidth())
            else -> 0
        }

        override fun onDraw(canvas: Canvas) {
            canvas.save()
            canvas.translate(0f, contentPaddingTop.toFloat())
            val shift = rtlOffset()
            if (shift != 0) {
                // rtlOffset reads the root's current width, so the text X is refreshed to match
                // where the text is drawn.
                text.setX(padding.left + shift - text.left)
                canvas.save()
                canvas.translate(shift.toFloat(), 0f)
                text.draw(canvas)
                canvas.restore()
            } else {
                text.draw(canvas)
            }
            canvas.restore()
        }

        override fun onDrawFaded(canvas: Canvas, progress: Int, offsetX: Float) {
            canvas.save()
            canvas.translate(0f, contentPaddingTop.toFloat())
            val shift = rtlOffset()
            if (shift != 0) {
                text.setX(padding.left + shift - text.left)
                canvas.save()
                canvas.translate(shift.toFloat(), 0f)
                text.drawFade(canvas, progress, offsetX)
                canvas.restore()
            } else {
                text.drawFade(canvas, progress, offsetX)
            }
            canvas.restore()
        }

        override fun getLayout(): Layout = text.layout

        override fun onTouchEvent(event: MotionEvent): Boolean {
            val shift = rtlOffset()
            // Moves the event into text coordinates, matching the shift and top padding used when
            // drawing, then restores it.
            event.offsetLocation(-shift.toFloat(), -contentPaddingTop.toFloat())
            val handled: Boolean = text.onTouchEvent(event)
            event.offsetLocation(shift.toFloat(), contentPaddingTop.toFloat())
            return handled
        }

        /**
         * Single text wrapper. Shifts content rect by [padding].left plus the
         * centered/RTL alignment offset.
         */
        override fun findLink(style: CharacterStyle, offsetY: Int, link: FoundLink): Boolean {
            if (text.fillFoundLink(style, link)) {
                link.x = (padding.left + rtlOffset() - text.left).toFloat()
                link.y = (offsetY + padding.top + contentPaddingTop).toFloat()
                return true
            }
            return false
        }

        /**
         * Block padding wraps the content padding, which wraps the text.
         */
        override fun getHeight(): Int = padding.top + contentPaddingTop + text.getHeight() + contentPaddingBottom + padding.bottom

        override fun getMinWidth(): Int = padding.left + text.getMinWidth() + padding.right

        override fun getLastLineWidth(): Int = padding.left + text.getLastLineWidth() + padding.right

        @Suppress("UNCHECKED_CAST")
        override fun getText(): Array<TextSelectionHelper.TextLayoutBlock> =
            texts as Array<TextSelectionHelper.TextLayoutBlock>

        override fun placeTexts(layoutX: Int, layoutY: Int, layoutRow: Int) {
            // Top content padding moves the text down, both for placement and for drawing.
            super.placeTexts(layoutX, layoutY + contentPaddingTop, layoutRow)
            val shift = rtlOffset()

            // With no shift, the X set by the base placement stays.
            if (shift != 0) {
                text.setX(layoutX + shift - text.left)
            }
        }

        override fun onAttachedToWindow() {
            val v = view ?: return
            text.attach(v)
        }

        override fun onDetachedFromWindow() {
            val v = view ?: return
            this.text.detach(v)
        }
    }

}
