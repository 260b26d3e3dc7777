/*
 * Builds the main chat list, the archive or the chat picker from its arguments, and leaves most of
 * the work to section objects. The root layout, click, preview and swipe sections each get an
 * adapter host that reads and writes this screen's fields. The resume/pause, factor and
 * notification sections take the screen itself as host. Through these hosts all sections share
 * selectedDialogs, viewPages and the search and filter-tab animators. updateList re-reads every
 * page after storage, search, filter or selection changes. A long press toggles selection into
 * action mode, and performSelectedDialogsAction writes read, pin and archive changes before
 * leaving it.
 */
package org.sylelin.ui

import android.content.Context
import android.graphics.Canvas
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.EdgeEffect
import android.widget.EditText
import android.widget.Toast
import androidx.recyclerview.widget.ItemTouchHelper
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
import org.sylelin.messenger.MessageObject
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
import org.sylelin.ui.Components.AnimatedEmojiDrawable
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
import org.sylelin.ui.dialogs.DialogsClickHost
import org.sylelin.ui.dialogs.DialogsClickSection
import org.sylelin.ui.dialogs.DialogsPreviewHost
import org.sylelin.ui.dialogs.DialogsPreviewSection
import org.sylelin.ui.ActionBar.ActionBarPopupWindow
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.NotificationsController
import org.sylelin.ui.dialogs.DialogsRootLayoutHost
import org.sylelin.ui.dialogs.DialogsRootLayoutSection
import org.sylelin.ui.dialogs.DialogsContentView
import org.sylelin.ui.dialogs.PageArchivePullDrawable
import org.sylelin.ui.ActionBar.INavigationLayout
import org.sylelin.ui.Cells.DialogCell
import org.sylelin.ui.Components.DialogsItemAnimator
import org.sylelin.ui.Components.FlickerLoadingView
import org.sylelin.ui.Components.RecyclerAnimationScrollHelper
import org.sylelin.ui.Components.RecyclerItemsEnterAnimator
import org.sylelin.ui.Components.blur3.DownscaleScrollableNoiseSuppressor
import org.sylelin.ui.Components.blur3.capture.IBlur3Capture
import org.sylelin.ui.Components.chat.ViewPositionWatcher
import org.sylelin.ui.dialogs.DialogsFactorHost
import org.sylelin.ui.dialogs.DialogsFactorSection
import org.sylelin.ui.dialogs.DialogsNotificationSection
import org.sylelin.ui.dialogs.DialogsOptionsHost
import org.sylelin.ui.dialogs.DialogsSelectSection
import org.sylelin.ui.dialogs.DialogsOptionsSection
import org.sylelin.ui.dialogs.DialogsResumePauseHost
import org.sylelin.ui.dialogs.DialogsResumePauseSection
import org.sylelin.ui.dialogs.DialogsSwipeController
import org.sylelin.ui.dialogs.DialogsSwipeHost
import org.sylelin.ui.Components.PacmanAnimation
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
        /**
         * dids holds the picked chats as TopicKeys, with topic 0 for a plain chat. message is the
         * comment text sent along, and scheduleDate with repeatPeriod is 0 for an immediate send.
         */
        fun didSelectDialogs(
            fragment: DialogsActivity?, dids: ArrayList<MessagesStorage.TopicKey>, message: CharSequence?,
            param: Boolean, notify: Boolean, scheduleDate: Int, repeatPeriod: Int, topicsFragment: BaseFragment?
        ): Boolean
    }

    /**
     * The list view of a page. Letting go of a pull at the top of a main list with a hidden archive
     * ([updatePullState]) shows the archive row when the pull went far enough.
     */
    open class DialogsRecyclerView(context: Context, resourcesProvider: Theme.ResourcesProvider?) :
        RecyclerListView(context, resourcesProvider) {
        /** The page this list belongs to. */
        @JvmField var viewPage: ViewPage? = null
        /** Whether image loads may pause while the list flings (nothing in the rows loads images yet). */
        @JvmField var allowStopHeavyOperations = false
        /**
         * All listeners share one EdgeEffectFactory, which is installed when the first listener is
         * added; later listeners only join the list.
         */
        private val edgeEffectListeners = ArrayList<Runnable>()

        /** Draws the rows into [canvas] (the content view's blur source) as the list draws them itself. */
        fun dispatchDrawFromContentView(canvas: Canvas) = dispatchDraw(canvas)

        /** [listener] runs whenever the list's overscroll glow changes. */
        fun addEdgeEffectListener(listener: Runnable) {
            if (edgeEffectListeners.isEmpty()) {
                // Each glow created from now on runs every listener on pull and on absorb. The
                // list is read at call time, so listeners added later are included.
                edgeEffectFactory = object : EdgeEffectFactory() {
                    override fun createEdgeEffect(view: RecyclerView, direction: Int): EdgeEffect = object : EdgeEffect(view.context) {
                        override fun onPull(deltaDistance: Float, displacement: Float) {
                            super.onPull(deltaDistance, displacement)
                            edgeEffectListeners.forEach { it.run() }
                        }

                        override fun onAbsorb(velocity: Int) {
                            super.onAbsorb(velocity)
                            edgeEffectListeners.forEach { it.run() }
                        }
                    }
                }
            }
            edgeEffectListeners.add(listener)
        }

        fun setAllowStopHeaveOperations(allow: Boolean) {
            allowStopHeavyOperations = allow
        }

        override fun onTouchEvent(e: MotionEvent): Boolean {
            val handled = super.onTouchEvent(e)
            // The pull is checked after the list has handled the event, and only when the finger
            // lifts or the gesture is cancelled.
            if (e.actionMasked == MotionEvent.ACTION_UP || e.actionMasked == MotionEvent.ACTION_CANCEL) updatePullState()
            return handled
        }

        /** The pull was let go: past the threshold a hidden archive row shows at the top. */
        fun updatePullState() {
            val page = viewPage ?: return
            val pull = page.pullForegroundDrawable as? PageArchivePullDrawable ?: return
            // release() is called first, so it runs on every lift. The archive row appears only
            // when it returns true and the archive was hidden.
            if (pull.release() && page.archivePullViewState == ARCHIVE_ITEM_STATE_HIDDEN) {
                // After the switch to SHOWED the pull indicator stops drawing, the page reloads
                // with the archive row, and the list jumps to the top so the row is visible.
                page.archivePullViewState = ARCHIVE_ITEM_STATE_SHOWED
                pull.setWillDraw(false)
                page.updateList(true)
                scrollToPosition(0)
            }
        }
    }

    /** One page of the list (one folder or filter) with its list view and adapter. */
    class ViewPage(context: Context) : FrameLayout(context) {
        @JvmField var listView: DialogsRecyclerView? = null
        @JvmField var dialogsAdapter: DialogsAdapter? = null
        @JvmField var layoutManager: LinearLayoutManager? = null
        /**
         * The type handed to the page's adapter. updateFilterTabs sets it to 7 for a folder tab
         * and back to the screen's own type for All chats or when there are no tabs.
         */
        @JvmField var dialogsType = 0
        /** How the archive row shows at the top of a main page (none, or hidden behind a pull). */
        @JvmField var archivePullViewState = 0
        @JvmField var pullForegroundDrawable: PullForegroundDrawable? = null
        @JvmField var scroller: RecyclerListViewScroller? = null
        @JvmField var dialogsItemAnimator: DialogsItemAnimator? = null
        @JvmField var swipeController: ItemTouchHelper.Callback? = null
        @JvmField var itemTouchhelper: ItemTouchHelper? = null
        @JvmField var scrollHelper: RecyclerAnimationScrollHelper? = null
        @JvmField var recyclerItemsEnterAnimator: RecyclerItemsEnterAnimator? = null
        @JvmField var progressView: FlickerLoadingView? = null
        @JvmField var lastItemsCount = 0

        /** Re-reads the page's dialogs. */
        fun updateList(animated: Boolean) {
            // animated is ignored; the adapter re-reads its dialogs.
            dialogsAdapter?.updateList()
        }
    }

    /**
     * Arguments are read once, at construction. Missing keys give the defaults shown: not a
     * picker, type 0, folder 0 (the main list).
     */
    override val onlySelect: Boolean = args?.getBoolean("onlySelect", false) ?: false
    @JvmField val dialogsType: Int = args?.getInt("dialogsType", 0) ?: 0
    override val folderId: Int = args?.getInt("folderId", 0) ?: 0
    override val afterSignup: Boolean = args?.getBoolean("afterSignup", false) ?: false
    @JvmField var selectAlertString: String? = args?.getString("selectAlertString")
    /**
     * Written by the root layout section through rootLayoutHost's viewPages setter; null until
     * createView has built the root.
     */
    @JvmField var viewPages: Array<ViewPage>? = null
    @JvmField var optionsItem: ActionBarMenuItem? = null
    /** The bar's search: its text ([searchString]) keeps the rows whose chat or user name holds it, then lists the stored messages holding it ([foundMessages]). */
    private var searchItem: ActionBarMenuItem? = null
    /**
     * Reset to empty when the search collapses. While it is non-empty, updateList switches the
     * empty text to "no results".
     */
    var searchString = ""
        private set
    /**
     * Replaced as a whole, and cleared at once on every text change. Results for older text are
     * thrown away when they arrive.
     */
    var foundMessages: List<MessageObject> = emptyList()
        private set
    /** The chat panel over the list on wide screens (phones have none). */
    override var rightSlidingDialogContainer: RightSlidingDialogContainer? = null
    /** The emoji status picker while it is open, from the own status after the title ([showSelectStatusDialog]). */
    var selectAnimatedEmojiDialog: SelectAnimatedEmojiDialog.SelectAnimatedEmojiDialogWindow? = null
    /** The own emoji status after the chat list's title. */
    var statusDrawable: AnimatedEmojiDrawable.SwapAnimatedEmojiDrawable? = null

    /** Shows while ghost mode is on and its status indicator is wanted (the privacy module decides). */
    override var ghostItem: ActionBarMenuItem? = null
    private val resumePause = DialogsResumePauseSection(this)
    private val factorSection = DialogsFactorSection(this)
    private val notificationSection = DialogsNotificationSection(this)
    /** The action bar's actions on the chats picked by long presses (shown while some are picked). */
    private var selectItems: List<ActionBarMenuItem> = emptyList()
    /** The picker's send button (select mode), shown once chats are picked. */
    private var writeButton: ChatActivityEnterView.SendButton? = null
    /**
     * lazy, because factorTarget is declared further down and is still null while this earlier
     * initialiser runs.
     */
    private val animatorShadowVisible by lazy { BoolAnimator(ANIMATOR_SHADOW, factorTarget) }
    private var blurCapture: IBlur3Capture? = null
    private var viewPositionWatcher: ViewPositionWatcher? = null
    /** Set by a tap that opens a chat: the list does not reorder under the opening chat. */
    private var slowedReloadAfterDialogClick = false

    /** What [DialogsRootLayoutSection] reads and builds the list with. */
    private val rootLayoutHost: DialogsRootLayoutHost = object : DialogsRootLayoutHost {
        // a names the enclosing screen, because several members of this object (currentAccount,
        // actionBar and others) hide the screen's own.
        private val a get() = this@DialogsActivity
        override val debugLastUpdateAction = 0
        override val currentAccount: Int get() = a.currentAccount
        override val dialogsActivity: DialogsActivity get() = a
        override var fragmentView: View?
            get() = a.fragmentView
            set(value) { a.fragmentView = value }
        override val userConfig: UserConfig get() = a.userConfig
        override val delegate: DialogsActivityDelegate? get() = a.delegate
        override val actionBar: ActionBar? get() = a.actionBar
        override val fragmentSearchField: FragmentSearchField? get() = a.fragmentSearchField
        override val searchItem: ActionBarMenuItem? get() = a.searchItem
        override val searchViewPager: SearchViewPager? get() = a.searchViewPager
        override val selectedDialogs: ArrayList<Long> get() = a.selectedDialogs
        override val undoView_2: Array<UndoView?> get() = a.undoView_2
        override val animatorShadowVisible: BoolAnimator get() = a.animatorShadowVisible
        override val initialDialogsType: Int get() = a.dialogsType
        override val onlySelect: Boolean get() = a.onlySelect
        override val folderId: Int get() = a.folderId
        override val afterSignup: Boolean get() = a.afterSignup
        // closeFragment defaults to true when the argument is absent.
        override val closeFragment: Boolean get() = arguments?.getBoolean("closeFragment", true) ?: true
        override var canShowHiddenArchive = false
        override val requestPeerType: TLRPC.RequestPeerType? = null
        override val notify = true
        override val scheduleDate: Int get() = selectScheduleDate
        override val scheduleRepeatPeriod: Int get() = selectScheduleRepeatPeriod
        override val fixScrollYAfterArchiveOpened = false
        override var startArchivePullingTime = 0L
        override val archiveItemStateHidden = ARCHIVE_ITEM_STATE_HIDDEN
        override val archiveItemStateShowed = ARCHIVE_ITEM_STATE_SHOWED
        override val archiveItemStatePinned = ARCHIVE_ITEM_STATE_PINNED
        override var disableActionBarScrolling = false
        override val scrollYOffset: Float get() = a.scrollYOffset
        override val scrollableViewNoiseSuppressor: DownscaleScrollableNoiseSuppressor? = null
        override var scrollUpdated = false
        override var scrollingManually = false
        override var waitingForScrollFinished = false
        override var updatePullAfterScroll = false
        override var prevPosition = 0
        override var prevTop = 0
        // Reads give an empty array before any page exists; the setter stores the pages the root
        // section builds.
        override var viewPages: Array<ViewPage>
            get() = a.viewPages ?: emptyArray()
            set(value) { a.viewPages = value }
        override val messagesController: MessagesController get() = a.messagesController
        override val searching: Boolean get() = animatorSearchVisible.value
        // The !! accessors expect fully built pages. On a null page, or one without its adapter,
        // animator, layout manager, touch helper or swipe controller, they throw.
        override fun pageDialogsAdapter(page: ViewPage?): DialogsAdapter = page!!.dialogsAdapter!!
        override fun pageSetDialogsAdapter(page: ViewPage?, adapter: DialogsAdapter?) { page?.dialogsAdapter = adapter }
        override fun pageDialogsItemAnimator(page: ViewPage?): DialogsItemAnimator = page!!.dialogsItemAnimator!!
        // The animator is set on both the page and its list, so rows animate with the animator the
        // page holds.
        override fun pageSetDialogsItemAnimator(page: ViewPage?, animator: DialogsItemAnimator?) {
            page?.dialogsItemAnimator = animator
            page?.listView?.itemAnimator = animator
        }
        override fun pageLayoutManager(page: ViewPage?): LinearLayoutManager = page!!.layoutManager!!
        override fun pageSetLayoutManager(page: ViewPage?, mgr: LinearLayoutManager?) { page?.layoutManager = mgr }
        /** Page switches do not animate (one list per page), so no page has a second list. */
        override fun pageAnimationSupportListView(page: ViewPage?): RecyclerListView? = null
        override fun pageArchivePullViewState(page: ViewPage?): Int = page?.archivePullViewState ?: 0
        override fun pageSetArchivePullViewState(page: ViewPage?, state: Int) { page?.archivePullViewState = state }
        override fun pageDialogsType(page: ViewPage?): Int = page?.dialogsType ?: 0
        override fun pageSetDialogsType(page: ViewPage?, type: Int) { page?.dialogsType = type }
        override fun pagePullForegroundDrawable(page: ViewPage?): PullForegroundDrawable? = page?.pullForegroundDrawable
        override fun pageSetPullForegroundDrawable(page: ViewPage?, d: PullForegroundDrawable?) { page?.pullForegroundDrawable = d }
        override fun pageItemTouchhelper(page: ViewPage?): ItemTouchHelper = page!!.itemTouchhelper!!
        override fun pageSetItemTouchhelper(page: ViewPage?, tt: ItemTouchHelper?) { page?.itemTouchhelper = tt }
        override fun pageSwipeController(page: ViewPage?): ItemTouchHelper.Callback = page!!.swipeController!!
        override fun pageSetSwipeController(page: ViewPage?, c: ItemTouchHelper.Callback?) { page?.swipeController = c }
        override fun pageSetScrollHelper(page: ViewPage?, s: RecyclerAnimationScrollHelper?) { page?.scrollHelper = s }
        override fun pageSetRecyclerItemsEnterAnimator(page: ViewPage?, a: RecyclerItemsEnterAnimator?) { page?.recyclerItemsEnterAnimator = a }
        override fun pageSetLastItemsCount(page: ViewPage?, count: Int) { page?.lastItemsCount = count }
        override fun pageSetProgressView(page: ViewPage?, progressView: FlickerLoadingView?) { page?.progressView = progressView }
        override val rightSlidingDialogContainer: RightSlidingDialogContainer? get() = a.rightSlidingDialogContainer
        override val rightSlidingProgress = 0f
        override val filterTabsView: FilterTabsView? get() = a.filterTabsView
        // There is no separate blur surface: invalidating the whole fragment view redraws the
        // blur.
        override fun blur3InvalidateBlur() { a.fragmentView?.invalidate() }
        /** The list has no search field at its top to scroll to. */
        override fun checkAutoscrollToSearch(viewPage: ViewPage?): Boolean = false
        override fun checkListLoad(viewPage: ViewPage?) = a.checkListLoad(viewPage)
        override fun setInvalidateScrollY(invalidate: Boolean) {}
        override fun setViewPositionWatcher(watcher: ViewPositionWatcher?) { viewPositionWatcher = watcher }
        /** The long press was let go: a preview dragged up far enough opens as the chat, else it stays with its menu. */
        override fun finishPreviewFragment() {
            val fragment = previewFragment ?: return
            // previewMovedBy is never positive, and at -60 dp or beyond the preview is released as
            // a full chat. Example: dragging up 80 dp gives -80 dp and releases it; 40 dp up keeps
            // the preview.
            if (previewMovedBy > -AndroidUtilities.dp(60f)) return
            previewFragment = null
            // The listener is cleared and previewFragment is already null, so dismissing the menu
            // here does not finish the chat.
            previewPopup?.setOnDismissListener(null)
            previewPopup?.dismiss()
            previewPopup = null
            // Leaving preview mode and resetting the offset keeps the fragment on the stack as an
            // ordinary chat.
            fragment.inPreviewMode = false
            fragment.fragmentView?.translationY = 0f
        }
        // Taps on rows go straight to the click section, with the touch point.
        override fun onItemClick(view: View?, position: Int, adapter: RecyclerView.Adapter<*>?, touchX: Float, touchY: Float) =
            clickSection.onItemClick(view, position, adapter, touchX, touchY)
        // The list and the page index are not used; the screen works from the cell and the adapter
        // alone.
        override fun onItemLongClick(listView: RecyclerListView?, view: View?, position: Int, x: Float, y: Float, viewPage: Int, adapter: RecyclerView.Adapter<*>?): Boolean =
            a.onItemLongClick(view, position, adapter)
        override fun removeSelfFromStack() = a.removeSelfFromStack()
        /** A drag down the list hides the new-message button, one up shows it again. */
        override fun hideFloatingButton(hide: Boolean) {
            // Remembered so that updateFloatingButtonVisibility keeps the button hidden until the
            // list is dragged the other way.
            floatingScrolledAway = hide
            updateFloatingButtonVisibility(true)
        }
        /** A row swiped away runs its swipe action through [swipeHost]. */
        override fun createSwipeController(page: ViewPage?): ItemTouchHelper.Callback = DialogsSwipeController(swipeHost, page!!)
        // The topic is always 0. Without a side panel the opened dialog is 0.
        override val openedDialogId: MessagesStorage.TopicKey get() = MessagesStorage.TopicKey.of(rightSlidingDialogContainer?.currentFragmetDialogId ?: 0L, 0L)
        /** The finger holding the preview moved by [dy]: the preview follows it up (not down). */
        override fun movePreviewFragment(dy: Float) {
            val view = previewFragment?.fragmentView ?: return
            // Clamped at 0, so dragging down never pushes the preview below its start. Example:
            // moves of -30 and then +50 give -30 and then 0.
            previewMovedBy = minOf(0f, previewMovedBy + dy)
            view.translationY = previewMovedBy
        }
        // Once anything is picked, a tap picks its row too instead of opening it.
        override fun clickSelectsDialog(): Boolean = selectedDialogs.isNotEmpty()
        override fun showPremiumBlockedToast(v: View?, currentAccount: Long) {
            // Without a view to take a context from, no toast shows.
            Toast.makeText(v?.context ?: return, LocaleController.getString(R.string.UserRequiresPremiumToWrite), Toast.LENGTH_SHORT).show()
        }
        override fun getThemedColor(key: Int): Int = a.getThemedColor(key)
        // A null fragment presents nothing and returns false; any other fragment goes through the
        // resume/pause section.
        override fun presentFragment(fragment: BaseFragment?): Boolean = fragment != null && resumePause.presentFragment(fragment)
        override fun presentFragment(fragment: BaseFragment, removeLast: Boolean): Boolean = a.presentFragment(fragment, removeLast)
        override fun showDialog(dialog: Dialog?): Dialog? = a.showDialog(dialog)
        // Only dialogId and param reach didSelectResult, and param becomes the topic id; notify
        // and param2 are dropped.
        override fun didSelectResult(dialogId: Long, param: Long, param2: Boolean, notify: Boolean) = a.didSelectResult(dialogId, param)
        /** The group picker's "create a group" row: the group-create screen for this import. */
        override fun createGroupForThis() {
            // Opens the final group-create step with only the own user's id in its result list.
            presentFragment(GroupCreateFinalActivity(Bundle().apply { putLongArray("result", longArrayOf(a.userConfig.clientUserId)) }))
        }
        override fun createViewPage(context: Context?): ViewPage = ViewPage(context!!)
        // Every list made for a page knows its page, which updatePullState needs to find the pull
        // drawable and archive state.
        override fun createDialogsRecyclerView(context: Context?, viewPage: ViewPage?): DialogsRecyclerView =
            DialogsRecyclerView(context!!, resourceProvider).also { it.viewPage = viewPage }
        override val rootArguments: Bundle? get() = arguments
        override val rootLayoutDialogsListFrozen = false
        override fun createContentView(context: Context?): ViewGroup = DialogsContentView(context!!)
        override fun hasHiddenArchive(): Boolean = a.hasHiddenArchive()
        override fun setIBlur3Capture(iBlur3SourceGlass: IBlur3Capture?) { blurCapture = iBlur3SourceGlass }
    }
    private val rootLayoutSection by lazy { DialogsRootLayoutSection(rootLayoutHost) }

    /** What [DialogsSwipeController] reads of the list and runs its actions through. */
    private val swipeHost: DialogsSwipeHost = object : DialogsSwipeHost {
        private val a get() = this@DialogsActivity
        override val currentAccount: Int get() = a.currentAccount
        // actionBar and parentLayout are forced non-null, so the swipe controller may only use
        // them while the screen has both.
        override val actionBar: ActionBar get() = a.actionBar!!
        override val swipeViewPages: Array<ViewPage> get() = a.viewPages ?: emptyArray()
        override val swipeFilterTabsView: FilterTabsView? get() = a.filterTabsView
        override val swipeParentLayout: INavigationLayout get() = a.parentLayout!!
        /** Rows are not dragged to reorder them. */
        override val swipeAllowMoving = false
        // Rows cannot be swiped while the action bar is in selection mode.
        override val swipeAllowSwipeDuringCurrentTouch: Boolean get() = a.actionBar?.isActionModeShowed != true
        override val swipeOnlySelect: Boolean get() = a.onlySelect
        override val swipeInitialDialogsType: Int get() = a.dialogsType
        override val swipeFolderId: Int get() = a.folderId
        // The dialogsType and frozen arguments are ignored: this returns every dialog of folderId,
        // in getAllDialogs order.
        override fun swipeGetDialogsArray(dialogsType: Int, folderId: Int, frozen: Boolean) = a.getDialogsArray(a.currentAccount, dialogsType, folderId, false)
        override val swipeMovingDialogFilters = ArrayList<MessagesController.DialogFilter>()
        override var swipeSlidingView: DialogCell? = null
        override var swipeMovingView: DialogCell? = null
        override val swipeRightSlidingDialogContainer: RightSlidingDialogContainer? get() = a.rightSlidingDialogContainer
        override var swipePacmanAnimation: PacmanAnimation? = null
        override val swipeFrozenDialogsList: ArrayList<TLRPC.Dialog>? = null
        override val swipeMessagesController: MessagesController get() = a.messagesController
        override val swipeClientUserId: Long get() = a.userConfig.clientUserId
        override fun swipeCheckAnimationFinished() {}
        override fun setSwipeDialogsListFrozen(frozen: Boolean) {}
        override fun setSwipeCanReadCount(count: Int) {}
        // A swipe can stop the action bar from scrolling with the list; the root layout host keeps
        // the flag.
        override fun setSwipeDisableActionBarScrolling(disable: Boolean) { rootLayoutHost.disableActionBarScrolling = disable }
        override fun setSwipeMovingWas(value: Boolean) {}
        override fun swipeSetDialogsListFrozen(value: Boolean) {}
        override fun swipeGetUndoView(): UndoView? = a.undoView_2[0]
        override fun swipePageLayoutManager(page: ViewPage): LinearLayoutManager = page.layoutManager!!
        override fun swipePageDialogsType(page: ViewPage): Int = page.dialogsType
        override fun swipeWaitingForDialogsAnimationEnd(page: ViewPage): Boolean = false
        override fun swipePageProgressView(page: ViewPage): FlickerLoadingView = page.progressView!!
        override fun swipePageAdapter(page: ViewPage): DialogsAdapter = page.dialogsAdapter!!
        override fun swipePageItemAnimator(page: ViewPage): DialogsItemAnimator = page.dialogsItemAnimator!!
        override fun swipeIsDialogPinned(dialog: TLRPC.Dialog): Boolean = dialog.pinned
        // canUndo and isArchive are dropped. Only MENU_READ, MENU_PIN and MENU_ARCHIVE change
        // dialogs, but every action still re-sorts, leaves selection and reloads.
        override fun swipePerformSelectedDialogsAction(selectedDialogs: ArrayList<Long>, action: Int, canUndo: Boolean, isArchive: Boolean) =
            a.performSelectedDialogsAction(selectedDialogs, action)
        override fun swipeThemedColor(key: Int): Int = a.getThemedColor(key)
    }

    /** What [DialogsClickSection] reads and does on a tap. */
    private val clickHost: DialogsClickHost = object : DialogsClickHost {
        private val a get() = this@DialogsActivity
        override fun getCurrentAccount(): Int = a.currentAccount
        override fun getClickMessagesController(): MessagesController = a.messagesController
        override fun getClickMediaDataController(): MediaDataController = MediaDataController.getInstance(a.currentAccount)
        override fun getClickMessagesStorage(): MessagesStorage = MessagesStorage.getInstance(a.currentAccount)
        override fun getOnlySelect(): Boolean = a.onlySelect
        override fun getClientUserId(): Long = a.userConfig.clientUserId
        override fun getContextOrNull(): Context? = a.context
        override fun getSearching(): Boolean = animatorSearchVisible.value
        override fun getSelectAlertString(): String? = selectAlertString
        override fun getInitialDialogsType(): Int = a.dialogsType
        override fun getSearchString(): String? = null
        override fun getSearchViewPager(): SearchViewPager? = a.searchViewPager
        override fun getDialogsActivity(): DialogsActivity = a
        override fun getFragmentSearchField(): FragmentSearchField? = a.fragmentSearchField
        override fun getSelectedDialogs(): ArrayList<*> = a.selectedDialogs
        override fun getParentLayout(): INavigationLayout? = a.parentLayout
        override fun getTmpDisableTopicsTwoColumns(): Boolean = false
        override fun isQuoteState(): Boolean = arguments?.getBoolean("quote", false) == true
        override fun isReplyTo(): Boolean = arguments?.containsKey("reply_to_author") == true
        override fun getCanSelectTopics(): Boolean = arguments?.getBoolean("canSelectTopics", false) == true
        override fun getViewPagesOrNull(): Array<ViewPage>? = a.viewPages
        override fun getOpenedDialogId(): MessagesStorage.TopicKey = rootLayoutHost.openedDialogId
        override fun getSearchDialogId(): Long = a.searchDialogId
        override fun getSearchObject(): TLObject? = a.searchObject
        /** Whether the user may write in [dialogId]: any user; a chat only where sending is allowed. */
        override fun checkCanWrite(dialogId: Long): Boolean =
            dialogId > 0 || org.sylelin.messenger.ChatObject.canWriteToChat(a.messagesController.getChat(-dialogId))
        override fun pageDialogsType(page: ViewPage): Int = page.dialogsType
        override fun setSearchDialogId(value: Long) { a.searchDialogId = value }
        override fun setSearchObject(value: TLObject?) { a.searchObject = value }
        override fun closeSearch() { animatorSearchVisible.setValue(false, true) }
        override fun getActionBar(): ActionBar? = a.actionBar
        /** No slow mode is loaded for chats here, so every chat may take a message now. */
        override fun validateSlowModeDialog(dialogId: Long): Boolean = true
        override fun clickSelectsDialog(): Boolean = rootLayoutHost.clickSelectsDialog()
        override fun getActionModeSearchDialogsTag(): String? = null
        override fun addOrRemoveSelectedDialog(dialogId: Long, view: View?): Boolean =
            view != null && resumePause.addOrRemoveSelectedDialog(dialogId, view)
        // Both arguments are ignored; the action bar follows the current selection count.
        override fun showOrUpdateActionMode(dialogId: Long, cell: View?) = a.showOrUpdateActionMode()
        override fun getClickNotificationCenter(): NotificationCenter = a.notificationCenter
        override fun didSelectResult(dialogId: Long, topicId: Long, param: Boolean, original: Boolean) = a.didSelectResult(dialogId, topicId)
        override fun presentFragment(fragment: BaseFragment): Boolean = resumePause.presentFragment(fragment)
        override fun showDialog(dialog: Dialog): Dialog? = a.showDialog(dialog)
        /** No chat previews on this screen: a long press picks the chat instead. */
        override fun showChatPreview(cell: DialogCell): Boolean = previewSection.showChatPreview(cell)
        override fun getRightSlidingDialogContainer(): RightSlidingDialogContainer? = a.rightSlidingDialogContainer
        override fun setSlowedReloadAfterDialogClick(slow: Boolean) { slowedReloadAfterDialogClick = slow }
        override fun toggleArchiveHidden(listView: DialogsRecyclerView, action: Boolean, cell: DialogCell) {
            // Flips the shared archive-hidden setting and reloads; the list, action and cell
            // arguments are not used.
            SharedConfig.archiveHidden = !SharedConfig.archiveHidden
            updateList()
        }
        override fun getChromeParentActivity(): Activity? = a.parentActivity
        override fun pageDialogsAdapter(executor: ViewPage): DialogsAdapter = executor.dialogsAdapter!!
        override fun themedColor(key: Int): Int = a.getThemedColor(key)
        override fun updateVisibleRows(mask: Int) = a.updateVisibleRows(mask, false)
        override fun isDialogPinned(dialog: TLRPC.Dialog): Boolean = dialog.pinned
        override fun updateSelectedCount() = a.showOrUpdateActionMode()
        // Instead of finding one checkbox, this redraws every visible row, and each row re-reads
        // its checked state from selectedDialogs.
        override fun findAndUpdateCheckBox(dialogId: Long, checked: Boolean) = a.updateVisibleRows(0, false)
    }
    private val clickSection = DialogsClickSection(clickHost)

    /** The chat shown as a preview over the list (long press on a wide screen) and its menu. */
    private var previewFragment: BaseFragment? = null
    private var previewPopup: ActionBarPopupWindow? = null
    /**
     * Set only while a preview with a menu is open. previewMovedBy is the preview's upward drag in
     * px: 0 or negative, and reset for each new preview.
     */
    private var previewMovedBy = 0f

    /** What [DialogsPreviewSection] reads and does. */
    private val previewHost: DialogsPreviewHost = object : DialogsPreviewHost {
        private val a get() = this@DialogsActivity
        override val parentActivity: Activity? get() = a.parentActivity
        override val currentAccount: Int get() = a.currentAccount
        override val actionBar: ActionBar? get() = a.actionBar
        override val resourceProvider: Theme.ResourcesProvider? get() = a.resourceProvider
        override val undoView: UndoView? get() = undoView_2[0]
        override val previewDialogsActivity: DialogsActivity get() = a
        override val context: Context? get() = a.context
        override val notificationCenter: NotificationCenter get() = a.notificationCenter
        override val userConfig: UserConfig get() = a.userConfig
        override val messagesController: MessagesController get() = a.messagesController
        override val notificationsController: NotificationsController get() = NotificationsController.getInstance(a.currentAccount)
        override val previewFolderId: Int get() = a.folderId
        // A copy with nullable element type, so changes to it never reach viewPages.
        override val previewViewPages: Array<ViewPage?>? get() = a.viewPages?.let { arrayOf<ViewPage?>(*it) }
        override val previewCanPinCount: Int get() = 1
        override val previewSearchString: String? = null
        override fun previewPageAdapter(viewPage: ViewPage?): DialogsAdapter? = viewPage?.dialogsAdapter
        override fun previewPageDialogsType(viewPage: ViewPage?): Int = viewPage?.dialogsType ?: 0
        override fun getThemedColor(key: Int): Int = a.getThemedColor(key)
        override fun previewIsDialogPinned(dialog: TLRPC.Dialog?): Boolean = dialog?.pinned == true
        override fun previewPinDialog(dialogId: Long, pin: Boolean, filter: MessagesController.DialogFilter?, filterId: Int, checkConfirm: Boolean) {
            // Acts only when the dialog is cached and its pin state differs. With a single dialog
            // MENU_PIN always flips it, since "all pinned" is then just that dialog's state.
            val dialog = a.messagesController.getAllDialogs().firstOrNull { it.id == dialogId } ?: return
            if (dialog.pinned != pin) performSelectedDialogsAction(arrayListOf(dialogId), MENU_PIN)
        }
        override fun previewHideActionMode(animated: Boolean) = hideActionMode(animated)
        override fun previewSetHighlightActionButtons(value: Boolean) {}
        override fun previewPerformSelectedDialogsAction(selectedDialogs: ArrayList<Long>?, action: Int, alert: Boolean, creditsRefundDialog: Boolean) =
            performSelectedDialogsAction(selectedDialogs ?: ArrayList(), action)
        override fun previewMarkAsRead(currentDialogId: Long) = performSelectedDialogsAction(arrayListOf(currentDialogId), MENU_READ)
        /** Marked unread: the row shows as unread until the chat is read. */
        override fun previewMarkAsUnread(currentDialogId: Long) {
            // Sets the mark on the cached dialog and asks for a reload; markDialogsAsRead clears
            // the mark again.
            a.messagesController.getAllDialogs().firstOrNull { it.id == currentDialogId }?.unread_mark = true
            a.notificationCenter.postNotificationName(NotificationCenter.dialogsNeedReload)
        }
        /** Closes the preview and its menu. */
        override fun previewFinishPreviewFragment() {
            // Unlike rootLayoutHost.finishPreviewFragment, this closes the chat fragment itself.
            val fragment = previewFragment ?: return
            previewFragment = null
            // The popup's own dismiss listener may run here, but previewFragment is already null,
            // so it does nothing.
            previewPopup?.dismiss()
            previewPopup = null
            fragment.inPreviewMode = false
            fragment.finishFragment()
        }
        override fun previewOnArchiveLongPress(view: View?) = showArchiveHelp()
        override fun previewPrepareBlurBitmap() {}
        override fun previewUpdateVisibleRows(mask: Int) = updateVisibleRows(mask, false)
        override fun previewUpdateCounters(canDeleteActions: Boolean) = showOrUpdateActionMode()
        override fun previewPresentFragmentAsPreview(fragment: BaseFragment?): Boolean = previewPresentFragmentAsPreviewWithMenu(fragment, null)
        /** Shows [fragment] in preview mode over the list, with [menu] at the bottom of the screen. */
        override fun previewPresentFragmentAsPreviewWithMenu(fragment: BaseFragment?, menu: ActionBarPopupWindow.ActionBarPopupWindowLayout?): Boolean {
            // Fails without an activity or a fragment, and while another preview is showing, so
            // only one preview can be open at a time.
            val activity = a.parentActivity ?: return false
            if (fragment == null || previewFragment != null) return false
            // Preview mode is set before presenting and taken back if presenting fails, so a
            // refused fragment is not left in preview mode.
            fragment.inPreviewMode = true
            if (!resumePause.presentFragment(fragment)) {
                fragment.inPreviewMode = false
                return false
            }
            previewFragment = fragment
            previewMovedBy = 0f
            if (menu != null) {
                val popup = ActionBarPopupWindow(menu)
                // Back (or a tap outside) closes the menu, and the preview with it.
                popup.setOnDismissListener { if (previewFragment === fragment && fragment.inPreviewMode) previewFinishPreviewFragment() }
                // The menu is anchored to the window's decor view, centred at the bottom and
                // lifted 8 dp.
                popup.showAtLocation(activity.window.decorView, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, AndroidUtilities.dp(8f))
                previewPopup = popup
            }
            return true
        }
    }
    private val previewSection = DialogsPreviewSection(previewHost)

    /** Scheduling the send to the chats picked in select mode. */
    @JvmField val selectSection = DialogsSelectSection(this)
    /** The date and repeat period the last scheduled send to the picked chats chose. */
    @JvmField var selectScheduleDate = 0
    @JvmField var selectScheduleRepeatPeriod = 0
    val selectDelegate: DialogsActivityDelegate? get() = delegate
    val dialogsActivity: DialogsActivity get() = this
    private var migrationHint: View? = null
    /** The hint over the list while the database is upgraded. */
    val lifecycleDatabaseMigrationHint: View? get() = migrationHint

    fun setLifecycleDatabaseMigrationHint(hint: View?) {
        migrationHint = hint
    }
    /**
     * Forwards every animator of this screen to the factor section. The animator id (search 1,
     * speed 3, shadow 4, filter tabs 8) tells it which one changed.
     */
    private val factorTarget = object : FactorAnimator.Target {
        override fun onFactorChanged(id: Int, factor: Float, fraction: Float, callee: FactorAnimator?) =
            factorSection.onFactorChanged(id, factor, fraction, callee)
        override fun onFactorChangeFinished(id: Int, finalFactor: Float, callee: FactorAnimator?) =
            factorSection.onFactorChangeFinished(id, finalFactor, callee)
    }
    override val animatorSearchVisible = BoolAnimator(ANIMATOR_SEARCH, factorTarget)
    override val animatorFilterTabsVisible = BoolAnimator(ANIMATOR_FILTER_TABS, factorTarget)
    private val animatorSpeedButtonVisible = BoolAnimator(ANIMATOR_SPEED, factorTarget)
    var emptyView: TextView? = null
    private var delegate: DialogsActivityDelegate? = null
    /**
     * Each flag is set once, so StartupCoordinator hears of the first published list and the first
     * drawn list frame at most once per screen.
     */
    private var firstPublished = false
    private var firstFrameDrawn = false

    @JvmField var sharedMedia: ArrayList<Any?>? = null
    @JvmField var sharedText: String? = null
    @JvmField var sharedLink: String? = null

    init {
        // The screen binds to the account selected at construction time.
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
        // sharedText is overwritten, so setSharedLink after setSharedMedia replaces the caption.
        sharedLink = url
        sharedText = text
    }

    /** Text to send to the chat picked next. */
    fun setSharedText(text: String?, caption: String?) {
        // The text wins; the caption is used only when text is null.
        sharedText = text ?: caption
    }

    override fun onFragmentCreate(): Boolean {
        // The three observers added here are removed in onFragmentDestroy. Their notifications go
        // to the notification section.
        notificationCenter.addObserver(this, NotificationCenter.dialogsNeedReload)
        notificationCenter.addObserver(this, NotificationCenter.updateInterfaces)
        notificationCenter.addObserver(this, NotificationCenter.onDatabaseMigration)
        val controller = messagesController
        // Only while no dialogs are loaded: the first PAGE_SIZE (50) dialogs and the contacts
        // start loading.
        if (!controller.dialogsLoaded) {
            controller.loadDialogs(PAGE_SIZE, true)
            ContactsController.getInstance(currentAccount).loadContacts()
        }
        // Folders load only for the main list outside the picker, and the tabs are rebuilt when
        // they arrive.
        if (!onlySelect && folderId == 0) controller.loadRemoteFilters { updateFilterTabs(true, false) }
        return super.onFragmentCreate()
    }

    override fun onFragmentDestroy() {
        notificationCenter.removeObserver(this, NotificationCenter.dialogsNeedReload)
        notificationCenter.removeObserver(this, NotificationCenter.updateInterfaces)
        notificationCenter.removeObserver(this, NotificationCenter.onDatabaseMigration)
        super.onFragmentDestroy()
    }

    override fun createView(context: Context): View {
        // The title comes from listTitle, and onResume and hideActionMode set it again from there.
        actionBar?.setTitle(listTitle())
        // The back arrow shows only for the picker and for a folder.
        if (onlySelect || folderId != 0) actionBar?.setBackButtonImage(R.drawable.ic_ab_back)
        // Only the main list gets the emoji status after its title, and a tap on the title opens
        // the status picker.
        if (!onlySelect && folderId == 0) actionBar?.titleTextView?.let { title ->
            statusDrawable = AnimatedEmojiDrawable.SwapAnimatedEmojiDrawable(title, AndroidUtilities.dp(20f), 0)
            title.setCompoundDrawablesWithIntrinsicBounds(null, null, statusDrawable, null)
            title.compoundDrawablePadding = AndroidUtilities.dp(6f)
            title.setOnClickListener { showSelectStatusDialog() }
            updateStatus(userConfig.currentUser)
        }
        val menu = actionBar?.createMenu()
        // The ghost item starts hidden. The privacy hooks decide later whether it shows, through
        // checkUiMenuItems and onDialogDismiss.
        ghostItem = menu?.addItem(MENU_GHOST, R.drawable.mode_ghost)?.also {
            it.contentDescription = LocaleController.getString(R.string.HeliGhostIndicator)
            it.visibility = View.GONE
        }
        searchItem = menu?.addItem(MENU_SEARCH, R.drawable.msg_search)?.setIsSearchField(true)
            ?.setActionBarMenuItemSearchListener(object : ActionBarMenuItem.ActionBarMenuItemSearchListener() {
                override fun onTextChanged(editText: EditText?) {
                    // query is captured for each change, and the storage callback compares it with
                    // searchString. Example: typing "ab" then "abc" ignores the "ab" results if
                    // they arrive last.
                    val query = editText?.text?.toString().orEmpty()
                    searchString = query
                    // The old results are cleared and the list refreshed at once, so stale
                    // messages never show under the new text.
                    foundMessages = emptyList()
                    updateList()
                    // The found words are the search's text: a tapped message opens with them quoted; what the filters hide in the chat is left out.
                    if (query.isNotEmpty()) MessagesStorage.getInstance(currentAccount).searchAllMessages(query) { found ->
                        if (query == searchString) { foundMessages = found.filterNot { org.sylelin.filters.HeliFilters.matchesMessage(it) }.map { MessageObject(currentAccount, it, false, false).apply { highlightedWords = arrayListOf(query) } }; updateList() }
                    }
                }
                override fun onSearchCollapse() {
                    // Clearing the text brings the whole list back.
                    searchString = ""
                    updateList()
                    // The bar put its items back as they were: those of picked chats only while some are picked.
                    showOrUpdateActionMode()
                }
            })
        searchItem?.setSearchFieldHint(LocaleController.getString(R.string.Search))
        // The search item hides when the appearance settings hide the search bar.
        checkUiItemSearchVisibility()
        optionsItem = menu?.addItem(MENU_OPTIONS, R.drawable.heli_ic_menu)
        if (!onlySelect) {
            // Selection actions exist only outside the picker and start hidden, and
            // showOrUpdateActionMode shows them. The archive item reads "archive" on the main list
            // and "unarchive" inside a folder.
            selectItems = listOfNotNull(
                menu?.addItem(MENU_READ, LocaleController.getString(R.string.MarkAsRead)),
                menu?.addItem(MENU_PIN, LocaleController.getString(R.string.PinChat)),
                menu?.addItem(MENU_ARCHIVE, LocaleController.getString(if (folderId == 0) R.string.ArchiveChat else R.string.UnarchiveChat)),
            ).onEach { it.visibility = View.GONE }
        }
        actionBar?.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) {
                // Back leaves selection first if it is on, and otherwise closes the screen. The
                // ghost item opens the same options popup as the menu button. The three selection
                // items act on a copy of selectedDialogs.
                when (id) {
                    -1 -> if (actionBar?.isActionModeShowed == true) hideActionMode(true) else finishFragment()
                    MENU_OPTIONS -> showOptions()
                    MENU_GHOST -> showOptions()
                    MENU_READ, MENU_PIN, MENU_ARCHIVE -> performSelectedDialogsAction(ArrayList(selectedDialogs), id)
                }
            }
        })
        // The pages, their lists, scrolling, the archive pull and the row taps: the root layout section.
        val root = rootLayoutSection.createRoot(context)
        // The views added below come after the section's lists in the root frame, so they draw
        // above them: the empty text, then the top panel, then the button.
        root.setBackgroundColor(getThemedColor(Theme.key_windowBackgroundWhite))
        val empty = TextView(context)
        empty.text = LocaleController.getString(R.string.NoChats)
        empty.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        empty.setTextColor(getThemedColor(Theme.key_windowBackgroundWhiteGrayText2))
        empty.setBackgroundColor(getThemedColor(Theme.key_windowBackgroundWhite))
        empty.gravity = Gravity.CENTER
        // Hidden until updateList finds no rows after dialogs are loaded.
        empty.visibility = View.GONE
        root.addView(empty, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT))
        emptyView = empty
        val panel = DialogsActivityTopPanelLayout(context)
        root.addView(panel, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT))
        topPanelLayout = panel
        // The picker gets a send button, the main list a new-message button, and a folder neither.
        if (onlySelect) {
            // The picker's send button shows once chats are picked; a long press schedules the send.
            val send = ChatActivityEnterView.SendButton(context, resourceProvider)
            send.visibility = View.GONE
            // A plain tap sends now, with notification and no schedule.
            send.setOnClickListener { sendToSelected(true, 0, 0) }
            send.setOnLongClickListener { selectSection.onSendLongClick(it) }
            root.addView(send, LayoutHelper.createFrame(56, 56, Gravity.BOTTOM or Gravity.END, 0f, 0f, 16f, 16f))
            writeButton = send
        } else if (folderId == 0) {
            // The new-message button: the contacts, to start a chat with one.
            val button = FragmentFloatingButton(context)
            button.background = Theme.createSimpleSelectorRoundRectDrawable(AndroidUtilities.dp(28f), getThemedColor(Theme.key_chats_actionBackground), getThemedColor(Theme.key_chats_actionPressedBackground))
            button.imageView.setImageResource(R.drawable.msg_edit)
            button.imageView.setColorFilter(getThemedColor(Theme.key_chats_actionIcon))
            button.contentDescription = LocaleController.getString(R.string.Contacts)
            button.setOnClickListener { openWriteContacts() }
            root.addView(button, LayoutHelper.createFrame(56, 56, Gravity.BOTTOM or Gravity.END, 0f, 0f, 16f, 16f))
            floatingButton3 = button
            // The appearance setting and the drag state apply right away.
            updateFloatingButtonVisibility(false)
        }
        // The pages exist by now, so this fills them; filter tabs are added only when the account
        // has folders.
        updateList()
        if (messagesController.dialogFilters.isNotEmpty()) updateFilterTabs(false, false)
        // Plugins' UI rules for the chat list (screen "chat_list"): its list and its action bar.
        viewPages?.firstOrNull()?.listView?.let { org.sylelin.lua.UiModify.applyToView(it, "chat_list.dialog_list", "chat_list") }
        // Plugin rules run last, after every item and child view exists.
        org.sylelin.lua.UiModify.applyScreen(this)
        return root
    }

    /** The own emoji status after the title; without one, the spot that offers to set it. */
    private fun updateStatus(user: TLRPC.User?) {
        // A status of another type, or no status, gives 0, and the premium menu icon shows
        // instead.
        val id = (user?.emoji_status as? TLRPC.TL_emojiStatus)?.document_id ?: 0L
        if (id != 0L) statusDrawable?.set(id, true) else statusDrawable?.set(parentActivity?.getDrawable(R.drawable.menu_premium_main), true)
    }

    /** The emoji status picker under the title, with the statuses the server offers; a picked one becomes the account's. */
    private fun showSelectStatusDialog() {
        // The title view anchors the dropdown, so there is no picker without it.
        val title = actionBar?.titleTextView ?: return
        val picker = SelectAnimatedEmojiDialog(title.context, currentAccount, resourceProvider)
        val window = SelectAnimatedEmojiDialog.SelectAnimatedEmojiDialogWindow(picker)
        picker.onEmojiSelected { id ->
            val status = TLRPC.TL_emojiStatus().also { it.document_id = id }
            // The request is sent without a response callback. The own user and its cached copy
            // get the status locally at once.
            ConnectionsManager.getInstance(currentAccount).sendRequest(org.sylelin.tgnet.tl.TL_account.updateEmojiStatus().also { it.emoji_status = status }, null)
            userConfig.currentUser?.let { me ->
                me.emoji_status = status
                messagesController.getUser(me.id)?.emoji_status = status
                userConfig.saveConfig(false)
            }
            updateStatus(userConfig.currentUser)
            window.dismiss()
        }
        // selectAnimatedEmojiDialog is non-null exactly while the window is open.
        window.setOnDismissListener { selectAnimatedEmojiDialog = null }
        selectAnimatedEmojiDialog = window
        // The picker opens before the server's default statuses arrive. Their ids are set on the
        // UI thread when they come, and an unexpected response gives an empty list.
        ConnectionsManager.getInstance(currentAccount).sendRequest(org.sylelin.tgnet.tl.TL_account.getDefaultEmojiStatuses()) { response, _ ->
            val ids = (response as? org.sylelin.tgnet.tl.TL_account.TL_emojiStatuses)?.statuses?.map { it.document_id }.orEmpty()
            AndroidUtilities.runOnUIThread { picker.setEmojiIds(ids) }
        }
        window.showAsDropDown(title)
    }

    /**
     * Examples: the picker without selectAlertString shows ChatsTitle; folder 1 shows
     * ArchivedChats; any other folder id, and the main list, shows the app name through
     * AppearanceConfig.titleText.
     */
    private fun listTitle(): String =
        if (onlySelect) selectAlertString ?: LocaleController.getString(R.string.ChatsTitle)
        else if (folderId == 1) LocaleController.getString(R.string.ArchivedChats)
        else org.sylelin.appearance.AppearanceConfig.titleText(LocaleController.getString(R.string.AppName))

    /** Reads the next page of dialogs from storage once the list of [viewPage] nears its end. */
    private fun checkListLoad(viewPage: ViewPage?) {
        val layoutManager = viewPage?.layoutManager ?: return
        val adapter = viewPage.dialogsAdapter ?: return
        val controller = messagesController
        // Loads when the last visible row is within 5 rows of the end and storage has more.
        // Example: with 60 rows, last visible 55 loads (55 >= 55) and last visible 54 does not.
        if (layoutManager.findLastVisibleItemPosition() >= adapter.itemCount - 5 && !controller.dialogsEndReached) {
            controller.loadDialogs(PAGE_SIZE, false)
        }
    }

    internal fun updateList() {
        // Needs at least one page. Every page re-reads its dialogs, and the first page's count
        // decides the empty text.
        val page = viewPages?.firstOrNull() ?: return
        viewPages?.forEach { it.updateList(false) }
        val count = page.dialogsAdapter?.itemCount ?: 0
        // The empty text shows only once dialogs are loaded, so a slow first load shows a blank
        // list instead of "no chats".
        emptyView?.visibility = if (count == 0 && messagesController.dialogsLoaded) View.VISIBLE else View.GONE
        // A search that found nothing says so.
        emptyView?.text = LocaleController.getString(if (searchString.isNotEmpty()) R.string.NoResult else R.string.NoChats)
        // The first update after loading reports the published list once. A pre-draw listener then
        // reports the first frame.
        if (!firstPublished && messagesController.dialogsLoaded) {
            firstPublished = true
            StartupCoordinator.onFirstDialogsPublished(currentAccount)
            val listView = page.listView ?: return
            listView.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    // The listener removes itself on its first call, so it fires for one frame;
                    // returning true lets that frame draw.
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
        // Every observed notification goes to the notification section with its id, account and
        // arguments.
        notificationSection.didReceivedNotification(id, account, *args)
    }

    /** Hands [dialogId] to the delegate of the picker. */
    private fun didSelectResult(dialogId: Long, topicId: Long) {
        // One picked chat with topicId (0 for a plain chat), with no comment text, notify on and
        // no schedule.
        val picked = arrayListOf(MessagesStorage.TopicKey.of(dialogId, topicId))
        delegate?.didSelectDialogs(this, picked, null, false, true, 0, 0, null)
    }

    /** The picker's send: the picked chats go to the delegate (scheduled at [scheduleDate] when not 0). */
    private fun sendToSelected(notify: Boolean, scheduleDate: Int, repeatPeriod: Int) {
        // Nothing picked, nothing sent.
        if (selectedDialogs.isEmpty()) return
        // Picked chats become TopicKeys with topic 0. commentView is always null here, so no text
        // goes with them.
        val picked = ArrayList(selectedDialogs.map { MessagesStorage.TopicKey.of(it, 0L) })
        delegate?.didSelectDialogs(this, picked, commentView?.getFieldText(), false, notify, scheduleDate, repeatPeriod, null)
    }

    /**
     * A long press on a chat's row picks it (or unpicks it); the action bar then acts on the picked chats.
     * The archive row is not picked. On a wide screen, with nothing picked, it shows the chat's preview.
     */
    private fun onItemLongClick(view: View?, position: Int, adapter: RecyclerView.Adapter<*>?): Boolean {
        val cell = view as? DialogCell ?: return false
        // The item comes from the page's adapter; another adapter type or a missing item gives
        // false.
        val dialog = (adapter as? DialogsAdapter)?.getItem(position) ?: return false
        // Folder rows, such as the archive row, are never picked.
        if (dialog is TLRPC.TL_dialogFolder) return false
        // On a wide screen a long press outside selection shows the chat's preview instead.
        if (!onlySelect && selectedDialogs.isEmpty() && AndroidUtilities.displaySize.x > AndroidUtilities.displaySize.y &&
            clickHost.showChatPreview(cell)) return true
        // Reached when no preview showed: in the picker, with something already picked, on a
        // screen not wider than high, or when the preview was refused. The row's pick then
        // toggles.
        resumePause.addOrRemoveSelectedDialog(dialog.id, cell)
        showOrUpdateActionMode()
        return true
    }

    /** The action bar counts the picked chats and offers their actions; with none picked it is back to normal. */
    private fun showOrUpdateActionMode() {
        // This runs after every toggle, so the last unpick leaves action mode.
        if (selectedDialogs.isEmpty()) {
            hideActionMode(true)
            return
        }
        actionBar?.isActionModeShowed = true
        // The title shows the picked count; the options and ghost items hide while the selection
        // items and the picker's send button show.
        actionBar?.setTitle(LocaleController.formatString(R.string.SelectedChatsCount, selectedDialogs.size))
        selectItems.forEach { it.visibility = View.VISIBLE }
        optionsItem?.visibility = View.GONE
        ghostItem?.visibility = View.GONE
        writeButton?.visibility = View.VISIBLE
    }

    /**
     * Acts on the picked chats: [MENU_READ] marks them read, [MENU_PIN] pins them (unpins when all are
     * pinned), [MENU_ARCHIVE] moves them to the archive (out of it inside the archive), kept in storage.
     * Then the list is back to normal.
     */
    private fun performSelectedDialogsAction(ids: ArrayList<Long>, action: Int) {
        // Works on the cached dialogs whose ids are in ids; unknown ids are skipped.
        val dialogs = ArrayList(messagesController.getAllDialogs().filter { it.id in ids })
        when (action) {
            MENU_READ -> markDialogsAsRead(dialogs)
            MENU_PIN -> {
                // Pins all of them unless all are already pinned. Example: one pinned and one
                // unpinned become both pinned; two pinned become both unpinned.
                val pin = !dialogs.all { it.pinned }
                dialogs.forEach { it.pinned = pin }
            }
            // From the main list dialogs move to folder 1; inside any folder they move back to 0.
            MENU_ARCHIVE -> dialogs.forEach { it.folder_id = if (folderId == 0) 1 else 0 }
        }
        // markDialogsAsRead has already stored the read state. Pin and folder changes are written
        // here, one storage call per dialog.
        if (action != MENU_READ) {
            val storage = MessagesStorage.getInstance(currentAccount)
            dialogs.forEach { storage.setDialogPinnedAndFolder(it.id, it.pinned, it.folder_id) }
        }
        // Re-sorting places pinned and moved dialogs before the reload notification refreshes the
        // pages.
        messagesController.sortDialogs(null)
        // Selection ends for every action, including codes that changed nothing.
        hideActionMode(true)
        notificationCenter.postNotificationName(NotificationCenter.dialogsNeedReload)
    }

    override fun onResume() {
        super.onResume()
        // The resume/pause section runs first. The appearance-driven parts are then re-read on
        // every resume, so a change made on another screen shows on return.
        resumePause.onResume()
        // The appearance page's title text and centring and its folder tabs, as they are now.
        if (actionBar?.isActionModeShowed != true) actionBar?.setTitle(listTitle())
        actionBar?.setTitleCentered(!onlySelect && folderId == 0 && org.sylelin.appearance.AppearanceConfig.centerTitle())
        checkUiItemSearchVisibility()
        updateFloatingButtonVisibility(false)
        if (messagesController.dialogFilters.isNotEmpty()) updateFilterTabs(false, false)
    }

    override fun onPause() {
        super.onPause()
        resumePause.onPause()
    }

    /** Back closes an open search first. */
    override fun onBackPressed(invoked: Boolean): Boolean =
        if (searchItem?.isSearchOpen() == true) { if (invoked) searchItem?.toggleSearch(false); false } else resumePause.onBackPressed(invoked)

    override fun onBecomeFullyVisible() {
        super.onBecomeFullyVisible()
        resumePause.onBecomeFullyVisible()
    }

    override fun onBecomeFullyHidden() = resumePause.onBecomeFullyHidden()

    override fun finishFragment(animated: Boolean) {
        // The section cleans up before the base class finishes the screen.
        resumePause.finishFragment()
        super.finishFragment(animated)
    }

    /** A popup of this screen closed: the ghost indicator follows what its rows changed. */
    override fun onDialogDismiss(dialog: Dialog?) {
        ghostItem?.let { Privacy.hooks().refreshDialogsIndicator(it, currentAccount) }
    }

    /** The options popup of the action bar's menu button. */
    protected open fun showOptions() {
        // A new options section is built for each tap.
        DialogsOptionsSection(this).showItemOptions()
    }

    override val optionsFragment: BaseFragment get() = this
    override val optionsResourceProvider: Theme.ResourcesProvider? get() = resourceProvider
    override val optionsButton: ActionBarMenuItem? get() = optionsItem
    /** The popup's proxy row (shown once a proxy is enabled), built for each popup. */
    override val optionsProxySubItem: ActionBarMenuSubItem? get() = context?.let {
        // A new row on every read, and null without a context.
        ActionBarMenuSubItem(it, false, false, resourceProvider).apply { setTextAndIcon(LocaleController.getString(R.string.ProxySettings), 0); minimumHeight = AndroidUtilities.dp(48f) }
    }
    /**
     * Only folder 1 counts as the archive.
     */
    override val isArchive: Boolean get() = folderId == 1
    override var optionsSwitchingTheme = false

    /** Marks [selectedDialogs] read here, in storage and on the server, and clears their notifications. */
    override fun markDialogsAsRead(selectedDialogs: ArrayList<TLRPC.Dialog>) {
        for (dialog in selectedDialogs) {
            // For each dialog the cached counters and mark clear, storage marks up to top_message
            // as read, its notifications go, and a readHistory request is sent without a callback.
            // One reload notification follows the loop.
            dialog.unread_count = 0
            dialog.unread_mark = false
            MessagesStorage.getInstance(currentAccount).markDialogAsRead(dialog.id, dialog.top_message)
            NotificationsController.getInstance(currentAccount).removeNotificationsForDialog(dialog.id)
            val req = TLRPC.TL_messages_readHistory()
            // getInputPeer turns the dialog id into the request's peer.
            req.peer = messagesController.getInputPeer(dialog.id)
            ConnectionsManager.getInstance(currentAccount).sendRequest(req, null)
        }
        notificationCenter.postNotificationName(NotificationCenter.dialogsNeedReload)
    }

    /** The contacts, to start a chat with one. */
    override fun openWriteContacts() {
        // No returnAsResult is passed, so the contacts screen opens chats: a tap there replaces it
        // with the chosen chat.
        val args = Bundle()
        args.putBoolean("destroyAfterSelect", true)
        presentFragment(ContactsActivity(args))
    }

    /** What the archive is for, with a way to its settings. */
    override fun showArchiveHelp() = resumePause.showArchiveHelp()

    /** Applies [themeInfo] (dark when it is a dark theme); the screens are built again on its theme-changed event. */
    override fun switchTheme(themeInfo: Theme.ThemeInfo?, animated: Boolean) {
        // A null theme applies nothing but still clears optionsSwitchingTheme.
        if (themeInfo != null) {
            // The theme's own isDark() supplies the night flag.
            Theme.applyTheme(themeInfo, animated, themeInfo.isDark())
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
    /**
     * Ids picked by long press. The click, swipe, preview and resume/pause sections share this
     * same list, and updateVisibleRows reads it for the check marks.
     */
    override val selectedDialogs = ArrayList<Long>()
    /**
     * Two undo slots, both null until something fills them; the swipe and preview hosts read slot
     * 0.
     */
    override val undoView_2: Array<UndoView?> = arrayOfNulls(2)
    /**
     * These fixed answers tell the sections that this screen has no context-view wrappers, blur
     * view, stories cell, comment field or search field.
     */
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
    override var floatingButton3: FragmentFloatingButton? = null
    /**
     * Set by rootLayoutHost.hideFloatingButton as the list is dragged.
     */
    private var floatingScrolledAway = false
    override var topPanelLayout: DialogsActivityTopPanelLayout? = null
    override val additionFloatingButtonOffset = 0
    private var additionalFloatingTranslation = 0f
    override var searchDialogId = 0L
    override val dialogStoriesCellVisible = false
    override val scrollYOffset = 0f
    override val fragmentResourceProvider: Theme.ResourcesProvider? get() = resourceProvider
    override var filterTabsView: FilterTabsView? = null
    override val commentView: ChatActivityEnterView? = null
    override val dialogStoriesCell: View? = null
    override val startedTracking = false
    override val navigationBarHeight = 0
    override val fragmentSearchFieldWatcher: SearchTextWatcher? = null
    override var filterOptions: ItemOptions? = null

    override fun themedColor(key: Int): Int = getThemedColor(key)

    /** Redraws the rows on screen (their texts, unread counts, checks). */
    override fun updateVisibleRows(mask: Int, leave: Boolean) {
        // mask and leave are ignored. Every visible DialogCell on every page takes its check from
        // selectedDialogs without animation and redraws.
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

    /**
     * The base class's presentFragment, called directly; a null fragment returns false.
     */
    override fun superPresentFragment(fragment: BaseFragment?): Boolean = fragment != null && super.presentFragment(fragment)

    /** The database-size suggestion needs storage statistics the app does not keep; nothing to suggest. */
    override fun checkSuggestClearDatabase() {}

    override fun updateDialogsHint() {}

    override fun checkUi_mainTabsVisible() {}

    /**
     * These give the sections the base class's behaviour, which this screen's overrides replace.
     */
    override fun superOnBackPressed(swipeBack: Boolean): Boolean = super.onBackPressed(swipeBack)

    override fun superOnBecomeFullyHidden() = super.onBecomeFullyHidden()

    /** Stories are a module this build does not hold: no hint. */
    override fun showStoryHintIfNeeded() {}

    /**
     * Page accessors for the implemented host interfaces; unlike the !! versions in
     * rootLayoutHost, they give null or 0 for a missing page.
     */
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

    /**
     * Bulletins attach to the root frame; without one, or with a null delegate, nothing is added.
     */
    override fun addDelegate(delegate: Bulletin.Delegate?) {
        val root = fragmentView as? FrameLayout ?: return
        if (delegate != null) Bulletin.addDelegate(root, delegate)
    }

    override fun removeDelegate() {
        (fragmentView as? FrameLayout)?.let { Bulletin.removeDelegate(it) }
    }

    /**
     * This screen reports no open sheet.
     */
    override fun closeSheet(): Boolean = false

    override fun hasShownSheet(): Boolean = false

    override fun updateFloatingButtonOffset() {}

    /** The new-message button shows unless the appearance page hides it or the list was dragged down. */
    override fun updateFloatingButtonVisibility(animated: Boolean) {
        // Either the drag flag or the appearance setting hides the button. Only the main list has
        // one, so elsewhere this changes nothing.
        floatingButton3?.visibility = if (floatingScrolledAway || org.sylelin.appearance.AppearanceConfig.hideFloatingButton()) View.GONE else View.VISIBLE
    }

    override fun updateFloatingButtonIcon() {}

    /** Leaves selection: the checked rows are unchecked. */
    override fun hideActionMode(animated: Boolean) {
        // Restores the normal title, clears the picks and hides the selection items and send
        // button. checkUiMenuItems then brings options and ghost back, and updateVisibleRows
        // unchecks the rows.
        actionBar?.isActionModeShowed = false
        actionBar?.setTitle(listTitle())
        // Clearing the shared list also ends pick-on-tap in clickSelectsDialog.
        selectedDialogs.clear()
        selectItems.forEach { it.visibility = View.GONE }
        writeButton?.visibility = View.GONE
        checkUiMenuItems()
        updateVisibleRows(0, animated)
    }

    /** Builds the search pages once (hidden until the search opens). */
    override fun createSearchViewPager() {
        val root = fragmentView as? FrameLayout ?: return
        // Built at most once, and only when the root is a FrameLayout; later calls return early.
        if (searchViewPager != null) return
        val pager = SearchViewPager(root.context, currentAccount, resourceProvider)
        pager.visibility = if (animatorSearchVisible.value) View.VISIBLE else View.GONE
        root.addView(pager, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT))
        searchViewPager = pager
    }

    /** True when the archive is kept hidden behind a pull and holds chats. */
    override fun hasHiddenArchive(): Boolean =
        SharedConfig.archiveHidden && messagesController.getAllDialogs().any { it.folder_id == 1 }

    /**
     * The folder tabs over the main list: "All chats" (unless the appearance settings hide it) and one
     * per folder of the account; a tab shows its folder's chats (page type 7). None without folders.
     */
    override fun updateFilterTabs(animated: Boolean, force: Boolean) {
        val root = fragmentView as? FrameLayout ?: return
        // The tabs are rebuilt from scratch on each call, and the old view is removed first.
        filterTabsView?.let { root.removeView(it) }
        filterTabsView = null
        val filters = ArrayList(messagesController.dialogFilters)
        // The previous tab's folder is kept and the shared selection cleared, so the rebuild can
        // restore the same folder by localId.
        val selected = messagesController.selectedDialogFilter[0]
        messagesController.selectedDialogFilter[0] = null
        // Tabs only for the main list, outside the picker, and only with at least one folder.
        if (filters.isNotEmpty() && !onlySelect && folderId == 0) {
            val tabs = FilterTabsView(root.context, resourceProvider)
            // All chats has the id Int.MAX_VALUE. A selected id with no matching folder stores a
            // null filter and gives the pages the screen's own type.
            if (!org.sylelin.appearance.AppearanceConfig.hideAllChatsTab()) tabs.addTab(Int.MAX_VALUE, LocaleController.getString(R.string.FilterAllChats))
            filters.forEach { tabs.addTab(it.localId, it.name) }
            tabs.onTabSelected = { id ->
                val filter = filters.firstOrNull { it.localId == id }
                messagesController.selectedDialogFilter[0] = filter
                viewPages?.forEach { page ->
                    page.dialogsType = if (filter != null) 7 else dialogsType
                    // The adapter gets the same type as its page.
                    page.dialogsAdapter?.dialogsType = page.dialogsType
                }
                updateList()
            }
            // The tabs are 44 dp high, at the top of the root.
            root.addView(tabs, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 44, Gravity.TOP))
            filterTabsView = tabs
            val keep = filters.firstOrNull { it.localId == selected?.localId }
            // A folder that still exists keeps its tab; otherwise the first tab is selected.
            if (keep != null) tabs.selectTabWithStableId(keep.localId) else tabs.selectFirstTab()
        } else {
            // Without tabs every page returns to the screen's own type and reloads.
            viewPages?.forEach { page ->
                page.dialogsType = dialogsType
                page.dialogsAdapter?.dialogsType = dialogsType
            }
            updateList()
        }
        // Lists get 44 dp of top padding under the tabs and 0 without them; their other paddings
        // stay.
        val top = if (filterTabsView != null) AndroidUtilities.dp(44f) else 0
        viewPages?.forEach { page -> page.listView?.let { it.setPadding(it.paddingLeft, top, it.paddingRight, it.paddingBottom) } }
    }

    override fun armStoryHint() {}

    override fun hideStoriesBulletin() {}

    override fun showFiltersHint() {}

    override fun showNextSupportedSuggestion() {}

    override fun showDoneItem(show: Boolean) {}

    /**
     * byKey is ignored. Returns a new list of one folder's dialogs in getAllDialogs order.
     */
    override fun getDialogsArray(currentAccount: Int, dialogsType: Int, folderId: Int, byKey: Boolean): ArrayList<TLRPC.Dialog> =
        ArrayList(MessagesController.getInstance(currentAccount).getAllDialogs().filter { it.folder_id == folderId })

    // DialogsFactorHost: the checks the factor animations ask for.
    override fun getFactorAccount(): Int = currentAccount
    override fun getFactorRootView(): View? = fragmentView
    /**
     * No speed item exists on this screen.
     */
    override fun getSpeedItem(): ActionBarMenuItem? = null
    override fun getAnimatorSpeedButtonVisible(): BoolAnimator = animatorSpeedButtonVisible

    /** The menu items show unless the search covers the list. */
    override fun checkUiMenuItems() {
        // Action mode counts as searching here, so the options and ghost items stay hidden during
        // selection. Otherwise the privacy hooks decide about the ghost item.
        val searching = animatorSearchVisible.value || actionBar?.isActionModeShowed == true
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
        // Tabs show only while their animator is on and no search is showing.
        filterTabsView?.visibility = if (animatorFilterTabsVisible.value && !animatorSearchVisible.value) View.VISIBLE else View.GONE
    }

    override fun checkUiSearchFiltersVisibility() {}
    override fun checkUiSearchFieldStyle() {}
    /** The search item shows unless the appearance page hides the search bar. */
    override fun checkUiItemSearchVisibility() {
        searchItem?.visibility = if (org.sylelin.appearance.AppearanceConfig.hideSearchBar()) View.GONE else View.VISIBLE
    }
    override fun checkUiForwardCommentFieldVisible() {}
    override fun checkUiItemSpeedVisibility() {}

    companion object {
        /** Dialogs read from storage per page. */
        const val PAGE_SIZE = 50
        /** How a main page shows its archive row: always, pulled into view, or hidden behind a pull. */
        const val ARCHIVE_ITEM_STATE_PINNED = 0
        const val ARCHIVE_ITEM_STATE_SHOWED = 1
        const val ARCHIVE_ITEM_STATE_HIDDEN = 2
        /**
         * Menu item ids: 1 options, 2 ghost, 3 read, 4 pin, 5 archive, 6 search. The click handler
         * and performSelectedDialogsAction switch on these values, so they must stay distinct.
         */
        private const val MENU_READ = 3
        internal const val MENU_PIN = 4
        internal const val MENU_ARCHIVE = 5
        /**
         * Animator ids for the factor section: 1 search, 3 speed, 4 shadow, 8 filter tabs. They
         * are all different, so the single factorTarget can tell which animator changed.
         */
        private const val ANIMATOR_SHADOW = 4
        private const val MENU_OPTIONS = 1
        private const val MENU_GHOST = 2
        private const val MENU_SEARCH = 6
        private const val ANIMATOR_SEARCH = 1
        private const val ANIMATOR_SPEED = 3
        private const val ANIMATOR_FILTER_TABS = 8
    }
}
