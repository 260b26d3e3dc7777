package org.sylelin.messenger

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.text.Layout
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.widget.OverScroller
import kotlin.math.max
import kotlin.math.min
import org.sylelin.messenger.AndroidUtilities.dp
import org.sylelin.messenger.AndroidUtilities.dpf2
import org.sylelin.messenger.AndroidUtilities.rectTmp
import org.sylelin.tgnet.tl.TL_iv
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Cells.ChatMessageCell
import org.sylelin.ui.Cells.TextSelectionHelper
import org.sylelin.ui.Components.TableLayout
import org.sylelin.ui.GradientClip
import org.sylelin.ui.MultiLayoutTypingAnimator

// Excerpt: this file shows part of RichMessageLayout, namely its table block
// (RichTableBlock), which lays out cells, scrolling, fades and the clip edges.
// Members of the full class used here, declared in other parts:
//   fun isRtl(): Boolean
//   fun isOut(): Boolean
//   private fun getThemedColor(i: Int): Int
//   fun formatText(text: TL_iv.RichText, i: Int): CharSequence
//   companion object with getString(text: TL_iv.RichText) and setBlockFlags(i: Int, i1: Int)
//   abstract class RichBlock with root, view, typingAnimator, maxWidth, padding,
//     layoutX, layoutY, layoutRow, placeTexts(...), titleDrawX()
//   class Text with setDrawAtOrigin(drawAtOrigin: Boolean) and drawFade(canvas: Canvas, i: Int, f: Float)
open class RichMessageLayout {

    @JvmField
    var view: View? = null

    @JvmField
    var maxWidth = 0

    private var cell: ChatMessageCell? = null

    @JvmField
    val clip: GradientClip = GradientClip()

    @JvmField
    var padLeft = 0
    @JvmField
    var padRight = 0

    @JvmField
    var typingAnimator: MultiLayoutTypingAnimator? = null

