package org.sylelin.messenger

import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.view.View
import java.util.ArrayList
import java.util.HashMap
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import org.sylelin.messenger.AndroidUtilities.dp
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.tl.TL_iv
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Cells.ChatMessageCell
import org.sylelin.ui.Cells.TextSelectionHelper
import org.sylelin.ui.Components.ArticleTextUtils
import org.sylelin.ui.Components.ButtonBounce
import org.sylelin.ui.Components.LoadingDrawable
import org.sylelin.ui.Components.ReplyMessageLine
import org.sylelin.ui.Components.spoilers.SpoilerEffect2
import org.sylelin.ui.GradientClip
import org.sylelin.ui.MultiLayoutTypingAnimator
import org.sylelin.ui.iv.RichHtmlExport

open class RichMessageLayout {
    @JvmField
    val unsupportedBlocks: ArrayList<TL_iv.PageBlock?> = ArrayList<TL_iv.PageBlock?>()
    @JvmField
    val unsupportedBlocksRoot: ArrayList<TL_iv.PageBlock?> = ArrayList<TL_iv.PageBlock?>()

    /**
     * a quote spans blocks startBlockIndex through endBlockIndex inclusive; level orders nested
     * quotes, outer first
     */
    open class QuoteBackground {
        @JvmField
        var startBlockIndex: Int = 0
        @JvmField
        var endBlockIndex: Int = 0
        @JvmField
        var padding: Int = 0
        @JvmField
        var level: Int = 0
        @JvmField
        var outerTopVpad: Int = 0
        @JvmField
        var outerBottomVpad: Int = 0

        // outerTopVpad and outerBottomVpad stay 0 with this constructor
        constructor(startIndex: Int, endIndex: Int, padding: Int, level: Int) {
            this.startBlockIndex = startIndex
            this.endBlockIndex = endIndex
            this.padding = padding
            this.level = level
        }

        constructor(startIndex: Int, endIndex: Int, padding: Int, level: Int, outerTopVpad: Int, outerBottomVpad: Int) {
            this.startBlockIndex = startIndex
            this.endBlockIndex = endIndex
            this.padding = padding
            this.level = level
            this.outerTopVpad = outerTopVpad
            this.outerBottomVpad = outerBottomVpad
        }
    }

    constructor(
        messageObject: MessageObject,
        maxWidth: Int,
        prev: RichMessageLayout?
    ) {
        this.messageObject = messageObject
        this.maxWidth = maxWidth
        this.currentAccount = messageObject.currentAccount
        layout(prev)
    }

    // available after layout()
    @JvmField
    var height: Int = 0
    @JvmField
    var minWidth: Int = 0
    @JvmField
    val messageObject: MessageObject?
    @JvmField
    val currentAccount: Int
    @JvmField
    var maxWidth: Int
    @JvmField
    var resourcesProvider: Theme.ResourcesProvider? = null
    @JvmField
    var isPart: Boolean = false
    @JvmField
    var richMessage: TL_iv.RichMessage? = null
    @JvmField
    var view: View? = null

    @JvmField
    var padLeft: Int = 0
    @JvmField
    var padRight: Int = 0
    @JvmField
    var typingAnimator: MultiLayoutTypingAnimator? = null
    @JvmField
    var detailsAnimating: Boolean = false
    @JvmField
    var blockquoteAnimating: Boolean = false
    private var detailsAnimationProgress = 1.0f

    private var fontSize = 0
    private var density = 0f

    private var pressedBlock: RichBlock? = null
    private var pressedBlockY = 0
    private var pullquoteIcon: Drawable? = null
    private var showMoreBounce: ButtonBounce? = null
    private var showMoreLoading: LoadingDrawable? = null
    private var showMorePaint: Paint? = null
    private var showMorePressed: Boolean = false
    private var showMoreText: org.sylelin.ui.Components.Text? = null
    private val showMoreRect = RectF()

    @JvmField
    val blocks: ArrayList<RichBlock> = ArrayList<RichBlock>()
    @JvmField
    val quotes: ArrayList<QuoteBackground> = ArrayList<QuoteBackground>()
    @JvmField
    val anchors: HashMap<String?, Any?> = HashMap<String?, Any?>()
    @JvmField
    val textAnchors = HashMap<String?, Any?>()
    @JvmField
    val audioMessages = ArrayList<MessageObject?>()
    @JvmField
    val audioBlocks = HashMap<String?, Any?>()

    // every visible text layout in order, for text selection
    @JvmField
    val textBlocks: ArrayList<TextSelectionHelper.TextLayoutBlock?> = ArrayList<TextSelectionHelper.TextLayoutBlock?>()

