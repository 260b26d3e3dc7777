package org.sylelin.ui.chat

import android.app.Activity
import android.graphics.Canvas

import org.sylelin.messenger.AndroidUtilities
import org.sylelin.ui.Components.ChatActivityEnterView
import org.sylelin.ui.Components.TextSelectionHint

/**
 * Text selection hint that keeps itself placed just above the chat input field as it measures and
 * draws.
 */
class ChatHintsZoneShowTextSelectionHintClosure internal constructor(
    activity: Activity,
    private val chatActivityEnterView: ChatActivityEnterView,
    private val contentView: ChatActivityFragmentView,
    themeDelegate: ThemeDelegate,
) : TextSelectionHint(activity, themeDelegate) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Repositions after every measure, because measuredHeight feeds the hidden offset.
        updatePosition()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Repositions on every draw so that changes to prepareProgress take effect without a
        // separate layout pass.
        updatePosition()
    }

    // Moves the hint relative to the input field according to the prepare progress.
    fun updatePosition() {
        // Hidden position is the hint's own height plus a 16dp margin above its origin.
        val hiddenY = -(measuredHeight + AndroidUtilities.dp(16f)).toFloat()
        val visibleY =
            (chatActivityEnterView.top - contentView.measuredHeight).toFloat()
        // Interpolates from hiddenY at progress 0 to visibleY at progress 1; e.g. visibleY = -100,
        // hiddenY = -60, progress 0.5 gives -100 - (-40)(0.5) = -80.
        translationY =
            visibleY - (visibleY - hiddenY) * (1f - prepareProgress)
    }
}
