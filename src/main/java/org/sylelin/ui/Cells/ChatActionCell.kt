/*
 * Draws one centred service line of a chat: the text in a StaticLayout over a rounded pill and,
 * when the message's action carries a photo, a round photo below it. setCustomText and
 * setMessageObject both set what is shown and request a new measure, and onMeasure lays the text
 * out again for the real width. onLayout places the photo at the bottom centre, onDraw paints the
 * photo, the pill and then the text, and onTouchEvent turns a tap that starts and ends on the
 * photo into a delegate call. The photo's ImageReceiver follows the view's attach and detach.
 */
package org.sylelin.ui.Cells

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.view.MotionEvent
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.AndroidUtilities.dp
import org.sylelin.messenger.FileLoader
import org.sylelin.messenger.ImageLocation
import org.sylelin.messenger.ImageReceiver
import org.sylelin.messenger.MessageObject
import org.sylelin.ui.ActionBar.Theme

/**
 * A service line of the chat (a date, a join, a pin, ...): its text centred in a rounded pill in
 * the service colours. [canDrawInParent] tells that the list may draw the pill's background: a row
 * of the list lets the wallpaper show through its pill, one off the list (the floating date over
 * the bubbles) draws it opaque. A
 * message whose action carries a photo (a new chat photo, a suggested profile photo) shows it round
 * under the text; a tap on it goes to the [ChatActionCellDelegate].
 */
