package org.sylelin.messenger

import android.graphics.Rect
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.view.View
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.tl.TL_iv
import org.sylelin.ui.Cells.ChatMessageCell
import org.sylelin.ui.Components.TextStyleSpan
import org.sylelin.ui.Components.spoilers.SpoilerEffect2

class RichMessageLayout {

    private var cell: ChatMessageCell? = null
    private var delegate: ChatMessageCell.ChatMessageCellDelegate? = null
    @JvmField
    var richMessage: TL_iv.RichMessage? = null
    private var spoilerEffect2: SpoilerEffect2? = null
    @JvmField
    var view: View? = null
    @JvmField
    val blocks = ArrayList<RichBlock>()

    @JvmField
    var maxWidth = 0

    /**
     * Keeps the HTML list tags balanced. listStack holds one entry per open list, innermost last,
     * with true for ordered. Example: with stack [ordered, unordered], depth 1 and ordered=true,
     * this closes "</ul>" and leaves [ordered], which already matches.
     */
    private fun syncLists(sb: StringBuilder, listStack: ArrayList<Boolean>, depth: Int, ordered: Boolean) {
        // Close lists deeper than requested depth
        while (listStack.size > depth) {
            val wasOrdered = listStack.removeAt(listStack.size - 1)
            sb.append(if (wasOrdered) "</ol>" else "</ul>")
        }
        // Open lists to reach requested depth
        while (listStack.size < depth) {
            sb.append(if (ordered) "<ol>" else "<ul>")
            listStack.add(ordered)
        }
        // At the right depth but type mismatch — close and reopen
        if (listStack.isNotEmpty() && listStack[listStack.size - 1] != ordered) {
            sb.append(if (listStack.removeAt(listStack.size - 1)) "</ol>" else "</ul>")
            sb.append(if (ordered) "<ol>" else "<ul>")
            listStack.add(ordered)
        }
    }

    /**
     * Pops innermost first so the closing tags nest in reverse order of opening.
     */
    private fun closeLists(sb: StringBuilder, listStack: ArrayList<Boolean>) {
        while (listStack.isNotEmpty()) {
            val wasOrdered = listStack.removeAt(listStack.size - 1)
            sb.append(if (wasOrdered) "</ol>" else "</ul>")
        }
    }

