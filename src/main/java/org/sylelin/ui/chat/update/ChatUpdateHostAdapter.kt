/*
 * Implements ChatUpdateHost on top of one ChatActivity. Nearly every override reads, writes or
 * calls the activity member with the matching purpose, so code that depends only on the interface
 * can read and change the chat screen's loading, scrolling, pinned, reply and bot state, and can
 * trigger its UI refreshes. The adapter keeps no state besides the activity reference, and it
 * fetches values from the activity on each call instead of caching them. Many collection and array
 * getters apply !! and throw NullPointerException while the activity's field is null, so callers
 * must use them only after the activity has set those fields. Some overloads take parameters that
 * never reach the activity, so they act like their shorter forms.
 */
package org.sylelin.ui.chat.update

import android.animation.ValueAnimator
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.util.SparseArray
import android.view.TextureView
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.collection.LongSparseArray
import androidx.recyclerview.widget.GridLayoutManagerFixed

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout

import java.util.ArrayList
import java.util.HashMap

import org.sylelin.messenger.ChatObject
import org.sylelin.messenger.FileLoader
import org.sylelin.messenger.FlagSecureReason
import org.sylelin.messenger.MediaDataController
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.MessagePreviewParams
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.MessagesStorage
import org.sylelin.messenger.NotificationCenter
import org.sylelin.messenger.NotificationsController
import org.sylelin.messenger.UserConfig
import org.sylelin.messenger.Utilities
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.TLRPC
import org.sylelin.tgnet.tl.TL_keyboard
import org.sylelin.ui.ActionBar.ActionBarMenu
import org.sylelin.ui.ActionBar.ActionBarMenuItem
import org.sylelin.ui.ActionBar.AlertDialog
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.EmojiThemes
import org.sylelin.ui.ActionBar.INavigationLayout
import org.sylelin.ui.ActionBar.SimpleTextView
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Adapters.MessagesSearchAdapter
import org.sylelin.ui.Cells.BaseCell
import org.sylelin.ui.Cells.ChatActionCell
import org.sylelin.ui.Cells.ChatMessageCell
import org.sylelin.ui.Cells.ProfileChannelCell
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.ChatActivityEnterView
import org.sylelin.ui.Components.ChatAttachAlert
import org.sylelin.ui.Components.ChatAvatarContainer
import org.sylelin.ui.Components.ChatBigEmptyView
import org.sylelin.ui.Components.ChatThemeBottomSheet
import org.sylelin.ui.Components.FireworksOverlay
import org.sylelin.ui.Components.FragmentContextView
import org.sylelin.ui.Components.HintView2
import org.sylelin.ui.Components.MentionsContainerView
import org.sylelin.ui.Components.Reactions.ReactionsLayoutInBubble
import org.sylelin.ui.Components.RecyclerAnimationScrollHelper
import org.sylelin.ui.Components.RecyclerListView
import org.sylelin.ui.Components.StickerEmptyView
import org.sylelin.ui.Components.TopicSeparator
import org.sylelin.ui.Components.TopicsTabsView
import org.sylelin.ui.Components.UndoView
import org.sylelin.ui.Components.chat.ChatActivityDraftMessageMeasureController
import org.sylelin.ui.Components.chat.layouts.ChatActivityChannelButtonsLayout
import org.sylelin.ui.Components.chat.layouts.ChatActivitySideControlsButtonsLayout
import org.sylelin.ui.Delegates.ChatActivityMemberRequestsDelegate
import org.sylelin.ui.MessageEnterTransitionContainer
import org.sylelin.ui.ProfileBirthdayEffect
import org.sylelin.ui.chat.ChatActivityAdapter
import org.sylelin.ui.chat.ChatActivityFragmentView
import org.sylelin.ui.chat.ChatScrollCallback
import org.sylelin.ui.chat.ThemeDelegate
import org.sylelin.ui.recyclerview.ChatListItemAnimator

/**
 * Holds the ChatActivity it forwards to in a private read-only constructor property. Because it is
 * set once, every call on one adapter reaches the same screen, apart from of(), which goes to
 * ChatActivity's own factory. Constructing the adapter does no work and touches nothing on the
 * activity.
 */
