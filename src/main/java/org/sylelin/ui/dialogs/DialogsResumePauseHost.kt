/*
 * Contract through which resume and pause handling of the dialogs screen reaches its host
 * DialogsActivity. It covers four non-null controllers, view and page accessors, search,
 * floating-button, filter-tab and story state, and callbacks that refresh rows, buttons, tabs and
 * hints. Per-page data (adapter, layout manager, pull state, dialog type, pull drawable) is
 * fetched by passing a ViewPage, which may be null in every such member, so the host owns that
 * state. Only avatarContainer, closeSearchFieldOnHide, searchObject and filterOptions can be
 * written back as properties.
 */
package org.sylelin.ui.dialogs

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager

import java.util.ArrayList

import me.vkryl.android.animator.BoolAnimator

import org.sylelin.messenger.ContactsController
import org.sylelin.messenger.MediaDataController
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.UserConfig
import org.sylelin.messenger.utils.SearchTextWatcher
import org.sylelin.tgnet.TLObject
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.ActionBarMenuItem
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.INavigationLayout
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Adapters.DialogsAdapter
import org.sylelin.ui.Components.Bulletin
import org.sylelin.ui.Components.ChatActivityEnterView
import org.sylelin.ui.Components.ChatAvatarContainer
import org.sylelin.ui.Components.DialogsActivityTopPanelLayout
import org.sylelin.ui.Components.FilterTabsView
import org.sylelin.ui.Components.FragmentFloatingButton
import org.sylelin.ui.Components.FragmentSearchField
import org.sylelin.ui.Components.ItemOptions
import org.sylelin.ui.Components.PullForegroundDrawable
import org.sylelin.ui.Components.SearchViewPager
import org.sylelin.ui.Components.UndoView
import org.sylelin.ui.DialogsActivity
import org.sylelin.ui.RightSlidingDialogContainer

interface DialogsResumePauseHost {
    /**
     * The four resumePause-prefixed controllers are non-null, unlike the nullable views, activity
     * and context further on.
     */
    val resumePauseMessagesController: MessagesController
    val resumePauseUserConfig: UserConfig
    val resumePauseContactsController: ContactsController
    val resumePauseMediaDataController: MediaDataController

    /**
     * May be null, so callers check it before walking the pages.
     */
    val viewPagesOrNull: Array<DialogsActivity.ViewPage>?
    val initialDialogsType: Int
    val onlySelect: Boolean
    /**
     * A non-null mutable list of dialog ids that callers can read or change in place.
     */
    val selectedDialogs: ArrayList<Long>

    val actionBar: ActionBar?
    val undoView_2: Array<UndoView?>?

    val fragmentContextViewWrapper: FrameLayout?
    val fragmentLocationContextViewWrapper: FrameLayout?
    val parentLayout: INavigationLayout?

    val classGuid: Int
    val currentAccount: Int
    val blurredView: View?
    var avatarContainer: ChatAvatarContainer?

    var closeSearchFieldOnHide: Boolean

    val afterSignup: Boolean

    /**
     * Nullable, like contextOrNull, so anything needing an Activity or Context checks first.
     */
    val resumePauseParentActivity: Activity?

    fun themedColor(key: Int): Int

    fun updateVisibleRows(mask: Int, leave: Boolean)

    fun updateProxyButton(animated: Boolean, proxy: Boolean)

    fun presentFragment(fragment: BaseFragment): Boolean

    /**
     * Unlike presentFragment, this accepts a null fragment.
     */
    fun superPresentFragment(fragment: BaseFragment?): Boolean

    val contextOrNull: Context?

    fun checkSuggestClearDatabase()


    fun updateDialogsHint()

    fun checkUi_mainTabsVisible()

    /**
     * Returns a nullable Dialog, so callers check the result before using it.
     */
    fun showDialog(dialog: Dialog?): Dialog?

    fun superOnBackPressed(swipeBack: Boolean): Boolean

    fun superOnBecomeFullyHidden()

    fun showStoryHintIfNeeded()

    val tabsAnimationInProgress: Boolean

    val searchViewPager: SearchViewPager?

    var searchObject: TLObject?

    val isArchive: Boolean
    val isInPreviewMode: Boolean
    val searchIsShowed: Boolean
    val fragmentSearchField: FragmentSearchField?
    val floatingButton3: FragmentFloatingButton?
    val topPanelLayout: DialogsActivityTopPanelLayout?

    fun dialogsAdapter(viewPage: DialogsActivity.ViewPage?): DialogsAdapter?

    fun layoutManager(viewPage: DialogsActivity.ViewPage?): LinearLayoutManager?

    fun archivePullViewState(viewPage: DialogsActivity.ViewPage?): Int

    /**
     * Write half of the per-page pull state that archivePullViewState reads; the page argument may
     * be null.
     */
    fun setArchivePullViewState(viewPage: DialogsActivity.ViewPage?, state: Int)

    fun dialogsType(viewPage: DialogsActivity.ViewPage?): Int

    val additionFloatingButtonOffset: Int

    fun setAdditionalFloatingTranslation(translation: Float)

    fun calculateListViewPaddingBottom(): Int

    fun pullForegroundDrawable(viewPage: DialogsActivity.ViewPage?): PullForegroundDrawable?

    val searchDialogId: Long

    /**
     * Takes the delegate to register, while removeDelegate takes no argument.
     */
    fun addDelegate(delegate: Bulletin.Delegate?)

    fun closeSheet(): Boolean

    fun hasShownSheet(): Boolean

    val dialogStoriesCellVisible: Boolean


    fun updateFloatingButtonOffset()

    fun updateFloatingButtonVisibility(animated: Boolean)

    fun updateFloatingButtonIcon()

    fun hideActionMode(animated: Boolean)

    val scrollYOffset: Float

    val fragmentResourceProvider: Theme.ResourcesProvider?
    val filterTabsView: FilterTabsView?
    val animatorFilterTabsVisible: BoolAnimator
    /**
     * Both BoolAnimators are non-null, so callers use them without null checks, unlike
     * filterTabsView.
     */
    val animatorSearchVisible: BoolAnimator
    val folderId: Int
    val commentView: ChatActivityEnterView?
    val dialogStoriesCell: View?
    val rightSlidingDialogContainer: RightSlidingDialogContainer?
    val ghostItem: ActionBarMenuItem?
    val startedTracking: Boolean
    val navigationBarHeight: Int
    val fragmentSearchFieldWatcher: SearchTextWatcher?

    fun createSearchViewPager()

    fun hasHiddenArchive(): Boolean

    /**
     * Takes separate animated and force flags, forwarded to the host as given.
     */
    fun updateFilterTabs(animated: Boolean, force: Boolean)

    fun armStoryHint()

    fun hideStoriesBulletin()

    fun showFiltersHint()

    /**
     * Writable, so callers can store or clear an ItemOptions instance on the host.
     */
    var filterOptions: ItemOptions?

    fun showNextSupportedSuggestion()

    fun showDoneItem(show: Boolean)

    /**
     * Takes no argument, unlike addDelegate.
     */
    fun removeDelegate()

    /**
     * Returns the dialog list for the given account, type and folder.
     */
    fun getDialogsArray(
        currentAccount: Int,
        dialogsType: Int,
        folderId: Int,
        byKey: Boolean
    ): ArrayList<TLRPC.Dialog>
}
