package org.sylelin.messenger

import android.graphics.Paint
import android.graphics.Rect
import android.text.Layout
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import me.vkryl.core.BitwiseUtils
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.tl.TL_iv
import org.sylelin.ui.Components.ArticleTextUtils

/**
 * Turns a message's page blocks into a flat, ordered list of laid-out blocks. It also records
 * quote backgrounds, anchors, unsupported blocks and synthetic audio messages by block index.
 */
class RichMessageLayout(messageObject: MessageObject?, currentAccount: Int) {

    /**
     * Covers blocks startBlockIndex..endBlockIndex inclusive. padding is the left edge of the
     * strip and level is the nesting depth of the quote.
     */
    class QuoteBackground(
        var startBlockIndex: Int,
        var endBlockIndex: Int,
        var padding: Int,
        var level: Int,
        var outerTopVpad: Int,
        var outerBottomVpad: Int
    ) {
        /**
         * Leaves both outer vertical pads at 0.
         */
        constructor(startBlockIndex: Int, endBlockIndex: Int, padding: Int, level: Int) : this(
            startBlockIndex,
            endBlockIndex,
            padding,
            level,
            0,
            0
        )
    }

    class RichQuoteBlock(
        layout: RichMessageLayout,
        padding: Rect,
        maxWidth: Int,
        text: CharSequence?,
        caption: CharSequence?
    ) : RichTextWithAuthorBlock(layout, padding, maxWidth, text, caption, Layout.Alignment.ALIGN_NORMAL)

    class RichPullquoteBlock(
        layout: RichMessageLayout,
        padding: Rect,
        maxWidth: Int,
        text: CharSequence?,
        caption: CharSequence?
    ) : RichTextWithAuthorBlock(layout, padding, maxWidth, text, caption, Layout.Alignment.ALIGN_CENTER)

    val messageObject: MessageObject?
    val currentAccount: Int

    /**
     * Every unsupported block at any depth. The root list holds only the depth-0 ones.
     */
    val unsupportedBlocks = ArrayList<RichUnsupportedBlock>()
    val unsupportedBlocksRoot = ArrayList<RichUnsupportedBlock>()
    val blocks = ArrayList<RichBlock>()
    val quotes = ArrayList<QuoteBackground>()
    /**
     * Lowercased anchor name mapped to the index of the block that follows the anchor.
     */
    val anchors = HashMap<String?, Int>()

    val audioMessages = ArrayList<MessageObject>()

    /**
     * Keyed by page block, so laying out a block again returns the same message.
     */
    val audioBlocks = HashMap<TL_iv.PageBlock?, MessageObject?>()

    val numTextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    public var maxWidth: Int = 0
    private var fontSize: Int = 0

    init {
        this.messageObject = messageObject
        this.currentAccount = currentAccount
    }

