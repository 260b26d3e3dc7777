/*
 * Adapts a ChatActivity to the ChatPinnedHost interface so that pinned-message code can read and
 * drive the chat screen through one type. Every custom getter reads the facade again on each
 * access instead of caching. The `by facade::` properties forward both reads and writes, so the
 * adapter never holds its own copy of a value. A group of nullable lookups calls NullCheckReporter
 * each time they find null, then still returns null, so the caller must handle it. The delegation
 * methods pass calls straight through, some after dropping a null argument, and the methods ending
 * in Of act on another ChatActivity passed in rather than on the facade.
 */
package org.sylelin.ui.chat

import android.content.Context
import android.content.SharedPreferences
import android.text.style.CharacterStyle
import android.view.TextureView
import android.widget.FrameLayout

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout

import java.util.ArrayList
import java.util.HashMap

import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.MessagesController
import org.sylelin.tgnet.TLObject
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.tl.TL_keyboard
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.Cells.ChatMessageCell
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.BluredView
import org.sylelin.ui.Components.Bulletin
import org.sylelin.ui.Components.TopicsTabsView
import org.sylelin.ui.NullCheckReporter

/**
 * [ChatPinnedHost] that forwards every member to the live [ChatActivity].
 */
class ChatPinnedHostAdapter(private val facade: ChatActivity) : ChatPinnedHost {

	// region Accessors

	override val currentAccount get() = facade.currentAccount
	/**
	 * Read on every access, so a caller sees the facade's current action bar even if the screen
	 * replaces it later.
	 */
	override val actionBar get() = facade.actionBar
	override val fragmentView get() = facade.fragmentView
	override val parentLayout get() = facade.parentLayout
	override val parentActivity get() = facade.parentActivity
	override val messagesController get() = facade.messagesController
	override val mediaDataController get() = facade.mediaDataController
	/**
	 * Null is reported and then passed on, not replaced. The report fires on every read that finds
	 * null, so a caller that reads this repeatedly logs repeatedly.
	 */
	override val notificationCenter get() = facade.notificationCenter
		?: run {
			NullCheckReporter.report("notificationCenter is null")
			null
		}
	override val pinnedMessageIds get() = facade.pinnedMessageIds ?: run {
		NullCheckReporter.report("pinnedMessageIds is null")
		null
	}
	override val pinnedMessageObjects get() = facade.pinnedMessageObjects
	override val messagesDict get() = facade.messagesDict ?: run {
		NullCheckReporter.report("messagesDict is null")
		null
	}
	override val messages get() = facade.messages ?: run {
		NullCheckReporter.report("messages is null")
		null
	}
	/**
	 * Goes through the same report-then-null path as the collections, so callers must check for
	 * null before using the value.
	 */
	override val currentPinnedMessageIndex get() = facade.currentPinnedMessageIndex ?: run {
		NullCheckReporter.report("currentPinnedMessageIndex is null")
		null
	}
	override val loadingPinnedMessages get() = facade.loadingPinnedMessages
		?: run {
			NullCheckReporter.report("loadingPinnedMessages is null")
			null
		}
	override val loadedPinnedMessagesCount get() = facade.loadedPinnedMessagesCount
	override val totalPinnedMessagesCount get() = facade.totalPinnedMessagesCount
	override val pinnedEndReached get() = facade.pinnedEndReached
	override val currentPinnedMessageId get() = facade.currentPinnedMessageId
	override val forceScrollToFirst get() = facade.forceScrollToFirst
	override val currentChat get() = facade.currentChat
	override val currentUser get() = facade.currentUser
	override val currentEncryptedChat get() = facade.currentEncryptedChat
	override val userInfo get() = facade.userInfo
	override val chatInfo get() = facade.chatInfo
	override val isTopic get() = facade.isTopic
	override val chatMode get() = facade.chatMode
	/**
	 * Maps the camel-case interface name onto the facade's dialog_id field; the value is not
	 * changed.
	 */
	override val dialogId get() = facade.dialog_id
	/**
	 * Yields false, not null, when the action bar is missing, because comparing a null Boolean?
	 * with true gives false.
	 */
	override val actionBarSearchFieldVisible get() = facade.actionBar?.isSearchFieldVisible == true