    // absolute char offset of each textBlocks entry's layout text
    @JvmField
    val textBlockCharOffsets = ArrayList<Int>()

    // index of the owning RichBlock for each textBlocks entry
    @JvmField
    val textBlockBlockIndex = ArrayList<Int>()

    // every layout text joined with '\n' (for text selection)
    @JvmField
    var joinedText: CharSequence = ""

    private var spoilerEffect2: SpoilerEffect2? = null
    @JvmField
    var invalidateAnimatedEmojiInParent: Boolean = false

    @JvmField
    val textPaint: TextPaint = TextPaint(1)
    @JvmField
    val numTextPaint: TextPaint = TextPaint(1)
    @JvmField
    val quoteLine: ReplyMessageLine = ReplyMessageLine(null)
    @JvmField
    val clip: GradientClip = GradientClip()

    /**
     * with no messageObject, layout() returns early, so this layout stays empty until blocks are
     * added directly
     */
    private constructor(
        currentAccount: Int,
        maxWidth: Int,
        resourcesProvider: Theme.ResourcesProvider?
    ) {
        this.messageObject = null
        this.currentAccount = currentAccount
        this.maxWidth = maxWidth
        this.resourcesProvider = resourcesProvider
        this.fontSize = SharedConfig.fontSize
        this.density = AndroidUtilities.density
        textPaint.setTextSize(dp(this.fontSize.toFloat()).toFloat())
        numTextPaint.setTextSize(dp(this.fontSize.toFloat()).toFloat())
    }

    val isRtl: Boolean
        get() {
            val m = richMessage
            // false until layout() has found a rich message
            return m != null && m.rtl
        }

    val isOut: Boolean
        get() = messageObject != null && messageObject.isOutOwner()

    val isPinnedTop: Boolean
        get() {
            val cell = this.cell
            return cell != null && cell.pinnedTop
        }

    fun hasNameOffset(): Boolean {
        val cell = this.cell
        return cell != null && cell.namesOffset > 0
    }

    /**
     * comparison is by identity, so an equal but newly built message still counts as changed;
     * density only counts as changed past 0.1, e.g. 2.0 to 2.05 needs no relayout but 2.0 to 2.75
     * does
     */
    fun needsUpdate(message: TL_iv.RichMessage?, maxWidth: Int): Boolean {
        return richMessage !== message
                || fontSize != SharedConfig.fontSize
                || abs(density - AndroidUtilities.density) > 0.1f
                || maxWidth != this.maxWidth
    }

    fun setResourcesProvider(resourcesProvider: Theme.ResourcesProvider?) {
        this.resourcesProvider = resourcesProvider
    }

    fun checkQuoteLine(
        fromUser: TLRPC.User?,
        fromChat: TLRPC.Chat?
    ) {
        quoteLine.check(
            this.messageObject,
            fromUser,
            fromChat,
            this.resourcesProvider, 1
        )
        // this runs after check(), so the simple color replaces the one check() chose
        if (this.messageObject != null && !this.messageObject.isOutOwner() && !this.messageObject.shouldDrawWithoutBackground() && !hasCustomIncomingQuoteColor(
                fromUser,
                fromChat
            )
        ) {
            // incoming messages without a custom peer color draw the quote line
            // in the featuredStickers_addButton color
            val darkTheme: Boolean
            if (resourcesProvider != null) {
                darkTheme = resourcesProvider!!.isDark()
            } else {
                darkTheme = Theme.isCurrentThemeDark()
            }
            quoteLine.setSimpleColor(Theme.getColor(Theme.key_featuredStickers_addButton, resourcesProvider), darkTheme)
        }
    }

    private fun hasCustomIncomingQuoteColor(
        fromUser: TLRPC.User?,
        fromChat: TLRPC.Chat?
    ): Boolean {
        val msg = this.messageObject ?: return false
        // a link color override wins over every peer color
        if (msg.overrideLinkColor >= 0 || msg.overrideLinkPeerColor != null) return true
        val fwd = msg.getMessageOwner().fwd_from
        // the forward origin is checked before the sender; a negative peer id is a chat, looked up
        // by its negated id
        if (fwd != null && fwd.from_id != null) {
            val peerId = DialogObject.getPeerDialogId(fwd.from_id)
            if (peerId < 0) {
                val chat = MessagesController.getInstance(currentAccount).getChat(-peerId)
                return chat != null && hasCustomPeerColor(chat.color)
            }
            val user = MessagesController.getInstance(currentAccount).getUser(peerId)
            return user != null && hasCustomPeerColor(user.color)
        }
        if (msg.isFromUser()) return fromUser != null && hasCustomPeerColor(fromUser.color)
        if (msg.isFromChannel() && fromChat != null) {
            // with signature profiles the signing profile's color counts, user or chat by the sign
            // of getFromChatId()
            if (fromChat.signature_profiles) {
                val dialogId = msg.getFromChatId()
                if (dialogId >= 0) {
                    val user = MessagesController.getInstance(currentAccount).getUser(dialogId)
                    return user != null && hasCustomPeerColor(user.color)
                }
                val chat = MessagesController.getInstance(currentAccount).getChat(-dialogId)
                return chat != null && hasCustomPeerColor(chat.color)
            }
            return hasCustomPeerColor(fromChat.color)
        }
        return false
    }

