/*
 * Contract through which the root layout code of the dialogs screen reads and writes the state of
 * its host DialogsActivity. It groups account and controller access, read-only selection and
 * schedule settings, archive-pull and scroll bookkeeping, and the page array with per-page
 * component getters and setters. It also carries callbacks for clicks, navigation, selection, blur
 * and preview moves. The create* factories build pages, lists and the content view, and the
 * pageSet* setters hand per-page parts back, so that state is held by the host.
 */
package org.sylelin.ui.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import me.vkryl.android.animator.BoolAnimator

import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.MessagesStorage
import org.sylelin.messenger.UserConfig
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.ActionBarMenuItem
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.Adapters.DialogsAdapter
import org.sylelin.ui.Components.DialogsItemAnimator
import org.sylelin.ui.Components.FilterTabsView
import org.sylelin.ui.Components.FlickerLoadingView
import org.sylelin.ui.Components.FragmentSearchField
import org.sylelin.ui.Components.PullForegroundDrawable
import org.sylelin.ui.Components.RecyclerAnimationScrollHelper
import org.sylelin.ui.Components.RecyclerItemsEnterAnimator
import org.sylelin.ui.Components.RecyclerListView
import org.sylelin.ui.Components.SearchViewPager
import org.sylelin.ui.Components.UndoView
import org.sylelin.ui.Components.blur3.DownscaleScrollableNoiseSuppressor
import org.sylelin.ui.Components.blur3.capture.IBlur3Capture
import org.sylelin.ui.Components.chat.ViewPositionWatcher
import org.sylelin.ui.DialogsActivity
import org.sylelin.ui.DialogsActivity.ViewPage
import org.sylelin.ui.RightSlidingDialogContainer

/**
 * Each page-prefixed member takes a nullable ViewPage, while the page array itself is a non-null
 * writable property.
 */
interface DialogsRootLayoutHost {
    val debugLastUpdateAction: Int

    // ---------- basic DialogsActivity state ----------
    val currentAccount: Int
    val dialogsActivity: DialogsActivity
    /**
     * Writable, unlike most view accessors here, so the root view can be set through the host.
     */
    var fragmentView: View?
    val userConfig: UserConfig
    val delegate: DialogsActivity.DialogsActivityDelegate?

    val actionBar: ActionBar?
    val fragmentSearchField: FragmentSearchField?
    val searchItem: ActionBarMenuItem?
    val searchViewPager: SearchViewPager?
    val selectedDialogs: ArrayList<Long>
    val undoView_2: Array<UndoView?>?
    val animatorShadowVisible: BoolAnimator

    /**
     * From here to scheduleRepeatPeriod the values are read-only, except canShowHiddenArchive,
     * which can be changed through the interface.
     */
    val initialDialogsType: Int
    val onlySelect: Boolean
    val folderId: Int
    val afterSignup: Boolean
    val closeFragment: Boolean
    var canShowHiddenArchive: Boolean
    val requestPeerType: TLRPC.RequestPeerType?
    val notify: Boolean
    val scheduleDate: Int
    val scheduleRepeatPeriod: Int

    /**
     * fixScrollYAfterArchiveOpened is read-only while startArchivePullingTime is a writable Long.
     * The three archiveItemState values are Ints supplied by the host, the same type that
     * pageArchivePullViewState reads and writes.
     */
    val fixScrollYAfterArchiveOpened: Boolean
    var startArchivePullingTime: Long
    val archiveItemStateHidden: Int
    val archiveItemStateShowed: Int
    val archiveItemStatePinned: Int
    var disableActionBarScrolling: Boolean

    val scrollYOffset: Float
    val scrollableViewNoiseSuppressor: DownscaleScrollableNoiseSuppressor?
    var scrollUpdated: Boolean
    var scrollingManually: Boolean
    var waitingForScrollFinished: Boolean
    var updatePullAfterScroll: Boolean
    var prevPosition: Int
    var prevTop: Int

    /**
     * Writable, and neither the array nor its elements may be null.
     */
    var viewPages: Array<ViewPage>

    val messagesController: MessagesController

    val searching: Boolean

    // ---------- tab/page-specific accessors ----------
    fun pageDialogsAdapter(page: ViewPage?): DialogsAdapter
    fun pageSetDialogsAdapter(page: ViewPage?, adapter: DialogsAdapter?)

    fun pageDialogsItemAnimator(page: ViewPage?): DialogsItemAnimator
    fun pageSetDialogsItemAnimator(page: ViewPage?, animator: DialogsItemAnimator?)

