/*
 * Paints a placeholder avatar: a circle, or the whole bounds when fillBounds is set, in one of
 * seven theme colours chosen from the id, with initials centred on top. setInfo sets the colour
 * index and initials, then invalidates. draw looks up the theme colours on every call, so a theme
 * change shows on the next redraw.
 */
package org.sylelin.ui.Components

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.text.TextPaint
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.Theme
import kotlin.math.abs

/** A user's or chat's stand-in avatar: a circle in the colour of its id with the initials on it. */
open class AvatarDrawable() : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    private var initials = ""
    private var colorIndex = 0
    /** Fills its bounds, leaving the shape to the view that clips it (a chat-list row's corners). */
    @JvmField var fillBounds = false

    constructor(user: TLRPC.User?) : this() {
        setInfo(user)
    }

    fun setInfo(user: TLRPC.User?) {
        // A null user keeps the previous colour and initials.
        if (user == null) return
        colorIndex = getColorIndex(user.id)
        // Takes up to two non-blank names and the first letter of each, upper-cased: first name
        // "blue" and last name "sky" give "BS".
        initials = listOfNotNull(user.first_name, user.last_name).filter { it.isNotBlank() }
            .take(2).joinToString("") { it.trim().substring(0, 1).uppercase() }
        invalidateSelf()
    }

    fun setInfo(chat: TLRPC.Chat?) {
        if (chat == null) return
        colorIndex = getColorIndex(chat.id)
        // A chat gets one initial, from its trimmed title; no title gives none.
        initials = chat.title?.trim()?.take(1)?.uppercase() ?: ""
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        val b = bounds
        val r = minOf(b.width(), b.height()) / 2f
        paint.color = Theme.getColor(backgroundKeys[colorIndex])
        if (fillBounds) canvas.drawRect(b, paint) else canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), r, paint)
        if (initials.isNotEmpty()) {
            textPaint.color = Theme.getColor(Theme.key_avatar_text)
            textPaint.textSize = r * 0.8f
            // Text size is 0.8 of the radius. Subtracting half of ascent plus descent moves the
            // baseline so the glyphs centre on the middle.
            canvas.drawText(initials, b.exactCenterX(), b.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint)
        }
    }

    override fun setAlpha(alpha: Int) { paint.alpha = alpha; textPaint.alpha = alpha }
    /**
     * The filter reaches only the background; the initials keep their colour.
     */
    override fun setColorFilter(colorFilter: ColorFilter?) { paint.colorFilter = colorFilter }
    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    companion object {
        /**
         * This order fixes which id gets which colour, because abs(id % 7) indexes it: id 15 gives
         * 1 (orange) and id -10 gives 3 (green).
         */
        private val backgroundKeys = intArrayOf(
            Theme.key_avatar_backgroundRed, Theme.key_avatar_backgroundOrange, Theme.key_avatar_backgroundViolet,
            Theme.key_avatar_backgroundGreen, Theme.key_avatar_backgroundCyan, Theme.key_avatar_backgroundBlue,
            Theme.key_avatar_backgroundPink,
        )

        /** Which of the seven avatar colours [id] gets. */
        @JvmStatic
        fun getColorIndex(id: Long): Int = (abs(id % backgroundKeys.size)).toInt()
    }
}