    fun setChatMessageCellDelegate(
        cell: ChatMessageCell?,
        delegate: ChatMessageCell.ChatMessageCellDelegate?
    ) {
        this.cell = cell
        this.delegate = delegate
    }

    private var prev: RichMessageLayout? = null

    fun startsWithMedia(): Boolean {
        // an empty layout never starts with media
        if (blocks.isEmpty()) return false
        val first = blocks[0]
        return first is RichPhotoBlock
                || first is RichVideoBlock
                || first is RichCollageBlock || first is RichSlideshowBlock
    }

    private var delegate: ChatMessageCell.ChatMessageCellDelegate? = null
    private var cell: ChatMessageCell? = null

    fun layout(prev: RichMessageLayout?) {
        height = 0
        minWidth = 0
        val blocksView = if (this.view != null) this.view else null
        if (blocksView != null) {
            // the old blocks are detached before the list is cleared, or they would stay attached
            // to the view
            for (i in blocks.indices) {
                val b = blocks.get(i)
                b.detach(blocksView)
            }
        }

        unsupportedBlocks.clear()
        unsupportedBlocksRoot.clear()
        blocks.clear()
        quotes.clear()
        anchors.clear()
        textAnchors.clear()
        audioMessages.clear()
        audioBlocks.clear()
        textBlocks.clear()
        textBlockCharOffsets.clear()
        textBlockBlockIndex.clear()
        joinedText = ""
        fontSize = SharedConfig.fontSize
        density = AndroidUtilities.density
        textPaint.setTextSize(dp(SharedConfig.fontSize.toFloat()).toFloat())
        numTextPaint.setTextSize(dp(SharedConfig.fontSize.toFloat()).toFloat())
        isPart = false
        richMessage = null
        // with no message or no rich message the layout stays empty with height and minWidth 0
        if (this.messageObject == null) return
        val m: TL_iv.RichMessage? = this.messageObject.getDisplayRichMessage()
        if (m == null) return
        richMessage = m
        isPart = m.part
        // the previous layout is only reachable while the blocks are emitted
        this.prev = prev

        for (i in 0..<m.blocks.size) {
            val pb = m.blocks[i]
            val rb = emitBlock(pb, 0, Rect(), 0, previousBlockIsParagraph(m.blocks, i))
            if (rb is RichTextBlock) {
                // paragraphs and headings drop their padding at the message's edges
                // (the top one only for a paragraph)
                val paragraph = pb is TL_iv.pageBlockParagraph
                if (paragraph || ArticleTextUtils.isHeadingBlock(pb)) {
                    // e.g. with three paragraphs, the first loses its top padding and the last its
                    // bottom padding; a heading at index 0 keeps its top padding
                    rb.setContentPadding(
                        if (i == 0 && paragraph) 0 else rb.contentPaddingTop,
                        if (i == m.blocks.size - 1) 0 else rb.contentPaddingBottom
                    )
                }
            }
        }
        // list padding runs only once every top-level block has been emitted
        applyListPaddingFromBlocks()
        // cleared so this layout holds no reference to the previous one
        this.prev = null

        val animator = typingAnimator
        if (animator != null) {
            for (i in blocks.indices) {
                blocks.get(i).typingAnimator = animator
            }
            // the animator gets its blocks only after each block carries the animator
            animator.setBlocks(getAnimatorBlocks())
        }
        if (blocksView != null) {
            for (i in blocks.indices) {
                blocks.get(i).attach(blocksView)
            }
        }
        reposition()
        snapshotForDetailsAnimation()
    }

    private fun prefixEquals(prefix: String?, text: String?): Boolean {
        if (prefix != null && text != null) {
            // a longer prefix or an empty text never matches, so an empty block never reuses a
            // previous one
            if (prefix.length > text.length) {
                return false
            }
            if (text.length <= 0) {
                return false
            }
            return text.startsWith(prefix)
        }
        return false
    }

