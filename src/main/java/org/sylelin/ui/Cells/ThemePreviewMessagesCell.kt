/*
 * Builds a vertical preview of two message bubbles on the grey window background. Every colour is
 * taken from the current theme once, at construction. The sticker type puts a rounded square
 * placeholder, labelled with a string, in the incoming slot; every other type puts a plain
 * incoming text bubble there. The outgoing bubble always comes second and sits at the end. onDraw
 * finishes with a 3dp fading band along the bottom edge.
 */
package org.sylelin.ui.Cells

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.tweaks.ChatsConfig
import org.sylelin.ui.ActionBar.ActionBarLayout
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Components.LayoutHelper

/**
 * A small chat preview in the current theme's colours: an incoming and an outgoing message. [type] 5 shows
 * a sticker at the size the chat settings pick instead of the incoming text. [drawShadow] draws the shadow
 * line under the preview.
 */
open class ThemePreviewMessagesCell(context: Context, parentLayout: ActionBarLayout?, private val type: Int) : LinearLayout(context) {

    /** Whether the shadow under the preview is drawn. */
    var drawShadow: Boolean = true
        set(value) {
            field = value
            // Redraws so that the shadow appears or goes away at once.
            invalidate()
        }

    /**
     * Reused across draws; only its shader is replaced on each draw.
     */
    private val shadowPaint = Paint()

    init {
        orientation = VERTICAL
        setWillNotDraw(false)
        setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray))
        setPadding(0, AndroidUtilities.dp(11f), 0, AndroidUtilities.dp(11f))
        if (type == TYPE_STICKER) {
            // 120 scaled and truncated, so a scale of 1.5 gives 180 and 0.75 gives 90; the same
            // value is used for width and height.
            val side = (120 * ChatsConfig.stickerScale()).toInt()
            addView(TextView(context).apply {
                text = LocaleController.getString(R.string.HeliPreviewSticker)
                gravity = Gravity.CENTER
                setTextColor(Theme.getColor(Theme.key_chat_messageTextIn))
                background = GradientDrawable().apply {
                    cornerRadius = AndroidUtilities.dp(24f).toFloat()
                    setColor(Theme.getColor(Theme.key_chat_inBubble))
                }
            }, LayoutHelper.createLinear(side, side, Gravity.START, 12, 4, 12, 4))
        } else {
            // The 64 end margin keeps the incoming bubble from reaching across the row; the
            // outgoing bubble mirrors it at its start.
            addView(bubble(context, false, R.string.HeliPreviewMessageIn), LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.START, 12, 4, 64, 4))
        }
        addView(bubble(context, true, R.string.HeliPreviewMessageOut), LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.END, 64, 4, 12, 4))
    }

    private fun bubble(context: Context, out: Boolean, textRes: Int) = TextView(context).apply {
        text = LocaleController.getString(textRes)
        // 15sp, since the plain textSize setter takes sp.
        textSize = 15f
        setTextColor(Theme.getColor(if (out) Theme.key_chat_messageTextOut else Theme.key_chat_messageTextIn))
        setPadding(AndroidUtilities.dp(12f), AndroidUtilities.dp(8f), AndroidUtilities.dp(12f), AndroidUtilities.dp(8f))
        background = GradientDrawable().apply {
            cornerRadius = AndroidUtilities.dp(16f).toFloat()
            setColor(Theme.getColor(if (out) Theme.key_chat_outBubble else Theme.key_chat_inBubble))
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!drawShadow) return
        val h = AndroidUtilities.dp(3f).toFloat()
        // Rebuilt on every draw to match the current height. It runs from transparent at the top
        // of the 3dp band to a faint black at the bottom edge.
        shadowPaint.shader = LinearGradient(0f, height - h, 0f, height.toFloat(), 0x00000000, 0x22000000, Shader.TileMode.CLAMP)
        canvas.drawRect(0f, height - h, width.toFloat(), height.toFloat(), shadowPaint)
    }

    companion object {
        /** The preview with a sticker, sized by [ChatsConfig.stickerScale]. */
        const val TYPE_STICKER = 5
    }
}
