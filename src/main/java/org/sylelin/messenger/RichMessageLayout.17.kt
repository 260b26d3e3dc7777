package org.sylelin.messenger

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.widget.OverScroller

import androidx.core.content.ContextCompat
import kotlin.math.min
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.tl.TL_iv
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Components.RadialProgress2
import org.sylelin.ui.GradientClip
import org.sylelin.ui.iv.Latex
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.AndroidUtilities.dp
import org.sylelin.messenger.DownloadController
import org.sylelin.messenger.FileLog
import org.sylelin.messenger.ImageLocation
import org.sylelin.messenger.ImageReceiver
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.WebFile

class RichMessageLayout(
    message: MessageObject,
    chatWidth: Int,
    onPhotoClick: ((ImageReceiver?, ImageLocation?) -> Unit)?,
    spoilerUnlocksOnTouch: Boolean = true
) {

    var view: View? = null
    private var fontSize = 0
    private var density = 0f
    var maxWidth = 0
    val currentAccount: Int = message.currentAccount
    val messageObject: MessageObject = message
    val clip = GradientClip()
    var height = 0
    var padLeft = 0
    var padRight = 0

    open class RichDocumentBlock(
        root: RichMessageLayout,
        rect: Rect,
        width: Int,
        doc: TLRPC.Document,
        first: Boolean,
        s: String
    ) : RichBlock(root, rect, width), DownloadController.FileDownloadProgressListener {

        private var buttonState = 0
        private val previewImage = ImageReceiver()
        private val observerTag =
            DownloadController.getInstance(root.currentAccount).generateObserverTag()
        private val radialProgress = RadialProgress2()

        init {
            previewImage.setAllowLoadingOnAttachedOnly(true)

            radialProgress.setProgressRect(
                0, 0, dp(48), dp(48)
            )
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

        override fun onFailedDownload(fileName: String, canceled: Boolean) {
            updateButtonState(true)
        }

        override fun onSuccessDownload(fileName: String) {
            radialProgress.setProgress(1f, true)
            updateButtonState(true)
        }

        /**
         * A size of 0 or less reports 0 instead of dividing by zero. Progress 512 of 2048 gives
         * 0.25, and the value is clamped to at most 1.
         */
        override fun onProgressDownload(fileName: String, progress: Long, size: Long) {
            radialProgress.setProgress(
                if (size > 0) Math.min(1f, progress.toFloat() / size) else 0f,
                true
            )
            // The button refresh is skipped while buttonState is 2, so repeated progress ticks in
            // that state don't redraw it.
            if (buttonState != 2) updateButtonState(true)
        }

        override fun onProgressUpload(fileName: String, progress: Long, size: Long, isEncrypted: Boolean) {
        }
        companion object {
            /**
             * Walks the ContextWrapper chain through baseContext until an Activity turns up.
             * Returns null when the chain ends without one.
             */
            private fun findActivity(ctx: Context?): Activity? {
                var c = ctx
                while (c is ContextWrapper) {
                    if (c is Activity) return c
                    c = c.baseContext
                }
                return if (c is Activity) c else null
            }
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
            val lpl = if (isInQuote) 0 else root.padLeft
            val lpr = if (isInQuote) 0 else root.padRight

            canvas.drawRect(
                -lpl.toFloat(), 0f,
                (imgWidth + lpr).toFloat(), imgHeight.toFloat(), mapBgPaint!!
            )

            // The placeholder is drawn first, centred, so the map image covers it once loaded.
            val placeholder = Theme.chat_locationDrawable[if (root.isOut) 1 else 0]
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

        override val height: Int
            get() = padding.top + imgHeight + padding.bottom

        override val minWidth: Int
            get() = padding.left + imgWidth + padding.right

        override val lastLineWidth: Int
            get() = minWidth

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
                if (root.isOut) Theme.key_chat_messageTextOut else Theme.key_chat_messageTextIn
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
        override val height: Int
            get() = padding.top + contentH + 2 * dp(8) + padding.bottom

        override val minWidth: Int
            get() = padding.left + min(viewportWidth, contentWidth) + padding.right

        override val lastLineWidth: Int
            get() = minWidth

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
        companion object {
            private var mediaBgPaint: Paint? = null
            private var fancyBlurFilter: ColorMatrixColorFilter? = null
        }
    }
}