    // a preformatted block of the previous layout whose text is a prefix of this block's text
    private fun <T : RichBlock> findPrevBlock(block: TL_iv.PageBlock, type: Class<T>): T? {
        val prev = this.prev ?: return null
        for (prevBlock in prev.blocks) {
            // a match must be both the requested type and preformatted, and its plain text must be
            // a prefix of this block's text
            if (type.isInstance(prevBlock) && prevBlock is RichPreformattedBlock
                && prefixEquals(prevBlock.plain, getString(block.text))
            ) {
                return type.cast(prevBlock)
            }
        }
        return null
    }

    // stacks the visible blocks top to bottom and rebuilds the selection text
    fun reposition() {
        height = 0
        minWidth = 0
        textBlocks.clear()
        textBlockCharOffsets.clear()
        textBlockBlockIndex.clear()
        for (i in blocks.indices) {
            minWidth = max(minWidth, blocks.get(i).getMinWidth())
        }
        // tables resolve only after minWidth is the max over all blocks, their own included
        for (i in blocks.indices) {
            val block = blocks.get(i)
            if (block is RichTableBlock) {
                block.resolveWidth(minWidth)
            }
        }
        val builder = StringBuilder()
        var y = 0
        var hasVisible = false
        for (i in blocks.indices) {
            val block = blocks.get(i)
            val visible = block.isVisible()
            // the gap goes only between two visible blocks, never above the first or below the
            // last
            if (visible && hasVisible) {
                y += getGap()
            }
            // a hidden block still gets its place at the running y but adds no height and no
            // selection text
            block.currY = y.toFloat()
            block.currH = 0
            block.currVisible = visible
            val padding = block.padding
            block.placeTexts(padding.left, padding.top + y, i)
            if (visible) {
                val text = block.getText()
                if (text != null) {
                    for (textBlock in text) {
                        if (textBlock != null) {
                            val layout = textBlock.getLayout()
                            if (layout != null) {
                                // layouts "ab" and "cd" get offsets 0 and 3 and give joinedText
                                // "ab\ncd"; a layout whose text is null still takes an offset but
                                // adds no chars
                                if (builder.length > 0) {
                                    builder.append('\n')
                                }
                                // these three lists are appended together and stay index-aligned;
                                // getSelectionHtml falls back to offset 0 and no block if they
                                // differ
                                textBlockCharOffsets.add(builder.length)
                                textBlockBlockIndex.add(i)
                                textBlocks.add(textBlock)
                                val layoutText = layout.getText()
                                if (layoutText != null) {
                                    builder.append(layoutText)
                                }
                            }
                        }
                    }
                }
                block.currH = block.getHeight()
                y += block.currH
                hasVisible = true
            }
        }
        height = y
        joinedText = builder
    }

