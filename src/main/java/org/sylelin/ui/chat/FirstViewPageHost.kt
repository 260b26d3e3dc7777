/*
 * Lists what the chat screen exposes to FirstViewPage: identity and mode values, the chat's views,
 * account services, scrim popup state with its setters, and menu, hint, dimming and panel
 * operations. FirstViewPage reads only the ten view properties from topChatPanelView through
 * topicsTabs, plus setRestoringFirstViewPageVisibility. The remaining members are not read in
 * FirstViewPage.
 */
package org.sylelin.ui.chat

import android.animation.AnimatorSet
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.FrameLayout

import androidx.recyclerview.widget.GridLayoutManagerFixed

import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.UserConfig
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.ActionBarMenuSubItem
import org.sylelin.ui.ActionBar.ActionBarPopupWindow
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Cells.ChatActionCell
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.ChatActivityEnterView
import org.sylelin.ui.Components.ChatSearchTabs
import org.sylelin.ui.Components.HintView2
import org.sylelin.ui.Components.MentionsContainerView
import org.sylelin.ui.Components.TopicsTabsView
import org.sylelin.ui.Components.UndoView
import org.sylelin.ui.Components.blur3.BlurredBackgroundDrawableViewFactory
import org.sylelin.ui.Components.chat.ChatActivitySearchContainer
import org.sylelin.ui.Components.chat.ChatInputViewsContainer
import org.sylelin.ui.Components.chat.layouts.ChatActivityChannelButtonsLayout
import org.sylelin.ui.Components.chat.layouts.ChatActivityFadeView
import org.sylelin.ui.Components.chat.layouts.ChatActivitySideControlsButtonsLayout

/**
 * FirstViewPage calls setRestoringFirstViewPageVisibility with true just before it changes view
 * visibilities and with false right after, on both attach and detach. An implementation can use
 * this window to tell those changes apart from its own.
 */
interface FirstViewPageHost {
    fun self(): ChatActivity?

    fun setRestoringFirstViewPageVisibility(restoring: Boolean)
    val fragmentTransition: AnimatorSet?
    val topicId: Long
    val dialogId: Long

    // Views
    val topChatPanelView: FrameLayout
    /**
     * Together with topChatPanelView above, these through topicsTabs are the views FirstViewPage
     * translates and hides. floatingDateView, chatActivityEnterView, chatInputViewsContainer and
     * topicsTabs are nullable and are skipped when null.
     */
    val chatListView: ChatListRecyclerView
    val chatActivityFadeView: ChatActivityFadeView
    val messagesSearchListContainer: ChatActivitySearchContainer
    val mentionContainer: MentionsContainerView
    val floatingDateView: ChatActionCell?
    val chatActivityEnterView: ChatActivityEnterView?
    val sideControlsButtonsLayout: ChatActivitySideControlsButtonsLayout
    val chatInputViewsContainer: ChatInputViewsContainer?
    val topicsTabs: TopicsTabsView?
    val topUndoView: UndoView?
    val undoView: UndoView?
    val bottomChannelButtonsLayout: ChatActivityChannelButtonsLayout
    val savedMessagesTagHint: HintView2
    val videoConversionTimeHint: HintView2
    val contentView: ChatActivityFragmentView?

    // Managers / services / context
    val currentChat: TLRPC.Chat?
    val chatInfo: TLRPC.ChatFull?
    val chatMode: Int
    val resourcesProvider: Theme.ResourcesProvider?
    val parentActivity: Activity?
    val context: Context?
    val mergeDialogId: Long
    val chatLayoutManager: GridLayoutManagerFixed?
    val themeDelegate: ThemeDelegate
    val scrimBlur3Factory: BlurredBackgroundDrawableViewFactory?
    val blurredViewBottomOffset: Int
    /**
     * These scrim properties are read-only here, and changes go through setScrimPopupWindow and
     * setScrimPopupWindowHideDimOnDismiss below.
     */
    val scrimPopupWindow: ActionBarPopupWindow?
    val scrimPopupWindowHideDimOnDismiss: Boolean
    val connectionsManager: ConnectionsManager?
    val userConfig: UserConfig
    val fragmentView: View?
    val messagesController: MessagesController

    // Layout / mode flags
    val toPullingDownTransition: Boolean
    val fromPullingDownTransition: Boolean
    val chatListViewPaddingVisibleOffset: Int
    val chatListViewPaddingTop: Float
    val isInBubbleMode: Boolean
    val isKeyboardVisible: Boolean
    val isInPreviewMode: Boolean
    val isInsideContainer: Boolean

    /**
     * presentFragment, showDialog, the three-argument createMenuTextOption and hideHints are
     * declared with the same signatures as in ChatZoneHost.
     */
    fun presentFragment(fragment: BaseFragment?): Boolean
    fun ownHashtagSearchTabs(): ChatSearchTabs?
    fun dimBehindView(backDrawable: View?, light: Boolean, dim: Boolean)
    fun dimBehindView(light: Boolean)
    fun setScrimPopupWindowItems(views: Array<ActionBarMenuSubItem?>?)
    fun setMenuDeleteItem(deleteItem: ActionBarMenuSubItem?)
    /**
     * These setters match the scrim properties above. The x, y, reaction, reaction offset,
     * animation and task setters have no matching getter in this interface.
     */
    fun setScrimPopupWindow(window: ActionBarPopupWindow?)
    fun setScrimPopupY(y: Int)
    fun setScrimPopupWindowHideDimOnDismiss(hideDimOnDismiss: Boolean)
    fun showDialog(dialog: Dialog?): Dialog?
    fun pressedReaction(view: View?, visibleReaction: TLRPC.ReactionCount?, x: Float, y: Float)
    fun setScrimViewReactionAnimated(animated: Boolean)
    fun setScrimViewReactionOffset(offset: Int)
    fun setScrimViewReaction(reactionId: Int?)
    fun setScrimPopupX(x: Int)
    fun createMenuTextOption(context: Context?, resourcesProvider: Theme.ResourcesProvider?, text: CharSequence?): View?
    fun hideHints(animated: Boolean)
    /**
     * The same pair of closeMenu overloads exists in ChatZoneHost, where the Boolean parameter is
     * named closeMenu instead of closeSmartMenu.
     */
    fun closeMenu(closeSmartMenu: Boolean)
    fun closeMenu()
    fun setScrimViewTask(task: Int?)
    fun updateTopPanel(animated: Boolean)
    fun updateBottomOverlay(animated: Boolean)
}
