/*
 * A vertical linear layout manager for one page that keeps normal scrolling and only looks at how
 * far it scrolled. When the page's pull drawable is a PageArchivePullDrawable and the user is
 * dragging, the gap between the asked and the done scroll feeds the pull. Flings and settling
 * leave the pull alone.
 */
package org.sylelin.ui.dialogs

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.sylelin.ui.DialogsActivity

/**
 * The layout of one chat-list page. While the archive is kept hidden behind a pull, a drag down at the
 * top of the list pulls its archive drawable ([PageArchivePullDrawable]) instead of scrolling; letting
 * go past the threshold shows the archive row ([DialogsActivity.DialogsRecyclerView.updatePullState]).
 */
internal class PageLayoutManager(
    context: Context,
    private val section: DialogsRootLayoutSection,
    private val viewPage: DialogsActivity.ViewPage,
    private val listView: DialogsActivity.DialogsRecyclerView,
) : LinearLayoutManager(context) {

    override fun supportsPredictiveItemAnimations(): Boolean = false

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        val scrolled = super.scrollVerticallyBy(dy, recycler, state)
        val pull = viewPage.pullForegroundDrawable as? PageArchivePullDrawable
        // For example, at the very top, dy = -30 scrolls 0, so 30 px feed the pull. With 12 px of
        // room left, the list scrolls 12 and the other 18 feed the pull.
        if (pull != null && listView.scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
            // What the list could not scroll up at its top goes to the pull; a scroll down takes it back.
            if (dy < 0 && scrolled > dy) pull.pullBy(scrolled - dy)
            else if (dy > 0 && pull.pullProgress > 0f) pull.pullBy(-dy)
        }
        return scrolled
    }
}
