/*
 * Declares what a dialog-list click handler can reach on the dialogs screen: the account, its
 * controllers, and storage. It also exposes selection, search and select-mode state, plus actions
 * such as presenting fragments, showing dialogs, updating action mode and toggling the hidden
 * archive. Every member is abstract, so an implementor supplies all of them. The handler reads
 * state through getters and changes it through setters and action methods such as
 * setSearchDialogId, setSearchObject and setSlowedReloadAfterDialogClick. Several getters return
 * nullable views, layouts or a context that callers must check.
 */
package org.sylelin.ui.dialogs

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.View

import java.util.ArrayList

import org.sylelin.messenger.MediaDataController
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.MessagesStorage
import org.sylelin.messenger.NotificationCenter
import org.sylelin.tgnet.TLObject
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.INavigationLayout
import org.sylelin.ui.Adapters.DialogsAdapter
import org.sylelin.ui.Cells.DialogCell
import org.sylelin.ui.Components.FragmentSearchField
import org.sylelin.ui.Components.SearchViewPager
import org.sylelin.ui.DialogsActivity
import org.sylelin.ui.RightSlidingDialogContainer

/**
 * State and actions of the dialogs screen used while handling a click on a dialog list item.
 */
interface DialogsClickHost {
  fun getCurrentAccount(): Int
  fun getClickMessagesController(): MessagesController

  fun getClickMediaDataController(): MediaDataController

  fun getClickMessagesStorage(): MessagesStorage

  fun getOnlySelect(): Boolean

  fun getClientUserId(): Long

  /**
   * Nullable, so a caller must handle a missing context before creating views or dialogs from it.
   */
  fun getContextOrNull(): Context?

  fun getSearching(): Boolean

  fun getSelectAlertString(): String?

  fun getInitialDialogsType(): Int

  fun getSearchString(): String?

  fun getSearchViewPager(): SearchViewPager?

  fun getDialogsActivity(): DialogsActivity

  fun getFragmentSearchField(): FragmentSearchField?

  fun getSelectedDialogs(): ArrayList<*>

  fun getParentLayout(): INavigationLayout?

  fun getTmpDisableTopicsTwoColumns(): Boolean

  fun isQuoteState(): Boolean

  fun isReplyTo(): Boolean

  fun getCanSelectTopics(): Boolean

  /**
   * Nullable here, unlike getViewPages on the content-view host, so callers check for null before
   * indexing a page.
   */
  fun getViewPagesOrNull(): Array<DialogsActivity.ViewPage>?

  fun getOpenedDialogId(): MessagesStorage.TopicKey

  fun getSearchDialogId(): Long

  fun getSearchObject(): TLObject?

  fun checkCanWrite(dialogId: Long): Boolean

  fun pageDialogsType(page: DialogsActivity.ViewPage): Int

  /**
   * Writes the value read back by getSearchDialogId; setSearchObject is the matching setter for
   * the search object.
   */
  fun setSearchDialogId(value: Long)

  fun setSearchObject(value: TLObject?)

  fun closeSearch()

  fun getActionBar(): ActionBar?

  fun validateSlowModeDialog(dialogId: Long): Boolean

  fun clickSelectsDialog(): Boolean

  fun getActionModeSearchDialogsTag(): String?

  fun addOrRemoveSelectedDialog(dialogId: Long,
      view: View?): Boolean

  fun showOrUpdateActionMode(dialogId: Long, cell: View?)

  fun getClickNotificationCenter(): NotificationCenter

  /**
   * Takes a dialog id, a topic id and two Boolean flags passed by position, so callers must keep
   * the flags in this order.
   */
  fun didSelectResult(dialogId: Long,
      topicId: Long,
      param: Boolean,
      original: Boolean)

  fun presentFragment(fragment: BaseFragment): Boolean

  /**
   * The result is nullable, so a caller cannot hold the returned dialog without a null check.
   */
  fun showDialog(dialog: Dialog): Dialog?

  fun showChatPreview(cell: DialogCell): Boolean

  fun getRightSlidingDialogContainer(): RightSlidingDialogContainer?

  fun setSlowedReloadAfterDialogClick(slow: Boolean)

  fun toggleArchiveHidden(listView: DialogsActivity.DialogsRecyclerView,
      action: Boolean,
      cell: DialogCell)

  fun getChromeParentActivity(): Activity?

  fun pageDialogsAdapter(executor: DialogsActivity.ViewPage): DialogsAdapter

  fun themedColor(key: Int): Int

  fun updateVisibleRows(mask: Int)

  fun isDialogPinned(dialog: TLRPC.Dialog): Boolean

  fun updateSelectedCount()

  fun findAndUpdateCheckBox(dialogId: Long,
      checked: Boolean)
}
