/*
 * Declares what a theming pass over the dialogs screen reads from its host. It covers nullable
 * handles to the many views whose colours may need refreshing, and state values such as the folder
 * id, the search animation progress and whether main tabs are shown. View pages are reached
 * through accessors that take an integer index. Colours are looked up through themedColor with an
 * integer key, and two mutators let the caller reapply the search animation progress and refresh
 * the user status.
 */
package org.sylelin.ui.dialogs

import android.graphics.Paint
import android.view.View
import android.widget.ImageView

import androidx.viewpager.widget.ViewPager

import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.ActionBarMenuItem
import org.sylelin.ui.Adapters.FiltersView
import org.sylelin.ui.Cells.DialogCell
import org.sylelin.ui.Cells.DialogsHintCell
import org.sylelin.ui.Cells.UnconfirmedAuthHintCell
import org.sylelin.ui.Components.AnimatedEmojiDrawable
import org.sylelin.ui.Components.ChatActivityEnterView
import org.sylelin.ui.Components.DialogsActivityTopBubblesFadeView
import org.sylelin.ui.Components.DialogsActivityTopPanelLayout
import org.sylelin.ui.Components.FilterTabsView
import org.sylelin.ui.Components.FlickerLoadingView
import org.sylelin.ui.Components.FragmentContextView
import org.sylelin.ui.Components.FragmentFloatingButton
import org.sylelin.ui.Components.FragmentSearchField
import org.sylelin.ui.Components.ItemOptions
import org.sylelin.ui.Components.NumberTextView
import org.sylelin.ui.Components.RecyclerListView
import org.sylelin.ui.Components.SearchViewPager
import org.sylelin.ui.Components.UndoView
import org.sylelin.ui.Components.ViewPagerFixed
import org.sylelin.ui.Components.blur3.source.BlurredBackgroundSourceColor
import org.sylelin.ui.DownloadProgressIcon
import org.sylelin.ui.SearchTabsAndFiltersLayout

interface DialogsThemeHost {

    val currentAccount: Int
    val actionBar: ActionBar
    val themeActionModeCloseView: ImageView?
    val themeFolderId: Int
    val themeMovingView: DialogCell?
    val themeFilterTabsView: FilterTabsView?
    val themeFiltersView: FiltersView?
    val themeTopPanelLayout: DialogsActivityTopPanelLayout?
    val themeTopBubblesFadeView: DialogsActivityTopBubblesFadeView?
    val themeDoneItem: ActionBarMenuItem?
    val themeDownloadProgressIcon: DownloadProgressIcon?
    val themeOnlySelect: Boolean
    val themeSelectedDialogsCountTextView: NumberTextView?
    val themeAuthHintCell: UnconfirmedAuthHintCell?
    val themeDialogsHintCell: DialogsHintCell?
    val themeUndoViews: Array<UndoView?>
    val themeSearchTabsView: ViewPagerFixed.TabsView?
    val themeSearchTabsAndFiltersLayout: SearchTabsAndFiltersLayout?
    val themeCommentView: ChatActivityEnterView?
    val themeFilterOptions: ItemOptions?
    val themeFloatingButton3: FragmentFloatingButton?
    val themeFloatingButtonStories: FragmentFloatingButton?
    val themeDialogStoriesCell: View?
    val themeFragmentContextView: FragmentContextView?
    val themeFragmentLocationContextView: FragmentContextView?
    val themeFragmentSearchField: FragmentSearchField?
    val themeRootView: View
    val themeHasMainTabs: Boolean
    /**
     * Upper bound for the index passed to the themeViewPage accessors below, so a loop over pages
     * runs from zero up to one less than this value.
     */
    val themeViewPageCount: Int

    fun themeViewPageListView(index: Int): RecyclerListView

    fun themeViewPageProgressView(index: Int): FlickerLoadingView

    /**
     * Nullable, unlike the list view and progress view accessors beside it, so a page may have no
     * archive hint pager.
     */
    fun themeViewPageArchiveHintPager(index: Int): ViewPager?

    fun themeViewPageUpdatePullDrawableColors(index: Int)

    fun themedColor(key: Int): Int

    val themeActionBarDefaultPaint: Paint?
    val themeBlur3SourceColor: BlurredBackgroundSourceColor?
    val themeBlurredView: View?
    val themeSearchAnimationProgress: Float
    val themeStatusDrawable: AnimatedEmojiDrawable.SwapAnimatedEmojiDrawable?
    val themeSearchViewPager: SearchViewPager?

    fun setSearchAnimationProgress(progress: Float, apply: Boolean)

    fun updateStatus(user: TLRPC.User, force: Boolean)
}
