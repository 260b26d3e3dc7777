/*
 * Contract a chat-preview section uses to reach the dialogs fragment hosting it: managers, views,
 * folder and pin data, plus the actions a preview may trigger, such as pinning, marking read or
 * unread, bulk dialog actions and presenting a fragment as a preview. The section reads pages,
 * adapters and dialog types through the host, and it asks the host to refresh rows and counters.
 */
package org.sylelin.ui.dialogs

import android.app.Activity
import android.content.Context
import android.view.View

import java.util.ArrayList

import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.NotificationCenter
import org.sylelin.messenger.NotificationsController
import org.sylelin.messenger.UserConfig
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.ActionBarPopupWindow
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Adapters.DialogsAdapter
import org.sylelin.ui.Components.UndoView
import org.sylelin.ui.DialogsActivity

/**
 * Each manager, view and context accessor is nullable, so callers handle null for every one; among
 * the properties only the account, folder id and pin count are plain non-null Ints.
 */
interface DialogsPreviewHost {
    val parentActivity: Activity?
    val currentAccount: Int
    val actionBar: ActionBar?
    val resourceProvider: Theme.ResourcesProvider?
    val undoView: UndoView?
    val previewDialogsActivity: DialogsActivity?
    val context: Context?
    val notificationCenter: NotificationCenter?
    val userConfig: UserConfig?
    val messagesController: MessagesController?
    val notificationsController: NotificationsController?
    val previewFolderId: Int
    /**
     * Both the array and its slots may be null, so code walking the pages checks each level.
     */
    val previewViewPages: Array<DialogsActivity.ViewPage?>?
    val previewCanPinCount: Int
    val previewSearchString: String?

    fun previewPageAdapter(viewPage: DialogsActivity.ViewPage?): DialogsAdapter?

    fun previewPageDialogsType(viewPage: DialogsActivity.ViewPage?): Int

    fun getThemedColor(key: Int): Int

    fun previewIsDialogPinned(dialog: TLRPC.Dialog?): Boolean

    fun previewPinDialog(
        dialogId: Long, pin: Boolean, filter: MessagesController.DialogFilter?,
        filterId: Int, checkConfirm: Boolean
    )

    fun previewHideActionMode(animated: Boolean)

    fun previewSetHighlightActionButtons(value: Boolean)

    /**
     * selectedDialogs may be null; action is an Int code, and the two flags are forwarded as
     * given.
     */
    fun previewPerformSelectedDialogsAction(
        selectedDialogs: ArrayList<Long>?,
        action: Int,
        alert: Boolean,
        creditsRefundDialog: Boolean
    )

    fun previewMarkAsRead(currentDialogId: Long)

    fun previewMarkAsUnread(currentDialogId: Long)

    fun previewFinishPreviewFragment()

    fun previewOnArchiveLongPress(view: View?)

    fun previewPrepareBlurBitmap()

    fun previewUpdateVisibleRows(mask: Int)

    fun previewUpdateCounters(canDeleteActions: Boolean)

    /**
     * Both present methods report a Boolean result; the menu variant also takes a popup layout
     * that may be null.
     */
    fun previewPresentFragmentAsPreview(fragment: BaseFragment?): Boolean

    fun previewPresentFragmentAsPreviewWithMenu(
        fragment: BaseFragment?,
        menu: ActionBarPopupWindow.ActionBarPopupWindowLayout?
    ): Boolean
}