    open class RichTableBlock(
        layout: RichMessageLayout,
        rect: Rect,
        index: Int,
        @JvmField val pageBlock: TL_iv.pageBlockTable
    ) :
        RichBlock(layout, rect, index), TableLayout.TableLayoutDelegate {

        private class CellBlock(@JvmField val child: TableLayout.Child) : MultiLayoutTypingAnimator.Block {
            override val parentView: View?
                get() = null
            override val layout: Layout?
                get() = child.textLayout?.layout
        }

        @JvmField
        val tableLayout: TableLayout
        private val linePaint: Paint
        private val halfLinePaint: Paint
        private val headerPaint: Paint
        private val stripPaint: Paint
        private val cellTexts = ArrayList<Text>()
        private val cellBlocks = ArrayList<CellBlock>()
        private val title: Text?
        private val viewportWidth: Int
        private val titleHeight: Int
        private val intrinsicContentWidth: Int
        private val contentMeasuredWidth: Int
        private val intrinsicTableWidth: Int
        private var resolvedTableWidth: Int
        private var contentHeight: Int
        private val maxScrollX: Int
        private val textsArr: Array<TextSelectionHelper.TextLayoutBlock>

        private var scrollX: Int = 0

        private var touchSlop: Int = 0
        private var minFlingVelocity: Int = 0
        private var maxFlingVelocity: Int = 0

        private var scroller: OverScroller? = null
        private var velocityTracker: VelocityTracker? = null
        private val flingTick = Runnable {
            val s = scroller
            val v = view
            if (s == null || v == null) return@Runnable
            if (s.computeScrollOffset()) {
                var nextScrollX = s.currX
                // The scroller's position is clamped to 0..maxScrollX before use, so an overshoot
                // never shifts the cells past the table's edges.
                if (nextScrollX < 0) nextScrollX = 0
                if (nextScrollX > maxScrollX) nextScrollX = maxScrollX
                if (nextScrollX != scrollX) {
                    scrollX = nextScrollX
                    // Only a position change re-places the texts and redraws. Frames where the
                    // clamped offset stays the same, such as a fling pressing against either end,
                    // cost nothing beyond the repost.
                    placeTexts(layoutX, layoutY, layoutRow)
                    v.invalidate()
                }
                if (!s.isFinished) {
                    v.postOnAnimation(flingTick)
                }
            }
        }

        init {
            linePaint = Paint(Paint.ANTI_ALIAS_FLAG)
            linePaint.style = Paint.Style.STROKE
            linePaint.strokeWidth = dpf2(0.66f)

            halfLinePaint = Paint()
            halfLinePaint.style = Paint.Style.STROKE
            halfLinePaint.strokeWidth = dpf2(0.66f)

            headerPaint = Paint()
            stripPaint = Paint()

            // This extra top spacing is added on top of any padding already set, and getHeight
            // adds another dp(10) at the bottom.
            padding.top += dp(10)
            viewportWidth = maxWidth

            tableLayout = TableLayout(ApplicationLoader.applicationContext, this, null)
            tableLayout.setOrientation(0)
            tableLayout.setRowOrderPreserved(true)
            tableLayout.setDrawLines(pageBlock.bordered)
            tableLayout.setStriped(pageBlock.striped)
            tableLayout.setRtl(layout.isRtl())
            tableLayout.setFillWidth(false)
            if (pageBlock.compact) {
                tableLayout.setCellPadding(dp(5), dp(5), dp(5))
            }
            tableLayout.setMinimumCellHeight(dp(if (pageBlock.compact) 18 else 36))
            // The column count comes from the header row alone, with a colspan of 0 counted as 1.
            // For example, spans 2, 0 and 1 give 4 columns, and later rows never change it.
            var finalColCount = 0
            if (!pageBlock.rows.isEmpty()) {
                val headerRow = pageBlock.rows[0]
                for (i in headerRow.cells.indices) {
                    var span = headerRow.cells[i].colspan
                    if (span == 0) span = 1
                    finalColCount += span
                }
            }
            for (i in pageBlock.rows.indices) {
                val row = pageBlock.rows[i]
                var x = 0
                for (j in row.cells.indices) {
                    val cell = row.cells[j]
                    var cs = cell.colspan
                    if (cs == 0) cs = 1
                    var rs = cell.rowspan
                    if (rs == 0) rs = 1
                    if (cell.text != null) {
                        tableLayout.addChild(cell, x, i, cs)
                    } else {
                        tableLayout.addChild(x, i, cs, rs)
                    }
                    // x is the cell's starting column within the row and moves past the whole
                    // span, so the next cell begins after it.
                    x += cs
                }
            }
            tableLayout.setColumnCount(finalColCount)
            // Measuring with UNSPECIFIED gives the table's natural width, which can exceed the
            // viewport. Any excess becomes horizontal scroll range.
            tableLayout.measure(
                View.MeasureSpec.makeMeasureSpec(
                    maxWidth,
                    View.MeasureSpec.UNSPECIFIED
                ), View.MeasureSpec.UNSPECIFIED
            )
            contentMeasuredWidth = tableLayout.measuredWidth
            intrinsicContentWidth = contentMeasuredWidth
            contentHeight = tableLayout.measuredHeight
            // For example, content 900 wide in a 600 viewport gives a maxScrollX of 300. Content
            // that fits gives 0.
            maxScrollX = max(0, intrinsicContentWidth - viewportWidth)

            // A title is built only if it is present, is not textEmpty and yields a non-empty
            // string. Otherwise it takes no height.
            if (pageBlock.title != null && pageBlock.title !is TL_iv.textEmpty && !TextUtils.isEmpty(
                    getString(
                        pageBlock.title
                    )
                )
            ) {
                val titleFlags = setBlockFlags(0, 15)
                val s = layout.formatText(pageBlock.title, titleFlags)
                title = Text(layout, s, viewportWidth)
                title.setDrawAtOrigin(true)
                titleHeight = title.height + dp(9)
            } else {
                title = null
                titleHeight = 0
            }
            // The block is as wide as its content or its title's minimum, whichever is larger, but
            // never wider than the viewport. For example, content 400 with a title minimum of 500
            // gives 500, and content 900 in a 600 viewport gives 600.
            intrinsicTableWidth = max(
                0,
                min(
                    viewportWidth,
                    max(intrinsicContentWidth, if (title != null) title.minWidth else 0)
                )
            )
            resolvedTableWidth = intrinsicTableWidth

            val cellCount = tableLayout.childCount
            for (i in 0 until cellCount) {
                val child = tableLayout.getChildAt(i) ?: continue
                val block = child.textLayout
                if (block is Text) {
                    cellTexts.add(block)
                    cellBlocks.add(CellBlock(child))
                }
            }

            // The title comes first and the cells follow in child order; this is the order used
            // for text selection.
            val arr = ArrayList<TextSelectionHelper.TextLayoutBlock>()
            if (title != null) arr.add(title)
            arr.addAll(cellTexts)
            textsArr = arr.toTypedArray<TextSelectionHelper.TextLayoutBlock>()
        }

        override fun appendAccessibilityText(builder: SpannableStringBuilder) {
            appendText(builder, title, null)
            for (i in cellTexts.indices) {
                val cell = cellTexts[i]
                if (TextUtils.isEmpty(cell.layout.text)) continue
                // Cells are separated by ", ", except at the very start or after a newline. Empty
                // cells are skipped, so they add no stray separators.
                if (builder.length > 0 && builder[builder.length - 1] != '\n') {
                    builder.append(", ")
                }
                builder.append(cell.layout.text)
            }
        }

        private fun ensurePaints() {
            // Colors are re-read on every paint request, so they follow the current theme and
            // message direction.
            val borderColor =
                root.getThemedColor(if (root.isOut()) Theme.key_chat_outTableBorder else Theme.key_chat_inTableBorder)
            linePaint.color = borderColor
            halfLinePaint.color = borderColor
            headerPaint.color =
                root.getThemedColor(if (root.isOut()) Theme.key_chat_outTableBackground else Theme.key_chat_inTableBackground)
            stripPaint.color = 0x0a000000
        }

        internal fun resolveWidth(width: Int) {
            val minW = intrinsicTableWidth
            val maxW = min(
                viewportWidth,
                max(0, width - padding.left - padding.right)
            )
            // The width never drops below intrinsicTableWidth, even if the offered width is
            // smaller. For example, with intrinsic 300, viewport 600, width 500 and 20 padding on
            // each side, the result is 460.
            resolvedTableWidth = max(minW, maxW)
            tableLayout.setRenderWidth(resolvedTableWidth)
            // The height is re-read because rendering at a different width can change it.
            contentHeight = tableLayout.renderHeight
        }

        override fun collectAnimatorBlocks(out: MutableList<MultiLayoutTypingAnimator.Block>) {
            // If there are no text cells, the table falls back to the default block handling.
            if (cellBlocks.isEmpty()) {
                super.collectAnimatorBlocks(out)
                return
            }
            out.addAll(cellBlocks)
        }

        override fun drawWithTyping(canvas: Canvas) {
            val animator = typingAnimator
            // Unless the first cell is registered with a running animator, the ordinary draw path
            // is used.
            if (animator == null || !animator.isRunning() || cellBlocks.isEmpty() || animator.indexOf(
                    cellBlocks[0]
                ) < 0
            ) {
                draw(canvas)
                return
            }
            // The whole table fades with the alpha of its first cell block. At zero nothing is
            // drawn, not even the title.
            val tableAlpha = animator.getBlockAlpha(cellBlocks[0])
            if (tableAlpha <= 0f) return

            canvas.save()
            canvas.translate(padding.left.toFloat(), padding.top.toFloat())
            drawTitle(canvas)
            canvas.translate(0f, titleHeight.toFloat())
            drawCellsWithTyping(canvas, animator, tableAlpha)
            canvas.restore()
        }

        private fun drawView(): View {
            // Before the block is attached, the table layout itself serves as the view passed to
            // the cells.
            return view ?: tableLayout
        }

        private fun drawCellsWithTyping(
            canvas: Canvas,
            animator: MultiLayoutTypingAnimator,
            tableAlpha: Float
        ) {
            val textLeft = -root.padLeft.toFloat()
            val textRight = (root.minWidth + root.padRight - padding.left - padding.right).toFloat()
            // The layer spans the root's full width including its side paddings, so cells scrolled
            // into the padding are still drawn. The edge gradients below act only on this layer's
            // pixels.
            val layerCount = canvas.saveLayerAlpha(
                textLeft,
                0f,
                textRight,
                contentHeight.toFloat(),
                (tableAlpha * 255f).toInt(),
                Canvas.ALL_SAVE_FLAG
            )
            canvas.save()
            canvas.translate((-scrollX).toFloat(), 0f)
            val attachedView = drawView()
            val childCount = tableLayout.childCount
            var blockIndex = 0
            for (i in 0 until childCount) {
                val child = tableLayout.getChildAt(i) ?: continue
                // cellBlocks was filled in tableLayout child order, so one forward index pairs
                // each child with its block by identity. Children without a Text get no block and
                // are drawn in full.
                val block = if (blockIndex < cellBlocks.size && cellBlocks[blockIndex].child === child)
                    cellBlocks[blockIndex++] else null
                if (block == null) {
                    child.draw(canvas, attachedView)
                } else if (!animator.needDraw(block)) {
                    child.draw(canvas, attachedView, false)
                } else if (animator.isFadeBlock(block)) {
                    // The cell is drawn with false, and then its text is drawn separately with the
                    // fade, at the text origin.
                    child.draw(canvas, attachedView, false)
                    val cellText = child.textLayout as? Text
                    if (cellText != null) {
                        canvas.save()
                        canvas.translate(child.getTextX(), child.getTextY())
                        cellText.drawFade(
                            canvas,
                            animator.getFadeLineIndex(block),
                            animator.getFadeXPosition(block)
                        )
                        canvas.restore()
                    }
                } else {
                    val cellAlpha = animator.getBlockAlpha(block)
                    val cellText = child.textLayout
                    when {
                        cellAlpha >= 1f -> child.draw(canvas, attachedView)
                        cellAlpha <= 0f || cellText == null -> child.draw(
                            canvas,
                            attachedView,
                            false
                        )
                        else -> {
                            child.draw(canvas, attachedView, false)
                            canvas.save()
                            canvas.translate(child.getTextX(), child.getTextY())
                            // Partially visible text gets its own layer sized to the cell, so the
                            // alpha applies to the text alone and not to the cell background.
                            val cellLayerCount = canvas.saveLayerAlpha(
                                0f,
                                0f,
                                child.measuredWidth.toFloat(),
                                child.measuredHeight.toFloat(),
                                (cellAlpha * 255f).toInt(),
                                Canvas.ALL_SAVE_FLAG
                            )
                            cellText.draw(canvas, attachedView)
                            canvas.restoreToCount(cellLayerCount)
                            canvas.restore()
                        }
                    }
                }
            }
            canvas.restore()

            // fade the horizontally scrolled cells out at both edges
            val gradientInset = dp(12)
            val r = rectTmp
            r.set(
                -root.padLeft.toFloat(), 0f,
                (-root.padLeft + gradientInset).toFloat(), contentHeight.toFloat()
            )
            root.clip.draw(canvas, r, 0, 1f)
            r.set(
                (root.minWidth + root.padRight - padding.left - padding.right - gradientInset).toFloat(),
                0f,
                (root.minWidth + root.padRight - padding.left - padding.right).toFloat(),
                contentHeight.toFloat()
            )
            root.clip.draw(canvas, r, 2, 1f)
            // The gradients must be drawn before this restore so they apply inside the table layer
            // and not to the rest of the message.
            canvas.restoreToCount(layerCount)
        }

        override fun createTextLayout(cell: TL_iv.pageTableCell?, width: Int): Text? {
            if (cell == null) return null
            val cellFlags = setBlockFlags(0, 14)
            val s = root.formatText(cell.text, cellFlags)
            // A cell with align_right set uses the opposite alignment even if align_center is also
            // set.
            val alignment = if (cell.align_right) Layout.Alignment.ALIGN_OPPOSITE
            else if (cell.align_center) Layout.Alignment.ALIGN_CENTER else Layout.Alignment.ALIGN_NORMAL
            val text = Text(root, s, width, alignment)
            text.setDrawAtOrigin(true)
            return text
        }

        override fun getLinePaint(): Paint {
            ensurePaints()
            return linePaint
        }

        override fun getHeaderPaint(): Paint {
            ensurePaints()
            return headerPaint
        }

        override fun getStripPaint(): Paint {
            ensurePaints()
            return stripPaint
        }

        override fun onDraw(canvas: Canvas) {
            drawTitle(canvas)
            canvas.save()
            canvas.translate(0f, titleHeight.toFloat())
            // This is a fully opaque layer whose only job is to bound the edge gradients to the
            // table area. Two restores below close it together with the save above.
            canvas.saveLayerAlpha(
                (-root.padLeft).toFloat(), 0f,
                (root.minWidth + root.padRight - padding.left - padding.right).toFloat(),
                contentHeight.toFloat(), 255, Canvas.ALL_SAVE_FLAG
            )
            canvas.save()
            canvas.translate((-scrollX).toFloat(), 0f)
            val view = drawView()
            val childCount = tableLayout.childCount
            for (i in 0 until childCount) {
                val child = tableLayout.getChildAt(i) ?: continue
                child.draw(canvas, view)
            }
            canvas.restore()
            val gradientInset = dp(12)
            rectTmp.set(
                -root.padLeft.toFloat(), 0f,
                (-root.padLeft + gradientInset).toFloat(), contentHeight.toFloat()
            )
            root.clip.draw(canvas, rectTmp, 0, 1f)
            rectTmp.set(
                (root.minWidth + root.padRight - padding.left - padding.right - gradientInset).toFloat(),
                0f,
                (root.minWidth + root.padRight - padding.left - padding.right).toFloat(),
                contentHeight.toFloat()
            )
            root.clip.draw(canvas, rectTmp, 2, 1f)
            canvas.restore()
            canvas.restore()
        }

        private fun drawTitle(canvas: Canvas) {
            if (title == null) return
            canvas.save()
            // The title is not offset by scrollX, so it stays in place while the cells scroll.
            canvas.translate(titleDrawX().toFloat(), 0f)
            title.draw(canvas)
            canvas.restore()
        }

        override fun getHeight(): Int =
            padding.top + titleHeight + contentHeight + dp(10) + padding.bottom

        override fun getMinWidth(): Int = padding.left + intrinsicTableWidth + padding.right

        /**
         * The last line is reported as the full block width, so nothing is placed beside the
         * table's final row.
         */
        override fun getLastLineWidth(): Int = getMinWidth()

        private fun ensureTouchConfig() {
            val v = view
            // A touchSlop of 0 means the values are not loaded yet. They wait until a view exists,
            // because ViewConfiguration needs its context.
            if (touchSlop == 0 && v != null) {
                val cfg = ViewConfiguration.get(v.context)
                touchSlop = cfg.scaledTouchSlop
                minFlingVelocity = cfg.scaledMinimumFlingVelocity
                maxFlingVelocity = cfg.scaledMaximumFlingVelocity
            }
            // The scroller is created once and reused for every fling.
            if (scroller == null && v != null) {
                scroller = OverScroller(v.context)
            }
        }

        private fun findCellChildAt(viewX: Float, viewY: Float): TableLayout.Child? {
            // View coordinates are converted to table coordinates by adding the scroll offset and
            // removing the title height. Bounds are half-open, and only cells holding a Text can
            // be hit.
            val x = viewX + scrollX
            val y = viewY - titleHeight
            val childCount = tableLayout.childCount
            for (i in 0 until childCount) {
                val child = tableLayout.getChildAt(i) ?: continue
                if (child.textLayout is Text &&
                    x >= child.x && x < child.x + child.measuredWidth &&
                    y >= child.y && y < child.y + child.measuredHeight
                ) {
                    return child
                }
            }
            return null
        }

        companion object
    }
}
