/*
 * Declares what a dialogs screen must expose to selection-mode code: account services, pages,
 * toolbar, search field, selection state and per-action counts. It also declares callbacks that
 * freeze the list, adjust scrolling, recheck UI visibility and show dialogs. Callers read state
 * and counts through the read-only members, then drive the screen back through the var properties,
 * setters and check functions.
 */
package org.sylelin.ui.dialogs

import android.animation.ValueAnimator
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import me.vkryl.android.animator.BoolAnimator

import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.NotificationCenter
import org.sylelin.messenger.NotificationsController
import org.sylelin.messenger.UserConfig
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.BackDrawable
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Adapters.DialogsAdapter
import org.sylelin.ui.Components.DialogsItemAnimator
import org.sylelin.ui.Components.FilterTabsView
import org.sylelin.ui.Components.FlickerLoadingView
import org.sylelin.ui.Components.FragmentSearchField
import org.sylelin.ui.Components.UndoView
import org.sylelin.ui.DialogsActivity

/**
 * No member has a default body, so an implementer must supply every property and function listed
 * here.
 */
interface DialogsSelectionHost {
    val selectionParentActivity: Activity?
    val selectionCurrentAccount: Int
    val selectionUserConfig: UserConfig
    val selectionMessagesController: MessagesController
    val selectionNotificationCenter: NotificationCenter
    val selectionNotificationsController: NotificationsController
    val selectionResourceProvider: Theme.ResourcesProvider?
    val selectionFragmentView: View?
    val selectionViewPages: Array<DialogsActivity.ViewPage?>
    val selectionFilterTabsView: FilterTabsView?
    val selectionAnimatorSearchVisible: BoolAnimator
    val selectionFolderId: Int
    val selectionInitialDialogsType: Int
    /**
     * Elements are typed Any?, so readers must cast each entry before using it.
     */
    val selectionSelectedDialogs: ArrayList<Any?>
    /**
     * Nullable, unlike the selected list, so callers need a null check before reading it.
     */
    val selectionMovingDialogFilters: ArrayList<Any?>?
    val selectionFrozenDialogsList: ArrayList<Any?>?
    val selectionSearchIsShowed: Boolean
    val selectionBackDrawable: BackDrawable?
    val selectionActionBar: ActionBar
    val selectionFragmentSearchField: FragmentSearchField
    /**
     * Declared var, so implementers must provide a setter, and callers can store or clear an
     * animator here.
     */
    var selectionActionBarColorAnimator: ValueAnimator?

    val selectionCanDeletePsaSelected: Boolean
    /**
     * These counts are plain Int values with no declared range, so callers decide what zero means.
     */
    val selectionCanPinCount: Int
    val selectionCanUnmuteCount: Int
    val selectionCanMuteCount: Int
    val selectionCanUnarchiveCount: Int
    val selectionCanReadCount: Int
    val selectionCanClearCacheCount: Int
    val selectionCanReportSpamCount: Int
    /**
     * Both are var, so selection code can write these back as well as read them.
     */
    var selectionMovingWas: Boolean
    var selectionProgressToActionMode: Float
    val selectionStoriesHeightDp: Int
    val selectionSearchFieldHeight: Int
    val selectionScrollYOffset: Float

    val selectionFragment: BaseFragment
    fun selectionFinishFragment()
    fun selectionGetUndoView(): UndoView?
    fun selectionHideFloatingButton(hide: Boolean)
    fun selectionHasHiddenArchive(): Boolean
    /**
     * Two overloads: both take and return a nullable dialog, and the second also takes a dismiss
     * listener that may be null.
     */
    fun selectionShowDialog(dialog: Dialog?): Dialog?
    fun selectionShowDialog(dialog: Dialog?, onDismissListener: DialogInterface.OnDismissListener?): Dialog?
    fun selectionGetDialogsArray(account: Int, folderId: Int, frozen: Boolean): ArrayList<Any?>
    fun selectionUpdateVisibleRows(flags: Int)
    fun selectionUpdateCounters(force: Boolean)
    /**
     * Each page accessor takes a nullable page, so implementations must handle null. Most return
     * nullable results, but the dialogs-type and archive-state accessors return a plain Int.
     */
    fun selectionPageLayoutManager(page: DialogsActivity.ViewPage?): LinearLayoutManager?
    fun selectionPageAdapter(page: DialogsActivity.ViewPage?): DialogsAdapter?
    fun selectionPageItemAnimator(page: DialogsActivity.ViewPage?): DialogsItemAnimator?
    fun selectionPageDialogsType(page: DialogsActivity.ViewPage?): Int
    fun selectionPageProgressView(page: DialogsActivity.ViewPage?): FlickerLoadingView?
    fun selectionScrollToTop(prevPage: Boolean, isNext: Boolean)

    val selectionDialogsListFrozen: Boolean
    fun setSelectionDebugLastUpdateAction(value: Int)
    /**
     * Two overloads, and the second adds a scroll flag.
     */
    fun selectionSetDialogsListFrozen(frozen: Boolean)
    fun selectionSetDialogsListFrozen(frozen: Boolean, scroll: Boolean)
    fun selectionSetScrollY(value: Float)
    fun setSelectionAllowMoving(value: Boolean)
    fun setSelectionInvalidateScrollY(value: Boolean)
    fun setSelectionScrollAdditionalOffset(value: Float)
    fun setSelectionFixScrollYAfterArchiveOpened(value: Boolean)
    /**
     * Returns an Int, while the current offset property above is a Float, so callers convert
     * between them.
     */
    fun selectionGetMaxScrollYOffset(): Int
    fun selectionCheckUiItemBackButtonVisibility()
    fun selectionCheckUiSearchFieldVisibility()
    fun setSelectionActionModeFullyShowed(value: Boolean)
    fun selectionCheckAnimationFinished()
    fun selectionPageArchivePullViewState(page: DialogsActivity.ViewPage?): Int
}
