/*
 * Shows one page at a time from an Adapter inside a FrameLayout, and can build a tab row that
 * mirrors and drives the choice. Page views are cached by position: the first visit creates a
 * view, every visit binds it again, and the cache lasts until clearViews or setAdapter.
 * scrollToPosition keeps the current position and the tab highlight in step, and a tab tap comes
 * back through it.
 */
package org.sylelin.ui.Components

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.ui.ActionBar.Theme

/**
 * Pages from an [Adapter], one shown at a time: [scrollToPosition] switches the page, and a
 * [TabsView] made by [createTabsView] shows the page titles and switches on a tap.
 */
open class ViewPagerFixed @JvmOverloads constructor(
    context: Context,
    private val resourcesProvider: Theme.ResourcesProvider? = null,
) : FrameLayout(context) {

    /** Makes and binds the pages. */
    abstract class Adapter {
        abstract fun getItemCount(): Int
        abstract fun createView(viewType: Int): View
        open fun getItemViewType(position: Int): Int = 0
        open fun bindView(view: View, position: Int, viewType: Int) {}
        open fun getItemTitle(position: Int): String = ""
        open fun getItemId(position: Int): Int = position
    }

    private var adapter: Adapter? = null
    /**
     * Page views by position; each stays a child once added and is set to GONE while another page
     * shows.
     */
    private val views = HashMap<Int, View>()
    private var tabsView: TabsView? = null

    /** The page shown now. */
    var currentView: View? = null
        private set
    var currentPosition = 0
        private set

    fun setAdapter(adapter: Adapter?) {
        // Old pages are dropped and the current position, clamped to the new count, is shown again
        // before the tab titles are rebuilt.
        this.adapter = adapter
        clearViews()
        tabsView?.setTitles(adapter)
    }

    /** Shows page [position]. */
    fun scrollToPosition(position: Int) {
        val a = adapter ?: return
        // Out-of-range positions, including any on an empty adapter, are ignored and leave the
        // current page in place.
        if (position !in 0 until a.getItemCount()) return
        currentPosition = position
        val type = a.getItemViewType(position)
        val view = views.getOrPut(position) { a.createView(type) }
        a.bindView(view, position, type)
        if (view.parent == null) addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // Exactly one child stays visible; hidden pages keep their views but are not laid out.
        for (i in 0 until childCount) getChildAt(i).visibility = if (getChildAt(i) === view) VISIBLE else GONE
        currentView = view
        tabsView?.select(position)
    }

    /** Drops every page view; the current page is made again from the adapter. */
    fun clearViews() {
        removeAllViews()
        views.clear()
        currentView = null
        // Clamps to the last page, or to 0 for an empty adapter, where the call then does nothing.
        // At position 4 with an adapter that now holds 3 pages, page 2 is shown.
        if (adapter != null) scrollToPosition(currentPosition.coerceAtMost((adapter!!.getItemCount() - 1).coerceAtLeast(0)))
    }

    /** A tab row for this pager. */
    fun createTabsView(): TabsView = TabsView(context, resourcesProvider).also {
        // Linked both ways: the pager highlights a tab on each page change, and the tabs show
        // pages through the pager.
        tabsView = it
        it.pager = this
        it.setTitles(adapter)
    }

    /** The row of page titles; a tap on one shows its page. */
    class TabsView(context: Context, private val resourcesProvider: Theme.ResourcesProvider?) : HorizontalScrollView(context) {
        internal var pager: ViewPagerFixed? = null
        private val row = LinearLayout(context)
        /**
         * Index of the highlighted tab, kept so that rebuilding the titles keeps the same tab
         * selected.
         */
        private var current = 0

        init {
            isHorizontalScrollBarEnabled = false
            addView(row)
        }

        internal fun setTitles(adapter: Adapter?) {
            row.removeAllViews()
            val a = adapter ?: return
            for (i in 0 until a.getItemCount()) {
                row.addView(TextView(context).apply {
                    text = a.getItemTitle(i)
                    gravity = Gravity.CENTER
                    setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                    setPadding(AndroidUtilities.dp(12f), 0, AndroidUtilities.dp(12f), 0)
                    // Passes the id from getItemId along with the index, but only the index picks
                    // the page.
                    setOnClickListener { scrollToTab(a.getItemId(i), i) }
                }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT))
            }
            // Highlights the remembered tab again among the new titles.
            select(current)
        }

        internal fun select(position: Int) {
            current = position
            // Blue for the selected title and grey for the rest; every child is one of the
            // TextViews added by setTitles.
            for (i in 0 until row.childCount) {
                (row.getChildAt(i) as TextView).setTextColor(Theme.getColor(
                    if (i == position) Theme.key_windowBackgroundWhiteBlueText else Theme.key_windowBackgroundWhiteGrayText, resourcesProvider))
            }
        }

        fun getCurrentPosition(): Int = current

        /** Selects the tab with [id] at [position] and shows its page. */
        fun scrollToTab(id: Int, position: Int) {
            // Highlights the tab, then has the pager show the page, which selects the tab again.
            select(position)
            pager?.scrollToPosition(position)
        }
    }
}