	/**
	 * Resolved through LocaleController directly, not through the facade, so the facade plays no
	 * part in the result.
	 */
	override fun getString(resId: Int): String? = LocaleController.getString(resId)
	override val threadMessageObject get() = facade.threadMessageObject
	override val threadMessageId get() = facade.threadMessageId
	override val threadMessageVisible get() = facade.threadMessageVisible
	/**
	 * Property-reference delegation sends both get and set to the facade's field, so assigning
	 * here replaces the bulletin the screen itself holds.
	 */
	override var pinBulletin: Bulletin? by facade::pinBulletin
	/**
	 * Assigns the facade's showPinBulletin property; the interface exposes only this setter, so
	 * the value cannot be read back through it.
	 */
	override fun setShowPinBulletin(show: Boolean) {
		facade.showPinBulletin = show
	}

	/**
	 * Reads and writes the facade's field under the same spelling.
	 */
	override var pinBullerinTag: Int by facade::pinBullerinTag
	override val progressView get() = facade.progressView
	override var animateProgressViewTo: Boolean by facade::animateProgressViewTo
	override val fragmentOpened get() = facade.fragmentOpened
	override val isComments get() = facade.isComments
	override val infoTopView get() = facade.infoTopView
	override val topViewOffset get() = facade.topViewOffset
	override var chatListViewPaddingTop: Float by facade::chatListViewPaddingTop
	override var chatListViewPaddingVisibleOffset: Int by facade::chatListViewPaddingVisibleOffset
	/**
	 * Write-only bridge to the facade's paddingTopHeight property.
	 */
	override fun setPaddingTopHeight(paddingTopHeight: Float) {
		facade.paddingTopHeight = paddingTopHeight
	}

