/*
 * Declares the contract that a dialogs-list screen implements so that other code can reach its
 * state and actions through one type. It exposes the per-account controllers and identity, the
 * action bar and its menu items, the search and selection state, and the identifiers for bulk
 * actions on selected dialogs. Per-page state is reached through functions that take a
 * `DialogsActivity.ViewPage`. Most UI pieces built outside the screen are passed back through
 * setter functions. The interface fixes no call order; any ordering rests with the implementing
 * class.
 */
package org.sylelin.ui.dialogs

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup

import java.util.ArrayList

import me.vkryl.android.animator.BoolAnimator

import org.sylelin.messenger.AccountInstance
import org.sylelin.messenger.ContactsController
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.MessagesStorage
import org.sylelin.messenger.NotificationsController
import org.sylelin.messenger.UserConfig
import org.sylelin.messenger.utils.SearchTextWatcher
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.ActionBarMenuItem
import org.sylelin.ui.ActionBar.ActionBarMenuSubItem
import org.sylelin.ui.ActionBar.BackDrawable
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Adapters.DialogsAdapter
import org.sylelin.ui.Cells.DialogsHintCell
import org.sylelin.ui.Cells.UnconfirmedAuthHintCell
import org.sylelin.ui.Components.AnimatedEmojiDrawable
import org.sylelin.ui.Components.Bulletin
import org.sylelin.ui.Components.DialogsActivityTopPanelLayout
import org.sylelin.ui.Components.FilterTabsView
import org.sylelin.ui.Components.FlickerLoadingView
import org.sylelin.ui.Components.FragmentSearchField
import org.sylelin.ui.Components.ItemOptions
import org.sylelin.ui.Components.PacmanAnimation
import org.sylelin.ui.Components.ProxyDrawable
import org.sylelin.ui.Components.SearchViewPager
import org.sylelin.ui.Components.UndoView
import org.sylelin.ui.DialogsActivity
import org.sylelin.ui.DownloadProgressIcon
import org.sylelin.ui.RightSlidingDialogContainer

interface DialogsActionBarHost {
    val contactsController: ContactsController
    val messagesStorage: MessagesStorage
    val userConfig: UserConfig
    val notificationsController: NotificationsController
    val messagesController: MessagesController
    val connectionsManager: ConnectionsManager
    /**
     * Declared `var`, so implementers must allow reassignment. Code that builds the menu can
     * create this item and store it back here.
     */
    var passcodeItem: ActionBarMenuItem
    /**
     * Writable search flag. It is kept apart from `searchIsShowed`, which callers can read but not
     * change through this interface.
     */
    var searching: Boolean
    val searchString: String
    val actionBar: ActionBar
    val searchIsShowed: Boolean
    var animatingForward: Boolean
    var downloadsItem: ActionBarMenuItem
    var doneItem: ActionBarMenuItem
    var switchItem: ActionBarMenuItem
    /**
     * Nullable and writable, so callers can clear the options popup by assigning null as well as
     * replace it.
     */
    var filterOptions: ItemOptions?
    val currentAccount: Int
    val isQuote: Boolean
    val isReplyTo: Boolean
    val initialDialogsType: Int
    val folderId: Int
    /**
     * Star-projected, so callers can read elements only as `Any?` and cannot add to the list
     * through this type.
     */
    val selectedDialogs: ArrayList<*>
    /**
     * These values are passed as the `action` argument of `performSelectedDialogsAction`. They are
     * supplied by the implementer, so callers compare against these properties rather than fixed
     * numbers.
     */
    val actionPin: Int
    val actionPin2: Int
    val actionMute: Int
    val actionAddToFolder: Int
    val actionArchive: Int
    val actionArchive2: Int
    val actionRemoveFromFolder: Int
    val actionRead: Int
    val actionClear: Int
    val actionDelete: Int
    val actionBlock: Int
    /**
     * Nullable, so callers must handle a host that has no filter-tab animator.
     */
    val animatorFilterTabsVisible: BoolAnimator?
    var filterTabsView: FilterTabsView?
    val rightSlidingDialogContainer: RightSlidingDialogContainer?
    val parentActivity: Activity
    val isArchive: Boolean
    val fragmentResourceProvider: Theme.ResourcesProvider?
    val onlySelect: Boolean
    val selectAlertString: String?
    val requestPeerType: TLRPC.RequestPeerType?
    val allowUsers: Boolean
    val allowChannels: Boolean
    val allowGroups: Boolean
    val allowBots: Boolean
    val allowSwitchAccount: Boolean
    val accountInstance: AccountInstance
    val undoView: UndoView?
    val databaseMigrationHint: View
    val searchViewPager: SearchViewPager?
    var fragmentSearchField: FragmentSearchField?
    var fragmentSearchFieldWatcher: SearchTextWatcher?
    val searchFiltersWasShowed: Boolean
    val dialogsActivity: DialogsActivity
    val viewPages: Array<DialogsActivity.ViewPage>?

