/*
 * Declares the contract a host fulfils for building and wiring the top panel of the dialogs screen
 * and the views around it. The account, context, action bar, navigation layout, share and search
 * state, scroll offsets and three blur factories can be read from it. Many setter methods hand
 * views back to the host to keep, among them the top panel layout, filters view, context views and
 * their wrappers, floating button and send button. A family of checkUi methods asks the host to
 * recompute visibility, paddings and styles. Per-page accessors take a DialogsActivity.ViewPage
 * and expose its adapters, list views, layout manager, dialogs type and archive pull state.
 */
package org.sylelin.ui.dialogs

import android.app.Activity
import android.content.Context
import android.graphics.Paint
import android.text.TextPaint
import android.view.View
import android.widget.FrameLayout

import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager

import java.util.ArrayList

import org.sylelin.messenger.MessagesController
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.INavigationLayout
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Adapters.DialogsAdapter
import org.sylelin.ui.Adapters.FiltersView
import org.sylelin.ui.Cells.AnimatedStatusView
import org.sylelin.ui.Cells.DialogsHintCell
import org.sylelin.ui.Components.ChatActivityEnterView
import org.sylelin.ui.Components.DialogsActivityStatusLayout
import org.sylelin.ui.Components.DialogsActivityTopBubblesFadeView
import org.sylelin.ui.Components.DialogsActivityTopPanelLayout
import org.sylelin.ui.Components.FilterTabsView
import org.sylelin.ui.Components.FragmentContextView
import org.sylelin.ui.Components.FragmentFloatingButton
import org.sylelin.ui.Components.FragmentSearchField
import org.sylelin.ui.Components.RecyclerListView
import org.sylelin.ui.Components.SearchViewPager
import org.sylelin.ui.Components.ShareTopView
import org.sylelin.ui.Components.UndoView
import org.sylelin.ui.Components.ViewPagerFixed
import org.sylelin.ui.Components.blur3.BlurredBackgroundDrawableViewFactory
import org.sylelin.ui.Components.chat.ChatInputViewsContainer
import org.sylelin.ui.Components.inset.WindowInsetsStateHolder
import org.sylelin.ui.DialogsActivity
import org.sylelin.ui.RightSlidingDialogContainer
import org.sylelin.ui.SearchTabsAndFiltersLayout

interface DialogsTopPanelHost {

    val currentAccount: Int
    val classGuid: Int
    val messagesController: MessagesController
    val context: Context
    val parentActivity: Activity?
    val dialogsActivity: DialogsActivity
    val actionBar: ActionBar
    val parentLayout: INavigationLayout
    val fragmentView: View?
    val shareTopView: ShareTopView?
    val initialDialogsType: Int
    val delegate: DialogsActivity.DialogsActivityDelegate?
    val actionBarDefaultPaint: Paint?
    val windowInsetsStateHolder: WindowInsetsStateHolder
    /**
     * Declared var, so a caller may replace or clear the initial search string after reading it.
     */
    var initialSearchString: String?
    val fragmentResourceProvider: Theme.ResourcesProvider?
    val requestPeerType: TLRPC.RequestPeerType?
    val onlySelect: Boolean
    val folderId: Int
    val selectedDialogs: ArrayList<Long>
    val searchString: String?
    val messagesCount: Int
    /**
     * The offset is a Float while its bound maxScrollYOffset is an Int, so comparing the two needs
     * a conversion.
     */
    val scrollYOffset: Float
    val maxScrollYOffset: Int
    val sharedTextSeed: CharSequence?
    val scheduleDate: Int
    val scheduleRepeatPeriod: Int
    val notify: Boolean
    val textPaint: TextPaint?
    val searchFieldAdditionOffset: Float
    val archiveItemStateHidden: Int
    val fragmentSearchField: FragmentSearchField?
    val filterTabsView: FilterTabsView?
    var pendingSharedCaption: CharSequence?
    val searchViewPager: SearchViewPager?
    val undoView_2: Array<UndoView?>
    val viewPages: Array<DialogsActivity.ViewPage>
    val sharedLink: String?
    var shareLinkSearchRunnable: Runnable?
    val hasMainTabs: Boolean
    var chatInputViewsContainer: ChatInputViewsContainer?
    val iBlur3FactoryLiquidGlass: BlurredBackgroundDrawableViewFactory
    val iBlur3FactoryFade: BlurredBackgroundDrawableViewFactory
    val iBlur3FactoryFrostedLiquidGlass: BlurredBackgroundDrawableViewFactory
    var commentView: ChatActivityEnterView?
    var rightSlidingDialogContainer: RightSlidingDialogContainer?

    fun getThemedColor(key: Int): Int

    fun hideFloatingButton(show: Boolean)

    fun setInvalidateScrollY(value: Boolean)

    fun setSearchIsShowed(value: Boolean)

