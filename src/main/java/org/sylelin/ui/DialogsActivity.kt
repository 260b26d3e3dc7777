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
import android.app.Activity
import android.app.Dialog
import me.vkryl.android.animator.BoolAnimator
import me.vkryl.android.animator.FactorAnimator
import org.sylelin.messenger.ContactsController
import org.sylelin.messenger.MediaDataController
import org.sylelin.messenger.SharedConfig
import org.sylelin.messenger.utils.SearchTextWatcher
import org.sylelin.modules.privacy.Privacy
import org.sylelin.tgnet.TLObject
import org.sylelin.ui.ActionBar.BottomSheet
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
import org.sylelin.ui.dialogs.DialogsFactorHost
import org.sylelin.ui.dialogs.DialogsFactorSection
import org.sylelin.ui.dialogs.DialogsOptionsHost
import org.sylelin.ui.dialogs.DialogsOptionsSection
import org.sylelin.ui.dialogs.DialogsResumePauseHost
import org.sylelin.ui.dialogs.DialogsResumePauseSection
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
    DialogsOptionsHost, DialogsResumePauseHost, DialogsFactorHost {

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
        /** How the archive row shows at the top of a main page (none, or hidden behind a pull). */
        @JvmField var archivePullViewState = 0
        @JvmField var pullForegroundDrawable: PullForegroundDrawable? = null

        /** Re-reads the page's dialogs. */
        fun updateList(animated: Boolean) {
            dialogsAdapter?.updateList()
        }
    }

    override val onlySelect: Boolean = args?.getBoolean("onlySelect", false) ?: false
    @JvmField val dialogsType: Int = args?.getInt("dialogsType", 0) ?: 0
    override val folderId: Int = args?.getInt("folderId", 0) ?: 0
    override val afterSignup: Boolean = args?.getBoolean("afterSignup", false) ?: false
    @JvmField var selectAlertString: String? = args?.getString("selectAlertString")
    @JvmField var viewPages: Array<ViewPage>? = null
    @JvmField var optionsItem: ActionBarMenuItem? = null
    /** The chat panel over the list on wide screens (phones have none). */
    override var rightSlidingDialogContainer: RightSlidingDialogContainer? = null
    /** Shows while ghost mode is on and its status indicator is wanted (the privacy module decides). */
    override var ghostItem: ActionBarMenuItem? = null
    private val resumePause = DialogsResumePauseSection(this)
    private val factorSection = DialogsFactorSection(this)
    private val factorTarget = object : FactorAnimator.Target {
        override fun onFactorChanged(id: Int, factor: Float, fraction: Float, callee: FactorAnimator?) =
            factorSection.onFactorChanged(id, factor, fraction, callee)
        override fun onFactorChangeFinished(id: Int, finalFactor: Float, callee: FactorAnimator?) =
            factorSection.onFactorChangeFinished(id, finalFactor, callee)
    }
    override val animatorSearchVisible = BoolAnimator(ANIMATOR_SEARCH, factorTarget)
    override val animatorFilterTabsVisible = BoolAnimator(ANIMATOR_FILTER_TABS, factorTarget)
    private val animatorSpeedButtonVisible = BoolAnimator(ANIMATOR_SPEED, factorTarget)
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
        val menu = actionBar?.createMenu()
        ghostItem = menu?.addItem(MENU_GHOST, R.drawable.mode_ghost)?.also {
            it.contentDescription = LocaleController.getString(R.string.HeliGhostIndicator)
            it.visibility = View.GONE
        }
        optionsItem = menu?.addItem(MENU_OPTIONS, R.drawable.heli_ic_menu)
        actionBar?.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) {
                when (id) {
                    -1 -> finishFragment()
                    MENU_OPTIONS -> showOptions()
                    MENU_GHOST -> showOptions()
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
        if (dialogsType == 0) page.pullForegroundDrawable = PullForegroundDrawable()
        page.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT))
        val empty = TextView(context)
        empty.text = LocaleController.getString(R.string.NoChats)
        empty.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        empty.setTextColor(getThemedColor(Theme.key_windowBackgroundWhiteGrayText2))
        empty.gravity = Gravity.CENTER
        page.addView(empty, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT))
        emptyView = empty
        root.addView(page, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT))
        val panel = DialogsActivityTopPanelLayout(context)
        root.addView(panel, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT))
        topPanelLayout = panel
        viewPages = arrayOf(page)
        fragmentView = root
        updateList()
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
        resumePause.presentFragment(ChatActivity(args))
    }

    override fun onResume() {
        super.onResume()
        resumePause.onResume()
    }

    override fun onPause() {
        super.onPause()
        resumePause.onPause()
    }

    override fun onBackPressed(invoked: Boolean): Boolean = resumePause.onBackPressed(invoked)

    override fun onBecomeFullyVisible() {
        super.onBecomeFullyVisible()
        resumePause.onBecomeFullyVisible()
    }

    override fun onBecomeFullyHidden() = resumePause.onBecomeFullyHidden()

    override fun finishFragment(animated: Boolean) {
        resumePause.finishFragment()
        super.finishFragment(animated)
    }

    /** A popup of this screen closed: the ghost indicator follows what its rows changed. */
    override fun onDialogDismiss(dialog: Dialog?) {
        ghostItem?.let { Privacy.hooks().refreshDialogsIndicator(it, currentAccount) }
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

    /** What the archive is for, with a way to its settings. */
    override fun showArchiveHelp() = resumePause.showArchiveHelp()

    /** Applies [themeInfo] (dark when it is a dark theme) and redraws the screens. */
    override fun switchTheme(themeInfo: Theme.ThemeInfo?, animated: Boolean) {
        if (themeInfo != null) {
            Theme.applyTheme(themeInfo, animated, themeInfo.isDark())
            parentLayout?.rebuildFragments(0)
        }
        optionsSwitchingTheme = false
    }

    // DialogsResumePauseHost: what resume, pause and back read and do.
    override val resumePauseMessagesController: MessagesController get() = messagesController
    override val resumePauseUserConfig: UserConfig get() = userConfig
    override val resumePauseContactsController: ContactsController get() = ContactsController.getInstance(currentAccount)
    override val resumePauseMediaDataController: MediaDataController get() = MediaDataController.getInstance(currentAccount)
    override val viewPagesOrNull: Array<ViewPage>? get() = viewPages
    override val initialDialogsType: Int get() = dialogsType
    override val selectedDialogs = ArrayList<Long>()
    override val undoView_2: Array<UndoView?> = arrayOfNulls(2)
    override val fragmentContextViewWrapper: FrameLayout? = null
    override val fragmentLocationContextViewWrapper: FrameLayout? = null
    override val blurredView: View? = null
    override var avatarContainer: ChatAvatarContainer? = null
    override var closeSearchFieldOnHide = false
    override val resumePauseParentActivity: Activity? get() = parentActivity
    override val isInPreviewMode: Boolean get() = inPreviewMode
    override val contextOrNull: Context? get() = context
    override val tabsAnimationInProgress = false
    override var searchViewPager: SearchViewPager? = null
    override var searchObject: TLObject? = null
    override val searchIsShowed: Boolean get() = animatorSearchVisible.value
    override val fragmentSearchField: FragmentSearchField? = null
    override val floatingButton3: FragmentFloatingButton? = null
    override var topPanelLayout: DialogsActivityTopPanelLayout? = null
    override val additionFloatingButtonOffset = 0
    private var additionalFloatingTranslation = 0f
    override var searchDialogId = 0L
    override val dialogStoriesCellVisible = false
    override val scrollYOffset = 0f
    override val fragmentResourceProvider: Theme.ResourcesProvider? get() = resourceProvider
    override val filterTabsView: FilterTabsView? = null
    override val commentView: ChatActivityEnterView? = null
    override val dialogStoriesCell: View? = null
    override val startedTracking = false
    override val navigationBarHeight = 0
    override val fragmentSearchFieldWatcher: SearchTextWatcher? = null
    override var filterOptions: ItemOptions? = null

    override fun themedColor(key: Int): Int = getThemedColor(key)

    /** Redraws the rows on screen (their texts, unread counts, checks). */
    override fun updateVisibleRows(mask: Int, leave: Boolean) {
        viewPages?.forEach { page ->
            val list = page.listView ?: return@forEach
            for (i in 0 until list.childCount) {
                val cell = list.getChildAt(i) as? org.sylelin.ui.Cells.DialogCell ?: continue
                cell.setChecked(selectedDialogs.contains(cell.dialogId), false)
                cell.invalidate()
            }
        }
    }

    /** The action bar holds no proxy button: nothing to update. */
    override fun updateProxyButton(animated: Boolean, proxy: Boolean) {}

    override fun superPresentFragment(fragment: BaseFragment?): Boolean = fragment != null && super.presentFragment(fragment)

    /** The database-size suggestion needs storage statistics the app does not keep; nothing to suggest. */
    override fun checkSuggestClearDatabase() {}

    override fun updateDialogsHint() {}

    override fun checkUi_mainTabsVisible() {}

    override fun superOnBackPressed(swipeBack: Boolean): Boolean = super.onBackPressed(swipeBack)

    override fun superOnBecomeFullyHidden() = super.onBecomeFullyHidden()

    /** Stories are a module this build does not hold: no hint. */
    override fun showStoryHintIfNeeded() {}

    override fun dialogsAdapter(viewPage: ViewPage?): DialogsAdapter? = viewPage?.dialogsAdapter

    override fun layoutManager(viewPage: ViewPage?): LinearLayoutManager? = viewPage?.layoutManager

    override fun archivePullViewState(viewPage: ViewPage?): Int = viewPage?.archivePullViewState ?: 0

    override fun setArchivePullViewState(viewPage: ViewPage?, state: Int) {
        viewPage?.archivePullViewState = state
    }

    override fun dialogsType(viewPage: ViewPage?): Int = viewPage?.dialogsType ?: 0

    override fun setAdditionalFloatingTranslation(translation: Float) {
        additionalFloatingTranslation = translation
    }

    override fun calculateListViewPaddingBottom(): Int = 0

    override fun pullForegroundDrawable(viewPage: ViewPage?): PullForegroundDrawable? = viewPage?.pullForegroundDrawable

    override fun addDelegate(delegate: Bulletin.Delegate?) {
        val root = fragmentView as? FrameLayout ?: return
        if (delegate != null) Bulletin.addDelegate(root, delegate)
    }

    override fun removeDelegate() {
        (fragmentView as? FrameLayout)?.let { Bulletin.removeDelegate(it) }
    }

    override fun closeSheet(): Boolean = false

    override fun hasShownSheet(): Boolean = false

    override fun updateFloatingButtonOffset() {}

    override fun updateFloatingButtonVisibility(animated: Boolean) {}

    override fun updateFloatingButtonIcon() {}

    /** Leaves selection: the checked rows are unchecked. */
    override fun hideActionMode(animated: Boolean) {
        actionBar?.isActionModeShowed = false
        selectedDialogs.clear()
        updateVisibleRows(0, animated)
    }

    /** Builds the search pages once (hidden until the search opens). */
    override fun createSearchViewPager() {
        val root = fragmentView as? FrameLayout ?: return
        if (searchViewPager != null) return
        val pager = SearchViewPager(root.context, currentAccount, resourceProvider)
        pager.visibility = if (animatorSearchVisible.value) View.VISIBLE else View.GONE
        root.addView(pager, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT))
        searchViewPager = pager
    }

    /** True when the archive is kept hidden behind a pull and holds chats. */
    override fun hasHiddenArchive(): Boolean =
        SharedConfig.archiveHidden && messagesController.getAllDialogs().any { it.folder_id == 1 }

    override fun updateFilterTabs(animated: Boolean, force: Boolean) {}

    override fun armStoryHint() {}

    override fun hideStoriesBulletin() {}

    override fun showFiltersHint() {}

    override fun showNextSupportedSuggestion() {}

    override fun showDoneItem(show: Boolean) {}

    override fun getDialogsArray(currentAccount: Int, dialogsType: Int, folderId: Int, byKey: Boolean): ArrayList<TLRPC.Dialog> =
        ArrayList(MessagesController.getInstance(currentAccount).getAllDialogs().filter { it.folder_id == folderId })

    // DialogsFactorHost: the checks the factor animations ask for.
    override fun getFactorAccount(): Int = currentAccount
    override fun getFactorRootView(): View? = fragmentView
    override fun getSpeedItem(): ActionBarMenuItem? = null
    override fun getAnimatorSpeedButtonVisible(): BoolAnimator = animatorSpeedButtonVisible

    /** The menu items show unless the search covers the list. */
    override fun checkUiMenuItems() {
        val searching = animatorSearchVisible.value
        optionsItem?.visibility = if (searching) View.GONE else View.VISIBLE
        ghostItem?.let { if (searching) it.visibility = View.GONE else Privacy.hooks().refreshDialogsIndicator(it, currentAccount) }
    }

    override fun checkUiSearchFieldVisibility() {
        searchViewPager?.visibility = if (animatorSearchVisible.value) View.VISIBLE else View.GONE
    }

    override fun checkUiTopPanelVisible() {
        topPanelLayout?.visibility = if (animatorSearchVisible.value) View.GONE else View.VISIBLE
    }

    override fun checkUiFilterTabsVisible() {
        filterTabsView?.visibility = if (animatorFilterTabsVisible.value && !animatorSearchVisible.value) View.VISIBLE else View.GONE
    }

    override fun checkUiSearchFiltersVisibility() {}
    override fun checkUiSearchFieldStyle() {}
    override fun checkUiItemSearchVisibility() {}
    override fun checkUiForwardCommentFieldVisible() {}
    override fun checkUiItemSpeedVisibility() {}

    companion object {
        /** Dialogs read from storage per page. */
        const val PAGE_SIZE = 50
        private const val MENU_OPTIONS = 1
        private const val MENU_GHOST = 2
        private const val ANIMATOR_SEARCH = 1
        private const val ANIMATOR_SPEED = 3
        private const val ANIMATOR_FILTER_TABS = 8
    }
}
