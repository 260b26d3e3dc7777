package org.sylelin.ui.Components

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.TextPaint
import android.view.View
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.ui.ActionBar.Theme

/**
 * The hint that tells how text in a message is selected (a long press on a word). The chat moves
 * it in with [prepareProgress], 0 hidden and 1 shown.
 */
open class TextSelectionHint(context: Context, private val resourcesProvider: Theme.ResourcesProvider?) : View(context) {

    /** How far the hint has come in, from 0 to 1. */
    var prepareProgress = 0f
        set(value) {
            field = value
            invalidate()
        }

    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).also { it.textSize = AndroidUtilities.dp(14f).toFloat() }
    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), AndroidUtilities.dp(40f))
    }

    override fun onDraw(canvas: Canvas) {
        backgroundPaint.color = Theme.getColor(Theme.key_chat_messagePanelBackground, resourcesProvider)
        textPaint.color = Theme.getColor(Theme.key_chat_messagePanelText, resourcesProvider)
        if (prepareProgress <= 0f) return
        val progress = prepareProgress.coerceAtMost(1f)
        backgroundPaint.alpha = (backgroundPaint.alpha * progress).toInt()
        textPaint.alpha = (textPaint.alpha * progress).toInt()
        rect.set(AndroidUtilities.dp(8f).toFloat(), 0f, (width - AndroidUtilities.dp(8f)).toFloat(), height.toFloat())
        canvas.drawRoundRect(rect, AndroidUtilities.dp(6f).toFloat(), AndroidUtilities.dp(6f).toFloat(), backgroundPaint)
        val text = LocaleController.getString(R.string.TextSelectionHint)
        canvas.drawText(text, AndroidUtilities.dp(20f).toFloat(), height / 2f - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint)
    }
}
