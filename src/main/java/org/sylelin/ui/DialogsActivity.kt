package org.sylelin.ui

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.MessagesStorage
import org.sylelin.messenger.NotificationCenter
import org.sylelin.messenger.R
import org.sylelin.messenger.UserConfig
import org.sylelin.startup.StartupCoordinator
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.dialogs.DialogsOptionsHost
import org.sylelin.ui.dialogs.DialogsOptionsSection
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.ActionBarMenuItem
import org.sylelin.ui.ActionBar.ActionBarMenuSubItem
import org.sylelin.ui.ActionBar.AlertDialog
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Adapters.DialogsAdapter
import org.sylelin.ui.Components.LayoutHelper
import org.sylelin.ui.Components.RecyclerListView

/**
 * The chat list: the account's dialogs from storage and from the updates the network brings, pinned first,
 * then newest first, loading the next page from storage as the list nears its end. With `onlySelect` in
 * its arguments it is a picker that hands the chosen dialogs to its [DialogsActivityDelegate].
 */
open class DialogsActivity(args: Bundle?) : BaseFragment(args), NotificationCenter.NotificationCenterDelegate,
    DialogsOptionsHost {

    /** Receives the dialogs picked in select mode. */
    fun interface DialogsActivityDelegate {
        fun didSelectDialogs(
            fragment: DialogsActivity?, dids: ArrayList<MessagesStorage.TopicKey>, message: CharSequence?,
            param: Boolean, notify: Boolean, scheduleDate: Int, repeatPeriod: Int, topicsFragment: BaseFragment?
        ): Boolean
    }

    /** The list view of a page. */
    open class DialogsRecyclerView(context: Context, resourcesProvider: Theme.ResourcesProvider?) :
        RecyclerListView(context, resourcesProvider)

    /** One page of the list (one folder or filter) with its list view and adapter. */
    class ViewPage(context: Context) : FrameLayout(context) {
        @JvmField var listView: DialogsRecyclerView? = null
        @JvmField var dialogsAdapter: DialogsAdapter? = null
        @JvmField var layoutManager: LinearLayoutManager? = null
        @JvmField var dialogsType = 0

        /** Re-reads the page's dialogs. */
        fun updateList(animated: Boolean) {
            dialogsAdapter?.updateList()
        }
    }

    @JvmField val onlySelect: Boolean = args?.getBoolean("onlySelect", false) ?: false
    @JvmField val dialogsType: Int = args?.getInt("dialogsType", 0) ?: 0
    @JvmField val folderId: Int = args?.getInt("folderId", 0) ?: 0
    @JvmField var selectAlertString: String? = args?.getString("selectAlertString")
    @JvmField var viewPages: Array<ViewPage>? = null
    @JvmField var optionsItem: ActionBarMenuItem? = null
    /** The chat panel over the list on wide screens (phones have none). */
    @JvmField var rightSlidingDialogContainer: RightSlidingDialogContainer? = null
    private var emptyView: TextView? = null
    private var delegate: DialogsActivityDelegate? = null
    private var firstPublished = false
    private var firstFrameDrawn = false

    @JvmField var sharedMedia: ArrayList<Any?>? = null
    @JvmField var sharedText: String? = null
    @JvmField var sharedLink: String? = null

    init {
        currentAccount = UserConfig.selectedAccount
    }

    fun setDelegate(delegate: DialogsActivityDelegate?) { this.delegate = delegate }

    /** Media to send to the chat picked next. */
    fun setSharedMedia(media: ArrayList<Any?>?, caption: String?) {
        sharedMedia = media
        sharedText = caption
    }

    /** A link (and its text) to send to the chat picked next. */
    fun setSharedLink(url: String?, text: String?) {
        sharedLink = url
        sharedText = text
    }

    /** Text to send to the chat picked next. */
    fun setSharedText(text: String?, caption: String?) {
        sharedText = text ?: caption
    }

    override fun onFragmentCreate(): Boolean {
        notificationCenter.addObserver(this, NotificationCenter.dialogsNeedReload)
        notificationCenter.addObserver(this, NotificationCenter.updateInterfaces)
        val controller = messagesController
        if (!controller.dialogsLoaded) controller.loadDialogs(PAGE_SIZE, true)
        return super.onFragmentCreate()
    }

    override fun onFragmentDestroy() {
        notificationCenter.removeObserver(this, NotificationCenter.dialogsNeedReload)
        notificationCenter.removeObserver(this, NotificationCenter.updateInterfaces)
        super.onFragmentDestroy()
    }

    override fun createView(context: Context): View {
        actionBar?.setTitle(if (onlySelect) selectAlertString ?: LocaleController.getString(R.string.ChatsTitle)
            else LocaleController.getString(R.string.ChatsTitle))
        if (onlySelect || folderId != 0) actionBar?.setBackButtonImage(R.drawable.ic_ab_back)
        optionsItem = actionBar?.createMenu()?.addItem(MENU_OPTIONS, R.drawable.heli_ic_menu)
        actionBar?.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) {
                when (id) {
                    -1 -> finishFragment()
                    MENU_OPTIONS -> showOptions()
                }
            }
        })
        val root = FrameLayout(context)
        root.setBackgroundColor(getThemedColor(Theme.key_windowBackgroundWhite))
        val page = ViewPage(context)
        val listView = DialogsRecyclerView(context, resourceProvider)
        val layoutManager = LinearLayoutManager(context)
        val adapter = DialogsAdapter(context, currentAccount, dialogsType, folderId, resourceProvider)
        listView.layoutManager = layoutManager
        listView.adapter = adapter
        listView.setOnItemClickListener { _, position -> adapter.getItem(position)?.let { onDialogClick(it.id) } }
        listView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val last = layoutManager.findLastVisibleItemPosition()
                if (last >= adapter.itemCount - 5) {
                    val controller = messagesController
                    if (!controller.dialogsEndReached) controller.loadDialogs(PAGE_SIZE, false)
                }
            }
        })
        page.listView = listView
        page.layoutManager = layoutManager
        page.dialogsAdapter = adapter
        page.dialogsType = dialogsType
        page.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT))
        val empty = TextView(context)
        empty.text = LocaleController.getString(R.string.NoChats)
        empty.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        empty.setTextColor(getThemedColor(Theme.key_windowBackgroundWhiteGrayText2))
        empty.gravity = Gravity.CENTER
        page.addView(empty, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT))
        emptyView = empty
        root.addView(page, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT))
        viewPages = arrayOf(page)
        fragmentView = root
        updateList()
        // Plugins' UI rules for the chat list (screen "chat_list"): its list and its action bar.
        org.sylelin.lua.UiModify.applyToView(listView, "chat_list.dialog_list", "chat_list")
        org.sylelin.lua.UiModify.applyScreen(this)
        return root
    }

    private fun updateList() {
        val page = viewPages?.firstOrNull() ?: return
        page.updateList(false)
        val count = page.dialogsAdapter?.itemCount ?: 0
        emptyView?.visibility = if (count == 0 && messagesController.dialogsLoaded) View.VISIBLE else View.GONE
        if (!firstPublished && messagesController.dialogsLoaded) {
            firstPublished = true
            StartupCoordinator.onFirstDialogsPublished(currentAccount)
            val listView = page.listView ?: return
            listView.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    listView.viewTreeObserver.removeOnPreDrawListener(this)
                    if (!firstFrameDrawn) {
                        firstFrameDrawn = true
                        StartupCoordinator.onFirstDialogsFrame(currentAccount)
                    }
                    return true
                }
            })
        }
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.dialogsNeedReload || id == NotificationCenter.updateInterfaces) updateList()
    }

    /** A tap on the row of [dialogId]: hands it to the delegate when picking, else opens the chat. */
    protected open fun onDialogClick(dialogId: Long) {
        if (onlySelect) {
            val picked = arrayListOf(MessagesStorage.TopicKey.of(dialogId, 0L))
            delegate?.didSelectDialogs(this, picked, null, false, true, 0, 0, null)
            return
        }
        val args = Bundle()
        if (dialogId > 0) args.putLong("user_id", dialogId) else args.putLong("chat_id", -dialogId)
        presentFragment(ChatActivity(args))
    }

    /** The options popup of the action bar's menu button. */
    protected open fun showOptions() {
        DialogsOptionsSection(this).showItemOptions()
    }

    override val optionsFragment: BaseFragment get() = this
    override val optionsResourceProvider: Theme.ResourcesProvider? get() = resourceProvider
    override val optionsButton: ActionBarMenuItem? get() = optionsItem
    override val optionsProxySubItem: ActionBarMenuSubItem? get() = null
    override val isArchive: Boolean get() = folderId == 1
    override var optionsSwitchingTheme = false

    /** Marks [selectedDialogs] read here and on the server. */
    override fun markDialogsAsRead(selectedDialogs: ArrayList<TLRPC.Dialog>) {
        for (dialog in selectedDialogs) {
            dialog.unread_count = 0
            dialog.unread_mark = false
            val req = TLRPC.TL_messages_readHistory()
            req.peer = messagesController.getInputPeer(dialog.id)
            ConnectionsManager.getInstance(currentAccount).sendRequest(req, null)
        }
        notificationCenter.postNotificationName(NotificationCenter.dialogsNeedReload)
    }

    /** The contacts, to start a chat with one. */
    override fun openWriteContacts() {
        val args = Bundle()
        args.putBoolean("destroyAfterSelect", true)
        presentFragment(ContactsActivity(args))
    }

    /** What the archive is for. */
    override fun showArchiveHelp() {
        val context = parentActivity ?: return
        showDialog(AlertDialog.Builder(context, resourceProvider)
            .setTitle(LocaleController.getString(R.string.ArchivedChats))
            .setMessage(LocaleController.getString(R.string.ArchiveHelpText))
            .setPositiveButton(LocaleController.getString(R.string.OK), null)
            .create())
    }

    /** Applies [themeInfo] (dark when it is a dark theme) and redraws the screens. */
    override fun switchTheme(themeInfo: Theme.ThemeInfo?, animated: Boolean) {
        if (themeInfo != null) {
            Theme.applyTheme(themeInfo, animated, themeInfo.isDark())
            parentLayout?.rebuildFragments(0)
        }
        optionsSwitchingTheme = false
    }

    companion object {
        /** Dialogs read from storage per page. */
        const val PAGE_SIZE = 50
        private const val MENU_OPTIONS = 1
    }
}
