package org.sylelin.messenger

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Region
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.style.CharacterStyle
import android.text.style.MetricAffectingSpan
import android.view.MotionEvent
import android.view.View

import java.util.Stack
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.sqrt
import org.sylelin.tgnet.TLObject
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.tl.TL_iv
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Cells.ChatMessageCell
import org.sylelin.ui.Cells.TextSelectionHelper
import org.sylelin.ui.Components.AnimatedEmojiSpan
import org.sylelin.ui.Components.CubicBezierInterpolator
import org.sylelin.ui.Components.LinkPath
import org.sylelin.ui.Components.LinkSpanDrawable
import org.sylelin.ui.Components.TableLayout
import org.sylelin.ui.Components.TornEdge
import org.sylelin.ui.Components.UnsupportedBlockDrawable
import org.sylelin.ui.Components.spoilers.SpoilerEffect

class RichMessageLayout(
    val messageObject: MessageObject,
    val currentAccount: Int,
) {
    var maxWidth = 0
    var view: View? = null

    private var fontSize = 0
    var resourcesProvider: Theme.ResourcesProvider? = null
    var blockquoteAnimating = false
    var detailsAnimating = false
    private var delegate: ChatMessageCell.ChatMessageCellDelegate? = null

    open class RichVideoBlock(layout: RichMessageLayout, padding: Rect, index: Int, override val block: TL_iv.pageBlockVideo, photoAvatar: Boolean) : RichMediaBlock(layout, padding, index, photoAvatar) {
        val document: TLRPC.Document?
        val previewThumb: TLRPC.PhotoSize?
        val strippedThumb: TLRPC.PhotoSize?
        val realVideo: Boolean
        val isVideo: Boolean
        override val isAnimatedContent: Boolean
            get() = isVideo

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

        override val fileName: String?
            get() = FileLoader.getAttachFileName(document)

        override fun isRealVideo(): Boolean = realVideo

        override fun fileExists(): Boolean {
            // A block with no document reports that its file exists.
            if (document == null) return true
            val pathToInstant = FileLoader.getInstance(root.currentAccount).getPathToAttach(document)
            val pathToAttached = FileLoader.getInstance(root.currentAccount).getPathToAttach(document, true)
            // A file at either attach path counts as present.
            return pathToInstant.exists() || pathToAttached.exists()
        }

        override val isSpoiler: Boolean
            get() = block.spoiler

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

    open class Text(val root: RichMessageLayout, val layout: StaticLayout, index: Int) : TextSelectionHelper.TextLayoutBlock, TableLayout.CellText {
        @JvmField
        var left: Int = index
        @JvmField
        var right: Int = index
        @JvmField
        var view: View? = null
        private var drawAtOrigin: Boolean = false
        @JvmField
        var linkCollector: LinkSpanDrawable.LinkCollector? = null
        @JvmField
        var animatedEmojiStack: AnimatedEmojiSpan.EmojiGroupedSpans? = null
        @JvmField
        var doNotInvalidateEmojiInParent: Boolean = false

        @JvmField
        var lastLineRight: Int = index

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
        @JvmField
        var markPath: LinkPath? = null

        private var longPressFired: Boolean = false
        private var longPressRunnable: Runnable? = null
        private var pressedButtonSpan: RichButtonSpan? = null
        private var pressedEmoji: AnimatedEmojiSpan? = null
        private var pressedLink: CharacterStyle? = null
        private var pressedLinkDrawable: LinkSpanDrawable<*>? = null
        private var pressedLinkEnd: Int = 0
        private var pressedLinkStart: Int = 0
        private val soleButtonHitBounds: RectF = RectF()
        private var emojiOnlyCount: Int = 0

        private var pressedSpoiler: SpoilerEffect? = null
        @JvmField
        val spoilers: MutableList<SpoilerEffect> = ArrayList<SpoilerEffect>()
        @JvmField
        val spoilersPool: Stack<SpoilerEffect> = Stack<SpoilerEffect>()
        val spoilersPatchedTextLayout: AtomicReference<Layout> = AtomicReference<Layout>()

        companion object {
            // One paint is shared by all Text instances.
            var markPaint: Paint? = null
        }
    }
}