    fun pageLayoutManager(page: ViewPage?): LinearLayoutManager
    fun pageSetLayoutManager(page: ViewPage?, mgr: LinearLayoutManager?)

    fun pageAnimationSupportListView(page: ViewPage?): RecyclerListView?

    fun pageArchivePullViewState(page: ViewPage?): Int
    fun pageSetArchivePullViewState(page: ViewPage?, state: Int)

    fun pageDialogsType(page: ViewPage?): Int
    fun pageSetDialogsType(page: ViewPage?, type: Int)

    fun pagePullForegroundDrawable(page: ViewPage?): PullForegroundDrawable?
    fun pageSetPullForegroundDrawable(page: ViewPage?, d: PullForegroundDrawable?)

    fun pageItemTouchhelper(page: ViewPage?): ItemTouchHelper
    fun pageSetItemTouchhelper(page: ViewPage?, tt: ItemTouchHelper?)

    fun pageSwipeController(page: ViewPage?): ItemTouchHelper.Callback
    fun pageSetSwipeController(page: ViewPage?, c: ItemTouchHelper.Callback?)

    /**
     * These four setters have no getters in this interface, so the scroll helper, enter animator,
     * item count and progress view are write-only from here.
     */
    fun pageSetScrollHelper(page: ViewPage?, s: RecyclerAnimationScrollHelper?)
    fun pageSetRecyclerItemsEnterAnimator(page: ViewPage?, a: RecyclerItemsEnterAnimator?)
    fun pageSetLastItemsCount(page: ViewPage?, count: Int)

    fun pageSetProgressView(page: ViewPage?, progressView: FlickerLoadingView?)

    // ---------- rightSlidingDialogContainer / UI actions ----------
    val rightSlidingDialogContainer: RightSlidingDialogContainer?
    val rightSlidingProgress: Float
    val filterTabsView: FilterTabsView?

    fun blur3InvalidateBlur()
    fun checkAutoscrollToSearch(viewPage: ViewPage?): Boolean
    fun checkListLoad(viewPage: ViewPage?)

    fun setInvalidateScrollY(invalidate: Boolean)
    fun setViewPositionWatcher(watcher: ViewPositionWatcher?)

    fun finishPreviewFragment()
    /**
     * Receives the adapter and the touch coordinates along with the clicked view and position.
     */
    fun onItemClick(view: View?, position: Int, adapter: RecyclerView.Adapter<*>?, touchX: Float, touchY: Float)
    /**
     * Takes the page as an Int index, unlike the page-prefixed members, which take a ViewPage
     * object.
     */
    fun onItemLongClick(
        listView: RecyclerListView?,
        view: View?,
        position: Int,
        x: Float,
        y: Float,
        viewPage: Int,
        adapter: RecyclerView.Adapter<*>?
    ): Boolean

    fun removeSelfFromStack()
    fun hideFloatingButton(hide: Boolean)

    /**
     * Returns a nullable callback, while pageSwipeController returns a non-null one.
     */
    fun createSwipeController(page: ViewPage?): ItemTouchHelper.Callback?

    val openedDialogId: MessagesStorage.TopicKey
    fun movePreviewFragment(dy: Float)

    fun clickSelectsDialog(): Boolean
    fun showPremiumBlockedToast(v: View?, currentAccount: Long)

    fun getThemedColor(key: Int): Int

    /**
     * Two overloads: this one accepts a null fragment, while the other needs a non-null fragment
     * plus a removeLast flag.
     */
    fun presentFragment(fragment: BaseFragment?): Boolean
    fun presentFragment(fragment: BaseFragment, removeLast: Boolean): Boolean
    fun showDialog(dialog: Dialog?): Dialog?

    fun didSelectResult(dialogId: Long, param: Long, param2: Boolean, notify: Boolean)
    fun createGroupForThis()

    /**
     * createViewPage returns a non-null page, createDialogsRecyclerView returns a non-null list
     * for a possibly null page, and createContentView returns a possibly null ViewGroup.
     */
    fun createViewPage(context: Context?): ViewPage

    fun createDialogsRecyclerView(context: Context?, viewPage: ViewPage?): DialogsActivity.DialogsRecyclerView

    /**
     * Nullable, so any argument lookup needs a null check first.
     */
    val rootArguments: Bundle?

    val rootLayoutDialogsListFrozen: Boolean
    fun createContentView(context: Context?): ViewGroup?

    fun hasHiddenArchive(): Boolean
    fun setIBlur3Capture(iBlur3SourceGlass: IBlur3Capture?)

}
