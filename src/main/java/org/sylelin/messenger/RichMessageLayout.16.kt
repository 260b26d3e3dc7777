package org.sylelin.messenger

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import android.view.MotionEvent
import android.view.SoundEffectConstants
import android.view.View
import java.io.File
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import org.sylelin.tgnet.tl.TL_iv
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Cells.ChatMessageCell
import org.sylelin.ui.Components.RadialProgress2

open class RichMessageLayout(
    @JvmField val messageObject: MessageObject,
    @JvmField val currentAccount: Int
) {

    @JvmField
    var resourcesProvider: Theme.ResourcesProvider? = null

    private var cell: ChatMessageCell? = null
    private var delegate: ChatMessageCell.ChatMessageCellDelegate? = null
    @JvmField
    var view: View? = null
    @JvmField
    var maxWidth = 0
    @JvmField
    var minWidth = 0
    @JvmField
    var padLeft = 0
    @JvmField
    var padRight = 0

    /**
     * While true, details end blocks interpolate their position using detailsAnimationProgress.
     */
    @JvmField
    var detailsAnimating = false
    private var detailsAnimationProgress = 1f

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
                        path,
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
                                currentCell.textX + padding.left - root.padLeft + getMenuX(),
                                currentCell.textY + currY + padding.top + AndroidUtilities.dp(7)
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
    }
}
