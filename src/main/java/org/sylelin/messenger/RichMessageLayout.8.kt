package org.sylelin.messenger

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.text.TextUtils
import android.view.MotionEvent
import android.view.SoundEffectConstants
import android.view.View
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.tl.TL_iv
import org.sylelin.ui.Cells.ChatMessageCell
import org.sylelin.ui.Components.RadialProgress2

open class RichMessageLayout(@JvmField val currentAccount: Int) {
    private var cell: ChatMessageCell? = null

    // Draws a photo or video block and handles its touches and download button.
    open class MediaCell : DownloadController.FileDownloadProgressListener {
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

        private var parentView: View? = null
        @JvmField val imageReceiver: ImageReceiver = ImageReceiver()
        @JvmField val blurImageReceiver: ImageReceiver = ImageReceiver()
        private var blurSource: Bitmap? = null
        @JvmField var radialProgress: RadialProgress2? = null
        @JvmField var x: Int = 0
        @JvmField var y: Int = 0
        @JvmField var w: Int = 0
        @JvmField var h: Int = 0
        @JvmField var autoDownload: Boolean = false
        private var mediaForced: Boolean = false
        private var buttonPressed: Boolean = false
        private var photoPressed: Boolean = false
        private var buttonX: Int = 0
        private var buttonY: Int = 0
        // -1: no button, 0: download, 1: cancel loading, 2: start animation, 3: open viewer
        private var buttonState: Int = -1
        private val buttonSize: Int = AndroidUtilities.dp(48f)
        private val spoilerReveal = SpoilerReveal()
        /**
         * A fixed tag per cell, returned by getObserverTag so DownloadController can tell this
         * listener apart.
         */
        private val observerTag: Int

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
                    for (i in 0 until document.attributes.size) {
                        val attribute: TLRPC.DocumentAttribute = document.attributes.get(i)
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
            return (DownloadController.getInstance(root.currentAccount).getCurrentDownloadMask() and 1) != 0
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
            val animationReady = imageReceiver.getAnimation().let { it != null && (it.hasBitmap() || imageReceiver.isAnimationRunning) }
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

        open val accessibilityText: CharSequence
            get() {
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
                blurImageReceiver.setAlpha(imageReceiver.getCurrentAlpha())
                blurImageReceiver.draw(canvas)
            }
            root.getMediaSpoilerEffect()?.let {
                canvas.translate(imageX, imageY)
                it.draw(canvas, parentView, Math.round(imageWidth), Math.round(imageHeight), imageReceiver.getCurrentAlpha())
            }
            canvas.restore()
            // Invalidates on every frame so the spoiler effect keeps animating for as long as it
            // is drawn.
            parentView?.invalidate()
        }

        override fun getObserverTag(): Int {
            return observerTag
        }
    }

}