    private fun toRichHtmlSpannable(text: CharSequence): SpannableStringBuilder {
        val spannable = SpannableStringBuilder(text)
        val spans = spannable.getSpans(0, spannable.length, StyleSpan::class.java)
        for (span in spans) {
            val start = spannable.getSpanStart(span)
            val end = spannable.getSpanEnd(span)
            // Zero-length spans are skipped. The StyleSpan stays in place; a TextStyleSpan is
            // added over the same range.
            if (end > start) {
                val styleFlags = Companion.toTextStyleFlags(span.flags)
                if (styleFlags != 0) {
                    spannable.setSpan(TextStyleSpan(TextStyleSpan.TextStyleRun().apply { flags = styleFlags }), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
        }
        return spannable
    }

    // ==================== Animation Snapshots ====================

    fun snapshotForDetailsAnimation() {
        for (block in blocks) block.snapshot()
    }
    fun snapshotForBlockquoteAnimation() = snapshotForDetailsAnimation()

    // ==================== Attach / Detach ====================

    fun attach(view: View) {
        // Attaching the current view again is a no-op. Any other view is detached first, so blocks
        // are never bound to two views.
        if (view === this.view) return
        this.view?.let { detach(it) }
        this.view = view
        for (block in blocks) block.attach(view)
    }

    fun detach(view: View?) {
        // A detach for a view that is not the current one is ignored. This keeps a stale call from
        // tearing down the current attachment.
        if (this.view !== view || view == null) return
        spoilerEffect2?.detach(view)
        spoilerEffect2 = null
        this.view = null
        for (block in blocks) block.detach(view)
        if (view === cell) {
            cell = null
            delegate = null
        }
    }

    fun getMediaSpoilerEffect(): SpoilerEffect2? {
        val view = this.view ?: return null
        if (!SpoilerEffect2.supports()) return null
        // A destroyed effect is dropped and a new one is fetched for the current view.
        if (spoilerEffect2?.destroyed == true) spoilerEffect2 = null
        if (spoilerEffect2 == null) spoilerEffect2 = SpoilerEffect2.getInstance(view)
        return spoilerEffect2
    }

    // ==================== Media Helpers ====================

    fun getPhoto(id: Long): TLRPC.Photo? {
        val message = richMessage ?: return null
        // Media is matched by id; the first match wins.
        return message.photos.firstOrNull { it.id == id }
    }

    fun getDocument(id: Long): TLRPC.Document? {
        val message = richMessage ?: return null
        return message.documents.firstOrNull { it.id == id }
    }

    fun collectMediaBlocks(out: MutableList<Any>) {
        for (block in blocks) {
            when (block) {
                is RichPhotoBlock -> out.add(block.block)
                is RichVideoBlock -> out.add(block.block)
                is RichCollageBlock -> for (cell in block.cells) out.add(cell.pageBlock)
                is RichSlideshowBlock -> for (cell in block.cells) out.add(cell.pageBlock)
            }
        }
    }

    fun setSlideshowPage(pageBlock: TL_iv.PageBlock?): Boolean {
        val target = pageBlock ?: return false
        for (block in blocks) {
            if (block is RichSlideshowBlock) {
                for (cellIndex in block.cells.indices) {
                    // Matched by identity, not equality. The first slideshow holding the block
                    // gets its page set.
                    if (block.cells[cellIndex].pageBlock === target) {
                        block.currentPage = cellIndex
                        return true
                    }
                }
            }
        }
        return false
    }

    fun findMediaImageReceiver(pageBlock: TL_iv.PageBlock?, locationOnScreen: IntArray?): ImageReceiver? {
        for (block in blocks) {
            val receiver: ImageReceiver?
            val blockMatches: Boolean
            when (block) {
                is RichPhotoBlock -> {
                    blockMatches = block.block === pageBlock
                    receiver = block.imageReceiver
                }
                is RichVideoBlock -> {
                    blockMatches = block.block === pageBlock
                    receiver = block.imageReceiver
                }
                is RichCollageBlock -> {
                    for (cell in block.cells) {
                        if (cell.pageBlock === pageBlock) {
                            // The position is the block's offset within this layout (padding.left,
                            // layoutY + padding.top), not a screen position. It is written only
                            // when the array has room for x and y.
                            if (locationOnScreen != null && locationOnScreen.size >= 2) {
                                locationOnScreen[0] = block.padding.left
                                locationOnScreen[1] = block.layoutY + block.padding.top
                            }
                            return cell.imageReceiver
                        }
                    }
                    continue
                }
                is RichSlideshowBlock -> {
                    // Only the page currently shown can match.
                    val pageIndex = block.currentPage
                    if (pageIndex in block.cells.indices) {
                        val cell = block.cells[pageIndex]
                        if (cell.pageBlock === pageBlock) {
                            if (locationOnScreen != null && locationOnScreen.size >= 2) {
                                locationOnScreen[0] = block.padding.left
                                locationOnScreen[1] = block.layoutY + block.padding.top
                            }
                            return cell.imageReceiver
                        }
                    }
                    continue
                }
                else -> continue
            }
            // A photo or video block that matches but has no receiver is skipped, and the search
            // goes on.
            if (blockMatches && receiver != null) {
                if (locationOnScreen != null && locationOnScreen.size >= 2) {
                    locationOnScreen[0] = block.padding.left
                    locationOnScreen[1] = block.layoutY + block.padding.top
                }
                return receiver
            }
        }
        return null
    }

    // ==================== Caption Emitter ====================

    private fun emitCaption(
        caption: TL_iv.PageCaption?,
        sp: Rect,
        baseFlags: Int
    ) {
        if (caption == null) return
        val rawText = caption.text
        val rawCredit = caption.credit
        // A textEmpty part counts as absent. If both parts are absent, no caption block is added.
        val hasText = rawText != null && rawText !is TL_iv.textEmpty
        val hasCredit = rawCredit != null && rawCredit !is TL_iv.textEmpty
        if (!hasText && !hasCredit) return
        val credFlags = setBlockFlags(baseFlags, 10)
        // Text and credit are formatted with the same derived flags.
        val text = if (rawText != null && hasText) formatText(rawText, credFlags) else null
        val credit = if (rawCredit != null && hasCredit) formatText(rawCredit, credFlags) else null
        blocks.add(RichCaptionBlock(this, sp, maxWidth, text, credit))
    }

}