    fun getString(resId: Int): String
    fun getThemedColor(key: Int): Int

    fun presentFragment(fragment: BaseFragment): Boolean
    fun showDialog(dialog: Dialog): Dialog
    /**
     * Returns a star-projected list, so results can only be read as `Any?`. The `selectedDialogs`
     * flag is a plain `Boolean` here, unlike the list property of the same name.
     */
    fun getDialogsArray(currentAccount: Int, dialogsType: Int, folderId: Int, selectedDialogs: Boolean): ArrayList<*>
    fun switchToCurrentSelectedMode(animated: Boolean)
    fun checkUiMainTabsVisible()
    fun checkUiItemPasscodeVisibility()
    fun hideActionMode(animated: Boolean)
    fun showSearch(show: Boolean, toggleActionBar: Boolean, allowKeyboard: Boolean)
    fun createSearchViewPager()
    /**
     * Setter functions, not properties, from here on. Callers can hand objects (or null) to the
     * host but cannot read them back through this interface.
     */
    fun setSearchItem(item: ActionBarMenuItem?)

    fun setOptionsItem(item: ActionBarMenuItem?)

    fun setGhostItem(item: ActionBarMenuItem?)
    fun setSpeedItem(item: ActionBarMenuItem?)

    fun showScrollbars(show: Boolean)

    /**
     * These functions take the page explicitly, so a page's selected type, adapter and progress
     * view are read and written through the host rather than through the page object.
     */
    fun checkListLoad(page: DialogsActivity.ViewPage)
    fun pageSelectedType(page: DialogsActivity.ViewPage): Int
    fun pageSetSelectedType(page: DialogsActivity.ViewPage, type: Int)
    fun pageDialogsAdapter(page: DialogsActivity.ViewPage): DialogsAdapter
    fun pageProgressView(page: DialogsActivity.ViewPage): FlickerLoadingView
    fun pageSet(id: Int, page: DialogsActivity.ViewPage)
    fun updateFiltersView(showMediaFilters: Boolean, tabs: ArrayList<*>, filters: ArrayList<*>, reset: Boolean, animated: Boolean)
    fun setCanShowFilterTabsView(show: Boolean)
    fun finishFragment()
    fun updateCounters(hide: Boolean)
    fun setMaximumVelocity(maxVelocity: Int)
    fun createRoot(context: Context): ViewGroup
    fun scrollToTop(animated: Boolean, byDoubleTap: Boolean)
    fun showDoneItem(show: Boolean)
    /**
     * `action` is expected to be one of the `action*` identifiers above. `fillItems` and `canUndo`
     * are passed through unchanged to the implementer.
     */
    fun performSelectedDialogsAction(selectedDialogs: ArrayList<*>, action: Int, fillItems: Boolean, canUndo: Boolean)
    /**
     * The fully qualified `Context` and `View` are the same classes as the imported ones, so
     * implementers see no difference in types.
     */
    fun createTopPanel(context: android.content.Context, fromViewPage: ViewGroup): android.view.View
    fun openAccountSelector(view: View): Boolean
    fun updateFloatingButtonVisibility(show: Boolean)
    fun markDialogsAsRead(selectedDialogs: ArrayList<*>)
    fun showItemOptions()
    fun updateProxyButton(animated: Boolean, force: Boolean)
    fun hideFloatingButton(hide: Boolean)
    fun setSearchWas(value: Boolean)
    fun setScrollY(value: Float)
    fun setMaybeStartTracking(value: Boolean)

    fun setPacmanAnimation(pacmanAnimation: PacmanAnimation?)

    fun setTopPanelLayout(topPanelLayout: DialogsActivityTopPanelLayout?)

    fun setProxyDrawable(proxyDrawable: ProxyDrawable?)

    fun setStatusDrawable(statusDrawable: AnimatedEmojiDrawable.SwapAnimatedEmojiDrawable?)

    fun setAuthHintCell(authHintCell: UnconfirmedAuthHintCell?)

    fun setDialogsHintCell(dialogsHintCell: DialogsHintCell?)

    fun setProxyMenuSubItem(item: ActionBarMenuSubItem?)

    fun setDownloadProgressIcon(downloadProgressIcon: DownloadProgressIcon?)

    fun setBackDrawable(backDrawable: BackDrawable?)

    fun setWasDrawn(wasDrawn: Boolean)

    fun setTopBulletin(topBulletin: Bulletin?)

    /**
     * `newPremium` is nullable, so an implementer must accept a call with no user.
     */
    fun updateStatus(newPremium: TLRPC.User?, updateReactions: Boolean)
    fun blur3InvalidateBlur()
}