	override val contentPaddingTop get() = facade.contentPaddingTop
	override val contentPanTranslation get() = facade.contentPanTranslation
	override val searchExpandProgress get() = facade.searchExpandProgress
	override val searchContainerHeight get() = facade.searchContainerHeight
	override val floatingDateView get() = facade.floatingDateView
	override val floatingDateViewOffset get() = facade.floatingDateViewOffset
	/**
	 * Spelled out with an explicit get and set, which behaves like the by facade:: delegation used
	 * elsewhere: no copy is held here.
	 */
	override var invalidateChatListViewTopPadding: Boolean
		get() = facade.invalidateChatListViewTopPadding
		set(value) { facade.invalidateChatListViewTopPadding = value }
	override val isInsideContainer get() = facade.isInsideContainer
	override val blurredViewBottomOffset get() = facade.blurredViewBottomOffset
	override val blurredViewTopOffset get() = facade.blurredViewTopOffset
	override val recommendedAdditionalSizeY get() = facade.recommendedAdditionalSizeY
	override val inputIslandHeightCurrent get() = facade.inputIslandHeightCurrent
	override val windowInsetsStateHolder get() = facade.windowInsetsStateHolder ?: run {
		NullCheckReporter.report("windowInsetsStateHolder is null")
		null
	}
	override val topicsTabs get() = facade.topicsTabs
	override val topPanelLayout get() = facade.topPanelLayout
	override val chatListViewPaddingsAnimator get() = facade.chatListViewPaddingsAnimator
	override val messageMetricsView get() = facade.messageMetricsView
	override val parentChatActivity get() = facade.parentChatActivity
	override val chatActivityEnterView get() = facade.chatActivityEnterView
	override val bottomChannelButtonsLayout get() = facade.bottomChannelButtonsLayout
	override var blurredView: BluredView? by facade::blurredView
	/**
	 * The two blur values are checked separately, so each null one produces its own report.
	 */
	override val scrimBlur3SourceBitmap get() = facade.scrimBlur3SourceBitmap ?: run {
		NullCheckReporter.report("scrimBlur3SourceBitmap is null")
		null
	}
	override val scrimBlur3Factory get() = facade.scrimBlur3Factory ?: run {
		NullCheckReporter.report("scrimBlur3Factory is null")
		null
	}
	override val forwardingPreviewView get() = facade.forwardingPreviewView
	/**
	 * Maps onto the facade's isInPreviewMode property.
	 */
	override val inPreviewMode get() = facade.isInPreviewMode
	override val themeDelegate get() = facade.themeDelegate
	/**
	 * Written through to the facade, so the screen and the pinned-message code share the same
	 * container, frame and texture view references.
	 */
	override var videoPlayerContainer: FrameLayout? by facade::videoPlayerContainer
	override var aspectRatioFrameLayout: AspectRatioFrameLayout? by
		facade::aspectRatioFrameLayout
	override var videoTextureView: TextureView? by facade::videoTextureView
	override val destroyTextureViewRunnable get() = facade.destroyTextureViewRunnable ?: run {
		NullCheckReporter.report("destroyTextureViewRunnable is null")
		null
	}
	/**
	 * The three selection collections are each checked on their own; a null one reports and yields
	 * null without affecting the others.
	 */
	override val selectedMessagesIds get() = facade.selectedMessagesIds ?: run {
		NullCheckReporter.report("selectedMessagesIds is null")
		null
	}
	override val selectedMessagesCanCopyIds get() = facade.selectedMessagesCanCopyIds
		?: run {
			NullCheckReporter.report("selectedMessagesCanCopyIds is null")
			null
		}
	override val selectedMessagesCanStarIds get() = facade.selectedMessagesCanStarIds
		?: run {
			NullCheckReporter.report("selectedMessagesCanStarIds is null")
			null
		}
	override val pinnedMessageView get() = facade.pinnedMessageView
	/**
	 * Writable flag kept on the facade through the property reference.
	 */
	override var setPinnedTextTranslationX: Boolean by facade::setPinnedTextTranslationX
	override val pinnedNextAnimation get() = facade.pinnedNextAnimation
	override val pinnedNameTextView get() = facade.pinnedNameTextView ?: run {
		NullCheckReporter.report("pinnedNameTextView is null")
		null
	}
	override val pinnedMessageTextView get() = facade.pinnedMessageTextView ?: run {
		NullCheckReporter.report("pinnedMessageTextView is null")
		null
	}
	override val pinnedMessageButton get() = facade.pinnedMessageButton ?: run {
		NullCheckReporter.report("pinnedMessageButton is null")
		null
	}
	override val pinnedCounterTextView get() = facade.pinnedCounterTextView
	override val pinnedCounterTextViewX get() = facade.pinnedCounterTextViewX
	override val pinnedMessageImageView get() = facade.pinnedMessageImageView ?: run {
		NullCheckReporter.report("pinnedMessageImageView is null")
		null
	}
	override val pinnedLineView get() = facade.pinnedLineView
	/**
	 * The image location and blur flag are both stored on the facade itself, so writes here are
	 * seen by the screen.
	 */
	override var pinnedImageLocation: TLRPC.PhotoSize? by facade::pinnedImageLocation
	override var pinnedImageHasBlur: Boolean by facade::pinnedImageHasBlur
	/**
	 * Calls a facade method instead of assigning a field, unlike setShowPinBulletin, so whatever
	 * that method does beyond storing the flag runs here too.
	 */
	override fun setPinnedMessageButtonShown(visible: Boolean) {
		facade.setPinnedMessageButtonShown(visible)
	}

	override fun setPinnedImageLocationObject(locationObject: TLObject?) {
		facade.setPinnedImageLocationObject(locationObject)
	}

	/**
	 * Assigns the facade's pinnedImageSize property directly, whereas the neighbouring image
	 * setters call facade methods.
	 */
	override fun setPinnedImageSize(size: Int) {
		facade.pinnedImageSize = size
	}

	override fun setPinnedImageCacheType(type: Int) {
		facade.setPinnedImageCacheType(type)
	}

	override fun setPinnedImageThumbLocation(size: TLRPC.PhotoSize?) {
		facade.setPinnedImageThumbLocation(size)
	}

