package org.sylelin.ui.Components

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.ui.ActionBar.Theme

/**
 * The tabs above the chat's hashtag search (this chat, my messages, public posts): a row of
 * [tabs] that shows while a hashtag is searched.
 */
class ChatSearchTabs(context: Context, resourcesProvider: Theme.ResourcesProvider?) : FrameLayout(context) {

    val tabs = ViewPagerFixed.TabsView(context, resourcesProvider)

    init {
        addView(tabs, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 40f))
        setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite, resourcesProvider))
        visibility = View.GONE
    }

    /** Shows or hides the tabs. */
    fun show(show: Boolean) {
        visibility = if (show) View.VISIBLE else View.GONE
        translationY = if (show) 0f else -AndroidUtilities.dp(40f).toFloat()
    }
}
