/*
 * Keeps an ordered block list and one character count, revealedChars, measured across all blocks
 * together. Each query finds a block's start by summing the lengths of earlier blocks and compares
 * the count with it. Callers therefore ask, block by block, whether to draw it, whether the point
 * falls inside it, and where the point sits on its layout. drawLayoutWithLastLineFade then clips a
 * draw to that point.
 */
package org.sylelin.ui

import android.graphics.Canvas
import android.graphics.Path
import android.text.Layout
import android.view.View

/**
 * Reveals the text of several layouts in order, as if typed: blocks before the typing point are
 * drawn whole, the block at it up to the point (its last line cut at an x position) and later
 * blocks not at all. The reveal point counts characters over all blocks.
 */
class MultiLayoutTypingAnimator {
    /** A piece of the revealed text. */
    interface Block {
        fun getLayout(): Layout?
        fun getParentView(): View?
    }

    private val blocks = ArrayList<Block>()
    /**
     * Int.MAX_VALUE is past any total, so isRunning is false and every block draws whole.
     */
    private var revealedChars = Int.MAX_VALUE

    fun setBlocks(list: List<Block>) {
        blocks.clear()
        blocks.addAll(list)
    }

    /**
     * A block with no layout counts as 0 characters.
     */
    private fun length(block: Block): Int = block.getLayout()?.text?.length ?: 0

    private fun totalChars(): Int = blocks.sumOf { length(it) }

    /** True while part of the text is still hidden. */
    fun isRunning(): Boolean = revealedChars < totalChars()

    fun indexOf(block: Block): Int = blocks.indexOf(block)

    /**
     * Compares by identity, and a block not in the list gets the sum of all lengths. With lengths
     * 10, 5 and 8 and revealedChars 12, the second block starts at 10, so it is the fade block and
     * the point is 2 characters in; the third starts at 15 and is not drawn.
     */
    private fun charsBefore(block: Block): Int {
        var sum = 0
        for (b in blocks) {
            if (b === block) return sum
            sum += length(b)
        }
        return sum
    }

    /** False for a block the typing has not reached. */
    fun needDraw(block: Block): Boolean = !isRunning() || charsBefore(block) < revealedChars

    /** True for the block the typing point is in. */
    fun isFadeBlock(block: Block): Boolean {
        if (!isRunning()) return false
        val before = charsBefore(block)
        return revealedChars in before until before + length(block)
    }

    /** The line of the fade block the typing point is on. */
    fun getFadeLineIndex(block: Block): Int {
        val layout = block.getLayout() ?: return 0
        // Clamped to the layout's text, so a point before or past the block maps to its first or
        // last offset.
        val offset = (revealedChars - charsBefore(block)).coerceIn(0, layout.text.length)
        return layout.getLineForOffset(offset)
    }

    /** The x of the typing point on that line. */
    fun getFadeXPosition(block: Block): Float {
        val layout = block.getLayout() ?: return 0f
        val offset = (revealedChars - charsBefore(block)).coerceIn(0, layout.text.length)
        return layout.getPrimaryHorizontal(offset)
    }

    /** 1 for a block the typing has passed, 0 for one it has not reached. */
    fun getBlockAlpha(block: Block): Float = if (needDraw(block)) 1f else 0f

    companion object {
        /**
         * Draws with [drawer] only the lines above [lineIndex] of [layout] and that line up to
         * [xPosition].
         */
        @JvmStatic
        fun drawLayoutWithLastLineFade(canvas: Canvas, layout: Layout, lineIndex: Int, xPosition: Float, drawer: (Canvas) -> Unit) {
            if (lineIndex < 0 || layout.lineCount == 0) return
            val line = minOf(lineIndex, layout.lineCount - 1)
            val path = Path()
            val top = layout.getLineTop(line).toFloat()
            // This rectangle covers every earlier line in full; on the first line top is 0, so
            // nothing is added.
            if (top > 0) path.addRect(-10_000f, -10_000f, 10_000f, top, Path.Direction.CW)
            val left = layout.getLineLeft(line)
            val right = layout.getLineRight(line)
            // Right-to-left text grows leftward, so the shown part runs from the point to the
            // line's right end.
            if (layout.getParagraphDirection(line) == Layout.DIR_RIGHT_TO_LEFT) {
                path.addRect(xPosition, top, right, layout.getLineBottom(line).toFloat(), Path.Direction.CW)
            } else {
                path.addRect(left, top, xPosition, layout.getLineBottom(line).toFloat(), Path.Direction.CW)
            }
            canvas.save()
            canvas.clipPath(path)
            drawer(canvas)
            canvas.restore()
        }
    }
}