    fun setScrollY(value: Float)

    fun setFixScrollYAfterArchiveOpened(value: Boolean)

    fun attachShareTopView(text: CharSequence?)

    fun updateContextViewPosition()

    fun updateFloatingButtonVisibility(force: Boolean)

    fun updateDialogsHint()

    fun setSearchTabsAndFiltersLayout(layout: SearchTabsAndFiltersLayout?)

    fun setCacheSize(value: Long?)

    fun setDeviceSize(value: Long?)

    fun blur3InvalidateBlur()

    fun setFragmentContextView(view: FragmentContextView?)

    fun setFragmentLocationContextView(view: FragmentContextView?)

    fun setFragmentContextViewWrapper(layout: FrameLayout?)

    fun setFragmentLocationContextViewWrapper(layout: FrameLayout?)

    fun updateSelectedCount()

    fun updateFilterTabs(animated: Boolean, force: Boolean)

    /**
     * These checkUi methods take no arguments, so each one works only from the host's current
     * state. Call them after that state has changed, not before.
     */
    fun checkUiTopPanelVisible()

    fun checkUiMainTabsVisible()

    fun checkUiSearchFiltersVisibility()

    fun checkUiMenuItems()

    fun checkUiSearchFieldStyle()

    fun checkUiSearchFieldVisibility()

    /**
     * There are two overloads. This one leaves out force, and what that leaves force as is up to
     * the implementer.
     */
    fun showSearch(search: Boolean, checked: Boolean, isText: Boolean)

    fun showSearch(search: Boolean, checked: Boolean, isText: Boolean, force: Boolean)

    fun checkUiSearchFieldHint()

    fun checkUiSearchPagesPaddings(force: Boolean)

    fun checkUiFilterTabsVisible()

    fun checkUiForwardCommentFieldVisible()

    fun checkUiChatListViewPaddingsBottom()

    fun openWriteContacts()

    fun checkUiFadeView()

    fun setTopPanelLayout(layout: DialogsActivityTopPanelLayout?)

    fun setTopBubblesFadeView(view: DialogsActivityTopBubblesFadeView?)

    fun setChatInputInAppContainer(layout: FrameLayout?)

    fun setChatInputBubbleContainer(layout: FrameLayout?)

    fun setSearchTabsView(view: ViewPagerFixed.TabsView?)

    fun setDialogsHintCell(cell: DialogsHintCell?)

    fun setFiltersView(view: FiltersView?)

    fun setBlurredView(view: View?)

    fun setFloatingButton3(layout: FragmentFloatingButton?)

    fun setWriteButton(cell: ChatActivityEnterView.SendButton?)

    /**
     * The getter is nullable, so a page may have no animation support adapter yet. The matching
     * setter takes a non-null adapter and so cannot clear one.
     */
    fun pageAnimationSupportDialogsAdapter(page: DialogsActivity.ViewPage): DialogsAdapter?

    fun pageSetAnimationSupportDialogsAdapter(page: DialogsActivity.ViewPage, adapter: DialogsAdapter)

    /**
     * Unlike the adapter pair above, the setter for this list view accepts null, so the view can
     * be cleared.
     */
    fun pageAnimationSupportListView(page: DialogsActivity.ViewPage): RecyclerListView?

    fun pageSetAnimationSupportListView(page: DialogsActivity.ViewPage, view: RecyclerListView?)

    fun setAnimatedStatusView(view: AnimatedStatusView?)

    fun setDialogsActivityStatusLayout(layout: DialogsActivityStatusLayout?)

    fun setUndoViewIndex(index: Int)

    fun setDialogsListFrozen(value: Boolean)

    fun onSendLongClick(view: View): Boolean

    fun finishPreviewFragment()

    fun clickSelectsDialog(): Boolean

    fun hasSharedMediaEntries(): Boolean

    fun hasHiddenArchive(): Boolean

    fun pageDialogsType(page: DialogsActivity.ViewPage): Int

    fun pageDialogsAdapter(page: DialogsActivity.ViewPage): DialogsAdapter?

    fun pageArchivePullViewState(page: DialogsActivity.ViewPage): Int

    fun pageLayoutManager(page: DialogsActivity.ViewPage): LinearLayoutManager?

    fun addSearchFilter(filter: FiltersView.MediaFilterData)

    /**
     * Matches the shape of the androidx window insets listener: it receives the parent view and
     * the incoming insets, and returns insets for further dispatch.
     */
    fun onApplyWindowInsets(parent: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat

    fun setSearchViewPagerIndex(page: Int)

    /**
     * Open state and in-progress state for the right fragment transition are set through separate
     * calls, so a caller must update each one itself.
     */
    fun setRightFragmentTransitionIsOpen(value: Boolean)

    fun setRightFragmentTransitionInProgress(value: Boolean)
}