internal class ChatUpdateHostAdapter(
    private val facade: ChatActivity,
) : ChatUpdateHost {
    /**
     * Hands back the wrapped activity itself. fragment() returns the very same object typed as
     * BaseFragment, so the two results are identical by reference.
     */
    override fun chatActivity(): ChatActivity = facade
    /**
     * Like the other plain getters, this reads the activity's property at call time. A value the
     * activity changes later is seen by the next call without any refresh step here.
     */
    override fun getClassGuid(): Int = facade.classGuid
    override fun currentAccount(): Int = facade.currentAccount
    /**
     * Passes the activity's fragmentBeginToShow flag through unchanged; this adapter only reads it
     * and has no setter for it.
     */
    override fun getFragmentBeginToShow(): Boolean = facade.fragmentBeginToShow
    /**
     * The value is passed through exactly as the activity holds it, so callers must handle a null
     * view themselves.
     */
    override fun getFragmentView(): View? = facade.fragmentView
    override fun getParentLayout(): INavigationLayout? = facade.parentLayout
    /**
     * Delegates closing to the activity's finishFragment. The adapter keeps its reference
     * afterwards, so later calls on it still reach the same activity.
     */
    override fun finishFragment() {
        facade.finishFragment()
    }
    override fun getConnectionsManager(): ConnectionsManager = facade.connectionsManager
    override fun getContext(): Context? = facade.context
    override fun getFileLoader(): FileLoader = facade.fileLoader
    override fun getMediaDataController(): MediaDataController = facade.mediaDataController
    override fun getMessagesController(): MessagesController = facade.messagesController
    override fun getMessagesStorage(): MessagesStorage = facade.messagesStorage
    override fun getNotificationCenter(): NotificationCenter = facade.notificationCenter
    override fun getParentActivity(): Activity? = facade.parentActivity
    /**
     * Calls the activity's getResourceProvider method directly, and a null result is returned as
     * is.
     */
    override fun getResourceProvider(): Theme.ResourcesProvider? = facade.getResourceProvider()
    override fun getUserConfig(): UserConfig = facade.userConfig
    override fun isInPreviewMode(): Boolean = facade.isInPreviewMode
    override fun isPaused(): Boolean = facade.isPaused
    /**
     * A null fragment short-circuits through && and yields false without calling the activity; for
     * a non-null fragment the activity's own boolean decides. For example, presentFragment(null,
     * true) returns false, while presentFragment(f, true) returns whatever the activity's
     * two-argument presentFragment(f, true) returns.
     */
    override fun presentFragment(fragment: BaseFragment?, removeSelf: Boolean): Boolean =
        fragment != null && facade.presentFragment(fragment, removeSelf)
    /**
     * Uses the same null rule as the two-argument form, but calls the activity's one-argument
     * presentFragment, so no removeSelf value is supplied from here.
     */
    override fun presentFragment(fragment: BaseFragment?): Boolean =
        fragment != null && facade.presentFragment(fragment)
    /**
     * Both removeSelfFromStack overloads end in the same no-argument call on the activity.
     */
    override fun removeSelfFromStack() {
        facade.removeSelfFromStack()
    }
    /**
     * The animated argument does not reach the activity, so calling this with true or false gives
     * the same result as the overload without it.
     */
    override fun removeSelfFromStack(animated: Boolean) {
        facade.removeSelfFromStack()
    }
    /**
     * Returns the activity's result for the dialog, which may be null. A null dialog is passed on
     * to the activity, not filtered here.
     */
    override fun showDialog(dialog: Dialog?): Dialog? = facade.showDialog(dialog)
    /**
     * Taken from the activity's accountInstance, not from a direct property of the activity, so it
     * belongs to whichever account instance the activity holds at call time.
     */
    override fun getNotificationsController(): NotificationsController =
        facade.accountInstance.notificationsController
    /**
     * The interface name and the activity property differ: menu mode here is the activity's
     * isInMenuModeForComponents flag.
     */
    override fun getInMenuMode(): Boolean = facade.isInMenuModeForComponents
    /**
     * Uses a safe call, so with no parent layout nothing is resumed and no error is raised.
     */
    override fun resumeDelayedFragmentAnimation() {
        facade.parentLayout?.resumeDelayedFragmentAnimation()
    }

    /**
     * oldId is nullable in the interface, but !! throws NullPointerException when it is null,
     * before the activity is reached. messageObject, by contrast, is passed through even when
     * null.
     */
    override fun addReplyMessageOwner(messageObject: MessageObject?, oldId: Int?) {
        facade.addReplyMessageOwner(messageObject, oldId!!)
    }
    /**
     * Both arguments are passed through unchanged, nulls included, and the activity decides what a
     * null message or reply means.
     */
    override fun addToPolls(messageObject: MessageObject?, reply: MessageObject?) {
        facade.addToPolls(messageObject, reply)
    }
    override fun applyDraftMaybe(
        canClear: Boolean,
        loadRemote: Boolean,
    ) {
        // The two flags keep their order, canClear first and loadRemote second. Both are Boolean,
        // so swapping them by mistake would still compile.
        facade.applyDraftMaybe(canClear, loadRemote)
    }
    override fun calculateHeightUntilOutOwner(position: Int): Int =
        facade.calculateHeightUntilOutOwner(position)
    /**
     * The delegate argument is not consulted and the theme always comes from the activity's
     * chatTheme property. chatTheme(null) and chatTheme(someDelegate) therefore return the same
     * value.
     */
    override fun chatTheme(delegate: ThemeDelegate?): EmojiThemes? = facade.chatTheme
    override fun checkActionBarMenu(animated: Boolean) {
        facade.checkActionBarMenu(animated)
    }
    override fun checkAndUpdateAvatar() {
        facade.checkAndUpdateAvatar()
    }
    override fun checkBotKeyboard() {
        facade.checkBotKeyboard()
    }
    override fun checkChecksHint() {
        facade.checkChecksHint()
    }
    /**
     * The animated flag is forwarded here, unlike in createEmptyView further down, which drops its
     * flag.
     */
    override fun checkDispatchHideSkeletons(animated: Boolean) {
        facade.checkDispatchHideSkeletons(animated)
    }
    override fun checkGroupCallJoin(request: Boolean) {
        facade.checkGroupCallJoin(request)
    }
    override fun checkGroupEmojiPackHint() {
        facade.checkGroupEmojiPackHint()
    }
    override fun checkGroupMessagesOrder() {
        facade.checkGroupMessagesOrder()
    }
    override fun checkLeaveChannelButton() {
        facade.checkLeaveChannelButton()
    }
    override fun checkNewMessagesOnQuoteEdit(animated: Boolean) {
        facade.checkNewMessagesOnQuoteEdit(animated)
    }
    override fun checkRaiseSensors() {
        facade.checkRaiseSensors()
    }
    override fun checkSavedMessagesHint() {
        facade.checkSavedMessagesHint()
    }
    /**
     * scroll is forwarded as given, and whether more messages are requested is decided inside the
     * activity.
     */
    override fun checkScrollForLoad(scroll: Boolean) {
        facade.checkScrollForLoad(scroll)
    }
    override fun checkSendButtonBlockedByTyping(animated: Boolean) {
        facade.checkSendButtonBlockedByTyping(animated)
    }
    override fun checkThemeEmoticonOrWallpaper() {
        facade.checkThemeEmoticonOrWallpaper()
    }
    override fun checkWaitingForReplies() {
        facade.checkWaitingForReplies()
    }
    /**
     * forceResetHistory is passed through. This adapter clears none of the lists it exposes, so
     * any clearing seen through getMessages() and similar getters comes from the activity.
     */
    override fun clearChatData(forceResetHistory: Boolean) {
        facade.clearChatData(forceResetHistory)
    }
    override fun clearHistory(
        overwrite: Boolean,
        differenceTooLong: TLRPC.TL_updates_channelDifferenceTooLong?,
    ) {
        // overwrite and differenceTooLong keep their order, and a null differenceTooLong is
        // forwarded as is.
        facade.clearHistory(overwrite, differenceTooLong)
    }
    /**
     * The animated argument is dropped because the activity's createEmptyView takes no arguments,
     * so empty-view creation runs the same way for both values.
     */
    override fun createEmptyView(animated: Boolean) {
        facade.createEmptyView()
    }
    /**
     * The create flag is forwarded unchanged, and the activity's TextureView comes back as is,
     * including null.
     */
    override fun createTextureView(create: Boolean): TextureView? = facade.createTextureView(create)
    override fun createUndoView() {
        facade.createUndoView()
    }
    /**
     * The !! turns a null destroyTextureViewRunnable on the activity into a NullPointerException
     * at this call, which keeps the non-null return type true for callers.
     */
    override fun getDestroyTextureViewRunnable(): Runnable = facade.destroyTextureViewRunnable!!
    /**
     * A null runnable is passed to the activity, not rejected here.
     */
    override fun doOnIdle(runnable: Runnable?) {
        facade.doOnIdle(runnable)
    }
    override fun fallbackFieldPanel() {
        facade.fallbackFieldPanel()
    }
    override fun fillInviterId(load: Boolean) {
        facade.fillInviterId(load)
    }
    /**
     * Passes id and canCache through; the found cell, or null, comes back unchanged.
     */
    override fun findMessageCell(id: Int, canCache: Boolean): BaseCell? =
        facade.findMessageCell(id, canCache)
    override fun firstLoadMessages() {
        facade.firstLoadMessages()
    }
    /** The chat screen is itself the fragment. */
    override fun fragment(): BaseFragment = facade
    /**
     * Unlike getDestroyTextureViewRunnable, this returns the activity's runnable without !!, so a
     * null value reaches the caller.
     */
    override fun fragmentTransitionRunnable(): Runnable? = facade.fragmentTransitionRunnable
    /**
     * Reads the activity's dialogId property. getDialog_id further down reads the separate
     * dialog_id property, and this adapter does not link the two.
     */
    override fun getDialogId(): Long = facade.dialogId
    /**
     * groupId is handed over as is, and the activity's result, null included, is returned
     * unchanged.
     */
    override fun getGroup(groupId: Long): MessageObject.GroupedMessages? = facade.getGroup(groupId)
    override fun getHeightForMessage(messageObject: MessageObject?, withGroup: Boolean): Int =
        facade.getHeightForMessage(messageObject, withGroup)
    override fun getPinnedMessagesCount(): Int = facade.pinnedMessagesCount
    override fun getSavedDialogId(): Long = facade.savedDialogId
    override fun getScrollOffsetForMessage(messageObject: MessageObject?): Int =
        facade.getScrollOffsetForMessage(messageObject)
    override fun getScrollingOffsetForView(view: View?): Int =
        facade.getScrollingOffsetForView(view)
    override fun getSendMonoForumPeerId(): Long = facade.sendMonoForumPeerId
    override fun getStableIdForConversionObject(id: Int): Int =
        facade.getStableIdForConversionObject(id)
    override fun getStableIdForDateObject(date: Int): Int = facade.getStableIdForDateObject(date)
    override fun getThemedColor(key: Int): Int = facade.getThemedColor(key)
    override fun getThreadId(): Long = facade.threadId
    override fun getTopicId(): Long = facade.topicId
    override fun gotChatInfo() {
        facade.gotChatInfo()
    }
    override fun hideActionMode() {
        facade.hideActionMode()
    }
    /**
     * All four arguments keep their order. notify and animated are both Boolean, so swapping those
     * two would compile unnoticed.
     */
    override fun hideFieldPanel(notify: Boolean, scheduleDate: Int, price: Long, animated: Boolean) {
        facade.hideFieldPanel(notify, scheduleDate, price, animated)
    }
    override fun hideInfoView() {
        facade.hideInfoView()
    }
    override fun hidePinnedMessageView(animated: Boolean) {
        facade.hidePinnedMessageView(animated)
    }
    override fun invalidateMessagesVisiblePart() {
        facade.invalidateMessagesVisiblePart()
    }
    override fun invalidatePremiumBlocked() {
        facade.invalidatePremiumBlocked()
    }
    /**
     * isInBotForumMode is called as a method on the activity, while the neighbouring is-checks
     * read properties; the value is returned unchanged.
     */
    override fun isInBotForumMode(): Boolean = facade.isInBotForumMode()
    override fun isInScheduleMode(): Boolean = facade.isInScheduleMode
    override fun isPeerNoForwards(): Boolean = facade.isPeerNoForwards
    override fun isSideMenued(): Boolean = facade.isSideMenued
    override fun isThreadChat(): Boolean = facade.isThreadChat
    override fun loadSendAsPeers(ifExpired: Boolean) {
        facade.loadSendAsPeers(ifExpired)
    }
    override fun migrateToNewChat(messageObject: MessageObject?) {
        facade.migrateToNewChat(messageObject)
    }
    override fun moveScrollToLastMessage(skipPagedown: Boolean) {
        facade.moveScrollToLastMessage(skipPagedown)
    }
    /**
     * activity may be null and is forwarded; the boolean answer is the activity's.
     */
    override fun needRemovePreviousSameChatActivity(activity: ChatActivity?): Boolean =
        facade.needRemovePreviousSameChatActivity(activity)
    /**
     * This is the only override whose work never involves the wrapped activity. It calls the
     * static ChatActivity.of with the given ids, so the result is the same whichever adapter it is
     * called on. The topicId here is an Int, while getTopicId() returns a Long.
     */
    override fun of(dialogId: Long, topicId: Int): ChatActivity = ChatActivity.of(dialogId, topicId)
    override fun onSearchLoadingUpdate(loading: Boolean) {
        facade.onSearchLoadingUpdate(loading)
    }
    override fun openScheduledMessages(scheduleDate: Int, animated: Boolean) {
        facade.openScheduledMessages(scheduleDate, animated)
    }
    /**
     * messageId!! throws NullPointerException when messageId is null, so a null id never reaches
     * the activity.
     */
    override fun playReactionAnimation(messageId: Int?) {
        facade.playReactionAnimation(messageId!!)
    }
    /**
     * fromCache is not forwarded. This overload and the three-argument one below both end in the
     * same processDeletedMessages(messages, chatId, broadcast) call, so (ids, 5, false, true) and
     * (ids, 5, false) behave the same.
     */
    override fun processDeletedMessages(
        messages: ArrayList<Int>?,
        chatId: Long,
        broadcast: Boolean,
        fromCache: Boolean,
    ) {
        facade.processDeletedMessages(messages, chatId, broadcast)
    }
    override fun processDeletedMessages(
        messages: ArrayList<Int>?,
        chatId: Long,
        broadcast: Boolean,
    ) {
        facade.processDeletedMessages(messages, chatId, broadcast)
    }
    /**
     * The list, possibly null, is passed to the activity without filtering or copying here.
     */
    override fun processNewMessages(messages: ArrayList<MessageObject>?) {
        facade.processNewMessages(messages)
    }
    /**
     * Returns the activity's boolean for the switch button; a null button is forwarded, not
     * rejected.
     */
    override fun processSwitchButton(button: TL_keyboard.TL_inlineButtonTypeSwitchInline?): Boolean =
        facade.processSwitchButton(button)
    override fun removeMessageObject(messageObject: MessageObject?) {
        // A null message object is dropped silently through ?.let, so the activity's
        // removeMessageObject only ever receives a non-null object from here.
        messageObject?.let { facade.removeMessageObject(it) }
    }
    override fun removeSelectedMessageHighlight() {
        facade.removeSelectedMessageHighlight()
    }
    override fun removeUnreadPlane(scrollToEnd: Boolean) {
        facade.removeUnreadPlane(scrollToEnd)
    }
    override fun replaceMessageObjects(
        messages: ArrayList<MessageObject>?,
        loadIndex: Int,
        remove: Boolean,
    ) {
        // loadIndex and remove pass straight through to the activity in this order.
        facade.replaceMessageObjects(messages, loadIndex, remove)
    }
    override fun replaceMessageObjects(
        messages: ArrayList<MessageObject>?,
        loadIndex: Int,
        remove: Boolean,
        animated: Boolean,
    ) {
        // The animated flag does not reach the activity, so both replaceMessageObjects overloads
        // make the identical three-argument call.
        facade.replaceMessageObjects(messages, loadIndex, remove)
    }
    override fun resetProgressDialogLoading() {
        facade.resetProgressDialogLoading()
    }
    override fun rotateMotionBackgroundDrawable() {
        facade.rotateMotionBackgroundDrawable()
    }
    override fun saveScrollPosition2() {
        facade.saveScrollPosition2()
    }
    override fun scrollOffsetForQuote(messageObject: MessageObject?): Int =
        facade.scrollOffsetForQuote(messageObject)
    /**
     * onLoaded may be null and is forwarded along with both flags, in the order skipPagedown then
     * top.
     */
    override fun scrollToLastMessage(skipPagedown: Boolean, top: Boolean, onLoaded: Runnable?) {
        facade.scrollToLastMessage(skipPagedown, top, onLoaded)
    }
    override fun scrollToMessageId(
        id: Int,
        fromMessageId: Int,
        select: Boolean,
        loadIndex: Int,
        forceScroll: Boolean,
        forcePinnedMessageId: Int,
    ) {
        // The six arguments go over in the same order. Four of them are Int (id, fromMessageId,
        // loadIndex, forcePinnedMessageId), so a reordering mistake would compile without warning.
        facade.scrollToMessageId(id, fromMessageId, select, loadIndex, forceScroll, forcePinnedMessageId)
    }
    override fun sendSecretMessageRead(messageObject: MessageObject?, force: Boolean) {
        // force and a possibly null message object go straight to the activity.
        facade.sendSecretMessageRead(messageObject, force)
    }
    override fun setChatThemeEmoticon(theme: TLRPC.ChatTheme?) {
        facade.setChatThemeEmoticon(theme)
    }
    override fun setFilterMessages(filter: Boolean) {
        // Calls the activity's one-argument setFilterMessages, so any values for cache and
        // ignoreLoadingState come from the activity and are not chosen here.
        facade.setFilterMessages(filter)
    }
    override fun setFilterMessages(filter: Boolean, cache: Boolean, ignoreLoadingState: Boolean) {
        facade.setFilterMessages(filter, cache, ignoreLoadingState)
    }
    override fun showFieldPanelForReply(messageObjectToReply: MessageObject?) {
        // The !! throws NullPointerException for a null message, so replying requires a message
        // object even though the parameter type allows null.
        facade.showFieldPanelForReply(messageObjectToReply!!)
    }
    override fun showFieldPanelForWebPage(
        show: Boolean,
        webPage: TLRPC.WebPage?,
        animated: Boolean,
    ) {
        // show, webPage and animated are forwarded in order, and webPage may be null.
        facade.showFieldPanelForWebPage(show, webPage, animated)
    }
    override fun showFloatingDateView(empty: Boolean) {
        facade.showFloatingDateView(empty)
    }
    override fun showFloatingTopicView(scroll: Boolean) {
        facade.showFloatingTopicView(scroll)
    }
    override fun showGigagroupConvertAlert() {
        facade.showGigagroupConvertAlert()
    }
    override fun showMentionDownButton(show: Boolean, animated: Boolean) {
        // Both Booleans are forwarded in the order show, then animated.
        facade.showMentionDownButton(show, animated)
    }
    override fun showMessagesSearchListView(show: Boolean) {
        facade.showMessagesSearchListView(show)
    }
    override fun showPinnedProgress(show: Boolean) {
        facade.showPinnedProgress(show)
    }
    override fun showPollSolution(
        message: MessageObject?,
        results: TLRPC.PollResults?,
    ) {
        facade.showPollSolution(message, results)
    }
    override fun showProgressView(show: Boolean) {
        facade.showProgressView(show)
    }
    override fun showVoiceHint(hide: Boolean, forward: Boolean) {
        // The parameter order, hide then forward, is kept as the activity expects it.
        facade.showVoiceHint(hide, forward)
    }
    override fun toggleIsAllChats() {
        facade.toggleIsAllChats()
    }
    override fun updateBackground() {
        facade.updateBackground()
    }
    override fun updateBotButtons() {
        facade.updateBotButtons()
    }
    override fun updateBottomOverlay(show: Boolean) {
        // The show argument is not passed on, because the activity's updateBottomOverlay takes no
        // arguments; true and false therefore lead to the same call.
        facade.updateBottomOverlay()
    }
    override fun updateChatStatus() {
        facade.updateChatStatus()
    }
    override fun updateFilteredMessages(animated: Boolean) {
        facade.updateFilteredMessages(animated)
    }
    override fun updateGreetInfo() {
        facade.updateGreetInfo()
    }
    override fun updateGreetingLock() {
        facade.updateGreetingLock()
    }
    override fun updateInfoTopView(animated: Boolean) {
        facade.updateInfoTopView(animated)
    }
    override fun updateInformationForScreenshotDetector() {
        facade.updateInformationForScreenshotDetector()
    }
    override fun updateMessageAnimated(messageObject: MessageObject?, reload: Boolean) {
        facade.updateMessageAnimated(messageObject, reload)
    }
    override fun updateMessagesVisiblePart(enableAnimation: Boolean) {
        facade.updateMessagesVisiblePart(enableAnimation)
    }
    override fun updatePagedownButtonVisibility(animated: Boolean) {
        facade.updatePagedownButtonVisibility(animated)
    }
    override fun updatePinnedListButton(animated: Boolean) {
        facade.updatePinnedListButton(animated)
    }
    override fun updatePinnedMessageView(animated: Boolean) {
        facade.updatePinnedMessageView(animated)
    }
    override fun updatePinnedMessageView(animated: Boolean, messageId: Int) {
        // messageId does not reach the activity, so both updatePinnedMessageView overloads make
        // the same updatePinnedMessageView(animated) call.
        facade.updatePinnedMessageView(animated)
    }
    override fun saveGeneralScroll() {
        facade.saveGeneralScroll()
    }
    /**
     * Returns the activity's boolean for newMsg unchanged, and a null message is forwarded.
     */
    override fun updateMessageTranslation(newMsg: MessageObject?, animated: Boolean): Boolean =
        facade.updateMessageTranslation(newMsg, animated)
    override fun checkTranslation(force: Boolean) {
        facade.checkTranslation(force)
    }
    override fun updateTranslateItemVisibility() {
        facade.updateTranslateItemVisibility()
    }
    override fun updatePinnedTopicStarterMessage() {
        facade.updatePinnedTopicStarterMessage()
    }
    override fun updatePollVotesMentionButton(show: Boolean) {
        facade.updatePollVotesMentionButton(show)
    }
    override fun updateReactionsMentionButton(show: Boolean) {
        facade.updateReactionsMentionButton(show)
    }
    override fun updateReplyMessageHeader(show: Boolean) {
        facade.updateReplyMessageHeader(show)
    }
    override fun updateScheduledInterface(animated: Boolean) {
        facade.updateScheduledInterface(animated)
    }
    override fun updateSearchButtons(mask: Int, num: Int, count: Int) {
        // mask, num and count are all Int and keep their order, so any mix-up among them would
        // still compile.
        facade.updateSearchButtons(mask, num, count)
    }
    override fun updateSearchUpDownButtonVisibility(visible: Boolean) {
        facade.updateSearchUpDownButtonVisibility(visible)
    }
    override fun updateTextureViewPosition(needScroll: Boolean, needUpdateVisibility: Boolean) {
        // needScroll comes before needUpdateVisibility, matching the order the activity receives
        // them in.
        facade.updateTextureViewPosition(needScroll, needUpdateVisibility)
    }
    override fun updateTitle(animated: Boolean) {
        facade.updateTitle(animated)
    }
    override fun updateTitleIcons() {
        facade.updateTitleIcons()
    }
    override fun updateTopPanel(immediately: Boolean) {
        facade.updateTopPanel(immediately)
    }
    override fun updateTopicHeader() {
        facade.updateTopicHeader()
    }
    override fun updateTopicTitleIcon() {
        facade.updateTopicTitleIcon()
    }
    override fun updateVisibleRows() {
        // Both updateVisibleRows overloads reach this one no-argument activity call.
        facade.updateVisibleRows()
    }
    /**
     * The facade rebinds every visible row, so the cells [callback] would pick are updated with the rest.
     */
    override fun updateVisibleRows(callback: Utilities.CallbackReturn<ChatMessageCell, Boolean>?) {
        facade.updateVisibleRows()
    }
    override fun updateVisibleWallpaperActions() {
        facade.updateVisibleWallpaperActions()
    }
    /**
     * As with chatTheme, the delegate is not consulted; the result is the activity's wallpaper
     * property.
     */
    override fun wallpaper(delegate: ThemeDelegate?): TLRPC.WallPaper? = facade.wallpaper

    /**
     * The getters from here on expose the activity's views, collections and state fields. Nullable
     * view getters return whatever the activity currently holds, including null.
     */
    override fun getAlertTextView(): TextView? = facade.alertTextView
    /**
     * The !! makes this throw NullPointerException if the activity's animateSendingViews is null.
     * Otherwise, the list the activity returns comes back with no copy made here, so edits through
     * it reach that list.
     */
    override fun getAnimateSendingViews(): ArrayList<ChatMessageCell> = facade.animateSendingViews!!
    override fun getAnimatingMessageObjects(): ArrayList<MessageObject> = facade.animatingMessageObjects!!
    override fun getAudioCallIconItem(): ActionBarMenu.LazyItem? = facade.audioCallIconItem
    override fun getAvatarContainer(): ChatAvatarContainer? = facade.avatarContainer
    override fun getBigEmptyView(): ChatBigEmptyView? = facade.bigEmptyView
    override fun getBlurredViewBottomOffset(): Int = facade.blurredViewBottomOffset
    override fun getBotDraftHeightController(): ChatActivityDraftMessageMeasureController =
        facade.botDraftHeightController!!
    /**
     * Like the list getters, !! rejects a null botInfo map with NullPointerException, and the map
     * comes back without a copy.
     */
    override fun getBotInfo(): LongSparseArray<TLRPC.BotInfo> = facade.botInfo!!
    override fun getBottomChannelButtonsLayout(): ChatActivityChannelButtonsLayout? =
        facade.bottomChannelButtonsLayout
    override fun getBottomOverlayStartButton(): TextView? = facade.bottomOverlayStartButton
    override fun getChatActivityEnterView(): ChatActivityEnterView? =
        facade.chatActivityEnterView
    override fun getChatAdapter(): ChatActivityAdapter? = facade.chatAdapter
    override fun getChatAttachAlert(): ChatAttachAlert? = facade.chatAttachAlert
    override fun getChatLayoutManager(): GridLayoutManagerFixed? = facade.chatLayoutManager
    override fun getChatListItemAnimator(): ChatListItemAnimator? =
        facade.chatListItemAnimator
    override fun getChatListView(): RecyclerListView? = facade.chatListView
    /**
     * A Float read at call time, so a padding change on the activity is seen by the next call.
     */
    override fun getChatListViewPaddingTop(): Float = facade.chatListViewPaddingTop
    override fun getChatScrollHelper(): RecyclerAnimationScrollHelper? =
        facade.chatScrollHelper
    override fun getChatScrollHelperCallback(): ChatScrollCallback =
        facade.chatScrollHelperCallback
    override fun getChatThemeBottomSheet(): ChatThemeBottomSheet? = facade.chatThemeBottomSheet
    /**
     * Returns the activity's current pan translation as a Float, with no rounding here.
     */
    override fun getContentPanTranslation(): Float = facade.contentPanTranslation
    override fun getContentView(): ChatActivityFragmentView? = facade.contentView
    override fun getConvertingToastMessageId(): Int = facade.convertingToastMessageId
    override fun getDialog_id(): Long = facade.dialog_id
    override fun getEmptyView(): TextView? = facade.emptyView
    override fun getEmptyViewContainer(): FrameLayout? = facade.emptyViewContainer
    override fun getFactCheckHint(): HintView2? = facade.factCheckHint
    override fun getFireworksOverlay(): FireworksOverlay? = facade.fireworksOverlay
    override fun getFloatingDateView(): ChatActionCell? = facade.floatingDateView
    override fun getFloatingTopicSeparator(): TopicSeparator.Cell? = facade.floatingTopicSeparator
    override fun getFragmentContextView(): FragmentContextView? = facade.fragmentContextView
    override fun getFragmentOpened(): Boolean = facade.fragmentOpened
    override fun getHashtagSearchEmptyView(): StickerEmptyView? = facade.hashtagSearchEmptyView
    override fun getHeaderItem(): ActionBarMenuItem? = facade.headerItem
    override fun getHeliHideBlockedApplied(): Boolean = facade.heliHideBlockedApplied
    override fun getInlineReturn(): Long = facade.inlineReturn
    override fun isComments(): Boolean = facade.isComments
    override fun isFullyVisible(): Boolean = facade.isFullyVisible
    override fun isInsideContainer(): Boolean = facade.isInsideContainer
    override fun getMentionContainer(): MentionsContainerView? = facade.mentionContainer
    override fun getMessageEnterTransitionContainer(): MessageEnterTransitionContainer =
        facade.messageEnterTransitionContainer
    /**
     * Returns the activity's message list. !! throws NullPointerException when it is null, and no
     * copy is made here, so additions and removals through it act on the list the activity
     * returned.
     */
    override fun getMessages(): ArrayList<MessageObject> = facade.messages!!
    /**
     * messagesByDays is a HashMap, and messagesByDaysSorted below is a SparseArray; both are keyed
     * by Int and passed from the activity with !!.
     */
    override fun getMessagesByDays(): HashMap<Int, ArrayList<MessageObject>> =
        facade.messagesByDays!!
    override fun getMessagesByDaysSorted(): SparseArray<ArrayList<MessageObject>> =
        facade.messagesByDaysSorted!!
    /**
     * Returns the activity's array of SparseArrays itself, so indexing into it and editing an
     * entry works on that data; !! rejects a null array.
     */
    override fun getMessagesDict(): Array<SparseArray<MessageObject>> = facade.messagesDict!!
    override fun getMessagesSearchAdapter(): MessagesSearchAdapter? = facade.messagesSearchAdapter
    override fun getMessagesSearchListView(): RecyclerListView? = facade.messagesSearchListView
    override fun getOpenAnimationEnded(): Boolean = facade.openAnimationEnded
    override fun getOpenAnimationStartTime(): Long = facade.openAnimationStartTime
    override fun getPaused(): Boolean = facade.paused
    override fun getPendingRequestsDelegate(): ChatActivityMemberRequestsDelegate? =
        facade.pendingRequestsDelegate
    override fun getPendingSendMessages(): ArrayList<MessageObject> = facade.pendingSendMessages!!
    override fun getPendingSendMessagesDict(): SparseArray<MessageObject> = facade.pendingSendMessagesDict!!
    /**
     * Both the array and its elements are nullable, so callers must check each slot as well as the
     * array.
     */
    override fun getPinnedMessageButton(): Array<out View?>? = facade.pinnedMessageButton
    override fun getPinnedMessageTextView(): Array<out SimpleTextView?>? = facade.pinnedMessageTextView
    override fun getPostponedScrollIsCanceled(): Boolean = facade.postponedScrollIsCanceled
    override fun getProgressView2(): View? = facade.progressView2
    override fun getRepliesMessagesDict(): SparseArray<ArrayList<MessageObject>> = facade.repliesMessagesDict!!
    override fun getReplyOriginalChat(): TLRPC.Chat? = facade.replyOriginalChat
    override fun getReplyOriginalMessageId(): Int = facade.replyOriginalMessageId
    override fun getReplyingQuoteGroup(): MessageObject.GroupedMessages? = facade.replyingQuoteGroup
    override fun getSavedMessagesTagHint(): HintView2? = facade.savedMessagesTagHint
    override fun getScrollToThreadMessage(): Boolean = facade.scrollToThreadMessage
    override fun getSearchItem(): ActionBarMenuItem? = facade.searchItem
    /**
     * The three selection getters share one shape, Array<SparseArray<MessageObject>>, and each
     * applies !! to the activity's field.
     */
    override fun getSelectedMessagesCanCopyIds(): Array<SparseArray<MessageObject>> =
        facade.selectedMessagesCanCopyIds!!
    override fun getSelectedMessagesCanStarIds(): Array<SparseArray<MessageObject>> =
        facade.selectedMessagesCanStarIds!!
    override fun getSelectedMessagesIds(): Array<SparseArray<MessageObject>> =
        facade.selectedMessagesIds!!
    override fun getSelectedObject(): MessageObject? = facade.selectedObject
    override fun getThemeDelegate(): ThemeDelegate = facade.themeDelegate
    override fun getThreadMessageObject(): MessageObject? = facade.threadMessageObject
    override fun getThreadMessageObjects(): ArrayList<MessageObject?>? =
        facade.threadMessageObjects
    override fun getTopicsTabs(): TopicsTabsView? = facade.topicsTabs
    override fun getVideoConversionTimeHint(): HintView2? = facade.videoConversionTimeHint
    /**
     * The activity's list of waiting ids, passed with !! and without copying.
     */
    override fun getWaitingForLoad(): ArrayList<Int> = facade.waitingForLoad!!
    override fun getAspectRatioFrameLayout(): AspectRatioFrameLayout? = facade.aspectRatioFrameLayout
    /**
     * The setters from here on mostly assign the activity property directly with no checks, and a
     * null value is stored as given.
     */
    override fun setAspectRatioFrameLayout(layout: AspectRatioFrameLayout?) {
        facade.aspectRatioFrameLayout = layout
    }
    override fun getBirthdayAssetsFetcher(): ProfileBirthdayEffect.BirthdayEffectFetcher? =
        facade.birthdayAssetsFetcher
    override fun setBirthdayAssetsFetcher(birthdayAssetsFetcher: ProfileBirthdayEffect.BirthdayEffectFetcher?) {
        facade.birthdayAssetsFetcher = birthdayAssetsFetcher
    }
    override fun getBotButtons(): MessageObject? = facade.botButtons
    override fun setBotButtons(messageObject: MessageObject?) {
        facade.botButtons = messageObject
    }
    override fun getBotReplyButtons(): MessageObject? = facade.botReplyButtons
    override fun setBotReplyButtons(messageObject: MessageObject?) {
        facade.botReplyButtons = messageObject
    }
    override fun getBotUser(): String? = facade.botUser
    override fun setBotUser(botUser: String?) {
        facade.botUser = botUser
    }
    override fun getBotsCount(): Int = facade.botsCount
    override fun setBotsCount(count: Int) {
        facade.botsCount = count
    }
    /**
     * The activity's BooleanArray, with no copy made here, so writing an element through it
     * changes the array the activity returned; !! throws when the array is null.
     */
    override fun getCacheEndReached(): BooleanArray = facade.cacheEndReached!!
    override fun setCanShowPagedownButton(show: Boolean) {
        facade.canShowPagedownButton = show
    }
    override fun getChangeBoundAnimator(): ValueAnimator? = facade.changeBoundAnimator
    override fun getChatInfo(): TLRPC.ChatFull? = facade.chatInfo
    override fun setChatInfo(chatInfo: TLRPC.ChatFull?) {
        facade.chatInfo = chatInfo
    }
    override fun getChatInviterId(): Long = facade.chatInviterId
    override fun setChatInviterId(inviterId: Long) {
        facade.chatInviterId = inviterId
    }
    override fun getChatMode(): Int = facade.chatMode
    override fun getChatWasReset(): Boolean = facade.chatWasReset
    override fun setChatWasReset(reset: Boolean) {
        facade.chatWasReset = reset
    }
    override fun setCheckTextureViewPosition(check: Boolean) {
        facade.checkTextureViewPosition = check
    }
    override fun getClearOnLoad(): Boolean = facade.clearOnLoad
    override fun setClearOnLoad(clear: Boolean) {
        facade.clearOnLoad = clear
    }
    override fun getClearOnLoadAndScrollMessageId(): Int = facade.clearOnLoadAndScrollMessageId
    override fun setClearOnLoadAndScrollMessageId(messageId: Int) {
        facade.clearOnLoadAndScrollMessageId = messageId
    }
    /**
     * Only a getter exists for clearOnLoadAndScrollOffset, while clearOnLoadAndScrollMessageId
     * above has both a getter and a setter.
     */
    override fun getClearOnLoadAndScrollOffset(): Int = facade.clearOnLoadAndScrollOffset
    override fun getClearOnLoadButIsNewTopic(): Boolean = facade.clearOnLoadButIsNewTopic
    override fun setClearOnLoadButIsNewTopic(newTopic: Boolean) {
        facade.clearOnLoadButIsNewTopic = newTopic
    }
    override fun getCloseChatDialog(): Dialog? = facade.closeChatDialog
    override fun setCloseChatDialog(dialog: Dialog?) {
        facade.closeChatDialog = dialog
    }
    /**
     * The activity's LongSparseArray of conversion messages, passed with !!.
     */
    override fun getConversionMessages(): LongSparseArray<MessageObject> = facade.conversionMessages!!
    override fun getCreateUnreadMessageAfterId(): Int = facade.createUnreadMessageAfterId
    override fun setCreateUnreadMessageAfterId(messageId: Int) {
        facade.createUnreadMessageAfterId = messageId
    }
    /**
     * Read-only here; the interface gives no way to set this loading flag through the adapter.
     */
    override fun getCreateUnreadMessageAfterIdLoading(): Boolean = facade.createUnreadMessageAfterIdLoading
    override fun getCurrentChat(): TLRPC.Chat? = facade.currentChat
    override fun setCurrentChat(currentChat: TLRPC.Chat?) {
        facade.currentChat = currentChat
    }
    override fun getCurrentPinnedMessageId(): Int = facade.currentPinnedMessageId
    override fun setCurrentPinnedMessageId(messageId: Int) {
        facade.currentPinnedMessageId = messageId
    }
    override fun getCurrentUser(): TLRPC.User? = facade.currentUser
    override fun setCurrentUser(currentUser: TLRPC.User?) {
        facade.currentUser = currentUser
    }
    override fun getDelayedReadRunnable(): Runnable? = facade.delayedReadRunnable
    override fun setDelayedReadRunnable(runnable: Runnable?) {
        facade.delayedReadRunnable = runnable
    }
    override fun getDrawLaterRoundProgressCell(): ChatMessageCell? = facade.drawLaterRoundProgressCell
    override fun getEditingMessageObject(): MessageObject? = facade.editingMessageObject
    /**
     * endReached and forwardEndReached further down are both BooleanArrays taken from the activity
     * with !!.
     */
    override fun getEndReached(): BooleanArray = facade.endReached!!
    override fun getFakePostponedScroll(): Boolean = facade.fakePostponedScroll
    override fun setFakePostponedScroll(fake: Boolean) {
        facade.fakePostponedScroll = fake
    }
    override fun getFilteredMessagesDict(): LongSparseArray<MessageObject>? = facade.filteredMessagesDict
    override fun getFirst(): Boolean = facade.first
    override fun setFirst(first: Boolean) {
        facade.first = first
    }
    override fun getFirstLoading(): Boolean = facade.firstLoading
    override fun setFirstLoading(loading: Boolean) {
        facade.firstLoading = loading
    }
    override fun getFirst_unread_id(): Int = facade.first_unread_id
    /**
     * Goes through the activity's setFirst_unread_id method instead of assigning a property,
     * unlike most setters here, so whatever that method does besides storing runs too.
     */
    override fun setFirst_unread_id(messageId: Int) {
        facade.setFirst_unread_id(messageId)
    }
    override fun getFlagSecure(): FlagSecureReason? = facade.flagSecure
    /**
     * Write-only through this adapter; no matching getter reads forceHistoryEmpty back.
     */
    override fun setForceHistoryEmpty(empty: Boolean) {
        facade.forceHistoryEmpty = empty
    }
    override fun setForceScrollToMessageBottom(force: Boolean) {
        facade.forceScrollToMessageBottom = force
    }
    override fun getForceScrollToTop(): Boolean = facade.forceScrollToTop
    override fun setForceScrollToTop(force: Boolean) {
        facade.forceScrollToTop = force
    }
    override fun getForwardEndReached(): BooleanArray = facade.forwardEndReached!!
    override fun getFoundWebPage(): TLRPC.WebPage? = facade.foundWebPage
    override fun setFoundWebPage(foundWebPage: TLRPC.WebPage?) {
        facade.foundWebPage = foundWebPage
    }
    override fun setGroupCall(groupCall: ChatObject.Call?) {
        facade.groupCall = groupCall
    }
    override fun getGroupedMessagesMap(): LongSparseArray<MessageObject.GroupedMessages> =
        facade.groupedMessagesMap!!
    /**
     * Another setter routed through an activity method instead of a property write.
     */
    override fun setHasAllMentionsLocal(hasAll: Boolean) {
        facade.setHasAllMentionsLocal(hasAll)
    }
    override fun setHasBotWebView(hasWebView: Boolean) {
        facade.hasBotWebView = hasWebView
    }
    override fun getHasBotsCommands(): Boolean = facade.hasBotsCommands
    override fun setHasBotsCommands(hasCommands: Boolean) {
        facade.hasBotsCommands = hasCommands
    }
    override fun getHashtagSearchSelectedIndex(): Int = facade.hashtagSearchSelectedIndex
    override fun setHashtagSearchSelectedIndex(index: Int) {
        facade.hashtagSearchSelectedIndex = index
    }
    override fun setHideForwardEndReached(hide: Boolean) {
        // Calls the activity's setHideForwardEndReached method, not a property assignment.
        facade.setHideForwardEndReached(hide)
    }
    /**
     * The highlighted message id is kept in the activity's highlightQuoteMessageId, and this
     * getter and its setter read and write that one property.
     */
    override fun getHighlightMessageId(): Int = facade.highlightQuoteMessageId
    override fun setHighlightMessageId(highlightMessageId: Int) {
        facade.highlightQuoteMessageId = highlightMessageId
    }
    override fun getHighlightPollOptionId(): ByteArray? = facade.highlightPollOptionId
    /**
     * Stores the ByteArray reference the caller passes, and null is accepted.
     */
    override fun setHighlightPollOptionId(highlightPollOptionId: ByteArray?) {
        facade.highlightPollOptionId = highlightPollOptionId
    }
    /**
     * Int? is used here, so null is a valid stored value, distinct from any id.
     */
    override fun getHighlightTaskId(): Int? = facade.highlightTaskId
    override fun setHighlightTaskId(highlightTaskId: Int?) {
        facade.highlightTaskId = highlightTaskId
    }
    override fun setPauseOnThemePreview(pause: Boolean) {
        facade.pauseOnThemePreview = pause
    }
    override fun isTopic(): Boolean = facade.isTopic
    override fun getJustCreatedTopic(): Boolean = facade.justCreatedTopic
    override fun getLastLoadIndex(): Int = facade.lastLoadIndex
    override fun setLastLoadIndex(index: Int) {
        facade.lastLoadIndex = index
    }
    override fun getLast_message_id(): Int = facade.last_message_id
    override fun setLast_message_id(messageId: Int) {
        // Like setFirst_unread_id, this calls an activity method instead of writing the property.
        facade.setLast_message_id(messageId)
    }
    override fun setLoadedPinnedMessagesCount(count: Int) {
        facade.loadedPinnedMessagesCount = count
    }
    override fun getLoading(): Boolean = facade.loading
    override fun setLoading(loading: Boolean) {
        facade.loading = loading
    }
    override fun setLoadingForward(loading: Boolean) {
        facade.loadingForward = loading
    }
    override fun getLoadingFromOldPosition(): Boolean = facade.loadingFromOldPosition
    override fun setLoadingFromOldPosition(loading: Boolean) {
        facade.loadingFromOldPosition = loading
    }
    /**
     * A SparseArray<Boolean> from the activity, passed with !!.
     */
    override fun getLoadingPinnedMessages(): SparseArray<Boolean> = facade.loadingPinnedMessages!!
    override fun getLoadingPinnedMessagesList(): Boolean = facade.loadingPinnedMessagesList
    override fun setLoadingPinnedMessagesList(loadingPinnedMessagesList: Boolean) {
        facade.loadingPinnedMessagesList = loadingPinnedMessagesList
    }
    override fun getLoadsCount(): Int = facade.loadsCount
    override fun setLoadsCount(count: Int) {
        facade.loadsCount = count
    }
    /**
     * maxDate, maxMessageId, minDate and minMessageId are IntArrays taken from the activity with
     * !!, and no copy is made here.
     */
    override fun getMaxDate(): IntArray = facade.maxDate!!
    override fun getMaxMessageId(): IntArray = facade.maxMessageId!!
    override fun setMaxPinnedMessageId(messageId: Int) {
        facade.maxPinnedMessageId = messageId
    }
    override fun getMergeDialogId(): Long = facade.mergeDialogId
    override fun setMergeDialogId(mergeDialogId: Long) {
        facade.mergeDialogId = mergeDialogId
    }
    override fun getMessagePreviewParams(): MessagePreviewParams? = facade.messagePreviewParams
    override fun getMinDate(): IntArray = facade.minDate!!
    override fun getMinMessageId(): IntArray = facade.minMessageId!!
    override fun getNeedAnimateToMessage(): MessageObject? = facade.needAnimateToMessage
    override fun setNeedAnimateToMessage(messageObject: MessageObject?) {
        facade.needAnimateToMessage = messageObject
    }
    override fun getNeedSelectFromMessageId(): Boolean = facade.needSelectFromMessageId
    override fun setNeedSelectFromMessageId(need: Boolean) {
        facade.needSelectFromMessageId = need
    }
    override fun getNewMentionsCount(): Int = facade.newMentionsCount
    override fun setNewMentionsCount(count: Int) {
        facade.newMentionsCount = count
    }
    override fun getNewUnreadMessageCount(): Int = facade.newUnreadMessageCount
    override fun setNewUnreadMessageCount(count: Int) {
        facade.newUnreadMessageCount = count
    }
    /**
     * Either value may be null, and the setter replaces the activity's runnable without running
     * the old one.
     */
    override fun getOnChatMessagesLoaded(): Runnable? = facade.onChatMessagesLoaded
    override fun setOnChatMessagesLoaded(runnable: Runnable?) {
        facade.onChatMessagesLoaded = runnable
    }
    override fun getPinnedEndReached(): Boolean = facade.pinnedEndReached
    override fun setPinnedEndReached(reached: Boolean) {
        facade.pinnedEndReached = reached
    }
    /**
     * Passed with !!, so a null pinnedMessageIds throws NullPointerException here.
     */
    override fun getPinnedMessageIds(): ArrayList<Int> = facade.pinnedMessageIds!!
    /** Puts [ids] in the facade's list (null: empties it); the facade keeps its own list. */
    override fun setPinnedMessageIds(ids: ArrayList<Int>?) {
        // The list is cleared before addAll. Passing the list returned by getPinnedMessageIds() as
        // ids therefore empties it first and leaves it empty, so callers must hand in a separate
        // list to keep the entries.
        facade.pinnedMessageIds.clear()
        ids?.let { facade.pinnedMessageIds.addAll(it) }
    }
    /**
     * Unlike getPinnedMessageIds, no !! is applied to this map.
     */
    override fun getPinnedMessageObjects(): HashMap<Int, MessageObject> = facade.pinnedMessageObjects
    /** Puts [value]'s entries in the facade's map (null: empties it). */
    override fun setPinnedMessageObjects(value: HashMap<Int, MessageObject>?) {
        // The map is cleared before putAll. Passing the map returned by getPinnedMessageObjects()
        // therefore ends with an empty map, so callers must pass a separate map.
        facade.pinnedMessageObjects.clear()
        value?.let { facade.pinnedMessageObjects.putAll(it) }
    }
    override fun getPollVotesMentionCount(): Int = facade.pollVotesMentionCount
    override fun setPollVotesMentionCount(count: Int) {
        facade.pollVotesMentionCount = count
    }
    /**
     * A LongSparseArray of message lists, passed from the activity with !!.
     */
    override fun getPolls(): LongSparseArray<ArrayList<MessageObject>> = facade.polls!!
    override fun getPostponedScrollMessageId(): Int = facade.postponedScrollMessageId
    override fun setPostponedScrollMessageId(messageId: Int) {
        facade.postponedScrollMessageId = messageId
    }
    override fun getPostponedScrollMinMessageId(): Int = facade.postponedScrollMinMessageId
    override fun getPostponedScrollToLastMessageQueryIndex(): Int = facade.postponedScrollToLastMessageQueryIndex
    override fun setPostponedScrollToLastMessageQueryIndex(index: Int) {
        facade.postponedScrollToLastMessageQueryIndex = index
    }
    override fun getPrevSetUnreadCount(): Int = facade.prevSetUnreadCount
    override fun setPrevSetUnreadCount(count: Int) {
        facade.prevSetUnreadCount = count
    }
    override fun getProfileChannelMessageFetcher(): ProfileChannelCell.ChannelMessageFetcher? =
        facade.profileChannelMessageFetcher
    override fun setProfileChannelMessageFetcher(
        profileChannelMessageFetcher: ProfileChannelCell.ChannelMessageFetcher?,
    ) {
        facade.profileChannelMessageFetcher = profileChannelMessageFetcher
    }
    override fun getProgressDialog(): AlertDialog? = facade.progressDialog
    override fun getReactionsMentionCount(): Int = facade.reactionsMentionCount
    override fun setReactionsMentionCount(count: Int) {
        facade.reactionsMentionCount = count
    }
    override fun getReplyMaxReadId(): Int = facade.replyMaxReadId
    override fun setReplyMessageHeaderObject(messageObject: MessageObject?) {
        facade.replyMessageHeaderObject = messageObject
    }
    override fun getReplyingMessageObject(): MessageObject? = facade.replyingMessageObject
    override fun setReplyingMessageObject(messageObject: MessageObject?) {
        facade.replyingMessageObject = messageObject
    }
    /**
     * Read-only here; the reply quote is not set through this adapter.
     */
    override fun getReplyingQuote(): ChatActivity.ReplyQuote? = facade.replyingQuote
    override fun getReversed(): Boolean = facade.reversed
    override fun getSavedChatsGap(): ActionBarMenuItem.Item? = facade.savedChatsGap
    override fun getSavedChatsItem(): ActionBarMenuItem.Item? = facade.savedChatsItem
    override fun getScheduleNowDialog(): AlertDialog? = facade.scheduleNowDialog
    override fun setScheduleNowDialog(dialog: AlertDialog?) {
        facade.scheduleNowDialog = dialog
    }
    override fun setScheduledMessagesCount(count: Int) {
        facade.scheduledMessagesCount = count
    }
    override fun getScrollToMessage(): MessageObject? = facade.scrollToMessage
    override fun setScrollToMessage(messageObject: MessageObject?) {
        facade.scrollToMessage = messageObject
    }
    override fun getScrollToMessagePosition(): Int = facade.scrollToMessagePosition
    override fun setScrollToMessagePosition(pos: Int) {
        facade.scrollToMessagePosition = pos
    }
    /**
     * Write-only here, while scrollToPositionOnRecreate just below has both a getter and a setter.
     */
    override fun setScrollToOffsetOnRecreate(offset: Int) {
        facade.scrollToOffsetOnRecreate = offset
    }
    override fun getScrollToPositionOnRecreate(): Int = facade.scrollToPositionOnRecreate
    override fun setScrollToPositionOnRecreate(position: Int) {
        facade.scrollToPositionOnRecreate = position
    }
    override fun getScrollToTopOnResume(): Boolean = facade.scrollToTopOnResume
    override fun setScrollToTopOnResume(scroll: Boolean) {
        facade.scrollToTopOnResume = scroll
    }
    override fun getScrollToTopUnReadOnResume(): Boolean = facade.scrollToTopUnReadOnResume
    override fun setScrollToTopUnReadOnResume(scroll: Boolean) {
        facade.scrollToTopUnReadOnResume = scroll
    }
    /**
     * The searching getters read the activity's current search state, and none of them have
     * setters here.
     */
    override fun getSearchingFiltered(): Boolean = facade.searchingFiltered
    override fun getSearchingHashtag(): String? = facade.searchingHashtag
    override fun getSearchingQuery(): String? = facade.searchingQuery
    override fun getSearchingReaction(): ReactionsLayoutInBubble.VisibleReaction? = facade.searchingReaction
    override fun getSentBotStart(): Boolean = facade.sentBotStart
    override fun setSentBotStart(sent: Boolean) {
        facade.sentBotStart = sent
    }
    override fun getShowAudioCallAsIcon(): Boolean = facade.showAudioCallAsIcon
    override fun setShowAudioCallAsIcon(show: Boolean) {
        facade.showAudioCallAsIcon = show
    }
    override fun setShowCloseChatDialogLater(show: Boolean) {
        facade.showCloseChatDialogLater = show
    }
    override fun getShowScrollToMessageError(): Boolean = facade.showScrollToMessageError
    override fun setShowScrollToMessageError(show: Boolean) {
        // Uses the activity's setShowScrollToMessageError method instead of a property write.
        facade.setShowScrollToMessageError(show)
    }
    override fun getSideControlsButtonsLayout(): ChatActivitySideControlsButtonsLayout? =
        facade.sideControlsButtonsLayout
    /**
     * Read-only, unlike startLoadFromMessageId and its offset below, which can also be set.
     */
    override fun getStartLoadFromDate(): Int = facade.startLoadFromDate
    override fun getStartLoadFromMessageId(): Int = facade.startLoadFromMessageId
    override fun setStartLoadFromMessageId(messageId: Int) {
        facade.startLoadFromMessageId = messageId
    }
    override fun getStartLoadFromMessageOffset(): Int = facade.startLoadFromMessageOffset
    override fun setStartLoadFromMessageOffset(offset: Int) {
        facade.startLoadFromMessageOffset = offset
    }
    override fun getStartReplyTo(): Int = facade.startReplyTo
    override fun setStartReplyTo(messageId: Int) {
        facade.startReplyTo = messageId
    }
    override fun getThreadMaxInboxReadId(): Int = facade.threadMaxInboxReadId
    override fun setThreadMaxInboxReadId(messageId: Int) {
        facade.threadMaxInboxReadId = messageId
    }
    override fun getThreadMaxOutboxReadId(): Int = facade.threadMaxOutboxReadId
    override fun setThreadMaxOutboxReadId(messageId: Int) {
        facade.threadMaxOutboxReadId = messageId
    }
    override fun getThreadMessageAdded(): Boolean = facade.threadMessageAdded
    override fun setThreadMessageAdded(added: Boolean) {
        // Calls the activity's setThreadMessageAdded method, not a property assignment.
        facade.setThreadMessageAdded(added)
    }
    /**
     * Returns the activity's threadMessageId property, which is separate from the threadId that
     * getThreadId reads.
     */
    override fun getThreadMessageId(): Long = facade.threadMessageId
    override fun getThreadUnreadMessagesCount(): Int = facade.threadUnreadMessagesCount
    override fun setThreadUnreadMessagesCount(count: Int) {
        facade.threadUnreadMessagesCount = count
    }
    override fun getTotalPinnedMessagesCount(): Int = facade.totalPinnedMessagesCount
    override fun setTotalPinnedMessagesCount(count: Int) {
        facade.totalPinnedMessagesCount = count
    }
    override fun getTransitionAnimationIndex(): Int = facade.transitionAnimationIndex
    override fun setTransitionAnimationIndex(index: Int) {
        facade.transitionAnimationIndex = index
    }
    override fun getUndoView(): UndoView? = facade.undoView
    override fun getUnreadMessageObject(): MessageObject? = facade.unreadMessageObject
    override fun setUnreadMessageObject(messageObject: MessageObject?) {
        facade.unreadMessageObject = messageObject
    }
    override fun getUpdateStreamingTopic(): Runnable? = facade.updateStreamingTopic
    override fun setUpdateStreamingTopic(runnable: Runnable?) {
        facade.updateStreamingTopic = runnable
    }
    override fun getUserBlocked(): Boolean = facade.userBlocked
    override fun setUserBlocked(blocked: Boolean) {
        facade.userBlocked = blocked
    }
    override fun getUserInfo(): TLRPC.UserFull? = facade.userInfo
    override fun setUserInfo(userInfo: TLRPC.UserFull?) {
        facade.userInfo = userInfo
    }
    override fun getVideoPlayerContainer(): FrameLayout? = facade.videoPlayerContainer
    override fun setVideoPlayerContainer(layout: FrameLayout?) {
        facade.videoPlayerContainer = layout
    }
    override fun getVideoTextureView(): TextureView? = facade.videoTextureView
    /**
     * Stores the given view on the activity, null included.
     */
    override fun setVideoTextureView(view: TextureView?) {
        facade.videoTextureView = view
    }
    override fun setWaitingForGetDifference(waiting: Boolean) {
        facade.waitingForGetDifference = waiting
    }
    /**
     * The activity's SparseArray of waiting reply lists, passed with !!.
     */
    override fun getWaitingForReplies(): SparseArray<ArrayList<MessageObject>> = facade.waitingForReplies!!
    override fun getWaitingForReplyMessageLoad(): Boolean = facade.waitingForReplyMessageLoad
    override fun setWaitingForReplyMessageLoad(waiting: Boolean) {
        facade.waitingForReplyMessageLoad = waiting
    }
    /**
     * The waiting flag is read and written directly on the activity, with no side effects here.
     */
    override fun getWaitingForSendingMessageLoad(): Boolean = facade.waitingForSendingMessageLoad
    override fun setWaitingForSendingMessageLoad(waiting: Boolean) {
        facade.waitingForSendingMessageLoad = waiting
    }
}