    fun getSelectionHtml(from: Int, to: Int): String? {
        if (textBlocks.isEmpty()) return null
        val s = min(from, to)
        val e = max(from, to)
        // an empty selection (from == to) gives null, in either argument order
        if (e <= s) return null
        val sb = StringBuilder()
        val openQuotes = ArrayList<QuoteBackground>()
        val openListItems = ArrayList<Int>()
        var lastTableBlock = -1 // a table spans several text layouts but is exported once
        for (t in textBlocks.indices) {
            val layout = textBlocks.get(t)!!.layout
            val text = if (layout != null) layout.getText() else null
            if (text == null) continue
            // a missing offset falls back to 0
            val off = if (t < textBlockCharOffsets.size) textBlockCharOffsets.get(t) else 0
            val end = off + text.length
            val cs =
                max(s, off)
            val ce = min(e, end)
            if (ce <= cs) continue
            val bi =
                if (t < textBlockBlockIndex.size) textBlockBlockIndex.get(t) else -1
            val b: RichBlock? = if (bi >= 0 && bi < blocks.size) blocks.get(bi) else null
            if (b is RichTableBlock) {
                // a table is exported whole once, even when the selection covers only some of its
                // cells
                if (bi != lastTableBlock) {
                    closeLists(sb, openListItems)
                    val bq = quotesFor(bi)
                    syncQuotes(sb, openQuotes, bq)
                    sb.append(RichHtmlExport.tableToHtml(b.pageBlock))
                    lastTableBlock = bi
                }
                continue
            }

            val neededQuotes = quotesFor(bi)
            // lists close before any quote tag changes so <ul>/<ol> never straddle a </blockquote>
            if (!sameQuotes(openQuotes, neededQuotes)) {
                closeLists(sb, openListItems)
                syncQuotes(sb, openQuotes, neededQuotes)
            }
            // rs and re are relative to this layout: off 12, text length 5 and a selection of
            // 10..20 give cs 12 and ce 17, so rs 0 and re 5
            val rs = cs - off
            val re = ce - off
            val textBlock = if (b is RichTextBlock) b else null
            val authorBlock = if (b is RichTextWithAuthorBlock) b else null
            // author lines are exported as <cite>
            val quoteAuthor = if (textBlock != null) textBlock.quoteAuthorStart else -1
            val isAuthor = authorBlock != null && authorBlock.author === textBlocks.get(t)
            val level = if (b != null) b.listLevel else 0
            // a quote with an author is never exported as a list item, even inside a list
            if (level <= 0 || quoteAuthor >= 0 || b == null) {
                closeLists(sb, openListItems)
                if (b is RichPreformattedBlock) {
                    sb.append(RichHtmlExport.preToHtml(toRichHtmlSpannable(text.subSequence(rs, re)), b.language))
                } else if (isAuthor) {
                    appendSelectionPiece(sb, text, rs, re, true)
                } else if (quoteAuthor >= 0) {
                    // the text before the author stops one char short of quoteAuthor, dropping the
                    // separator in front of it; e.g. quoteAuthor 10 and a selection of 2..15 give
                    // a <p> for 2..9 and a <cite> for 10..15, and with quoteAuthor 0 the first
                    // piece is empty and skipped
                    appendSelectionPiece(sb, text, rs, min(re, if (quoteAuthor > 0) quoteAuthor - 1 else 0), false)
                    appendSelectionPiece(sb, text, max(rs, quoteAuthor), re, true)
                } else {
                    appendSelectionPiece(sb, text, rs, re, false)
                }
            } else {
                syncLists(sb, openListItems, level, b.listOrdered)
                sb.append("<li")
                if (b.listCheckbox) {
                    sb.append(" data-checkbox=\"1\"")
                    if (b.listChecked) sb.append(" data-checked=\"1\"")
                }
                sb.append('>')
                sb.append(RichHtmlExport.inlineToHtml(toRichHtmlSpannable(text.subSequence(rs, re))))
                sb.append("</li>")
            }
        }
        closeLists(sb, openListItems)
        // quotes still open at the end are closed innermost first
        while (!openQuotes.isEmpty()) {
            sb.append("</blockquote>")
            openQuotes.removeAt(openQuotes.size - 1)
        }
        // null rather than an empty string when nothing was exported
        return if (sb.length == 0) null else sb.toString()
    }

    private fun appendSelectionPiece(
        sb: StringBuilder,
        text: CharSequence,
        rs: Int,
        re: Int,
        asCite: Boolean
    ) {
        if (re <= rs) return
        val inner: String =
            RichHtmlExport.inlineToHtml(toRichHtmlSpannable(text.subSequence(rs, re)))
        // pieces that export to nothing add no empty <p> or <cite>
        if (inner.isEmpty()) return
        sb.append(if (asCite) "<cite>" else "<p>").append(inner).append(if (asCite) "</cite>" else "</p>")
    }

    private fun quotesFor(blockIndex: Int): ArrayList<QuoteBackground> {
        val result = ArrayList<QuoteBackground>()
        if (blockIndex < 0) return result
        // an outer quote opens first (level ascending), so nesting balances
        for (q in quotes) {
            // both ends of the range are inclusive
            if (blockIndex >= q.startBlockIndex && blockIndex <= q.endBlockIndex) result.add(q)
        }
        // level ascending puts the outer quote first, matching the open order in syncQuotes
        result.sortWith { a, b -> a.level - b.level }
        return result
    }

    // closes the open quotes that differ from the needed ones, then opens the missing ones
    private fun syncQuotes(
        sb: StringBuilder,
        openQuotes: ArrayList<QuoteBackground>,
        neededQuotes: ArrayList<QuoteBackground>
    ) {
        var common = 0
        // the shared prefix is matched by identity; open [A, B] and needed [A, C] give common 1,
        // so B is closed and C opened, and tags stay balanced
        while (common < openQuotes.size && common < neededQuotes.size && openQuotes.get(common) === neededQuotes.get(common)) {
            common++
        }
        while (openQuotes.size > common) {
            sb.append("</blockquote>")
            openQuotes.removeAt(openQuotes.size - 1)
        }
        while (openQuotes.size < neededQuotes.size) {
            sb.append("<blockquote>")
            openQuotes.add(neededQuotes.get(openQuotes.size))
        }
    }
}
