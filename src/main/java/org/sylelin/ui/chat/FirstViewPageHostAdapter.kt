/*
 * Implements FirstViewPageHost by forwarding every property and call to one wrapped ChatActivity,
 * so code written against the host interface can drive the first view page without holding the
 * activity type directly. Each getter reads the activity's field at the moment of access instead
 * of caching it, so callers always see the activity's current state. Getters typed as non-null
 * apply !! to the activity's nullable fields and throw NullPointerException if the field is unset
 * at that moment, while the nullable getters pass null through. Setters write straight back into
 * the activity's fields or setter methods.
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
import org.sylelin.ui.NullCheckReporter

/**
 * Holds no state of its own beyond the wrapped activity, so one instance stays valid for the
 * activity's whole lifetime and never needs refreshing.
 */
class FirstViewPageHostAdapter(private val facade: ChatActivity) : FirstViewPageHost {

	/**
	 * Returns the wrapped activity itself, for callers that need a ChatActivity member the
	 * interface does not expose.
	 */
	override fun self(): ChatActivity = facade

	/**
	 * This getter and the other !! getters below require the view or object to exist when read;
	 * reading one before the activity has built it, or after it is cleared, throws instead of
	 * returning null.
	 */
	override val topChatPanelView: FrameLayout get() = facade.topChatPanelView!!
	override val chatActivityFadeView: ChatActivityFadeView get() = facade.chatActivityFadeView!!
	override val messagesSearchListContainer: ChatActivitySearchContainer get() = facade.messagesSearchListContainer!!
	override val mentionContainer: MentionsContainerView get() = facade.mentionContainer!!
	/**
	 * Passed through as nullable, so callers must handle a missing floating date view themselves.
	 */
	override val floatingDateView: ChatActionCell? get() = facade.floatingDateView
	override val sideControlsButtonsLayout: ChatActivitySideControlsButtonsLayout get() = facade.sideControlsButtonsLayout!!
	override val chatInputViewsContainer: ChatInputViewsContainer? get() = facade.chatInputViewsContainer
	override val topicsTabs: TopicsTabsView? get() = facade.topicsTabs
	override val chatActivityEnterView: ChatActivityEnterView? get() = facade.chatActivityEnterView
	override val chatListView: ChatListRecyclerView get() = facade.chatListView!!

	// BaseFragment
	override val fragmentView: View? get() = facade.fragmentView
	/**
	 * Forwards the flag unchanged; the activity decides what restoring visibility means.
	 */
	override fun setRestoringFirstViewPageVisibility(restoring: Boolean) = facade.setRestoringFirstViewPageVisibility(restoring)

