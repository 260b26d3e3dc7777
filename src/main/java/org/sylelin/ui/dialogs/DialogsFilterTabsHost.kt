/*
 * Declares the views and state the filter tabs code needs on the dialogs screen. These cover each
 * page's dialog type, selected type, adapter, layout manager and archive pull state, plus the
 * comment view, search pager, bulletin and action bar. Every member is abstract. Page data goes
 * through a ViewPage argument. Setters such as setPanTranslationY, setCanShowFilterTabsView,
 * setFilterOptions and showDoneItem let the tabs code write screen state back.
 */
package org.sylelin.ui.dialogs

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import org.sylelin.messenger.MessagesController
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.Adapters.DialogsAdapter
import org.sylelin.ui.Components.Bulletin
import org.sylelin.ui.Components.ChatActivityEnterView
import org.sylelin.ui.Components.FilterTabsView
import org.sylelin.ui.Components.ItemOptions
import org.sylelin.ui.Components.SearchViewPager
import org.sylelin.ui.DialogsActivity
import org.sylelin.ui.RightSlidingDialogContainer

/**
 * Views and state of the dialogs screen used by the filter tabs: tab switching, counters,
 * visibility and the pages they control.
 */
interface DialogsFilterTabsHost {
    fun getFragmentView(): View?

    fun getInitialDialogsType(): Int

    fun getOnlySelect(): Boolean

    fun getSearchIsShowed(): Boolean

    fun getStartedTracking(): Boolean

    fun isPreviewMode(): Boolean

    fun getFilterTabsMessagesController(): MessagesController

    fun setMaybeStartTracking(v: Boolean)

    fun setStartedTracking(v: Boolean)

    fun getFilterOptions(): ItemOptions?

    fun getSearchViewPager(): SearchViewPager?

    fun pageSetDialogsType(executor: DialogsActivity.ViewPage,
      depth: Int)

    /**
     * Reads the value that pageSetDialogsType writes for the same page.
     */
    fun pageDialogsType(executor: DialogsActivity.ViewPage): Int

    fun pageDialogsAdapter(executor: DialogsActivity.ViewPage): DialogsAdapter

    /**
     * Nullable, so callers check for null before looping over pages.
     */
    fun getViewPagesOrNull(): Array<DialogsActivity.ViewPage>?

    fun getFilterTabsView(): FilterTabsView?

    fun getTopBulletin(): Bulletin?

    fun getScrollYOffset(): Float

    fun switchToCurrentSelectedMode(instance: Boolean)

    fun pageLayoutManager(executor: DialogsActivity.ViewPage):
      LinearLayoutManager

    fun updateFilterTabsVisibility(s: Boolean)

    fun getActionBar(): ActionBar

    fun getArchiveItemStateHidden(): Int

    fun pageSetSelectedType(executor: DialogsActivity.ViewPage, v: Int)

    fun pageSelectedType(executor: DialogsActivity.ViewPage): Int

    fun pageArchivePullViewState(executor: DialogsActivity.ViewPage):
      Int

    fun getCommentView(): ChatActivityEnterView

    /**
     * Read here and written back through setPanTranslationY.
     */
    fun getPanTranslationY(): Float

    fun getSearchViewPagerTranslationY(): Float

    fun updateCounters(instance: Boolean)

    /**
     * Non-null here, unlike the nullable container returned to the click and content-view hosts.
     */
    fun getRightSlidingDialogContainer(): RightSlidingDialogContainer

    fun hasHiddenArchive(): Boolean

    /**
     * Takes a nullable value, so passing null clears the options that getFilterOptions returns.
     */
    fun setFilterOptions(v: ItemOptions?)

    fun setCanShowFilterTabsView(b: Boolean)

    fun showDoneItem(b: Boolean)

    fun setPanTranslationY(y: Float)
}
