package org.sylelin.messenger

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.text.TextUtils
import android.view.MotionEvent
import android.view.SoundEffectConstants
import android.view.View
import org.sylelin.tgnet.tl.TL_iv
import org.sylelin.ui.Components.RadialProgress2

class RichMessageLayout {

    @JvmField var padLeft = 0
    @JvmField var padRight = 0
    @JvmField var view: View? = null

    /**
     * Media block for photos and videos: draws the image with a blurred fill, a spoiler overlay
     * and a download/play button.
     */
    abstract class RichMediaBlock(
        @JvmField val first: Boolean,
        @JvmField val imageReceiver: ImageReceiver,
        @JvmField val blurImageReceiver: ImageReceiver,
        private val buttonSize: Int,
        private val spoilerReveal: SpoilerReveal,
        private val observerTag: Int
    ) : RichBlock(), DownloadController.FileDownloadProgressListener {
        private var imgWidth = 0
        private var imgHeight = 0
        private var autoDownload = false
        private var buttonState = 0          // -1 none, 0 download, 1 loading, 2 gif, 3 play
        private var buttonX = 0
        private var buttonY = 0
        private var radialProgress: RadialProgress2? = null
        private var buttonPressed = false
        private var photoPressed = false
        // Set once the user taps to load or play the media.
        private var mediaForced = false
        private var blurSource: Bitmap? = null
        private val clipPath = Path()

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
            val effect = root.mediaSpoilerEffect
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
            val isAnimation = animation != null && (animation.hasBitmap() || imageReceiver.isAnimationRunning)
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

        override fun onFailedDownload(fileName: String, tryAgain: Boolean) {
            updateButtonState(false)
        }

        override fun onSuccessDownload(fileName: String) {
            radialProgress?.setProgress(1f, true)
            // Animated content starts playing only once the image is applied again.
            if (isAnimatedContent() && (allowAutoplay() || mediaForced)) applyImage(true)
            updateButtonState(true)
        }

        override fun onProgressDownload(fileName: String, downloadedSize: Long, totalSize: Long) {
            // An unknown total (0 or less) shows 0. For example, 512 of 2048 bytes gives 0.25, and
            // the value is capped at 1.
            radialProgress?.setProgress(minOf(1f, if (totalSize <= 0) 0f else downloadedSize.toFloat() / totalSize), true)
            // Progress can arrive while the button shows another state, for example when the load
            // started elsewhere. Switch to the loading state then.
            if (buttonState != 1) updateButtonState(true)
        }

        override fun onProgressUpload(fileName: String, uploadedSize: Long, totalSize: Long, isEncrypted: Boolean) {}

        /** Whether this block is a real video that shows a play button. */
        protected open fun isRealVideo(): Boolean = false

        /** Whether the media is hidden behind a spoiler. */
        protected open fun isSpoiler(): Boolean = false

        /** Whether this block shows animated content. */
        protected open fun isAnimatedContent(): Boolean = false

        /** Whether animated content may start playing without a tap. */
        protected open fun allowAutoplay(): Boolean = true

        companion object {
            /**
             * Created lazily on first use and shared by all media blocks.
             */
            private var fancyBlurFilter: ColorMatrixColorFilter? = null
            private var mediaBgPaint: Paint? = null
        }
    }

}