	// ChatActivity
	override val fragmentTransition: AnimatorSet? get() = facade.fragmentTransition
	/**
	 * Both pulling-down flags are read live, so their values can change between two reads during a
	 * running transition.
	 */
	override val fromPullingDownTransition: Boolean get() = facade.fromPullingDownTransition
	override val toPullingDownTransition: Boolean get() = facade.toPullingDownTransition
	override val isInsideContainer: Boolean get() = facade.isInsideContainer
	override val chatListViewPaddingTop: Float get() = facade.chatListViewPaddingTop
	override val chatListViewPaddingVisibleOffset: Int get() = facade.chatListViewPaddingVisibleOffset
	override val blurredViewBottomOffset: Int get() = facade.blurredViewBottomOffset
	/**
	 * Throws whenever the activity's chatInfo is null, so read it only on paths where the full
	 * chat object is known to be present; currentChat below follows the same rule.
	 */
	override val chatInfo: TLRPC.ChatFull get() = facade.chatInfo!!
	override val currentChat: TLRPC.Chat get() = facade.currentChat!!
	override val bottomChannelButtonsLayout: ChatActivityChannelButtonsLayout get() = facade.bottomChannelButtonsLayout!!
	override val savedMessagesTagHint: HintView2 get() = facade.savedMessagesTagHint!!
	override val videoConversionTimeHint: HintView2 get() = facade.videoConversionTimeHint!!
	override val themeDelegate: ThemeDelegate get() = facade.themeDelegate!!
	override val contentView: ChatActivityFragmentView? get() = facade.contentView
	override fun setScrimViewReactionOffset(offset: Int) = facade.setScrimViewReactionOffset(offset)
	override fun setScrimViewReactionAnimated(animated: Boolean) = facade.setScrimViewReactionAnimated(animated)
	override fun setScrimViewTask(messageId: Int?) = facade.setScrimViewTask(messageId)
	/**
	 * The getter and the matching setter below share the activity's scrimPopupWindow field, so a
	 * window stored through the setter is what later reads return.
	 */
	override val scrimPopupWindow: ActionBarPopupWindow?
		get() = facade.scrimPopupWindow
	/**
	 * Written as a block body because it assigns a property, not a call that returns Unit.
	 */
	override fun setScrimPopupWindow(window: ActionBarPopupWindow?) { facade.scrimPopupWindow = window }
	override fun setMenuDeleteItem(item: ActionBarMenuSubItem?) = facade.setMenuDeleteItem(item)
	override fun setScrimPopupWindowItems(items: Array<ActionBarMenuSubItem?>?) = facade.setScrimPopupWindowItems(items)
	override val scrimPopupWindowHideDimOnDismiss: Boolean
		get() = facade.scrimPopupWindowHideDimOnDismiss
	/**
	 * Stores the flag on the activity, where scrimPopupWindowHideDimOnDismiss reads it back.
	 */
	override fun setScrimPopupWindowHideDimOnDismiss(hideDimOnDismiss: Boolean) { facade.scrimPopupWindowHideDimOnDismiss = hideDimOnDismiss }
	override fun setScrimPopupX(value: Int) = facade.setScrimPopupX(value)
	override fun setScrimPopupY(value: Int) = facade.setScrimPopupY(value)
	override val chatLayoutManager: GridLayoutManagerFixed? get() = facade.chatLayoutManager
	override val topUndoView: UndoView? get() = facade.topUndoView
	override val undoView: UndoView? get() = facade.undoView
	/**
	 * The run block executes only when the activity's factory is null; it reports the null through
	 * NullCheckReporter and then still returns null, so callers must handle the missing factory.
	 */
	override val scrimBlur3Factory: BlurredBackgroundDrawableViewFactory?
		get() = facade.scrimBlur3Factory ?: run {
			NullCheckReporter.report("scrimBlur3Factory is null")
			null
		}
	/**
	 * The activity's member is named resourceProvider, singular, while the interface name is
	 * resourcesProvider.
	 */
	override val resourcesProvider: Theme.ResourcesProvider? get() = facade.resourceProvider
	override val parentActivity: Activity get() = facade.parentActivity!!
	override val context: Context get() = facade.context!!
	override val dialogId: Long get() = facade.dialogId
	override val topicId: Long get() = facade.topicId
	override val messagesController: MessagesController get() = facade.messagesController
	override val userConfig: UserConfig get() = facade.userConfig
	override val isInPreviewMode: Boolean get() = facade.isInPreviewMode
	/**
	 * Unlike the neighbouring flags, this is a function call on the activity, evaluated on every
	 * read.
	 */
	override val isInBubbleMode: Boolean get() = facade.isInBubbleMode()
	override val isKeyboardVisible: Boolean get() = facade.isKeyboardVisible
	override val connectionsManager: ConnectionsManager get() = facade.connectionsManager
	override val chatMode: Int get() = facade.chatMode
	override val mergeDialogId: Long get() = facade.mergeDialogId
	override fun setScrimViewReaction(reaction: Int?) = facade.setScrimViewReaction(reaction)
	override fun updateTopPanel(animated: Boolean) = facade.updateTopPanel(animated)
	override fun updateBottomOverlay(animated: Boolean) = facade.updateBottomOverlay()
	override fun dimBehindView(show: Boolean) = facade.dimBehindView(show)
	override fun dimBehindView(view: View?, show: Boolean, animated: Boolean) = facade.dimBehindView(view, show, animated)
	override fun closeMenu() = facade.closeMenu()
	override fun closeMenu(forceClose: Boolean) = facade.closeMenu(forceClose)
	override fun showDialog(dialog: Dialog?): Dialog? = facade.showDialog(dialog)
	/**
	 * A null fragment short-circuits to false without reaching the activity, so the activity's
	 * presentFragment only ever receives non-null fragments.
	 */
	override fun presentFragment(fragment: BaseFragment?): Boolean = fragment != null && facade.presentFragment(fragment)
	override fun hideHints(animated: Boolean) = facade.hideHints(animated)

	// Hashtag search tabs belong to the parent chat when there is one, otherwise to this chat.
	override fun ownHashtagSearchTabs(): ChatSearchTabs? {
		// When this chat has a parent chat, the parent's tabs are returned even if they are null;
		// there is no fall back to this chat's own tabs in that case.
		val parent = facade.parentChatActivity
		val parentOrSelf = parent ?: facade
		return parentOrSelf.hashtagSearchTabs
	}

	// Pure delegation to ChatActivity — no implementation duplicated.
	override fun pressedReaction(v: View?, reaction: TLRPC.ReactionCount?, longpress: Float, location: Float) = facade.pressedReaction(v, reaction, longpress, location)
	/**
	 * Returns whatever view the activity builds, including null, with the given context and
	 * resources provider passed unchanged.
	 */
	override fun createMenuTextOption(context: Context?, resourcesProvider: Theme.ResourcesProvider?, text: CharSequence?): View? = facade.createMenuTextOption(context, resourcesProvider, text)
}
