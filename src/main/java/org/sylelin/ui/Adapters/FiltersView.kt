/*
 * Shows search filters as a horizontally scrolling row of rounded text chips. setFilters rebuilds
 * the row from scratch on each call. Each chip reads the listener only when tapped, so
 * setOnFilterClick may come before or after setFilters. With a null listener, taps do nothing.
 */
package org.sylelin.ui.Adapters

import android.content.Context
import android.util.TypedValue
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.ui.ActionBar.Theme

/** A row of search filter chips (media kinds, a chat, a date); a tap on a chip hands its filter to [setOnFilterClick]. */
open class FiltersView @JvmOverloads constructor(
    context: Context,
    private val resourcesProvider: Theme.ResourcesProvider? = null,
) : HorizontalScrollView(context) {

    /** One search filter: its [title] and [filterType] (what kind of results it keeps). */
    class MediaFilterData(@JvmField val title: String, @JvmField val filterType: Int)

    private val row = LinearLayout(context)
    private var onFilterClick: ((MediaFilterData) -> Unit)? = null

    init {
        // Only the scroll bar is hidden; the view still scrolls its single child, the chip row.
        isHorizontalScrollBarEnabled = false
        addView(row)
    }

    fun setOnFilterClick(listener: ((MediaFilterData) -> Unit)?) {
        onFilterClick = listener
    }

    fun setFilters(filters: List<MediaFilterData>) {
        // Clearing first keeps the row in step with the latest list; an empty list leaves no
        // chips.
        row.removeAllViews()
        for (f in filters) {
            row.addView(TextView(context).apply {
                text = f.title
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
                setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText, resourcesProvider))
                background = Theme.createRoundRectDrawable(AndroidUtilities.dp(16f), Theme.getColor(Theme.key_divider, resourcesProvider))
                setPadding(AndroidUtilities.dp(12f), AndroidUtilities.dp(6f), AndroidUtilities.dp(12f), AndroidUtilities.dp(6f))
                setOnClickListener { onFilterClick?.invoke(f) }
            }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                // Every chip, the first included, gets a 6dp gap on its left; there is no gap
                // after the last one.
                leftMargin = AndroidUtilities.dp(6f)
            })
        }
    }
}
