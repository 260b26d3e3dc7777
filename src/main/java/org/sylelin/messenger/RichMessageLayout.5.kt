package org.sylelin.messenger

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.RectF
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.StaticLayout
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.CharacterStyle
import android.text.style.URLSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import android.view.ViewParent
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.net.URLDecoder
import java.util.Locale
import org.sylelin.tgnet.tl.TL_iv
import org.sylelin.ui.ActionBar.BottomSheet
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Cells.ChatMessageCell
import org.sylelin.ui.Cells.TextSelectionHelper
import org.sylelin.ui.Components.AnimatedEmojiSpan
import org.sylelin.ui.Components.ButtonBounce
import org.sylelin.ui.Components.LayoutHelper
import org.sylelin.ui.Components.LinkSpanDrawable
import org.sylelin.ui.Components.LoadingDrawable
import org.sylelin.ui.Components.RichTextAnchors
import org.sylelin.ui.MultiLayoutTypingAnimator

class RichMessageLayout {
    var cell: ChatMessageCell? = null
        private set

    @JvmField
    var view: View? = null

    private val showMoreRect = RectF()
    private var showMorePaint: Paint? = null
    private var showMoreText: org.sylelin.ui.Components.Text? = null
    private var showMoreBounce: ButtonBounce? = null
    private var showMoreLoading: LoadingDrawable? = null
    private var showMorePressed = false

    @JvmField
    var padLeft = 0
    @JvmField
    var padRight = 0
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

    @JvmField
    var resourcesProvider: Theme.ResourcesProvider? = null

    @JvmField
    var height: Int = 0

    @JvmField
    var isPart: Boolean = false

    @JvmField
    val blocks: ArrayList<RichBlock> = ArrayList<RichBlock>()

    @JvmField
    val anchors: HashMap<String?, Int?> = HashMap<String?, Int?>()

    @JvmField
    val textAnchors: HashMap<String?, TL_iv.textAnchor?> = HashMap<String?, TL_iv.textAnchor?>()
    @JvmField
    var typingAnimator: MultiLayoutTypingAnimator? = null

    @JvmField
    val textBlocks: ArrayList<TextSelectionHelper.TextLayoutBlock?> = ArrayList<TextSelectionHelper.TextLayoutBlock?>()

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

    var delegate: ChatMessageCell.ChatMessageCellDelegate? = null
        private set

    private var pressedBlock: RichBlock? = null
    private var pressedBlockY = 0
    class FoundLink {
        @JvmField
        var layout: StaticLayout? = null
        @JvmField
        var start = 0
        @JvmField
        var end = 0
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
            if (event.getX() < padLeft || event.getX() > padRight + getMinWidth()) {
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
                        if (view != null) {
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
}