open class ChatActionCell(
    context: Context,
    private val canDrawInParent: Boolean,
    private val resourcesProvider: Theme.ResourcesProvider?,
) : BaseCell(context) {
    private var currentMessageObject: MessageObject? = null
    private var customText: CharSequence? = null
    private var textLayout: StaticLayout? = null
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()
    /**
     * visiblePartY and parentHeight are only stored here and trigger a redraw.
     */
    private var visiblePartY = 0f
    private var parentHeight = 0
    private var delegate: ChatActionCellDelegate? = null
    /** The action's photo, while the message has one. */
    @JvmField val photoImage = ImageReceiver(this)
    private var hasPhoto = false
    private var photoPressed = false

    /** What the chat does with a tap on the cell's parts. */
    interface ChatActionCellDelegate {
        /** The action's photo was tapped. */
        fun didClickImage(cell: ChatActionCell) {}
    }

    fun setDelegate(delegate: ChatActionCellDelegate?) {
        this.delegate = delegate
    }

    fun getMessageObject(): MessageObject? = currentMessageObject

    /** Shows the message's service text. */
    open fun setMessageObject(messageObject: MessageObject?) {
        currentMessageObject = messageObject
        // Cleared so the message text shows, because text() prefers customText over the message.
        customText = null
        val photo = messageObject?.messageOwner?.action?.photo
        // The size closest to 100 with stripped sizes skipped; null when the action has no photo,
        // which leaves hasPhoto false and the cell without a photo band.
        val size = FileLoader.getClosestPhotoSizeWithSize(photo?.sizes, PHOTO_SIZE, ignoreStripped = true)
        hasPhoto = size != null
        photoImage.setRoundRadius(dp(PHOTO_SIZE / 2f))
        if (size != null) {
            // The stripped size of the same photo is passed as the thumbnail location next to the
            // full size.
            val stripped = FileLoader.getStrippedPhotoSize(photo?.sizes)
            photoImage.setImage(ImageLocation.getForPhoto(size, photo), "150_150", ImageLocation.getForPhoto(stripped, photo), "50_50", null, messageObject, 0)
        } else {
            // Clears a photo left from a message shown earlier in this recycled cell.
            photoImage.setImageBitmap(null as android.graphics.Bitmap?)
        }
        textLayout = null
        requestLayout()
        invalidate()
    }

    /** Shows [text] instead of a message (a date over the list, a greeting). */
    fun setCustomText(text: CharSequence?) {
        customText = text
        // Laid out at once: a date set while the list lays out gets no new measure before it draws.
        textLayout = layOutText(width)
        requestLayout()
        invalidate()
    }

    /** Where the cell is inside its scrolling parent of [parentHeight], for the service background. */
    fun setVisiblePart(y: Float, parentHeight: Int) {
        visiblePartY = y
        this.parentHeight = parentHeight
        invalidate()
    }

    /**
     * Custom text wins, then the message text, then an empty string, which lays out no text.
     */
    private fun text(): CharSequence = customText ?: currentMessageObject?.messageText ?: ""

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // A measure spec of width 0 falls back to the display width.
        val width = MeasureSpec.getSize(widthMeasureSpec).let { if (it > 0) it else AndroidUtilities.displaySize.x }
        textLayout = layOutText(width)
        val textHeight = textLayout?.height ?: 0
        val photoHeight = if (hasPhoto) dp(PHOTO_SIZE.toFloat()) + dp(10) else 0
        // Worked example: text 40 px high with a photo gives 40 + dp(18) + dp(100) + dp(10);
        // without text the text part is only dp(4).
        setMeasuredDimension(width, (if (textLayout == null) dp(4) else textHeight + dp(18)) + photoHeight)
    }

    /** The text laid out for a cell [width] wide, or null while there is no text or no width. */
    private fun layOutText(width: Int): StaticLayout? {
        val text = text()
        textPaint.textSize = dp(15f).toFloat()
        // Leaves 30 dp of margin on each side; the width is at least 1 so the builder never gets
        // zero or a negative width.
        return if (text.isEmpty() || width <= 0) null else StaticLayout.Builder
            .obtain(text, 0, text.length, textPaint, max(1, width - dp(60)))
            .setAlignment(Layout.Alignment.ALIGN_CENTER)
            .build()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val side = dp(PHOTO_SIZE.toFloat())
        // Centres the photo horizontally with its bottom 8 dp above the cell's bottom, for example
        // x = (400 - 300) / 2 = 50 for a 400 px cell and a 300 px photo.
        photoImage.setImageCoords((r - l - side) / 2, (b - t) - side - dp(8), side, side)
    }

    /** A tap that starts and ends on the photo opens it through the delegate. */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The hit test uses the image coordinates that onLayout set.
        val onPhoto = hasPhoto && event.x >= photoImage.imageX && event.x <= photoImage.imageX2 &&
            event.y >= photoImage.imageY && event.y <= photoImage.imageY2
        when (event.action) {
            MotionEvent.ACTION_DOWN -> photoPressed = onPhoto
            MotionEvent.ACTION_UP -> if (photoPressed && onPhoto) {
                photoPressed = false
                playSoundEffect(android.view.SoundEffectConstants.CLICK)
                delegate?.didClickImage(this)
                return true
            }
            MotionEvent.ACTION_CANCEL -> photoPressed = false
        }
        // While the press began on the photo the cell keeps the gesture, so it still receives the
        // ACTION_UP.
        return photoPressed || super.onTouchEvent(event)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        photoImage.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        photoImage.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        if (hasPhoto) photoImage.draw(canvas)
        val layout = textLayout ?: return
        var textWidth = 0f
        // The pill fits the widest line, not the layout, whose width is the full cell minus 60 dp.
        for (i in 0 until layout.lineCount) textWidth = max(textWidth, layout.getLineWidth(i))
        // 20 dp more than the text, 10 dp on each side.
        val w = ceil(textWidth).toInt() + dp(20)
        val left = (width - w) / 2f
        // The pill runs from 4 dp to 4 dp + text height + 10 dp, and the text starts at 9 dp,
        // leaving 5 dp above and below it.
        rect.set(left, dp(4).toFloat(), left + w, (dp(4) + layout.height + dp(10)).toFloat())
        // At 0.6 alpha inside the list, so the wallpaper shows through; opaque when the cell
        // stands alone.
        backgroundPaint.color = Theme.multAlpha(Theme.getColor(Theme.key_chat_serviceBackground, resourcesProvider), if (canDrawInParent) 0.6f else 1f)
        // The radius is half the height, capped at 15 dp: a one-line pill gets fully round ends,
        // taller ones get 15 dp corners.
        canvas.drawRoundRect(rect, min(rect.height() / 2, dp(15).toFloat()), min(rect.height() / 2, dp(15).toFloat()), backgroundPaint)
        textPaint.color = Theme.getColor(Theme.key_chat_serviceText, resourcesProvider)
        canvas.save()
        canvas.translate(0f, dp(9).toFloat())
        // The layout is the cell width minus 60 dp with centred lines, so shifting it by half the
        // difference centres the text over the pill.
        canvas.translate((width - layout.width) / 2f, 0f)
        layout.draw(canvas)
        canvas.restore()
    }

    private companion object {
        /** The photo's side, in dp. */
        const val PHOTO_SIZE = 100
    }
}
