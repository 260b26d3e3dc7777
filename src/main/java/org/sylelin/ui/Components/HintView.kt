/*
 * Places a rounded text bubble above an anchor view by translating itself within its parent, fades
 * it in, and schedules its own hide 2.5 seconds later. Showing it again cancels the pending hide
 * and starts the delay anew. hide fades it out and then removes it from layout.
 */
package org.sylelin.ui.Components

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.ui.ActionBar.Theme

/**
 * A small tooltip for a chat control: [showForView] puts it above the given view, shows its text and
 * hides it again after a few seconds or on [hide]. [type] tells which control's hint it is.
 */
open class HintView @JvmOverloads constructor(
    context: Context,
    @JvmField val type: Int = 0,
    resourcesProvider: Theme.ResourcesProvider? = null,
) : FrameLayout(context) {
    private val textView = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        setTextColor(Theme.getColor(Theme.key_undo_infoColor, resourcesProvider))
        background = Theme.createRoundRectDrawable(AndroidUtilities.dp(6f), Theme.getColor(Theme.key_chat_gifSaveHintBackground, resourcesProvider))
        setPadding(AndroidUtilities.dp(10f), AndroidUtilities.dp(6f), AndroidUtilities.dp(10f), AndroidUtilities.dp(6f))
    }
    private val hideRunnable = Runnable { hide() }
    private var shown = false

    init {
        addView(textView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        visibility = GONE
    }

    fun setText(text: CharSequence?) {
        textView.text = text
    }

    /**
     * Shows the hint over [view], centred on it within this hint's parent. Returns false when the
     * hint has no text or the view is not laid out.
     */
    fun showForView(view: View, animated: Boolean): Boolean {
        // A zero width means the anchor has not been laid out, so there is nowhere to place the
        // hint.
        if (textView.text.isNullOrEmpty() || view.width == 0) return false
        val parentView = parent as? View ?: return false
        val loc = IntArray(2)
        val parentLoc = IntArray(2)
        view.getLocationInWindow(loc)
        parentView.getLocationInWindow(parentLoc)
        // Measured here because the hint may still be GONE and unmeasured; its width is at most
        // the parent's and its height is free.
        measure(MeasureSpec.makeMeasureSpec(parentView.width, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED)
        // Centres the hint on the anchor, clamped to the parent. In a 400px parent, a 100px hint
        // over an anchor centred at 380 would start at 330 and is clamped to 300.
        translationX = (loc[0] - parentLoc[0] + view.width / 2f - measuredWidth / 2f).coerceIn(0f, (parentView.width - measuredWidth).coerceAtLeast(0).toFloat())
        // The bottom edge sits 4dp above the anchor's top.
        translationY = (loc[1] - parentLoc[1] - measuredHeight - AndroidUtilities.dp(4f)).toFloat()
        shown = true
        visibility = VISIBLE
        // Stops a running fade-out; a cancelled animator does not run its end action, so the hint
        // just shown is not set to GONE.
        animate().cancel()
        alpha = if (animated) 0f else 1f
        if (animated) animate().alpha(1f).setDuration(180).start()
        // Restarts the timer, so each show gets the full 2.5 seconds.
        AndroidUtilities.cancelRunOnUIThread(hideRunnable)
        AndroidUtilities.runOnUIThread(hideRunnable, 2500L)
        return true
    }

    fun hide() {
        // Cancels the timer even when not shown, so a stale hide cannot fire later.
        AndroidUtilities.cancelRunOnUIThread(hideRunnable)
        if (!shown) return
        shown = false
        animate().cancel()
        animate().alpha(0f).setDuration(150).withEndAction { visibility = GONE }.start()
    }
}
