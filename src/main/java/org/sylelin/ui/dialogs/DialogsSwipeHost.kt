/*
 * Declares what a host must supply to code that swipes and moves dialog list items. It gives
 * read-only access to the account, action bar, view pages and filter tabs, and writable slots for
 * the cell currently sliding or moving and for the active pacman animation. Per-page accessors
 * take a DialogsActivity.ViewPage and return that page's layout manager, adapter, item animator,
 * progress view and dialogs type. Setters let the caller freeze the dialogs list, stop action bar
 * scrolling and record moving state, and the interface sets no order for these calls.
 */
package org.sylelin.ui.dialogs

import androidx.recyclerview.widget.LinearLayoutManager

import java.util.ArrayList

import org.sylelin.messenger.MessagesController
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.INavigationLayout
import org.sylelin.ui.Adapters.DialogsAdapter
import org.sylelin.ui.Cells.DialogCell
import org.sylelin.ui.Components.DialogsItemAnimator
import org.sylelin.ui.Components.FilterTabsView
import org.sylelin.ui.Components.FlickerLoadingView
import org.sylelin.ui.Components.PacmanAnimation
import org.sylelin.ui.Components.UndoView
import org.sylelin.ui.DialogsActivity
import org.sylelin.ui.RightSlidingDialogContainer

interface DialogsSwipeHost {

    val currentAccount: Int
    val actionBar: ActionBar
    val swipeViewPages: Array<DialogsActivity.ViewPage>
    val swipeFilterTabsView: FilterTabsView?
    val swipeParentLayout: INavigationLayout
    val swipeAllowMoving: Boolean
    val swipeAllowSwipeDuringCurrentTouch: Boolean
    val swipeOnlySelect: Boolean
    val swipeInitialDialogsType: Int
    val swipeFolderId: Int

    /**
     * Takes the dialogs type and folder id as arguments instead of reading swipeInitialDialogsType
     * and swipeFolderId, so a caller can ask for lists other than the host's starting ones.
     */
    fun swipeGetDialogsArray(dialogsType: Int, folderId: Int, frozen: Boolean): ArrayList<TLRPC.Dialog>

    val swipeMovingDialogFilters: ArrayList<MessagesController.DialogFilter>
    /**
     * Nullable and writable, so callers can both record and clear the cell being slid, and
     * swipeMovingView works the same way.
     */
    var swipeSlidingView: DialogCell?
    var swipeMovingView: DialogCell?
    val swipeRightSlidingDialogContainer: RightSlidingDialogContainer?
    var swipePacmanAnimation: PacmanAnimation?
    val swipeFrozenDialogsList: ArrayList<TLRPC.Dialog>?
    val swipeMessagesController: MessagesController
    val swipeClientUserId: Long

    fun swipeCheckAnimationFinished()

    fun setSwipeDialogsListFrozen(frozen: Boolean)

    fun setSwipeCanReadCount(count: Int)

    fun setSwipeDisableActionBarScrolling(disable: Boolean)

    fun setSwipeMovingWas(value: Boolean)

    fun swipeSetDialogsListFrozen(value: Boolean)

    fun swipeGetUndoView(): UndoView?

    fun swipePageLayoutManager(page: DialogsActivity.ViewPage): LinearLayoutManager

    fun swipePageDialogsType(page: DialogsActivity.ViewPage): Int

    fun swipeWaitingForDialogsAnimationEnd(page: DialogsActivity.ViewPage): Boolean

    fun swipePageProgressView(page: DialogsActivity.ViewPage): FlickerLoadingView

    fun swipePageAdapter(page: DialogsActivity.ViewPage): DialogsAdapter

    fun swipePageItemAnimator(page: DialogsActivity.ViewPage): DialogsItemAnimator

    fun swipeIsDialogPinned(dialog: TLRPC.Dialog): Boolean

    fun swipePerformSelectedDialogsAction(selectedDialogs: ArrayList<Long>, action: Int, canUndo: Boolean, isArchive: Boolean)

    fun swipeThemedColor(key: Int): Int
}