    // Lays out one page block and appends the resulting rich blocks; lists, anchors and
    // multi-block quotes append their children and return null.
    private fun emitBlock(
        block: TL_iv.PageBlock?,
        blockNum: Int,
        padding: Rect,
        blockFlags: Int,
        prevIsParagraph: Boolean
    ): RichBlock? {
        var b: RichBlock? = null
        // Returns before anything is appended once horizontal padding uses the whole width. Deep
        // nesting keeps adding padding, so it eventually stops here. A parent list then treats the
        // child as null and moves its marker on.
        if (padding.left + padding.right >= maxWidth) {
            return null
        }
        // Uses a fresh empty Rect and ignores the padding passed in.
        if (block is TL_iv.pageBlockThinking) {
            val text = formatText((block as TL_iv.pageBlockThinking?)!!.text)
            b = RichThinkingBlock(this, Rect(), maxWidth, text)
            blocks.add(b)
        } else if (ArticleTextUtils.isHeadingBlock(block) || block is TL_iv.pageBlockFooter || block is TL_iv.pageBlockParagraph) {
            // Guards null before block.text is read. Only isHeadingBlock could let a null block
            // into this branch.
            if (block == null) {
                return null
            }
            val isHeading = ArticleTextUtils.isHeadingBlock(block)
            var currentBlockFlags = setBlockFlags(
                blockFlags,
                getBlockTextFlag(block)
            )
            val text = formatText(block.text, currentBlockFlags)
            b = RichTextBlock(this, padding, maxWidth, text)
            if (isHeading) {
                b.setContentPadding(AndroidUtilities.dp(10f), AndroidUtilities.dp(6f))
            } else if (block is TL_iv.pageBlockParagraph) {
                // The first padding value drops to 0 when the previous sibling is a paragraph, so
                // consecutive paragraphs don't double the gap.
                b.setContentPadding(
                    if (prevIsParagraph) 0 else AndroidUtilities.dp(5f),
                    AndroidUtilities.dp(4.66f)
                )
            }
            b.accessibilityLabelResId = getBlockAccessibilityLabel(block)
            blocks.add(b)
        } else if (block is TL_iv.pageBlockPreformatted) {
            b = RichPreformattedBlock(
                this,
                padding,
                maxWidth,
                block as TL_iv.pageBlockPreformatted?,
                findPrevBlock(
                    block,
                    RichPreformattedBlock::class.java
                ) as RichPreformattedBlock?
            )
            b.accessibilityLabelResId = R.string.ArticleCode
            blocks.add(b)
        } else {
            var n: Int
            var itemRect: Rect
            var b2: RichBlock?
            var a: Int
            if (block is TL_iv.pageBlockList) {
                val nestedBlockNum = blockNum + 1
                // The size is reset from SharedConfig.fontSize each time a list is laid out, so a
                // font size change is picked up.
                numTextPaint.textSize = AndroidUtilities.dp(SharedConfig.fontSize.toFloat()).toFloat()
                // Three markers, picked by blockNum % 3 from the list's depth rather than the item
                // index. Depths 0, 1 and 2 differ, and depth 3 reuses the first.
                val listLabel = "\u2022\u25e6\u25aa"
                val numCount = listLabel.length
                val lBlock = block as TL_iv.pageBlockList
                var item: TL_iv.PageListItem
                // One marker column is shared by all items so their text lines up. It is 18dp, or
                // 26dp if any item has a checkbox.
                var listMaxWidth = AndroidUtilities.dp(18f)
                n = 0
                while (n < lBlock.items.size) {
                    item = lBlock.items.get(n)
                    listMaxWidth = Math.max(
                        listMaxWidth,
                        if (item.checkbox) AndroidUtilities.dp(26f) else AndroidUtilities.dp(
                            18f
                        )
                    )
                    n++
                }
                itemRect = Rect(padding)
                // The marker column goes on the right edge in RTL and on the left otherwise.
                if (isRtl) {
                    itemRect.right += listMaxWidth
                } else {
                    itemRect.left += listMaxWidth
                }
                a = 0
                while (a < lBlock.items.size) {
                    item = lBlock.items.get(a)
                    if (item is TL_iv.TL_pageListItemText) {
                        b = RichTextBlock(
                            this,
                            Rect(itemRect),
                            maxWidth,
                            formatText(
                                (item as TL_iv.TL_pageListItemText?)!!.text,
                                blockFlags
                            )
                        )
                        b.setListMarkerWidth(listMaxWidth)
                        if (item.checkbox) {
                            b.setCheckbox(item.checked, item)
                        } else {
                            b.setNum(listLabel.get(blockNum % numCount).toString())
                        }
                        markListItem(
                            b,
                            nestedBlockNum,
                            false,
                            item.checkbox,
                            item.checked
                        )
                        blocks.add(b)
                    } else if (item is TL_iv.TL_pageListItemBlocks) {
                        if (!(item as TL_iv.TL_pageListItemBlocks?)!!.blocks.isEmpty()) {
                            // Everything appended from here to the end of the item, including
                            // blocks from nested lists, is passed to markListMembership as one
                            // range at this depth.
                            val blockMemberStart = blocks.size
                            val blockMemberRoot = false
                            var blockMemberRoot1 = blockMemberRoot
                            var j = 0
                            while (j < item.blocks.size) {
                                val smallerBlock: TL_iv.PageBlock? = item.blocks.get(j)
                                b2 = emitBlock(
                                    smallerBlock,
                                    nestedBlockNum,
                                    Rect(itemRect),
                                    blockFlags,
                                    previousBlockIsParagraph(item.blocks, j)
                                )
                                // Only the first child that returns a block gets the marker,
                                // checkbox and item mark. Nested lists, anchors and quote groups
                                // return null, so the marker goes to the next child that does
                                // return a block, or to none if every child returns null.
                                if (b2 != null && !blockMemberRoot1) {
                                    b2.setListMarkerWidth(listMaxWidth)
                                    if (item.checkbox) {
                                        b2.setCheckbox(item.checked, item)
                                    } else {
                                        b2.setNum(listLabel.get(blockNum % numCount).toString())
                                    }
                                    markListItem(
                                        b2,
                                        nestedBlockNum,
                                        false,
                                        item.checkbox,
                                        item.checked
                                    )
                                    blockMemberRoot1 = true
                                }
                                j++
                            }
                            markListMembership(
                                blockMemberStart,
                                blocks.size,
                                nestedBlockNum,
                                false
                            )
                        }
                    }
                    a++
                }
                return null
            } else if (block is TL_iv.pageBlockOrderedList) {
                val nestedBlockNum = blockNum + 1
                numTextPaint.textSize = AndroidUtilities.dp(SharedConfig.fontSize.toFloat()).toFloat()
                // Markers are measured with a bold copy, so numTextPaint keeps its own typeface.
                val boldPaint = TextPaint(numTextPaint)
                boldPaint.setTypeface(AndroidUtilities.bold())
                // The column is at least 28dp, else the widest marker plus 10dp plus 26dp for a
                // checkbox. For example, a marker measuring 20.3px and no checkbox gives 21px +
                // dp(10).
                var orderedListMaxWidth = AndroidUtilities.dp(28f)
                val lBlock = block as TL_iv.pageBlockOrderedList
                var item: TL_iv.PageListOrderedItem
                n = 0
                while (n < lBlock.items.size) {
                    item = lBlock.items.get(n)
                    val markText = orderedListMarker(lBlock, item, n)
                    val checkboxSpace = if (item.checkbox) AndroidUtilities.dp(26f) else 0
                    orderedListMaxWidth = Math.max(
                        orderedListMaxWidth,
                        Math.ceil(boldPaint.measureText(markText).toDouble()).toInt() + AndroidUtilities.dp(
                            10f
                        ) + checkboxSpace
                    )
                    n++
                }
                itemRect = Rect(padding)
                if (isRtl) {
                    itemRect.right += orderedListMaxWidth
                } else {
                    itemRect.left += orderedListMaxWidth
                }
                a = 0
                while (a < lBlock.items.size) {
                    item = lBlock.items.get(a)
                    if (item is TL_iv.TL_pageListOrderedItemText) {
                        b = RichTextBlock(
                            this,
                            Rect(itemRect),
                            maxWidth,
                            formatText(
                                (item as TL_iv.TL_pageListOrderedItemText?)!!.text,
                                blockFlags
                            )
                        )
                        b.setListMarkerWidth(orderedListMaxWidth)
                        b.setNum(orderedListMarker(lBlock, item, a))
                        if (item.checkbox) {
                            b.setCheckbox(item.checked, item)
                        }
                        markListItem(
                            b,
                            nestedBlockNum,
                            true,
                            item.checkbox,
                            item.checked
                        )
                        blocks.add(b)
                    } else if (item is TL_iv.TL_pageListOrderedItemBlocks) {
                        if (!(item as TL_iv.TL_pageListOrderedItemBlocks?)!!.blocks.isEmpty()) {
                            val blockMemberStart = blocks.size
                            val blockMemberRoot = false
                            var blockMemberRoot1 = blockMemberRoot
                            var j = 0
                            while (j < item.blocks.size) {
                                val smallerBlock: TL_iv.PageBlock? = item.blocks.get(j)
                                b2 = emitBlock(
                                    smallerBlock,
                                    nestedBlockNum,
                                    Rect(itemRect),
                                    blockFlags,
                                    previousBlockIsParagraph(item.blocks, j)
                                )
                                if (b2 != null && !blockMemberRoot1) {
                                    b2.setListMarkerWidth(orderedListMaxWidth)
                                    if (item.checkbox) {
                                        b2.setCheckbox(item.checked, item)
                                    }
                                    b2.setNum(orderedListMarker(lBlock, item, a))
                                    if (item.checkbox) {
                                        b2.setCheckbox(item.checked, item)
                                    }
                                    markListItem(
                                        b2,
                                        nestedBlockNum,
                                        true,
                                        item.checkbox,
                                        item.checked
                                    )
                                    blockMemberRoot1 = true
                                }
                                j++
                            }
                            markListMembership(
                                blockMemberStart,
                                blocks.size,
                                nestedBlockNum,
                                true
                            )
                        }
                    }
                    a++
                }
                return null
            } else if (block is TL_iv.pageBlockBlockquote) {
                // The left padding is captured before the 12dp indent. It becomes the strip
                // position of the quote background.
                val stripPadding = padding.left
                val quoteStartBlock = blocks.size
                val bq = block as TL_iv.pageBlockBlockquote
                val text = formatText(
                    bq.text,
                    setBlockFlags(blockFlags, getBlockTextFlag(bq))
                )
                var caption: CharSequence? = null
                if (bq.caption != null && !TextUtils.isEmpty(getString(bq.caption))) {
                    caption = formatText(bq.caption, setBlockFlags(blockFlags, 11))
                }
                if (bq.collapsed) {
                    // A collapsed quote keeps text and caption in one block, separated by a
                    // newline. captionOffset is where the caption starts, or -1 when there is
                    // none. For example, 10 chars of text put the caption at offset 11.
                    val joinedText = SpannableStringBuilder(text)
                    var captionOffset = -1
                    if (caption != null) {
                        joinedText.append('\n')
                        captionOffset = joinedText.length
                        joinedText.append(caption)
                    }
                    b = RichTextBlockQuote(
                        this,
                        Rect(
                            padding.left + AndroidUtilities.dp(12f),
                            padding.top + AndroidUtilities.dp(4f),
                            padding.right + AndroidUtilities.dp(20f),
                            padding.bottom + AndroidUtilities.dp(4f)
                        ),
                        maxWidth,
                        bq,
                        joinedText
                    )
                    b.quoteAuthorStart = captionOffset
                    b.setContentPadding(AndroidUtilities.dp(8f), AndroidUtilities.dp(8f))
                } else {
                    b = RichQuoteBlock(
                        this,
                        Rect(
                            padding.left + AndroidUtilities.dp(12f),
                            padding.top + AndroidUtilities.dp(12f),
                            padding.right + AndroidUtilities.dp(12f),
                            padding.bottom + AndroidUtilities.dp(14f)
                        ),
                        maxWidth,
                        text,
                        caption
                    )
                }
                b.accessibilityLabelResId = R.string.ArticleQuote
                blocks.add(b)
                // The range is inclusive, from the quote's first block to the one just added. The
                // top outer pad is always 8dp. The bottom outer pad is 8dp only for a collapsed
                // quote.
                quotes.add(
                    QuoteBackground(
                        quoteStartBlock,
                        blocks.size - 1,
                        stripPadding,
                        blockNum,
                        AndroidUtilities.dp(8f),
                        if (bq.collapsed) AndroidUtilities.dp(8f) else 0
                    )
                )
            } else if (block is TL_iv.pageBlockBlockquoteBlocks) {
                val stripPadding = padding.left
                // Children are laid out one level deeper than the quote. They also carry flag 9,
                // which the unsupported branch checks.
                val quoteBlockStart = blockNum + 1
                val quoteStartBlock = blocks.size
                val b2bq = block as TL_iv.pageBlockBlockquoteBlocks
                val hasCaption =
                    b2bq.caption != null && !TextUtils.isEmpty(getString(b2bq.caption))
                var a = 0
                while (a < b2bq.blocks.size) {
                    val isFirstBlock = a == 0
                    // The first child gets 4dp extra on top. The last child gets 4dp extra at the
                    // bottom only when no caption follows, because the caption block adds its own
                    // 6dp.
                    val isLastBlock = a == b2bq.blocks.size - 1
                    val smallerBlock: TL_iv.PageBlock? = b2bq.blocks.get(a)
                    b2 = emitBlock(
                        smallerBlock,
                        quoteBlockStart,
                        Rect(
                            padding.left + AndroidUtilities.dp(12f),
                            padding.top + (if (isFirstBlock) AndroidUtilities.dp(4f) else 0),
                            padding.right + AndroidUtilities.dp(12f),
                            padding.bottom + (if (isLastBlock && !hasCaption) AndroidUtilities.dp(
                                4f
                            ) else 0)
                        ),
                        setBlockFlags(blockFlags, 9),
                        previousBlockIsParagraph(b2bq.blocks, a)
                    )
                    a++
                }
                // The quote's accessibility label goes on its first emitted block, if there is
                // one. If nothing was emitted and there is no caption, the QuoteBackground below
                // gets end = start - 1, an empty range.
                if (blocks.size > quoteStartBlock) {
                    blocks.get(quoteStartBlock).accessibilityParentLabelResId =
                        R.string.ArticleQuote
                }
                if (hasCaption) {
                    val text = formatText(
                        b2bq.caption,
                        setBlockFlags(blockFlags, 11)
                    )
                    b2 = RichTextBlock(
                        this,
                        Rect(
                            padding.left + AndroidUtilities.dp(12f),
                            padding.top,
                            padding.right + AndroidUtilities.dp(12f),
                            padding.bottom + AndroidUtilities.dp(6f)
                        ),
                        maxWidth,
                        SpannableStringBuilder(text)
                    )
                    // Offset 0 marks the whole caption as the author part.
                    b2.quoteAuthorStart = 0
                    b2.setContentPadding(AndroidUtilities.dp(2f), 0)
                    blocks.add(b2)
                }
                quotes.add(
                    QuoteBackground(
                        quoteStartBlock,
                        blocks.size - 1,
                        stripPadding,
                        blockNum
                    )
                )
            } else if (block is TL_iv.pageBlockPullquote) {
                val bq = block as TL_iv.pageBlockPullquote
                val text = formatText(
                    bq.text,
                    setBlockFlags(blockFlags, getBlockTextFlag(bq))
                )
                var caption: CharSequence? = null
                if (bq.caption != null && !TextUtils.isEmpty(getString(bq.caption))) {
                    caption = formatText(bq.caption, setBlockFlags(blockFlags, 11))
                }
                b = RichPullquoteBlock(
                    this,
                    Rect(
                        padding.left + AndroidUtilities.dp(30f),
                        padding.top + AndroidUtilities.dp(16f),
                        padding.right + AndroidUtilities.dp(30f),
                        padding.bottom + AndroidUtilities.dp(16f)
                    ),
                    maxWidth,
                    text,
                    caption
                )
                b.accessibilityLabelResId = R.string.ArticlePullquote
                blocks.add(b)
            } else if (block is TL_iv.pageBlockButtonRow) {
                b = RichButtonRowBlock(
                    this,
                    padding,
                    maxWidth,
                    block as TL_iv.pageBlockButtonRow?
                )
                b.accessibilityLabelResId = R.string.AccDescrIVButtons
                blocks.add(b)
            } else if (block is TL_iv.pageBlockTable) {
                b = RichTableBlock(this, padding, maxWidth, block as TL_iv.pageBlockTable?)
                b.accessibilityLabelResId = R.string.AccDescrIVTable
                blocks.add(b)
            } else if (block is TL_iv.pageBlockMath) {
                b = RichMathBlock(
                    this, padding, maxWidth,
                    block as TL_iv.pageBlockMath?
                )
                blocks.add(b)
            } else if (block is TL_iv.pageBlockDivider) {
                b = RichDividerBlock(this, padding, maxWidth)
                blocks.add(b)
            } else if (block is TL_iv.pageBlockPhoto) {
                // blocks.isEmpty() tells the media block whether it is the first block of the
                // layout. Its caption is appended as a separate block after it.
                b = RichPhotoBlock(
                    this, padding, maxWidth, block as TL_iv.pageBlockPhoto?,
                    blocks.isEmpty()
                )
                blocks.add(b)
                emitCaption((block as TL_iv.pageBlockPhoto?)!!.caption, padding, blockFlags)
            } else if (block is TL_iv.pageBlockVideo) {
                b = RichVideoBlock(this, padding, maxWidth, block as TL_iv.pageBlockVideo?,
                    blocks.isEmpty()
                )
                blocks.add(b)
                emitCaption((block as TL_iv.pageBlockVideo?)!!.caption, padding, blockFlags)
            } else if (block is TL_iv.pageBlockCollage) {
                b = RichCollageBlock(this, padding, maxWidth, block as TL_iv.pageBlockCollage?,
                    blocks.isEmpty()
                )
                blocks.add(b)
                emitCaption((block as TL_iv.pageBlockCollage?)!!.caption, padding, blockFlags)
            } else if (block is TL_iv.pageBlockSlideshow) {
                b = RichSlideshowBlock(this, padding, maxWidth, block as TL_iv.pageBlockSlideshow?,
                    blocks.isEmpty()
                )
                blocks.add(b)
                emitCaption((block as TL_iv.pageBlockSlideshow?)!!.caption, padding, blockFlags)
            } else if (block is TL_iv.pageBlockMap) {
                b = RichMapBlock(this, padding, maxWidth, block as TL_iv.pageBlockMap?)
                blocks.add(b)
                emitCaption((block as TL_iv.pageBlockMap?)!!.caption, padding, blockFlags)
            } else if (block is TL_iv.pageBlockAudio) {
                val baudio = block
                // One MessageObject per audio block is cached in audioBlocks. Laying out the same
                // block again reuses it. A new one is built only when this layout has a message
                // and the document is found.
                var block2: MessageObject? = audioBlocks.get(baudio)
                if (block2 == null && messageObject != null) {
                    val document = getDocument(baudio.audio_id)
                    if (document != null) {
                        val message = TLRPC.TL_message()
                        message.out = true
                        // The id is the negated hash of audio_id, for example audio_id 5 gives -5.
                        // It is also written to the block's mid so the block can be matched to
                        // this message.
                        message.id = -baudio.audio_id.hashCode()
                        baudio.mid = message.id
                        message.realId = messageObject.realId
                        message.dialog_id = messageObject.dialogId
                        message.peer_id = messageObject.messageOwner.peer_id
                        // Falls back to the current account's own user when the source message has
                        // no peer.
                        if (message.peer_id == null) {
                            message.peer_id = TLRPC.TL_peerUser()
                            message.peer_id.user_id =
                                UserConfig.getInstance(currentAccount).getClientUserId()
                        }
                        message.from_id = TLRPC.TL_peerUser()
                        message.from_id.user_id =
                            UserConfig.getInstance(currentAccount).getClientUserId()
                        // The message date is in seconds.
                        message.date = (System.currentTimeMillis() / 1000).toInt()
                        message.message = ""
                        val media = TLRPC.TL_messageMediaDocument()
                        media.flags = media.flags or 3
                        media.document = document
                        message.media = media
                        message.flags =
                            message.flags or (TLRPC.MESSAGE_FLAG_HAS_MEDIA or TLRPC.MESSAGE_FLAG_HAS_FROM_ID)
                        // This local shadows the messageObject property. From here on, the list
                        // and the cache get the synthetic message.
                        val messageObject = MessageObject(currentAccount, message, false, true)
                        audioMessages.add(messageObject)
                        audioBlocks.put(block, messageObject)
                    }
                }
                b = RichAudioBlock(
                    this, padding, maxWidth, block as TL_iv.pageBlockAudio?)
                blocks.add(b)
                emitCaption((block as TL_iv.pageBlockAudio?)!!.caption, padding, blockFlags)
            } else if (block is TL_iv.pageBlockDocument) {
                b = RichDocumentBlock(
                    this,
                    padding,
                    maxWidth,
                    block as TL_iv.pageBlockDocument?
                )
                blocks.add(b)
                emitCaption((block as TL_iv.pageBlockDocument?)!!.caption, padding, blockFlags)
            } else if (block is TL_iv.pageBlockCover) {
                // A cover lays out its inner block at the same depth and padding, with no
                // paragraph before it.
                b = emitBlock(
                    (block as TL_iv.pageBlockCover?)!!.cover,
                    blockNum,
                    padding,
                    blockFlags,
                    false
                )
            } else if (block is TL_iv.pageBlockAnchor) {
                val blockLowerCase = (block as TL_iv.pageBlockAnchor?)!!.name
                if (blockLowerCase != null) {
                    // The anchor maps to the index the next appended block will take, not to a
                    // block already laid out. An anchor at the very end therefore equals
                    // blocks.size. Names are lowercased with the default locale, and a repeated
                    // name overwrites the earlier index.
                    anchors.put(blockLowerCase.lowercase(Locale.getDefault()), blocks.size)
                }
            } else if (block is TL_iv.pageBlockUnsupported) {
                // The indent is 6dp when flag 9 (the one set for quote children) is present, 4dp
                // inside any other nesting, and 0 at top level.
                val quoteDepth = if (BitwiseUtils.hasFlag(
                        blockFlags,
                        9
                    )
                ) AndroidUtilities.dp(6f) else if (blockNum > 0) AndroidUtilities.dp(
                    4f
                ) else 0
                // Sides shift by the indent minus 7dp. Top and bottom are kept at no less than
                // 14dp.
                val unsupportedRect =
                    Rect(
                        padding.left + quoteDepth - AndroidUtilities.dp(7f),
                        Math.max(AndroidUtilities.dp(14f), padding.top),
                        padding.right + quoteDepth - AndroidUtilities.dp(7f),
                        Math.max(AndroidUtilities.dp(14f), padding.bottom)
                    )
                b = RichUnsupportedBlock(this, unsupportedRect, maxWidth, blocks.size, blockNum)
                unsupportedBlocks.add(b as RichUnsupportedBlock)
                // Top-level unsupported blocks are also tracked on their own in
                // unsupportedBlocksRoot.
                if (blockNum == 0) {
                    unsupportedBlocksRoot.add(b as RichUnsupportedBlock)
                }
                blocks.add(b)
            } else if (block is TL_iv.pageBlockDetails) {
                // The title is formatted with bit 0x10 cleared from the inherited flags.
                b = RichDetailsBlock(
                    this, padding, maxWidth, block as TL_iv.pageBlockDetails?, formatText(
                        (block as TL_iv.pageBlockDetails?)!!.title,
                        blockFlags and 0x10.inv()
                    )
                )
                blocks.add(b)
                val pos = blocks.size
                // Children keep the details padding but go one level deeper.
                for (a2 in 0 until (block as TL_iv.pageBlockDetails?)!!.blocks.size) {
                    val smallerBlock: TL_iv.PageBlock? =
                        (block as TL_iv.pageBlockDetails?)!!.blocks.get(a2)
                    emitBlock(
                        smallerBlock,
                        blockNum + 1,
                        padding,
                        blockFlags,
                        previousBlockIsParagraph((block as TL_iv.pageBlockDetails?)!!.blocks, a2)
                    )
                }
                // The end marker is appended after the children. The loop then gives parentDetails
                // only to blocks that have none, which includes this end block. Nested details
                // have already claimed their own children, so those keep their inner parent.
                blocks.add(RichDetailsEndBlock(this, Rect(padding.left, 0, padding.right, 0), maxWidth))
                for (aa in pos until blocks.size) {
                    if (blocks.get(aa).parentDetails == null) {
                        blocks.get(aa).parentDetails = b
                    }
                }
            } else if (BuildVars.DEBUG_PRIVATE_VERSION) {
                b = RichTextBlock(
                    this,
                    padding,
                    maxWidth,
                    "unsupported block $block"
                )
                blocks.add(b)
            }
        }
        // Returns the last block this call created itself. For media that is the media block, not
        // its caption. Pullquote and collapsed quote paths also return their block.
        return b
    }

}
