package org.sylelin.messenger

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Region
import android.graphics.Shader
import android.graphics.Typeface
import android.graphics.Xfermode
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.Layout
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.CharacterStyle
import android.text.style.ClickableSpan
import android.text.style.MetricAffectingSpan
import android.text.style.ReplacementSpan
import android.text.style.URLSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.SoundEffectConstants
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewParent
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.OverScroller
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import java.net.URLDecoder
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import java.util.Stack
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sqrt
import me.vkryl.android.util.ClickHelper
import me.vkryl.core.BitwiseUtils
import org.sylelin.PhoneFormat.PhoneFormat
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.AndroidUtilities.dp
import org.sylelin.messenger.AndroidUtilities.dpf2
import org.sylelin.messenger.AndroidUtilities.rectTmp
import org.sylelin.messenger.DownloadController
import org.sylelin.messenger.FileLog
import org.sylelin.messenger.ImageLocation
import org.sylelin.messenger.ImageReceiver
import org.sylelin.ui.cells.chatmessage.getImageX
import org.sylelin.ui.cells.chatmessage.getImageY
import org.sylelin.ui.cells.chatmessage.getImageWidth
import org.sylelin.ui.cells.chatmessage.getImageHeight
import org.sylelin.ui.cells.chatmessage.getBitmap
import org.sylelin.ui.cells.chatmessage.getAnimation
import org.sylelin.ui.cells.chatmessage.setAlpha
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.WebFile
import org.sylelin.messenger.utils.DrawableUtils
import org.sylelin.messenger.utils.tlutils.TLKeyboardHelper
import org.sylelin.tgnet.TLObject
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.tl.RichTextBaseText
import org.sylelin.tgnet.tl.TL_iv
import org.sylelin.tgnet.tl.TL_keyboard
import org.sylelin.ui.ActionBar.BottomSheet
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Cells.ChatMessageCell
import org.sylelin.ui.Cells.TextSelectionHelper
import org.sylelin.ui.Components.AnimatedArrowDrawable
import org.sylelin.ui.Components.AnimatedEmojiSpan
import org.sylelin.ui.Components.ArticleTextUtils
import org.sylelin.ui.Components.ButtonBounce
import org.sylelin.ui.Components.CheckBoxBase
import org.sylelin.ui.Components.CubicBezierInterpolator
import org.sylelin.ui.Components.ForegroundColorSpanThemable
import org.sylelin.ui.Components.FormattedDateSpan
import org.sylelin.ui.Components.LayoutHelper
import org.sylelin.ui.Components.LinkPath
import org.sylelin.ui.Components.LinkSpanDrawable
import org.sylelin.ui.Components.LoadingDrawable
import org.sylelin.ui.Components.Premium.PremiumFeatureBottomSheet
import org.sylelin.ui.Components.RadialProgress2
import org.sylelin.ui.Components.RecyclerListView
import org.sylelin.ui.Components.ReplyMessageLine
import org.sylelin.ui.Components.RichTextAnchors
import org.sylelin.ui.Components.SeekBar
import org.sylelin.ui.Components.SquigglyLinesSpan
import org.sylelin.ui.Components.TableLayout
import org.sylelin.ui.Components.TextPaintImageReceiverSpan
import org.sylelin.ui.Components.TextStyleSpan
import org.sylelin.ui.Components.TornEdge
import org.sylelin.ui.Components.TypefaceSpan
import org.sylelin.ui.Components.UItem
import org.sylelin.ui.Components.URLSpanBotCommand
import org.sylelin.ui.Components.URLSpanMono
import org.sylelin.ui.Components.URLSpanNoUnderline
import org.sylelin.ui.Components.URLSpanReplacement
import org.sylelin.ui.Components.URLSpanUserMention
import org.sylelin.ui.Components.UniversalAdapter
import org.sylelin.ui.Components.UniversalRecyclerView
import org.sylelin.ui.Components.UnsupportedBlockDrawable
import org.sylelin.ui.Components.spoilers.SpoilerEffect
import org.sylelin.ui.Components.spoilers.SpoilerEffect2
import org.sylelin.ui.GradientClip
import org.sylelin.ui.LinkManager
import org.sylelin.ui.MultiLayoutTypingAnimator
import org.sylelin.ui.iv.Latex
import org.sylelin.ui.iv.RichHtmlExport
import org.sylelin.ui.iv.RichTextStyle

/**
 * Rich-text content of a chat message, drawn on the bubble canvas as a stack of [RichBlock]s.
 */
open class RichMessageLayout {
    @JvmField
    val unsupportedBlocks: ArrayList<RichUnsupportedBlock> = ArrayList<RichUnsupportedBlock>()

    @JvmField
    val unsupportedBlocksRoot: ArrayList<RichUnsupportedBlock> = ArrayList<RichUnsupportedBlock>()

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

    var typingAnimator: MultiLayoutTypingAnimator? = null
        set(value) {
            field = value
            for (b in blocks) {
                b.typingAnimator = value
            }
        }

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
    val anchors: HashMap<String?, Int> = HashMap<String?, Int>()

    @JvmField
    val textAnchors = HashMap<String?, TL_iv.textAnchor>()

    @JvmField
    val audioMessages = ArrayList<MessageObject>()

    @JvmField
    val audioBlocks = HashMap<TL_iv.PageBlock?, MessageObject?>()

    // every visible text layout in order, for text selection
    @JvmField
    val textBlocks: ArrayList<TextSelectionHelper.TextLayoutBlock> = ArrayList<TextSelectionHelper.TextLayoutBlock>()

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

    fun isRtl(): Boolean {
        val m = richMessage
        // false until layout() has found a rich message
        return m != null && m.rtl
    }

    fun isOut(): Boolean = messageObject != null && messageObject.isOutOwner()

    fun isPinnedTop(): Boolean {
        val cell = this.cell
        return cell != null && cell.pinnedTop
    }

    fun getMinWidth(): Int = minWidth

    fun getCell(): ChatMessageCell? = cell

    fun getDelegate(): ChatMessageCell.ChatMessageCellDelegate? = delegate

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
        val fwd = msg.messageOwner.fwd_from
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
        isPart = m.part != 0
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
    private fun <T : RichBlock> findPrevBlock(block: TL_iv.pageBlockPreformatted, type: Class<T>): T? {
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
        val openListItems = ArrayList<Boolean>()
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
                        block.setCurrentPage(cellIndex)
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
                    val pageIndex = block.getCurrentPage()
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

    class RichQuoteBlock(
        layout: RichMessageLayout,
        padding: Rect,
        maxWidth: Int,
        text: CharSequence,
        caption: CharSequence?
    ) : RichTextWithAuthorBlock(layout, padding, maxWidth, text, caption, Layout.Alignment.ALIGN_NORMAL)

    class RichPullquoteBlock(
        layout: RichMessageLayout,
        padding: Rect,
        maxWidth: Int,
        text: CharSequence,
        caption: CharSequence?
    ) : RichTextWithAuthorBlock(layout, padding, maxWidth, text, caption, Layout.Alignment.ALIGN_CENTER)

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
            val text = formatText(getTextBlockText(block), currentBlockFlags)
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
                block as TL_iv.pageBlockPreformatted,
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
                if (isRtl()) {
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
                if (isRtl()) {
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
                    block as TL_iv.pageBlockButtonRow
                )
                b.accessibilityLabelResId = R.string.AccDescrIVButtons
                blocks.add(b)
            } else if (block is TL_iv.pageBlockTable) {
                b = RichTableBlock(this, padding, maxWidth, block as TL_iv.pageBlockTable)
                b.accessibilityLabelResId = R.string.AccDescrIVTable
                blocks.add(b)
            } else if (block is TL_iv.pageBlockMath) {
                b = RichMathBlock(
                    this, padding, maxWidth,
                    block as TL_iv.pageBlockMath
                )
                blocks.add(b)
            } else if (block is TL_iv.pageBlockDivider) {
                b = RichDividerBlock(this, padding, maxWidth)
                blocks.add(b)
            } else if (block is TL_iv.pageBlockPhoto) {
                // blocks.isEmpty() tells the media block whether it is the first block of the
                // layout. Its caption is appended as a separate block after it.
                b = RichPhotoBlock(
                    this, padding, maxWidth, block as TL_iv.pageBlockPhoto,
                    blocks.isEmpty()
                )
                blocks.add(b)
                emitCaption((block as TL_iv.pageBlockPhoto?)!!.caption, padding, blockFlags)
            } else if (block is TL_iv.pageBlockVideo) {
                b = RichVideoBlock(this, padding, maxWidth, block as TL_iv.pageBlockVideo,
                    blocks.isEmpty()
                )
                blocks.add(b)
                emitCaption((block as TL_iv.pageBlockVideo?)!!.caption, padding, blockFlags)
            } else if (block is TL_iv.pageBlockCollage) {
                b = RichCollageBlock(this, padding, maxWidth, block as TL_iv.pageBlockCollage,
                    blocks.isEmpty()
                )
                blocks.add(b)
                emitCaption((block as TL_iv.pageBlockCollage?)!!.caption, padding, blockFlags)
            } else if (block is TL_iv.pageBlockSlideshow) {
                b = RichSlideshowBlock(this, padding, maxWidth, block as TL_iv.pageBlockSlideshow,
                    blocks.isEmpty()
                )
                blocks.add(b)
                emitCaption((block as TL_iv.pageBlockSlideshow?)!!.caption, padding, blockFlags)
            } else if (block is TL_iv.pageBlockMap) {
                b = RichMapBlock(this, padding, maxWidth, block as TL_iv.pageBlockMap)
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
                                UserConfig.getInstance(currentAccount).clientUserId
                        }
                        message.from_id = TLRPC.TL_peerUser()
                        message.from_id.user_id =
                            UserConfig.getInstance(currentAccount).clientUserId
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
                    this, padding, maxWidth, block as TL_iv.pageBlockAudio)
                blocks.add(b)
                emitCaption((block as TL_iv.pageBlockAudio?)!!.caption, padding, blockFlags)
            } else if (block is TL_iv.pageBlockDocument) {
                b = RichDocumentBlock(
                    this,
                    padding,
                    maxWidth,
                    block as TL_iv.pageBlockDocument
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
                    this, padding, maxWidth, block as TL_iv.pageBlockDetails, formatText(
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

    private fun markListMembership(startIndex: Int, endIndex: Int, listLevel: Int, listOrdered: Boolean) {
        for (idx in startIndex until endIndex) {
            val block = blocks[idx]
            // Blocks that already have a nonzero list level keep it. The first call to reach a
            // block decides its level and order.
            if (block.listLevel == 0) {
                block.listLevel = listLevel
                block.listOrdered = listOrdered
            }
        }
    }

    private fun applyListPaddingFromBlocks() {
        val count = blocks.size
        for (index in 0 until count) {
            val block = blocks[index]
            if (block !is RichTextBlock || block.listLevel <= 0) continue
            // Neighbours count as the same group when their listLevel is above 0, whatever their
            // block type. For example, a middle item gets 2dp top and 5dp bottom, while a lone
            // item gets 6dp and 9dp.
            val prevSameGroup = index > 0 && blocks[index - 1].listLevel > 0
            val nextSameGroup = index + 1 < blocks.size && blocks[index + 1].listLevel > 0
            block.setContentPadding(
                AndroidUtilities.dp(if (prevSameGroup) 2 else 6),
                AndroidUtilities.dp(if (nextSameGroup) 5 else 9)
            )
        }
    }

    fun hasUnsupportedBlocks(): Boolean {
        return unsupportedBlocks.isNotEmpty()
    }

    fun hasRootUnsupportedBlocks(): Boolean {
        return unsupportedBlocksRoot.isNotEmpty()
    }

    fun getUnsupportedHoles(): ArrayList<RichUnsupportedBlock> {
        return unsupportedBlocks
    }

    fun getUnsupportedHolesRoot(): ArrayList<RichUnsupportedBlock> {
        return unsupportedBlocksRoot
    }

    fun getHeight(): Int {
        // A part reports its height plus 50dp, capped at 950dp once the height passes 900dp. That
        // is the 900dp cap used for drawH in draw plus the same 50dp. For example, 400dp gives
        // 450dp and 1200dp gives 950dp.
        if (isPart && height > AndroidUtilities.dp(900)) {
            return AndroidUtilities.dp(950)
        }
        return if (isPart) height + AndroidUtilities.dp(50) else height
    }

    fun getLastLineWidth(): Int {
        // Empty, part and RTL layouts always report the full width.
        if (blocks.isEmpty() || isPart || isRtl()) {
            return minWidth
        }
        // A quote panel ending at the last block: report full width.
        if (quotes.any { it.endBlockIndex >= blocks.size - 1 }) {
            return minWidth
        }
        // The last block may require the time on its own line; report full width then.
        val last = blocks[blocks.size - 1]
        if (last.forcesTimeToNewLine()) {
            return minWidth
        }
        return last.getLastLineWidth()
    }

    fun forceNewLineForTime(): Boolean {
        // Empty, part and RTL layouts always put the time on its own line.
        if (blocks.isEmpty() || isPart || isRtl()) {
            return true
        }
        // A quote panel ending at the last block always pushes the time to a new line.
        if (quotes.any { it.endBlockIndex >= blocks.size - 1 }) {
            return true
        }
        // Otherwise the last block decides.
        return blocks[blocks.size - 1].forcesTimeToNewLine()
    }

    fun getAnimatorBlocks(): List<MultiLayoutTypingAnimator.Block> {
        val result = ArrayList<MultiLayoutTypingAnimator.Block>(blocks.size)
        val count = blocks.size
        for (i in 0 until count) {
            blocks[i].collectAnimatorBlocks(result)
        }
        return result
    }

    private fun drawBackground(canvas: Canvas, transitionParams: ChatMessageCell.TransitionParams?) {
        if (quotes.isNotEmpty()) {
            for (quote in quotes) {
                var startY = getBlockTop(quote.startBlockIndex, transitionParams)
                var endY = getBlockBottom(quote.endBlockIndex, transitionParams)
                val quoteScale = getBlockBackgroundScale(quote.startBlockIndex, quote.endBlockIndex)
                val inset = quote.outerTopVpad + quote.level * AndroidUtilities.dp(3)
                val bottomInset = quote.outerBottomVpad + quote.level * AndroidUtilities.dp(3)
                // The insets are applied only when the span exceeds both of them together.
                // Otherwise the panel keeps its full span rather than inverting. Each level adds
                // 3dp per side, so level 2 adds 6dp.
                if ((endY - startY) > inset + bottomInset) {
                    startY += inset
                    endY -= bottomInset
                }
                AndroidUtilities.rectTmp.set(
                    quote.padding.toFloat(),
                    startY.toFloat(),
                    (minWidth - AndroidUtilities.dp(quote.level * 12)).toFloat(),
                    endY.toFloat()
                )
                canvas.save()
                canvas.scale(quoteScale, quoteScale, AndroidUtilities.rectTmp.centerX(), AndroidUtilities.rectTmp.centerY())
                val r = Math.floor((org.sylelin.messenger.SharedConfig.bubbleRadius / 3f).toDouble()).toFloat()
                quoteLine.drawBackground(canvas, AndroidUtilities.rectTmp, r, r, r, 1f, false, false)
                quoteLine.drawLine(canvas, AndroidUtilities.rectTmp)
                canvas.restore()
            }
        }
        // Pullquote bands, for blocks visible before or after the transition.
        val n = blocks.size
        for (k in 0 until n) {
            val b = blocks[k]
            // Bands are drawn after the quote panels and before any block content, because
            // drawBackground runs first in drawInternal.
            if (b is RichPullquoteBlock && (b.currVisible || b.prevVisible)) {
                drawPullquoteBackground(canvas, b, transitionParams)
            }
        }
    }

    /** Toned band + curly-mini-quote ornament for a pullquote, no text. */
    private fun drawPullquoteBackground(
        canvas: Canvas,
        b: RichPullquoteBlock,
        transitionParams: ChatMessageCell.TransitionParams?
    ) {
        val tw = b.getTextWidth()
        if (tw <= 0) return
        val animating =
            transitionParams != null && (detailsAnimating || blockquoteAnimating)
        val progress = if (transitionParams != null && animating) {
            max(0f, min(1f, transitionParams.animateChangeProgress))
        } else {
            1f
        }
        val alpha = if (animating) {
            AndroidUtilities.lerp(
                if (b.prevVisible) 1f else 0f,
                if (b.currVisible) 1f else 0f,
                progress
            )
        } else {
            if (b.currVisible) 1f else 0f
        }
        if (alpha <= 0f) return

        // Band = text width + 30dp on each side, centred between the bubble gutters.
        val contentCenter = (minWidth + padRight - padLeft) / 2f
        val halfW = tw / 2f + AndroidUtilities.dp(30)
        val left = contentCenter - halfW
        val right = contentCenter + halfW
        val top: Float
        val h: Int
        if (animating) {
            top = AndroidUtilities.lerp(b.prevY, b.currY, progress)
            h = AndroidUtilities.lerp(b.prevH, b.currH, progress)
        } else {
            top = b.currY
            h = b.getHeight()
        }

        // Band inset by 8dp from the block's top and bottom.
        val l = top + AndroidUtilities.dp(8)
        val bo = top + h - AndroidUtilities.dp(8)
        // A block 16dp tall or less leaves no band, so nothing is drawn.
        if (bo <= l) return
        AndroidUtilities.rectTmp.set(left, l, right, bo)
        val r = Math.floor((org.sylelin.messenger.SharedConfig.bubbleRadius / 2f).toDouble()).toFloat()
        quoteLine.drawBackground(canvas, AndroidUtilities.rectTmp, r, r, r, alpha, false, false)

        // Mini-quote icons at the top-left and bottom-right corners, mirrored, tinted with
        // quoteLine's colour. The drawable is mutated once and cached.
        var icon = pullquoteIcon
        if (icon == null) {
            val d = ContextCompat.getDrawable(
                ApplicationLoader.applicationContext,
                org.sylelin.messenger.R.drawable.mini_quote
            ) ?: return
            // The drawable is mutated so that the colour filter and alpha set here do not leak
            // into other users of the same resource.
            icon = d.mutate() ?: return
            pullquoteIcon = icon
        }
        // The filter is reapplied on every draw so the icon follows quoteLine's current colour.
        icon.setColorFilter(quoteLine.getColor(), PorterDuff.Mode.SRC_IN)
        icon.alpha = (alpha * 255).toInt()
        val sw = icon.intrinsicWidth
        val sh = icon.intrinsicHeight
        val mx = AndroidUtilities.dp(8)
        val my = AndroidUtilities.dp(7)

        // top-left
        canvas.save()
        // The clip keeps the icon inside the band when the band is smaller than the icon.
        canvas.clipRect(left, l, right, bo)
        icon.setBounds(left.toInt() + mx, l.toInt() + my, left.toInt() + mx + sw, l.toInt() + my + sh)
        // Scaling by (-1, -1) about the icon centre rotates it 180 degrees.
        canvas.scale(-1f, -1f, icon.bounds.centerX().toFloat(), icon.bounds.centerY().toFloat())
        icon.draw(canvas)
        canvas.restore()

        // bottom-right
        canvas.save()
        canvas.clipRect(left, l, right, bo)
        icon.setBounds(right.toInt() - mx - sw, bo.toInt() - my - sh, right.toInt() - mx, bo.toInt() - my)
        // This flips the icon vertically only.
        canvas.scale(1f, -1f, icon.bounds.centerX().toFloat(), icon.bounds.centerY().toFloat())
        icon.draw(canvas)
        canvas.restore()
        // The cached drawable is shared by all pullquotes, so its alpha is reset after use.
        icon.alpha = 255
    }

    /** Top y of the block at `index`, interpolated while a details/blockquote transition runs. */
    private fun getBlockTop(index: Int, transitionParams: ChatMessageCell.TransitionParams?): Int {
        // This is the fallback for when no transition runs or the index is out of range. It sums
        // visible heights with a gap before each visible block except the first. An index past the
        // end returns height.
        if (index < 0 || index >= blocks.size || transitionParams == null || !(detailsAnimating || blockquoteAnimating)) {
            val count = blocks.size
            var yPointer = 0
            var isFirst = true
            for (i in 0 until count) {
                val block = blocks[i]
                val isVis = block.isVisible()
                if (isVis && !isFirst) yPointer += getGap()
                // The gap is added before this check, so a visible block's top already includes
                // the gap above it.
                if (i == index) return yPointer
                if (isVis) {
                    val h = if (transitionParams != null && (detailsAnimating || blockquoteAnimating)) {
                        val progress = max(0f, min(1f, transitionParams.animateChangeProgress))
                        AndroidUtilities.lerp(block.prevH, block.currH, progress)
                    } else {
                        block.getHeight()
                    }
                    yPointer += h
                    isFirst = false
                }
            }
            return height
        }
        val progress = max(0f, min(1f, transitionParams.animateChangeProgress))
        val block = blocks[index]
        return Math.round(AndroidUtilities.lerp(block.prevY, block.currY, progress))
    }

    /** Bottom y of the block at `index`, less any bottom padding beyond 4dp. */
    private fun getBlockBottom(index: Int, transitionParams: ChatMessageCell.TransitionParams?): Int {
        if (index < 0 || index >= blocks.size || transitionParams == null || !(detailsAnimating || blockquoteAnimating)) {
            val count = blocks.size
            var yPointer = 0
            var isFirst = true
            for (i in 0 until count) {
                val block = blocks[i]
                val isVis = block.isVisible()
                if (isVis && !isFirst) yPointer += getGap()
                if (isVis) {
                    val h = if (transitionParams != null && (detailsAnimating || blockquoteAnimating)) {
                        val progress = max(0f, min(1f, transitionParams.animateChangeProgress))
                        AndroidUtilities.lerp(block.prevH, block.currH, progress)
                    } else {
                        block.getHeight()
                    }
                    yPointer += h
                    // The block's bottom padding beyond 4dp is removed, but only for the requested
                    // block. For example, 9dp of padding lifts the bottom by 5dp. If the block is
                    // invisible, it adds nothing and the end of the previous visible block is
                    // returned.
                    if (i == index && block.padding.bottom > AndroidUtilities.dp(4)) {
                        yPointer -= block.padding.bottom - AndroidUtilities.dp(4)
                    }
                    isFirst = false
                }
                if (i == index) return yPointer
            }
            return height
        }
        val progress = max(0f, min(1f, transitionParams.animateChangeProgress))
        val block = blocks[index]
        // The trim applies only to the side of the transition where the block is visible. A hidden
        // state keeps its full y + h.
        val topTrim = Math.max(0, block.padding.bottom - AndroidUtilities.dp(4))
        return Math.round(
            AndroidUtilities.lerp(
                block.prevY + block.prevH - (if (block.prevVisible) topTrim else 0),
                block.currY + block.currH - (if (block.currVisible) topTrim else 0),
                progress
            )
        )
    }

    private fun getBlockBackgroundScale(startBlockIndex: Int, endBlockIndex: Int): Float {
        var scale = 1f
        // endBlockIndex is inclusive and clamped to the block count. Only visible blocks multiply
        // into the scale.
        for (i in startBlockIndex until min(endBlockIndex + 1, blocks.size)) {
            val block = blocks[i]
            if (block.isVisible()) {
                scale *= block.getBackgroundScale()
            }
        }
        return scale
    }

    // Uses the cell's visible area, in layout coordinates, as the drawing window when the
    // cell reports a positive visible height.
    private fun drawInternal(canvas: Canvas, transitionParams: ChatMessageCell.TransitionParams?) {
        val hasWindow = cell != null && cell!!.visibleHeight > 0
        // The window is expressed in layout coordinates, measured from the cell's text origin.
        val visTop = if (cell != null && hasWindow) (cell!!.childPosition - cell!!.textY).toFloat() else 0f
        val visBottom = if (cell != null && hasWindow) visTop + cell!!.visibleHeight else 0f
        drawInternal(canvas, transitionParams, hasWindow, visTop, visBottom)
    }

    private fun drawInternal(
        canvas: Canvas,
        transitionParams: ChatMessageCell.TransitionParams?,
        useWindow: Boolean,
        visTop: Float,
        visBottom: Float
    ) {
        drawBackground(canvas, transitionParams)
        val progress = if (transitionParams == null || !(detailsAnimating || blockquoteAnimating)) {
            1f
        } else {
            max(0f, min(1f, transitionParams.animateChangeProgress))
        }
        detailsAnimationProgress = progress
        if (progress >= 1f) {
            detailsAnimating = false
            blockquoteAnimating = false
        }
        // Culling against the visible window is off while any transition runs. Once progress
        // reaches 1 the flags are cleared above, so culling resumes in this same pass.
        val windowActive = useWindow && !detailsAnimating && !blockquoteAnimating
        val transitionClipActive = detailsAnimating && progress < 1f
        // Details clips are computed only mid-transition. Blockquote collapse values are refreshed
        // on every draw.
        if (transitionClipActive) computeDetailsClips(progress)
        computeBlockquoteClips(progress)
        val count = blocks.size
        for (i in 0 until count) {
            val block = blocks[i]
            if (block.currVisible || block.prevVisible) {
                val y = AndroidUtilities.lerp(block.prevY, block.currY, progress)
                // Details end blocks are drawn fully opaque; others fade with their visibility.
                val isEndBlock = block is RichDetailsEndBlock
                val itemAlpha = if (isEndBlock) 1f else AndroidUtilities.lerp(
                    if (block.prevVisible) 1f else 0f,
                    if (block.currVisible) 1f else 0f,
                    progress
                )
                if (itemAlpha <= 0f) continue
                // Culling and the alpha layer use the current height, not an interpolated one.
                val h = block.getHeight()
                // Skip blocks lying entirely outside the [visTop, visBottom) window.
                if (windowActive && (y + h <= visTop || y >= visBottom)) continue
                canvas.save()
                if (transitionClipActive) {
                    if (block.parentDetails != null && block !is RichDetailsEndBlock) {
                        // This starts as -Float.MAX_VALUE. The loop intersects the clip ranges of
                        // every enclosing details block, so a block shows only where all its
                        // ancestors are open.
                        var clipTop = -3.4028235E38f
                        var clipBottom = Float.MAX_VALUE
                        var parent: RichDetailsBlock? = block.parentDetails
                        while (parent != null) {
                            clipTop = max(clipTop, parent.animClipTop)
                            clipBottom = min(clipBottom, parent.animClipBottom)
                            parent = parent.parentDetails
                        }
                        // An empty intersection hides the block entirely. The earlier save still
                        // has to be balanced before continuing.
                        if (clipBottom <= clipTop) {
                            canvas.restore()
                            continue
                        }
                        canvas.clipRect(-padLeft.toFloat(), clipTop, (minWidth + padRight)
                            .toFloat(), clipBottom)
                    }
                }
                canvas.translate(0f, y)
                if (itemAlpha < 1f) {
                    // The layer bounds are in block-local coordinates, after the translate.
                    var layer = canvas.saveLayerAlpha(
                        -padLeft.toFloat(), 0f, (minWidth + padRight).toFloat(), h.toFloat(),
                        (itemAlpha * 255).toInt(), android.graphics.Canvas.ALL_SAVE_FLAG
                    )
                    block.drawWithTyping(canvas)
                    canvas.restoreToCount(layer)
                } else {
                    block.drawWithTyping(canvas)
                }
                canvas.restore()
            }
        }
        // Once settled, the state is snapshotted as the start of the next transition.
        if (progress >= 1f) snapshotForDetailsAnimation()
    }

    private fun computeDetailsClips(progress: Float) {
        for (i in blocks.indices) {
            val start = blocks[i] as? RichDetailsBlock ?: continue
            val startY = AndroidUtilities.lerp(start.prevY, start.currY, progress)
            // The clip top is the bottom of the details header. The clip bottom is the
            // interpolated top of the first later block that is not its descendant. When no such
            // block follows, it stays at Float.MAX_VALUE.
            start.animClipTop = startY + start.getHeight()
            var clipBottom = Float.MAX_VALUE
            for (j in i + 1 until blocks.size) {
                if (isDescendantOf(blocks[j], start)) continue
                clipBottom = AndroidUtilities.lerp(blocks[j].prevY, blocks[j].currY, progress)
                break
            }
            start.animClipBottom = clipBottom
        }
    }

    private fun computeBlockquoteClips(progress: Float) {
        for (block in blocks) {
            if (block is RichTextBlockQuote) {
                // collapsedProgress runs from 0 (expanded) to 1 (collapsed) and is interpolated
                // between the two states.
                val prevFraction = if (block.prevCollapsed) 1f else 0f
                val currFraction = if (block.currentCollapsed) 1f else 0f
                block.collapsedProgress = AndroidUtilities.lerp(prevFraction, currFraction, progress)
                block.collapsedHeightToDraw = AndroidUtilities.lerp(block.prevH, block.currH, progress)
            }
        }
    }

    fun draw(
        canvas: Canvas,
        bubbleLeft: Int,
        bubbleRight: Int,
        transitionParams: ChatMessageCell.TransitionParams?
    ) {
        setBubblePaddings(bubbleLeft, bubbleRight)
        textPaint.linkColor = if (isOut()) getThemedColor(Theme.key_chat_messageLinkOut) else getThemedColor(Theme.key_chat_messageLinkIn)
        val partial = isPart
        // The part layer, the 32dp fade and the show-more button all end at this capped height.
        val drawH = min(height, AndroidUtilities.dp(900))
        if (partial) {
            // The layer is closed by the restore after clip.draw, so the gradient applies to the
            // blocks drawn inside it before compositing.
            canvas.saveLayerAlpha(
                -bubbleLeft.toFloat(), 0f, (minWidth + bubbleRight).toFloat(), drawH.toFloat(),
                255, android.graphics.Canvas.ALL_SAVE_FLAG
            )
        }
        drawInternal(canvas, transitionParams)
        if (partial) {
            AndroidUtilities.rectTmp.set(
                -bubbleLeft.toFloat(), (drawH - AndroidUtilities.dp(32)).toFloat(),
                (minWidth + bubbleRight).toFloat(), drawH.toFloat()
            )
            clip.draw(canvas, AndroidUtilities.rectTmp, 3, 1f)
            canvas.restore()
            drawShowMoreButton(canvas, drawH)
        }
    }

    /** Draws only the blocks overlapping `[clipTop, clipBottom)`; the window applies
     *  only when clipBottom > clipTop. No show-more overlay. */
    fun draw(
        canvas: Canvas,
        bubbleLeft: Int,
        bubbleRight: Int,
        transitionParams: ChatMessageCell.TransitionParams?,
        clipTop: Float,
        clipBottom: Float
    ) {
        // The window applies only when clipBottom > clipTop. Otherwise every visible block is
        // drawn.
        setBubblePaddings(bubbleLeft, bubbleRight)
        textPaint.linkColor = if (isOut()) getThemedColor(Theme.key_chat_messageLinkOut) else getThemedColor(Theme.key_chat_messageLinkIn)
        drawInternal(canvas, transitionParams, clipBottom > clipTop, clipTop, clipBottom)
    }

    private fun setBubblePaddings(padLeft: Int, padRight: Int) {
        // Insets are recomputed only when a padding actually changes.
        if (this.padLeft == padLeft && this.padRight == padRight) return
        this.padLeft = padLeft
        this.padRight = padRight
        for (block in blocks) {
            if (block is RichDetailsBlock) {
                block.updateBubbleInsets()
            }
        }
    }

    private fun drawShowMoreButton(canvas: Canvas, top: Int) {
        val textColor = getThemedColor(if (isOut()) Theme.key_chat_outPreviewInstantText else Theme.key_chat_inPreviewInstantText)
        if (showMoreText == null) {
            showMoreText = org.sylelin.ui.Components.Text(LocaleController.getString(R.string.ShowMore), 16f, AndroidUtilities.bold())
        }
        if (showMoreBounce == null) {
            showMoreBounce = ButtonBounce(view, 1.5f, 2.0f)
        } else if (showMoreBounce!!.getView() !== view) {
            showMoreBounce!!.setView(view)
        }
        if (showMorePaint == null) showMorePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        showMorePaint!!.setColor(Theme.multAlpha(textColor, .10f))

        val radius = AndroidUtilities.dp(8)
        val buttonHeight = AndroidUtilities.dp(42).toFloat()
        val textWidth = showMoreText!!.getCurrentWidth()
        // The button spans the full bubble width less 24dp and is centred in it. x is shifted by
        // -padLeft into content coordinates. With minWidth 200, padLeft 10, padRight 10 and
        // density 1: w = 196, x = 100, rect 2..198.
        val w: Float = (getMinWidth() + padLeft + padRight - AndroidUtilities.dp(24)).toFloat()
        val x = (getMinWidth() + padLeft + padRight) / 2.0f - padLeft
        val y = (top + AndroidUtilities.dp(4)).toFloat()
        showMoreRect.set(x - w / 2.0f, y, x + w / 2.0f, y + buttonHeight)
        // Without a cell or delegate the button never shows progress.
        val loading = cell != null && delegate != null && delegate!!.isProgressLoading(cell!!, 7)
        // When loading stops, the drawable animates out instead of being dropped, so it is kept.
        if (showMoreLoading != null && !loading && !showMoreLoading!!.isDisappeared() && !showMoreLoading!!.isDisappearing()) {
            showMoreLoading!!.disappear()
        }
        // The drawable is created only when loading first starts. A restart during or after
        // disappearing resets it rather than making a new one.
        if (showMoreLoading == null) {
            if (loading) {
                showMoreLoading = LoadingDrawable()
                showMoreLoading!!.strokePaint.setStrokeWidth(AndroidUtilities.dp(1.25f).toFloat())
                showMoreLoading!!.setAppearByGradient(true)
            }
        } else {
            if (loading && (showMoreLoading!!.isDisappeared() || showMoreLoading!!.isDisappearing())) {
                showMoreLoading!!.reset()
                showMoreLoading!!.resetDisappear()
            }
        }
        if (showMoreLoading != null) {
            showMoreLoading!!.setColors(
                Theme.multAlpha(textColor, .10f),
                Theme.multAlpha(textColor, .30f),
                Theme.multAlpha(textColor, .30f),
                Theme.multAlpha(textColor, 1.20f)
            )
        }

        // The press bounce scales about the button centre; save/restore happens only when the
        // scale actually differs from 1.
        val scale = showMoreBounce!!.getScale(0.075f)
        val scaled = (scale != 1.0f)
        if (scaled) {
            canvas.save()
            canvas.scale(scale, scale, showMoreRect.centerX(), showMoreRect.centerY())
        }
        canvas.drawRoundRect(showMoreRect, radius.toFloat(), radius.toFloat(), showMorePaint!!)

        if (showMoreLoading != null && !showMoreLoading!!.isDisappeared()) {
            showMoreLoading!!.setBounds(showMoreRect)
            showMoreLoading!!.setRadiiDp(8f)
            showMoreLoading!!.draw(canvas)
            // The view is redrawn every frame while the spinner is visible, to keep it animating.
            if (view != null) view!!.invalidate()
        }

        showMoreText!!.draw(canvas, showMoreRect.centerX() - textWidth / 2.0f, showMoreRect.centerY(), textColor, 1.0f)
        if (scaled) canvas.restore()
    }

    fun isOverlayActive(): Boolean {
        val typingAnimator = this.typingAnimator
        // A missing animator counts as idle; overlays are suppressed only while typing animation
        // runs.
        return typingAnimator == null || !typingAnimator.isRunning()
    }

    fun hasOverlay(): Boolean {
        if (!isOverlayActive()) return false
        var i = 0
        val n = textBlocks.size
        while (i < n) {
            val block = textBlocks.get(i)
            if (block is Text) {
                val animatedEmojiStack: AnimatedEmojiSpan.EmojiGroupedSpans? = block.animatedEmojiStack
                // An overlay exists only when some Text block holds animated emoji.
                if (animatedEmojiStack != null && !animatedEmojiStack.holders.isEmpty()) return true
            }
            ++i
        }
        return false
    }

    fun drawOverlay(canvas: Canvas, filter: ColorFilter?): Boolean {
        if (!isOverlayActive()) return false
        var drawn = false
        var i = 0
        val n = blocks.size
        while (i < n) {
            val block = blocks.get(i)
            if (block.currVisible) {
                canvas.save()
                // Only visible blocks draw overlays, each at its current y.
                canvas.translate(0f, block.currY)
                if (block.drawOverlay(canvas, filter)) {
                    drawn = true
                }
                canvas.restore()
            }
            ++i
        }
        return drawn
    }

    fun updateAnimatedEmojis(enable: Int) {
        for (textBlock in textBlocks) {
            if (textBlock is Text) {
                textBlock.refreshAnimatedEmoji(enable)
            }
        }
    }

    fun isHorizontallyDragging(): Boolean {
        val pressedBlock = this.pressedBlock
        return pressedBlock != null && pressedBlock.isHorizontallyDragging()
    }

    fun isPressingLink(): Boolean {
        val pressedBlock = this.pressedBlock
        return pressedBlock != null && pressedBlock.isPressingLink()
    }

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

    fun findLink(clickedSpan: CharacterStyle?): FoundLink? {
        if (clickedSpan == null) return null
        val link = FoundLink()
        var y = 0
        var shown = false
        for (block in blocks) {
            if (!block.isVisible()) continue
            if (shown) {
                y += getGap()
            }
            if (block.findLink(clickedSpan, y, link)) {
                return link
            }
            y += block.getHeight()
            shown = true
        }
        return null
    }

    private fun handleAnchorClick(url: String?): Boolean {
        if (url == null || !url.startsWith("#")) return false
        var anchorName: String
        try {
            // A malformed percent-encoding falls back to the raw name after '#'.
            anchorName = URLDecoder.decode(url.substring(1), "UTF-8")
        } catch (e: Exception) {
            anchorName = url.substring(1)
        }
        if (TextUtils.isEmpty(anchorName)) return false
        // Anchor keys are looked up in lowercase, so the maps must be filled the same way.
        val normalizedAnchor = anchorName.lowercase(Locale.getDefault())
        // A footnote anchor wins over a block anchor with the same name.
        val anchor = textAnchors.get(normalizedAnchor)
        if (anchor != null) {
            return showFootnoteSheet(anchor)
        }
        val blockIndex = anchors.get(normalizedAnchor)
        if (blockIndex != null) {
            return scrollToPageBlockAnchor(blockIndex)
        }
        // An unknown anchor still counts as handled, so the link does not fall through to other
        // URL handling.
        return true
    }

    private fun scrollToPageBlockAnchor(blockIndex: Int): Boolean {
        if (cell == null || blockIndex < 0 || blockIndex >= blocks.size) return false
        // Scrolling acts on the nearest RecyclerView ancestor; without one the anchor is not
        // handled.
        var parent: ViewParent? = cell!!.getParent()
        var list: RecyclerView? = null
        while (parent != null) {
            if (parent is RecyclerView) {
                list = parent
                break
            }
            parent = parent.getParent()
        }
        if (list == null) return false
        val offset = getBlockTop(blockIndex, null)
        // This lands the block 8dp below the list's padded top. With cell top 100, textY 20, block
        // top 300, padding 0 and density 1: 100 + 20 + 300 - 0 - 8 = 412px.
        list.smoothScrollBy(0, cell!!.getTop() + cell!!.textY + offset - list.getPaddingTop() - AndroidUtilities.dp(8))
        return true
    }

    private fun showFootnoteSheet(anchor: TL_iv.textAnchor): Boolean {
        if (view == null || view!!.getContext() == null) return false
        val context: Context = view!!.getContext()
        val anchorText = anchor.text
        if (anchorText == null || anchorText is TL_iv.textEmpty) return false
        // A null anchor name is treated as empty before lowercasing.
        val anchorId = (if (anchor.name == null) "" else anchor.name).lowercase(Locale.getDefault())
        val anchorContent = RichTextAnchors.filterRecursiveAnchorLinks(anchorText, "", anchorId)
        val formattedText: CharSequence = formatText(anchorContent)

        val sheet = BottomSheet.Builder(context, true, resourcesProvider)
        sheet.setApplyTopPadding(false)
        sheet.setApplyBottomPadding(false)

        val layout = LinearLayout(context)
        layout.setOrientation(LinearLayout.VERTICAL)

        val title = TextView(context)
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        title.setTypeface(AndroidUtilities.bold())
        title.setText(LocaleController.getString(R.string.InstantViewReference))
        title.setGravity((if (LocaleController.isRTL) Gravity.RIGHT else Gravity.LEFT) or Gravity.CENTER_VERTICAL)
        title.setTextColor(getThemedColor(Theme.key_dialogTextBlack))
        title.setPadding(AndroidUtilities.dp(22), 0, AndroidUtilities.dp(22), 0)
        layout.addView(title, LinearLayout.LayoutParams(-1, AndroidUtilities.dp(48)))

        val textView = LinkSpanDrawable.LinksTextView(context, resourcesProvider)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, SharedConfig.fontSize.toFloat())
        textView.setTextColor(getThemedColor(Theme.key_dialogTextBlack))
        textView.setLinkTextColor(getThemedColor(Theme.key_dialogTextLink))
        textView.setMovementMethod(LinkMovementMethod.getInstance())
        textView.setPadding(AndroidUtilities.dp(22), 0, AndroidUtilities.dp(22), AndroidUtilities.dp(16))
        textView.setText(formattedText)
        layout.addView(textView, LinearLayout.LayoutParams(-1, -2))

        val container = FrameLayout(context)
        container.addView(layout, LayoutHelper.createFrame(-1, -2))
        sheet.setCustomView(container)
        sheet.show()
        return true
    }

    fun onTouchEvent(event: MotionEvent): Boolean {
        val action: Int = event.getActionMasked()
        if (action == MotionEvent.ACTION_DOWN) {
            if (event.getX() < -padLeft || event.getX() > padRight + getMinWidth()) {
                return false
            }
        }

        // While the button is pressed it owns the whole gesture, and blocks never see the events.
        if (isPart) {
            val x: Float = event.getX()
            val y: Float = event.getY()

            if (action == MotionEvent.ACTION_DOWN) {
                if (showMoreRect.contains(x, y)) {
                    showMorePressed = true
                    if (showMoreBounce != null) showMoreBounce!!.setPressed(true)
                    return true
                }
            } else if (showMorePressed) {
                if (action == MotionEvent.ACTION_MOVE) {
                    if (!showMoreRect.contains(x, y)) {
                        if (showMoreBounce != null) showMoreBounce!!.setPressed(false)
                        showMorePressed = false
                    }
                    // A move is still consumed after the finger leaves the button, but the press
                    // is dropped, so a later up cannot click.
                    return true
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    if (showMoreBounce != null) showMoreBounce!!.setPressed(false)
                    // Only an up inside the button clicks; a cancel just releases it.
                    val doClick = (action == MotionEvent.ACTION_UP && showMoreRect.contains(x, y))
                    showMorePressed = false
                    val currDelegate = delegate
                    val currCell = cell
                    if (doClick && currDelegate != null && currCell != null) {
                        if (view != null && org.sylelin.general.GeneralConfig.inAppVibration(org.sylelin.messenger.UserConfig.selectedAccount)) {
                            view!!.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING)
                        }
                        currDelegate.didPressShowMore(currCell)
                    }
                    return true
                }
            }
        }

        if (action == MotionEvent.ACTION_DOWN) {
            pressedBlock = null
            var y = 0f

            var shown = false
            for (block in blocks) {
                if (!block.isVisible()) continue

                // A gap comes only between visible blocks, never before the first. findLink uses
                // the same stacking, and both must match how the blocks are laid out.
                if (shown) {
                    y += getGap()
                }

                val bh: Int = block.getHeight()
                if (event.getY() >= y && event.getY() < y + bh) {
                    // Blocks take touches in their own coordinates. The shift is undone right
                    // after, because the caller still owns this MotionEvent.
                    event.offsetLocation(0f, -y)
                    val b = block.touchEvent(event)
                    event.offsetLocation(0f, y)

                    if (b) {
                        pressedBlock = block
                        pressedBlockY = y.toInt()
                        return true
                    }
                    // Blocks never overlap, so a down inside a block that declines it ends the
                    // search.
                    return false
                }

                y += bh
                shown = true
            }
            return false
        } else {
            // Only gestures whose down was accepted by a block are forwarded to it.
            if (pressedBlock == null) return false
            event.offsetLocation(0f, -pressedBlockY.toFloat())
            val b: Boolean = pressedBlock!!.touchEvent(event)
            event.offsetLocation(0f, pressedBlockY.toFloat())

            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // The captured block is released when the gesture ends, so the next down starts a
                // fresh hit test.
                pressedBlock = null
            }

            return b
        }
    }

    fun formatText(text: TL_iv.RichText): CharSequence {
        return formatText(text, SpannableStringBuilder(), 0)
    }

    fun formatText(text: TL_iv.RichText, flags: Int): CharSequence {
        // Zero flags means no style wrapper at all; only a non-zero style gets a StyleSpan over
        // the whole result.
        if (flags == 0) return formatText(text)
        return formatTextAndSetSpan(text, SpannableStringBuilder(), flags, StyleSpan(this, flags))
    }

    // A StyleSpan is only applied to the parts of the range not already covered by another StyleSpan.
    private fun setSpansWithoutClash(span: Any?, s: SpannableStringBuilder, start: Int, end: Int) {
        if (span !is StyleSpan) {
            s.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            return
        }

        val sections = s.getSpans(start, end, StyleSpan::class.java)
        if (sections == null || sections.isEmpty()) {
            setStyleRange(s, start, end, span.flags)
            return
        }

        // Existing StyleSpans are sorted by start so the gaps between them can be found in one
        // pass; getSpans makes no promise about order.
        sections.sortWith(Comparator.comparingInt<StyleSpan> { s.getSpanStart(it) })

        var position: Int = start
        for (section in sections) {
            val sectionStart = s.getSpanStart(section)
            val sectionEnd = s.getSpanEnd(section)

            // A section that starts before the range leaves position unchanged, so nothing is
            // styled in front of it.
            if (sectionStart > position) {
                setStyleRange(s, position, sectionStart, span.flags)
            }

            // maxOf lets overlapping sections merge. For the range 0..20 with existing sections
            // 3..8 and 5..12, the new style goes on 0..3 and 12..20 only.
            position = maxOf(position, sectionEnd)
        }

        if (position < end) {
            setStyleRange(s, position, end, span.flags)
        }
    }

    private fun setStyleRange(s: SpannableStringBuilder, start: Int, end: Int, flags: Int) {
        var position = start
        while (position < end) {
            // nextSpanTransition returns end when no further URLSpan boundary exists, so the loop
            // always ends. Each piece lies either wholly inside or wholly outside links.
            val nextTransition = s.nextSpanTransition(position, end, URLSpan::class.java)
            val linksInRange = s.getSpans(position, nextTransition, URLSpan::class.java)

            val isLinkRange = !linksInRange.isEmpty()

            // Each piece gets its own StyleSpan marked with whether it covers a link. Text 0..10
            // with a link on 4..7 gets three spans: 0..4, 4..7 (link) and 7..10.
            s.setSpan(StyleSpan(this, flags, isLinkRange), position, nextTransition, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            position = nextTransition
        }
    }

    private fun formatTextAndSetSpan(text: TL_iv.RichText, s: SpannableStringBuilder, flags: Int, span: Any?): CharSequence {
        val start = s.length
        formatText(text, s, flags)
        // Rich text that adds no characters gets no span, so zero-length spans are never set.
        if (s.length > start) {
            setSpansWithoutClash(span, s, start, s.length)
        }
        return s
    }

    private fun formatTextAndSetSpan(text: TL_iv.RichText, s: SpannableStringBuilder, flags: Int, span1: Any?, span2: Any?): CharSequence {
        val start = s.length
        formatText(text, s, flags)
        if (s.length > start) {
            setSpansWithoutClash(span1, s, start, s.length)
            setSpansWithoutClash(span2, s, start, s.length)
        }
        return s
    }

    /**
     * Appends the rendered form of text to ssb and returns ssb. Flags carry two things: the low 4
     * bits hold the block kind from getBlockTextFlag, and the bits from 0x10 up are inline styles.
     * Nested styles OR onto the flags passed to the inner call, so bold inside italic renders with
     * 0x30 plus the block kind.
     */
    open fun formatText(text: TL_iv.RichText, ssb: SpannableStringBuilder, flags: Int): CharSequence {
        if (text is TL_iv.textEmpty) {
            // empty text appends nothing
        } else if (text is TL_iv.textPlain) {
            ssb.append(text.text)
        } else if (text is TL_iv.textDiff) {
            // Both sides set gives a squiggly underline on the new text, and the old text is not
            // shown. Only the new side gives run 4096, only the old side gives run 8192, and both
            // empty appends nothing.
            val isOneEmpty = RichTextStyle.isEmpty(text.text)
            val isTwoEmpty = RichTextStyle.isEmpty(text.old_text)
            if (!isOneEmpty) {
                if (isTwoEmpty)
                    formatTextAndSetSpan(text.text, ssb, flags, TextStyleSpan(getTextStyleRun(4096)))
                else
                    formatTextAndSetSpan(text.text, ssb, flags, SquigglyLinesSpan())
            } else if (!isTwoEmpty) {
                formatTextAndSetSpan(text.old_text, ssb, flags, TextStyleSpan(getTextStyleRun(8192)))
            }
        } else if (text is TL_iv.textBold) {
            val bold: Int = flags or 0x10
            formatTextAndSetSpan(RichTextBaseText.getBaseText(text), ssb, bold, StyleSpan(this, bold))
        } else if (text is TL_iv.textItalic) {
            val italic: Int = flags or 0x20
            formatTextAndSetSpan(RichTextBaseText.getBaseText(text), ssb, italic, StyleSpan(this, italic))
        } else if (text is TL_iv.textUnderline) {
            val underline: Int = flags or 0x40
            formatTextAndSetSpan(RichTextBaseText.getBaseText(text), ssb, underline, StyleSpan(this, underline))
        } else if (text is TL_iv.textStrike) {
            val strike: Int = flags or 0x80
            formatTextAndSetSpan(RichTextBaseText.getBaseText(text), ssb, strike, StyleSpan(this, strike))
        } else if (text is TL_iv.textFixed) {
            val fixed: Int = flags or 0x100
            formatTextAndSetSpan(RichTextBaseText.getBaseText(text), ssb, fixed, StyleSpan(this, fixed))
        } else if (text is TL_iv.textUrl) {
            formatTextAndSetSpan(RichTextBaseText.getBaseText(text), ssb, flags, URLSpanReplacement(text.url, getTextStyleRun(1024)))
        } else if (text is TL_iv.textEmail) {
            formatTextAndSetSpan(RichTextBaseText.getBaseText(text), ssb, flags, URLSpanReplacement("mailto:" + text.email, getTextStyleRun(1024)))
        } else if (text is TL_iv.textConcat) {
            for (i in 0 until text.texts.size) {
                formatText(text.texts[i], ssb, flags)
            }
        } else if (text is TL_iv.textSubscript) {
            val subscript: Int = flags or 0x800
            formatTextAndSetSpan(RichTextBaseText.getBaseText(text), ssb, subscript, StyleSpan(this, subscript))
        } else if (text is TL_iv.textSuperscript) {
            val superscript: Int = flags or 0x1000
            formatTextAndSetSpan(RichTextBaseText.getBaseText(text), ssb, superscript, StyleSpan(this, superscript))
        } else if (text is TL_iv.textMarked) {
            val marked: Int = flags or 0x2000
            formatTextAndSetSpan(RichTextBaseText.getBaseText(text), ssb, marked, StyleSpan(this, marked))
        } else if (text is TL_iv.textPhone) {
            // Keeps only the digits and puts back a leading "+", so "+1 (234) 56" becomes
            // "tel:+123456".
            var phone: String = PhoneFormat.stripExceptNumbers(text.phone)
            if (text.phone != null && text.phone.startsWith("+"))
                phone = "+$phone"
            formatTextAndSetSpan(RichTextBaseText.getBaseText(text), ssb, flags, URLSpanReplacement("tel:" + phone, getTextStyleRun(1024)))
        } else if (text is TL_iv.textAnchor) {
            // A null name still gets an AnchorSpan, with an empty name, but nothing is registered.
            var anchorName: String = ""
            if (text.name != null) {
                // Anchor names are stored lowercased in the default locale, so lookups must
                // lowercase the same way.
                anchorName = text.name.lowercase(Locale.getDefault())
                // An anchor with text maps to its text. An empty anchor maps to blocks.size, the
                // index the next added block will take, and the first such anchor with a given
                // name wins.
                if (text.text !is TL_iv.textEmpty) {
                    textAnchors.put(anchorName, text)
                } else if (!anchors.containsKey(anchorName)) {
                    anchors.put(anchorName, blocks.size)
                }
            }
            formatTextAndSetSpan(RichTextBaseText.getBaseText(text), ssb, flags, AnchorSpan(anchorName))
        } else if (text is TL_iv.textMath) {
            // Rendering is tried only once per text object, because tried stays set even when
            // Latex.render returns null.
            if (text.bitmap == null && !text.tried) {
                text.tried = true
                val l: Latex? = Latex.render(text.source, AndroidUtilities.dp((fontSize + 4).toFloat()), true)
                if (l != null) {
                    text.w = l.width
                    text.h = l.height
                    text.depth = l.depth
                    text.bitmap = l.bitmap
                }
            }
            // With no bitmap this returns the source, or "" when it is null, and appends nothing
            // to ssb.
            if (text.bitmap == null) {
                return if (text.source != null) text.source else ""
            }
            val start: Int = ssb.length
            // A single space carries the image span. Copying it yields the formula source instead
            // of the space.
            ssb.append(" ")
            val end: Int = ssb.length
            ssb.setSpan(TextPaintImageReceiverSpan(null, text.bitmap, text.w, text.h, Theme.getColor(Theme.key_windowBackgroundWhiteBlackText, resourcesProvider), text.depth), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            if (text.source != null) {
                if (text.source.length > 0) ssb.setSpan(TextSelectionHelper.ReplaceCopyTextSpannable(text.source), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        } else if (text is TL_iv.textCustomEmoji) {
            val emoticon: String = if (TextUtils.isEmpty(text.alt)) "\uD83D\uDE00" else text.alt
            val start: Int = ssb.length
            ssb.append(emoticon)
            val end: Int = ssb.length
            // Heading blocks (kind 1..6 in the low bits) size the emoji from the heading's styled
            // font metrics. Other text uses a fixed size of dp(fontSize + 2) at scale 1.0 when
            // large, otherwise dp(fontSize + 8) at scale 1.2.
            val large = BitwiseUtils.hasFlag(flags, 13)
            val maxStyle = 6
            val minStyle = 1
            val style: Int = flags and 0xf
            if (style >= minStyle && style <= maxStyle) {
                val paint = TextPaint(textPaint)
                StyleSpan(this, flags, true).applyStyle(paint)
                ssb.setSpan(AnimatedEmojiSpan(text.document_id, 0.85f, paint.fontMetricsInt), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            } else {
                ssb.setSpan(AnimatedEmojiSpan(text.document_id, if (large) 1.0f else 1.2f, null).setSize(AndroidUtilities.dp((fontSize + 4 + if (large) -2 else 4).toFloat())), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        } else if (text is TL_iv.textSpoiler) {
            formatTextAndSetSpan(RichTextBaseText.getBaseText(text), ssb, flags, TextStyleSpan(getTextStyleRun(256)))
        } else if (text is TL_iv.textMention) {
            val entity: TLRPC.TL_messageEntityMention = TLRPC.TL_messageEntityMention()
            val run: TextStyleSpan.TextStyleRun = TextStyleSpan.TextStyleRun()
            run.urlEntity = entity
            formatTextAndSetSpan(RichTextBaseText.getBaseText(text), ssb, flags, URLSpanNoUnderline(getString(text), run))
        } else if (text is TL_iv.textHashtag) {
            val entity: TLRPC.TL_messageEntityHashtag = TLRPC.TL_messageEntityHashtag()
            val run: TextStyleSpan.TextStyleRun = TextStyleSpan.TextStyleRun()
            run.urlEntity = entity
            formatTextAndSetSpan(RichTextBaseText.getBaseText(text), ssb, flags, URLSpanNoUnderline(getString(text), run))
        } else if (text is TL_iv.textBotCommand) {
            formatTextAndSetSpan(RichTextBaseText.getBaseText(text), ssb, flags, URLSpanBotCommand(getString(text), if ((isOut())) 1 else 0))
        } else if (text is TL_iv.textCashtag) {
            val entity: TLRPC.TL_messageEntityCashtag = TLRPC.TL_messageEntityCashtag()
            val run: TextStyleSpan.TextStyleRun = TextStyleSpan.TextStyleRun()
            run.urlEntity = entity
            formatTextAndSetSpan(RichTextBaseText.getBaseText(text), ssb, flags, URLSpanNoUnderline(getString(text), run))
        } else if (text is TL_iv.textAutoUrl) {
            formatTextAndSetSpan(RichTextBaseText.getBaseText(text), ssb, flags, URLSpanReplacement(getString(text), getTextStyleRun(1024)))
        } else if (text is TL_iv.textAutoEmail) {
            val email: String = getString(text)
            formatTextAndSetSpan(RichTextBaseText.getBaseText(text), ssb, flags, URLSpanReplacement("mailto:" + email, getTextStyleRun(1024)))
        } else if (text is TL_iv.textAutoPhone) {
            val phone: String = getString(text)
            var formattedPhone: String = PhoneFormat.stripExceptNumbers(phone)
            if (phone.startsWith("+"))
                formattedPhone = "+$formattedPhone"
            formatTextAndSetSpan(RichTextBaseText.getBaseText(text), ssb, flags, URLSpanReplacement("tel:" + formattedPhone, getTextStyleRun(1024)))
        } else if (text is TL_iv.textBankCard) {
            formatTextAndSetSpan(RichTextBaseText.getBaseText(text), ssb, flags, URLSpanNoUnderline("card:" + getString(text)))
        } else if (text is TL_iv.textMentionName) {
            formatTextAndSetSpan(RichTextBaseText.getBaseText(text), ssb, flags, URLSpanUserMention(text.user_id.toString() + "", if ((isOut())) 1 else 0))
        } else if (text is TL_iv.textDate) {
            val entity: TLRPC.TL_messageEntityFormattedDate = TLRPC.TL_messageEntityFormattedDate()
            entity.relative = text.relative
            entity.short_time = text.short_time
            entity.long_time = text.long_time
            entity.short_date = text.short_date
            entity.long_date = text.long_date
            entity.day_of_week = text.day_of_week
            entity.date = text.date
            // Dates get flag 0x200 both for their children and for the StyleSpan. The
            // FormattedDateSpan is set over the same range.
            formatTextAndSetSpan(RichTextBaseText.getBaseText(text), ssb, flags or 0x200, StyleSpan(this, flags or 0x200), FormattedDateSpan(getString(text), null, entity))
        } else if (text is TL_iv.textButton) {
            val s: Int = ssb.length
            // The "*" is only a placeholder character that the button span draws over.
            ssb.append("*")
            val span: RichButtonSpan = RichButtonSpan(this, maxWidth, text)
            span.setScale(1.2f)
            ssb.setSpan(span, s, ssb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return ssb
    }

    private fun getThemedColor(color: Int): Int {
        return Theme.getColor(color, resourcesProvider)
    }

    /**
     * The resources provider's drawable is preferred, and the theme drawable is used when it has
     * none.
     */
    private fun getThemedDrawable(drawableKey: String): Drawable? {
        var drawable: Drawable? = null
        if (resourcesProvider != null)
            drawable = resourcesProvider!!.getDrawable(drawableKey)
        if (drawable == null)
            drawable = Theme.getThemeDrawable(drawableKey)
        return drawable
    }

    open fun getGap(): Int {
        return 0
    }

    open class AnchorSpan(@JvmField val name: String) : CharacterStyle() {
        // only marks the anchor position, the text look is unchanged
        override fun updateDrawState(textPaint: TextPaint) {}
    }

    companion object {
        @JvmStatic
        fun createEditorButtonSpan(currentAccount: Int, maxWidth: Int, resourcesProvider: Theme.ResourcesProvider?, button: TL_iv.textButton): RichButtonSpan {
            return RichButtonSpan(RichMessageLayout(currentAccount, maxWidth, resourcesProvider), maxWidth, button, false)
        }
        private fun hasCustomPeerColor(color: TLRPC.PeerColor?): Boolean {
            // A collectible color always counts as custom. A plain peer color counts only when
            // flag bit 1 is set.
            return color is TLRPC.TL_peerColorCollectible || (color is TLRPC.TL_peerColor && (color.flags and 1) != 0)
        }
        /**
         * Compares by reference and in order. Equal but distinct objects, or the same objects
         * reordered, give false.
         */
        private fun sameQuotes(one: ArrayList<*>, two: ArrayList<*>): Boolean {
            if (one.size != two.size) return false
            for (i in 0 until one.size) {
                if (one[i] !== two[i]) return false
            }
            return true
        }
        /**
         * A null block is ignored.
         */
        private fun markListItem(block: RichBlock?, level: Int, ordered: Boolean, checkbox: Boolean, checked: Boolean) {
            if (block == null) {
                return
            }
            block.listLevel = level
            block.listOrdered = ordered
            block.listCheckbox = checkbox
            block.listChecked = checked
        }
        private fun previousBlockIsParagraph(blocks: MutableList<TL_iv.PageBlock>?, index: Int): Boolean {
            // Index 0 is always false. For any other index, blocks must not be null.
            return index > 0 && blocks!![index - 1] is TL_iv.pageBlockParagraph
        }
        /**
         * Priority order: an explicit num (with "." added if missing), then the item value when
         * flag 8 is set, then the block start when block flag 1 is set, and finally index + 1. The
         * index is zero-based. With start 5 and index 2, the marker is "7." normally and "3." when
         * reversed.
         */
        private fun orderedListMarker(block: TL_iv.pageBlockOrderedList?, item: TL_iv.PageListOrderedItem?, index: Int): String {
            if (item!!.num != null && !item.num.isEmpty()) return if (item.num.endsWith(".")) item.num else item.num + "."
            if (TLObject.hasFlag(item.flags, 8)) return item.value.toString() + "."
            if (TLObject.hasFlag(block!!.flags, 1)) return ((block.start + (if (block.reversed) -index else index))).toString() + "."
            return (index + 1).toString() + "."
        }
        /**
         * Walks up the parentDetails chain. The block itself is not compared, so passing a block
         * as its own ancestor is false unless it appears in its own chain.
         */
        private fun isDescendantOf(block: RichBlock, ancestor: RichDetailsBlock): Boolean {
            var parent: RichDetailsBlock? = block.parentDetails
            while (parent != null) {
                if (parent === ancestor) return true
                parent = parent.parentDetails
            }
            return false
        }
        /**
         * Every returned kind fits in the low 4 bits that formatText masks with 0xf. Both
         * blockquote forms share kind 9, and non-text blocks give 0.
         */
        /** The inline keyboard button a rich message button stands for, as the chat's bot-button handling takes it. */
        private fun toInlineButton(button: TL_keyboard.PageButton): TL_keyboard.KeyboardButtonProto =
            TL_keyboard.TL_keyboardInlineButton().also {
                it.text = getString(button.text); it.type = button.type; it.style = button.style
                it.width = button.width; it.isDisabled = button.isDisabled
            }

        private fun toInlineButton(button: TL_iv.textButton): TL_keyboard.KeyboardButtonProto =
            TL_keyboard.TL_keyboardInlineButton().also {
                it.text = getString(button.text); it.type = button.type; it.style = button.style
                it.width = button.width; it.isDisabled = button.isDisabled
            }

        /** The text of a heading, paragraph or footer block (each kind holds it in its own field). */
        private fun getTextBlockText(block: TL_iv.PageBlock): TL_iv.RichText = when (block) {
            is TL_iv.pageBlockTitle -> block.text
            is TL_iv.pageBlockSubtitle -> block.text
            is TL_iv.pageBlockHeader -> block.text
            is TL_iv.pageBlockSubheader -> block.text
            is TL_iv.pageBlockHeading1 -> block.text
            is TL_iv.pageBlockHeading2 -> block.text
            is TL_iv.pageBlockHeading3 -> block.text
            is TL_iv.pageBlockHeading4 -> block.text
            is TL_iv.pageBlockHeading5 -> block.text
            is TL_iv.pageBlockHeading6 -> block.text
            is TL_iv.pageBlockParagraph -> block.text
            is TL_iv.pageBlockFooter -> block.text
            else -> null
        } ?: TL_iv.textEmpty()

        private fun getBlockTextFlag(text: TL_iv.PageBlock?): Int {
            if (text is TL_iv.pageBlockHeading1) return 1
            if (text is TL_iv.pageBlockHeading2) return 2
            if (text is TL_iv.pageBlockHeading3) return 3
            if (text is TL_iv.pageBlockHeading4) return 4
            if (text is TL_iv.pageBlockHeading5) return 5
            if (text is TL_iv.pageBlockHeading6) return 6
            if (text is TL_iv.pageBlockBlockquote) return 9
            if (text is TL_iv.pageBlockBlockquoteBlocks) return 9
            if (text is TL_iv.pageBlockPullquote) return 12
            if (text is TL_iv.pageBlockFooter) return 7
            return 0
        }
    
        private fun getBlockAccessibilityLabel(block: TL_iv.PageBlock?): Int {
            if (block is TL_iv.pageBlockHeading1) {
                return R.string.ArticleHeading1
            }
            if (block is TL_iv.pageBlockHeading2) {
                return R.string.ArticleHeading2
            }
            if (block is TL_iv.pageBlockHeading3) {
                return R.string.ArticleHeading3
            }
            if (block is TL_iv.pageBlockHeading4) {
                return R.string.ArticleHeading4
            }
            if (block is TL_iv.pageBlockHeading5) {
                return R.string.ArticleHeading5
            }
            if (block is TL_iv.pageBlockHeading6) {
                return R.string.ArticleHeading6
            }
            if (block is TL_iv.pageBlockFooter) {
                return R.string.ArticleFooter
            }
            // Zero means the block has no accessibility label.
            return 0
        }
        private fun getTextStyleRun(flags: Int): TextStyleSpan.TextStyleRun {
            val run = TextStyleSpan.TextStyleRun()
            run.flags = flags
            return run
        }
        fun getString(text: TL_iv.RichText?): String {
            val builder = StringBuilder()
            getString(text, builder)
            return builder.toString()
        }
        /**
         * Text is appended depth-first in order. Null, or a diff whose new and old text are both
         * empty, appends nothing.
         */
        fun getString(text: TL_iv.RichText?, builder: StringBuilder) {
            if (text is TL_iv.textPlain) {
                builder.append(text.text)
                return
            }
            if (text is TL_iv.textDiff) {
                // Prefer the new text and fall back to the old one
                if (!RichTextStyle.isEmpty(text.text)) {
                    getString(text.text, builder)
                    return
                }
                if (!RichTextStyle.isEmpty(text.old_text)) {
                    getString(text.old_text, builder)
                    return
                }
            } else if (text is TL_iv.textConcat) {
                val size = text.texts.size
                for (i in 0 until size) {
                    getString(text.texts[i], builder)
                }
            } else if (text != null) {
                val baseText = RichTextBaseText.getBaseText(text)
                if (baseText != null) {
                    getString(baseText, builder)
                }
            }
        }
        // Arranges media of the given aspect ratios into a grid; widths are in units of 1000,
        // heights are fractions of a 814 unit tall area.
        fun computeGrouped(aspectRatios: FloatArray): Array<MessageObject.GroupedMessagePosition> {
            val count = aspectRatios.size
            val positions = Array(count) { MessageObject.GroupedMessagePosition() }
            if (count == 0) {
                return positions
            }
            val orientations = StringBuilder()
            var ratioSum = 0f
            var forceCalc = false
            for (index in 0 until count) {
                var ratio = aspectRatios[index]
                // A zero or negative ratio is treated as square, because later steps divide 1000
                // and 500 by it.
                if (ratio <= 0f) {
                    ratio = 1f
                }
                positions[index].aspectRatio = ratio
                if (ratio > 1.2f) {
                    orientations.append("w")
                } else if (ratio < 0.8f) {
                    orientations.append("n")
                } else {
                    orientations.append("q")
                }
                ratioSum += ratio
                // Any item wider than 2:1 skips the fixed layouts for 2 to 4 items and goes to the
                // row search.
                if (ratio > 2f) {
                    forceCalc = true
                }
            }
            val averageAspectRatio = ratioSum / count
            val minHeight = AndroidUtilities.dp(120)
            val displaySize = AndroidUtilities.displaySize
            // This converts 120dp into the 1000-unit width of the shorter screen side. For
            // example, at density 3 on a 1080px side, 360 / 1.08 gives 333.
            val minWidth = (AndroidUtilities.dp(120).toFloat() / (min(displaySize.x, displaySize.y) / 1000f)).toInt()
            val paddingsWidth = (AndroidUtilities.dp(40).toFloat() / (min(displaySize.x, displaySize.y) / 1000f)).toInt()
            // This is a pixel count divided by 814, used only as a floor on height fractions.
            val minRowHeight = AndroidUtilities.dp(100) / 814f

            if (count == 1) {
                val position = positions[0]
                // The height is capped at 407, half of 814, and the flags 15 set all four edges. A
                // 2:1 image gives 500, capped to 407, which is 0.5. A 4:1 image gives 250 / 814,
                // about 0.31.
                position.set(0, 0, 0, 0, 1000, Math.round(min(1000f / position.aspectRatio, 407f)) / 814f, 15)
                return positions
            }

            if (!forceCalc && (count == 2 || count == 3 || count == 4)) {
                when (count) {
                    2 -> {
                        val first = positions[0]
                        val second = positions[1]
                        val layout = orientations.toString()
                        if (layout == "ww" && averageAspectRatio > 1.7199017f) {
                            val firstRatio = first.aspectRatio
                            val secondRatio = second.aspectRatio
                            // This check is one-sided: only a first ratio that exceeds the second
                            // by less than 0.2 stacks the two.
                            if (firstRatio - secondRatio < 0.2f) {
                                val height = Math.round(min(1000f / firstRatio, min(1000f / secondRatio, 407f))) / 814f
                                first.set(0, 0, 0, 0, 1000, height, 7)
                                second.set(0, 0, 1, 1, 1000, height, 11)
                                return positions
                            }
                        }
                        if (layout != "ww" && layout != "qq") {
                            val firstRatio = first.aspectRatio
                            // This is the second item's share of the width at a common height, r2
                            // / (r1 + r2), never under 400. For example, ratios 0.5 and 1 give
                            // 667.
                            var secondWidth = max(400f,
                                Math.round(1000f / firstRatio / (1f / firstRatio + 1f / second.aspectRatio)).toFloat()).toInt()
                            var firstWidth = 1000 - secondWidth
                            // The first item is raised to minWidth by taking the shortfall from
                            // the second.
                            if (firstWidth < minWidth) {
                                secondWidth -= minWidth - firstWidth
                                firstWidth = minWidth
                            }
                            // Both items use the lower of their natural heights, so neither
                            // overflows its cell.
                            val height = min(814f,
                                Math.round(min(firstWidth / first.aspectRatio, secondWidth / second.aspectRatio)).toFloat()) / 814f
                            first.set(0, 0, 0, 0, firstWidth, height, 13)
                            second.set(1, 1, 0, 0, secondWidth, height, 14)
                        } else {
                            val height = Math.round(min(500f / first.aspectRatio,
                                min(500f / second.aspectRatio, 814f))) / 814f
                            first.set(0, 0, 0, 0, 500, height, 13)
                            second.set(1, 1, 0, 0, 500, height, 14)
                        }
                        return positions
                    }
                    3 -> {
                        val first = positions[0]
                        val second = positions[1]
                        val third = positions[2]
                        // A narrow first item fills the left column across both rows (height 1f).
                        // The other two stack on the right, with the third capped at 407 and the
                        // second taking the rest of 814.
                        if (orientations[0] == 'n') {
                            val secondRatio = second.aspectRatio
                            val thirdHeight = min(407f,
                                Math.round(secondRatio * 1000f / (third.aspectRatio + secondRatio)).toFloat())
                            val secondHeight = 814f - thirdHeight
                            val rightWidth = max(minWidth.toFloat(),
                                min(500f, Math.round(min(third.aspectRatio * thirdHeight, second.aspectRatio * secondHeight)).toFloat())).toInt()
                            // The first item's width is its natural width plus padding, but no
                            // more than what the right column leaves.
                            first.set(0, 0, 0, 1,
                                Math.round(min(first.aspectRatio * 814f + paddingsWidth, (1000 - rightWidth).toFloat())), 1f, 13)
                            second.set(1, 1, 0, 0, rightWidth, secondHeight / 814f, 6)
                            third.set(1, 1, 1, 1, rightWidth, thirdHeight / 814f, 10)
                        } else {
                            val firstHeight = Math.round(min(1000f / first.aspectRatio, 537.24005f)) / 814f
                            first.set(0, 1, 0, 0, 1000, firstHeight, 7)
                            val secondHeight = min(814f - firstHeight,
                                Math.round(min(500f / second.aspectRatio, 500f / third.aspectRatio)).toFloat()) / 814f
                            // The lower row never drops below minRowHeight.
                            val rowHeight = secondHeight.coerceAtLeast(minRowHeight)
                            second.set(0, 0, 1, 1, 500, rowHeight, 9)
                            third.set(1, 1, 1, 1, 500, rowHeight, 10)
                        }
                        return positions
                    }
                    else -> {
                        val first = positions[0]
                        val second = positions[1]
                        val third = positions[2]
                        val fourth = positions[3]
                        if (orientations[0] == 'w') {
                            val firstHeight = Math.round(min(1000f / first.aspectRatio, 537.24005f)) / 814f
                            first.set(0, 2, 0, 0, 1000, firstHeight, 7)
                            // This is the common height at which three items fill 1000 across. For
                            // example, three square items give 333.
                            val rowHeightUnits = Math.round(1000f
                                / (second.aspectRatio + third.aspectRatio + fourth.aspectRatio)).toFloat()
                            var secondWidth = max(minWidth.toFloat(), min(400f, second.aspectRatio * rowHeightUnits)).toInt()
                            // The fourth item is at least 330 wide and may exceed its natural
                            // width share.
                            var fourthWidth = max(max(minWidth.toFloat(), 330f), fourth.aspectRatio * rowHeightUnits).toInt()
                            var thirdWidth = 1000 - secondWidth - fourthWidth
                            // Below dp(58), the third item is raised to that value. The shortfall
                            // is split, with the odd unit taken from the fourth: a shortfall of 5
                            // takes 2 from the second and 3 from the fourth.
                            if (thirdWidth < AndroidUtilities.dp(58)) {
                                val diff = AndroidUtilities.dp(58) - thirdWidth
                                thirdWidth = AndroidUtilities.dp(58)
                                val half = diff / 2
                                secondWidth -= half
                                fourthWidth -= diff - half
                            }
                            val rowHeight = (min(814f - firstHeight, rowHeightUnits) / 814f).coerceAtLeast(minRowHeight)
                            second.set(0, 0, 1, 1, secondWidth, rowHeight, 9)
                            third.set(1, 1, 1, 1, thirdWidth, rowHeight, 8)
                            fourth.set(2, 2, 1, 1, fourthWidth, rowHeight, 10)
                        } else {
                            // This is the common width at which three items stacked on the right
                            // fill 814 in height.
                            val rightWidth = max(minWidth,
                                Math.round(814f / (1f / second.aspectRatio + 1f / third.aspectRatio
                                    + 1f / fourth.aspectRatio)))
                            // The second and third heights are at least minHeight over 814 and at
                            // most 0.33. The fourth takes what remains, so the column adds up to
                            // 1.
                            val secondHeight = min(0.33f, max(minHeight.toFloat(), rightWidth / second.aspectRatio) / 814f)
                            val thirdHeight = min(0.33f, max(minHeight.toFloat(), rightWidth / third.aspectRatio) / 814f)
                            val fourthHeight = 1f - secondHeight - thirdHeight
                            // The first item spans rows 0 to 2, and its height fraction adds up to
                            // 1.
                            first.set(0, 0, 0, 2,
                                Math.round(min(814f * first.aspectRatio + paddingsWidth, (1000 - rightWidth).toFloat())),
                                secondHeight + thirdHeight + fourthHeight, 13)
                            second.set(1, 1, 0, 0, rightWidth, secondHeight, 6)
                            third.set(1, 1, 1, 1, rightWidth, thirdHeight, 2)
                            fourth.set(1, 1, 2, 2, rightWidth, fourthHeight, 10)
                        }
                        return positions
                    }
                }
            }

            val croppedRatios = FloatArray(count)
            for (index in 0 until count) {
                val ratio = positions[index].aspectRatio
                // A mostly landscape set is widened to at least 1:1, otherwise narrowed to at most
                // 1:1. Both are then clamped to the range 0.66667 to 1.7.
                if (averageAspectRatio > 1.1f) {
                    croppedRatios[index] = max(1f, ratio)
                } else {
                    croppedRatios[index] = min(1f, ratio)
                }
                croppedRatios[index] = max(0.66667f, min(1.7f, croppedRatios[index]))
            }

            // Candidate splits into two, three and four rows with their row heights
            val attempts = ArrayList<IntArray>()
            val attemptHeights = ArrayList<FloatArray>()
            for (firstLine in 1 until count) {
                val secondLine = count - firstLine
                // Two-row splits need both rows at 3 or fewer items, so they exist only up to 6
                // items.
                if (firstLine <= 3 && secondLine <= 3) {
                    attempts.add(intArrayOf(firstLine, secondLine))
                    attemptHeights.add(floatArrayOf(multiHeight(croppedRatios, 0, firstLine, 1000),
                        multiHeight(croppedRatios, firstLine, count, 1000)))
                }
            }
            for (firstLine in 1 until count - 1) {
                val rest = count - firstLine
                for (secondLine in 1 until rest) {
                    val thirdLine = rest - secondLine
                    // The middle row may hold 4 items when the set is mostly portrait.
                    if (firstLine <= 3 && secondLine <= (if (averageAspectRatio < 0.85f) 4 else 3) && thirdLine <= 3) {
                        attempts.add(intArrayOf(firstLine, secondLine, thirdLine))
                        val firstHeight = multiHeight(croppedRatios, 0, firstLine, 1000)
                        val secondEnd = firstLine + secondLine
                        attemptHeights.add(floatArrayOf(firstHeight, multiHeight(croppedRatios, firstLine, secondEnd, 1000),
                            multiHeight(croppedRatios, secondEnd, count, 1000)))
                    }
                }
            }
            for (firstLine in 1 until count - 2) {
                val rest = count - firstLine
                for (secondLine in 1 until rest) {
                    val restAfterSecond = rest - secondLine
                    for (thirdLine in 1 until restAfterSecond) {
                        val fourthLine = restAfterSecond - thirdLine
                        if (firstLine <= 3 && secondLine <= 3 && thirdLine <= 3 && fourthLine <= 3) {
                            attempts.add(intArrayOf(firstLine, secondLine, thirdLine, fourthLine))
                            val firstHeight = multiHeight(croppedRatios, 0, firstLine, 1000)
                            val secondEnd = firstLine + secondLine
                            val secondHeight = multiHeight(croppedRatios, firstLine, secondEnd, 1000)
                            val thirdEnd = secondEnd + thirdLine
                            attemptHeights.add(floatArrayOf(firstHeight, secondHeight, multiHeight(croppedRatios, secondEnd, thirdEnd, 1000),
                                multiHeight(croppedRatios, thirdEnd, count, 1000)))
                        }
                    }
                }
            }

            val attemptCount = attempts.size
            var optimal = -1
            var optimalDiff = 0f
            for (index in 0 until attemptCount) {
                val heights = attemptHeights[index]
                val lineCounts = attempts[index]
                var minLineHeight = Float.MAX_VALUE
                var totalHeight = 0f
                for (height in heights) {
                    totalHeight += height
                    if (height < minLineHeight) {
                        minLineHeight = height
                    }
                }
                // The score is how far the summed row heights are from 1333.3334, before the
                // penalties below are applied.
                var diff = abs(totalHeight - 1333.3334f)
                if (lineCounts.size > 1) {
                    val firstCount = lineCounts[0]
                    val secondCount = lineCounts[1]
                    // Rows are expected not to shrink in item count going down, so a row holding
                    // more items than the row after it costs 20% more.
                    if (firstCount > secondCount || lineCounts.size > 2 && secondCount > lineCounts[2] ||
                        lineCounts.size > 3 && lineCounts[2] > lineCounts[3]
                    ) {
                        diff *= 1.2f
                    }
                }
                // A row shorter than minWidth costs 50% more. Together with the rule above, both
                // penalties can stack to 1.8 times.
                if (minLineHeight < minWidth) {
                    diff *= 1.5f
                }
                // The comparison is strict, so on a tied score the earlier attempt wins: two rows
                // before three, and three before four.
                if (optimal == -1 || diff < optimalDiff) {
                    optimal = index
                    optimalDiff = diff
                }
            }

            // No attempt exists only when count is 13 or more. The largest splits are 3+3, 3+4+3
            // and 3+3+3+3, so every item then gets its own full-width row at 0.4 height.
            if (optimal == -1) {
                for (index in 0 until count) {
                    positions[index].set(0, 0, index, index, 1000, 0.4f, 3)
                }
            } else {
                val lineCounts = attempts[optimal]
                val heights = attemptHeights[optimal]
                var index = 0
                for (row in lineCounts.indices) {
                    val lineCount = lineCounts[row]
                    val lineHeight = heights[row]
                    var lastInRow: MessageObject.GroupedMessagePosition? = null
                    var spaceLeft = 1000
                    for (column in 0 until lineCount) {
                        // Widths in a row add up to about 1000 before truncation, because
                        // lineHeight came from multiHeight with width 1000. Truncating leaves
                        // spaceLeft at a few units, never negative.
                        val width = (croppedRatios[index] * lineHeight).toInt()
                        spaceLeft -= width
                        val position = positions[index]
                        var flags = if (row == 0) 4 else 0
                        if (row == lineCounts.size - 1) {
                            flags = flags or 8
                        }
                        if (column == 0) {
                            flags = flags or 1
                        }
                        if (column == lineCount - 1) {
                            flags = flags or 2
                            lastInRow = position
                        }
                        // Arguments are first and last column, first and last row, width, height
                        // fraction and edge flags. The flags are 1 for the first column, 2 for the
                        // last, 4 for the top row and 8 for the bottom row.
                        position.set(column, column, row, row, width, max(minRowHeight, lineHeight / 814f), flags)
                        index++
                    }
                    // The last item of a row takes the width left over by rounding
                    if (lastInRow != null) {
                        // pw and spanSize grow together so the row still spans exactly 1000.
                        lastInRow.pw += spaceLeft
                        lastInRow.spanSize += spaceLeft
                    }
                }
            }
            return positions
        }
        /**
         * This is the row height that makes the items in start until end fill width side by side.
         * For example, ratios 1 and 1.5 give 1000 / 2.5 = 400. The 0.0001 floor keeps an empty or
         * zero range from dividing by zero.
         */
        private fun multiHeight(ratios: FloatArray, start: Int, end: Int, width: Int): Float {
            var sum = 0f
            for (i in start until end) {
                sum += ratios[i]
            }
            return width / max(0.0001f, sum)
        }
        // Maps rich text flags to TextStyleSpan flags
        private fun toTextStyleFlags(flags: Int): Int {
            // Only these eight rich text bits are mapped, and any other bit is dropped.
            var styleFlags = if ((flags and 0x10) != 0) 1 else 0
            if ((flags and 0x20) != 0) {
                styleFlags = styleFlags or 2
            }
            if ((flags and 0x40) != 0) {
                styleFlags = styleFlags or 0x10
            }
            if ((flags and 0x80) != 0) {
                styleFlags = styleFlags or 8
            }
            if ((flags and 0x100) != 0) {
                styleFlags = styleFlags or 4
            }
            if ((flags and 0x800) != 0) {
                styleFlags = styleFlags or 0x4000
            }
            if ((flags and 0x1000) != 0) {
                styleFlags = styleFlags or 0x8000
            }
            return if ((flags and 0x2000) != 0) styleFlags or 0x10000 else styleFlags
        }
        // Replaces the low four bits with blockFlags, unless blockFlags is zero
        fun setBlockFlags(flags: Int, blockFlags: Int): Int {
            if (blockFlags == 0) {
                return flags
            }
            // Kotlin infix calls run left to right, so the low bits are cleared before blockFlags
            // is ORed in. For example, 0x35 with 2 gives 0x32. Bits of blockFlags above 0xf are
            // kept as well.
            return flags and 0xf.inv() or blockFlags
        }
    
        private const val VERTICAL_PAD = 8
        private const val INSET_X = 0
        private const val SCROLLBAR_RADIUS = 2.5f
        private const val MIN_THUMB_DP = 5
        private const val SIDE_INSET = INSET_X + 6
    
}

    // Draws a photo or video block and handles its touches and download button.
    open class MediaCell : DownloadController.FileDownloadProgressListener {
        @JvmField var x: Int = 0
        @JvmField var y: Int = 0
        @JvmField var w: Int = 0
        @JvmField var h: Int = 0
        @JvmField val imageReceiver: ImageReceiver = ImageReceiver()
        @JvmField val blurImageReceiver: ImageReceiver = ImageReceiver()
        private var blurSource: Bitmap? = null
        @JvmField var autoDownload: Boolean = false
        private var mediaForced: Boolean = false
        // -1: no button, 0: download, 1: cancel loading, 2: start animation, 3: open viewer
        private var buttonState: Int = -1
        private var buttonX: Int = 0
        private var buttonY: Int = 0
        private var buttonPressed: Boolean = false
        private var photoPressed: Boolean = false
        private var parentView: View? = null
        @JvmField var radialProgress: RadialProgress2? = null
        private val buttonSize: Int = AndroidUtilities.dp(48f)
        private val spoilerReveal = SpoilerReveal()
        @JvmField val root: RichMessageLayout
        @JvmField val pageBlock: TL_iv.PageBlock
        @JvmField val photo: TLRPC.Photo?
        @JvmField val sizeFull: TLRPC.PhotoSize?
        @JvmField val strippedSize: TLRPC.PhotoSize?
        @JvmField val document: TLRPC.Document?
        @JvmField val previewThumb: TLRPC.PhotoSize?
        @JvmField val strippedThumb: TLRPC.PhotoSize?
        @JvmField val isVideo: Boolean
        @JvmField val realVideo: Boolean
        @JvmField val aspectRatio: Float
        /**
         * A fixed tag per cell, returned by getObserverTag so DownloadController can tell this
         * listener apart.
         */
        private val observerTag: Int
        /**
         * Cells are built only through forPageBlock.
         */
        private constructor(root: RichMessageLayout, pageBlock: TL_iv.pageBlockPhoto) {
            this.root = root
            this.pageBlock = pageBlock
            photo = root.getPhoto(pageBlock.photo_id)
            val closestPhotoSize: TLRPC.PhotoSize?
            if (photo != null) {
                // This picks the size closest to the device photo size, and the aspect ratio below
                // is taken from the same size.
                closestPhotoSize = FileLoader.getClosestPhotoSizeWithSize(photo.sizes, AndroidUtilities.getPhotoSize())
                sizeFull = closestPhotoSize
                strippedSize = FileLoader.getStrippedPhotoSize(photo.sizes)
            } else {
                sizeFull = null
                strippedSize = null
                closestPhotoSize = null
            }
            document = null
            previewThumb = null
            strippedThumb = null
            isVideo = false
            realVideo = false
            // A missing size or a zero height falls back to a square ratio instead of dividing by
            // zero.
            aspectRatio = if (closestPhotoSize != null && closestPhotoSize.h > 0) {
                closestPhotoSize.w.toFloat() / closestPhotoSize.h
            } else {
                1.0f
            }
            // Each cell gets its own observer tag for download progress callbacks.
            observerTag = DownloadController.getInstance(root.currentAccount).generateObserverTag()
            // Images load only while attached to a window.
            imageReceiver.setAllowLoadingOnAttachedOnly(true)
            blurImageReceiver.setAllowLoadingOnAttachedOnly(true)
        }
        companion object {
            /**
             * Shared by every MediaCell and built once on first use: brightness 0.9, saturation
             * 0.6.
             */
            private var fancyBlurFilter: ColorMatrixColorFilter? = null
            /**
             * Returns null for any block that is neither a photo nor a video.
             */
            fun forPageBlock(layout: RichMessageLayout, block: TL_iv.PageBlock): MediaCell? {
                if (block is TL_iv.pageBlockPhoto) {
                    return MediaCell(layout, block)
                }
                if (block is TL_iv.pageBlockVideo) {
                    return MediaCell(layout, block)
                }
                return null
            }
        
}
        private constructor(root: RichMessageLayout, pageBlock: TL_iv.pageBlockVideo) {
            this.root = root
            this.pageBlock = pageBlock
            photo = null
            sizeFull = null
            strippedSize = null
            // A GIF sets isVideo but not realVideo. realVideo selects the video autoplay setting
            // and the open-viewer button.
            document = root.getDocument(pageBlock.video_id)
            realVideo = MessageObject.isVideoDocument(document)
            isVideo = realVideo || MessageObject.isGifDocument(document)
            previewThumb = if (document != null) {
                FileLoader.getClosestPhotoSizeWithSize(document.thumbs, 320, false, null, true)
            } else {
                null
            }
            strippedThumb = if (document != null) {
                FileLoader.getStrippedPhotoSize(document.thumbs)
            } else {
                null
            }
            // Takes the first video attribute with a positive height, so a zero height cannot
            // divide. For example, 1920x1080 gives 1.78. With no such attribute the ratio stays 1.
            var aspectRatio = 1f
            if (document != null) {
                run {
                    for (i in 0 until document!!.attributes.size) {
                        val attribute: TLRPC.DocumentAttribute = document!!.attributes.get(i)
                        if (attribute is TLRPC.TL_documentAttributeVideo) {
                            if (attribute.h > 0) {
                                aspectRatio = attribute.w.toFloat() / attribute.h
                                return@run
                            }
                        }
                    }
                }
            }
            this.aspectRatio = aspectRatio
            observerTag = DownloadController.getInstance(root.currentAccount).generateObserverTag()
            // Images load only while attached, which is why attach() calls onAttachedToWindow.
            imageReceiver.setAllowLoadingOnAttachedOnly(true)
            blurImageReceiver.setAllowLoadingOnAttachedOnly(true)
            imageReceiver.setDelegate(object : ImageReceiver.ImageReceiverDelegate {
                override fun didSetImage(imageReceiver: ImageReceiver, set: Boolean, thumb: Boolean, memCache: Boolean) {}

                // Refreshes the button once an animation has frames, so the play or open button
                // goes away. It uses parentView, which is null before attach().
                override fun onAnimationReady(imageReceiver: ImageReceiver) {
                    updateButtonState(parentView, true)
                }
            })
        }
        /**
         * The button is centred in the rect. For example, w=300 and a 144px button give buttonX =
         * x + 78. Every call also recomputes auto-download and re-requests the image.
         */
        open fun setRect(x: Int, y: Int, w: Int, h: Int) {
            this.x = x
            this.y = y
            this.w = w
            this.h = h
            imageReceiver.setImageCoords(x.toFloat(), y.toFloat(), w.toFloat(), h.toFloat())
            val size = buttonSize
            buttonX = x + (w - size) / 2
            buttonY = y + (h - size) / 2
            radialProgress?.setProgressRect(buttonX, buttonY, buttonX + size, buttonY + size)
            autoDownload = computeAutoDownload()
            // The full image or animation is requested only when auto-download allows it or the
            // file is already on disk. Otherwise only thumbnails load.
            applyImage(autoDownload || fileExists())
        }
        private fun allowAutoplay(): Boolean {
            return if (realVideo) SharedConfig.isAutoplayVideo() else SharedConfig.isAutoplayGifs()
        }
        /**
         * Documents that are not videos always auto-download. Videos also need the autoplay
         * setting and the size check. Without a document, bit 1 of the current download mask
         * decides.
         */
        private fun computeAutoDownload(): Boolean {
            val currentDocument = document
            if (currentDocument != null) {
                return if (!isVideo) {
                    true
                } else {
                    allowAutoplay() && DownloadController.getInstance(root.currentAccount).canDownloadMedia(4, currentDocument.size)
                }
            }
            return (DownloadController.getInstance(root.currentAccount).currentDownloadMask and 1) != 0
        }
        /**
         * Checks both attach paths. Returns true when there is neither a full size nor a document.
         */
        open fun fileExists(): Boolean {
            sizeFull?.let {
                return FileLoader.getInstance(root.currentAccount).getPathToAttach(it, true).exists() || FileLoader.getInstance(root.currentAccount).getPathToAttach(it, false).exists()
            }
            document?.let {
                return FileLoader.getInstance(root.currentAccount).getPathToAttach(it).exists() || FileLoader.getInstance(root.currentAccount).getPathToAttach(it, true).exists()
            }
            return true
        }
        open val fileName: String?
            get() {
                sizeFull?.let {
                    return FileLoader.getAttachFileName(it)
                }
                document?.let {
                    return FileLoader.getAttachFileName(it)
                }
                return null
            }
        /**
         * Without allowAnimated, a photo loads only its stripped thumb, and a document loads only
         * its preview and stripped thumbs. The document itself plays only for videos when autoplay
         * is on or the user forced it.
         */
        private fun applyImage(allowAnimated: Boolean) {
            val currentPhoto = photo
            val currentSizeFull = sizeFull
            val currentDocument = document
            if (currentPhoto != null && currentSizeFull != null) {
                val thumbLocation = strippedSize?.let { ImageLocation.getForPhoto(it, currentPhoto) }
                if (allowAnimated) {
                    imageReceiver.setImage(null, null, ImageLocation.getForPhoto(currentSizeFull, currentPhoto), null, thumbLocation, "b1", null, currentSizeFull.size.toLong(), null, root.messageObject, 1)
                } else {
                    imageReceiver.setImage(null, null, null, null, thumbLocation, "b1", null, currentSizeFull.size.toLong(), null, root.messageObject, 1)
                }
            } else if (currentDocument != null) {
                val thumbLocation = strippedThumb?.let { ImageLocation.getForDocument(it, currentDocument) }
                val imageLocation = previewThumb?.let { ImageLocation.getForDocument(it, currentDocument) }
                if (allowAnimated && isVideo && (allowAutoplay() || mediaForced)) {
                    imageReceiver.setAllowStartAnimation(true)
                    imageReceiver.setAutoRepeat(1)
                    imageReceiver.setImage(ImageLocation.getForDocument(currentDocument), "g", imageLocation, null, thumbLocation, "b1", null, currentDocument.size, "mp4", root.messageObject, 1)
                } else {
                    imageReceiver.setImage(null, null, imageLocation, null, thumbLocation, "b1", null, currentDocument.size, "mp4", root.messageObject, 1)
                }
            }
        }
        /**
         * The progress view is created only once a parent exists. Later calls rebind the parent
         * and rect. A null parent leaves an existing view unchanged.
         */
        open fun ensureProgress(parent: View?) {
            val currentRadialProgress = radialProgress
            if (currentRadialProgress == null) {
                if (parent == null) {
                    return
                }
                radialProgress = RadialProgress2(parent).apply {
                    setProgressColor(Color.WHITE)
                    setColors(0x66000000, 0x7f000000, Color.WHITE, 0xffd9d9d9.toInt())
                    setProgressRect(buttonX, buttonY, buttonX + buttonSize, buttonY + buttonSize)
                }
            } else if (parent != null) {
                currentRadialProgress.setParent(parent)
                currentRadialProgress.setProgressRect(buttonX, buttonY, buttonX + buttonSize, buttonY + buttonSize)
            }
        }
        /**
         * The parent is set before attaching so loads can start. The progress view must exist
         * before updateButtonState so the icon lands on it.
         */
        open fun attach(parent: View?) {
            parentView = parent
            imageReceiver.setParentView(parent)
            imageReceiver.onAttachedToWindow()
            blurImageReceiver.setParentView(parent)
            blurImageReceiver.onAttachedToWindow()
            ensureProgress(parent)
            updateButtonState(parent, false)
        }
        /**
         * Dropping blurSource forces the blur to be rebuilt after re-attach. Removing the observer
         * stops download callbacks to a detached cell.
         */
        open fun detach() {
            imageReceiver.onDetachedFromWindow()
            blurImageReceiver.onDetachedFromWindow()
            blurSource = null
            DownloadController.getInstance(root.currentAccount).removeLoadingFileObserver(this)
        }
        /**
         * False for every block type other than photo and video.
         */
        private val isSpoiler: Boolean
            get() = pageBlock.let { block ->
                if (block is TL_iv.pageBlockPhoto) {
                    block.spoiler
                } else {
                    (block as? TL_iv.pageBlockVideo)?.spoiler == true
                }
            }
        /**
         * Skips re-blurring while an animation plays and a blurred frame already exists, so the
         * blur is not rebuilt every frame. Also skips when this exact bitmap (compared by
         * identity) was already blurred, or when it has been recycled.
         */
        private fun prepareBlurImage() {
            if (blurImageReceiver.getBitmap() != null && imageReceiver.getAnimation() != null) {
                return
            }
            val bitmap = imageReceiver.getBitmap()
            if (bitmap == null || bitmap.isRecycled || (bitmap === blurSource && blurImageReceiver.getBitmap() != null)) {
                return
            }
            blurSource = bitmap
            blurImageReceiver.setImageBitmap(Utilities.stackBlurBitmapMax(bitmap, false))
            if (fancyBlurFilter == null) {
                val colorMatrix = ColorMatrix()
                AndroidUtilities.multiplyBrightnessColorMatrix(colorMatrix, 0.9f)
                AndroidUtilities.adjustSaturationColorMatrix(colorMatrix, 0.6f)
                fancyBlurFilter = ColorMatrixColorFilter(colorMatrix)
            }
            blurImageReceiver.setColorFilter(fancyBlurFilter)
        }
        /**
         * Button state machine. A missing or empty file name means no button. If the file is on
         * disk, or a video or GIF already has frames, the observer is dropped: a real video not
         * yet playing gets open-viewer (3), a GIF with autoplay off and not forced gets
         * start-animation (2), anything else gets no button. Otherwise this cell listens for
         * progress and shows cancel (1) while loading, or download (0) for photos and GIFs and
         * open-viewer (3) for real videos.
         */
        open fun updateButtonState(parent: View?, animated: Boolean) {
            val target = parent ?: parentView
            ensureProgress(target)
            val currentFileName: String = fileName?.takeUnless { TextUtils.isEmpty(it) } ?: run {
                buttonState = -1
                radialProgress?.setIcon(4, false, false)
                return
            }
            val animationReady = imageReceiver.getAnimation().let { it != null && (it.hasBitmap() || imageReceiver.isAnimationRunning()) }
            if (fileExists() || (isVideo && animationReady)) {
                DownloadController.getInstance(root.currentAccount).removeLoadingFileObserver(this)
                if (realVideo && !animationReady) {
                    buttonState = 3
                    radialProgress?.setIcon(0, false, animated)
                } else if (isVideo && !animationReady && !allowAutoplay() && !mediaForced) {
                    buttonState = 2
                    radialProgress?.setIcon(8, false, animated)
                } else {
                    buttonState = -1
                    radialProgress?.setIcon(4, false, animated)
                }
            } else {
                DownloadController.getInstance(root.currentAccount).addLoadingFileObserver(currentFileName, null, this)
                val loading = autoDownload || mediaForced || FileLoader.getInstance(root.currentAccount).isLoadingFile(currentFileName)
                val progress: Float
                if (!loading) {
                    if (realVideo) {
                        buttonState = 3
                        radialProgress?.setIcon(0, true, animated)
                    } else {
                        buttonState = 0
                        radialProgress?.setIcon(2, true, animated)
                    }
                    progress = 0f
                } else {
                    buttonState = 1
                    // A missing progress value shows as 0.
                    progress = ImageLoader.getInstance().getFileProgress(currentFileName) ?: 0f
                    radialProgress?.setIcon(3, true, animated)
                }
                radialProgress?.setProgress(progress, false)
            }
            target?.invalidate()
        }
        /**
         * Returns false only when there is no delegate. Without a cell nothing opens, but it still
         * returns true.
         */
        private fun openArticlePhoto(): Boolean {
            val currentDelegate = root.delegate ?: return false
            val currentCell = root.cell
            if (currentCell == null) {
                return true
            }
            currentDelegate.openArticlePhoto(currentCell, pageBlock)
            return true
        }
        /**
         * Case 1 clears mediaForced, so the autoplay settings apply again after a cancel. State -1
         * does nothing.
         */
        private fun didPressButton(parent: View?, animated: Boolean) {
            when (buttonState) {
                0 -> {
                    mediaForced = true
                    radialProgress?.setProgress(0f, animated)
                    applyImage(true)
                    buttonState = 1
                    radialProgress?.setIcon(3, true, animated)
                    parent?.invalidate()
                }
                1 -> {
                    mediaForced = false
                    imageReceiver.cancelLoadImage()
                    buttonState = 0
                    radialProgress?.setIcon(2, false, animated)
                    parent?.invalidate()
                }
                2 -> {
                    mediaForced = true
                    imageReceiver.setAllowStartAnimation(true)
                    applyImage(true)
                    imageReceiver.startAnimation()
                    buttonState = -1
                    radialProgress?.setIcon(4, false, animated)
                    parent?.invalidate()
                }
                3 -> openArticlePhoto()
            }
        }
        /**
         * Edges are inclusive.
         */
        open fun isInside(touchX: Float, touchY: Float): Boolean {
            return touchX >= x && touchX <= x + w && touchY >= y && touchY <= y + h
        }
        /**
         * Never true while there is no button.
         */
        private fun isOnButton(touchX: Float, touchY: Float): Boolean {
            return buttonState != -1 &&
                touchX >= buttonX &&
                touchX <= buttonX + buttonSize &&
                touchY >= buttonY &&
                touchY <= buttonY + buttonSize
        }
        open fun onTouchEvent(event: MotionEvent, parent: View?): Boolean {
            val action = event.actionMasked
            val touchX = event.x
            val touchY = event.y
            val inside = isInside(touchX, touchY)
            val onButton = isOnButton(touchX, touchY)
            when (action) {
                MotionEvent.ACTION_DOWN -> {
                    if (!inside) {
                        return false
                    }
                    // In the download and start-animation states, a tap anywhere inside the media
                    // counts as a button press, not just a tap on the button itself.
                    if (onButton || buttonState == 0 || buttonState == 2) {
                        buttonPressed = true
                        parent?.invalidate()
                    } else {
                        photoPressed = true
                    }
                    return true
                }
                MotionEvent.ACTION_UP -> {
                    // A button press fires on release even if the finger left the media. A photo
                    // press below only counts if it is still inside.
                    if (buttonPressed) {
                        buttonPressed = false
                        parent?.apply {
                            playSoundEffect(SoundEffectConstants.CLICK)
                            invalidate()
                        }
                        didPressButton(parent, true)
                        return true
                    }
                    if (photoPressed) {
                        photoPressed = false
                        if (inside) {
                            parent?.playSoundEffect(SoundEffectConstants.CLICK)
                            // On a hidden spoiler, the first tap starts the reveal instead of
                            // opening the viewer.
                            if (isSpoiler && !spoilerReveal.isRevealing()) {
                                val imageWidth = imageReceiver.getImageWidth()
                                val imageHeight = imageReceiver.getImageHeight()
                                spoilerReveal.start(parent, imageReceiver.getImageX() + imageWidth / 2f, imageReceiver.getImageY() + imageHeight / 2f, imageWidth, imageHeight)
                            } else {
                                openArticlePhoto()
                            }
                            return true
                        }
                    }
                    return false
                }
                MotionEvent.ACTION_CANCEL -> {
                    photoPressed = false
                    buttonPressed = false
                    return false
                }
            }
            // Other actions, such as moves, stay consumed while a press is being tracked.
            return photoPressed || buttonPressed
        }
        open fun getAccessibilityText(): CharSequence {
            val base = LocaleController.getString(if (isVideo) R.string.AttachVideo else R.string.AttachPhoto)
            if (!isSpoiler || spoilerReveal.fullyRevealed()) {
                return base
            }
            return TextUtils.concat(base, ", ", LocaleController.getString(R.string.Spoiler))
        }
        open fun onAccessibilityClick(parent: View?): Boolean {
            // Mirrors the touch path: a spoiler starts revealing first, and later clicks open the
            // viewer.
            if (!isSpoiler || spoilerReveal.isRevealing()) {
                return openArticlePhoto()
            }
            val imageWidth = imageReceiver.getImageWidth()
            val imageHeight = imageReceiver.getImageHeight()
            spoilerReveal.start(parent, imageReceiver.getImageX() + imageWidth / 2f, imageReceiver.getImageY() + imageHeight / 2f, imageWidth, imageHeight)
            return true
        }
        /**
         * While a spoiler is not fully revealed, its overlay replaces the button.
         */
        open fun draw(canvas: Canvas) {
            imageReceiver.draw(canvas)
            if (isSpoiler && !spoilerReveal.fullyRevealed()) {
                drawSpoiler(canvas)
            } else if (radialProgress != null && buttonState != -1) {
                radialProgress?.draw(canvas)
            }
        }
        /**
         * Size is checked before save() so an early return never leaves an unbalanced save. The
         * translate stays inside the save/restore pair, so later drawing keeps its coordinates.
         */
        private fun drawSpoiler(canvas: Canvas) {
            prepareBlurImage()
            val imageX = imageReceiver.getImageX()
            val imageY = imageReceiver.getImageY()
            val imageWidth = imageReceiver.getImageWidth()
            val imageHeight = imageReceiver.getImageHeight()
            if (imageWidth <= 0f || imageHeight <= 0f) {
                return
            }
            canvas.save()
            canvas.clipRect(imageX, imageY, imageX + imageWidth, imageY + imageHeight)
            // Cuts out the part already revealed, so the sharp image shows through there.
            spoilerReveal.clipOut(canvas)
            if (blurImageReceiver.getBitmap() != null) {
                blurImageReceiver.setImageCoords(imageX, imageY, imageWidth, imageHeight)
                // The blur fades in together with the main image instead of popping in.
                blurImageReceiver.setAlpha(imageReceiver.currentAlpha)
                blurImageReceiver.draw(canvas)
            }
            root.getMediaSpoilerEffect()?.let {
                canvas.translate(imageX, imageY)
                it.draw(canvas, parentView, Math.round(imageWidth), Math.round(imageHeight), imageReceiver.currentAlpha)
            }
            canvas.restore()
            // Invalidates on every frame so the spoiler effect keeps animating for as long as it
            // is drawn.
            parentView?.invalidate()
        }
        override fun getObserverTag(): Int {
            return observerTag
        }
    
        override fun onFailedDownload(fileName: String?, canceled: Boolean) {
            updateButtonState(parentView, false)
        }
        override fun onSuccessDownload(fileName: String?) {
            radialProgress?.setProgress(1f, true)
            // A finished video gets its image applied only when autoplay is allowed or playback
            // was forced.
            if (isVideo && (allowAutoplay() || mediaForced)) {
                applyImage(true)
            }
            updateButtonState(parentView, true)
        }
        override fun onProgressDownload(fileName: String?, p: Long, d: Long) {
            // A zero or negative total yields 0 instead of dividing by zero. For example, 512 of
            // 2048 gives 0.25; the result is capped at 1.
            val pg = if (d > 0) p.toFloat() / d else 0f
            radialProgress?.setProgress(minOf(1f, pg), true)
            // The button is refreshed only while its state is not already 1, so repeated progress
            // events don't redo it.
            if (buttonState != 1) {
                updateButtonState(parentView, true)
            }
        }
        // Upload progress is not tracked.
        override fun onProgressUpload(fileName: String?, p: Long, d: Long, isEnc: Boolean) {
        }
    
}

    open class PreviewView(
        context: Context,
        currentAccount: Int,
        resourcesProvider: Theme.ResourcesProvider?
    ) : View(context), TextSelectionHelper.ArticleSelectableView {

        private val currentAccount: Int = currentAccount
        private var resourcesProvider: Theme.ResourcesProvider? = resourcesProvider
        private var richMessage: TL_iv.RichMessage? = null
        private var messageObject: MessageObject? = null
        private var layout: RichMessageLayout? = null
        private var insetLeft = 0
        private var insetTop = 0
        private var insetRight = 0
        private var insetBottom = 0
        /**
         * Values of zero or below mean no limit, since only positive values are applied.
         */
        private var minHeight = -1
        private var maxHeight = -1
        private var textSelectionHelper: TextSelectionHelper.ArticleTextSelectionHelper? = null
        private var allowActions = true

        init {
            NotificationCenter.listenEmojiLoading(this)
        }

        open fun setResourcesProvider(provider: Theme.ResourcesProvider?) {
            resourcesProvider = provider
            layout?.setResourcesProvider(provider)
        }

        override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
            // Insets are stored here rather than passed to super, so the View's own padding stays
            // zero. Measure, draw and touch apply them by hand. Unchanged values skip the
            // relayout.
            if (insetLeft == left && insetTop == top && insetRight == right && insetBottom == bottom) return
            insetLeft = left
            insetTop = top
            insetRight = right
            insetBottom = bottom
            requestLayout()
            invalidate()
        }

        override fun fillTextLayoutBlocks(blocks: ArrayList<TextSelectionHelper.TextLayoutBlock>) {
            val l = layout ?: return
            val px = insetLeft
            val py = insetTop
            var i = 0
            val n = l.textBlocks.size
            while (i < n) {
                // Each block is wrapped so its x and y include the insets, matching where onDraw
                // places it.
                blocks.add(PaddedTextLayoutBlock(l.textBlocks[i], px, py))
                i++
            }
        }

        open fun setTextSelectionHelper(helper: TextSelectionHelper.ArticleTextSelectionHelper?) {
            textSelectionHelper = helper
        }

        open fun set(rich: TL_iv.RichMessage?) {
            // Identity check: passing the same object again does nothing.
            if (richMessage === rich) return
            richMessage = rich
            var mo = messageObject
            // A placeholder outgoing message is created once and reused to carry every rich
            // message set later.
            if (mo == null) {
                val msg = TLRPC.TL_message()
                msg.out = true
                mo = MessageObject(currentAccount, msg, false, false)
                messageObject = mo
            }
            mo.messageOwner.rich_message = rich
            // The old layout is detached before it is dropped. onMeasure builds the new one.
            layout?.detach(this)
            layout = null
            requestLayout()
            invalidate()
        }

        private fun buildLayout(contentWidth: Int) {
            val rich = richMessage
            val msg = messageObject
            // A non-positive width or missing content leaves no layout, so the measured height is
            // just the insets.
            if (contentWidth <= 0 || rich == null || msg == null) {
                layout = null
                return
            }
            val cur = layout
            if (cur != null) {
                // The current layout is kept unless it reports it needs an update for this content
                // and width.
                if (!cur.needsUpdate(rich, contentWidth)) return
                cur.detach(this)
            }
            val l = RichMessageLayout(msg, contentWidth, null)
            layout = l
            l.setResourcesProvider(resourcesProvider)
            l.invalidateAnimatedEmojiInParent = true
            l.checkQuoteLine(null, null)
            // A layout built while detached is attached later by onAttachedToWindow.
            if (isAttachedToWindow) {
                l.attach(this)
                l.updateAnimatedEmojis(0)
            }
        }

        open fun setMinHeight(h: Int) { minHeight = h }
        open fun setMaxHeight(h: Int) { maxHeight = h }

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            val widthSize = MeasureSpec.getSize(widthMeasureSpec)
            // For example, a width of 400 with 20 + 20 insets gives 360 for content.
            buildLayout(widthSize - insetLeft - insetRight)
            val l = layout
            val contentHeight = (l?.getHeight() ?: 0) + insetTop + insetBottom
            var desired = contentHeight

            // The maximum is applied before the minimum, so the minimum wins when they conflict.
            // With max 300 and min 400, the result is 400.
            if (maxHeight > 0 && desired > maxHeight) {
                desired = maxHeight
            }

            if (minHeight > 0 && desired < minHeight) {
                desired = minHeight
            }

            val layoutHeight: Int
            when (MeasureSpec.getMode(heightMeasureSpec)) {
                // AT_MOST caps the desired height at the parent's limit; EXACTLY ignores it.
                MeasureSpec.AT_MOST ->
                    layoutHeight = minOf(desired, MeasureSpec.getSize(heightMeasureSpec))
                MeasureSpec.EXACTLY ->
                    layoutHeight = MeasureSpec.getSize(heightMeasureSpec)
                else ->
                    layoutHeight = desired
            }

            setMeasuredDimension(widthSize, layoutHeight)
        }

        override fun onDraw(canvas: Canvas) {
            val l = layout ?: return
            val yOffset = (height - insetTop - insetBottom).toFloat()

            // Clip only when the laid-out content is taller than the height left after the
            // vertical insets.
            val clipBottom = l.getHeight() > height - insetTop - insetBottom

            canvas.save()
            if (clipBottom) {
                // The offscreen layer lets the gradient clip fade out the content beneath it. The
                // nested saves unwind in reverse: the inner save at the gradient, then this layer,
                // then the outer save.
                canvas.saveLayerAlpha(0f, 0f, width.toFloat(), height.toFloat(), 0xFF, Canvas.ALL_SAVE_FLAG)
            }
            canvas.translate(insetLeft.toFloat(), insetTop.toFloat())

            val maxRight = maxOf(0, width - l.getMinWidth() - insetLeft)
            l.draw(canvas, insetLeft, maxRight, null, 0f, yOffset)
            if (l.hasOverlay()) {
                l.drawOverlay(canvas, null)
            }
            if (clipBottom) {
                // Undo the inset translation so the gradient rectangle is in view coordinates. It
                // covers the bottom 24dp.
                canvas.translate(-insetLeft.toFloat(), -insetTop.toFloat())
                canvas.save()
                val gradientRect = AndroidUtilities.rectTmp
                gradientRect.set(0f, (height - AndroidUtilities.dp(24)).toFloat(), width.toFloat(), height.toFloat())
                l.clip.draw(canvas, gradientRect, 3, 1f)
                canvas.restore()
                canvas.restore()
            }

            canvas.restore()

            val helper = textSelectionHelper
            if (helper != null && helper.isInSelectionMode) {
                val px = insetLeft
                val py = insetTop
                var i = 0
                val n = l.textBlocks.size
                while (i < n) {
                    val tb = l.textBlocks[i]
                    canvas.save()
                    // Selection is drawn per block at the same inset-shifted origin that
                    // PaddedTextLayoutBlock reports.
                    canvas.translate((tb.x + px).toFloat(), (tb.y + py).toFloat())
                    helper.draw(canvas, this, i)
                    canvas.restore()
                    i++
                }
            }
        }

        override fun onAttachedToWindow() {
            super.onAttachedToWindow()
            layout?.let {
                it.attach(this)
                it.updateAnimatedEmojis(0)
            }
        }

        override fun onDetachedFromWindow() {
            super.onDetachedFromWindow()
            layout?.detach(this)
        }

        private var textSelectionLongPressRunnable: Runnable? = null

        open fun setAllowActions(allow: Boolean) {
            allowActions = allow
        }

        override fun onTouchEvent(event: MotionEvent): Boolean {
            // With actions disabled, neither selection nor layout touch handling runs.
            if (!allowActions) return super.onTouchEvent(event)

            textSelectionHelper?.let { helper ->
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        helper.setMaybeView(event.x.toInt(), event.y.toInt(), this)
                        // The runnable is created once and reused, so removeCallbacks can always
                        // cancel the pending one.
                        var runnable = textSelectionLongPressRunnable
                        if (runnable == null) {
                            runnable = Runnable {
                                val childL = layout
                                // A long press on a link does not start text selection.
                                if (childL == null || !childL.isPressingLink()) {
                                    textSelectionHelper?.trySelect(this)
                                }
                            }
                            textSelectionLongPressRunnable = runnable
                        }
                        // Remove any earlier post first, so at most one long-press check is
                        // pending.
                        removeCallbacks(runnable)
                        postDelayed(runnable, ViewConfiguration.getLongPressTimeout().toLong())
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_CANCEL -> {
                        textSelectionLongPressRunnable?.let { removeCallbacks(it) }
                    }
                }
            }

            val l = layout
            if (l != null) {
                // Shift the event into layout space, then shift it back. The same event object
                // still goes to super.
                event.offsetLocation((-insetLeft).toFloat(), (-insetTop).toFloat())
                val result = l.onTouchEvent(event)
                event.offsetLocation(insetLeft.toFloat(), insetTop.toFloat())
                if (result) return true
            }
            return super.onTouchEvent(event)
        }

        class Factory : UItem.UItemFactory() {
            companion object {
                /**
                 * The factory registers itself when this companion object is initialized.
                 */
                init {
                    UItem.UItemFactory.setup(Factory())
                }
            }

            override fun createView(
                context: Context?, list: RecyclerListView?, currentAccount: Int,
                classGuid: Int, resourcesProvider: Theme.ResourcesProvider?
            ): PreviewView? {
                context ?: return null
                val v = PreviewView(context, currentAccount, resourcesProvider)
                val hp = AndroidUtilities.dp(20)
                v.setPadding(hp, 0, hp, AndroidUtilities.dp(16))
                return v
            }

            override fun bindView(
                view: View, item: UItem?, divider: Boolean,
                adapter: UniversalAdapter?, listView: UniversalRecyclerView?
            ) {
                (view as PreviewView).set(item!!.`object` as TL_iv.RichMessage?)
            }

            override fun equals(a: UItem, b: UItem): Boolean {
                return a.id == b.id
            }

            override fun contentsEquals(a: UItem, b: UItem): Boolean {
                // Contents count as equal only for the same object instance, not an equal one.
                return a.id == b.id && a.`object` === b.`object` && a.checked == b.checked
            }

            override fun isClickable(): Boolean = false
        }

        /**
         * Presents an inner block shifted by fixed offsets. Layout, row and text pass through
         * unchanged.
         */
        private class PaddedTextLayoutBlock(
            private val inner: TextSelectionHelper.TextLayoutBlock,
            private val px: Int,
            private val py: Int
        ) : TextSelectionHelper.TextLayoutBlock {
            override fun getLayout(): Layout = inner.layout
            override fun getX(): Int = inner.x + px
            override fun getY(): Int = inner.y + py
            override fun getRow(): Int = inner.row
            override fun getPrefix(): CharSequence? = inner.prefix
            override fun getText(): CharSequence? = inner.text
        }
    }

    open class RichAudioBlock(
        root: RichMessageLayout,
        padding: Rect,
        maxWidth: Int,
        @JvmField val block: TL_iv.pageBlockAudio
    ) : RichBlock(
        root, padding, maxWidth
    ), DownloadController.FileDownloadProgressListener, NotificationCenter.NotificationCenterDelegate {
        /**
         * A block missing from root.audioBlocks leaves the message and document null.
         */
        private val currentMessageObject: MessageObject? = root.audioBlocks[block]
        private val currentDocument: TLRPC.Document? =
            currentMessageObject?.getDocument()
        private val audioTimePaint: TextPaint =
            TextPaint(Paint.ANTI_ALIAS_FLAG)
        private var titleLayout: StaticLayout? = null
        private var buttonState = 0
        private var buttonPressed = false
        private val buttonX: Int = AndroidUtilities.dp(16)
        private val buttonY: Int = AndroidUtilities.dp(9)
        private val size: Int = AndroidUtilities.dp(44)
        private var layoutWidth = -1
        private val observerTag = DownloadController.getInstance(root.currentAccount).generateObserverTag()
        private val radialProgress =
            RadialProgress2(null)
        private val seekBar: org.sylelin.ui.Components.SeekBar
        private var seekBarX = 0
        private var seekBarY = 0
        private var seekBarWidth = 0
        private var durationLayout: StaticLayout? = null
        private var lastTimeString: String? = null
        init {
            radialProgress.setCircleRadius(AndroidUtilities.dp(24))
            radialProgress.setProgressRect(
                buttonX, buttonY,
                buttonX + size,
                buttonY + size
            )
            // seekBar must be assigned before layoutInner, which sizes it.
            seekBar = org.sylelin.ui.Components.SeekBar(null)
            // Seeks are ignored when there is no message to seek.
            seekBar.setDelegate { percent ->
                val mo = currentMessageObject ?: return@setDelegate
                mo.audioProgress = percent
                org.sylelin.messenger.MediaController.getInstance().seekToProgress(mo, percent)
            }
            layoutInner()
            updateButtonState(false)
        }
        private fun layoutInner() {
            // The layout width spans the root's side padding as well as maxWidth.
            layoutWidth = maxWidth + root.padLeft + root.padRight

            // 16 + 50 + 44 = 110dp from the left. The width is what remains after a further 18dp,
            // never below zero.
            seekBarX = buttonX + AndroidUtilities.dp(50) + size
            seekBarWidth = maxOf(0, layoutWidth - seekBarX - AndroidUtilities.dp(18))

            val mo = currentMessageObject
            val author = mo?.getMusicAuthor(false)
            val title = mo?.getMusicTitle(false)
            if (TextUtils.isEmpty(title) && TextUtils.isEmpty(author)) {
                titleLayout = null
                // Without a title, the 30dp seek bar is centered on the button: 9 + (44 - 30) / 2
                // = 16dp.
                seekBarY = buttonY + (size - AndroidUtilities.dp(30)) / 2
            } else {
                val authorFinal: SpannableStringBuilder
                if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(author)) {
                    // Produces "author - title". The author starts at index 0 here and in the
                    // author-only case, so the bold span below fits both.
                    authorFinal = SpannableStringBuilder(String.format("%s - %s", author, title))
                } else if (!TextUtils.isEmpty(title)) {
                    authorFinal = SpannableStringBuilder(title)
                } else {
                    authorFinal = SpannableStringBuilder(author)
                }
                if (author != null && !TextUtils.isEmpty(author)) {
                    authorFinal.setSpan(
                        TypefaceSpan(AndroidUtilities.bold()), 0, author.length,
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE
                    )
                }
                audioTimePaint.setTextSize(AndroidUtilities.dp(16).toFloat())
                val authorFinal2 = TextUtils.ellipsize(
                    authorFinal,
                    Theme.chat_audioTitlePaint,
                    (seekBarWidth + AndroidUtilities.dp(50)).toFloat(),
                    TextUtils.TruncateAt.END
                )
                titleLayout = StaticLayout(
                    authorFinal2, audioTimePaint,
                    seekBarWidth + AndroidUtilities.dp(50),
                    Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false
                )
                // With a title line, the seek bar sits 11dp lower, at 27dp.
                seekBarY = buttonY + (size - AndroidUtilities.dp(30)) / 2 + AndroidUtilities.dp(11)
            }
            seekBar.setSize(seekBarWidth, AndroidUtilities.dp(30))
        }
        override fun getHeight(): Int {
            // The height is a fixed 62dp plus vertical padding, whether or not a title is shown.
            return padding.top + AndroidUtilities.dp(62) + padding.bottom
        }
    
        // Radial progress icon for the current button state
        private fun getIconForCurrentState(): Int {
            if (buttonState == 1) {
                return 1
            } else if (buttonState == 2) {
                return 2
            } else if (buttonState == 3) {
                return 3
            }
            // Any other state, including -1, uses icon 0.
            return 0
        }
        /**
         * Streaming needs the global setting, a music message, and neither a secret-media message
         * nor an encrypted dialog.
         */
        private fun canStream(): Boolean {
            var mo: MessageObject? = currentMessageObject
            return SharedConfig.streamMedia && mo != null && mo.isMusic() && !mo.shouldEncryptPhotoOrVideo() && !DialogObject.isEncryptedDialog(mo.dialogId)
        }
        override fun getLastLineWidth(): Int {
            return getMinWidth()
        }
        override fun isHorizontallyDragging(): Boolean {
            return seekBar.isDragging()
        }
        fun updatePlayingMessageProgress() {
            var duration: Int = 0
            var document: TLRPC.Document? = currentDocument
            var mo: MessageObject? = currentMessageObject
            if (document == null || mo == null) return
            if (!seekBar.isDragging()) {
                seekBar.setProgress(mo.audioProgress)
            }
            var media: MediaController = MediaController.getInstance()
            // When this message is not playing, the full duration from the audio attribute is
            // shown, or 0 if there is none. While playing, the elapsed seconds are shown.
            if (!media.isPlayingMessage(mo)) {
                for (a in document.attributes.indices) {
                    var attr: TLRPC.DocumentAttribute = document.attributes.get(a)
                    if (attr is TLRPC.TL_documentAttributeAudio) {
                        duration = attr.duration.toInt()
                        break
                    }
                }
            } else {
                duration = mo.audioProgressSec
            }
            var timeString: String = AndroidUtilities.formatShortDuration(duration)
            // The layout is rebuilt only when the text changes. Its width is the measured text
            // rounded up, e.g. 41.3px gives 42, so it stays on one line.
            if (lastTimeString == null || lastTimeString != timeString) {
                lastTimeString = timeString
                audioTimePaint.setTextSize(AndroidUtilities.dp(16).toFloat())
                var w: Int = Math.ceil(audioTimePaint.measureText(timeString).toDouble()).toInt()
                durationLayout = StaticLayout(timeString, audioTimePaint, w, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false)
            }
            // The colour is reapplied on every call because a cached layout keeps drawing with
            // this same paint.
            audioTimePaint.setColor(root.getThemedColor(if (root.isOut()) Theme.key_chat_messageTextOut else Theme.key_chat_messageTextIn))
            var v: View? = view
            v?.invalidate()
        }
        fun updateButtonState(animated: Boolean) {
            var fileName: String? = FileLoader.getAttachFileName(currentDocument)
            var document: TLRPC.Document? = currentDocument
            var cacheFile: File? = null
            if (document != null) {
                var cf: File = FileLoader.getInstance(root.currentAccount).getPathToAttach(currentDocument, true)
                cacheFile = cf
            }
            var cacheFileExists: Boolean = false
            cacheFileExists = cacheFile != null && cacheFile.exists()
            // With no attachment name the icon is set to 4 and nothing else runs: no observer is
            // registered and the time text is not updated.
            if (TextUtils.isEmpty(fileName as CharSequence?)) {
                radialProgress.setIcon(4, false, false)
                return
            }
            // With the file cached, download callbacks are no longer needed. The state is 1 only
            // while this message is playing and not paused.
            if (cacheFileExists) {
                DownloadController.getInstance(root.currentAccount).removeLoadingFileObserver(this)
                buttonState = if (MediaController.getInstance().isPlayingMessage(currentMessageObject) && !MediaController.getInstance().isMessagePausedKotlin()) 1 else 0
                radialProgress.setIcon(getIconForCurrentState(), false, animated)
            } else {
                // The observer is registered before the state is chosen so later download
                // callbacks reach this block, even in the streaming case.
                DownloadController.getInstance(root.currentAccount).addLoadingFileObserver(fileName, null, this)
                // Music that can stream acts as play/pause even though no cached file exists yet.
                if (canStream()) {
                    buttonState = if (MediaController.getInstance().isPlayingMessage(currentMessageObject) && !MediaController.getInstance().isMessagePausedKotlin()) 1 else 0
                    radialProgress.setIcon(getIconForCurrentState(), false, animated)
                } else if (!FileLoader.getInstance(root.currentAccount).isLoadingFile(fileName)) {
                    // Not loading means the file still has to be downloaded: state 2 with progress
                    // reset to 0.
                    buttonState = 2
                    radialProgress.setProgress(0f, animated)
                    radialProgress.setIcon(getIconForCurrentState(), false, animated)
                } else {
                    buttonState = 3
                    // A missing progress value is shown as 0.
                    var p: Float? = ImageLoader.getInstance().getFileProgress(fileName)
                    radialProgress.setProgress(p ?: 0f, animated)
                    radialProgress.setIcon(getIconForCurrentState(), true, animated)
                }
            }
            updatePlayingMessageProgress()
        }
        /**
         * Button states cycle as 0 play to 1 pause to 0, and 2 download to 3 loading to 2 on
         * cancel. Play and pause change state only when MediaController reports success.
         */
        private fun didPressedButton(animated: Boolean) {
            var document: TLRPC.Document? = currentDocument
            if (buttonState == 0) {
                var mo: MessageObject? = currentMessageObject
                if (mo == null || !MediaController.getInstance().setPlaylist(root.audioMessages, mo, 0L, false, null)) {
                    return
                }
                buttonState = 1
                radialProgress.setIcon(getIconForCurrentState(), false, animated)
                var v: View? = view
                v?.invalidate()
            } else if (buttonState == 1) {
                if (MediaController.getInstance().pauseMessage(currentMessageObject)) {
                    buttonState = 0
                    radialProgress.setIcon(getIconForCurrentState(), false, animated)
                    var v: View? = view
                    v?.invalidate()
                }
            } else if (buttonState == 2) {
                radialProgress.setProgress(0f, false)
                FileLoader.getInstance(root.currentAccount).loadFile(document, root.messageObject, 1, 1)
                buttonState = 3
                radialProgress.setIcon(getIconForCurrentState(), true, animated)
                var v: View? = view
                v?.invalidate()
            } else if (buttonState == 3) {
                FileLoader.getInstance(root.currentAccount).cancelLoadFile(document)
                buttonState = 2
                radialProgress.setIcon(getIconForCurrentState(), false, animated)
                var v: View? = view
                v?.invalidate()
            }
        }
        override fun onDraw(canvas: Canvas) {
            if (currentMessageObject == null || currentDocument == null) return
            // The layout is redone whenever the width including the root's side paddings differs
            // from the one last laid out.
            if (layoutWidth != maxWidth + root.padLeft + root.padRight) {
                layoutInner()
            }
            canvas.save()
            canvas.translate(-root.padLeft.toFloat(), 0f)
            radialProgress.setColorKeys(if (root.isOut()) Theme.key_chat_outLoader else Theme.key_chat_inLoader, if (root.isOut()) Theme.key_chat_outLoaderSelected else Theme.key_chat_inLoaderSelected, if (root.isOut()) Theme.key_chat_outMediaIcon else Theme.key_chat_inMediaIcon, if (root.isOut()) Theme.key_chat_outMediaIconSelected else Theme.key_chat_inMediaIconSelected)
            radialProgress.setProgressColor(root.getThemedColor(if (root.isOut()) Theme.key_chat_outFileProgress else Theme.key_chat_inFileProgress))
            radialProgress.draw(canvas)
            seekBar.setColors(root.getThemedColor(if (root.isOut()) Theme.key_chat_outAudioSeekbar else Theme.key_chat_inAudioSeekbar), root.getThemedColor(if (root.isOut()) Theme.key_chat_outAudioCacheSeekbar else Theme.key_chat_inAudioCacheSeekbar), root.getThemedColor(if (root.isOut()) Theme.key_chat_outAudioSeekbarFill else Theme.key_chat_inAudioSeekbarFill), root.getThemedColor(if (root.isOut()) Theme.key_chat_outAudioSeekbarFill else Theme.key_chat_inAudioSeekbarFill), root.getThemedColor(if (root.isOut()) Theme.key_chat_outAudioSeekbarSelected else Theme.key_chat_inAudioSeekbarSelected))
            canvas.save()
            canvas.translate(seekBarX.toFloat(), seekBarY.toFloat())
            seekBar.draw(canvas)
            canvas.restore()
            var duration: StaticLayout? = durationLayout
            if (duration != null) {
                canvas.save()
                // The text column starts 54dp right of the button; duration sits 6dp below the
                // seek bar top and the title 16dp above it.
                canvas.translate((buttonX + AndroidUtilities.dp(54)).toFloat(), (seekBarY + AndroidUtilities.dp(6)).toFloat())
                duration.draw(canvas)
                canvas.restore()
            }
            var title: StaticLayout? = titleLayout
            if (title != null) {
                canvas.save()
                canvas.translate((buttonX + AndroidUtilities.dp(54)).toFloat(), (seekBarY - AndroidUtilities.dp(16)).toFloat())
                title.draw(canvas)
                canvas.restore()
            }
            canvas.restore()
        }
        override fun onTouchEvent(event: MotionEvent): Boolean {
            var action: Int = event.actionMasked
            // Drawing shifts the canvas left by padLeft, so touch x is shifted right by the same
            // amount to land in the seek bar and button coordinates.
            var x: Float = event.x + root.padLeft
            var y: Float = event.y
            if (seekBar.onTouch(action, x - seekBarX, y - seekBarY)) {
                // Actions 0, 1 and 3 are ACTION_DOWN, ACTION_UP and ACTION_CANCEL; the parent may
                // not intercept while the seek bar is being dragged.
                if (action == 0) requestDisallowParentIntercept(true)
                if (action == 1 || action == 3) requestDisallowParentIntercept(false)
                var v: View? = view
                v?.invalidate()
                return true
            }
            if (action == 0) {
                // The button hit area is a 48dp square at buttonX, buttonY, and it is ignored in
                // state -1.
                if (buttonState != -1 && x >= buttonX && x <= buttonX + AndroidUtilities.dp(48) && y >= buttonY && y <= buttonY + AndroidUtilities.dp(48)) {
                    buttonPressed = true
                    var v: View? = view
                    v?.invalidate()
                    return true
                }
            } else if (action == 1) {
                if (buttonPressed) {
                    buttonPressed = false
                    var v: View? = view
                    v?.playSoundEffect(SoundEffectConstants.CLICK)
                    didPressedButton(true)
                    v?.invalidate()
                    return true
                }
            } else if (action == 3) {
                buttonPressed = false
            }
            return buttonPressed
        }
    /**
     * Parents are set before the state update so icon and seek bar changes can redraw the view.
     * The four observers added here must match those removed on detach.
     */
    override fun onAttachedToWindow() {
        var v: View? = view
        if (v != null) {
            radialProgress.setParent(v)
            seekBar.setParent(v)
        }
        updateButtonState(false)
        NotificationCenter.getInstance(root.currentAccount).addObserver(this, NotificationCenter.messagePlayingDidStart)
        NotificationCenter.getInstance(root.currentAccount).addObserver(this, NotificationCenter.messagePlayingDidReset)
        NotificationCenter.getInstance(root.currentAccount).addObserver(this, NotificationCenter.messagePlayingPlayStateChanged)
        NotificationCenter.getInstance(root.currentAccount).addObserver(this, NotificationCenter.messagePlayingProgressDidChanged)
    }
    override fun onDetachedFromWindow() {
        DownloadController.getInstance(root.currentAccount).removeLoadingFileObserver(this)
        NotificationCenter.getInstance(root.currentAccount).removeObserver(this, NotificationCenter.messagePlayingDidStart)
        NotificationCenter.getInstance(root.currentAccount).removeObserver(this, NotificationCenter.messagePlayingDidReset)
        NotificationCenter.getInstance(root.currentAccount).removeObserver(this, NotificationCenter.messagePlayingPlayStateChanged)
        NotificationCenter.getInstance(root.currentAccount).removeObserver(this, NotificationCenter.messagePlayingProgressDidChanged)
    }
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (currentMessageObject == null) return
        if (id == NotificationCenter.messagePlayingDidStart) {
            updateButtonState(true)
        } else if (id == NotificationCenter.messagePlayingDidReset || id == NotificationCenter.messagePlayingPlayStateChanged) {
            updateButtonState(true)
        } else if (id == NotificationCenter.messagePlayingProgressDidChanged) {
            // Only progress for this message is copied; the first argument is compared with this
            // message's id.
            var mid: Int? = args.get(0) as Int?
            var msgId: Int = currentMessageObject.id
            if (mid != null && msgId == mid) {
                var playing: MessageObject? = MediaController.getInstance().getPlayingMessageObjectKotlin()
                if (playing != null) {
                    currentMessageObject.audioProgress = playing.audioProgress
                    currentMessageObject.audioProgressSec = playing.audioProgressSec
                    currentMessageObject.audioPlayerDuration = playing.audioPlayerDuration
                    updatePlayingMessageProgress()
                }
            }
        }
    }
    override fun getObserverTag(): Int {
        return observerTag
    }
    override fun onFailedDownload(fileName: String?, canceled: Boolean) {
        updateButtonState(true)
    }
    /**
     * Progress is forced to full before the state is rebuilt, which then finds the cached file and
     * switches to play/pause.
     */
    override fun onSuccessDownload(fileName: String?) {
        radialProgress.setProgress(1f, true)
        updateButtonState(true)
    }
    override fun onProgressDownload(fileName: String?, downloadedSize: Long, totalSize: Long) {
        // Fraction is clamped to 1 and is 0 when the total size is unknown (zero or less), e.g.
        // 512 of 1024 bytes gives 0.5. The state is rebuilt only when it is not already 3, so
        // steady progress callbacks don't re-query the loader.
        radialProgress.setProgress(Math.min(1f, if (totalSize <= 0L) 0f else downloadedSize / totalSize.toFloat()), true)
        if (buttonState != 3) {
            updateButtonState(true)
        }
    }
    override fun onProgressUpload(fileName: String?, downloadedSize: Long, totalSize: Long, isEncrypted: Boolean) {
    }
    
}

    abstract class RichBlock constructor(root: RichMessageLayout, padding: Rect, width: Int) : MultiLayoutTypingAnimator.Block {
        val root: RichMessageLayout = root
        var currH: Int = 0
        var currY: Float = 0f
        var currVisible: Boolean = true
        var prevH: Int = 0
        var prevY: Float = 0f
        var prevVisible: Boolean = true
        var typingAnimator: MultiLayoutTypingAnimator? = null
        /**
         * Content width, e.g. width 300 with 12px side paddings gives 276.
         */
        val maxWidth: Int = width - padding.left - padding.right
        /**
         * The padding is copied, so later changes to the caller's Rect don't move this block.
         */
        val padding: Rect = Rect(padding)
        var view: View? = null
        var listOrdered: Boolean = false
        var listChecked: Boolean = false
        var listCheckbox: Boolean = false
        var listLevel: Int = 0
        var layoutX: Int = 0
        var layoutY: Int = 0
        var layoutRow: Int = 0
        private var listMarkerWidth: Int = 0
        private var numLayoutLeft: Int = 0
        private var numLayoutRight: Int = 0
        private var numLayoutY: Float = 0f
        private var numLayout: StaticLayout? = null
        private var checkboxItem: TLObject? = null
        private var checkbox: CheckBoxBase? = null
        private var checkboxPressed: Boolean = false
        private var checkboxBounce: ButtonBounce? = null
        private val checkboxHit: RectF = RectF()
        private var checkboxY: Float = 0f
        var parentDetails: RichDetailsBlock? = null
        var accessibilityLabelResId: Int = 0
        var accessibilityParentLabelResId: Int = 0
        /**
         * Parent and own labels are joined with ", ". If one is empty the other is returned alone,
         * and if both are missing the result is null.
         */
        open fun getAccessibilityLabel(): CharSequence? {
            var parent: String? = if (accessibilityParentLabelResId == 0) null else LocaleController.getString(accessibilityParentLabelResId)
            var own: String? = if (accessibilityLabelResId == 0) null else LocaleController.getString(accessibilityLabelResId)
            if (TextUtils.isEmpty(parent as CharSequence?)) return own
            if (TextUtils.isEmpty(own as CharSequence?)) return parent
            return TextUtils.concat(parent, ", ", own)
        }
        /**
         * Only ordered list items with a built number layout expose a marker.
         */
        open fun getAccessibilityListMarker(): CharSequence? {
            var nl: StaticLayout? = numLayout
            if (!listOrdered || nl == null) return null
            return nl.getText()
        }
        /**
         * When a checkbox exists it takes element 0, and block elements are shifted up by that
         * count.
         */
        fun getAccessibilityElementCount(): Int {
            return getCheckboxAccessibilityElementCount() + getBlockAccessibilityElementCount()
        }
        /**
         * Checkbox text is the list marker, the label and the block's own text. If all are empty a
         * generic checkbox description is used.
         */
        fun getAccessibilityElementText(index: Int): CharSequence? {
            if (checkbox != null && index == 0) {
                var sb: SpannableStringBuilder = SpannableStringBuilder()
                var marker: CharSequence? = getAccessibilityListMarker()
                var label: CharSequence? = getAccessibilityLabel()
                if (!TextUtils.isEmpty(marker as CharSequence?)) {
                    sb.append(marker).append(' ')
                }
                if (!TextUtils.isEmpty(label as CharSequence?)) {
                    sb.append(label).append(", ")
                }
                appendAccessibilityText(sb)
                if (sb.length > 0) return sb
                return LocaleController.getString(R.string.AccDescrCheckbox)
            }
            return getBlockAccessibilityElementText(index - getCheckboxAccessibilityElementCount())
        }
        fun isAccessibilityElementCheckbox(index: Int): Boolean {
            return checkbox != null && index == 0
        }
        fun isAccessibilityElementChecked(index: Int): Boolean {
            return isAccessibilityElementCheckbox(index) && getCheckboxChecked()
        }
        fun isAccessibilityElementClickable(index: Int): Boolean {
            // Non-checkbox elements are always clickable; the checkbox is clickable only when it
            // can be toggled.
            return !isAccessibilityElementCheckbox(index) || canToggleCheckbox()
        }
        fun isAccessibilityElementText(index: Int): Boolean {
            if (isAccessibilityElementCheckbox(index)) return false
            return isBlockAccessibilityElementText(index - getCheckboxAccessibilityElementCount())
        }
        /**
         * A block is visible only if every enclosing details block is open, checked up the whole
         * chain.
         */
        open fun isVisible(): Boolean {
            var details: RichDetailsBlock? = parentDetails
            if (details == null) return true
            if (!details.isOpen()) return false
            return details.isVisible()
        }
        /**
         * Quote ranges are inclusive at both ends. A block not in the root's list is never in a
         * quote.
         */
        open fun isInQuote(): Boolean {
            if (root.quotes.isEmpty()) return false
            var blockIndex: Int = root.blocks.indexOf(this)
            if (blockIndex < 0) return false
            for (i in root.quotes.indices) {
                var quote: QuoteBackground = root.quotes.get(i) as QuoteBackground
                if (blockIndex >= quote.startBlockIndex && blockIndex <= quote.endBlockIndex) return true
            }
            return false
        }
    
        fun getAccessibilityElementStateDescription(virtualViewId: Int): CharSequence? {
            if (isAccessibilityElementCheckbox(virtualViewId)) {
                return LocaleController.getString(if (getCheckboxChecked()) R.string.AccDescrChecked else R.string.AccDescrNotChecked)
            }
            // When a checkbox exists it takes virtual id 0, so block ids are shifted down by one
            // before delegating.
            return getBlockAccessibilityElementStateDescription(virtualViewId - getCheckboxAccessibilityElementCount())
        }
        fun getAccessibilityElementBounds(virtualViewId: Int, outBounds: Rect) {
            if (checkbox != null && virtualViewId == 0) {
                val left: Int = this.padding.left
                val top: Float = this.currY
                outBounds.set(left, top.toInt(), maxWidth + left, (top + getHeight()).toInt())
            } else {
                getBlockAccessibilityElementBounds(virtualViewId - getCheckboxAccessibilityElementCount(), outBounds)
            }
            // Bounds are clamped horizontally to [-padLeft, root min width + padRight], and right
            // is never below left. For example, with padLeft 10, min width 200 and padRight 12, a
            // rect from 250 to 300 becomes 212 to 212, which is zero width.
            val minLeft: Int = -this.root.padLeft
            val maxRight: Int = this.root.getMinWidth() + this.root.padRight
            outBounds.left = Math.min(maxRight, Math.max(outBounds.left, minLeft))
            outBounds.right = Math.max(outBounds.left, Math.min(outBounds.right, maxRight))
        }
        protected open fun getBlockAccessibilityElementBounds(virtualViewId: Int, outBounds: Rect) {
            val left: Int = this.padding.left
            val top: Float = this.currY
            outBounds.set(left, top.toInt(), maxWidth + left, (top + getHeight()).toInt())
        }
        fun onAccessibilityElementClick(virtualViewId: Int, view: View): Boolean {
            if (checkbox != null && virtualViewId == 0) {
                if (!canToggleCheckbox()) {
                    return false
                }
                toggleCheckbox()
                return true
            }
            return onBlockAccessibilityElementClick(virtualViewId - getCheckboxAccessibilityElementCount(), view)
        }
        private fun getCheckboxAccessibilityElementCount(): Int {
            if (checkbox == null) {
                return 0
            }
            return 1
        }
        open fun snapshot() {
            this.prevY = this.currY
            this.prevH = this.currH
            this.prevVisible = this.currVisible
        }
        open fun setNum(num: String) {
            this.root.numTextPaint.setTextSize((AndroidUtilities.dp(SharedConfig.fontSize)).toFloat())
            val blockLayout: Layout? = getLayout()
            val source: CharSequence? = if (blockLayout != null) blockLayout.getText() else null
            var num1: CharSequence = num
            // When a style span on the first character has flag 16 set, the marker is rebuilt as
            // bold. An empty num or unspanned text keeps the plain string.
            if (!TextUtils.isEmpty(num) && source is Spanned) {
                val spanned: Spanned = source as Spanned
                if (spanned.length > 0) {
                    val styles: Array<StyleSpan> = spanned.getSpans(0, 1, StyleSpan::class.java)
                    val boldFirstChar: Boolean = styles.any {
                        TLObject.hasFlag(it.flags, 16)
                    }
                    if (boldFirstChar) {
                        val spannable: SpannableString = SpannableString(num)
                        spannable.setSpan(android.text.style.StyleSpan(Typeface.BOLD), 0, spannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        num1 = spannable
                    }
                }
            }
            // With no shared marker width set, the fallback is the leading padding (right in RTL)
            // or dp(fontSize + 4), whichever is larger.
            var maxMarkerWidth: Int = this.listMarkerWidth
            if (maxMarkerWidth <= 0) {
                val minLeftWidth: Int = if (this.root.isRtl()) this.padding.right else this.padding.left
                maxMarkerWidth = Math.max(minLeftWidth, AndroidUtilities.dp(this.root.fontSize + 4))
            }
            // Alignment pushes the marker toward the text side: opposite (right) in LTR and normal
            // in RTL.
            this.numLayout = StaticLayout(num1, this.root.numTextPaint, maxMarkerWidth, if (this.root.isRtl()) Layout.Alignment.ALIGN_NORMAL else Layout.Alignment.ALIGN_OPPOSITE, 1.0f, 0.0f, false)
            // numLayoutLeft starts at dp(fontSize + 4) and can only shrink, so it never exceeds
            // that value. It records the leftmost ink of any marker line, which draw subtracts so
            // the marker text starts at a fixed offset.
            this.numLayoutLeft = AndroidUtilities.dp(this.root.fontSize + 4)
            this.numLayoutRight = 0
            val linesCount: Int = this.numLayout!!.getLineCount()
            for (i in 0..<linesCount) {
                this.numLayoutLeft = Math.min(this.numLayoutLeft, this.numLayout!!.getLineLeft(i).toInt())
                this.numLayoutRight = Math.max(this.numLayoutRight, this.numLayout!!.getLineRight(i).toInt())
            }
            updateListMarkerY()
        }
        open fun setListMarkerWidth(width: Int) {
            this.listMarkerWidth = width
        }
        protected fun updateListMarkerY() {
            val markerLayout: StaticLayout? = this.numLayout
            val blockLayout: Layout? = getLayout()
            if (markerLayout != null) {
                if (blockLayout != null && blockLayout.getLineCount() > 0 && markerLayout.getLineCount() > 0) {
                    // This aligns the marker's first baseline with the block's first text
                    // baseline. For example, padding top 4, text baseline 30 and marker baseline
                    // 26 give y = 8.
                    this.numLayoutY = (getContentPaddingTop() + blockLayout.getLineBaseline(0) - markerLayout.getLineBaseline(0)).toFloat()
                } else {
                    // With no text lines, the marker is centered within the smaller of dp(fontSize
                    // + 14) and the content height.
                    val contentHeight: Int = Math.min(AndroidUtilities.dp(this.root.fontSize + 14), getHeight() - this.padding.top - this.padding.bottom)
                    this.numLayoutY = (contentHeight - markerLayout.getHeight()).toFloat() / 2.0f
                }
            }
            if (checkbox != null) {
                if (blockLayout != null && blockLayout.getLineCount() > 0) {
                    // The 20dp checkbox is placed so that 70% of it (14dp) sits above the first
                    // baseline.
                    this.checkboxY = getContentPaddingTop() + blockLayout.getLineBaseline(0) - AndroidUtilities.dp(20).toFloat() * 0.7f
                } else {
                    val contentHeight2: Int = Math.min(AndroidUtilities.dp(this.root.fontSize + 14), getHeight() - this.padding.top - this.padding.bottom)
                    this.checkboxY = (contentHeight2 - AndroidUtilities.dp(20)).toFloat() / 2.0f
                }
            }
        }
        open fun setCheckbox(isSelected: Boolean, item: TLObject?) {
            this.checkboxItem = item
            var currentCheckbox: CheckBoxBase? = this.checkbox
            if (currentCheckbox == null) {
                // The widget is created once and reused. Later calls only update the item and the
                // checked state.
                currentCheckbox = CheckBoxBase(null, 20, this.root.resourcesProvider)
                currentCheckbox.setColor(Theme.key_telegram_color, Theme.key_dialogCheckboxSquareDisabled, Theme.key_checkboxCheck)
                currentCheckbox.setBackgroundType(10)
                currentCheckbox.setDrawUnchecked(true)
                currentCheckbox.setCustomRadius(AndroidUtilities.dp(5))
                this.checkbox = currentCheckbox
            }
            // Set without animation because this is a bind, not a user action. The vertical
            // position is recomputed because a checkbox now exists.
            currentCheckbox.setChecked(isSelected, false)
            updateListMarkerY()
        }
        open fun draw(canvas: Canvas) {
            // Int.MIN_VALUE is the sentinel that selects plain onDraw over onDrawFaded.
            draw(canvas, 2147483648.toInt(), 0.0f)
        }
        open fun draw(canvas: Canvas, clippingLineIndex: Int, xOffset: Float) {
            canvas.save()
            canvas.translate(this.padding.left.toFloat(), this.padding.top.toFloat())
            val rtl: Boolean = this.root.isRtl()
            val cellWidth: Int = this.root.getMinWidth() + this.root.padRight - AndroidUtilities.dp(14)
            val contentWidth: Float = (cellWidth - this.padding.right - this.padding.left).toFloat()
            val futureMarkerLayout: StaticLayout? = this.numLayout
            val currentCheckbox: CheckBoxBase? = this.checkbox
            if (futureMarkerLayout != null) {
                this.root.numTextPaint.setTextSize((AndroidUtilities.dp(SharedConfig.fontSize)).toFloat())
                this.root.numTextPaint.setColor(this.root.getThemedColor(if (this.root.isOut()) Theme.key_chat_messageTextOut else Theme.key_chat_messageTextIn))
                canvas.save()
                if (this.listOrdered || this.listCheckbox) {
                    if (rtl) {
                        // In RTL the marker sits past the content's right edge, and 26dp further
                        // when a checkbox occupies that side.
                        canvas.translate((AndroidUtilities.dp(6) + contentWidth - this.numLayoutLeft + (if (currentCheckbox != null) AndroidUtilities.dp(26) else 0)).toFloat(), this.numLayoutY)
                        futureMarkerLayout.draw(canvas)
                    } else {
                        // In LTR the marker is placed listMarkerWidth to the left of the content,
                        // shifted by its own left ink offset.
                        canvas.translate((AndroidUtilities.dp(6) - this.listMarkerWidth - this.numLayoutLeft).toFloat(), this.numLayoutY)
                        futureMarkerLayout.draw(canvas)
                    }
                } else {
                    // Unordered list: a bullet dot instead of the marker text
                    val dotSize: Float = AndroidUtilities.dpf2(4.3f)
                    // The dot center sits 5.66dp plus half the dot inside an 18dp gutter beyond
                    // the content edge.
                    val cx: Float = if (rtl) (contentWidth + AndroidUtilities.dp(18).toFloat() - AndroidUtilities.dpf2(5.66f) - dotSize / 2.0f) else (AndroidUtilities.dpf2(5.66f) + dotSize / 2.0f - AndroidUtilities.dp(18).toFloat())
                    // The dot center is raised 0.35 font size above the marker's first baseline,
                    // so it sits near the middle of the text.
                    canvas.drawCircle(cx, this.numLayoutY + futureMarkerLayout.getLineBaseline(0) - AndroidUtilities.dp(SharedConfig.fontSize) * 0.35f, dotSize / 2.0f, this.root.numTextPaint)
                }
                canvas.restore()
            }
            if (currentCheckbox != null) {
                val checkboxX: Int = if (rtl) (contentWidth + AndroidUtilities.dp(6)).toInt() else -AndroidUtilities.dp(26)
                // The hit area is the 20dp box grown by 6dp on each side, a 32dp square. It is
                // only set while drawing, so touches before the first draw never hit the checkbox.
                checkboxHit.set((checkboxX - AndroidUtilities.dp(6)).toFloat(), this.checkboxY - AndroidUtilities.dp(6), (checkboxX + AndroidUtilities.dp(20) + AndroidUtilities.dp(6)).toFloat(), this.checkboxY + AndroidUtilities.dp(20) + AndroidUtilities.dp(6))
                val currentView: View? = this.root.view
                // The parent view is assigned lazily on draw when the checkbox has none yet.
                if (currentView != null && currentCheckbox.getParentView() == null) {
                    currentCheckbox.setParentView(currentView)
                }
                val scale: Float = if (this.checkboxBounce != null) this.checkboxBounce!!.getScale(0.1f) else 1.0f
                canvas.save()
                // The bounce scale is applied around the checkbox center, which is 10dp into the
                // 20dp box.
                canvas.scale(scale, scale, (checkboxX + AndroidUtilities.dp(10)).toFloat(), this.checkboxY + AndroidUtilities.dp(10))
                currentCheckbox.setBounds(checkboxX, this.checkboxY.toInt(), AndroidUtilities.dp(20), AndroidUtilities.dp(20))
                currentCheckbox.draw(canvas)
                canvas.restore()
            }
            // Int.MIN_VALUE means there is no faded line to draw
            if (clippingLineIndex == 2147483648.toInt()) {
                this.onDraw(canvas)
            } else {
                this.onDrawFaded(canvas, clippingLineIndex, xOffset)
            }
            canvas.restore()
        }
        open fun touchEvent(event: MotionEvent): Boolean {
            // Coordinates are shifted into block space for hit tests and onTouchEvent. The finally
            // block undoes the shift on every return path, so the caller gets the event back
            // unchanged.
            event.offsetLocation((-this.padding.left).toFloat(), (-this.padding.top).toFloat())
            try {
                if (this.checkbox != null) {
                    val action: Int = event.getActionMasked()
                    val inside: Boolean = this.checkboxHit.contains(event.getX(), event.getY())
                    // Actions are the MotionEvent masked codes: 0 is DOWN, 1 is UP, 2 is MOVE and
                    // 3 is CANCEL. A DOWN is claimed only inside the hit area and only when
                    // toggling is permitted; otherwise it falls through to onTouchEvent.
                    if (action == 0) {
                        if (inside && canToggleCheckbox()) {
                            this.checkboxPressed = true
                            val currentView: View? = this.root.view
                            var bounce: ButtonBounce? = this.checkboxBounce
                            if (bounce == null && currentView != null) {
                                this.checkboxBounce = ButtonBounce(currentView)
                                bounce = this.checkboxBounce
                            }
                            if (bounce != null) {
                                bounce.setPressed(true)
                            }
                            invalidateCell()
                            return true
                        }
                    } else if (this.checkboxPressed) {
                        if (action == 1 || action == 3) {
                            // Only an UP still inside the hit area toggles. CANCEL just releases
                            // the pressed state.
                            val shouldToggle: Boolean = action == 1 && inside
                            this.checkboxPressed = false
                            if (this.checkboxBounce != null) {
                                this.checkboxBounce!!.setPressed(false)
                            }
                            if (shouldToggle) {
                                toggleCheckbox()
                            }
                            invalidateCell()
                            return true
                        } else if (action == 2) {
                            // Dragging out clears the press, so the later UP cannot toggle. The
                            // event is still consumed, and after that checkboxPressed is false, so
                            // further events reach onTouchEvent.
                            if (!inside) {
                                this.checkboxPressed = false
                                if (this.checkboxBounce != null) {
                                    this.checkboxBounce!!.setPressed(false)
                                }
                            }
                            return true
                        }
                    }
                }
                return onTouchEvent(event)
            } finally {
                event.offsetLocation(this.padding.left.toFloat(), this.padding.top.toFloat())
            }
        }
        private fun invalidateCell() {
            if (this.root.view != null) {
                this.root.view!!.invalidate()
            }
        }
        private fun getCheckboxChecked(): Boolean {
            val currentItem: TLObject? = this.checkboxItem
            // For list items, the item's own checked flag is the source of truth. Otherwise the
            // widget's state is used.
            if (currentItem is TL_iv.PageListItem) {
                return (currentItem as TL_iv.PageListItem).checked
            } else if (currentItem is TL_iv.PageListOrderedItem) {
                return (currentItem as TL_iv.PageListOrderedItem).checked
            }
            return this.checkbox != null && this.checkbox!!.isChecked()
        }
        private fun setCheckboxChecked(isChecked: Boolean) {
            val currentItem: TLObject? = this.checkboxItem
            // Other item types are left untouched.
            if (currentItem is TL_iv.PageListItem) {
                (currentItem as TL_iv.PageListItem).checked = isChecked
            } else if (currentItem is TL_iv.PageListOrderedItem) {
                (currentItem as TL_iv.PageListOrderedItem).checked = isChecked
            }
        }
        private fun canToggleCheckbox(): Boolean {
            val currentCell: ChatMessageCell? = this.root.cell
            val currentDelegate: ChatMessageCell.ChatMessageCellDelegate? = this.root.delegate
            return checkbox != null && this.checkboxItem != null && currentCell != null && currentDelegate != null && currentDelegate.canToggleRichMessageCheckbox(currentCell)
        }
        private fun toggleCheckbox() {
            // The toggle permission is checked again here, so programmatic and accessibility
            // callers go through the same gate as touches.
            if (!canToggleCheckbox() || this.checkbox == null) {
                return
            }
            val currentCell: ChatMessageCell? = this.root.cell
            if (currentCell == null) {
                return
            }
            val currentDelegate: ChatMessageCell.ChatMessageCellDelegate = this.root.delegate ?: return
            // When rich editing is not allowed, a premium sheet is shown instead and neither the
            // item nor the widget changes.
            if (!MessagesController.getInstance(this.root.currentAccount).richEditorAllowed) {
                PremiumFeatureBottomSheet(currentCell.getContext(), 43, true, this.root.resourcesProvider).show()
                return
            }
            val oldValue: Boolean = getCheckboxChecked()
            val newValue: Boolean = !oldValue
            setCheckboxChecked(newValue)
            if (this.root.view != null) {
                this.checkbox!!.setParentView(this.root.view)
            }
            this.checkbox!!.setChecked(newValue, true)
            invalidateCell()
            if (this.root.view != null && org.sylelin.general.GeneralConfig.inAppVibration(org.sylelin.messenger.UserConfig.selectedAccount)) {
                this.root.view!!.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING)
            }
            // Restores the previous checked state
            val callback: Runnable = Runnable {
                val restoredValue: Boolean = oldValue
                setCheckboxChecked(restoredValue)
                if (this.root.view != null) {
                    checkbox!!.setParentView(this.root.view)
                }
                checkbox!!.setChecked(restoredValue, true)
                invalidateCell()
            }
            // The flip is applied before the delegate is told, so the UI updates at once. The
            // callback restores the value captured at tap time, not the current one. The delegate
            // decides whether to run it.
            currentDelegate.didToggleRichMessageCheckbox(currentCell, newValue, callback)
        }
        open fun isPressingLink(): Boolean {
            val textBlocks = this.getText()
            if (textBlocks == null) {
                return false
            }
            for (block in textBlocks) {
                if (block is RichMessageLayout.Text && block.isPressingLink()) {
                    return true
                }
            }
            return false
        }
        open fun findLink(span: CharacterStyle, streamId: Int, found: FoundLink): Boolean {
            val textBlocks = this.getText()
            if (textBlocks == null) {
                return false
            }
            for (block in textBlocks) {
                if (block is RichMessageLayout.Text && block.fillFoundLink(span, found)) {
                    // The x offset cancels the text block's left inset. The y offset is the
                    // caller's stream offset plus top padding.
                    found.x = (this.padding.left - block.left).toFloat()
                    found.y = (streamId + this.padding.top).toFloat()
                    return true
                }
            }
            return false
        }
        protected open fun requestDisallowParentIntercept(needsDisallow: Boolean) {
            if (this.view != null) {
                var parent: ViewParent? = this.view!!.getParent()
                // Every ancestor gets the flag, not just the direct parent.
                while (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(needsDisallow)
                    parent = parent.getParent()
                }
            }
        }
        open fun getMinWidth(): Int {
            return this.padding.left + maxWidth + this.padding.right
        }
        open fun getLastLineWidth(): Int {
            return getMinWidth()
        }
        open fun forcesTimeToNewLine(): Boolean {
            // With the default last-line width equal to the min width, this returns true unless a
            // subclass reports a shorter last line.
            return this.getLastLineWidth() >= this.getMinWidth()
        }
        protected open fun onDrawFaded(canvas: Canvas, clippingLineIndex: Int, xOffset: Float) {
            onDraw(canvas)
        }
        open fun drawOverlay(canvas: Canvas, overrideColorFilter: ColorFilter?): Boolean {
            val textBlocks = this.getText()
            if (textBlocks == null) {
                return false
            }
            var hasContent: Boolean = false
            for (block in textBlocks) {
                if (block is RichMessageLayout.Text) {
                    val layout = block
                    val animatedEmojiStack = layout.animatedEmojiStack
                    if (animatedEmojiStack != null && !animatedEmojiStack.holders.isEmpty()) {
                        canvas.save()
                        // Emoji are drawn relative to this block's current y, since each text's y
                        // is in stream coordinates.
                        canvas.translate(layout.x.toFloat(), layout.y - this.currY)
                        AnimatedEmojiSpan.drawAnimatedEmojis(canvas, layout.layout, animatedEmojiStack, 0.0f, layout.spoilers, 0.0f, 0.0f, 0.0f, 1.0f, overrideColorFilter)
                        canvas.restore()
                        hasContent = true
                    }
                }
            }
            return hasContent
        }
        open fun placeTexts(x: Int, y: Int, row: Int) {
            this.layoutX = x
            this.layoutY = y
            this.layoutRow = row
            val textBlocks = this.getText()
            if (textBlocks != null) {
                for (block in textBlocks) {
                    if (block is RichMessageLayout.Text) {
                        // The same left inset is subtracted so the text lines up with the block's
                        // padding.
                        block.setX(x - block.left)
                        block.setY(y)
                        block.setRow(row)
                    }
                }
            }
        }
        open fun collectAnimatorBlocks(blocks: MutableList<MultiLayoutTypingAnimator.Block>) {
            blocks.add(this)
        }
        open fun drawWithTyping(canvas: Canvas) {
            val animator: MultiLayoutTypingAnimator? = this.typingAnimator
            // Animator state applies only when this block is registered in a running animator.
            // Otherwise the block draws normally.
            if (animator != null && animator.isRunning() && animator.indexOf(this) >= 0) {
                if (!animator.needDraw(this)) {
                    return
                }
                if (animator.isFadeBlock(this)) {
                    draw(canvas, animator.getFadeLineIndex(this), animator.getFadeXPosition(this))
                    return
                }
                val alpha: Float = animator.getBlockAlpha(this)
                if (alpha <= 0.0f) {
                    return
                }
                if (alpha < 1.0f) {
                    // The alpha layer covers the padded width and full height. For example, alpha
                    // 0.5 gives 127.
                    val saveCount: Int = canvas.saveLayerAlpha(0.0f, 0.0f, (this.padding.left + maxWidth + this.padding.right).toFloat(), this.getHeight().toFloat(), (alpha * 255.0f).toInt())
                    draw(canvas)
                    canvas.restoreToCount(saveCount)
                    return
                }
            }
            draw(canvas)
        }
        open fun attach(view: View?) {
            // Re-attaching to the same view is a no-op, so detach and attach callbacks are never
            // doubled.
            if (this.view == view) {
                return
            }
            val checkboxToAttach: CheckBoxBase? = this.checkbox
            // The old view is detached before the new one is taken, so the checkbox is never
            // attached twice.
            if (this.view != null) {
                this.onDetachedFromWindow()
                if (checkboxToAttach != null) {
                    checkboxToAttach.onDetachedFromWindow()
                }
                this.view = null
            }
            this.view = view
            if (checkboxToAttach != null) {
                checkboxToAttach.setParentView(this.view)
                checkboxToAttach.onAttachedToWindow()
            }
            this.onAttachedToWindow()
        }
    
        /**
         * This does nothing unless the given view is the one this block is attached to.
         */
        open fun detach(view: View?) {
            val attachedView = this.view
            if (attachedView != null && attachedView === view) {
                onDetachedFromWindow()
                checkbox?.onDetachedFromWindow()
                this.view = null
            }
        }
        open fun appendAccessibilityText(builder: SpannableStringBuilder) {}
        open fun getBackgroundScale(): Float = 1f
        protected open fun getBlockAccessibilityElementCount(): Int = 0
        protected open fun getBlockAccessibilityElementStateDescription(i: Int): CharSequence? = null
        protected open fun getBlockAccessibilityElementText(i: Int): CharSequence? = null
        open fun getContentPaddingTop(): Int = 0
        open fun getHeight(): Int = 0
        override fun getLayout(): Layout? = null
        override fun getParentView(): View? = null
        open fun getText(): Array<out TextSelectionHelper.TextLayoutBlock?>? = null
        protected open fun isBlockAccessibilityElementText(i: Int): Boolean = false
        open fun isHorizontallyDragging(): Boolean = false
        protected open fun onAttachedToWindow() {}
        protected open fun onBlockAccessibilityElementClick(i: Int, view: View): Boolean = false
        protected open fun onDetachedFromWindow() {}
        protected open fun onDraw(canvas: Canvas) {}
        protected open fun onTouchEvent(event: MotionEvent): Boolean = false
        companion object {
            /**
             * A single non-empty text wins. Otherwise non-empty texts are joined, and a newline is
             * added only when the builder doesn't already end with one.
             */
            fun appendText(builder: SpannableStringBuilder, text: Text?, texts: Array<out Text?>?) {
                if (text != null && !TextUtils.isEmpty(text.layout.text)) {
                    builder.append(withReplacements(text.layout.text))
                    return
                }
                if (texts != null) {
                    for (item in texts) {
                        if (item == null || TextUtils.isEmpty(item.layout.text)) {
                            continue
                        }
                        if (builder.length > 0 && builder[builder.length - 1] != '\n') {
                            builder.append('\n')
                        }
                        builder.append(withReplacements(item.layout.text))
                    }
                }
            }

            fun withReplacements(sequence: CharSequence): CharSequence {
                // Plain sequences carry no copy replacements and are returned as they are.
                if (sequence !is Spanned) {
                    return sequence
                }
                val spanned: Spanned = sequence
                val replacements = spanned.getSpans(0, spanned.length, TextSelectionHelper.ReplaceCopyTextSpannable::class.java)
                if (replacements == null || replacements.isEmpty()) {
                    return sequence
                }
                val out = SpannableStringBuilder(sequence)
                // Replace from the last span backwards so the offsets of earlier spans stay valid
                replacements.sortWith { a, b -> spanned.getSpanStart(b) - spanned.getSpanStart(a) }
                for (replacement in replacements) {
                    val start = spanned.getSpanStart(replacement)
                    val end = spanned.getSpanEnd(replacement)
                    // Spans whose range doesn't fit the copy are skipped.
                    if (start < 0 || end < 0 || start > end || end > out.length) {
                        continue
                    }
                    // A null replacement removes the span's text from the copy.
                    val replacementText: CharSequence = replacement.text ?: ""
                    out.replace(start, end, replacementText)
                }
                return out
            }
        }
    
}

    open class RichButton {
        @JvmField var backgroundColor = 0
        @JvmField var backgroundPressedColor = 0
        private var lastLinkColorFilterColor = 0
        private var linkColorFilter: ColorFilter? = null
        private var loading = false
        @JvmField var loadingDrawable: LoadingDrawable? = null
        private var needSaveLayer = false
        @JvmField var pressAnimator: ValueAnimator? = null
        @JvmField var pressT = 0f
        @JvmField var pressed = false
        @JvmField var textColor = 0
        private var textColorFilter: ColorFilter? = null
        @JvmField var textColorKey = 0
        @JvmField var x = 0
        private val layout: RichMessageLayout
        @JvmField val pageButton: TL_keyboard.PageButton?
        @JvmField val type: TL_keyboard.InlineButtonType?
        @JvmField val style: TL_keyboard.RichButtonStyle?
        @JvmField val isDisabled: Boolean
        private val emojiFirst: Boolean
        private val emojiLast: Boolean
        internal val link: Boolean
        private val inline: Boolean
        @JvmField val invalidateRunnable: Runnable?
        private val maxWidth: Int
        private val out: Boolean
        @JvmField val backgroundPaint: Paint
        private val loadingRect: RectF
        private val textFadeRect: RectF
        private val styleKeys: Theme.IvButtonColors
        private val colorSpan: ForegroundColorSpanThemable
        @JvmField val text: Text
        private var iconDrawable: Drawable? = null
        @JvmField var width: Int
        constructor(
            layout: RichMessageLayout,
            maxWidth: Int,
            pageButton: TL_keyboard.PageButton,
            invalidateRunnable: Runnable?
        ) : this(
            layout,
            maxWidth,
            layout.formatText(pageButton.text, RichMessageLayout.setBlockFlags(16, 13)),
            pageButton,
            pageButton.type,
            pageButton.style,
            TLKeyboardHelper.isType(pageButton, TL_keyboard.TL_inlineButtonTypeDisabled::class.java),
            true,
            false,
            false,
            false,
            false,
            null,
            invalidateRunnable
        )
        constructor(
            layout: RichMessageLayout,
            maxWidth: Int,
            text: CharSequence?,
            pageButton: TL_keyboard.PageButton?,
            type: TL_keyboard.InlineButtonType?,
            style: TL_keyboard.RichButtonStyle?,
            isDisabled: Boolean,
            hasIcon: Boolean,
            emojiFirst: Boolean,
            emojiLast: Boolean,
            link: Boolean,
            inline: Boolean,
            out: Boolean?,
            invalidateRunnable: Runnable?
        ) {
            this.layout = layout
            this.pageButton = pageButton
            this.type = type
            this.style = style
            this.isDisabled = isDisabled
            this.emojiFirst = emojiFirst
            this.emojiLast = emojiLast
            this.link = link
            this.inline = inline
            this.invalidateRunnable = invalidateRunnable
            // At least 1, so widths and text layouts are never zero.
            this.maxWidth = Math.max(1, maxWidth)
            // When no side is given, the layout's own side is used.
            this.out = if (out != null) out else layout.isOut()
            backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            loadingRect = RectF()
            textFadeRect = RectF()

            var buttonColors = Theme.IvButtonColors.of(style)
            if (buttonColors == null) {
                buttonColors = Theme.IvButtonColors.DEFAULT
            }
            // DEFAULT inline buttons switch to the in-text color set.
            styleKeys = if (buttonColors == Theme.IvButtonColors.DEFAULT && inline) Theme.IvButtonColors.DEFAULT_IN_TEXT else buttonColors
            colorSpan = ForegroundColorSpanThemable(styleKeys.getTextKey(this.out))
            colorSpan.setAlpha(if (isDisabled) 0.5f else 1f)
            val name = SpannableStringBuilder(text)
            if (link == true) {
                // The link span carries an empty URL and replaces the color span, so the text
                // takes the link color.
                name.setSpan(URLSpanNoUnderline(""), 0, name.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            } else {
                name.setSpan(colorSpan, 0, name.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            // Newlines are replaced, which keeps the button text on one line.
            AndroidUtilities.replaceNewLines(name)
            // The measured width is rounded up and padded by 2dp. For example, 40.3px becomes 41px
            // plus dp(2).
            val textWidth = Math.max(
                1,
                Math.ceil((Layout.getDesiredWidth(name, layout.textPaint)).toDouble()).toInt() + AndroidUtilities.dp(2)
            )
            this.text = Text(layout, name, textWidth, Layout.Alignment.ALIGN_CENTER)
            this.text.setDrawAtOrigin(true)
            this.text.doNotInvalidateEmojiInParent = true
            val icon = if (hasIcon == true) getButtonIcon(type) else 0
            if (icon != 0) {
                iconDrawable = ApplicationLoader.applicationContext.getResources().getDrawable(icon).mutate()
            }
            width = preferredWidth
            updateColors()
        }
        open fun updateColors() {
            val resourcesProvider = layout.resourcesProvider
            val dark: Boolean = if (resourcesProvider != null) resourcesProvider.isDark() else Theme.isCurrentThemeDark()
            var gradient = false
            // A gradient counts only for outgoing messages in a dark theme with at least one
            // non-zero gradient color.
            if (out && dark == true) {
                val gradient1 = layout.getThemedColor(Theme.key_chat_outBubbleGradient1)
                val gradient2 = layout.getThemedColor(Theme.key_chat_outBubbleGradient2)
                val gradient3 = layout.getThemedColor(Theme.key_chat_outBubbleGradient3)
                gradient = gradient1 != 0 || gradient2 != 0 || gradient3 != 0
            }
            var styleKeys = styleKeys
            // On a gradient bubble every style except PRIMARY falls back to DEFAULT keys.
            if (gradient == true && styleKeys != Theme.IvButtonColors.PRIMARY) {
                styleKeys = Theme.IvButtonColors.DEFAULT
            }
            val backgroundKey = styleKeys.getBackgroundKey(out)
            val backgroundPressedKey = styleKeys.getBackgroundPressedKey(out)
            val textKey = styleKeys.getTextKey(out)
            val textColor = layout.getThemedColor(textKey)
            // A PRIMARY button on a gradient bubble uses the text color as its fill, and draw()
            // cuts the text out of it.
            needSaveLayer = gradient == true && styleKeys == Theme.IvButtonColors.PRIMARY
            if (needSaveLayer) {
                backgroundColor = layout.getThemedColor(textKey)
                backgroundPressedColor = backgroundColor
            } else if (Theme.hasThemeKey(backgroundKey) == false && styleKeys != Theme.IvButtonColors.PRIMARY) {
                backgroundColor = Theme.multAlpha(
                    layout.getThemedColor(textKey),
                    if (styleKeys == Theme.IvButtonColors.DEFAULT) 0.08f else 0.10f
                )
                backgroundPressedColor = Theme.multAlpha(layout.getThemedColor(textKey), 0.16f)
            } else {
                backgroundColor = layout.getThemedColor(backgroundKey)
                // With no pressed key, the pressed color is the background blended 10% toward the
                // text color.
                backgroundPressedColor = if (Theme.hasThemeKey(backgroundPressedKey)) layout.getThemedColor(backgroundPressedKey) else ColorUtils.blendARGB(
                    backgroundColor,
                    textColor,
                    0.10f
                )
            }
            setTextColorKey(textKey)
        }
        open fun setTextColorKey(key: Int) {
            textColorKey = key
            var color = layout.getThemedColor(key)
            // Disabled buttons draw their text at half alpha, matching the color span.
            if (isDisabled) {
                color = Theme.multAlpha(color, 0.5f)
            }
            // The SRC_IN filter used for animated emoji is rebuilt only when the color changes.
            if (color != textColor || textColorFilter == null) {
                textColor = color
                textColorFilter = PorterDuffColorFilter(textColor, PorterDuff.Mode.SRC_IN)
            }
            colorSpan.setColorKey(key)
            if (invalidateRunnable != null) {
                invalidateRunnable.run()
            }
            val iconDrawable = this.iconDrawable
            if (iconDrawable != null) {
                // The icon is tinted with MULTIPLY by the same disabled-adjusted text color.
                iconDrawable.setColorFilter(PorterDuffColorFilter(textColor, PorterDuff.Mode.MULTIPLY))
            }
        }
        open val textWidth: Int
            get() = text.right - text.left
        open val height: Int
            get() = if (inline == true) AndroidUtilities.dp(layout.fontSize * 1.166666f) else AndroidUtilities.dp(layout.fontSize + 18)
        open val paddingLeft: Int
            get() {
                if (link) {
                    return 0
                }
                if (emojiFirst && inline) {
                    return AndroidUtilities.dp(4)
                }
                if (inline) {
                    return AndroidUtilities.dp(7)
                }
                return AndroidUtilities.dp(if (iconDrawable != null) 26 else 20)
            }
        open val paddingRight: Int
            get() {
                if (link) {
                    return 0
                }
                if (emojiLast && inline) {
                    return AndroidUtilities.dp((if (iconDrawable != null) 14 else 0) + 4)
                }
                if (inline) {
                    return AndroidUtilities.dp((if (iconDrawable != null) 14 else 0) + 7)
                }
                return AndroidUtilities.dp(if (iconDrawable != null) 26 else 20)
            }
        open val iconReserve: Int
            get() {
                // This is the distance from the right edge to the left edge of the icon, which is
                // centered 12.33dp from the right and 11.66dp wide.
                if (iconDrawable != null) {
                    return AndroidUtilities.dp(12.33f) + AndroidUtilities.dp(11.66f) / 2
                }
                return 0
            }
        open val textX: Float
            get() {
                if (inline) {
                    return paddingLeft.toFloat()
                }
                if (textWidth > textAvailableWidth) {
                    return textViewportLeft.toFloat()
                }
                if (iconDrawable == null) {
                    return (width - textWidth) / 2f
                }
                // With an icon, text stays centered unless it would overlap the icon's reserve,
                // and it never starts before 8dp. Example: width 120, text 100 and reserve 18 give
                // min(10, 2) = 2, clamped to 8.
                return Math.max(
                    Math.min(
                        (width - textWidth) / 2f,
                        (width - iconReserve - textWidth).toFloat()
                    ),
                    AndroidUtilities.dp(8).toFloat()
                )
            }
        private val textViewportLeft: Int
            get() {
                if (link) {
                    return 0
                }
                if (inline) {
                    return paddingLeft
                }
                return AndroidUtilities.dp(8)
            }
        private val textViewportRight: Int
            get() {
                if (link) {
                    return width
                }
                return width - (if (inline) paddingRight else Math.max(AndroidUtilities.dp(8), iconReserve))
            }
        private val textAvailableWidth: Int
            get() = Math.max(1, textViewportRight - textViewportLeft)
        open val preferredWidth: Int
            get() = maxWidth.coerceAtMost(textWidth + paddingLeft + paddingRight)
        open val minWidth: Int
            get() = preferredWidth.coerceAtMost(height + iconReserve)
        open fun draw(canvas: Canvas) {
            val s = pressScale
            canvas.save()
            // The press scale is applied around the button center.
            if (s != 1f) {
                canvas.scale(s, s, width / 2f, height / 2f)
            }
            val link = this.link
            val needDrawLoading = needSaveLayer && !link
            if (needDrawLoading) {
                // A separate layer keeps the later SRC_OUT pass composing against this button's
                // own text and icon only, not against the canvas underneath.
                canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
            } else {
                backgroundPaint.setColor(if (pressed) backgroundPressedColor else backgroundColor)
                if (!link) {
                    canvas.drawRoundRect(
                        0f,
                        0f,
                        width.toFloat(),
                        height.toFloat(),
                        height / 2f,
                        height / 2f,
                        backgroundPaint
                    )
                }
                drawLoading(canvas)
            }
            canvas.save()
            val viewportLeft = textViewportLeft
            val viewportRight = textViewportRight
            val viewportWidth = textAvailableWidth
            // Text wider than the viewport is start-aligned, clipped, and faded over the last 8dp
            // at the right edge. That fade needs its own layer.
            val fade = textWidth > viewportWidth
            if (fade == true) {
                canvas.saveLayer(
                    viewportLeft.toFloat(),
                    -AndroidUtilities.dp(10).toFloat(),
                    viewportRight.toFloat(),
                    (height + AndroidUtilities.dp(10)).toFloat(),
                    null
                )
            }
            // The 10dp vertical slack keeps glyphs or emoji that overflow the button height from
            // being cut.
            canvas.clipRect(
                viewportLeft,
                -AndroidUtilities.dp(10),
                viewportRight,
                height + AndroidUtilities.dp(10)
            )
            canvas.save()
            val baseline = text.getBaseline()
            val onlyEmoji = text.getEmojiOnlyCount() > 0
            if (onlyEmoji) {
                // Text is drawn at its origin, so subtracting text.left puts its left edge at
                // textX.
                canvas.translate(textX - text.left, (height - text.getHeight()) / 2f)
            } else if (baseline > 0) {
                if (inline) {
                    canvas.translate(
                        textX - text.left,
                        (-baseline + height * 43 / 56).toFloat()
                    )
                } else {
                    // The baseline sits at 65/102 of the height, for example 21px in a 34px
                    // button. Inline buttons use 43/56 instead.
                    canvas.translate(
                        textX - text.left,
                        (-baseline + height * 65 / 102).toFloat()
                    )
                }
            } else {
                canvas.translate(
                    textX - text.left,
                    (height - text.getHeight()) / 2f - AndroidUtilities.dp(1)
                )
            }
            text.draw(canvas)
            if (layout.isOverlayActive() == true) {
                // Animated emoji are nudged down by 0, 0.66 or 2dp depending on emoji-only and
                // link state, then tinted. Links use the paint's link color; other buttons use the
                // text color.
                canvas.translate(
                    0f,
                    AndroidUtilities.dp(if (onlyEmoji) 0f else if (this.link) 0.66f else 2f).toFloat()
                )
                if (this.link) {
                    val linkColor = text.layout.paint.linkColor
                    var filter = linkColorFilter
                    // The link filter is rebuilt only when the link color changes.
                    if (lastLinkColorFilterColor != linkColor || filter == null) {
                        lastLinkColorFilterColor = linkColor
                        filter = PorterDuffColorFilter(linkColor, PorterDuff.Mode.SRC_IN)
                        linkColorFilter = filter
                    }
                    AnimatedEmojiSpan.drawAnimatedEmojis(
                        canvas,
                        text.layout,
                        text.animatedEmojiStack,
                        0f,
                        text.spoilers,
                        0f,
                        0f,
                        0f,
                        1f,
                        filter
                    )
                } else {
                    AnimatedEmojiSpan.drawAnimatedEmojis(
                        canvas,
                        text.layout,
                        text.animatedEmojiStack,
                        0f,
                        text.spoilers,
                        0f,
                        0f,
                        0f,
                        1f,
                        textColorFilter
                    )
                }
            }
            canvas.restore()
            if (fade == true) {
                textFadeRect.set(
                    (viewportRight - AndroidUtilities.dp(8)).toFloat(),
                    0f,
                    viewportRight.toFloat(),
                    height.toFloat()
                )
                layout.clip.draw(canvas, textFadeRect, 2, 1f)
                canvas.restore()
            }
            canvas.restore()
            val iconDrawable = this.iconDrawable
            if (iconDrawable != null) {
                DrawableUtils.setBounds(
                    iconDrawable, width - AndroidUtilities.dp(12.33f),
                    AndroidUtilities.dp(if (inline) 9.33f else 11.66f), Gravity.CENTER
                )
                iconDrawable.draw(canvas)
            }
            if (needDrawLoading) {
                val paint = SRC_OUT_PAINT
                paint.setColor(if (pressed) backgroundPressedColor else backgroundColor)
                // The pill is drawn with SRC_OUT over the text and icon already in the layer, so
                // it shows only where they left the layer transparent. The text becomes a cut-out
                // through which whatever lies under the button shows.
                canvas.drawRoundRect(0f, 0f, width.toFloat(), height.toFloat(), height / 2f, height / 2f, paint)
                // The loading drawable is drawn after the layer is restored so the SRC_OUT pass
                // does not cut it.
                canvas.restore()
                drawLoading(canvas)
            }
            canvas.restore()
        }
        companion object {
            /**
             * These are shared by every button; the color is set right before each use.
             */
            private val SRC_OUT: Xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)
            private val SRC_OUT_PAINT: Paint = Paint().apply { this.xfermode = SRC_OUT }
        
            private fun getButtonIcon(type: TL_keyboard.InlineButtonType?): Int {
                if (type is TL_keyboard.TL_inlineButtonTypeCopy) return R.drawable.mini_inline_copy_16
                else if (type is TL_keyboard.TL_inlineButtonTypeUrlAuth) return R.drawable.mini_inline_arrow_16
                else if (type is TL_keyboard.TL_inlineButtonTypeUrl) return if (LinkManager.isWebAppLink(type.url)) R.drawable.bot_webview else R.drawable.mini_inline_arrow_16
                else if (type is TL_keyboard.TL_inlineButtonTypeWebView) return R.drawable.bot_webview
                else if (type is TL_keyboard.TL_inlineButtonTypeSwitchInline) return R.drawable.mini_inline_switch_16
                else if (type is TL_keyboard.TL_inlineButtonTypeBuy) return R.drawable.bot_card
                else if (type is TL_keyboard.TL_inlineButtonTypeUserProfile) return R.drawable.mini_inline_profile_16
                else return 0
            }
        
}
    
        private fun drawLoading(canvas: Canvas) {
            val button: TL_keyboard.PageButton? = pageButton
            val cell: ChatMessageCell? = layout.cell
            val hasProgress =
                button != null && cell != null && cell.drawButtonProgress(button)

            setLoading(hasProgress)

            val loadingDrawable = this.loadingDrawable ?: return
            // Drawing goes on while the drawable fades out after loading ends, and each frame asks
            // for a redraw so the animation keeps running.
            if (hasProgress || loadingDrawable.isDisappearing()) {
                val strokePaint = loadingDrawable.strokePaint
                val sw = strokePaint.getStrokeWidth()
                loadingRect[0f, 0f, width.toFloat()] = height.toFloat()
                // The rect is inset by half the stroke so the whole stroke stays inside the button
                // bounds. A radius of half the height minus that inset gives a pill outline.
                loadingRect.inset(sw / 2f, sw / 2f)

                loadingDrawable.setRadii(height / 2f - sw / 2f)
                loadingDrawable.setBounds(loadingRect)
                loadingDrawable.setColors(
                    Theme.multAlpha(textColor, .07f),
                    Theme.multAlpha(textColor, .175f),
                    Theme.multAlpha(textColor, .175f),
                    Theme.multAlpha(textColor, .42f)
                )
                loadingDrawable.setAlpha(0xFF)
                loadingDrawable.draw(canvas)
                if (invalidateRunnable != null) invalidateRunnable.run()
            }
        }
        open fun setLoading(loading: Boolean) {
            if (loading != this.loading) {
                this.loading = loading
                val button = loadingDrawable

                if (loading) {
                    if (button == null) {
                        loadingDrawable = LoadingDrawable().also { it: LoadingDrawable ->
                            it.setAppearByGradient(true)
                            it.strokePaint.setStrokeWidth(dpf2(1.25f))
                        }
                    } else {
                        // A drawable that is already there is reused and restarted, not created
                        // again.
                        button.reset()
                        button.resetDisappear()
                    }
                } else if (button != null) {
                    button.disappear()
                }

                if (invalidateRunnable != null) invalidateRunnable.run()
            }
        }
        open fun setPressed(value: Boolean) {
            if (pressed != value) {
                pressed = value
                if (invalidateRunnable != null) invalidateRunnable.run()

                if (!value) {
                    // Nothing to animate back if the press never advanced.
                    if (pressT == 0f) return

                    val (a: Float, b: Float) = kotlin.floatArrayOf(pressT, 0f)
                    val pressAnimator: ValueAnimator? = ValueAnimator.ofFloat(a, b)
                    this.pressAnimator = pressAnimator
                    pressAnimator!!.addUpdateListener { anim: ValueAnimator? ->
                        pressT = anim!!.getAnimatedValue() as Float
                        if (invalidateRunnable != null) invalidateRunnable.run()
                    }

                    pressAnimator.addListener(object : AnimatorListenerAdapter() {
                        public override fun onAnimationEnd(animation: Animator) {
                            super.onAnimationEnd(animation)
                            this@RichButton.pressAnimator = null
                        }
                    })

                    // The overshoot makes the button spring slightly past its rest size on
                    // release.
                    pressAnimator.setInterpolator(OvershootInterpolator(if (inline) 3.5f else 2f))
                    pressAnimator.setDuration(if (inline) 420L else 350L)
                    pressAnimator.start()
                } else {
                    // Listeners are removed before cancel so the release animation stops writing
                    // pressT while the pressed getter advances it.
                    if (this.pressAnimator != null) {
                        this.pressAnimator!!.removeAllListeners()
                        this.pressAnimator!!.cancel()
                        this.pressAnimator = null
                    }
                }
            }
        }
        open val pressScale: Float
            get() {
                // The press animates while drawing. Each read moves pressT toward 1 by min(40,
                // 1000 / refresh rate) / 100, for example about 0.167 at 60 Hz, or about 6 frames.
                if (pressed && pressT != 1f) {
                    pressT = Utilities.clamp(
                        pressT + min(
                            40f,
                            1000f / AndroidUtilities.screenRefreshRate
                        ) / 100f, 1f, 0f
                    )
                    if (invalidateRunnable != null) invalidateRunnable.run()
                }

                val scale = if (inline) .09f else .04f
                // At pressT 0 the scale is 1, and at pressT 1 it is 0.91 for inline buttons and
                // 0.96 otherwise.
                return 1f - scale + scale * (1f - pressT)
            }
        open operator fun contains(x: Float): Boolean {
            return x >= this.x && x <= this.x + width
        }
        open fun attach(view: View?) {
            if (view != null) {
                text.attach(view)
            }
        }
        open fun detach(view: View?) {
            if (view != null) {
                text.detach(view)
            }
        }
}

    open class RichButtonRowBlock(
        root: RichMessageLayout, padding: Rect,
        itemIndex: Int,
        row: TL_iv.pageBlockButtonRow
    ) : RichBlock(root, padding, itemIndex) {

        private val align =
            if (row.`align_left`) Align.LEFT else if (row.`align_center`) Align.CENTER else if (row.`align_right`) Align.RIGHT else Align.FILL

        private val buttons =
            row.buttons.map { k ->
                RichButton(
                    root,
                    itemIndex,
                    k,
                    Runnable { invalidate() })
            }.toTypedArray()
        private var layoutWidth = -1

        private var pressedButton: RichButton? = null
        private var touchButton: RichButton? = null

        private val clickHelper = ClickHelper(object : ClickHelper.Delegate {
            override fun needClickAt(view: View, x: Float, y: Float): Boolean {
                val button = getButtonAt(x, y)
                // Disabled buttons do not start tracking, so they never show a press or get a
                // click.
                touchButton = if (button == null || button.isDisabled) null else button
                return touchButton != null
            }

            override fun onClickTouchDown(view: View, x: Float, y: Float) {
                setPressedButton(touchButton)
            }

            override fun onClickTouchMove(view: View, x: Float, y: Float) {
                // The press is cleared while the finger is off the button where it went down and
                // comes back when it returns.
                setPressedButton(if (getButtonAt(x, y) === touchButton) touchButton else null)
            }

            override fun onClickTouchUp(view: View, x: Float, y: Float) {
                setPressedButton(null)
                touchButton = null
            }

            override fun onClickAt(view: View, x: Float, y: Float) {
                val button = touchButton
                if (button != null) {
                    onButtonClick(button)
                }
            }

            override fun onLongPressRequestedAt(view: View, x: Float, y: Float): Boolean {
                val button = touchButton
                // A long press fires only if the finger is still over the button where the touch
                // started.
                if (button != null && getButtonAt(x, y) === button) {
                    onButtonLongClick(button)
                    return true
                }
                return false
            }

            override fun needLongPress(x: Float, y: Float): Boolean {
                return true
            }
        })

        init {
            // The first layout uses the intrinsic width; draw and hit testing relayout to the root
            // width once it is known.
            layout(intrinsicWidth)
        }

        override fun draw(canvas: Canvas) {
            updateLayout()

            for (
                button in buttons
            ) {
                canvas.save()
                // The button is centered vertically, and the offset is rounded to a whole pixel so
                // it stays crisp.
                canvas.translate(button.x.toFloat(), (((getHeight() - button.height) / 2f).roundToInt()).toFloat())
                button.draw(canvas)
                canvas.restore()
            }
        }

        private val intrinsicWidth: Int
            get() {
                var width = 0
                val k = buttons.size
                if (k == 0) return width

                val xGap = dp(7)

                for (button in buttons) width += button.preferredWidth
                width += xGap * (k - 1)

                return min(maxWidth, width)
            }

        private fun updateLayout() {
            var width: Int = root.getMinWidth() +
                    root.padLeft + root.padRight - (root.padLeft shl 1)
            val padding = this.padding

            width = max(0, width - padding.left - padding.right)
            // The layout is cached by width, so it is recomputed only when the available width
            // changes.
            if (layoutWidth == width) return

            layout(width)
        }

        private fun layout(width: Int) {
            layoutWidth = width

            val k = buttons.size
            if (k == 0) return

            val xGap = dp(7)
            var gaps = xGap * (k - 1)

            val contentWidth = max(0, width - gaps)

            var intrinsicContentWidth = 0
            for (button in buttons) {
                button.width = button.preferredWidth
                intrinsicContentWidth += button.width
            }

            if (intrinsicContentWidth > contentWidth) {
                squeeze(contentWidth, intrinsicContentWidth)
            } else if (align == Align.FILL) {
                stretch(contentWidth)
            }

            // gaps already holds the total gap width, so after this loop it holds the full row
            // width, which the alignment offset uses.
            for (button in buttons)
                gaps += button.width

            val startX = when (align) {
                Align.RIGHT -> width - gaps
                // Integer division, so an odd spare pixel goes to the right side.
                Align.CENTER -> ((width - gaps) / 2)
                else -> 0
            }

            var x = startX
            for (button in buttons) {
                button.x = x
                x += button.width + xGap
            }
        }

        // Buttons wider than an even share keep their width; the rest split what is left evenly
        private fun stretch(contentWidth: Int) {
            var leftWidth = contentWidth
            val stretched = BooleanArray(buttons.size)
            var countToStretchLeft: Int = buttons.size

            var change = false
            do {
                change = false
                if (countToStretchLeft <= 0) break

                val leftPerButton = leftWidth / countToStretchLeft
                for (i in buttons.indices) {
                    if (stretched[i]) continue

                    val buttonIntrinsic = buttons[i].width
                    if (buttonIntrinsic > leftPerButton) {
                        stretched[i] = true
                        leftWidth -= buttonIntrinsic
                        // Each round drops buttons whose width exceeds the even share of what is
                        // left, which lowers the share for the rest, so it repeats until nothing
                        // changes. Example: 300 across widths 200, 40, 40 gives share 100, the 200
                        // is kept, then 100 is split as 50 and 50.
                        --countToStretchLeft
                        change = true
                    }
                }
            } while (change)

            if (countToStretchLeft > 0) {
                val leftPerButton = leftWidth / countToStretchLeft
                // The leftover pixels from integer division go one each to the first unstretched
                // buttons. Example: 101 over 2 gives 51 and 50.
                var remainder = leftWidth - leftPerButton * countToStretchLeft

                for (i in buttons.indices) {
                    if (stretched[i]) continue
                    val button = buttons[i]
                    button.width = leftPerButton + (if (remainder > 0) 1 else 0)
                    --remainder
                }
            }
        }

        // Shrinks buttons towards their minimum widths, in proportion to how much each can give
        private fun squeeze(contentWidth: Int, intrinsicContentWidth: Int) {
            var availableGain = 0

            for (button in buttons)
                availableGain += button.width - button.minWidth

            // If no button can shrink, all are set to their minimum widths, even if the row is
            // then wider than contentWidth.
            if (availableGain <= 0) {
                for (button in buttons)
                    button.width = button.minWidth
                return
            }

            val scaleXBy = min(intrinsicContentWidth - contentWidth, availableGain)

            var total = 0
            for (i in buttons.indices) {
                val button = buttons[i]
                val gain = button.width - button.minWidth
                val dx: Int
                // The last button takes whatever the rounded-down shares missed, so the row
                // shrinks by exactly scaleXBy; min with gain keeps every button at or above its
                // minimum width.
                dx = if (i == buttons.size - 1) {
                    scaleXBy - total
                } else {
                    (scaleXBy.toLong() * gain / availableGain).toInt()
                }

                val delta = min(dx, gain)
                button.width -= delta
                total += delta
            }
        }

        override fun getHeight(): Int {
            val k = buttons.size
            // An empty row still takes the height of one button, based on the font size.
            val buttonHeight = if (k == 0) dp(root.fontSize + 18) else buttons[0].height
            return padding.top + buttonHeight + dp(4.333f) + padding.bottom
        }

        override fun getMinWidth(): Int {
            return padding.left + intrinsicWidth + padding.right
        }

        private fun getButtonAt(x: Float, y: Float): RichButton? {
            updateLayout()

            val buttonHeight = if (buttons.size == 0) dp(root.fontSize + 18) else buttons[0].height

            // The hit band is the button height centered vertically, matching the offset used in
            // draw.
            val buttonTop = (getHeight() - buttonHeight) / 2f
            if (y < buttonTop || y > buttonTop + buttonHeight) return null

            for (i in buttons.indices) {
                val button = buttons[i]
                if (button.contains(x)) return button
            }

            return null
        }

        private fun invalidate() {
            val view = this.view
            view?.invalidate()
        }

        private fun setPressedButton(pressedButton: RichButton?) {
            val current = this.pressedButton
            if (current !== pressedButton) {
                current?.setPressed(false)
                this.pressedButton = pressedButton
                pressedButton?.setPressed(true)
            }
        }

        /**
         * The click does nothing if the delegate, cell or page button is missing.
         */
        private fun onButtonClick(button: RichButton) {
            val delegate = root.delegate ?: return
            val cell = root.cell ?: return
            val pageButton = button.pageButton ?: return
            delegate.didPressBotButton(cell, toInlineButton(pageButton))
        }

        private fun onButtonLongClick(button: RichButton) {
            val delegate = root.delegate ?: return
            val cell = root.cell ?: return
            val pageButton = button.pageButton ?: return
            delegate.didLongPressBotButton(cell, toInlineButton(pageButton))
        }

        override fun onTouchEvent(event: MotionEvent): Boolean {
            val view = this.view ?: return false
            return clickHelper.onTouchEvent(view, event)
        }

        /**
         * While a button is being tracked, the touch is held by this row.
         */
        override fun isHorizontallyDragging(): Boolean = touchButton != null

        override fun onAttachedToWindow() {
            super.onAttachedToWindow()
            for (button in buttons) {
                button.attach(view)
            }
        }

        override fun onDetachedFromWindow() {
            super.onDetachedFromWindow()
            for (button in buttons) {
                button.detach(view)
            }
        }

        private enum class Align {
            LEFT, RIGHT, CENTER, FILL
        }

        companion object
    }

    open class RichButtonSpan : ReplacementSpan {
        companion object {
            /**
             * Grows the line box to at least minimumLineHeight and never shrinks it. For example,
             * ascent -24, descent 6 and a minimum of 35 give 5 extra pixels: ascent becomes -27
             * and descent 8.
             */
            private fun expandFontMetrics(fmi: Paint.FontMetricsInt, minimumLineHeight: Int) {
                val originalAscent = fmi.ascent
                val originalDescent = fmi.descent

                val currentHeight = originalDescent - originalAscent
                if (minimumLineHeight <= currentHeight) {
                    return
                }

                val extraHeight = minimumLineHeight - currentHeight
                // The odd pixel goes to the top, so extraTop is never smaller than extraBottom.
                val extraTop = (extraHeight + 1) / 2
                val extraBottom = extraHeight - extraTop

                fmi.ascent = originalAscent - extraTop
                fmi.descent = originalDescent + extraBottom
                // top and bottom only widen, so they still enclose the new ascent and descent.
                fmi.top = min(fmi.top, fmi.ascent)
                fmi.bottom = max(fmi.bottom, fmi.descent)
            }
        }

        private val textButton: TL_iv.textButton
        internal val button: RichButton
        private val bounds = RectF()
        private var scale = 0f
        private var preserveFontMetrics = false
        private var minimumLineHeight = 0
        private var attachedView: View? = null

        constructor(layout: RichMessageLayout, index: Int, button: TL_iv.textButton) : this(layout, index, button, null)

        constructor(layout: RichMessageLayout, index: Int, button: TL_iv.textButton, inlineOverride: Boolean?) {
            textButton = button
            var startsWithEmoji = false
            var endsWithEmoji = false
            val text = button.text
            if (text is TL_iv.textConcat && text.texts.isNotEmpty()) {
                startsWithEmoji = text.texts[0] is TL_iv.textCustomEmoji
                endsWithEmoji = text.texts[text.texts.size - 1] is TL_iv.textCustomEmoji
            }
            val renderAsLink = button.style != null && button.style!!.link
            val buttonFlags = if (renderAsLink) {
                setBlockFlags(512, 0)
            } else {
                setBlockFlags(16, 13)
            }
            // The button's width is fixed here from its preferred width. Later text or scale
            // changes do not resize it.
            this.button = RichButton(layout, index, layout.formatText(button.text, buttonFlags), null, button.type, button.style, button.type is TL_keyboard.TL_inlineButtonTypeDisabled, true, startsWithEmoji, endsWithEmoji, renderAsLink, true, inlineOverride) { invalidate() }
            this.button.width = this.button.preferredWidth
        }

        internal fun setScale(scale: Float) {
            this.scale = scale
        }

        internal fun setPreserveFontMetrics(preserve: Boolean) {
            preserveFontMetrics = preserve
        }

        internal fun setMinimumLineHeight(height: Int) {
            minimumLineHeight = height
        }

        private fun invalidate() {
            attachedView?.invalidate()
        }

        fun getButton(): RichButton = button

        override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
            // When preserving, the link metrics set below are thrown away. The original font
            // metrics are restored and then only expanded to minimumLineHeight.
            val shouldPreserveFontMetrics = preserveFontMetrics && fm != null
            val originalTop = if (shouldPreserveFontMetrics && fm != null) fm.top else 0
            val originalAscent = if (shouldPreserveFontMetrics && fm != null) fm.ascent else 0
            val originalDescent = if (shouldPreserveFontMetrics && fm != null) fm.descent else 0
            val originalBottom = if (shouldPreserveFontMetrics && fm != null) fm.bottom else 0
            val originalLeading = if (shouldPreserveFontMetrics && fm != null) fm.leading else 0
            val dp8 = AndroidUtilities.dp(8f)
            val dp10 = AndroidUtilities.dp(10f)
            if (fm != null && button.link) {
                // Link buttons use a fixed line box from -18dp to +2dp, scaled. At density 2 and
                // scale 1, that is top -36 and bottom 4.
                fm.top = ((-(dp10 + dp8).toFloat() * scale)).toInt()
                fm.bottom = (((dp10 - dp8).toFloat() * scale)).toInt()
                fm.ascent = ((-(dp10 + dp8).toFloat() * scale)).toInt()
                fm.descent = (((dp10 - dp8).toFloat() * scale)).toInt()
                fm.leading = 0
            }
            if (shouldPreserveFontMetrics && fm != null) {
                fm.top = originalTop
                fm.ascent = originalAscent
                fm.descent = originalDescent
                fm.bottom = originalBottom
                fm.leading = originalLeading
                expandFontMetrics(fm, minimumLineHeight)
            }
            // Non-link buttons get 1dp of margin on each side. draw shifts x by the same 1dp, so
            // the button sits centered in this width.
            return button.width + if (button.link) 0 else (AndroidUtilities.dp(1f) shl 1)
        }

        override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, f: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
            // With a minimum line height or a matching StyleSpan, the button is centered in the
            // whole line. Otherwise it is centered on the paint's ascent/descent midpoint around
            // the baseline.
            val hasEmojiOnly = (button.text.getEmojiOnlyCount() > 0 && minimumLineHeight > 0)
            val hasLargeCompoundButtonEmoji = !hasEmojiOnly && button.text.getEmojiOnlyCount() > 0 && text is Spanned && text.getSpans(start, end, StyleSpan::class.java).any { span ->
                (span.flags and 0xF) == 14
            }
            val useCenteredLayout = hasEmojiOnly || hasLargeCompoundButtonEmoji
            val centerY = if (useCenteredLayout) {
                (top + bottom) / 2f
            } else {
                val fontMetricsInt = paint.fontMetricsInt
                (fontMetricsInt.ascent + fontMetricsInt.descent) / 2f + y
            }
            canvas.save()
            val x = Math.round(f + if (button.link) 0 else AndroidUtilities.dp(1f))
            // ceil plus the extra 1px in baseline mode keeps the button on whole pixels, nudged
            // down by one.
            val buttonY = ceil(centerY - button.height / 2f + if (useCenteredLayout) 0f else 1f).toInt()
            // bounds is saved here only for hit testing in contains. Until the first draw it is
            // all zero, so only points within slop of the origin match.
            bounds.set(x.toFloat(), buttonY.toFloat(), (x + button.width).toFloat(), (buttonY + button.height).toFloat())
            canvas.translate(x.toFloat(), buttonY.toFloat())
            button.draw(canvas)
            canvas.restore()
        }

        fun isDisabled(): Boolean = button.isDisabled

        fun contains(x: Float, y: Float, slop: Float): Boolean {
            // The range is half-open: left/top are inclusive and right/bottom exclusive, each
            // widened by slop.
            return x >= bounds.left - slop && x < bounds.right + slop && y >= bounds.top - slop && y < bounds.bottom + slop
        }

        fun setPressed(pressed: Boolean) {
            button.setPressed(pressed)
        }

        fun didPress(cell: ChatMessageCell?, delegate: ChatMessageCell.ChatMessageCellDelegate?, longPress: Boolean) {
            // A press is dropped silently when there is no cell or delegate.
            if (cell == null || delegate == null) {
                return
            }
            if (longPress) {
                delegate.didLongPressBotButton(cell, toInlineButton(textButton))
            } else {
                delegate.didPressBotButton(cell, toInlineButton(textButton))
            }
        }

        fun attach(view: View?) {
            attachedView = view
            button.attach(view)
        }

        fun detach(view: View?) {
            // Clearing attachedView makes later button invalidations no-ops.
            attachedView = null
            button.detach(view)
        }
    }

    open class RichCaptionBlock
        (layout: RichMessageLayout, rect: Rect, index: Int, captionText: CharSequence?, creditText: CharSequence?) : RichBlock(
            layout, rect, index
        ) {
        @JvmField
        val caption: Text?
        @JvmField
        val credit: Text?
        private val texts: Array<TextSelectionHelper.TextLayoutBlock?>
        @JvmField
        val rtl: Boolean

        init {
            // Empty or null texts give no Text object. Height, gap and width then treat that part
            // as absent.
            this.caption = if (TextUtils.isEmpty(captionText) || captionText == null) null else Text(layout, captionText, maxWidth)
            this.credit = if (TextUtils.isEmpty(creditText) || creditText == null) null else Text(layout, creditText, maxWidth)
            this.rtl = layout.isRtl()
            val textList: MutableList<TextSelectionHelper.TextLayoutBlock> = ArrayList<TextSelectionHelper.TextLayoutBlock>(2)
            if (caption != null) {
                textList.add(caption)
            }
            if (credit != null) {
                textList.add(credit)
            }
            // texts holds only the present parts, caption before credit, which is the order the
            // selection helper walks them in.
            this.texts = textList.toTypedArray<TextSelectionHelper.TextLayoutBlock?>()
        }

        public override fun appendAccessibilityText(builder: SpannableStringBuilder) {
            appendText(builder, caption, null)
            if (credit != null && !TextUtils.isEmpty(credit.layout.text)) {
                // builder is dereferenced only when a non-empty credit exists. A newline is added
                // only if something precedes it and it is not already a line break.
                if (builder!!.length > 0 && builder.get(builder.length - 1) != '\n') {
                    builder.append('\n')
                }
                builder.append(credit.layout.text)
            }
        }

        private val captionHeight: Int
            get() = if (caption == null) 0 else caption.getHeight()

        private val creditHeight: Int
            get() = if (credit == null) 0 else credit.getHeight()

        // The 4dp gap exists only when both caption and credit are shown.
        private val gap: Int
            get() = if (caption == null || credit == null) 0 else AndroidUtilities.dp(4f)

        private val creditDrawX: Int
            get() {
                if (credit == null || !rtl) {
                    return 0
                }
                // In RTL the credit is right-aligned inside the root's content width, clamped at
                // 0. For example, root 300, padding 10+10 and credit 200 give x = 80.
                return max(
                    0.0,
                    (root.getMinWidth() - this.padding!!.left - this.padding.right - credit.getMinWidth()).toDouble()
                ).toInt()
            }

        public override fun getHeight(): Int {
            return this.padding!!.top + captionHeight + gap + creditHeight + this.padding.bottom
        }

        public override fun getMinWidth(): Int {
            var width = 0
            if (caption != null) {
                width = max(0.0, caption.getMinWidth().toDouble()).toInt()
            }
            if (credit != null) {
                width = max(width.toDouble(), credit.getMinWidth().toDouble()).toInt()
            }
            return this.padding!!.left + width + this.padding.right
        }

        public override fun getLastLineWidth(): Int {
            // The credit is drawn below the caption, so its last line is the block's last line.
            if (credit != null) {
                return this.padding!!.left + credit.getLastLineWidth() + this.padding.right
            }
            if (caption != null) {
                return this.padding!!.left + caption.getLastLineWidth() + this.padding.right
            }
            return this.padding!!.left + this.padding.right
        }

        public override fun onDraw(canvas: Canvas) {
            if (caption != null) {
                caption.draw(canvas)
            }
            if (credit != null) {
                canvas!!.save()
                // The credit's offset must match placeTexts and onTouchEvent, or selection and
                // taps drift off the drawn text.
                canvas.translate(creditDrawX.toFloat(), (captionHeight + gap).toFloat())
                credit.draw(canvas)
                canvas.restore()
            }
        }

        public override fun onTouchEvent(event: MotionEvent): Boolean {
            val captionHeight = captionHeight
            val gap = gap
            val y = event.getY() - this.padding!!.top
            // A y inside the gap reaches neither text. The credit takes everything below the gap.
            if (caption != null && y >= 0 && y < captionHeight) {
                // The event is moved into child coordinates and moved back afterwards, so the
                // caller sees it unchanged.
                event.offsetLocation(0f, -this.padding.top.toFloat())
                val result = caption.onTouchEvent(event)
                event.offsetLocation(0f, this.padding.top.toFloat())
                return result
            }
            if (credit != null && y >= captionHeight + gap) {
                val top = this.padding!!.top + captionHeight + gap
                val x = creditDrawX
                event.offsetLocation(-x.toFloat(), -top.toFloat())
                val result = credit.onTouchEvent(event)
                event.offsetLocation(x.toFloat(), top.toFloat())
                return result
            }
            return false
        }

        public override fun getText(): Array<TextSelectionHelper.TextLayoutBlock?> {
            return this.texts
        }

        public override fun placeTexts(x: Int, y: Int, row: Int) {
            this.layoutX = x
            this.layoutY = y
            this.layoutRow = row
            if (caption != null) {
                // Subtracting the text's own left keeps selection coordinates aligned with where
                // the glyphs are drawn.
                caption.setX(x - caption.left)
                caption.setY(y)
                caption.setRow(row)
            }
            if (credit != null) {
                credit.setX(x + this.creditDrawX - credit.left)
                credit.setY(y + this.captionHeight + this.gap)
                credit.setRow(row)
            }
        }

        protected override fun onAttachedToWindow() {
            // Without a view nothing is attached or detached.
            val view = this.view
            if (view != null) {
                if (caption != null) {
                    caption.attach(view)
                }
                if (credit != null) {
                    credit.attach(view)
                }
            }
        }

        protected override fun onDetachedFromWindow() {
            val view = this.view
            if (view != null) {
                if (caption != null) {
                    caption.detach(view)
                }
                if (credit != null) {
                    credit.detach(view)
                }
            }
        }

        public override fun forcesTimeToNewLine(): Boolean {
            return false
        }
    }

    open class RichCollageBlock(
        layout: RichMessageLayout, rect: Rect, indent: Int,
        @JvmField val block: TL_iv.pageBlockCollage, @JvmField val first: Boolean
    ) : RichBlock(layout, rect, indent) {

        @JvmField
        val cells = ArrayList<MediaCell>()
        private var contentHeight = 0
        private var cellFlags: IntArray? = null
        private var pressedCell: MediaCell? = null

        init {
            for (i in block.items.indices) {
                MediaCell.forPageBlock(layout, block.items[i])?.also { cells.add(it) }
            }
            layoutCells()
        }

        private fun layoutCells() {
            cellFlags = IntArray(cells.size)
            if (cells.isEmpty()) {
                contentHeight = 0
                return
            }
            if (cells.size == 1) {
                val cell = cells[0]
                // A non-positive aspect ratio is treated as square, so the division below never
                // yields zero or infinite heights.
                val aspect = if (cell.aspectRatio <= 0.0f) 1.0f else cell.aspectRatio
                var width = maxWidth
                var height = (width / aspect).toInt()
                // The single cell fills maxWidth but is capped at 55% of the larger display side.
                // If the cap applies, width shrinks to keep the aspect ratio. Example: maxWidth
                // 600, aspect 0.5 gives height 1200; on a 2000 px side the cap is 1100, so the
                // cell becomes 550 × 1100.
                val maxSide = AndroidUtilities.displaySize.let { maxOf(it.x, it.y) }
                val maxHeight = (maxSide * 0.55f).toInt()
                if (height > maxHeight) {
                    height = maxHeight
                    width = (height * aspect).toInt()
                }
                cell.setRect(0, 0, width, height)
                // a single cell touches all four edges
                cellFlags!![0] = 15
                contentHeight = height
                return
            }
            val aspects = FloatArray(cells.size)
            for (i in cells.indices) aspects[i] = cells[i].aspectRatio
            val mp = computeGrouped(aspects)
            var maxY = 0
            for (p in mp) maxY = maxOf(maxY, p.maxY.toInt())
            // Row heights are fractions of `unit` (half the larger display side). Rows are indexed
            // by minY..maxY, so the array needs maxY + 1 slots.
            val rowHeights = FloatArray(maxY + 1)
            for (p in mp) {
                val mn = p.minY.toInt()
                // Items that occupy one row set that row's height first. The tallest such item
                // wins.
                if (mn == p.maxY.toInt()) rowHeights[mn] = maxOf(rowHeights[mn], p.ph)
            }
            for (p in mp) {
                val mn = p.minY.toInt()
                val mx = p.maxY.toInt()
                if (mn == mx) continue
                val span = mx - mn + 1
                val sib = p.siblingHeights
                // A multi-row item can only raise its rows' heights. It uses its per-row sibling
                // heights when there is exactly one per spanned row; otherwise ph is split evenly.
                // Example: ph 0.6 over 2 rows asks for 0.3 each.
                if (sib != null && sib.size == span) {
                    for (k in 0 until span) {
                        rowHeights[p.minY.toInt() + k] = maxOf(rowHeights[p.minY.toInt() + k], sib[k])
                    }
                } else {
                    val each = p.ph / span
                    for (k in mn..mx) rowHeights[k] = maxOf(rowHeights[k], each)
                }
            }
            val maxSide = AndroidUtilities.displaySize.let { maxOf(it.x, it.y) }
            val unit = maxSide * 0.5f
            // row height fractions -> row y offsets
            val rowY = IntArray(maxY + 2)
            var acc = 0.0f
            for (i in 0..maxY) {
                rowY[i] = Math.round(acc * unit)
                acc += rowHeights[i]
            }
            rowY[maxY + 1] = Math.round(acc * unit)
            val cornerPad = AndroidUtilities.dp(2)
            for (i in mp.indices) {
                val p = mp[i]
                val top = rowY[p.minY.toInt()]
                val height = rowY[p.maxY.toInt() + 1] - top
                val ownOffset = p.leftSpanOffset
                val spanLeft: Int
                if (ownOffset > 0) {
                    // pw and leftSpanOffset are in thousandths of maxWidth. Example: 500 with
                    // maxWidth 300 gives x = 150.
                    spanLeft = Math.round(ownOffset * maxWidth / 1000.0f)
                } else {
                    // no own offset: sum of the widths of the items to its left
                    // that overlap its first row
                    var keepOut = 0
                    for (j in mp.indices) {
                        if (j == i) continue
                        val other = mp[j]
                        // This counts every other item that starts at or above this item's first
                        // row, reaches into it, and lies further left.
                        if (other.minY.toInt() <= p.minY.toInt() && other.maxY.toInt() >= p.minY.toInt() &&
                            other.minX < p.minX
                        ) keepOut += other.pw
                    }
                    spanLeft = Math.round(maxWidth * keepOut / 1000.0f)
                }
                // flag 2: right edge, flag 8: bottom edge
                val w: Int = if (p.flags and 2 != 0) {
                    // A cell on the right edge stretches to maxWidth, so rounding never leaves a
                    // strip at the right. Other cells give up cornerPad to form the gap to their
                    // neighbour.
                    maxWidth - spanLeft
                } else {
                    Math.round(p.pw * maxWidth / 1000.0f) - cornerPad
                }
                // Only cells on the bottom edge keep the full row height. All others lose
                // cornerPad for the vertical gap.
                val h = if (p.flags and 8 != 0) height else height - cornerPad
                // Widths and heights are clamped at 0 because the padding subtraction can push
                // tiny cells negative.
                cells[i].setRect(spanLeft, top, maxOf(0, w), maxOf(0, h))
                cellFlags!![i] = p.flags
            }
            contentHeight = rowY[maxY + 1]
        }

        // Rounds only the corners of cells that lie on the collage's outer edges;
        // inside a quote every such corner gets the same fixed radius.
        private fun updateRoundRadius(receiver: ImageReceiver, flags: Int, webpage: Boolean) {
            // Edge bits: 1 left, 2 right, 4 top, 8 bottom. Only corners where two outer edges meet
            // get rounded.
            val left = flags and 1 != 0
            val right = flags and 2 != 0
            val top = flags and 4 != 0
            val bottom = flags and 8 != 0
            if (webpage) {
                val full = AndroidUtilities.dp(8)
                receiver.setRoundRadius(
                    if (top && left) full else 0,
                    if (top && right) full else 0,
                    if (bottom && right) full else 0,
                    if (bottom && left) full else 0
                )
                return
            }
            // The bubble's corner radius is reduced by 2 dp when it is larger than 2.
            val bubble = if (SharedConfig.bubbleRadius > 2) AndroidUtilities.dp(SharedConfig.bubbleRadius - 2).toFloat() else AndroidUtilities.dp(SharedConfig.bubbleRadius).toFloat()
            // Inner corners never get a larger radius than the bubble corner.
            val inlinePadding = Math.min(AndroidUtilities.dp(3).toFloat(), bubble)
            receiver.setRoundRadius(
                if (top && left) (if (first && !root.hasNameOffset() && (root.isOut() || !root.isPinnedTop())) bubble else inlinePadding).toInt() else 0,
                if (top && right) (if (!first || root.hasNameOffset() || root.isOut() && root.isPinnedTop()) inlinePadding else bubble).toInt() else 0,
                if (bottom && right) inlinePadding.toInt() else 0,
                if (bottom && left) inlinePadding.toInt() else 0
            )
        }

        override fun onDraw(canvas: Canvas) {
            // One placeholder paint is shared by every collage block and created on first draw.
            if (mediaBgPaint == null) {
                mediaBgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0x0F000000 }
            }

            val webpage = isInQuote()
            // outside a quote the collage is stretched into the bubble's side paddings
            val triangleCompensation = AndroidUtilities.dp(2)
            val approxPadLeft = if (webpage) 0 else (root.padLeft - triangleCompensation)
            val approxPadRight = if (webpage) 0 else (root.padRight - triangleCompensation)

            // Cell x and width are scaled so the collage spans the side paddings minus 2 dp on
            // each side. y and height are not scaled. Example: maxWidth 300, padLeft 10, padRight
            // 10 gives 8 px per side and a scale of 316/300, so a cell at x 0 draws at -8.
            val scale = if (maxWidth <= 0 || (approxPadLeft <= 0 && approxPadRight <= 0)) 1.0f else {
                (maxWidth + approxPadLeft + approxPadRight) / maxWidth.toFloat()
            }

            val flags = cellFlags
            for (index in cells.indices) {
                val cell = cells[index]
                // The cell rect stays in layout coordinates; only the drawn image coordinates are
                // stretched.
                val left = Math.round(cell.x * scale) - approxPadLeft
                val width = Math.round(cell.w * scale)
                updateRoundRadius(cell.imageReceiver, flags?.getOrElse(index) { 0 } ?: 0, webpage)
                cell.imageReceiver.setImageCoords(left.toFloat(), cell.y.toFloat(), width.toFloat(), cell.h.toFloat())
                // The tinted placeholder shows behind cells whose bitmap is missing or still
                // fading in.
                if (!cell.imageReceiver.hasBitmapImage() || cell.imageReceiver.currentAlpha != 1.0f) {
                    canvas.drawRect(left.toFloat(), cell.y.toFloat(), (left + width).toFloat(), (cell.y + cell.h).toFloat(), mediaBgPaint!!)
                }
                cell.draw(canvas)
            }
        }

        override fun getHeight(): Int = contentHeight

        override fun getMinWidth(): Int = padding.left + maxWidth + padding.right

        override fun getLastLineWidth(): Int = getMinWidth()

        override fun onTouchEvent(event: MotionEvent): Boolean {
            val action = event.actionMasked
            // Cells test touches in block-local coordinates. The finally block undoes the shift,
            // so the caller gets the event back unchanged.
            event.offsetLocation(-padding.left.toFloat(), -padding.top.toFloat())
            try {
                if (action == MotionEvent.ACTION_DOWN) {
                    pressedCell = null
                    for (cell in cells) {
                        // On DOWN, the first cell that both contains the point and accepts it owns
                        // the whole gesture.
                        if (cell.isInside(event.x, event.y) && cell.onTouchEvent(event, view)) {
                            pressedCell = cell
                            return true
                        }
                    }
                    return false
                }
                // Events after DOWN go only to the owning cell. Without one they are refused.
                val target = pressedCell ?: return false
                val result = target.onTouchEvent(event, view)
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    pressedCell = null
                }
                return result
            } finally {
                event.offsetLocation(padding.left.toFloat(), padding.top.toFloat())
            }
        }

        override fun getBlockAccessibilityElementCount(): Int = cells.size

        override fun getBlockAccessibilityElementText(i: Int): CharSequence? {
            if (i < 0 || i >= cells.size) return null
            return cells[i].getAccessibilityText()
        }

        override fun getBlockAccessibilityElementBounds(i: Int, bounds: Rect) {
            if (i < 0 || i >= cells.size) return
            val cell = cells[i]
            val left = padding.left + cell.x
            // Cell rects are block-relative; the block's current y and padding turn them into
            // layout coordinates.
            val top = currY.toInt() + padding.top + cell.y
            bounds.set(left, top, left + cell.w, top + cell.h)
        }

        override fun onBlockAccessibilityElementClick(i: Int, view: View): Boolean {
            if (i < 0 || i >= cells.size) return false
            return cells[i].onAccessibilityClick(view)
        }

        override fun onAttachedToWindow() {
            for (cell in cells) cell.attach(view)
        }

        override fun onDetachedFromWindow() {
            for (cell in cells) cell.detach()
        }

        companion object {
            private var mediaBgPaint: Paint? = null
        }
    }

    /** pageBlockDetails: an arrow toggle and a title; tapping toggles the block open or closed. */
    open class RichDetailsBlock(
        layout: RichMessageLayout, rect: Rect, indent: Int, @JvmField val block: TL_iv.pageBlockDetails, title: CharSequence
    ) : RichBlock(layout, rect, indent) {

        @JvmField
        var animClipBottom = 0f
        @JvmField
        var animClipTop = 0f
        private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        @JvmField
        val title = Text(layout, title, Math.max(0, maxWidth - AndroidUtilities.dp(53.0f) - AndroidUtilities.dp(16.0f)))
        @JvmField
        val texts = arrayOf(this.title)

        @JvmField
        val arrow = AnimatedArrowDrawable(
            layout.getThemedColor(if (layout.isOut()) Theme.key_chat_outArticleDetailsArrow else Theme.key_chat_inArticleDetailsArrow),
            12.66f, 6.16f, 1.66f
        )
        private var bounce: ButtonBounce? = null
        private var pressed = false

        init {
            // Arrow progress is 0 when open and 1 when closed. toggle animates between the same
            // values.
            arrow.setAnimationProgress(if (block.open) 0.0f else 1.0f)
        }

        fun isOpen(): Boolean = block.open

        override fun appendAccessibilityText(builder: SpannableStringBuilder) {
            appendText(builder, title, texts)
        }

        override fun getBlockAccessibilityElementCount(): Int = 1

        override fun isBlockAccessibilityElementText(i: Int): Boolean = true

        override fun getBlockAccessibilityElementText(i: Int): CharSequence? {
            val body = withReplacements(title.layout.text).let { if (TextUtils.isEmpty(it)) "" else TextUtils.concat(", ", it) }
            val state = LocaleController.getString(if (isOpen()) R.string.AccDescrExpanded else R.string.AccDescrCollapsed)
            return TextUtils.concat(LocaleController.getString(R.string.ArticleToggleBlock), ", ", state, body)
        }

        override fun getBlockAccessibilityElementStateDescription(i: Int): CharSequence? {
            return LocaleController.getString(if (isOpen()) R.string.AccDescrExpanded else R.string.AccDescrCollapsed)
        }

        override fun getBlockAccessibilityElementBounds(i: Int, bounds: Rect) {
            val left = padding.left
            val top = currY.toInt() + padding.top
            bounds.set(left - root.padLeft, top, root.getMinWidth() + root.padRight - padding.right, contentHeight + top)
        }

        override fun onBlockAccessibilityElementClick(i: Int, view: View): Boolean {
            toggle()
            return true
        }

        override fun onDraw(canvas: Canvas) {
            // While pressed, the header scales around its own centre.
            val scale = bounce?.getScale(0.02f) ?: 1.0f
            val headerLeft = -root.padLeft.toFloat()
            val headerRight = (root.getMinWidth() + root.padRight - padding.left - padding.right).toFloat()
            if (scale != 1.0f) {
                canvas.save()
                canvas.scale(scale, scale, (headerLeft + headerRight) / 2f, contentHeight / 2f)
            }
            val color = root.getThemedColor(if (root.isOut()) Theme.key_chat_outArticleDetailsArrow else Theme.key_chat_inArticleDetailsArrow)
            arrow.setColor(color)
            canvas.save()
            canvas.translate(AndroidUtilities.dpf2(22.6f) + headerLeft, AndroidUtilities.dpf2(21.66f))
            arrow.draw(canvas)
            canvas.restore()
            canvas.save()
            canvas.translate(AndroidUtilities.dp(53.0f) + headerLeft, AndroidUtilities.dp(14.0f).toFloat())
            title.draw(canvas)
            canvas.restore()
            if (scale != 1.0f) {
                canvas.restore()
            }
            // The bottom divider is drawn only for a closed block that is not mid-animation.
            if (!isOpen() && !root.detailsAnimating) {
                val lineColor = root.getThemedColor(if (root.isOut()) Theme.key_chat_outArticleDetailsLine else Theme.key_chat_inArticleDetailsLine)
                linePaint.color = lineColor
                canvas.drawRect(headerLeft, contentHeight - 1f, headerRight, contentHeight.toFloat(), linePaint)
            }
        }

        /**
         * The height never drops below 27.82 dp, even for a short or empty title.
         */
        private val contentHeight: Int
            get() = maxOf(AndroidUtilities.dp(27.82f), AndroidUtilities.dp(14.0f) + title.getHeight() + AndroidUtilities.dp(12.66f))

        override fun getHeight(): Int = padding.top + contentHeight + padding.bottom

        override fun getMinWidth(): Int {
            return padding.left + AndroidUtilities.dp(53.0f) + title.getMinWidth() + AndroidUtilities.dp(16.0f) + padding.right
        }

        override fun getLastLineWidth(): Int = getMinWidth()

        override fun getText(): Array<TextSelectionHelper.TextLayoutBlock> = texts as Array<TextSelectionHelper.TextLayoutBlock>

        override fun placeTexts(x: Int, y: Int, row: Int) {
            layoutX = x
            layoutY = y
            layoutRow = row
            // The title x depends on root.padLeft, so updateBubbleInsets must re-run this after
            // the insets change.
            title.setX(x - root.padLeft + AndroidUtilities.dp(53.0f) - title.left)
            title.setY(y + AndroidUtilities.dp(14.0f))
            title.setRow(row)
        }

        /** Re-applies the title's x position after the bubble's side insets change. */
        internal fun updateBubbleInsets() {
            title.setX(layoutX - root.padLeft + AndroidUtilities.dp(53.0f) - title.left)
        }

        override fun findLink(kind: CharacterStyle, top: Int, foundLink: FoundLink): Boolean {
            if (title.fillFoundLink(kind, foundLink)) {
                // This x must match the offset used in placeTexts and onDraw, or links are
                // hit-tested in the wrong place.
                foundLink.x = (padding.left - root.padLeft + AndroidUtilities.dp(53.0f) - title.left).toFloat()
                foundLink.y = (top + padding.top + AndroidUtilities.dp(14.0f)).toFloat()
                return true
            }
            return false
        }

        override fun onTouchEvent(event: MotionEvent): Boolean {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    pressed = true
                    ensureBounce()
                    bounce?.setPressed(true)
                    return true
                }
                MotionEvent.ACTION_UP -> {
                    if (pressed) {
                        pressed = false
                        bounce?.setPressed(false)
                        root.view?.playSoundEffect(SoundEffectConstants.CLICK)
                        toggle()
                        return true
                    }
                }
                MotionEvent.ACTION_CANCEL -> {
                    pressed = false
                    bounce?.setPressed(false)
                }
            }
            // An UP that arrives without a prior DOWN on this block returns false.
            return pressed
        }

        private fun ensureBounce() {
            val v = root.view
            if (bounce == null && v != null) {
                bounce = ButtonBounce(v)
            }
        }

        override fun onAttachedToWindow() {
            title.attach(view ?: return)
        }

        override fun onDetachedFromWindow() {
            title.detach(view ?: return)
        }

        private fun toggle() {
            // The snapshot is taken before block.open flips, so the animation starts from the old
            // layout.
            root.snapshotForDetailsAnimation()
            val wasOpen = block.open
            block.open = !wasOpen
            arrow.setAnimationProgressAnimated(if (!wasOpen) 0.0f else 1.0f)
            root.detailsAnimating = true
            root.reposition()
            root.view?.invalidate()
            val cell = root.cell
            val delegate = root.delegate
            if (cell != null && delegate != null) {
                // forceUpdate runs only when both a cell and a delegate are attached. Otherwise
                // only this view is invalidated.
                delegate.forceUpdate(cell, true, true)
            }
        }

        companion object
    }

    /**
     * Horizontal rule that closes a details section. It slides between hidden and shown while
     * details animate.
     */
    open class RichDetailsEndBlock(root: RichMessageLayout, padding: Rect, id: Int) : RichBlock(root, padding, id) {

        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

        /**
         * Height is the paddings, plus dp(6) of travel, plus one pixel for the line.
         */
        override fun getHeight(): Int = padding.top + AndroidUtilities.dp(6) + 1 + padding.bottom

        override fun getMinWidth(): Int = padding.left + AndroidUtilities.dp(32) + padding.right

        override fun onDraw(canvas: Canvas) {
            paint.color = root.getThemedColor(
                if (root.isOut()) Theme.key_chat_outArticleDetailsLine else Theme.key_chat_inArticleDetailsLine
            )
            // The line runs from the bubble's left padding edge across the root's full min width
            // and into the right padding, not just this block's content.
            val left = (-root.padLeft).toFloat()
            val right = (root.getMinWidth() + root.padRight - padding.left - padding.right).toFloat()
            // While details animate, the line moves between the previous and current visibility
            // using the root's shared progress. Otherwise it snaps to the current state.
            val progress = if (root.detailsAnimating) {
                val previous = if (prevVisible) 1f else 0f
                val current = if (currVisible) 1f else 0f
                AndroidUtilities.lerp(previous, current, root.detailsAnimationProgress)
            } else {
                if (currVisible) 1f else 0f
            }
            // At progress 0 the line sits one pixel above the block, pulled up further by the
            // parent details block's bottom padding. At progress 1 it sits dp(6) down. With a 10px
            // parent padding, the line moves from -11 to dp(6).
            val y = AndroidUtilities.lerp(-1f - (parentDetails?.padding?.bottom ?: 0), AndroidUtilities.dp(6).toFloat(), progress)
            canvas.drawRect(left, y, right, y + 1f, paint)
        }
    }

    /**
     * Half-width 1dp divider, centred horizontally across the root's full width.
     */
    open class RichDividerBlock(root: RichMessageLayout, padding: Rect, id: Int) : RichBlock(root, padding, id) {

        @JvmField
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)

        override fun getMinWidth(): Int = AndroidUtilities.dp(32)

        override fun getHeight(): Int = padding.top + AndroidUtilities.dp(12) + padding.bottom

        override fun onDraw(canvas: Canvas) {
            // Example: a content width of 200 gives a 100 wide divider starting 50 in, shifted by
            // -padLeft + padding.left into drawing space.
            val contentWidth = root.getMinWidth() + root.padLeft + root.padRight - padding.left - padding.right
            val dividerWidth = contentWidth / 2
            val offsetX = (contentWidth - dividerWidth) / 2f - root.padLeft + padding.left
            // Centres the 1dp line vertically inside the 12dp band.
            val offsetY = (AndroidUtilities.dp(12) - AndroidUtilities.dp(1)) / 2f
            paint.color = root.getThemedColor(
                if (root.isOut()) Theme.key_chat_outDivider else Theme.key_chat_inDivider
            )
            val rect = AndroidUtilities.rectTmp
            rect.set(offsetX, offsetY, offsetX + dividerWidth, offsetY + AndroidUtilities.dp(1))
            canvas.drawRoundRect(rect, AndroidUtilities.dp(0.5f).toFloat(), AndroidUtilities.dp(0.5f).toFloat(), paint)
        }
    }

    /**
     * File card with a download/open button or thumbnail, the name, the size and an optional menu
     * icon. It listens for download progress of its document.
     */
    open class RichDocumentBlock(
        root: RichMessageLayout,
        padding: Rect,
        id: Int,
        @JvmField val block: TL_iv.pageBlockDocument,
    ) : RichBlock(root, padding, id), DownloadController.FileDownloadProgressListener {
        private val document = root.getDocument(block.document_id)
        private val previewImage = ImageReceiver()
        private val previewBackgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        private val titlePaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
        private val sizePaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
        private val buttonX = AndroidUtilities.dp(16)
        private val previewX = root.padLeft + AndroidUtilities.dp(10)
        private val buttonY = AndroidUtilities.dp(9)
        private val buttonSize = AndroidUtilities.dp(42)
        private val buttonTextSpacing = AndroidUtilities.dp(14)
        private val optionsHit = RectF()
        private var titleLayout: StaticLayout? = null
        private var sizeLayout: StaticLayout? = null
        // 0: file is on disk, 1: not loaded, 2: loading
        private var buttonState = 0
        private var pressed = false
        private var optionsPressed = false
        private val hasPreview = MessageObject.isDocumentHasThumb(document)
        private var layoutWidth = -1
        private val observerTag = DownloadController.getInstance(root.currentAccount).generateObserverTag()
        private val radialProgress = RadialProgress2(null)
        init {
            radialProgress.setCircleRadius(buttonSize / 2)
            // With a preview, the progress circle is centred on the 86dp thumbnail: (86 - 42) / 2
            // = 22dp in from its left and top edges.
            val progressX = if (hasPreview) previewX + (AndroidUtilities.dp(86) - buttonSize) / 2 else buttonX
            val progressY = if (hasPreview) AndroidUtilities.dp(10) + (AndroidUtilities.dp(86) - buttonSize) / 2 else buttonY
            radialProgress.setProgressRect(progressX, progressY, progressX + buttonSize, progressY + buttonSize)
            previewImage.setRoundRadius(AndroidUtilities.dp(6))
            // The thumbnail only loads while attached. onAttachedToWindow forwards attachment to
            // the receiver for that reason.
            previewImage.setAllowLoadingOnAttachedOnly(true)
            if (hasPreview && document != null) {
                val size = FileLoader.getClosestPhotoSizeWithSize(document.thumbs, 320, false, null, true)
                previewImage.setImageCoords(previewX, AndroidUtilities.dp(10), AndroidUtilities.dp(86), AndroidUtilities.dp(86))
                previewImage.setImage(
                    size?.let { ImageLocation.getForDocument(it, document) },
                    "86_86",
                    ImageLoader.createStripedBitmap(document.thumbs),
                    null,
                    root.messageObject,
                    1
                )
            }
            rebuildLayouts()
            updateButtonState(false)
        }
        override fun getHeight(): Int = padding.top + AndroidUtilities.dp(if (hasPreview) 106 else 60) + padding.bottom
        private fun rebuildLayouts() {
            layoutWidth = getLayoutWidth()
            val startX = if (hasPreview) previewX + AndroidUtilities.dp(97) else buttonX + buttonSize + buttonTextSpacing
            // The text never gets narrower than dp(40), even in a tight bubble. dp(48) is kept
            // free at the right, where the options icon is drawn.
            val textWidth = max(AndroidUtilities.dp(40), layoutWidth - startX - AndroidUtilities.dp(48))
            titlePaint.textSize = AndroidUtilities.dp(root.fontSize - 1).toFloat()
            titlePaint.typeface = AndroidUtilities.bold()
            sizePaint.textSize = AndroidUtilities.dp(root.fontSize - 3).toFloat()
            titleLayout = StaticLayout(
                TextUtils.ellipsize(document?.let { FileLoader.getDocumentFileName(it) }.orEmpty(), titlePaint, textWidth.toFloat(), TextUtils.TruncateAt.END),
                titlePaint,
                textWidth,
                Layout.Alignment.ALIGN_NORMAL,
                1f,
                0f,
                false
            )
            sizeLayout = StaticLayout(
                document?.let { AndroidUtilities.formatFileSize(it.size) }.orEmpty(),
                sizePaint,
                textWidth,
                Layout.Alignment.ALIGN_NORMAL,
                1f,
                0f,
                false
            )
        }
        override fun getMinWidth(): Int {
            val fileName = document?.let { FileLoader.getDocumentFileName(it) }.orEmpty()
            val fileSize = document?.let { AndroidUtilities.formatFileSize(it.size) }.orEmpty()
            val textWidth = ceil(max(titlePaint.measureText(fileName), sizePaint.measureText(fileSize))).toInt()
            val contentWidth = if (hasPreview) AndroidUtilities.dp(107) else buttonX + buttonSize + buttonTextSpacing
            // The card is at least dp(220) wide and never wider than maxWidth, whatever the file
            // name length.
            val width = min(maxWidth, max(AndroidUtilities.dp(220), contentWidth + textWidth + AndroidUtilities.dp(48)))
            return padding.left + width + padding.right
        }
        override fun getLastLineWidth(): Int {
            // With a preview, the last line ends at the thumbnail's right edge and the size text
            // is ignored. Without one, it ends after the last line of the size text.
            val startX = if (hasPreview) previewX - root.padLeft + AndroidUtilities.dp(86) else buttonX - root.padLeft + buttonSize + buttonTextSpacing
            val textWidth = if (hasPreview) 0 else sizeLayout?.let { layout ->
                if (layout.lineCount > 0) ceil(layout.getLineWidth(layout.lineCount - 1)).toInt() else 0
            } ?: 0
            return padding.left + startX + textWidth + padding.right
        }
        private fun getLayoutWidth(): Int {
            val minWidth = root.getMinWidth()
            // A root min width of zero or less means it is not measured yet, so fall back to
            // maxWidth. Otherwise remove this block's padding and clamp to 0..maxWidth. The root
            // side padding is added back because drawing is shifted by -padLeft.
            val width = if (minWidth > 0) min(maxWidth, max(0, minWidth - padding.left - padding.right)) else maxWidth
            return width + root.padLeft + root.padRight
        }
        private fun path(): File? {
            val current = document ?: return null
            val path = FileLoader.getInstance(root.currentAccount).getPathToAttach(current, false)
            // Try the path from getPathToAttach(..., false) first. If it is missing, return the
            // second path without checking it, so callers still test exists().
            return if (path.exists()) path else FileLoader.getInstance(root.currentAccount).getPathToAttach(current, true)
        }
        open fun updateButtonState(animated: Boolean) {
            val current = radialProgress
            if (hasPreview) {
                current.setColorKeys(
                    Theme.key_chat_mediaLoaderPhoto,
                    Theme.key_chat_mediaLoaderPhotoSelected,
                    Theme.key_chat_mediaLoaderPhotoIcon,
                    Theme.key_chat_mediaLoaderPhotoIconSelected
                )
                current.setProgressColor(root.getThemedColor(Theme.key_chat_mediaProgress))
            } else {
                current.setColorKeys(
                    if (root.isOut()) Theme.key_chat_outLoader else Theme.key_chat_inLoader,
                    if (root.isOut()) Theme.key_chat_outLoaderSelected else Theme.key_chat_inLoaderSelected,
                    if (root.isOut()) Theme.key_chat_outMediaIcon else Theme.key_chat_inMediaIcon,
                    if (root.isOut()) Theme.key_chat_outMediaIconSelected else Theme.key_chat_inMediaIconSelected
                )
                current.setProgressColor(root.getThemedColor(if (root.isOut()) Theme.key_chat_outFileProgress else Theme.key_chat_inFileProgress))
            }
            val fileName = FileLoader.getAttachFileName(document)
            val attachedPath = path()
            // Once the file is on disk the observer is removed, so no more progress callbacks
            // arrive for a finished file.
            if (attachedPath != null && attachedPath.exists()) {
                DownloadController.getInstance(root.currentAccount).removeLoadingFileObserver(this)
                buttonState = 0
                current.setIcon(if (hasPreview) 4 else 5, false, animated)
            } else if (!fileName.isNullOrEmpty()) {
                // The observer is registered in both not-on-disk states, so a download started
                // elsewhere still updates this block.
                DownloadController.getInstance(root.currentAccount).addLoadingFileObserver(fileName, null, this)
                if (FileLoader.getInstance(root.currentAccount).isLoadingFile(fileName)) {
                    buttonState = 2
                    // A missing progress value is shown as 0.
                    current.setProgress(ImageLoader.getInstance().getFileProgress(fileName) ?: 0f, animated)
                    current.setIcon(3, true, animated)
                } else {
                    buttonState = 1
                    current.setProgress(0f, animated)
                    current.setIcon(2, false, animated)
                }
            } else {
                // With no file name, buttonState keeps its previous value and only the icon
                // changes.
                current.setIcon(4, false, animated)
            }
            view?.invalidate()
        }
        /**
         * State 0 opens the file, 1 starts the download, 2 cancels it. The state and icon change
         * at once, without waiting for a loader callback.
         */
        private fun press() {
            val current = document
            if (buttonState == 0) {
                val activity = findActivity(view?.context)
                val path = path()
                // Opening needs a hosting Activity. A view without one makes the tap do nothing.
                if (activity != null && path != null && current != null) {
                    AndroidUtilities.openForView(
                        path.absolutePath,
                        FileLoader.getDocumentFileName(current),
                        current.mime_type,
                        activity,
                        root.resourcesProvider,
                        false
                    )
                }
            } else if (buttonState == 1 && current != null) {
                FileLoader.getInstance(root.currentAccount).loadFile(current, root.messageObject, 1, 1)
                buttonState = 2
                radialProgress.setIcon(3, true, true)
            } else if (buttonState == 2 && current != null) {
                FileLoader.getInstance(root.currentAccount).cancelLoadFile(current)
                buttonState = 1
                radialProgress.setIcon(2, false, true)
            }
            view?.invalidate()
        }
        override fun onDraw(canvas: Canvas) {
            if (document == null) {
                return
            }
            // Layouts are built against the width at that time. Rebuild whenever the root's min
            // width or padding has changed since then.
            if (layoutWidth != getLayoutWidth()) {
                rebuildLayouts()
            }
            val title = titleLayout ?: return
            sizeLayout ?: return
            canvas.save()
            // Shift left by the root's side padding so that previewX, which already includes
            // padLeft, lands dp(10) from the block's edge. The touch handler adds padLeft back to
            // stay in the same space.
            canvas.translate((-root.padLeft).toFloat(), 0f)
            if (hasPreview && !previewImage.draw(canvas)) {
                previewBackgroundPaint.color = root.getThemedColor(if (root.isOut()) Theme.key_chat_outFileBackground else Theme.key_chat_inFileBackground)
                canvas.drawRoundRect(previewX.toFloat(), AndroidUtilities.dp(10).toFloat(), (previewX + AndroidUtilities.dp(86)).toFloat(), AndroidUtilities.dp(96).toFloat(), AndroidUtilities.dp(6).toFloat(), AndroidUtilities.dp(6).toFloat(), previewBackgroundPaint)
            }
            radialProgress.draw(canvas)
            titlePaint.color = root.getThemedColor(if (root.isOut()) Theme.key_chat_outFileNameText else Theme.key_chat_inFileNameText)
            sizePaint.color = root.getThemedColor(if (root.isOut()) Theme.key_chat_outTimeText else Theme.key_chat_inTimeText)
            val textX = if (hasPreview) previewX + AndroidUtilities.dp(97) else buttonX + buttonSize + buttonTextSpacing
            val firstY = AndroidUtilities.dp(11)
            val secondY = firstY + title.height + AndroidUtilities.dp(2)
            canvas.save()
            canvas.translate(textX.toFloat(), firstY.toFloat())
            title.draw(canvas)
            canvas.restore()
            canvas.save()
            canvas.translate(textX.toFloat(), secondY.toFloat())
            sizeLayout!!.draw(canvas)
            canvas.restore()
            val options = if (canShowOptions()) {
                if (root.isOut()) root.getThemedDrawable("drawableMsgOutMenu") else Theme.chat_msgInMenuDrawable
            } else {
                null
            }
            if (options != null) {
                val optionsX = getMenuX()
                val optionsY = AndroidUtilities.dp(7)
                options.setBounds(optionsX, optionsY, optionsX + options.intrinsicWidth, optionsY + options.intrinsicHeight)
                options.draw(canvas)
                // The hit area is dp(8) wider than the icon on each side and covers the top dp(54)
                // of the block, so the small icon is easy to tap.
                optionsHit.set(
                    (optionsX - AndroidUtilities.dp(8)).toFloat(),
                    0f,
                    (optionsX + options.intrinsicWidth + AndroidUtilities.dp(8)).toFloat(),
                    AndroidUtilities.dp(54).toFloat()
                )
            } else {
                optionsHit.setEmpty()
            }
            canvas.restore()
        }
        override fun onTouchEvent(e: MotionEvent): Boolean {
            // Bring the touch into the same shifted space used for drawing, so it can be checked
            // against optionsHit, previewX and buttonX directly.
            val localX = e.x + root.padLeft
            val localY = e.y
            val optionsTouched = optionsHit.contains(localX, localY)
            // Options are checked before the main button. A touch that starts on the icon never
            // triggers a download or open.
            if (e.actionMasked == MotionEvent.ACTION_DOWN && optionsTouched) {
                optionsPressed = true
                return true
            }
            if (optionsPressed) {
                // Sliding off the icon drops the press, but the event is still consumed.
                if (e.actionMasked == MotionEvent.ACTION_MOVE && !optionsTouched) {
                    optionsPressed = false
                    return true
                }
                if (e.actionMasked == MotionEvent.ACTION_UP || e.actionMasked == MotionEvent.ACTION_CANCEL) {
                    val clicked = e.actionMasked == MotionEvent.ACTION_UP && optionsTouched
                    optionsPressed = false
                    if (clicked) {
                        val currentDocument = document
                        val currentCell = root.cell
                        val delegate = root.delegate
                        // Conditions are checked again on release, because the cell or delegate
                        // may have changed during the gesture.
                        if (currentDocument != null && canShowOptions() && currentCell != null && delegate != null) {
                            view?.playSoundEffect(SoundEffectConstants.CLICK)
                            delegate.didPressRichDocumentOptions(
                                currentCell,
                                currentDocument,
                                (currentCell.textX + padding.left - root.padLeft + getMenuX()).toFloat(),
                                (currentCell.textY + currY + padding.top + AndroidUtilities.dp(7)).toFloat()
                            )
                        }
                    }
                    return true
                }
            }
            val startX = if (hasPreview) previewX else buttonX
            // The tap area runs from the button or preview to dp(12) short of the layout width, so
            // tapping the title also counts.
            val buttonTouched = localX >= startX && localX <= layoutWidth - AndroidUtilities.dp(12) &&
                localY >= AndroidUtilities.dp(10) &&
                localY <= AndroidUtilities.dp(if (hasPreview) 96 else 53)
            if (e.actionMasked == MotionEvent.ACTION_DOWN && buttonTouched) {
                pressed = true
                return true
            }
            if (e.actionMasked == MotionEvent.ACTION_UP && pressed) {
                pressed = false
                if (buttonTouched) {
                    view?.playSoundEffect(SoundEffectConstants.CLICK)
                    press()
                }
                return true
            }
            if (e.actionMasked == MotionEvent.ACTION_CANCEL) {
                pressed = false
            }
            // Keep consuming events while pressed, so the gesture stays with this block until it
            // ends.
            return pressed
        }
        private fun canShowOptions(): Boolean {
            val currentCell = root.cell
            val delegate = root.delegate
            // Options need an attached cell and delegate, and the delegate must allow saving for
            // this cell.
            return document != null && currentCell != null && delegate != null && delegate.canSaveRichDocument(currentCell)
        }
        private fun getMenuX(): Int = layoutWidth + padding.right - AndroidUtilities.dp(32)
        override fun onAttachedToWindow() {
            view?.let {
                radialProgress.setParent(it)
                previewImage.setParentView(it)
            }
            previewImage.onAttachedToWindow()
            // The file may have finished or started loading while detached, so the state is
            // refreshed on attach.
            updateButtonState(false)
        }
        companion object {
            // Walks the wrapper chain until the hosting Activity is found.
            private fun findActivity(context: Context?): Activity? {
                var current = context
                // Unwrap ContextWrapper layers until an Activity appears. A context that is not a
                // wrapper is returned only if it is itself an Activity. A null context gives null.
                while (current is ContextWrapper) {
                    if (current is Activity) {
                        return current
                    }
                    current = current.baseContext
                }
                return current as? Activity
            }
        
}
    
        /**
         * Unregisters from DownloadController so download callbacks stop reaching a detached
         * block.
         */
        override fun onDetachedFromWindow() {
            previewImage.onDetachedFromWindow()
            DownloadController.getInstance(root.currentAccount).removeLoadingFileObserver(this)
        }
        override fun getObserverTag(): Int {
            return observerTag
        }
        override fun onFailedDownload(fileName: String?, canceled: Boolean) {
            updateButtonState(true)
        }
        override fun onSuccessDownload(fileName: String?) {
            radialProgress.setProgress(1f, true)
            updateButtonState(true)
        }
        /**
         * A size of 0 or less reports 0 instead of dividing by zero. Progress 512 of 2048 gives
         * 0.25, and the value is clamped to at most 1.
         */
        override fun onProgressDownload(fileName: String?, progress: Long, size: Long) {
            radialProgress.setProgress(
                if (size > 0) Math.min(1f, progress.toFloat() / size) else 0f,
                true
            )
            // The button refresh is skipped while buttonState is 2, so repeated progress ticks in
            // that state don't redraw it.
            if (buttonState != 2) updateButtonState(true)
        }
        override fun onProgressUpload(fileName: String?, progress: Long, size: Long, isEncrypted: Boolean) {
        }
}

    /**
     * Shows a static map image for a pageBlockMap. Tapping it opens the point with a geo: intent.
     */
    open class RichMapBlock(
        root: RichMessageLayout,
        rect: Rect,
        width: Int,
        val block: TL_iv.pageBlockMap
    ) : RichBlock(root, rect, width) {

        val imageReceiver = ImageReceiver()
        private val imgWidth: Int
        private val imgHeight: Int
        private var currentMapProvider = 0
        private var redPinIcon: Drawable? = null
        private var photoPressed = false

        init {
            imageReceiver.setAllowLoadingOnAttachedOnly(true)
            // Keep the map's aspect ratio, capped at 55% of the larger screen side
            val w = if (block.w > 0) block.w else 100
            val h = if (block.h > 0) block.h else 100
            var scaledWidth = maxWidth
            var scaledHeight = (scaledWidth.toFloat() / Math.max(1, w) * h).toInt()
            val displaySize = AndroidUtilities.displaySize
            val maxHeight = (Math.max(displaySize.x, displaySize.y) * 0.55f).toInt()
            if (scaledHeight > maxHeight) {
                scaledWidth = (maxHeight.toFloat() / Math.max(1, h) * w).toInt()
                scaledHeight = maxHeight
            }
            imgWidth = scaledWidth
            imgHeight = scaledHeight
            imageReceiver.setImageCoords(0f, 0f, imgWidth.toFloat(), imgHeight.toFloat())
            applyImage()
        }

        private fun applyImage() {
            // Without geo no image is requested, and only the background and centred placeholder
            // get drawn.
            val geo = block.geo ?: return
            val currentAccount = root.currentAccount
            currentMapProvider = MessagesController.getInstance(currentAccount).mapProvider
            val density = AndroidUtilities.density
            val wDp = (imgWidth / density).toInt()
            val hDp = (imgHeight / density).toInt()
            val zoom = if (block.zoom > 0) block.zoom else 15
            if (currentMapProvider == 2) {
                val web = WebFile.createWithGeoPoint(
                    geo, wDp, hDp, zoom,
                    min(2, Math.ceil(density.toDouble()).toInt())
                )
                imageReceiver.setImage(
                    ImageLocation.getForWebFile(web), null,
                    null, null, root.messageObject, 0
                )
            } else {
                val url = AndroidUtilities.formapMapUrl(
                    currentAccount, geo.lat, geo._long, wDp, hDp,
                    true, zoom, -1
                )
                imageReceiver.setImage(url, null, null, null, 0L)
            }
        }

        override fun onDraw(canvas: Canvas) {
            // One Paint is shared by every map block. Its colour is set again on every draw
            // because blocks may use different themes.
            if (mapBgPaint == null) {
                mapBgPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            }
            mapBgPaint!!.color = root.getThemedColor(Theme.key_chat_inLocationBackground)

            // Outside a quote, the background and image reach into the layout's side paddings.
            // Inside a quote they stay within imgWidth.
            val lpl = if (isInQuote()) 0 else root.padLeft
            val lpr = if (isInQuote()) 0 else root.padRight

            canvas.drawRect(
                -lpl.toFloat(), 0f,
                (imgWidth + lpr).toFloat(), imgHeight.toFloat(), mapBgPaint!!
            )

            // The placeholder is drawn first, centred, so the map image covers it once loaded.
            val placeholder = Theme.chat_locationDrawable[if (root.isOut()) 1 else 0]
            if (placeholder != null) {
                val pw = placeholder.intrinsicWidth
                val ph = placeholder.intrinsicHeight
                val px = (imgWidth - pw) / 2
                val py = (imgHeight - ph) / 2
                placeholder.setBounds(px, py, px + pw, py + ph)
                placeholder.draw(canvas)
            }

            // These coordinates replace the ones set in init, widening the image by both side
            // paddings.
            imageReceiver.setImageCoords(
                -lpl.toFloat(), 0f,
                (imgWidth + lpl + lpr).toFloat(), imgHeight.toFloat()
            )
            imageReceiver.draw(canvas)

            // The pin is drawn only for provider 2 and only after the real image, not the thumb,
            // is set. Its bottom sits at the vertical centre, so the tip marks the point, and its
            // alpha follows the image fade-in.
            if (currentMapProvider == 2 && imageReceiver.hasNotThumb()) {
                val v = view
                if (redPinIcon == null && v != null) {
                    redPinIcon = ContextCompat.getDrawable(v.context, R.drawable.map_pin)?.mutate()
                }
                if (redPinIcon != null) {
                    val size = (redPinIcon!!.intrinsicWidth * 0.8f).toInt()
                    val sizeH = (redPinIcon!!.intrinsicHeight * 0.8f).toInt()
                    val rectX = (imgWidth - size) / 2
                    val rectY = imgHeight / 2 - sizeH
                    redPinIcon!!.alpha = (255f * imageReceiver.currentAlpha).toInt()
                    redPinIcon!!.setBounds(rectX, rectY, rectX + size, rectY + sizeH)
                    redPinIcon!!.draw(canvas)
                }
            }
        }

        override fun getHeight(): Int = padding.top + imgHeight + padding.bottom

        override fun getMinWidth(): Int = padding.left + imgWidth + padding.right

        override fun getLastLineWidth(): Int = getMinWidth()

        override fun onTouchEvent(event: MotionEvent): Boolean {
            val action = event.actionMasked
            val x = event.x - padding.left
            val y = event.y - padding.top
            // Hit-testing uses the unpadded image box, not the widened draw area.
            val inside = x >= 0 && x <= imgWidth && y >= 0 && y <= imgHeight
            when (action) {
                // A down outside the image is declined, so the gesture goes elsewhere.
                MotionEvent.ACTION_DOWN -> {
                    if (inside) {
                        photoPressed = true
                        return true
                    }
                    return false
                }
                MotionEvent.ACTION_UP -> {
                    if (photoPressed) {
                        photoPressed = false
                        val geo = block.geo
                        val v = view
                        // The map opens only if the finger is lifted still inside the image.
                        if (inside && geo != null && v != null) {
                            v.playSoundEffect(android.view.SoundEffectConstants.CLICK)
                            try {
                                val lat = geo.lat
                                val lon = geo._long
                                val uri = Uri.parse("geo:$lat,$lon?q=$lat,$lon")
                                // startActivity throws when no app handles geo: URIs. That
                                // exception is logged instead of crashing.
                                v.context.startActivity(Intent(Intent.ACTION_VIEW, uri))
                            } catch (e: Exception) {
                                FileLog.e(e)
                            }
                            return true
                        }
                    }
                }
                MotionEvent.ACTION_CANCEL -> photoPressed = false
            }
            // Keeps claiming the gesture while a press is in progress. After an up or cancel this
            // is false.
            return photoPressed
        }

        override fun onAttachedToWindow() {
            imageReceiver.setParentView(view)
            imageReceiver.onAttachedToWindow()
        }

        override fun onDetachedFromWindow() {
            imageReceiver.onDetachedFromWindow()
        }
        companion object {
            private var mapBgPaint: Paint? = null
        }
    }

    /**
     * Renders a LaTeX source as a bitmap. If the bitmap is wider than the viewport, it can be
     * dragged or flung horizontally.
     */
    open class RichMathBlock(
        root: RichMessageLayout,
        rect: Rect,
        width: Int,
        private val block: TL_iv.pageBlockMath?
    ) : RichBlock(root, rect, width) {

        private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        private var bitmap: Bitmap? = null
        private var contentW = 0
        private var contentH = 0
        private val viewportWidth: Int = maxWidth
        private val contentWidth: Int
        private val maxScrollX: Int

        init {
            val latex = if (block != null && !TextUtils.isEmpty(block.source))
                Latex.render(block.source, dp(root.fontSize + 4), false)
            else null
            if (latex != null) {
                bitmap = latex.bitmap
                contentW = latex.width
                contentH = latex.height
            }
            contentWidth = contentW + 2 * dp(0)
            // maxScrollX is 0 when the formula fits, which turns off scrolling. For example,
            // content 900 and viewport 600 allow scrolling up to 300.
            maxScrollX = maxOf(0, contentWidth - viewportWidth)
        }

        private var scrollX = 0
        private var dragging = false
        private var downX = 0f
        private var downScrollX = 0
        private var touchSlop = 0
        private var minFlingVelocity = 0
        private var maxFlingVelocity = 0
        private var velocityTracker: android.view.VelocityTracker? = null
        private var scroller: android.widget.OverScroller? = null
        /**
         * Keeps stepping the fling each animation frame until the scroller finishes. Stops early
         * if the view is gone, and clamps to the scroll range.
         */
        private val flingTick = object : Runnable {
            override fun run() {
                val s = scroller
                val v = view
                if (s == null || v == null || !s.computeScrollOffset()) return
                val nx = s.currX.coerceIn(0, maxScrollX)
                if (nx != scrollX) { scrollX = nx; v.invalidate() }
                if (!s.isFinished) v.postOnAnimation(this)
            }
        }

        override fun appendAccessibilityText(sb: SpannableStringBuilder) {
            val src = block?.source
            if (src != null && !TextUtils.isEmpty(src)) sb.append(src)
        }

        override fun onDraw(canvas: Canvas) {
            val bmp = bitmap ?: return
            paint.color = root.getThemedColor(
                if (root.isOut()) Theme.key_chat_messageTextOut else Theme.key_chat_messageTextIn
            )
            val dy = dp(8)
            val totalH = contentH + dy * 2
            // Scrollable formulas are drawn into a layer so the edge fades can blend with the
            // bitmap. The inner save is undone before the fades so they stay in unscrolled
            // coordinates. The final restore closes either the layer or the centred branch's save.
            if (maxScrollX > 0) {
                canvas.saveLayerAlpha(
                    (-root.padLeft).toFloat(), 0f,
                    (root.minWidth + root.padRight - padding.left - padding.right).toFloat(),
                    totalH.toFloat(), 0xFF, Canvas.ALL_SAVE_FLAG
                )
                canvas.save()
                canvas.translate((dp(0) - scrollX).toFloat(), dp(8).toFloat())
            } else {
                // A formula that fits is centred within the layout width, offset by the block's
                // left padding.
                val centerX = root.minWidth / 2f - padding.left - contentW / 2f
                canvas.save()
                canvas.translate(centerX, dp(8).toFloat())
            }
            canvas.drawBitmap(bmp, 0f, 0f, paint)
            if (maxScrollX > 0) {
                canvas.restore()
                // Fade both edges of the scrollable formula
                val r = AndroidUtilities.rectTmp
                r.set(-root.padLeft.toFloat(), 0f, (-root.padLeft + dp(12)).toFloat(), totalH.toFloat())
                root.clip.draw(canvas, r, 0, 1f)
                val rightX = root.minWidth + root.padRight - padding.left - padding.right
                r.set((rightX - dp(12)).toFloat(), 0f, rightX.toFloat(), totalH.toFloat())
                root.clip.draw(canvas, r, 2, 1f)
            }
            canvas.restore()
        }

        /**
         * Adds 8dp above and below the formula, matching the translate in onDraw.
         */
        override fun getHeight(): Int = padding.top + contentH + 2 * dp(8) + padding.bottom

        override fun getMinWidth(): Int = padding.left + min(viewportWidth, contentWidth) + padding.right

        override fun getLastLineWidth(): Int = getMinWidth()

        /**
         * Configuration is loaded lazily because view can be null at construction. touchSlop 0
         * means it hasn't been loaded yet.
         */
        private fun ensureTouchConfig() {
            val v = view
            if (touchSlop == 0 && v != null) {
                val vc = ViewConfiguration.get(v.context)
                touchSlop = vc.scaledTouchSlop
                minFlingVelocity = vc.scaledMinimumFlingVelocity
                maxFlingVelocity = vc.scaledMaximumFlingVelocity
            }
            if (scroller == null && v != null) scroller = OverScroller(v.context)
        }

        override fun onTouchEvent(event: MotionEvent): Boolean {
            // Gestures are declined when there is nothing to scroll, so the parent handles them.
            if (maxScrollX <= 0) return false
            val action = event.actionMasked
            when (action) {
                MotionEvent.ACTION_DOWN -> {
                    ensureTouchConfig()
                    // A new touch stops any running fling at its current position.
                    scroller?.let { if (!it.isFinished) it.forceFinished(true) }
                    downX = event.x
                    downScrollX = scrollX
                    dragging = false
                    var vt = velocityTracker
                    if (vt == null) { vt = VelocityTracker.obtain(); velocityTracker = vt } else vt.clear()
                    vt.addMovement(event)
                    return true
                }
                MotionEvent.ACTION_MOVE -> {
                    velocityTracker?.addMovement(event)
                    val dx = event.x - downX
                    // Dragging starts only past the touch slop, and then the parent is told not to
                    // intercept.
                    if (!dragging && Math.abs(dx) > touchSlop) {
                        dragging = true
                        requestDisallowParentIntercept(true)
                    }
                    if (dragging) {
                        // Offset is measured from the down point. For example, with downScrollX
                        // 100, a finger moved 40px right gives 60.
                        val nx = (downScrollX - dx).toInt().coerceIn(0, maxScrollX)
                        if (nx != scrollX) {
                            scrollX = nx
                            view?.invalidate()
                        }
                        return true
                    }
                    return false
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    val wasDragging = dragging
                    dragging = false
                    if (wasDragging) {
                        requestDisallowParentIntercept(false)
                        val vt = velocityTracker
                        val s = scroller
                        val v = view
                        // Only an up flings, never a cancel. Velocity is in px per second, capped
                        // at maxFlingVelocity. It is negated because the content moves opposite to
                        // the finger.
                        if (action == MotionEvent.ACTION_UP && vt != null && s != null && v != null) {
                            vt.addMovement(event)
                            vt.computeCurrentVelocity(1000, maxFlingVelocity.toFloat())
                            val vx = -vt.xVelocity
                            if (Math.abs(vx) > minFlingVelocity) {
                                s.fling(scrollX, 0, vx.toInt(), 0, 0, maxScrollX, 0, 0)
                                v.postOnAnimation(flingTick)
                            }
                        }
                    }
                    velocityTracker?.recycle()
                    velocityTracker = null
                    // An up is consumed even without a drag, but a cancel is consumed only if a
                    // drag was in progress.
                    return wasDragging || action == MotionEvent.ACTION_UP
                }
            }
            return false
        }

        /**
         * Counts a running fling as dragging too.
         */
        override fun isHorizontallyDragging(): Boolean {
            val s = scroller
            return dragging || (s != null && !s.isFinished)
        }
    }

    /**
     * Base for image-like blocks. Subclasses set imgWidth and imgHeight and then call
     * finishLayout.
     */
    abstract class RichMediaBlock(
        root: RichMessageLayout,
        rect: Rect,
        width: Int,
        val first: Boolean
    ) : RichBlock(root, rect, width),
        DownloadController.FileDownloadProgressListener {
        protected var imgWidth = 0
        protected var imgHeight = 0
        val imageReceiver = ImageReceiver()
        val blurImageReceiver = ImageReceiver()
        private var photoPressed = false
        private var buttonPressed = false
        private var blurSource: Bitmap? = null
        private var buttonState = -1
        private val buttonSize = dp(48)
        private var radialProgress: RadialProgress2? = null
        private var buttonX = 0
        private var buttonY = 0
        private val clipPath = Path()
        private val spoilerReveal = SpoilerReveal()
        private var autoDownload = false
        private val observerTag =
            DownloadController.getInstance(root.currentAccount).generateObserverTag()
        protected var mediaForced = false
            private set
        init {
            imageReceiver.setAllowLoadingOnAttachedOnly(true)
            blurImageReceiver.setAllowLoadingOnAttachedOnly(true)
            imageReceiver.setDelegate(object : ImageReceiver.ImageReceiverDelegate {
                override fun didSetImage(
                    imageReceiver: ImageReceiver,
                    set: Boolean,
                    thumb: Boolean,
                    memCache: Boolean
                ) {
                }

                // The button state is refreshed once an animation is ready.
                override fun onAnimationReady(imageReceiver: ImageReceiver) {
                    updateButtonState(true)
                }
            })
        }
        /**
         * Depends on imgWidth and imgHeight already being set, because the button is centred on
         * the image from them.
         */
        protected open fun finishLayout() {
            imageReceiver.setImageCoords(0f, 0f, imgWidth.toFloat(), imgHeight.toFloat())
            buttonX = (imgWidth - buttonSize) / 2
            buttonY = (imgHeight - buttonSize) / 2
            autoDownload = computeAutoDownload()
            // The full image loads if auto-download allows it or the file already exists.
            applyImage(autoDownload || fileExists())
        }
        protected open fun computeAutoDownload(): Boolean =
            (DownloadController.getInstance(root.currentAccount).currentDownloadMask
                    and 1) != 0
        private fun availWidth(): Int {
            return root.minWidth - padding.left - padding.right
        }
        /**
         * Centres the image when there is spare width. For example, 600 available and 400 wide
         * gives 100.
         */
        protected open fun getImageLeft(): Int = if (availWidth() > imgWidth) (availWidth() - imgWidth) / 2 else 0

        private fun prepareBlurImage() {
            // Once the blur exists and the image is animated, keep the current blur instead of
            // re-blurring every new frame bitmap.
            if (blurImageReceiver.bitmap != null && imageReceiver.animation != null) return
            val bmp = imageReceiver.bitmap ?: return
            if (bmp.isRecycled) return
            // Re-blur only when the source bitmap changed or the blur receiver lost its bitmap,
            // because stack-blurring on every draw is costly.
            if (bmp !== blurSource || blurImageReceiver.bitmap == null) {
                blurSource = bmp
                blurImageReceiver.setImageBitmap(Utilities.stackBlurBitmapMax(bmp, false))
                // One filter is built on first use and shared by every media block: brightness
                // times 0.9 and saturation times 0.6, which dims the blurred fill.
                var filter = fancyBlurFilter
                if (filter == null) {
                    val cmFilter = ColorMatrix()
                    AndroidUtilities.multiplyBrightnessColorMatrix(cmFilter, 0.9f)
                    AndroidUtilities.adjustSaturationColorMatrix(cmFilter, 0.6f)
                    filter = ColorMatrixColorFilter(cmFilter)
                    fancyBlurFilter = filter
                }
                blurImageReceiver.setColorFilter(filter)
            }
        }

        override fun onDraw(canvas: Canvas) {
            var paint = mediaBgPaint
            if (paint == null) {
                paint = Paint(Paint.ANTI_ALIAS_FLAG)
                paint.color = 0x0F000000
                mediaBgPaint = paint
            }
            // Content width inside this block's own padding.
            val availw = root.minWidth - padding.left - padding.right
            val quote = isInQuote()
            // Outside a quote, extend the background and blur into the bubble padding, less dp(2) on each side.
            val expandX = if (quote) 0 else root.padLeft - AndroidUtilities.dp(2)
            val expandR = if (quote) 0 else root.padRight - AndroidUtilities.dp(2)
            // When there is room beyond the image width, the image is aspect-fit and the blurred
            // copy fills the sides. Otherwise the image itself stretches across the expanded
            // width.
            val fillWidth = availWidth() > imgWidth
            if (quote) {
                // In a quote, round the image's own corners.
                canvas.save()
                clipPath.rewind()
                clipPath.addRoundRect(0f, 0f, availw.toFloat(), imgHeight.toFloat(),
                    AndroidUtilities.dp(8).toFloat(), AndroidUtilities.dp(8).toFloat(), Path.Direction.CW)
                canvas.clipPath(clipPath)
            }
            // Drawn beneath the image and spanning the expanded width.
            if (!imageReceiver.hasBitmapImage() || imageReceiver.currentAlpha != 1f) {
                // Placeholder background while the image is missing or still fading in.
                canvas.drawRect((-expandX).toFloat(), 0f, (availw + expandR).toFloat(), imgHeight.toFloat(), paint)
            }
            if (fillWidth) {
                prepareBlurImage()
                updateRoundRadius(blurImageReceiver, false)
                // The image gets square corners here because the blurred fill behind it carries
                // the rounding.
                updateRoundRadius(imageReceiver, true)
                if (blurImageReceiver.bitmap != null) {
                    // The blur spans the full expanded width, bubble padding included.
                    blurImageReceiver.setImageCoords(-expandX.toFloat(), 0f, (expandX + availw + expandR).toFloat(), imgHeight.toFloat())
                    blurImageReceiver.alpha = imageReceiver.currentAlpha
                    blurImageReceiver.draw(canvas)
                }
                imageReceiver.setAspectFit(true)
                imageReceiver.setImageCoords(0f, 0f, availWidth().toFloat(), imgHeight.toFloat())
            } else {
                updateRoundRadius(imageReceiver, false)
                imageReceiver.setAspectFit(false)
                imageReceiver.setImageCoords(-expandX.toFloat(), 0f, (expandX + availw + expandR).toFloat(), imgHeight.toFloat())
            }
            imageReceiver.draw(canvas)
            val progress = radialProgress
            // While a spoiler is still hidden it takes the place of the download or play button.
            if (isSpoiler() && !spoilerReveal.fullyRevealed()) {
                drawMediaSpoiler(canvas)
            } else if (progress != null && buttonState != -1) {
                // buttonX and buttonY are image-relative, so the image left offset is added here.
                val left = getImageLeft()
                progress.setProgressRect(left + buttonX, buttonY, left + buttonX + buttonSize, buttonY + buttonSize)
                progress.draw(canvas)
            }
            // Balances the save made for the quote clip.
            if (quote) canvas.restore()
        }

        private fun updateRoundRadius(receiver: ImageReceiver, noRadius: Boolean) {
            if (noRadius) {
                receiver.setRoundRadius(0)
                return
            }
            // Top corners follow the bubble radius where the bubble has them; the rest get a small radius.
            val bubbleRadius = SharedConfig.bubbleRadius
            // For example, a bubble radius of 17 gives dp(15), and smallR is then dp(3).
            val r = if (bubbleRadius > 2) AndroidUtilities.dp(bubbleRadius - 2)
                    else AndroidUtilities.dp(bubbleRadius)
            val smallR = minOf(AndroidUtilities.dp(3), r)
            // The top-left corner is rounded only for the first block with no name header above
            // it, and never on an incoming message pinned to the one above.
            val tl1: Int = if (first && !root.hasNameOffset() && (root.isOut() || !root.isPinnedTop())) r else smallR
            val tr1: Int = if (first && !(root.isOut() && root.isPinnedTop())) r else smallR
            receiver.setRoundRadius(tl1, tr1, smallR, smallR)
        }

        /** Start the spoiler reveal from the centre of the image. */
        private fun startSpoilerReveal() {
            val w = imageReceiver.imageWidth
            val h = imageReceiver.imageHeight
            spoilerReveal.start(view, imageReceiver.imageX + w / 2f, imageReceiver.imageY + h / 2f, w, h)
        }

        /** Blur the image and overlay the animated spoiler dots, clipped around the reveal point. */
        private fun drawMediaSpoiler(canvas: Canvas) {
            if (spoilerReveal.fullyRevealed()) return
            prepareBlurImage()
            val sx = imageReceiver.imageX
            val sy = imageReceiver.imageY
            val sw = imageReceiver.imageWidth
            val sh = imageReceiver.imageHeight
            // Returns before canvas.save(), so an empty image never leaves an unbalanced save.
            if (sw <= 0f || sh <= 0f) return
            canvas.save()
            canvas.clipRect(sx, sy, sx + sw, sy + sh)
            // Excludes the area already revealed, so the blur and the dots cover only the
            // still-hidden part.
            spoilerReveal.clipOut(canvas)
            if (blurImageReceiver.bitmap != null) {
                updateRoundRadius(blurImageReceiver, false)
                blurImageReceiver.setImageCoords(sx, sy, sw, sh)
                blurImageReceiver.alpha = imageReceiver.currentAlpha
                blurImageReceiver.draw(canvas)
            }
            val effect = root.getMediaSpoilerEffect()
            if (effect != null) {
                // Translate only after the blur is drawn, because the blur uses absolute
                // coordinates while the effect draws from the image origin.
                canvas.translate(sx, sy)
                effect.draw(canvas, view, Math.round(sw), Math.round(sh), imageReceiver.currentAlpha)
            }
            canvas.restore()
            // Redraws on every frame while hidden, which keeps the spoiler dots animating.
            view?.invalidate()
        }

        override fun getHeight(): Int = padding.top + imgHeight + padding.bottom
        override fun getMinWidth(): Int = padding.left + imgWidth + padding.right
        override fun getLastLineWidth(): Int = getMinWidth()

        protected abstract fun getFileName(): String?
        protected abstract fun fileExists(): Boolean
        protected abstract fun applyImage(forceCrossfade: Boolean)
        abstract fun getBlock(): TL_iv.PageBlock

        /** Open the article media viewer for this block. */
        private fun openArticlePhoto(): Boolean {
            // Returns true whenever a delegate exists, even if there is no cell to open from.
            val d = root.delegate ?: return false
            (root.cell?.let { d.openArticlePhoto(it, getBlock()) })
            return true
        }

        override fun onTouchEvent(event: MotionEvent): Boolean {
            val action = event.actionMasked
            // Convert to image-local coordinates, the same space as buttonX and buttonY.
            val x = event.x - padding.left - getImageLeft()
            val y = event.y - padding.top
            val inside = x >= 0 && x <= imgWidth && y >= 0 && y <= imgHeight
            val insideButton = buttonState != -1 && x >= buttonX && x <= buttonX + buttonSize && y >= buttonY && y <= buttonY + buttonSize
            if (action == MotionEvent.ACTION_DOWN) {
                if (!inside) return false
                // In the download and GIF states the whole image acts as the button, not just the
                // button circle.
                if (insideButton || buttonState == 0 || buttonState == 2) {
                    buttonPressed = true
                    view?.invalidate()
                    return true
                }
                photoPressed = true
                return true
            }
            if (action == MotionEvent.ACTION_UP) {
                // A pressed button fires on release even if the finger has left it, because
                // "inside" is not checked here.
                if (buttonPressed) {
                    buttonPressed = false
                    view?.playSoundEffect(SoundEffectConstants.CLICK)
                    view?.invalidate()
                    didPressButton(true)
                    return true
                }
                if (photoPressed) {
                    photoPressed = false
                    if (inside) {
                        view?.playSoundEffect(SoundEffectConstants.CLICK)
                        // The first tap on a hidden spoiler starts the reveal. A tap while it is
                        // revealing, or after it is revealed, opens the viewer.
                        if (isSpoiler() && !spoilerReveal.isRevealing()) {
                            startSpoilerReveal()
                        } else {
                            openArticlePhoto()
                        }
                        return true
                    }
                }
                return false
            }
            if (action == MotionEvent.ACTION_CANCEL) {
                photoPressed = false
                buttonPressed = false
                return false
            }
            // Keeps receiving move events only while a press that began in this block is active.
            return photoPressed || buttonPressed
        }

        override fun getBlockAccessibilityElementCount(): Int = 1

        override fun getBlockAccessibilityElementText(index: Int): CharSequence? {
            val base = LocaleController.getString(if (isRealVideo()) R.string.AttachVideo else R.string.AttachPhoto)
            return if (isSpoiler() && !spoilerReveal.fullyRevealed())
                TextUtils.concat(base, ", ", LocaleController.getString(R.string.Spoiler)) else base
        }

        override fun getBlockAccessibilityElementBounds(index: Int, rect: Rect) {
            val left = padding.left + getImageLeft()
            // currY is this block's top within the layout.
            val top = currY.toInt() + padding.top
            rect.set(left, top, left + imgWidth, top + imgHeight)
        }

        override fun onBlockAccessibilityElementClick(index: Int, view: View): Boolean =
            if (isSpoiler() && !spoilerReveal.isRevealing()) {
                startSpoilerReveal()
                true
            } else {
                openArticlePhoto()
            }

        private fun didPressButton(animated: Boolean) {
            when (buttonState) {
                // Progress is reset before the image is applied, so the bar starts from empty.
                0 -> { // tapped download: fetch it even without auto-download
                    mediaForced = true
                    radialProgress?.setProgress(0f, animated)
                    applyImage(true)
                    buttonState = 1
                    radialProgress?.setIcon(3, true, animated)
                    view?.invalidate()
                }
                1 -> { // cancel loading
                    mediaForced = false
                    imageReceiver.cancelLoadImage()
                    buttonState = 0
                    radialProgress?.setIcon(2, false, animated)
                    view?.invalidate()
                }
                2 -> { // gif: start playback, then hide the GIF badge
                    mediaForced = true
                    imageReceiver.setAllowStartAnimation(true)
                    applyImage(true)
                    imageReceiver.startAnimation()
                    buttonState = -1
                    radialProgress?.setIcon(4, false, animated)
                    view?.invalidate()
                }
                3 -> { // a real video: open it in the viewer
                    openArticlePhoto()
                }
            }
        }

        fun updateButtonState(animated: Boolean) {
            ensureProgress()
            val fileName = getFileName()
            // Without a file name there is nothing to load, so no button is shown.
            if (fileName.isNullOrEmpty()) {
                buttonState = -1
                radialProgress?.setIcon(4, false, false)
                return
            }
            // Only a ready file, or animated content that already has frames, counts as available.
            val animation = imageReceiver.animation
            val isAnimation = animation != null && (animation.hasBitmap() || imageReceiver.isAnimationRunning())
            // Read as fileExists() || (isAnimatedContent() && isAnimation).
            val gifAvailable = fileExists() || isAnimatedContent() && isAnimation

            if (!gifAvailable) {
                // Registers for progress callbacks so the button follows the download. It is
                // removed once the file is available, or on detach.
                DownloadController.getInstance(root.currentAccount).addLoadingFileObserver(fileName, null, this)
                var p = 0f
                // A manual button is shown only when nothing else is loading the file: no
                // auto-download, no earlier tap and no load in progress.
                if (!autoDownload && !mediaForced && !FileLoader.getInstance(root.currentAccount).isLoadingFile(fileName)) {
                    if (isRealVideo()) {
                        buttonState = 3
                        radialProgress?.setIcon(0, true, animated)
                    } else {
                        buttonState = 0
                        radialProgress?.setIcon(2, true, animated)
                    }
                } else {
                    buttonState = 1
                    // A missing progress value counts as 0.
                    p = ImageLoader.getInstance().getFileProgress(fileName) ?: 0f
                    radialProgress?.setIcon(3, true, animated)
                }
                radialProgress?.setProgress(p, false)
            } else {
                DownloadController.getInstance(root.currentAccount).removeLoadingFileObserver(this)
                if (isRealVideo() && !isAnimation) {
                    buttonState = 3
                    radialProgress?.setIcon(0, false, animated)
                } else if (isAnimatedContent() && !isAnimation && !allowAutoplay() && !mediaForced) {
                    buttonState = 2
                    radialProgress?.setIcon(8, false, animated)
                } else {
                    buttonState = -1
                    radialProgress?.setIcon(4, false, animated)
                }
            }
            view?.invalidate()
        }

        private fun ensureProgress() {
            val v = view
            val current = radialProgress
            if (current == null) {
                // Without a view no progress is created, so every radialProgress call stays a
                // no-op until a later update.
                if (v != null) {
                    val progress = RadialProgress2(v)
                    radialProgress = progress
                    progress.setProgressColor(Color.WHITE)
                    progress.setColors(0x66000000, 0x7f000000, Color.WHITE, 0xffd9d9d9.toInt())
                    progress.setProgressRect(buttonX, buttonY, buttonX + buttonSize, buttonY + buttonSize)
                }
            } else if (v != null) {
                // Rebinds the existing progress to the current view, in case the block moved to a
                // different view.
                current.setParent(v)
                current.setProgressRect(buttonX, buttonY, buttonX + buttonSize, buttonY + buttonSize)
            }
        }

        override fun onAttachedToWindow() {
            imageReceiver.setParentView(view)
            imageReceiver.onAttachedToWindow()
            blurImageReceiver.setParentView(view)
            blurImageReceiver.onAttachedToWindow()
            // Refresh the button once attached, when a view exists to host the progress.
            updateButtonState(false)
        }

        override fun onDetachedFromWindow() {
            imageReceiver.onDetachedFromWindow()
            blurImageReceiver.onDetachedFromWindow()
            // Clearing the source forces the blur to be regenerated on the next draw after
            // reattach.
            blurSource = null
            DownloadController.getInstance(root.currentAccount).removeLoadingFileObserver(this)
        }

        override fun getObserverTag(): Int = observerTag

        override fun onFailedDownload(fileName: String?, tryAgain: Boolean) {
            updateButtonState(false)
        }

        override fun onSuccessDownload(fileName: String?) {
            radialProgress?.setProgress(1f, true)
            // Animated content starts playing only once the image is applied again.
            if (isAnimatedContent() && (allowAutoplay() || mediaForced)) applyImage(true)
            updateButtonState(true)
        }

        override fun onProgressDownload(fileName: String?, downloadedSize: Long, totalSize: Long) {
            // An unknown total (0 or less) shows 0. For example, 512 of 2048 bytes gives 0.25, and
            // the value is capped at 1.
            radialProgress?.setProgress(minOf(1f, if (totalSize <= 0) 0f else downloadedSize.toFloat() / totalSize), true)
            // Progress can arrive while the button shows another state, for example when the load
            // started elsewhere. Switch to the loading state then.
            if (buttonState != 1) updateButtonState(true)
        }

        override fun onProgressUpload(fileName: String?, uploadedSize: Long, totalSize: Long, isEncrypted: Boolean) {}

        /** Whether this block is a real video that shows a play button. */
        protected open fun isRealVideo(): Boolean = false

        /** Whether the media is hidden behind a spoiler. */
        protected open fun isSpoiler(): Boolean = false

        /** Whether this block shows animated content. */
        protected open fun isAnimatedContent(): Boolean = false

        /** Whether animated content may start playing without a tap. */
        protected open fun allowAutoplay(): Boolean = true

        companion object {
            private var mediaBgPaint: Paint? = null
            private var fancyBlurFilter: ColorMatrixColorFilter? = null
        }
    
    }

    open class RichPhotoBlock(
        layout: RichMessageLayout,
        padding: Rect,
        top: Int,
        @JvmField val block: TL_iv.pageBlockPhoto,
        coverFlag: Boolean,
    ) : RichMediaBlock(layout, padding, top, coverFlag) {
        @JvmField val photo: TLRPC.Photo?
        @JvmField val sizeFull: TLRPC.PhotoSize? // closest to AndroidUtilities.getPhotoSize()
        @JvmField val strippedSize: TLRPC.PhotoSize?

        override fun getBlock(): TL_iv.PageBlock {
            return block
        }

        init {
            photo = layout.getPhoto(block.photo_id)
            sizeFull =
                if (photo != null) FileLoader.getClosestPhotoSizeWithSize(
                    photo.sizes,
                    AndroidUtilities.getPhotoSize()
                ) else null
            strippedSize = if (photo != null) FileLoader.getStrippedPhotoSize(photo.sizes) else null

            // With no resolvable size, the photo is laid out as a 100x100 square, so it comes out
            // square at full width.
            val w = sizeFull?.w ?: 100
            val h = sizeFull?.h ?: 100
            var width = maxWidth
            // Height follows the source aspect ratio at full width. For example, maxWidth 600 and
            // a 1280x720 size give 337. max(1, w) keeps a zero width from dividing by zero.
            var height = (width.toFloat() / max(1, w) * h).toInt()
            // the image is at most 55% of the longer screen side tall
            val displaySize = AndroidUtilities.displaySize
            // For example, a 1080x2400 display caps the height at 1320. When the cap applies, the
            // width is recomputed from the same ratio, so the image narrows instead of stretching.
            val absMaxHeight = (max(displaySize.x, displaySize.y) * 0.55f).toInt()
            if (height > absMaxHeight) {
                height = absMaxHeight
                width = (height.toFloat() / max(1, h) * w).toInt()
            }

            imgWidth = width
            imgHeight = height
            this.finishLayout()
        }

        override fun applyImage(drawStripped: Boolean) {
            if (photo == null || sizeFull == null) return
            val strippedLocation = if (strippedSize != null) {
                ImageLocation.getForPhoto(strippedSize, photo)
            } else {
                null
            }
            // With drawStripped, the full-size location is requested with the stripped size as its
            // placeholder. Otherwise only the stripped placeholder is set.
            if (drawStripped) {
                imageReceiver.setImage(
                    null, null,
                    ImageLocation.getForPhoto(sizeFull, photo),
                    null,
                    strippedLocation,
                    "b1",
                    null,
                    sizeFull.size.toLong(),
                    null,
                    root.messageObject, 1
                )
            } else {
                imageReceiver.setImage(
                    null,
                    null,
                    null,
                    null,
                    strippedLocation,
                    "b1",
                    null,
                    sizeFull.size.toLong(),
                    null,
                    root.messageObject, 1
                )
            }

        }

        override fun getFileName(): String? {
            return FileLoader.getAttachFileName(sizeFull)
        }

        override fun fileExists(): Boolean {
            // Without a chosen size, there is nothing to fetch, so this reports the file as
            // present.
            if (sizeFull == null) return true
            val forcedPath = FileLoader.getInstance(root.currentAccount).getPathToAttach(sizeFull, true)
            val plainPath = FileLoader.getInstance(root.currentAccount).getPathToAttach(sizeFull, false)
            // The file counts as present under either of the two attach paths.
            return forcedPath.exists() || plainPath.exists()
        }

        override fun isSpoiler(): Boolean {
            return block.spoiler
        }
    }

    // Preformatted block: a horizontally scrollable, syntax-highlighted code block drawn at a scroll
    // offset over a themed background, with a scrollbar when the code is wider than the viewport.
    open class RichPreformattedBlock(
        layout: RichMessageLayout,
        padding: Rect,
        top: Int,
        block: TL_iv.pageBlockPreformatted,
        state: RichPreformattedBlock?,
    ) : RichBlock(layout, padding, top) {
        @JvmField val language: String
        private val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG)

        @JvmField var plain: String
        @JvmField var content: SpannableString?
        @JvmField val text: Text
        @JvmField val texts: Array<Text>
        private var scrollX = 0
        private val contentWidth: Int
        private val viewportWidth: Int
        private val maxScrollX: Int

        private var touchSlop = 0
        private var minFlingVelocity = 0
        private var maxFlingVelocity = 0
        private var dragging = false
        private var textHandlingTouch = false
        private var downX = 0f
        private var downScrollX = 0
        private var velocityTracker: VelocityTracker? = null
        private var scroller: OverScroller? = null

        override fun getAccessibilityLabel(): CharSequence? {
            val base = super.getAccessibilityLabel()
            if (TextUtils.isEmpty(language)) return base
            val name = MessageObject.TextLayoutBlock.capitalizeLanguage(language)
            if (TextUtils.isEmpty(name)) return base
            return TextUtils.concat(base, " (", name, ")")
        }

        override fun appendAccessibilityText(sb: SpannableStringBuilder) {
            appendText(sb, text, texts)
        }

        private val flingTick: Runnable

        private fun drawBackground(canvas: Canvas) {
            bgPaint.color = root.getThemedColor(
                if (root.isOut())
                    Theme.key_chat_outArticleCodeBackground
                else
                    Theme.key_chat_inArticleCodeBackground
            )
            // With left padding, the background stays within the block's own width. Without it,
            // the background extends under the root's side padding to the full bubble width.
            if (padding.left > 0) {
                canvas.drawRect(
                    0f,
                    0f,
                    (root.getMinWidth() - padding.left - padding.right).toFloat(),
                    getBackgroundHeight().toFloat(),
                    bgPaint,
                )
            } else {
                canvas.drawRect(
                    (-root.padLeft).toFloat(),
                    0f,
                    (root.getMinWidth() + root.padRight).toFloat(),
                    getBackgroundHeight().toFloat(),
                    bgPaint,
                )
            }
        }

        private fun getBackgroundHeight(): Int {
            // This is the text height plus 16dp of vertical padding, plus a 19dp strip for the
            // scrollbar only when the code is scrollable.
            return text.getHeight() + AndroidUtilities.dp(16) + (if (maxScrollX > 0) AndroidUtilities.dp(19) else 0)
        }


        private fun drawScrollbar(canvas: Canvas) {
            if (maxScrollX <= 0) return

            val inset = AndroidUtilities.dp(SIDE_INSET)
            val rootSpans = padding.left > 0
            val left: Float
            val right: Float
            if (rootSpans) {
                left = inset.toFloat()
                right = (root.getMinWidth() - padding.left - padding.right - inset).toFloat()
            } else {
                val startX = -root.padLeft
                left = (startX + inset).toFloat()
                right = (root.getMinWidth() + root.padRight - inset).toFloat()
            }
            if (right <= left) return
            // The scrollbar sits 23dp below the text top and is 5dp tall. That puts it inside the
            // 19dp strip that getBackgroundHeight adds after the 16dp text padding.
            val top = (text.getHeight() + AndroidUtilities.dp(23)).toFloat()
            val bottom = top + AndroidUtilities.dp(5)
            val r = AndroidUtilities.dp(SCROLLBAR_RADIUS).toFloat()

            bgPaint.color = root.getThemedColor(
                if (root.isOut())
                    Theme.key_chat_outArticleCodeScrollbarBackground
                else
                    Theme.key_chat_inArticleCodeScrollbarBackground
            )
            canvas.drawRoundRect(left, top, right, bottom, r, r, bgPaint)

            val track = right - left
            // The thumb is proportional to viewport/content and is kept between MIN_THUMB_DP and
            // the whole track. For example, track 500, viewport 600 and content 1200 give 250. The
            // early return on maxScrollX <= 0 guarantees contentWidth > 0 here.
            val thumb = min(track, max(AndroidUtilities.dp(MIN_THUMB_DP).toFloat(), track * viewportWidth / contentWidth))
            // The thumb travels the free track in proportion to scrollX. For example, scrollX 300
            // of 600, track 500 and thumb 250 put it at left + 125.
            val thumbLeft = left + (track - thumb) * scrollX / maxScrollX

            bgPaint.color = root.getThemedColor(
                if (root.isOut())
                    Theme.key_chat_outArticleCodeScrollbar
                else
                    Theme.key_chat_inArticleCodeScrollbar
            )
            canvas.drawRoundRect(thumbLeft, top, thumbLeft + thumb, bottom, r, r, bgPaint)
        }

        private fun drawTextContent(
            canvas: Canvas,
            faded: Boolean,
            line: Int,
            mix: Float,
        ) {
            val left = AndroidUtilities.dp(INSET_X)
            val visibleW = min(viewportWidth, contentWidth)
            val contentH = text.getHeight() + (AndroidUtilities.dp(VERTICAL_PAD) shl 1)
            if (padding.left > 0) {
                canvas.save()
                canvas.clipRect(0, 0, visibleW, contentH)
                // Shifting by -scrollX scrolls the text, and the clip keeps it within the visible
                // width.
                canvas.translate((left - scrollX).toFloat(), AndroidUtilities.dp(VERTICAL_PAD).toFloat())
                if (faded) text.drawFade(canvas, line, mix) else text.draw(canvas)
                canvas.restore()
            } else {
                // Text and both 12dp edge strips from root.clip are drawn into one offscreen
                // layer, so the edge treatment is applied to the code text before compositing.
                canvas.saveLayerAlpha(
                    (-root.padLeft).toFloat(),
                    0f,
                    (visibleW + root.padRight).toFloat(),
                    contentH.toFloat(),
                    255,
                    Canvas.ALL_SAVE_FLAG
                )
                canvas.save()
                canvas.translate((left - scrollX).toFloat(), AndroidUtilities.dp(VERTICAL_PAD).toFloat())
                if (faded) {
                    text.drawFade(canvas, line, mix)
                } else {
                    text.draw(canvas)
                }
                canvas.restore()

                val rectTmp = AndroidUtilities.rectTmp
                rectTmp.set(
                    (-root.padLeft).toFloat(),
                    0f,
                    (-root.padLeft + AndroidUtilities.dp(12)).toFloat(),
                    contentH.toFloat()
                )
                root.clip.draw(canvas, rectTmp, 0, 1f)

                val right = root.getMinWidth() + root.padRight - padding.left - padding.right
                rectTmp.set(
                    (right - AndroidUtilities.dp(12)).toFloat(),
                    0f,
                    right.toFloat(),
                    contentH.toFloat()
                )
                root.clip.draw(canvas, rectTmp, 2, 1f)

                canvas.restore()
            }
        }

        override fun onDraw(canvas: Canvas) {
            canvas.save()
            // This 7dp offset is matched by the two 7dp margins counted in getHeight.
            canvas.translate(0f, AndroidUtilities.dp(7).toFloat())
            drawBackground(canvas)
            drawTextContent(canvas, false, 0, 0f)
            drawScrollbar(canvas)
            canvas.restore()
        }

        override fun onDrawFaded(canvas: Canvas, line: Int, mix: Float) {
            val layout = text.layout
            // A line index outside the layout falls back to the unfaded draw.
            if (line < 0 || line >= layout.lineCount) {
                onDraw(canvas)
                return
            }
            canvas.save()
            canvas.translate(0f, AndroidUtilities.dp(7).toFloat())
            drawBackground(canvas)
            drawTextContent(canvas, true, line, mix)
            drawScrollbar(canvas)
            canvas.restore()
        }

        override fun getLayout(): Layout? {
            return text.layout
        }

        override fun getHeight(): Int {
            return padding.top + (AndroidUtilities.dp(7) shl 1) + getBackgroundHeight() + padding.bottom
        }

        override fun getMinWidth(): Int {
            // The viewport is capped at the content width, so short code yields a narrower block.
            return padding.left + min(viewportWidth, contentWidth) + padding.right
        }

        override fun getLastLineWidth(): Int {
            return getMinWidth()
        }

        private fun ensureTouchConfig() {
            val v = view
            // A touchSlop of 0 means the config has not been read yet. Until a view is attached,
            // slop and fling limits stay 0.
            if (touchSlop == 0 && v != null) {
                val config = ViewConfiguration.get(v.context)
                touchSlop = config.scaledTouchSlop
                minFlingVelocity = config.scaledMinimumFlingVelocity
                maxFlingVelocity = config.scaledMaximumFlingVelocity
            }
            if (scroller == null && v != null) {
                scroller = OverScroller(v.context)
            }
        }

        override fun onTouchEvent(event: MotionEvent): Boolean {
            val action = event.actionMasked
            val textDx = (AndroidUtilities.dp(INSET_X) - scrollX).toFloat()
            // 15dp is the 7dp draw offset plus VERTICAL_PAD (8dp). The text's local y origin is
            // there.
            val textDy = AndroidUtilities.dp(15).toFloat()
            if (action == MotionEvent.ACTION_DOWN) {
                ensureTouchConfig()
                val s = scroller
                // A new touch stops any running fling at its current position.
                if (s != null && !s.isFinished) s.forceFinished(true)
                downX = event.x
                downScrollX = scrollX
                dragging = false
                var velocityTracker = this.velocityTracker
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain()
                    this.velocityTracker = velocityTracker
                } else {
                    velocityTracker.clear()
                }
                velocityTracker.addMovement(event)
                // The shared event is shifted into text-local coordinates for the text, then
                // shifted back.
                event.offsetLocation(-textDx, -textDy)
                textHandlingTouch = text.onTouchEvent(event)
                event.offsetLocation(textDx, textDy)
                // DOWN is always consumed so that the rest of the gesture reaches this block.
                return true
            }
            if (action == MotionEvent.ACTION_MOVE) {
                velocityTracker?.addMovement(event)
                val dx = event.x - downX
                // Dragging starts only when there is something to scroll and the finger passes the
                // slop. Once it starts, the text gets a synthetic CANCEL so a pressed link or
                // selection does not complete.
                if (!dragging && maxScrollX > 0 && kotlin.math.abs(dx) > touchSlop) {
                    dragging = true
                    requestDisallowParentIntercept(true)
                    if (textHandlingTouch) {
                        val marker = MotionEvent.obtain(event)
                        marker.action = MotionEvent.ACTION_CANCEL
                        marker.offsetLocation(-textDx, -textDy)
                        text.onTouchEvent(marker)
                        marker.recycle()
                        textHandlingTouch = false
                    }
                }
                if (!dragging) return textHandlingTouch
                // Moving the finger right lowers scrollX. The result is kept within 0..maxScrollX.
                var newX = (downScrollX - dx).toInt()
                if (newX < 0) newX = 0
                if (newX > maxScrollX) newX = maxScrollX
                if (newX != scrollX) {
                    scrollX = newX
                    // The text position is re-placed on every scroll change so link and selection
                    // hit-testing follow the visible offset.
                    placeTexts(layoutX, layoutY, layoutRow)
                    view?.invalidate()
                }
                return true
            }
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                val wasDragging = dragging
                dragging = false
                if (wasDragging) {
                    requestDisallowParentIntercept(false)
                    val vt = velocityTracker
                    val s = scroller
                    val v = view
                    if (action == MotionEvent.ACTION_UP && vt != null && s != null && v != null) {
                        vt.addMovement(event)
                        // Velocity is in pixels per second, capped at the system maximum. It is
                        // negated because content moves opposite to scrollX.
                        vt.computeCurrentVelocity(1000, maxFlingVelocity.toFloat())
                        val vx = -vt.xVelocity
                        if (kotlin.math.abs(vx) > minFlingVelocity) {
                            // The fling's range is 0..maxScrollX, and flingTick steps it frame by
                            // frame.
                            s.fling(scrollX, 0, vx.toInt(), 0, 0, maxScrollX, 0, 0)
                            v.postOnAnimation(flingTick)
                        }
                    }
                }
                // A tap without a drag passes its UP or CANCEL to the text so a press it started
                // can finish.
                if (!wasDragging && textHandlingTouch) {
                    event.offsetLocation(-textDx, -textDy)
                    text.onTouchEvent(event)
                    event.offsetLocation(textDx, textDy)
                }
                textHandlingTouch = false
                velocityTracker?.recycle()
                velocityTracker = null
                // UP is reported as handled even when no drag happened.
                return wasDragging || action == MotionEvent.ACTION_UP
            }
            return false
        }

        override fun isHorizontallyDragging(): Boolean {
            // The block still counts as dragging while a fling is running.
            return dragging || (scroller?.isFinished == false)
        }

        override fun findLink(span: CharacterStyle, yOff: Int, out: FoundLink): Boolean {
            if (text.fillFoundLink(span, out)) {
                // Same horizontal offset as placeTexts, so a found link lines up with the scrolled
                // text.
                out.x = (padding.left + AndroidUtilities.dp(INSET_X) - scrollX - text.left).toFloat()
                out.y = (yOff + padding.top + AndroidUtilities.dp(15)).toFloat()
                return true
            }
            return false
        }

        override fun getText(): Array<TextSelectionHelper.TextLayoutBlock> {
            return texts as Array<TextSelectionHelper.TextLayoutBlock>
        }

        override fun placeTexts(layoutX: Int, layoutY: Int, layoutRow: Int) {
            this.layoutX = layoutX
            this.layoutY = layoutY
            this.layoutRow = layoutRow
            text.setX(layoutX + AndroidUtilities.dp(INSET_X) - scrollX - text.left)
            text.setY(layoutY + AndroidUtilities.dp(15))
            text.setRow(layoutRow)
        }

        override fun onAttachedToWindow() {
            val v = view ?: return
            text.attach(v)
        }

        override fun onDetachedFromWindow() {
            val v = view ?: return
            text.detach(v)
        }

        init {
            this.language = block.language
            this.flingTick = object : Runnable {
                override fun run() {
                    // The tick re-posts itself each frame until the scroller finishes, clamping
                    // every position into range.
                    val scroller = scroller ?: return
                    val view = view ?: return
                    if (scroller.computeScrollOffset()) {
                        var newX = scroller.currX
                        if (newX < 0) newX = 0
                        if (newX > maxScrollX) newX = maxScrollX
                        if (newX != scrollX) {
                            scrollX = newX
                            placeTexts(layoutX, layoutY, layoutRow)
                            view.invalidate()
                        }
                        if (!scroller.isFinished) view.postOnAnimation(this)
                    }
                }
            }

            this.viewportWidth = maxWidth
            plain = getString(block.text)
            var spannableString = SpannableString(plain)
            if (spannableString.length > 0) {
                spannableString.setSpan(StyleSpan(layout, 8), 0, spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                if (state != null) {
                    var partial: CharSequence? = state.content
                    // A previous locked string that is not ready yet contributes its fallback
                    // instead of itself.
                    if (partial is CodeHighlighting.LockedWithFallbackSpannableString && (!partial.ready)) {
                        partial = partial.fallback
                    }
                    // The previous highlighting is reused only if it is non-empty and not longer
                    // than the new text. The extra tail is appended without highlight spans.
                    if (partial == null || partial.isEmpty() || plain.length < partial.length) {
                        partial = null
                    } else if (partial is CodeHighlighting.LockedWithFallbackSpannableString) {
                        // A ready previous string has its own fallback cleared before it is
                        // copied.
                        partial.fallback = null
                    }
                    if (partial != null) {
                        val merged = SpannableStringBuilder(partial)
                            .append(plain.substring(partial.length))
                        // Copied StyleSpans are replaced by a single one spanning the merged
                        // length.
                        for (span in merged.getSpans(0, merged.length, StyleSpan::class.java)) {
                            merged.removeSpan(span)
                        }
                        merged.setSpan(StyleSpan(layout, 8), 0, merged.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        // Copied highlight spans are re-set at their current range with exclusive
                        // flags.
                        for (prev in merged.getSpans(0, merged.length, CodeHighlighting.Span::class.java)) {
                            val start = merged.getSpanStart(prev)
                            val end = merged.getSpanEnd(prev)
                            merged.removeSpan(prev)
                            merged.setSpan(prev, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                        // The fresh string is wrapped with the merged copy as its fallback.
                        spannableString = CodeHighlighting.LockedWithFallbackSpannableString(spannableString, merged)
                    }
                }
                if (!TextUtils.isEmpty(block.language)) {
                    CodeHighlighting.highlight(
                        spannableString, 0, spannableString.length,
                        block.language, 0, null, false
                    )
                }
            }
            content = spannableString
            text = Text(layout, spannableString, AndroidUtilities.dp(5000), Layout.Alignment.ALIGN_NORMAL, 1.3f)
            this.texts = arrayOf<Text>(text)
            val textPad = AndroidUtilities.dp(INSET_X) shl 1
            // This is the measured text extent plus twice INSET_X. For example, extent 900 and
            // viewport 600 give maxScrollX 300.
            contentWidth = max(0, text.right - text.left) + textPad
            maxScrollX = max(0, contentWidth - viewportWidth)
            if (state != null) {
                // A restored scroll position is kept within 0..maxScrollX of the new content, so
                // shrunken code never shows past its end.
                scrollX = Utilities.clamp(state.scrollX, maxScrollX, 0)
            }
        }

        companion object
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
                clipTopLeft = if (!root.isOut() && root.isPinnedTop() || root.hasNameOffset()) small else outer
                clipTopRight = if (root.isOut() && root.isPinnedTop() || root.hasNameOffset()) small else outer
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
                val key = if (root.isOut()) Theme.key_chat_outReplyNameText else Theme.key_chat_inReplyNameText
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
                if (!mediaCell.imageReceiver.hasBitmapImage() || mediaCell.imageReceiver.currentAlpha != 1f) {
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
        override fun getHeight(): Int = slideHeight + dotsHeight
        override fun getLastLineWidth(): Int = getMinWidth()

        override fun getMinWidth(): Int = padding.left + maxWidth + padding.right

        companion object {
            /**
             * These paints are shared by every slideshow and created on first draw, so changing
             * them affects all instances.
             */
            private var mediaBgPaint: Paint? = null
            private var slideDotPaint: Paint? = null
        }
    }

    open class RichTableBlock(
        layout: RichMessageLayout,
        rect: Rect,
        index: Int,
        @JvmField val pageBlock: TL_iv.pageBlockTable
    ) :
        RichBlock(layout, rect, index), TableLayout.TableLayoutDelegate {
        /**
         * Exposes a cell's text layout to the typing animator. It reports no parent view.
         */
        private class CellBlock(@JvmField val child: TableLayout.Child) : MultiLayoutTypingAnimator.Block {
            override fun getLayout(): Layout? = child.textLayout?.layout

            override fun getParentView(): View? = null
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
        private val flingTick: Runnable = Runnable {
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
                titleHeight = title.getHeight() + dp(9)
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
                    max(intrinsicContentWidth, if (title != null) title.getMinWidth() else 0)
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
    
        private var cellDx = 0f
        private var cellDy = 0f
        private var downScrollX = 0
        private var downX = 0f
        private var downY = 0f
        private var dragging = false
        private var pressedCellText: Text? = null
        private var textHandlingTouch = false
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
            this.text = Text(layout, text, this.maxWidth, alignment ?: Layout.Alignment.ALIGN_NORMAL)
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

    /**
     * Text block with an optional author line drawn below it. Both share the
     * block's `maxWidth` and are separated by a small [gap] when an author is present.
     */
    open class RichTextWithAuthorBlock(
        layout: RichMessageLayout,
        rect: Rect,
        width: Int,
        sourceText: CharSequence,
        authorText: CharSequence?,
        alignment: Layout.Alignment
    ) : RichBlock(layout, rect, width) {
        private val isCentered = alignment == Layout.Alignment.ALIGN_CENTER
        @JvmField
        val text: Text
        @JvmField
        val author: Text?
        private val texts: Array<Text>

        init {
            this.text = Text(layout, sourceText, maxWidth, alignment)
            // An empty author counts as absent, so no author line and no gap are laid out.
            author = (if (!TextUtils.isEmpty(authorText) && authorText != null) Text(layout, authorText, maxWidth, alignment) else null)
            texts = if (author == null) arrayOf<Text>(text) else arrayOf(text, author)
        }

        private fun gap(): Int {
            return if (author != null) AndroidUtilities.dp(2) else 0
        }

        /**
         * Horizontal shift of [item] inside the block:
         *
         * - **Centred**: centres the item's width within the layout's width.
         * - **Not centred, RTL layout**: moves the item to the trailing edge.
         * - **Not centred, LTR layout**: 0.
         */
        private fun offsetFor(item: Text): Int {
            if (isCentered) {
                // For example, root min width 300, padRight 10, padLeft 10 and item width 200 give
                // (300 + 10 − 10 − 200) / 2 = 50. padding.left is then subtracted, since the
                // canvas is already past it.
                val target = (root.getMinWidth() + root.padRight - root.padLeft - item.getMinWidth()) / 2
                return target - padding.left
            }
            if (root.isRtl()) {
                // The trailing edge sits 14dp inside the root's right padding.
                val rightEdge = root.getMinWidth() + root.padRight - AndroidUtilities.dp(14)
                return rightEdge - padding.right - padding.left - item.getMinWidth()
            }
            return 0
        }

        fun getTextWidth(): Int {
            val a = text.getMinWidth()
            val b = if (author != null) author.getMinWidth() else 0
            return Math.max(a, b)
        }

        override fun appendAccessibilityText(builder: SpannableStringBuilder) {
            RichBlock.appendText(builder, null, texts)
        }

        override fun getHeight(): Int {
            return padding.top + text.getHeight() + gap() + (if (author != null) author.getHeight() else 0) + padding.bottom
        }

        override fun getMinWidth(): Int {
            return padding.left + getTextWidth() + padding.right
        }

        override fun getLastLineWidth(): Int {
            // Last line belongs to the author when present, otherwise to the text.
            val last: Text = if (author != null) author else text
            return padding.left + last.getLastLineWidth() + padding.right
        }

        /**
         * Centred text leaves no room beside the last line for the time.
         */
        override fun forcesTimeToNewLine(): Boolean {
            return isCentered
        }

        override fun getLayout(): Layout = text.layout

        override fun onDraw(canvas: Canvas) {
            canvas.save()
            canvas.translate(offsetFor(text).toFloat(), 0f)
            text.draw(canvas)
            canvas.restore()
            if (author != null) {
                canvas.save()
                canvas.translate(offsetFor(author).toFloat(), (text.getHeight() + gap()).toFloat())
                author.draw(canvas)
                canvas.restore()
            }
        }

        override fun onTouchEvent(event: MotionEvent): Boolean {
            val y = event.getY()
            val item: Text
            var shiftX = 0
            var shiftY = 0
            // Touches above the text, or inside the gap between text and author, hit nothing and
            // return false.
            if (y >= 0 && y < text.getHeight()) {
                item = text
                shiftX = offsetFor(item)
            } else if (author != null && y >= text.getHeight() + gap()) {
                item = author
                shiftX = offsetFor(item)
                shiftY = text.getHeight() + gap()
            } else {
                return false
            }
            // The event is shifted into the item's own coordinates and shifted back afterwards, so
            // the caller sees the original location.
            event.offsetLocation(-shiftX.toFloat(), -shiftY.toFloat())
            val rez = item.onTouchEvent(event)
            event.offsetLocation(shiftX.toFloat(), shiftY.toFloat())
            return rez
        }

        override fun findLink(style: CharacterStyle, y: Int, outLink: FoundLink): Boolean {
            if (text.fillFoundLink(style, outLink)) {
                // The link position uses the same per-text shift as onDraw and placeTexts.
                outLink.x = (padding.left + offsetFor(text) - text.left).toFloat()
                outLink.y = (y + padding.top).toFloat()
                return true
            }
            if (author != null && author.fillFoundLink(style, outLink)) {
                outLink.x = (padding.left + offsetFor(author) - author.left).toFloat()
                outLink.y = (y + padding.top + text.getHeight() + gap()).toFloat()
                return true
            }
            return false
        }

        @Suppress("UNCHECKED_CAST")
        override fun getText(): Array<TextSelectionHelper.TextLayoutBlock> {
            // The cast holds only because each element is a Text. Storing another TextLayoutBlock
            // type into the returned array would throw ArrayStoreException.
            return texts as Array<TextSelectionHelper.TextLayoutBlock>
        }

        override fun placeTexts(x: Int, parentTop: Int, row: Int) {
            // Same per-text shift as drawing, so selection matches the drawn glyphs.
            text.setX(offsetFor(text) + x - text.left)
            text.setY(parentTop)
            text.setRow(row)
            if (author != null) {
                author.setX(x + offsetFor(author) - author.left)
                author.setY(parentTop + text.getHeight() + gap())
                author.setRow(row)
            }
        }

        override fun onAttachedToWindow() {
            val view = this.view
            if (view != null) {
                text.attach(view)
                author?.attach(view)
            }
        }

        override fun onDetachedFromWindow() {
            val view = this.view
            if (view != null) {
                text.detach(view)
                author?.detach(view)
            }
        }
    }

    open class RichTextBlockQuote(
        layout: RichMessageLayout,
        rect: Rect,
        width: Int,
        @JvmField val block: TL_iv.pageBlockBlockquote,
        text: CharSequence
    ) : RichTextBlock(layout, rect, width, text) {
        internal var prevCollapsed: Boolean
            private set
        internal var currentCollapsed: Boolean
            private set
        /** Collapse animation progress, used to fade the clipped bottom edge. */
        @JvmField
        var collapsedProgress: Float = 0f

        private var clip: GradientClip? = null
        private var bounce: ButtonBounce? = null
        private var capturedByParent = false // the text claimed this gesture on ACTION_DOWN
        private var pressed = false // we've taken ACTION_DOWN and are waiting for UP/CANCEL

        /** Height up to which the block is drawn. */
        @JvmField
        var collapsedHeightToDraw: Int = 0

        /** Arrow drawable, tinted with the color of [root.quoteLine]. */
        @JvmField
        val quoteArrow: Drawable
        private var quoteArrowColor = 0

        init {
            // prevCollapsed starts equal to currentCollapsed, so a freshly built block has no
            // collapse transition.
            currentCollapsed = block.collapsed
            prevCollapsed = currentCollapsed
            // mutate() gives this block its own drawable state, so its colour filter does not tint
            // other users of the same resource.
            quoteArrow = ApplicationLoader.applicationContext.getResources().getDrawable(R.drawable.arrow_more).mutate()
        }

        override fun getHeight(): Int {
            if (currentCollapsed) {
                return collapsedHeight
            }
            return super.getHeight()
        }

        // Three lines of text at most.
        open val collapsedHeight: Int
            get() = min(
                padding.top + contentPaddingTop +
                        text.layout.paint.textSize * 1.4f * 3.0f +
                        padding.bottom, super.getHeight().toFloat()
            ).toInt()

        override fun onTouchEvent(event: MotionEvent): Boolean {
            val action = event.getActionMasked()
            // Once super claimed ACTION_DOWN, every event up to UP/CANCEL goes to super and the
            // toggle never fires.
            if (capturedByParent) {
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    capturedByParent = false
                }
                return super.onTouchEvent(event)
            }

            // ACTION_DOWN: route to super first. If super takes the gesture, it keeps it until
            // UP/CANCEL. Only if super declines do we accept the event and wait for UP to toggle.
            when (action) {
                MotionEvent.ACTION_DOWN -> {
                    capturedByParent = super.onTouchEvent(event)
                    if (capturedByParent) {
                        return true
                    }
                    pressed = true
                    ensureBounce()
                    if (bounce != null) bounce!!.setPressed(true)
                    return true
                }

                MotionEvent.ACTION_UP -> {
                    if (pressed) {
                        pressed = false
                        if (bounce != null) bounce!!.setPressed(false)
                        if (root.view != null) root.view!!.playSoundEffect(SoundEffectConstants.CLICK)
                        toggle()
                        return true
                    }
                    return false
                }

                MotionEvent.ACTION_CANCEL -> {
                    pressed = false
                    if (bounce != null) bounce!!.setPressed(false)
                    // pressed was just cleared, so CANCEL always returns false here.
                    return pressed
                }

                else -> return pressed
            }
        }

        private fun ensureBounce() {
            val v = root.view
            if (bounce == null && v != null) bounce = ButtonBounce(v)
        }

        override fun onDraw(c: Canvas) {
            // Bounce-press animation, wrapping everything (text + arrow).
            val scale = if (bounce != null) bounce!!.getScale(0.01f) else 1f
            if (scale != 1f) {
                c.save()
                // Scaling is centred on the block's middle (maxWidth / 2, height / 2).
                c.scale(scale, scale, maxWidth / 2.0f, getHeight() / 2.0f)
            }

            // While collapsing, the text is drawn into a layer so its bottom edge can be faded out.
            val useCollapsedClip = collapsedProgress > 0f
            // Text is clipped above the bottom paddings of the currently drawn height.
            val clipBottom = collapsedHeightToDraw - padding.bottom - contentPaddingBottom

            c.save()
            c.clipRect(0, 0, maxWidth, clipBottom)
            if (useCollapsedClip) {
                // The extra layer lets GradientClip fade the text to transparent instead of
                // painting over the bubble. It is restored before the clipRect save, in reverse
                // order of the saves.
                c.saveLayer(0f, 0f, maxWidth.toFloat(), clipBottom.toFloat(), null)
            }
            super.onDraw(c)

            if (useCollapsedClip) {
                if (clip == null) clip = GradientClip()
                val rectTmp: RectF = AndroidUtilities.rectTmp
                rectTmp.set(
                    0f,
                    (clipBottom - AndroidUtilities.dp(24)).toFloat(),
                    maxWidth.toFloat(),
                    (clipBottom + 1).toFloat()
                )
                clip!!.draw(c, rectTmp, 3, collapsedProgress)
                c.restore()
            }
            c.restore()

            // Arrow at the bottom, rotated by the collapse progress and tinted from [root.quoteLine].
            val q = root.quoteLine
            // The colour filter is rebuilt only when the quote line colour changes, not on every
            // frame.
            if (q.getColor() != quoteArrowColor) {
                quoteArrowColor = q.getColor()
                quoteArrow.setColorFilter(PorterDuffColorFilter(quoteArrowColor, PorterDuff.Mode.SRC_IN))
            }
            val arrowLeft = root.getMinWidth() - AndroidUtilities.dp(24)
            // The net top is clipBottom − 10dp (−16 −2 +8), with a 16dp box.
            val arrowTop = clipBottom - AndroidUtilities.dp(16) - AndroidUtilities.dp(2) + AndroidUtilities.dp(8)
            DrawableUtils.setBounds(quoteArrow, arrowLeft, arrowTop, AndroidUtilities.dp(16), AndroidUtilities.dp(16), Gravity.CENTER)
            c.save()

            // Progress 0 gives 180° and progress 1 gives 0°, so the arrow flips as the block
            // animates.
            c.rotate(
                AndroidUtilities.lerp(180, 0, collapsedProgress).toFloat(),
                quoteArrow.getBounds().exactCenterX(),
                quoteArrow.getBounds().exactCenterY()
            )
            quoteArrow.draw(c)
            c.restore()

            // Close the bounce wrap started above.
            if (scale != 1f) c.restore()
        }

        private fun toggle() {
            // Snapshot must come before the flip: snapshot() copies currentCollapsed into
            // prevCollapsed, so taking it afterwards would record the new state as the old one.
            root.snapshotForBlockquoteAnimation()
            currentCollapsed = !currentCollapsed
            root.blockquoteAnimating = true
            // Reposition runs after the flip so getHeight() already returns the collapsed or
            // expanded height.
            root.reposition()
            if (root.view != null) {
                root.view!!.invalidate()
            }
            // The cell height may change after `reposition()`, so let the delegate update the cell.
            val c = root.getCell()
            val d = root.getDelegate()
            if (c != null && d != null) {
                // Both flags are passed as true so the cell re-measures for the new block height.
                d.forceUpdate(c, true, true)
            }
        }

        override fun snapshot() {
            super.snapshot()
            prevCollapsed = currentCollapsed
        }

        /** Press bounce scale, so the background scales together with the block. */
        override fun getBackgroundScale(): Float {
            return if (bounce != null) bounce!!.getScale(0.01f) else 1f
        }
    }

    /**
     * Thinking block: the text is drawn into a layer, then a moving
     * `LinearGradient` is painted over it with SRC_IN, so only the glyph
     * pixels receive the sweep. The block invalidates its view after each
     * draw to keep the animation running.
     */
    open class RichThinkingBlock : RichBlock {
        @JvmField
        val text: Text
        @JvmField
        val texts: Array<Text>
        @JvmField
        val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
        @JvmField
        val matrix: Matrix = Matrix()
        @JvmField
        var gradient: LinearGradient? = null
        @JvmField
        var gradientColor = 0

        constructor(layout: RichMessageLayout, rect: Rect, width: Int, source: CharSequence) : super(layout, rect, width) {
            this.text = Text(layout, source, maxWidth)
            this.texts = arrayOf(this.text)
        }

        @Suppress("UNCHECKED_CAST")
        override fun getText(): Array<TextSelectionHelper.TextLayoutBlock> {
            return texts as Array<TextSelectionHelper.TextLayoutBlock>
        }

        /**
         * Shift thinking content to the bubble's trailing edge in RTL chats.
         */
        private fun rtlOffset(): Int {
            if (!root.isRtl()) {
                return 0
            }
            val rightEdge = root.getMinWidth() + root.padRight - AndroidUtilities.dp(14)
            return rightEdge - padding.right - padding.left - text.getMinWidth()
        }

        override fun appendAccessibilityText(builder: SpannableStringBuilder) {
            RichBlock.appendText(builder, text, texts)
        }

        // Layout, sizes and link routing all delegate to the inner [Text].
        override fun getLayout(): Layout = text.layout

        override fun getHeight(): Int = padding.top + text.getHeight() + padding.bottom

        override fun getMinWidth(): Int = padding.left + text.getMinWidth() + padding.right

        override fun getLastLineWidth(): Int = padding.left + text.getLastLineWidth() + padding.right

        override fun placeTexts(x: Int, parentTop: Int, row: Int) {
            // Re-apply the RTL trailing-edge offset on top of the base placement.
            super.placeTexts(x, parentTop, row)
            val offset = rtlOffset()
            if (offset != 0) {
                // With zero offset the base placement from super already stands.
                text.setX(x + offset - text.left)
            }
        }

        override fun onDraw(c: Canvas) {
            // Everything up to the matching restore lands in one offscreen layer sized to the root
            // width and block height.
            c.saveLayerAlpha(0f, 0f, root.getMinWidth().toFloat(), getHeight().toFloat(), 255, Canvas.ALL_SAVE_FLAG)

            val offset = rtlOffset()
            if (offset != 0) {
                // X is updated during draw so selection and touch positions follow the same RTL
                // shift.
                text.setX(padding.left + offset - text.left)
                c.save()
                c.translate(offset.toFloat(), 0f)
            }
            this.text.draw(c)
            // Animated emojis are drawn here only while the overlay is active, shifted by
            // −text.left into layout coordinates.
            if (root.isOverlayActive()) {
                c.save()
                c.translate(-this.text.left.toFloat(), 0f)
                AnimatedEmojiSpan.drawAnimatedEmojis(c, text.layout, text.animatedEmojiStack, 0f, text.spoilers, 0f, 0f, 0f, 1f)
                c.restore()
            }
            if (offset != 0) {
                c.restore()
            }
            val shader = updateGradient()
            matrix.reset()
            // The sweep phase repeats every 2000 ms and spans maxWidth. For example, 500 ms into a
            // cycle with maxWidth 300 shifts the gradient by 75 px. REPEAT tiling plus equal end
            // colours (0.7 alpha at 0 and 1) keeps the wrap seamless.
            matrix.postTranslate((System.currentTimeMillis() % 2000) / 2000.0f * maxWidth, 0f)
            shader.setLocalMatrix(matrix)
            c.drawRect(0f, 0f, root.getMinWidth().toFloat(), getHeight().toFloat(), paint)
            c.restore()

            // Invalidating after every draw schedules the next frame, so the sweep keeps moving
            // for as long as the block is drawn.
            if (view != null) {
                view!!.invalidate()
            }
        }

        /**
         * Same as [onDraw], but the text's last line is faded via
         * [MultiLayoutTypingAnimator.drawLayoutWithLastLineFade].
         */
        override fun onDrawFaded(c: Canvas, fadeLength: Int, fadeProgress: Float) {
            c.saveLayerAlpha(0f, 0f, root.getMinWidth().toFloat(), getHeight().toFloat(), 255, Canvas.ALL_SAVE_FLAG)
            val offset = rtlOffset()
            if (offset != 0) {
                text.setX(padding.left + offset - text.left)
            }
            c.save()
            // The layout is drawn raw, so text.left is subtracted alongside the RTL offset.
            c.translate((offset - text.left).toFloat(), 0f)
            // Text is drawn white; its color comes from the gradient painted over it.
            val savedColor = root.textPaint.getColor()
            // Only glyph alpha matters under SRC_IN, so the text is drawn opaque white. The
            // previous colour is restored after the layout draw.
            root.textPaint.setColor(Color.WHITE)
            root.textPaint.linkColor = root.getThemedColor(if (root.isOut()) Theme.key_chat_messageLinkOut else Theme.key_chat_messageLinkIn)
            val view = this.view
            MultiLayoutTypingAnimator.drawLayoutWithLastLineFade(c, this.text.layout, fadeLength, fadeProgress) { layoutCanvas ->
                if (view != null) {
                    SpoilerEffect.renderWithRipple(view, false, -1, 0, this.text.spoilersPatchedTextLayout, 0, this.text.layout, this.text.spoilers, layoutCanvas, false)
                } else if (this.text.spoilers.isEmpty()) {
                    SpoilerEffect.layoutDrawMaybe(this.text.layout, layoutCanvas)
                }
                AnimatedEmojiSpan.drawAnimatedEmojis(layoutCanvas, text.layout, text.animatedEmojiStack, 0f, text.spoilers, 0f, 0f, 0f, 1f)
            }
            c.restore()
            root.textPaint.setColor(savedColor)

            val shader = updateGradient()
            matrix.reset()
            matrix.postTranslate((System.currentTimeMillis() % 2000) / 2000.0f * maxWidth, 0f)
            shader.setLocalMatrix(matrix)
            c.drawRect(0f, 0f, root.getMinWidth().toFloat(), getHeight().toFloat(), paint)
            c.restore()
            val view1 = this.view
            if (view1 != null) view1.invalidate()
        }

        private fun updateGradient(): LinearGradient {
            val textColor = root.getThemedColor(if (root.isOut()) Theme.key_chat_messageTextOut else Theme.key_chat_messageTextIn)
            // The cached shader is rebuilt only when the themed text colour changes. A later
            // change to maxWidth keeps the old gradient width.
            if (gradient != null && gradientColor == textColor) {
                return gradient!!
            }
            gradientColor = textColor
            val gradientWidth = maxWidth.toFloat()
            gradient = LinearGradient(
                0f, 0f, gradientWidth, 0f,
                intArrayOf(
                    Theme.multAlpha(textColor, 0.7f),
                    Theme.multAlpha(textColor, 0.25f),
                    Theme.multAlpha(textColor, 0.7f)
                ),
                floatArrayOf(0f, 0.5f, 1f),
                Shader.TileMode.REPEAT
            )
            paint.setShader(gradient)
            // SRC_IN keeps the gradient only where the layer already holds glyph pixels, taking
            // alpha from the text and colour from the gradient. This needs the layer opened in
            // onDraw; on the bare canvas it would tint the whole bubble.
            paint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.SRC_IN))
            return gradient!!
        }

        public override fun onTouchEvent(event: MotionEvent): Boolean {
            // Mirror the draw-path shift so touches hit the glyphs as drawn in RTL chats.
            val offset = rtlOffset()
            if (offset == 0) {
                // Without an RTL offset the event is passed through untouched.
                return text.onTouchEvent(event)
            }
            event.offsetLocation(-offset.toFloat(), 0f)
            val rez = text.onTouchEvent(event)
            event.offsetLocation(offset.toFloat(), 0f)
            return rez
        }

        override fun findLink(style: CharacterStyle, y: Int, outLink: FoundLink): Boolean {
            if (text.fillFoundLink(style, outLink)) {
                // Includes the RTL offset, matching the drawn position.
                outLink.x = (padding.left + rtlOffset() - text.left).toFloat()
                outLink.y = (y + padding.top).toFloat()
                return true
            }
            return false
        }

        override fun drawOverlay(canvas: Canvas, colorFilter: ColorFilter?): Boolean {
            return false
        }

        override fun onAttachedToWindow() {
            val view = this.view ?: return
            text.attach(view)
        }

        override fun onDetachedFromWindow() {
            val view = this.view ?: return
            text.detach(view)
        }
    }

    open class RichVideoBlock(layout: RichMessageLayout, padding: Rect, index: Int, @JvmField val block: TL_iv.pageBlockVideo, photoAvatar: Boolean) : RichMediaBlock(layout, padding, index, photoAvatar) {
        override fun getBlock(): TL_iv.PageBlock = block
        val document: TLRPC.Document?
        val previewThumb: TLRPC.PhotoSize?
        val strippedThumb: TLRPC.PhotoSize?
        val realVideo: Boolean
        val isVideo: Boolean
        override fun isAnimatedContent(): Boolean = isVideo

        protected override fun allowAutoplay(): Boolean = if (realVideo) SharedConfig.isAutoplayVideo() else SharedConfig.isAutoplayGifs()
        protected override fun computeAutoDownload(): Boolean {
            // A missing document never auto-downloads. A non-video document always does. A video
            // also needs autoplay to be allowed and the download controller to permit its size.
            return if (document == null) false else !isVideo || allowAutoplay() && DownloadController.getInstance(root.currentAccount).canDownloadMedia(4, document.size)
        }
        protected override fun applyImage(animate: Boolean) {
            if (document == null) return
            val f: ImageLocation? = if (strippedThumb != null) ImageLocation.getForDocument(strippedThumb, document) else null
            val t: ImageLocation? = if (previewThumb != null) ImageLocation.getForDocument(previewThumb, document) else null
            // The full video source is set only in this case. Otherwise only the preview and the
            // stripped placeholder are loaded.
            if (animate && isVideo && (allowAutoplay() || mediaForced)) {
                imageReceiver.setAllowStartAnimation(true)
                imageReceiver.setAutoRepeat(1)
                imageReceiver.setImage(ImageLocation.getForDocument(document), "g", t, null, f, "b1", null, document.size, "mp4", root.messageObject, 1)
            } else {
                imageReceiver.setImage(null, null, t, null, f, "b1", null, document.size, "mp4", root.messageObject, 1)
            }
        }

        override fun getFileName(): String? = FileLoader.getAttachFileName(document)

        override fun isRealVideo(): Boolean = realVideo

        override fun fileExists(): Boolean {
            // A block with no document reports that its file exists.
            if (document == null) return true
            val pathToInstant = FileLoader.getInstance(root.currentAccount).getPathToAttach(document)
            val pathToAttached = FileLoader.getInstance(root.currentAccount).getPathToAttach(document, true)
            // A file at either attach path counts as present.
            return pathToInstant.exists() || pathToAttached.exists()
        }

        override fun isSpoiler(): Boolean = block.spoiler

        init {
            document = layout.getDocument(block.video_id)
            realVideo = MessageObject.isVideoDocument(document)
            isVideo = realVideo || MessageObject.isGifDocument(document)
            var previewThumb: TLRPC.PhotoSize? = null
            var strippedThumb: TLRPC.PhotoSize? = null
            if (document != null) {
                previewThumb = FileLoader.getClosestPhotoSizeWithSize(document.thumbs, 320, false, null, true)
                strippedThumb = FileLoader.getStrippedPhotoSize(document.thumbs)
            }
            this.previewThumb = previewThumb
            this.strippedThumb = strippedThumb
            // Without a document, the block falls back to a square.
            var w = 100
            var h = 100
            if (document != null) {
                // Only the first video attribute is used.
                for (attr in document.attributes) {
                    if (attr is TLRPC.TL_documentAttributeVideo) {
                        w = attr.w
                        h = attr.h
                        break
                    }
                }
                // A video attribute without a usable size falls back to the preview thumb
                if (w <= 0 || h <= 0) {
                    w = previewThumb?.w ?: 100
                    h = previewThumb?.h ?: 100
                }
            }
            var width = maxWidth
            // The width fills maxWidth and the height keeps the aspect ratio. For example,
            // maxWidth 600 with a 1920x1080 video gives a height of 337. Math.max(1, w) avoids
            // dividing by a zero thumb size.
            var height = (width.toFloat() / Math.max(1, w) * h).toInt()
            // The height is capped at 55% of the longer screen side, and the width then shrinks to
            // keep the ratio. On a 2400 px screen the cap is 1320, so a 1080x1920 video at width
            // 1000 (height 1777) becomes 742x1320.
            val maxHeight = (Math.max(AndroidUtilities.displaySize.x, AndroidUtilities.displaySize.y) * 0.55f).toInt()
            if (height > maxHeight) {
                width = (maxHeight.toFloat() / Math.max(1, h) * w).toInt()
                height = maxHeight
            }
            imgWidth = width
            imgHeight = height
            finishLayout()
        }
    }

    open class RichUnsupportedBlock(layout: RichMessageLayout, padding: Rect, blockIndex: Int, val index: Int, val level: Int) : RichBlock(layout, padding, blockIndex), Drawable.Callback {
        val unsupportedBlockDrawable: UnsupportedBlockDrawable = UnsupportedBlockDrawable(layout.resourcesProvider)
        val unsupportedBlockWidth: Int
        val unsupportedBlockHeight: Int
        var tornBitmap: Bitmap? = null
        var tornParams: TornEdge.Params? = null

        fun getY(params: ChatMessageCell.TransitionParams?): Float {
            // Without transition params, or when neither animation is running, the current
            // position is used as is. The progress is clamped so out-of-range values cannot move
            // past prevY or currY.
            if (params == null || !root.detailsAnimating && !root.blockquoteAnimating) return currY
            val progress = Math.max(0f, Math.min(1f, params.animateChangeProgress))
            return AndroidUtilities.lerp(prevY, currY, progress)
        }

        override fun getHeight(): Int {
            return padding.top + unsupportedBlockHeight + padding.bottom
        }

        fun getHeight(params: ChatMessageCell.TransitionParams?): Float {
            // The same rule applies as for getY, interpolating between prevH and currH.
            val h: Int = if (params == null || !root.detailsAnimating && !root.blockquoteAnimating) currH
                else AndroidUtilities.lerp(prevH, currH, Math.max(0f, Math.min(1f, params.animateChangeProgress)))
            return h.toFloat()
        }

        override fun draw(canvas: Canvas) {
            unsupportedBlockDrawable.setBounds(padding.left, padding.top, padding.left + unsupportedBlockWidth, padding.top + unsupportedBlockHeight)
            unsupportedBlockDrawable.draw(canvas)
        }

        override fun invalidateDrawable(drawable: Drawable) {
            view?.invalidate()
        }

        /**
         * Scheduling is ignored; only invalidation is forwarded to the view.
         */
        override fun scheduleDrawable(drawable: Drawable, runnable: Runnable, l: Long) {}
        override fun unscheduleDrawable(drawable: Drawable, runnable: Runnable) {}
        override fun onTouchEvent(event: MotionEvent): Boolean {
            if (view != null) {
                // The drawable handles touches only while a view is attached; otherwise the base
                // handling applies.
                return unsupportedBlockDrawable.onTouchEvent(view!!, event)
            }
            return super.onTouchEvent(event)
        }

        init {
            unsupportedBlockDrawable.callback = this
            unsupportedBlockDrawable.setTitle(LocaleController.getString(R.string.UnsupportedBlockTitle))
            unsupportedBlockDrawable.setSubtitle(LocaleController.getString(R.string.UnsupportedBlockMessage))
            unsupportedBlockDrawable.buttonText = LocaleController.getString(R.string.UnsupportedUpdate)
            unsupportedBlockDrawable.setOnClickListener { layout.delegate?.didPressAppUpdateButton() }
            unsupportedBlockWidth = maxWidth
            // The height is measured once for maxWidth at construction. A later width change does
            // not remeasure it.
            unsupportedBlockHeight = unsupportedBlockDrawable.measure(unsupportedBlockWidth)
        }
    }

    class SpoilerReveal {
        private var cx: Float = 0f
        private var cy: Float = 0f
        var progress: Float = 0f
        private var maxR: Float = 0f
        private val path = Path()
        private var animator: ValueAnimator? = null
        var revealed: Boolean = false

        fun fullyRevealed(): Boolean {
            return revealed && progress >= 1f
        }

        fun isRevealing(): Boolean {
            return revealed || animator != null
        }

        fun start(v: View?, x: Float, y: Float, w: Float, h: Float) {
            // Taps during the animation or after the reveal are ignored, so the circle centre
            // stays fixed once chosen.
            if (revealed || animator != null) return
            cx = x
            cy = y
            // The radius is the full diagonal, so a circle of that radius covers the whole box
            // from any start point inside it. For example, a 300 by 400 box gives 500.
            maxR = sqrt((w * w + h * h).toDouble()).toFloat()
            animator = ValueAnimator.ofFloat(0f, 1f)
            // The duration grows with the diagonal at 0.30 ms per pixel before Utilities.clamp
            // bounds it with 550 and 250; a 1000 px diagonal gives 300 ms.
            animator!!.duration = Utilities.clamp(maxR * 0.30f, 550f, 250f).toLong()
            animator!!.interpolator = CubicBezierInterpolator.EASE_BOTH
            animator!!.addUpdateListener { a ->
                progress = a.animatedValue as Float
                v?.invalidate()
            }
            animator!!.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(anim: Animator) {
                    // The reveal counts as done only when the animator ends. Clearing the animator
                    // afterwards still leaves start blocked, because revealed is now true.
                    revealed = true
                    animator = null
                    v?.invalidate()
                }
            })
            animator!!.start()
        }

        fun clipOut(canvas: Canvas) {
            // At zero progress the circle would be empty, so the clip is left untouched.
            if (progress <= 0f) return
            path.rewind()
            path.addCircle(cx, cy, maxR * progress, Path.Direction.CW)
            // This cuts the revealed circle out of the clip, so whatever is drawn afterwards
            // appears only outside it. The caller must save and restore the canvas around this.
            canvas.clipPath(path, Region.Op.DIFFERENCE)
        }
    }

    open class StyleSpan constructor(val root: RichMessageLayout, val flags: Int, val metricsOnly: Boolean) : MetricAffectingSpan() {
        constructor(root: RichMessageLayout, flags: Int) : this(root, flags, false)

        // When set, kind 14 text is drawn at the full font size instead of the reduced one.
        private var fullSizeTableEmoji = false

        internal fun setFullSizeTableEmoji(v: Boolean) {
            fullSizeTableEmoji = v
        }

        // The low four bits of flags select the text kind.
        open val textSize: Int
            get() {
                // The kind is 0 to 15. Sizes are relative to SharedConfig.fontSize; for example,
                // with fontSize 16, kind 1 gives dp(19) and kind 6 gives dp(14).
                val kind = flags and 0x0f
                val fontSize = SharedConfig.fontSize
                // This override is checked before the normal kind sizes.
                if (kind == 14 && fullSizeTableEmoji) return AndroidUtilities.dp(fontSize.toFloat()).toInt()
                when (kind) {
                    1 -> return AndroidUtilities.dp((fontSize + 3).toFloat()).toInt()
                    2 -> return AndroidUtilities.dp((fontSize + 2).toFloat()).toInt()
                    3 -> return AndroidUtilities.dp((fontSize + 1).toFloat()).toInt()
                    4 -> return AndroidUtilities.dp(fontSize.toFloat()).toInt()
                    5, 8 -> return AndroidUtilities.dp((fontSize - 1).toFloat()).toInt()
                    6, 7, 9, 10, 11, 12, 13, 15 -> return AndroidUtilities.dp((fontSize - 2).toFloat()).toInt()
                    // Kind 14 never goes below dp(8). A fontSize of 9 gives dp(8) rather than
                    // dp(7).
                    14 -> return AndroidUtilities.dp(Math.max(8, fontSize - 2).toFloat()).toInt()
                    else -> return AndroidUtilities.dp(fontSize.toFloat()).toInt()
                }
            }
        open val textColor: Int
            get() {
                val kind = flags and 0x0f
                // Kind 11 uses the reply name colour, and kind 10 uses the message text colour at
                // half alpha.
                return if (kind == 11) root.getThemedColor(if (root.isOut()) Theme.key_chat_outReplyNameText else Theme.key_chat_inReplyNameText) else {
                    if (kind == 10) Theme.multAlpha(root.getThemedColor(if (root.isOut()) Theme.key_chat_messageTextOut else Theme.key_chat_messageTextIn), 0.5f) else root.getThemedColor(if (root.isOut()) Theme.key_chat_messageTextOut else Theme.key_chat_messageTextIn)
                }
            }
        open val typeface: Typeface?
            get() {
                val kind = flags and 0x0f
                // Kinds 8 and 11 ignore the bold and italic flags.
                if (kind == 8) return Typeface.MONOSPACE
                if (kind == 11) return AndroidUtilities.bold()
                // Kinds 1 to 6 are always bold; only flag 32 (italic) changes the font.
                if (kind >= 1 && kind <= 6) {
                    return if (TLObject.hasFlag(flags, 32)) AndroidUtilities.getTypeface("fonts/mw_bolditalic.ttf") else AndroidUtilities.getTypeface("fonts/mw_bold.ttf")
                }
                // For the remaining kinds, flag 256 overrides bold and italic.
                if (TLObject.hasFlag(flags, 256)) return Typeface.MONOSPACE
                val bold = TLObject.hasFlag(flags, 16)
                val italic: Boolean = TLObject.hasFlag(flags, 32) || kind == 12
                return if (bold) {
                    if (italic) AndroidUtilities.getTypeface("fonts/rmediumitalic.ttf") else AndroidUtilities.bold()
                } else {
                    // Returning null leaves the paint's current typeface in place.
                    if (italic) AndroidUtilities.getTypeface("fonts/ritalic.ttf") else null
                }
            }

        open fun applyStyle(p: TextPaint) {
            val tf = typeface
            if (tf != null) p.typeface = tf
            var ts = textSize
            // 6144 is 2048 or 4096, so either flag shrinks the text by 4dp.
            if (TLObject.hasFlag(flags, 6144)) ts -= AndroidUtilities.dp(4f)
            p.textSize = ts.toFloat()
            // In metrics-only mode, just the size, typeface and baseline are set; these are what
            // affect measurement.
            if (!metricsOnly) {
                p.flags = TLObject.setFlag(p.flags, Paint.UNDERLINE_TEXT_FLAG, TLObject.hasFlag(flags, 64))
                p.flags = TLObject.setFlag(p.flags, Paint.STRIKE_THRU_TEXT_FLAG, TLObject.hasFlag(flags, 128))
                // Kind 8 keeps the paint's existing colour.
                if (flags and 0x0f != 8) p.color = textColor
            }
            // Flag 4096 raises the baseline by 6dp and takes precedence over 2048, which lowers it
            // by 2dp.
            if (TLObject.hasFlag(flags, 4096)) p.baselineShift -= AndroidUtilities.dp(6f)
            else if (TLObject.hasFlag(flags, 2048)) p.baselineShift += AndroidUtilities.dp(2f)
        }

        /**
         * Measuring and drawing apply the same style, so the measured widths match the drawn
         * glyphs.
         */
        override fun updateMeasureState(p: TextPaint) {
            applyStyle(p)
        }

        override fun updateDrawState(tp: TextPaint) {
            applyStyle(tp)
        }
    }

    open class Text : TextSelectionHelper.TextLayoutBlock, TableLayout.CellText {
        @JvmField var left: Int
        @JvmField var right: Int = 0
        @JvmField var view: View? = null
        private var drawAtOrigin = false
        @JvmField var linkCollector: LinkSpanDrawable.LinkCollector? = null
        @JvmField var animatedEmojiStack: AnimatedEmojiSpan.EmojiGroupedSpans? = null
        @JvmField
        var doNotInvalidateEmojiInParent: Boolean = false
        @JvmField var lastLineRight: Int = 0
        @JvmField
        var row: Int = 0
        @JvmField
        var blockX: Int = 0
        @JvmField
        var blockY: Int = 0
        @JvmField
        var x: Int = 0
        @JvmField
        var y: Int = 0
        @JvmField var markPath: LinkPath? = null
        private var longPressFired: Boolean = false
        private var longPressRunnable: Runnable? = null
        private var pressedButtonSpan: RichButtonSpan? = null
        private var pressedEmoji: AnimatedEmojiSpan? = null
        private var pressedLink: CharacterStyle? = null
        private var pressedLinkDrawable: LinkSpanDrawable<*>? = null
        private var pressedLinkEnd: Int = 0
        private var pressedLinkStart: Int = 0
        private val soleButtonHitBounds = android.graphics.RectF()
        private var emojiOnlyCount = 0
        private var pressedSpoiler: SpoilerEffect? = null
        @JvmField val spoilers = ArrayList<SpoilerEffect>()
        @JvmField val spoilersPool = Stack<SpoilerEffect>()
        @JvmField val spoilersPatchedTextLayout = AtomicReference<Layout?>()
        companion object {
            private var markPaint: Paint? = null
        
            // Lines that consist mostly of emoji get a minimum line height matching the emoji size.
            private fun configureEmojiLineHeights(
                source: CharSequence,
                paint: TextPaint
            ): CharSequence {
                if (source !is Spanned) return source
                // The copy lets the returned text be a different object. Spans are set on it
                // below, so the caller must use the return value.
                val text = SpannableStringBuilder(source)

                text.getSpans(0, text.length, AnimatedEmojiSpan::class.java)
                    .forEach { it.setPreserveFontMetrics(true) }
                text.getSpans(0, text.length, Emoji.EmojiSpan::class.java)
                    .forEach { it.setPreserveFontMetrics(true) }
                text.getSpans(0, text.length, RichButtonSpan::class.java)
                    .forEach { span ->
                        if (span.button.text.getEmojiOnlyCount() > 0) {
                            span.setPreserveFontMetrics(true)
                        }
                    }

                var lineStart = 0
                while (lineStart < text.length) {
                    var lineBreak = TextUtils.indexOf(text, '\n', lineStart)
                    val hasLineBreak = lineBreak >= 0
                    // The last line has no newline, so it runs to the end of the text. A trailing
                    // newline leaves lineStart at text.length and ends the loop.
                    if (lineBreak < 0) lineBreak = text.length

                    val metrics = measureEmojiLine(text, lineStart, lineBreak, paint)
                    // A qualifying line whose emoji report no size is skipped, so no zero minimum
                    // height is set.
                    if (metrics.allowsEmojiLineHeight() && metrics.emojiSide > 0) {
                        allowEmojiLineHeight(text, lineStart, lineBreak, metrics.emojiSide)
                    }

                    if (!hasLineBreak) break
                    lineStart = lineBreak + 1
                }

                return text
            }
            private fun allowEmojiLineHeight(
                text: Spanned,
                start: Int,
                end: Int,
                minimumHeight: Int
            ) {
                text.getSpans(start, end, AnimatedEmojiSpan::class.java).forEach { span ->
                    val spanStart = text.getSpanStart(span)
                    // getSpans also returns spans that began on an earlier line. A span crossing a
                    // line break is applied only on the line where it starts.
                    if (spanStart >= start && spanStart < end) {
                        span.setMinimumLineHeight(minimumHeight)
                    }
                }
                text.getSpans(start, end, Emoji.EmojiSpan::class.java).forEach { span ->
                    val spanStart = text.getSpanStart(span)
                    if (spanStart >= start && spanStart < end) {
                        span.setMinimumLineHeight(minimumHeight)
                    }
                }
                text.getSpans(start, end, RichButtonSpan::class.java).forEach { span ->
                    val spanStart = text.getSpanStart(span)
                    if (span.button.text.getEmojiOnlyCount() > 0 &&
                        spanStart >= start &&
                        spanStart < end
                    ) {
                        span.setMinimumLineHeight(minimumHeight)
                    }
                }
            }
            // Counts emoji and other visible content in [start, end); emoji-only buttons are measured recursively.
            private fun measureEmojiLine(
                text: Spanned,
                start: Int,
                end: Int,
                paint: TextPaint
            ): EmojiLineMetrics {
                val metrics = EmojiLineMetrics()
                // Empty lines, such as those between two consecutive newlines, return zero metrics
                // and never get the emoji line height.
                if (end - start <= 0) {
                    return metrics
                }

                val animatedSpans = text.getSpans(start, end, AnimatedEmojiSpan::class.java)
                val emojiSpans = text.getSpans(start, end, Emoji.EmojiSpan::class.java)
                // Indexed by offset from start, each slot holds the furthest end of any emoji span
                // starting there. Overlapping spans with one start are then consumed as a single
                // emoji.
                val animatedEnds = if (animatedSpans.isNotEmpty() || emojiSpans.isNotEmpty()) {
                    IntArray(end - start)
                } else {
                    null
                }
                animatedEnds?.let { ends ->
                    for (span in animatedSpans) {
                        val spanStart = text.getSpanStart(span)
                        // Clamping to the line end keeps a span that crosses the line break from
                        // being measured past this line.
                        val spanEnd = kotlin.math.min(end, text.getSpanEnd(span))
                        if (spanStart in start until end && spanEnd > spanStart) {
                            val index = spanStart - start
                            ends[index] = maxOf(ends[index], spanEnd)
                            metrics.emojiSide = maxOf(
                                metrics.emojiSide,
                                span.getSize(paint, text, spanStart, spanEnd, null) + 1
                            )
                        }
                    }
                    for (span in emojiSpans) {
                        val spanStart = text.getSpanStart(span)
                        val spanEnd = kotlin.math.min(end, text.getSpanEnd(span))
                        if (spanStart in start until end && spanEnd > spanStart) {
                            val index = spanStart - start
                            ends[index] = maxOf(ends[index], spanEnd)
                            metrics.emojiSide = maxOf(
                                metrics.emojiSide,
                                span.getSize(paint, text, spanStart, spanEnd, null)
                            )
                        }
                    }
                }

                var buttonEmojiSpans: Array<RichButtonSpan?>? = null
                for (span in text.getSpans(start, end, RichButtonSpan::class.java)) {
                    val spanStart = text.getSpanStart(span)
                    if (span.button.text.getEmojiOnlyCount() > 0 &&
                        spanStart >= start &&
                        spanStart < end
                    ) {
                        if (buttonEmojiSpans == null) {
                            buttonEmojiSpans = arrayOfNulls(end - start)
                        }
                        buttonEmojiSpans[spanStart - start] = span
                    }
                }

                // With no emoji spans and no emoji-only buttons, the counts stay zero, so a line
                // of plain text is always rejected.
                if (animatedEnds != null || buttonEmojiSpans != null) {
                    var i = start
                    while (i < end) {
                        val buttonSpan = buttonEmojiSpans?.get(i - start)
                        val buttonText = buttonSpan?.button?.text?.layout?.text
                        if (buttonSpan != null && buttonText is Spanned) {
                            val nested = measureEmojiLine(
                                buttonText,
                                0,
                                buttonText.length,
                                buttonSpan.button.text.layout.paint
                            )
                            metrics.emojiCount += nested.emojiCount
                            // A button counts as at least one content item even when its own text
                            // has none. Only its nested emoji add to emojiCount.
                            metrics.contentCount += maxOf(1, nested.contentCount)
                            metrics.emojiSide = maxOf(metrics.emojiSide, nested.emojiSide)
                            // Jumps past the whole button span so its characters are not counted a
                            // second time.
                            i = kotlin.math.min(end, text.getSpanEnd(buttonSpan))
                            continue
                        }

                        val animatedEnd = animatedEnds?.get(i - start) ?: 0
                        if (animatedEnd > i) {
                            metrics.emojiCount++
                            metrics.contentCount++
                            i = animatedEnd
                            continue
                        }

                        // Stepping by code point counts a surrogate pair as one character.
                        // Whitespace is not counted as content.
                        val codePoint = Character.codePointAt(text, i)
                        if (!Character.isWhitespace(codePoint)) {
                            metrics.contentCount++
                        }
                        i += Character.charCount(codePoint)
                    }
                }

                return metrics
            }
            private class EmojiLineMetrics {
                var emojiCount: Int = 0
                var contentCount: Int = 0
                var emojiSide: Int = 0

                // At least 70% of the line's content must be emoji.
                fun allowsEmojiLineHeight(): Boolean {
                    // Long arithmetic keeps the products from overflowing. For example, 7 emoji
                    // among 10 items gives 700 >= 700 and passes, while 2 emoji and 1 letter gives
                    // 200 < 210 and fails.
                    return contentCount > 0 && emojiCount * 100L >= contentCount * 70L
                }
            }
        
}
    
        @JvmField val root: RichMessageLayout
        @JvmField val layout: StaticLayout
        constructor(root: RichMessageLayout, text: CharSequence, width: Int) : this(root, text, width, Layout.Alignment.ALIGN_NORMAL)
        constructor(
            root: RichMessageLayout,
            text: CharSequence,
            width: Int,
            alignment: Layout.Alignment
        ) : this(root, text, width, alignment, 1f)
        constructor(
            root: RichMessageLayout,
            text: CharSequence,
            width: Int,
            alignment: Layout.Alignment,
            spacing: Float
        ) {
            this.root = root
            var initialFontMetrics = root.textPaint.fontMetricsInt
            var headerStyled = false
            if (text is Spanned) {
                for (style in text.getSpans(0, text.length, StyleSpan::class.java)) {
                    // A style whose low four flag bits are 1..6 supplies the emoji metrics. Only
                    // the first such span counts, and its emoji are scaled by 0.85.
                    when (style.flags and 0xf) {
                        in 1..6 -> {
                            val headerPaint = TextPaint(root.textPaint)
                            style.applyStyle(headerPaint)
                            initialFontMetrics = headerPaint.fontMetricsInt
                            headerStyled = true
                            break
                        }
                    }
                }
            }
            // Emoji are sized from the header metrics when a header style was found, otherwise
            // from the base paint.
            val emojiText = Emoji.replaceEmoji(text, initialFontMetrics, false, if (headerStyled) 0.85f else 1f)
            val finalText = configureEmojiLineHeights(emojiText ?: text, root.textPaint)
            emojiOnlyCount = RichTextStyle.emojiOnlyCount(finalText)
            // Buttons whose labels are emoji-only are counted through their label text;
            // any other button keeps the block from counting as emoji-only.
            if (emojiOnlyCount == 0 && finalText is Spanned) {
                val spans = finalText.getSpans(0, finalText.length, RichButtonSpan::class.java)
                if (spans.isNotEmpty()) {
                    // Spans are replaced from the last start backwards, so each replace leaves the
                    // offsets of the spans still to be processed unchanged in rebuilt.
                    spans.sortByDescending(finalText::getSpanStart)
                    val rebuilt = SpannableStringBuilder(finalText)
                    var allEmojiButtons = true
                    for (span in spans) {
                        val start = finalText.getSpanStart(span)
                        val end = finalText.getSpanEnd(span)
                        // A detached span or a label that is not emoji-only stops the scan, and
                        // emojiOnlyCount stays 0.
                        if (start < 0 || end <= start || span.button.text.getEmojiOnlyCount() == 0) {
                            allEmojiButtons = false
                            break
                        }
                        // Only the copy is edited; finalText keeps its offsets and is what gets
                        // laid out.
                        rebuilt.replace(start, end, span.button.text.layout.text)
                    }
                    if (allEmojiButtons) {
                        emojiOnlyCount = RichTextStyle.emojiOnlyCount(rebuilt)
                    }
                }
            }
            if (emojiOnlyCount > 0 && finalText is Spanned) {
                for (style in finalText.getSpans(0, finalText.length, StyleSpan::class.java)) {
                    // Styles with low flag bits 14 switch to full-size emoji, but only when the
                    // block counts as emoji-only.
                    if ((style.flags and 0xf) == 14) {
                        style.setFullSizeTableEmoji(true)
                    }
                }
            }

            layout = org.sylelin.messenger.MessageObject.makeStaticLayout(
                finalText,
                root.textPaint,
                width,
                spacing,
                0.0f,
                false,
                alignment
            )
            // left starts at width and right at 0 and they narrow to the line extents, so an empty
            // layout leaves left at width.
            left = width
            for (i in 0 until layout.lineCount) {
                left = min(left, floor(layout.getLineLeft(i).toDouble()).toInt())
                right = max(right, ceil(layout.getLineRight(i).toDouble()).toInt())
            }
            // Without lines the last line's right edge is taken as 0.
            lastLineRight = if (layout.lineCount > 0) {
                ceil(layout.getLineRight(layout.lineCount - 1).toDouble()).toInt()
            } else 0
            // Spoilers are collected from the finished layout into the list, reusing effects from
            // the pool.
            SpoilerEffect.addSpoilers(null, layout, spoilersPool, spoilers)
            // Flagged style spans get a background path drawn behind their text.
            val cfg = layout.text
            if (cfg is Spanned) {
                for (style in cfg.getSpans(0, cfg.length, StyleSpan::class.java)) {
                    // Only styles with flag 8192 get a background. Spans that are detached or
                    // empty are skipped.
                    if (!TLObject.hasFlag(style.flags, 8192)) continue
                    val start = cfg.getSpanStart(style)
                    val end = cfg.getSpanEnd(style)
                    if (start < 0 || end <= start) continue
                    // One path collects every flagged span. allowReset stays false while spans are
                    // added and is set back to true once all are in.
                    if (markPath == null) {
                        markPath = LinkPath(true).apply { allowReset = false }
                    }
                    // The path is pointed at the layout before each span's selection is added.
                    markPath!!.setCurrentLayout(layout, start, 0f)
                    val baseShift = if (TLObject.hasFlag(style.flags, 4096)) -AndroidUtilities.dp(6)
                    else if (TLObject.hasFlag(style.flags, 2048)) AndroidUtilities.dp(2)
                    else 0
                    // Shifted marks add a further offset in the same direction, so flag 4096 gives
                    // -dp(6) + dp(-2) and flag 2048 gives dp(2) + dp(5).
                    markPath!!.baselineShift = if (baseShift != 0) baseShift + AndroidUtilities.dp(if (baseShift > 0) 5 else -2) else 0
                    layout.getSelectionPath(start, end, markPath!!)
                }
                if (markPath != null) {
                    markPath!!.allowReset = true
                }
            }
        }
        open fun isPressingLink(): Boolean = pressedLink != null || pressedButtonSpan != null
        open fun fillFoundLink(span: CharacterStyle, out: FoundLink): Boolean {
            val spanned = layout.text as? Spanned ?: return false
            val start = spanned.getSpanStart(span)
            val end = spanned.getSpanEnd(span)
            // A span that is detached or empty yields no link, and out is left untouched.
            if (start < 0 || end <= start) {
                return false
            }
            out.layout = layout
            out.start = start
            out.end = end
            out.originalWidth = layout.width
            return true
        }
        private fun getButtonSpans(): Array<RichButtonSpan>? {
            val spanned = layout.text as? Spanned ?: return null
            return spanned.getSpans(0, spanned.length, RichButtonSpan::class.java)
        }
        open fun setDrawAtOrigin(value: Boolean) {
            drawAtOrigin = value
        }
        override fun getEmojiOnlyCount(): Int = emojiOnlyCount
        open fun drawLeft(): Int = if (drawAtOrigin) 0 else left
        /**
         * Returns -1 when the layout has no lines.
         */
        open fun getBaseline(): Int = if (layout.lineCount > 0) layout.getLineBaseline(0) else -1
        open fun draw(canvas: Canvas) {
            drawText(canvas, view)
        }
        override fun draw(canvas: Canvas, view: View?) {
            drawText(canvas, view)
        }
        private fun drawText(canvas: Canvas, boundView: View?) {
            canvas.save()
            // The shift puts the leftmost line at x 0. With drawAtOrigin the text is not shifted.
            canvas.translate(-drawLeft().toFloat(), 0f)
            val textColor = root.getThemedColor(if (root.isOut()) Theme.key_chat_messageTextOut else Theme.key_chat_messageTextIn)
            root.textPaint.color = textColor
            root.textPaint.linkColor = root.getThemedColor(if (root.isOut()) Theme.key_chat_messageLinkOut else Theme.key_chat_messageLinkIn)
            markPath?.let {
                // markPaint lives in the companion, so every block shares one paint. It is created
                // on first use, and its color is set again on each draw.
                val paint = markPaint ?: Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    pathEffect = LinkPath.roundedEffect
                }
                markPaint = paint
                // The quote line's RGB is kept and its alpha forced to 0x33, e.g. 0xFF3366CC
                // becomes 0x333366CC.
                paint.color = (root.quoteLine.getColor() and 0xFFFFFF) or 0x33000000
                canvas.drawPath(it, paint)
            }
            val actualView = boundView ?: view
            val stableView = actualView
            // A true result means the link highlight still animates, so the view is asked to
            // redraw.
            if (linkCollector?.draw(canvas) == true) {
                stableView?.invalidate()
            }
            renderLayout(stableView, textColor, canvas)
            SquigglyLinesSpan.drawOnText(canvas, layout)
            // Animated emoji are not drawn while the root's overlay is active.
            if (!root.isOverlayActive()) {
                AnimatedEmojiSpan.drawAnimatedEmojis(
                    canvas,
                    layout,
                    animatedEmojiStack,
                    0f,
                    spoilers,
                    0f,
                    0f,
                    0f,
                    1f
                )
            }
            canvas.restore()
        }
        /** Renders just the text layout and its spoilers. */
        private fun renderLayout(stableView: View?, textColor: Int, canvas: Canvas) {
            // Without a view, the layout is drawn directly only when it has no spoilers.
            if (stableView != null) {
                SpoilerEffect.renderWithRipple(
                    stableView,
                    false,
                    textColor,
                    0,
                    spoilersPatchedTextLayout,
                    0,
                    layout,
                    spoilers,
                    canvas,
                    false
                )
            } else if (spoilers.isEmpty()) {
                SpoilerEffect.layoutDrawMaybe(layout, canvas)
            }
        }
        /** Draws the full block with its last line faded by the typing animator. */
        open fun drawFade(canvas: Canvas, revealed: Int, alpha: Float) {
            canvas.save()
            canvas.translate(-drawLeft().toFloat(), 0f)
            val textColor = root.getThemedColor(if (root.isOut()) Theme.key_chat_messageTextOut else Theme.key_chat_messageTextIn)
            root.textPaint.color = textColor
            root.textPaint.linkColor = root.getThemedColor(if (root.isOut()) Theme.key_chat_messageLinkOut else Theme.key_chat_messageLinkIn)
            // The fade path always uses this block's own view field.
            val stableView = view
            MultiLayoutTypingAnimator.drawLayoutWithLastLineFade(
                canvas,
                layout,
                revealed,
                alpha
            ) { tail ->
                renderLayout(stableView, textColor, tail)
                SquigglyLinesSpan.drawOnText(tail, layout)
                AnimatedEmojiSpan.drawAnimatedEmojis(
                    tail,
                    layout,
                    animatedEmojiStack,
                    0f,
                    spoilers,
                    0f,
                    0f,
                    0f,
                    1f
                )
            }
            canvas.restore()
        }
        /**
         * Returns the only button span if every character outside it is whitespace.
         * Otherwise null.
         */
        private fun getSoleButtonSpan(): RichButtonSpan? {
            val src = layout.text as? Spanned ?: return null
            val spans = src.getSpans(0, src.length, RichButtonSpan::class.java)
            if (spans.size != 1) return null
            val start = src.getSpanStart(spans[0])
            val end = src.getSpanEnd(spans[0])
            // Every character outside the span must be whitespace. A span covering the whole text
            // qualifies at once.
            for (i in 0 until src.length) {
                if (i in start until end) continue
                if (!Character.isWhitespace(src[i])) return null
            }
            return spans[0]
        }
        /** Sets the hit-test bounds of the sole button. */
        internal fun setSoleButtonHitBounds(x: Float, y: Float, endX: Float, endY: Float) {
            soleButtonHitBounds.set(x, y, endX, endY)
        }
        private fun buttonContains(span: RichButtonSpan, x: Float, y: Float): Boolean {
            // The span's own test is given an extra dp(8) of slop.
            if (span.contains(x, y, AndroidUtilities.dp(8).toFloat())) {
                return true
            }
            // The sole button is also hit inside the bounds set for it. These bounds start empty,
            // so they match nothing until set.
            return span == getSoleButtonSpan() && soleButtonHitBounds.contains(x, y)
        }
        // The reported position is the block offset plus the block-relative position. setX and
        // setY change only the block-relative part.
        override fun getX() = blockX + x
        override fun getY() = blockY + y
        override fun getRow() = row
        override fun setX(value: Int) {
            x = value
        }
        override fun setY(value: Int) {
            y = value
        }
        override fun setRow(value: Int) {
            row = value
        }
        override fun getLayout(): Layout? = layout
        fun onTouchEvent(event: MotionEvent): Boolean {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    // Each down clears every pressed target first, so state left over from a
                    // gesture that ended without an up or cancel cannot leak into this one.
                    pressedSpoiler = null
                    pressedLink = null
                    pressedEmoji = null
                    pressedButtonSpan = null
                    // Only x is shifted by drawLeft(), into the space used by spoiler bounds,
                    // button hit tests and the layout. y is used as is.
                    val x = event.x.toInt() + drawLeft()
                    val y = event.y.toInt()
                    // Spoilers are tested before buttons and links, so a link under an unrevealed
                    // spoiler cannot be pressed.
                    for (spoiler in spoilers) {
                        if (spoiler.bounds.contains(x, y)) {
                            pressedSpoiler = spoiler
                            return true
                        }
                    }
                    val buttons = getButtonSpans()
                    if (buttons != null) {
                        for (button in buttons) {
                            if (buttonContains(button, x.toFloat(), y.toFloat())) {
                                // A disabled button still consumes the down, so nothing beneath it
                                // gets pressed. It is not marked pressed, so the matching up does
                                // nothing.
                                if (button.isDisabled()) return true
                                pressedButtonSpan = button
                                longPressFired = false
                                button.setPressed(true)
                                view?.invalidate()
                                scheduleLongPress()
                                return true
                            }
                        }
                    }
                    val text = layout.text
                    // getLineForVertical clamps out-of-range y to the first or last line, so
                    // touches above or below the text are rejected here.
                    if (text is Spannable && y >= 0 && y < layout.height) {
                        val line = layout.getLineForVertical(y)
                        val lineLeft = layout.getLineLeft(line)
                        val lineRight = lineLeft + layout.getLineWidth(line)
                        // getOffsetForHorizontal snaps to the nearest offset. Without this bound,
                        // a tap in the blank area past a line's end would hit that line's last
                        // span.
                        if (x.toFloat() >= lineLeft && x.toFloat() <= lineRight) {
                            val offset = layout.getOffsetForHorizontal(line, x.toFloat())
                            // A collapsed range also returns spans that start or end exactly at
                            // offset. Only the first one found is used.
                            val links = text.getSpans(offset, offset, ClickableSpan::class.java)
                            if (!links.isNullOrEmpty()) {
                                val link = links[0]
                                pressedLink = link
                                linkStart = text.getSpanStart(link)
                                linkEnd = text.getSpanEnd(link)
                                longPressFired = false
                                val linkDrawable = LinkSpanDrawable(link, root.resourcesProvider, x.toFloat(), y.toFloat(), false)
                                val path = linkDrawable.obtainNewPath()
                                path.setCurrentLayout(layout, linkStart, 0f)
                                layout.getSelectionPath(linkStart, linkEnd, path)
                                pressedLinkDrawable = linkDrawable
                                // The collector is created once and reused. Up and cancel clear
                                // its highlights.
                                val collector = linkCollector ?: LinkSpanDrawable.LinkCollector(view).also { linkCollector = it }
                                collector.addLink(linkDrawable)
                                view?.invalidate()
                                scheduleLongPress()
                                return true
                            }
                            // Monospace style spans are pressable like links
                            val mono = text.getSpans(offset, offset, StyleSpan::class.java)
                                .firstOrNull { TLObject.hasFlag(it.flags, 256) }
                            if (mono != null) {
                                // Extend the pressed range over adjacent monospace spans
                                var monoStart = text.getSpanStart(mono)
                                var monoEnd = text.getSpanEnd(mono)
                                while (monoStart > 0) {
                                    val prev = text.getSpans(monoStart - 1, monoStart - 1, StyleSpan::class.java)
                                        .firstOrNull { TLObject.hasFlag(it.flags, 256) }
                                    val start = prev?.let { text.getSpanStart(it) } ?: break
                                    if (start >= monoStart) break
                                    monoStart = start
                                }
                                while (monoEnd < text.length) {
                                    val next = text.getSpans(monoEnd, monoEnd, StyleSpan::class.java)
                                        .firstOrNull { TLObject.hasFlag(it.flags, 256) }
                                    val end = next?.let { text.getSpanEnd(it) } ?: break
                                    if (end <= monoEnd) break
                                    monoEnd = end
                                }
                                pressedLink = mono
                                linkStart = monoStart
                                linkEnd = monoEnd
                                longPressFired = false
                                val linkDrawable = LinkSpanDrawable(mono, root.resourcesProvider, x.toFloat(), y.toFloat(), true)
                                val path = linkDrawable.obtainNewPath()
                                path.setCurrentLayout(layout, monoStart, 0f)
                                layout.getSelectionPath(monoStart, monoEnd, path)
                                pressedLinkDrawable = linkDrawable
                                val monoCollector = linkCollector ?: LinkSpanDrawable.LinkCollector(view).also { linkCollector = it }
                                monoCollector.addLink(linkDrawable)
                                view?.invalidate()
                                scheduleLongPress()
                                return true
                            }
                            val emojis = text.getSpans(offset, offset, AnimatedEmojiSpan::class.java)
                            if (!emojis.isNullOrEmpty()) {
                                pressedEmoji = emojis[0]
                                return true
                            }
                        }
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    // Release a pressed button when the finger leaves it
                    val pressedButton = pressedButtonSpan
                    if (pressedButton != null) {
                        val x = event.x.toInt() + drawLeft()
                        val y = event.y.toInt()
                        if (!buttonContains(pressedButton, x.toFloat(), y.toFloat())) {
                            cancelLongPress()
                            pressedButton.setPressed(false)
                            pressedButtonSpan = null
                            longPressFired = false
                        }
                        // Returning true keeps the gesture here while a button is held, even after
                        // it has been released for leaving.
                        return true
                    }
                    return false
                }
                MotionEvent.ACTION_UP -> {
                    val button = pressedButtonSpan
                    if (button != null) {
                        cancelLongPress()
                        pressedButtonSpan = null
                        button.setPressed(false)
                        // A long press that already fired was delivered as the action, so the up
                        // must not also click.
                        if (!longPressFired) {
                            view?.playSoundEffect(SoundEffectConstants.CLICK)
                            button.didPress(root.getCell(), root.getDelegate(), false)
                        }
                        longPressFired = false
                        return true
                    }
                    // Spoilers are revealed on up, with the ripple centred where the finger
                    // lifted.
                    if (pressedSpoiler != null) {
                        revealSpoilers(event.x.toInt() + drawLeft(), event.y.toInt())
                        pressedSpoiler = null
                        return true
                    }
                    val link = pressedLink
                    if (link != null) {
                        cancelLongPress()
                        if (!longPressFired) {
                            dispatchLinkClick(link, false)
                        }
                        linkCollector?.clear()
                        pressedLink = null
                        pressedLinkDrawable = null
                        longPressFired = false
                        return true
                    }
                    val emoji = pressedEmoji
                    if (emoji != null) {
                        pressedEmoji = null
                        val currentCell = root.getCell()
                        val currentDelegate = root.getDelegate()
                        // Without both a cell and a delegate the tap is still consumed, but it
                        // does nothing.
                        if (currentCell != null && currentDelegate != null) {
                            view?.playSoundEffect(SoundEffectConstants.CLICK)
                            currentDelegate.didPressAnimatedEmoji(currentCell, emoji)
                        }
                        return true
                    }
                }
                // Cancel clears every pressed target without clicking or revealing anything.
                MotionEvent.ACTION_CANCEL -> {
                    pressedSpoiler = null
                    pressedEmoji = null
                    if (pressedButtonSpan != null) {
                        cancelLongPress()
                        pressedButtonSpan?.setPressed(false)
                        pressedButtonSpan = null
                        longPressFired = false
                    }
                    if (pressedLink != null) {
                        cancelLongPress()
                        linkCollector?.clear()
                        pressedLink = null
                        pressedLinkDrawable = null
                        longPressFired = false
                    }
                }
            }
            // Touches that hit nothing return false, so the parent can handle them.
            return false
        }
        private var linkStart = 0
        private var linkEnd = 0
        // Any pending runnable is cancelled first, so at most one long press is ever scheduled. It
        // fires after the system long-press timeout.
        private fun scheduleLongPress() {
            cancelLongPress()
            val runnable = Runnable {
                // The reference is dropped once the runnable runs, so a later cancel does not
                // target a spent runnable.
                longPressRunnable = null
                val button = pressedButtonSpan
                // A down sets either a button or a link, never both. The button branch is checked
                // first.
                if (button != null) {
                    longPressFired = true
                    view?.takeIf { org.sylelin.general.GeneralConfig.inAppVibration(org.sylelin.messenger.UserConfig.selectedAccount) }?.let {
                        // Haptic failures are ignored so the long-press action still runs.
                        try {
                            it.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
                        } catch (_: Exception) {}
                    }
                    button.didPress(root.getCell(), root.getDelegate(), true)
                } else {
                    val link = pressedLink
                    if (link != null) {
                        longPressFired = true
                        view?.takeIf { org.sylelin.general.GeneralConfig.inAppVibration(org.sylelin.messenger.UserConfig.selectedAccount) }?.let {
                            try {
                                it.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
                            } catch (_: Exception) {}
                        }
                        // The highlight is cleared now, but pressedLink stays set until up or
                        // cancel. That way the up sees longPressFired and skips the click.
                        dispatchLinkClick(link, true)
                        linkCollector?.clear()
                        pressedLinkDrawable = null
                    }
                }
            }
            longPressRunnable = runnable
            AndroidUtilities.runOnUIThread(runnable, ViewConfiguration.getLongPressTimeout().toLong())
        }
        private fun cancelLongPress() {
            longPressRunnable?.let { AndroidUtilities.cancelRunOnUIThread(it) }
            longPressRunnable = null
        }
        private fun dispatchLinkClick(link: CharacterStyle?, isLongPress: Boolean) {
            link ?: return
            // Anchor links ("#...") are handled by the layout itself
            if (!isLongPress && link is URLSpan) {
                val url = link.url
                if (url != null && url.startsWith("#")) {
                    val consumed = root.handleAnchorClick(url)
                    if (consumed) {
                        view?.playSoundEffect(SoundEffectConstants.CLICK)
                        return
                    }
                }
            }
            // Monospace spans are passed on as URLSpanMono
            val target = when {
                link is StyleSpan && TLObject.hasFlag(link.flags, 256) ->
                    URLSpanMono(layout.text, linkStart, linkEnd, (if (root.isOut()) 1 else 0).toByte())
                else -> link
            }
            val delegate = root.getDelegate()
            val chatCell = root.getCell()
            if (delegate != null && chatCell != null) {
                if (!isLongPress) {
                    view?.playSoundEffect(SoundEffectConstants.CLICK)
                }
                delegate.didPressUrl(chatCell, target, isLongPress)
            } else if (!isLongPress) {
                val currentView = view
                if (currentView != null && link is ClickableSpan) {
                    currentView.playSoundEffect(SoundEffectConstants.CLICK)
                    link.onClick(currentView)
                }
            }
        }
        private fun revealSpoilers(x: Int, y: Int) {
            val pressed = pressedSpoiler ?: return
            // The radius is the layout diagonal, so a ripple from any point covers the whole
            // block. Example: 300x400 gives 500.
            val rad = sqrt(layout.width.toFloat() * layout.width + layout.height.toFloat() * layout.height)
            // The view is captured now, so the callback uses the view attached at press time. If
            // it is null, the reveal is never recorded.
            val currentView = view
            val currentRoot = root
            // Only the pressed spoiler's ripple end triggers the reveal. It marks the whole
            // message revealed and clears the spoilers of every Text block, not just this one.
            pressed.setOnRippleEndCallback {
                currentView?.post {
                    currentRoot.messageObject?.isSpoilersRevealed = true
                    currentRoot.textBlocks.filterIsInstance<Text>().forEach { it.spoilers.clear() }
                    currentView.invalidate()
                }
            }
            spoilers.forEach { it.startRipple(x, y, rad) }
            currentView?.playSoundEffect(SoundEffectConstants.CLICK)
        }
        fun getHeight() = layout.height
        // Both widths are clamped to zero when the right edge lies left of left.
        fun getMinWidth(): Int = max(0, right - left)
        fun getLastLineWidth(): Int = max(0, lastLineRight - left)
        fun onAttachedToWindow() {
            // Cache type 0 is used here. The parent is invalidated only if the root allows it and
            // this block has not opted out.
            animatedEmojiStack = AnimatedEmojiSpan.update(
                0,
                view,
                root.invalidateAnimatedEmojiInParent && !doNotInvalidateEmojiInParent,
                animatedEmojiStack,
                layout
            )
            linkCollector?.setParent(view)
            getButtonSpans()?.forEach { it.attach(view) }
        }
        fun onDetachedFromWindow() {
            AnimatedEmojiSpan.release(view, animatedEmojiStack)
            animatedEmojiStack = null
            linkCollector?.setParent(null)
            getButtonSpans()?.forEach { it.detach(view) }
        }
        fun refreshAnimatedEmoji(cacheType: Int) {
            // This is a no-op while detached. The stack is released and rebuilt with no previous
            // stack, so no old entries carry over.
            val currentView = view ?: return
            // Rebuild the emoji stack from scratch for the current view
            AnimatedEmojiSpan.release(currentView, animatedEmojiStack)
            animatedEmojiStack = null
            animatedEmojiStack = AnimatedEmojiSpan.update(
                cacheType,
                currentView,
                root.invalidateAnimatedEmojiInParent && !doNotInvalidateEmojiInParent,
                null,
                layout
            )
        }
        fun attach(parent: View) {
            // Re-attaching to the same parent is a no-op. Switching parents detaches from the old
            // one first, so emoji and button spans are released there.
            if (parent === view) return
            if (view != null) {
                detach(view!!)
            }
            view = parent
            onAttachedToWindow()
        }
        fun detach(parent: View) {
            // A detach from a parent this block is not attached to is ignored.
            if (view !== parent) {
                return
            }
            // Detached while the view is still known, so the emoji stack and the button spans are
            // released from it.
            onDetachedFromWindow()
            view = null
        }
    
}
}
