package org.sylelin.messenger

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.text.Layout
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.StaticLayout
import android.text.TextUtils
import android.text.style.CharacterStyle
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.widget.OverScroller
import kotlin.math.max
import kotlin.math.min
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.tl.TL_iv
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Cells.TextSelectionHelper
import org.sylelin.ui.GradientClip

open class RichMessageLayout(
    @JvmField val messageObject: MessageObject,
    @JvmField val currentAccount: Int,
) {
    @JvmField var padLeft = 0
    @JvmField var padRight = 0
    @JvmField var view: View? = null

    @JvmField val clip = GradientClip()

    @JvmField var maxWidth = 0
    @JvmField var minWidth = 0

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

        override fun getBlock(): TL_iv.PageBlock? {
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
                    sizeFull.size,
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
                    sizeFull.size,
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

        override fun getAccessibilityLabel(): CharSequence {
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
            return text.height + AndroidUtilities.dp(16) + (if (maxScrollX > 0) AndroidUtilities.dp(19) else 0)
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
            val top = (text.height + AndroidUtilities.dp(23)).toFloat()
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
            val contentH = text.height + (AndroidUtilities.dp(VERTICAL_PAD) shl 1)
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
                        val locked = if (partial is CodeHighlighting.LockedWithFallbackSpannableString) partial else null
                        partial = if (locked != null) locked.fallback else null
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

    open class FoundLink {
        @JvmField var layout: StaticLayout? = null
        @JvmField var start = 0
        @JvmField var end = 0
        @JvmField var originalWidth = 0
        @JvmField var x = 0f
        @JvmField var y = 0f
    }

    companion object {
        private const val VERTICAL_PAD = 8

        private const val INSET_X = 0

        private const val SCROLLBAR_RADIUS = 2.5f
        private const val MIN_THUMB_DP = 5
        private const val SIDE_INSET = INSET_X + 6
    }
}
