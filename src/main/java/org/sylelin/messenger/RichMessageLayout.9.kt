package org.sylelin.messenger

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.text.Layout
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import java.util.ArrayList
import java.util.HashMap
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.tl.TL_iv
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Cells.TextSelectionHelper
import org.sylelin.ui.Components.RadialProgress2
import org.sylelin.ui.Components.RecyclerListView
import org.sylelin.ui.Components.SeekBar
import org.sylelin.ui.Components.TypefaceSpan
import org.sylelin.ui.Components.UItem
import org.sylelin.ui.Components.UniversalAdapter
import org.sylelin.ui.Components.UniversalRecyclerView
import org.sylelin.ui.GradientClip

open class RichMessageLayout {
    @JvmField val currentAccount: Int
    @JvmField var height = 0
    @JvmField var padLeft = 0
    @JvmField var padRight = 0
    @JvmField val textBlocks = ArrayList<TextSelectionHelper.TextLayoutBlock>()
    @JvmField val clip = GradientClip()

    // Rich Audio
    @JvmField val messageObject: MessageObject?
    @JvmField val audioBlocks = HashMap<TL_iv.PageBlock, MessageObject>()

    @JvmField var invalidateAnimatedEmojiInParent = false
    @JvmField var richMessage: TL_iv.RichMessage? = null
    @JvmField var view: View? = null
    @JvmField var maxWidth: Int
    @JvmField var resourcesProvider: Theme.ResourcesProvider?

    open class MediaCell : DownloadController.FileDownloadProgressListener {
        @JvmField val isVideo: Boolean
        private var mediaForced = false
        private var buttonState = -1
        @JvmField var radialProgress: RadialProgress2? = null
        private var parentView: View? = null

        companion object {
            /**
             * Only photo and video blocks get a MediaCell; every other block gives null.
             */
            fun forPageBlock(layout: RichMessageLayout, block: TL_iv.PageBlock): MediaCell? {
                when (block) {
                    is TL_iv.pageBlockPhoto -> return MediaCell(layout, block)
                    is TL_iv.pageBlockVideo -> return MediaCell(layout, block)
                    else -> return null
                }
            }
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

    open class QuoteBackground(
        @JvmField var startBlockIndex: Int,
        @JvmField var endBlockIndex: Int,
        @JvmField var padding: Int,
        @JvmField var level: Int,
        @JvmField var outerTopVpad: Int,
        @JvmField var outerBottomVpad: Int
    ) {
        /**
         * Both outer vertical paddings default to zero.
         */
        constructor(startBlockIndex: Int, endBlockIndex: Int, padding: Int, level: Int) :
            this(startBlockIndex, endBlockIndex, padding, level, 0, 0)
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
    }
}
