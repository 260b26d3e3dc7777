/*
 * Draws a rounded box with a bold title, a grey explanation and an optional tinted button, and
 * passes taps on the button to the click listener. measure must run after the texts are set and
 * before draw: it builds the StaticLayouts and returns the height. draw then lays out the same
 * paddings inside the bounds and records where the button sits. onTouchEvent hit-tests that
 * rectangle, so touches only register after the first draw.
 */
package org.sylelin.ui.Components

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.view.MotionEvent
import android.view.SoundEffectConstants
import android.view.View
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.AndroidUtilities.dp
import org.sylelin.ui.ActionBar.Theme

/**
 * The box shown for a block this version cannot show: a title, an explanation and a button (to
 * update the app) that calls the click listener.
 */
class UnsupportedBlockDrawable(private val resourcesProvider: Theme.ResourcesProvider?) : Drawable() {
    private var title: CharSequence = ""
    private var subtitle: CharSequence = ""
    /** Text of the button; no button without one. */
    var buttonText: CharSequence? = null
    private var onClick: Runnable? = null
    /**
     * Shared by the title and the button text; draw resets its color each time because the button
     * recolors it.
     */
    private val titlePaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply { typeface = AndroidUtilities.bold() }
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var titleLayout: StaticLayout? = null
    private var subtitleLayout: StaticLayout? = null
    private var buttonLayout: StaticLayout? = null
    private val buttonRect = RectF()
    private val rect = RectF()
    /**
     * True from a down on the button until its up or cancel; while true, the button is tinted
     * darker.
     */
    private var pressed = false

    fun setTitle(text: CharSequence?) {
        title = text ?: ""
    }

    fun setSubtitle(text: CharSequence?) {
        subtitle = text ?: ""
    }

    fun setOnClickListener(listener: Runnable?) {
        onClick = listener
    }

    /** Lays the texts out for [width] px and gives the height the box needs. */
    fun measure(width: Int): Int {
        // Texts wrap at the width minus 12dp on each side, never below 1 px.
        val inner = Math.max(1, width - dp(24))
        titlePaint.textSize = dp(15f).toFloat()
        textPaint.textSize = dp(13f).toFloat()
        titleLayout = StaticLayout.Builder.obtain(title, 0, title.length, titlePaint, inner).build()
        subtitleLayout = StaticLayout.Builder.obtain(subtitle, 0, subtitle.length, textPaint, inner).build()
        val button = buttonText
        // The button text uses the bold paint and is centered within the same inner width as the
        // button rectangle.
        buttonLayout = if (button.isNullOrEmpty()) null
        else StaticLayout.Builder.obtain(button, 0, button.length, titlePaint, inner).setAlignment(Layout.Alignment.ALIGN_CENTER).build()
        // The height is 12dp padding, the title, 4dp, the subtitle and 12dp, plus a 36dp button
        // and 12dp below it. With dp as 1 px, a 20 px title and a 40 px subtitle give 88, or 136
        // with a button.
        var h = dp(12) + titleLayout!!.height + dp(4) + subtitleLayout!!.height + dp(12)
        if (buttonLayout != null) h += dp(36) + dp(12)
        return h
    }

    override fun draw(canvas: Canvas) {
        val b = bounds
        rect.set(b)
        val textColor = Theme.getColor(Theme.key_windowBackgroundWhiteBlackText, resourcesProvider)
        // The box is the theme's text color at 6% opacity, so its tint follows the theme.
        backgroundPaint.color = Theme.multAlpha(textColor, 0.06f)
        canvas.drawRoundRect(rect, dp(10).toFloat(), dp(10).toFloat(), backgroundPaint)
        var y = b.top + dp(12)
        // Set before the title is drawn, because the button below changes this paint to the button
        // color.
        titlePaint.color = textColor
        textPaint.color = Theme.getColor(Theme.key_windowBackgroundWhiteGrayText, resourcesProvider)
        titleLayout?.let {
            canvas.save(); canvas.translate((b.left + dp(12)).toFloat(), y.toFloat()); it.draw(canvas); canvas.restore()
            y += it.height + dp(4)
        }
        subtitleLayout?.let {
            canvas.save(); canvas.translate((b.left + dp(12)).toFloat(), y.toFloat()); it.draw(canvas); canvas.restore()
            y += it.height + dp(12)
        }
        buttonLayout?.let {
            // The button spans the width minus 12dp on each side at the current y; onTouchEvent
            // hit-tests this rectangle.
            buttonRect.set((b.left + dp(12)).toFloat(), y.toFloat(), (b.right - dp(12)).toFloat(), (y + dp(36)).toFloat())
            backgroundPaint.color = Theme.multAlpha(Theme.getColor(Theme.key_featuredStickers_addButton, resourcesProvider), if (pressed) 0.25f else 0.15f)
            canvas.drawRoundRect(buttonRect, dp(8).toFloat(), dp(8).toFloat(), backgroundPaint)
            titlePaint.color = Theme.getColor(Theme.key_featuredStickers_addButton, resourcesProvider)
            canvas.save()
            // Centers the text vertically in the 36dp button.
            canvas.translate(buttonRect.left, buttonRect.centerY() - it.height / 2f)
            it.draw(canvas)
            canvas.restore()
        }
    }

    /** A touch in the coordinates the drawable is drawn in; a tap on the button calls the listener. */
    fun onTouchEvent(view: View, event: MotionEvent): Boolean {
        // A touch counts only inside the button's last drawn rectangle.
        val inside = buttonLayout != null && buttonRect.contains(event.x, event.y)
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // A down claims the gesture only on the button, so other touches are left to the
                // view.
                pressed = inside
                if (inside) invalidateSelf()
                return inside
            }
            // The listener fires only if the press began on the button and still ends inside it;
            // lifting after sliding off just clears the tint.
            MotionEvent.ACTION_UP -> if (pressed) {
                pressed = false
                invalidateSelf()
                if (inside) {
                    view.playSoundEffect(SoundEffectConstants.CLICK)
                    onClick?.run()
                }
                return true
            }
            MotionEvent.ACTION_CANCEL -> if (pressed) {
                pressed = false
                invalidateSelf()
                return true
            }
        }
        // Moves during a press return true so the gesture keeps coming here.
        return pressed
    }

    /**
     * Alpha and color filters are ignored; colors come from the theme on every draw.
     */
    override fun setAlpha(alpha: Int) {}

    override fun setColorFilter(colorFilter: ColorFilter?) {}

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
