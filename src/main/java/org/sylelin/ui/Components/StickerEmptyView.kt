/*
 * Centres a bold title above a grey subtitle, in a column with 32dp side margins, and can swap
 * that column for an optional progress view in the same centre. showProgress switches between
 * them. The column becomes INVISIBLE rather than GONE, so it keeps its size while hidden.
 */
package org.sylelin.ui.Components

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.ui.ActionBar.Theme

/**
 * The empty state of a list: a title and a subtitle in the middle, or, while [showProgress] is on,
 * the [progressView] (a spinner) instead.
 */
open class StickerEmptyView @JvmOverloads constructor(
    context: Context,
    private val progressView: View? = null,
    @JvmField val type: Int = 0,
    resourcesProvider: Theme.ResourcesProvider? = null,
) : FrameLayout(context) {
    @JvmField val title = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f)
        typeface = AndroidUtilities.bold()
        gravity = Gravity.CENTER
        setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText, resourcesProvider))
    }
    @JvmField val subtitle = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        gravity = Gravity.CENTER
        setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText, resourcesProvider))
    }
    private val column = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER
        addView(title)
        addView(subtitle)
    }
    private var progressShown = false

    init {
        addView(column, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER).apply {
            leftMargin = AndroidUtilities.dp(32f); rightMargin = AndroidUtilities.dp(32f)
        })
        // The progress view is added only when it has no parent yet. One already attached
        // elsewhere stays where it is, but its visibility is still driven from here.
        if (progressView != null && progressView.parent == null) {
            addView(progressView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        }
        progressView?.visibility = GONE
    }

    @JvmOverloads
    fun showProgress(show: Boolean, animated: Boolean = true) {
        // Repeated calls with the same value do nothing. progressShown starts false, which matches
        // the progress view being hidden at construction.
        if (progressShown == show) return
        progressShown = show
        progressView?.visibility = if (show) VISIBLE else GONE
        column.visibility = if (show) INVISIBLE else VISIBLE
    }
}