	override val contentView get() = facade.contentView
	override val chatListView get() = facade.chatListView
	override val chatLayoutManager get() = facade.chatLayoutManager
	override val chatAdapter get() = facade.chatAdapter
	override val unreadMessageObject get() = facade.unreadMessageObject
	override val translateButton get() = facade.translateButton
	override val wasManualScroll get() = facade.wasManualScroll

	// endregion

	// region Delegations

	override fun heightForMessage(message: MessageObject?, isReplyTo: Boolean): Int =
		facade.getHeightForMessage(message, isReplyTo)

	/**
	 * Exposes the facade's count property as a function call.
	 */
	override fun pinnedMessagesCount(): Int = facade.pinnedMessagesCount

	override fun updatePinnedMessageView(animated: Boolean) {
		facade.updatePinnedMessageView(animated)
	}

	override fun unpinMessage(message: MessageObject?) {
		// A null message returns here without a report, unlike openHashtagSearch, so the facade's
		// unpinMessage only ever gets a non-null message.
		val msg = message ?: return
		facade.unpinMessage(msg)
	}

	override fun scrollToMessageId(
		mid: Int,
		fromMid: Int,
		smooth: Boolean,
		dir: Int,
		fromPinchMsg: Boolean,
		code: Int,
	) {
		// All six arguments pass through unchanged and in the same order; no range or null checks
		// happen in the adapter.
		facade.scrollToMessageId(mid, fromMid, smooth, dir, fromPinchMsg, code)
	}

	override fun openHashtagSearch(text: String?) {
		val t = text
		// Null text is reported and the call dropped, so the facade never receives null here.
		if (t == null) {
			NullCheckReporter.report("text is null")
			return
		}
		facade.openHashtagSearch(t)
	}

	override fun topicTabsSideSize(position: TopicsTabsView.Position?): Float =
		facade.getTopicTabsSideSize(position)

	override fun topPanelHeightWithPadding(additionalPadding: Float): Float =
		facade.getTopPanelHeightWithPadding(additionalPadding)

	override fun hashtagTabsShownT(): Float = facade.hashtagTabsShownT

	override fun isSideMenued(): Boolean = facade.isSideMenued

	override fun isThreadChat(): Boolean = facade.isThreadChat

	override fun updateFloatingTopicView() {
		facade.updateFloatingTopicView()
	}

	override fun invalidateMessagesVisiblePart() {
		facade.invalidateMessagesVisiblePart()
	}

	override fun invalidateMergedVisibleBlurredPositionsAndSourcesPositions() {
		facade.invalidateMergedVisibleBlurredPositionsAndSourcesPositions()
	}

	override fun checkListViewPaddings() {
		facade.checkListViewPaddings()
	}

	override fun updateVisibleRows() {
		facade.updateVisibleRows()
	}

	override fun updateSelectedMessageReactions() {
		facade.updateSelectedMessageReactions()
	}

	override fun hideActionMode() {
		facade.hideActionMode()
	}

	override fun isReport(): Boolean = facade.isReport

	override fun createPinnedMessageView() {
		facade.createPinnedMessageView()
	}

	/**
	 * Returns the facade's own result for the hide request unchanged.
	 */
	override fun hidePinnedMessageView(animate: Boolean): Boolean =
		facade.hidePinnedMessageView(animate)

	override fun updatePinnedListButton(create: Boolean) {
		facade.updatePinnedListButton(create)
	}

	override fun pinnedButton(message: MessageObject?): TL_keyboard.KeyboardInlineButton? =
		facade.pinnedButton(message)

	override fun callLink(message: MessageObject?): String? = facade.callLink(message)

	override fun openClickableLink(
		span: CharacterStyle?,
		url: String?,
		longPress: Boolean,
		cell: ChatMessageCell?,
		message: MessageObject?,
		popup: Boolean,
	) {
		facade.openClickableLink(span, url, longPress, cell, message, popup)
	}

	override fun finishPreviewFragment() {
		facade.finishPreviewFragment()
	}

	override fun presentFragment(fragment: BaseFragment?, closeLast: Boolean) {
		// A null fragment makes the elvis return from this method before the facade is called, and
		// nothing is reported.
		facade.presentFragment(fragment ?: return, closeLast)
	}

	override fun presentFragmentAsPreview(fragment: BaseFragment?) {
		// Unlike presentFragment, a null fragment is passed to the facade unchanged.
		facade.presentFragmentAsPreview(fragment)
	}

	/**
	 * Returns the facade's context as it is; callers must accept null.
	 */
	override fun chatContext(): Context? = facade.context

	/**
	 * Looks up settings for the account passed in, through MessagesController, not for the
	 * facade's currentAccount, so the two differ if the caller passes another account.
	 */
	override fun notificationsSettings(currentAccount: Int): SharedPreferences? =
		MessagesController.getNotificationsSettings(currentAccount)

	/**
	 * Returns the facade itself, typed as BaseFragment.
	 */
	override val chatActivityAsFragment: BaseFragment? get() = facade

	// endregion

	// region Accessors on another ChatActivity instance

	override fun pinnedMessageIdsOf(host: ChatActivity?): ArrayList<Int>? =
		host!!.pinnedMessageIds

	/**
	 * Every Of method dereferences host with !!, so a null host throws NullPointerException
	 * instead of being reported like the facade getters.
	 */
	override fun pinnedMessageObjectsOf(host: ChatActivity?): HashMap<Int, MessageObject>? =
		host!!.pinnedMessageObjects

	/**
	 * Reads the given screen's count, not the facade's.
	 */
	override fun pinnedMessagesCountOf(host: ChatActivity?): Int =
		host!!.pinnedMessagesCount

	/**
	 * This copies the ids into the given screen's own list, so later changes by either screen stay
	 * its own.
	 */
	override fun setPinnedMessageIdsOf(host: ChatActivity?, ids: ArrayList<Int>?) {
		// clear runs before addAll, so passing the host's own list as ids leaves it empty; a null
		// ids also leaves the list empty.
		host!!.pinnedMessageIds.apply { clear(); ids?.let { addAll(it) } }
	}

	/**
	 * This copies the map into the given screen's own, the same rule as for the id list.
	 */
	override fun setPinnedMessageObjectsOf(
		host: ChatActivity?,
		objects: HashMap<Int, MessageObject>?,
	) {
		// Same order as for the id list: a null map clears the host's map, and passing the host's
		// own map empties it.
		host!!.pinnedMessageObjects.apply { clear(); objects?.let { putAll(it) } }
	}

	/**
	 * Sets only the count; the id list, map and end flag are set by separate calls, so a caller
	 * must make all of them to keep them consistent.
	 */
	override fun setLoadedPinnedMessagesCountOf(host: ChatActivity?, count: Int) {
		host!!.loadedPinnedMessagesCount = count
	}

	override fun setTotalPinnedMessagesCountOf(host: ChatActivity?, count: Int) {
		host!!.totalPinnedMessagesCount = count
	}

	override fun setPinnedEndReachedOf(host: ChatActivity?, reached: Boolean) {
		host!!.pinnedEndReached = reached
	}

	/**
	 * Overwrites the given screen's user info; a null value is stored as given.
	 */
	override fun setUserInfoOf(host: ChatActivity?, userFull: org.sylelin.tgnet.TLRPC.UserFull?) {
		host!!.userInfo = userFull
	}

	override fun setChatInfoOf(host: ChatActivity?, chatFull: org.sylelin.tgnet.TLRPC.ChatFull?) {
		host!!.chatInfo = chatFull
	}

	/**
	 * Replaces the delegate on the given screen, not on the facade.
	 */
	override fun setChatActivityDelegate(host: ChatActivity?, delegate: org.sylelin.ui.ChatActivity.ChatActivityDelegate?) {
		host!!.setChatActivityDelegate(delegate)
	}

	// endregion

	override val fixedKeyboardHeight get() = facade.fixedKeyboardHeight
	/**
	 * A constant, not read from the facade, so the flag is true for every screen this adapter
	 * wraps.
	 */
	override val disableProgressView get() = true
}
