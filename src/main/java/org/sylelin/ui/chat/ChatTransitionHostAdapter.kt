/*
 * Fulfils ChatTransitionHost over one ChatActivity by reading and writing that activity's members
 * directly, and holds no state beyond the facade reference. Most getters return the facade's
 * member as it is, and most setters assign it without checks. The exceptions are few. getMessages
 * and getFragmentTransitionRunnable report a null to NullCheckReporter before returning it.
 * showInfoHint drops a call with a null message. openAttachBotLayout chains two calls, and
 * setTransitionToChatProgress also invalidates views. Members taking a ChatActivity argument
 * ignore the facade and act on the activity passed in, and the three constant getters return
 * literals.
 */
package org.sylelin.ui.chat

import android.animation.AnimatorSet
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.FrameLayout

import java.util.ArrayList

import org.sylelin.messenger.FlagSecureReason
import org.sylelin.messenger.MediaDataController
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.NotificationCenter
import org.sylelin.messenger.UserConfig
import org.sylelin.messenger.browser.Browser
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.INavigationLayout
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.AnimatedTextView
import org.sylelin.ui.Components.Bulletin
import org.sylelin.ui.Components.ChatActivityEnterView
import org.sylelin.ui.Components.ChatActivityTopPanelLayout
import org.sylelin.ui.Components.ChatAvatarContainer
import org.sylelin.ui.Components.ChatThemeBottomSheet
import org.sylelin.ui.Components.FragmentContextView
import org.sylelin.ui.Components.HintView2
import org.sylelin.ui.Components.UndoView
import org.sylelin.ui.Components.chat.layouts.ChatActivityChannelButtonsLayout
import org.sylelin.ui.Components.chat.layouts.ChatActivitySideControlsButtonsLayout
import org.sylelin.ui.Delegates.ChatActivityMemberRequestsDelegate
import org.sylelin.ui.NullCheckReporter

/**
 * Реализация [ChatTransitionHost], делегирующая вызовы в [ChatActivity].
 */
class ChatTransitionHostAdapter(private val facade: ChatActivity) : ChatTransitionHost {
    /**
     * Returns the very instance given to the constructor, giving callers a way to reach members
     * the interface does not list.
     */
    override fun getChatActivity(): ChatActivity = facade

    override fun getCurrentAccount(): Int = facade.currentAccount

    override fun getFragmentView(): View? = facade.fragmentView

    override fun setFragmentBeginToShow(beginToShow: Boolean) {
        facade.fragmentBeginToShow = beginToShow
    }

    override fun getActionBar(): ActionBar? = facade.actionBar

    override fun getContext(): Context? = facade.context

    override fun getParentLayout(): INavigationLayout? = facade.parentLayout

    override fun getMessagesController(): MessagesController = facade.messagesController

    override fun getMediaDataController(): MediaDataController = facade.mediaDataController

    override fun getUserConfig(): UserConfig = facade.userConfig

    override fun getNotificationCenter(): NotificationCenter = facade.notificationCenter

    /**
     * Returns whatever the activity's presentFragment reports; the adapter adds no handling of a
     * false result.
     */
    override fun presentFragment(fragment: BaseFragment): Boolean = facade.presentFragment(fragment)

    /**
     * Both showDialog overloads pass straight through and return the activity's result, which may
     * be null.
     */
    override fun showDialog(dialog: Dialog): Dialog?  = facade.showDialog(dialog)

    override fun showDialog(dialog: Dialog, onDismissListener: DialogInterface.OnDismissListener?): Dialog?  = facade.showDialog(dialog, onDismissListener)

    /**
     * Reads dialogId, while getDialog_id below reads dialog_id, so code that mixes the two relies
     * on the activity keeping them equal.
     */
    override fun getDialogId(): Long =  facade.dialogId

    override fun getTopicId(): Long = facade.topicId

    override fun isReport(): Boolean = facade.isReport

    override fun isMessagesSearchListVisible(): Boolean = facade.isMessagesSearchListVisible

    override fun getChatMode(): Int = facade.chatMode

    override fun getDialog_id(): Long = facade.dialog_id

    override fun getThreadMessageId(): Long = facade.threadMessageId

    override fun getFirstLoading(): Boolean = facade.firstLoading

    override fun getFirstOpen(): Boolean = facade.firstOpen

    override fun setFirstOpen(firstOpen: Boolean) {
        facade.firstOpen = firstOpen
    }

    /**
     * Reads the facade's flag; needRemovePreviousSameChatActivity(activity) further down reads the
     * same member of whichever activity it is given.
     */
    override fun getNeedRemovePreviousSameChatActivity(): Boolean = facade.needRemovePreviousSameChatActivity

    override fun getThreadMessageObject(): MessageObject? = facade.threadMessageObject

    override fun getMessages(): ArrayList<*>? {
        // Reads messages once into a local, so the null check and the return see the same value.
        val messages = facade.messages
        if (messages != null) return messages
        // After the report, null is still returned rather than an empty list, so callers must
        // handle it.
        NullCheckReporter.report("messages is null")
        return null
    }

    override fun getFragmentOpened(): Boolean = facade.fragmentOpened

    override fun setFragmentOpened(fragmentOpened: Boolean) {
        facade.fragmentOpened = fragmentOpened
    }

    override fun setOpenAnimationEnded(openAnimationEnded: Boolean) {
        facade.openAnimationEnded = openAnimationEnded
    }

    override fun isFullyVisible(): Boolean = facade.isFullyVisible

    override fun setFullyVisible(fullyVisible: Boolean) {
        // A plain assignment; the adapter triggers no redraw or callback.
        facade.isFullyVisible =fullyVisible

    }

    override fun isTopic(): Boolean = facade.isTopic

    override fun getReversed(): Boolean = facade.reversed

    override fun getChatListViewPaddingTop(): Float = facade.chatListViewPaddingTop

    override fun getAvatarContainer(): ChatAvatarContainer? = facade.avatarContainer

    /**
     * Reads fromPullingDownTransition; the setter below writes toPullingDownTransition, which is a
     * separate member.
     */
    override fun getFromPullingDownTransition(): Boolean = facade.fromPullingDownTransition

    override fun setToPullingDownTransition(toPullingDownTransition: Boolean) {
        facade.toPullingDownTransition = toPullingDownTransition
    }

    /**
     * Reads switchFromTopics, while setSwitchingFromTopics writes switchingFromTopics; they are
     * separate members of the activity.
     */
    override fun getSwitchFromTopics(): Boolean = facade.switchFromTopics

    override fun setSwitchingFromTopics(switchingFromTopics: Boolean) {
        facade.switchingFromTopics = switchingFromTopics
    }

    override fun setSwitchingFromTopicsProgress(switchingFromTopicsProgress: Float) {
        facade.switchingFromTopicsProgress = switchingFromTopicsProgress
    }

    override fun getFragmentTransition(): AnimatorSet? = facade.fragmentTransition

    override fun setFragmentTransition(animatorSet: AnimatorSet?) {
        // Null is accepted, so a transition can clear the stored AnimatorSet. Nothing here cancels
        // the old set before it is replaced.
        facade.fragmentTransition = animatorSet
    }

    override fun setWasManualScroll(wasManualScroll: Boolean) {
        // Unlike most setters here, this calls a method on the activity instead of assigning a
        // property.
        facade.setWasManualScroll(wasManualScroll)
    }

    override fun getLastCallCheckFromServer(): Boolean = facade.lastCallCheckFromServer

    override fun getTransitionAnimationIndex(): Int = facade.transitionAnimationIndex

    override fun setTransitionAnimationIndex(index: Int) {
        facade.transitionAnimationIndex = index
    }

    /**
     * The global index is only read; the interface offers no setter for it.
     */
    override fun getTransitionAnimationGlobalIndex(): Int = facade.transitionAnimationGlobalIndex

    override fun getFixedKeyboardHeight(): Int = facade.fixedKeyboardHeight

    override fun setFixedKeyboardHeight(fixedKeyboardHeight: Int) {
        facade.fixedKeyboardHeight = fixedKeyboardHeight
    }

    override fun getCancelFixedPositionRunnable(): Runnable? = facade.cancelFixedPositionRunnable

    override fun setCancelFixedPositionRunnable(cancelFixedPositionRunnable: Runnable?) {
        // Null is accepted, which lets a caller clear the pending runnable. The adapter neither
        // cancels nor runs the one it replaces.
        facade.cancelFixedPositionRunnable = cancelFixedPositionRunnable
    }

    override fun getKeyboardWasVisible(): Boolean = facade.keyboardWasVisible

    override fun setKeyboardWasVisible(keyboardWasVisible: Boolean) {
        facade.keyboardWasVisible = keyboardWasVisible
    }

    override fun getGroupEmojiPackHint(): HintView2? = facade.groupEmojiPackHint

    override fun setGroupEmojiPackHint(groupEmojiPackHint: HintView2?) {
        facade.groupEmojiPackHint = groupEmojiPackHint
    }

    override fun getSavedMessagesHint(): HintView2? = facade.savedMessagesHint

    override fun getSavedMessagesSearchHint(): HintView2? = facade.savedMessagesSearchHint

    override fun getVideoConversionTimeHintY(): Float = facade.videoConversionTimeHintY

    override fun setVideoConversionTimeHintY(y: Float) {
        facade.videoConversionTimeHintY = y
    }

    override fun getCloseChatDialog(): Dialog? = facade.closeChatDialog

    override fun getShowCloseChatDialogLater(): Boolean = facade.showCloseChatDialogLater

    override fun getPinBulletin(): Bulletin? = facade.pinBulletin

    override fun getShowPinBulletin(): Boolean = facade.showPinBulletin

    override fun setShowPinBulletin(showPinBulletin: Boolean) {
        facade.showPinBulletin = showPinBulletin
    }

    override fun getProgressDialogCurrent(): Browser.Progress? = facade.progressDialogCurrent

    override fun setProgressDialogCurrent(progressDialogCurrent: Browser.Progress?) {
        // Null is accepted, so the current progress can be cleared through the interface.
        facade.progressDialogCurrent = progressDialogCurrent
    }

    override fun getFlagSecure(): FlagSecureReason? = facade.flagSecure

    override fun getPendingRequestsDelegate(): ChatActivityMemberRequestsDelegate? = facade.pendingRequestsDelegate

    override fun getSearchLastCount(): Int = facade.searchLastCount

    /**
     * Search counters are stored as given; no range check ties searchLastIndex to searchLastCount
     * here.
     */
    override fun setSearchLastCount(searchLastCount: Int) {
        facade.searchLastCount = searchLastCount
    }

    override fun getSearchLastIndex(): Int = facade.searchLastIndex

    override fun setSearchLastIndex(searchLastIndex: Int) {
        facade.searchLastIndex = searchLastIndex
    }

    override fun getSearchingFiltered(): Boolean = facade.searchingFiltered

    override fun getSearchCountText(): AnimatedTextView? = facade.searchCountText

    override fun getSearchExpandList(): AnimatedTextView? = facade.searchExpandList

    override fun getChatListView(): ChatListRecyclerView? = facade.chatListView

    override fun getContentView(): ChatActivityFragmentView? = facade.contentView

    override fun getChatActivityEnterView(): ChatActivityEnterView? = facade.chatActivityEnterView

    override fun getCurrentChat(): TLRPC.Chat? = facade.currentChat

    override fun getCurrentUser(): TLRPC.User? = facade.currentUser

    override fun getUserInfo(): TLRPC.UserFull?  = facade.userInfo

    override fun getBottomChannelButtonsLayout(): ChatActivityChannelButtonsLayout? = facade.bottomChannelButtonsLayout

    override fun getSideControlsButtonsLayout(): ChatActivitySideControlsButtonsLayout? = facade.sideControlsButtonsLayout

    override fun getTopUndoView(): UndoView? = facade.topUndoView

    override fun getAttachMenuBotToOpen(): String = facade.attachMenuBotToOpen

    override fun setAttachMenuBotToOpen(attachMenuBotToOpen: String) {
        facade.attachMenuBotToOpen = attachMenuBotToOpen
    }

    override fun getBackToPreviousFragment(): ChatActivity? = facade.backToPreviousFragment

    /**
     * Accepts only a non-null activity, so this adapter can set the reference but never clear it.
     */
    override fun setBackToPreviousFragment(backToPreviousFragment: ChatActivity) {
        facade.backToPreviousFragment = backToPreviousFragment
    }

    override fun getBottomOverlay(): FrameLayout? = facade.bottomOverlay

    override fun getChatThemeBottomSheet(): ChatThemeBottomSheet? = facade.chatThemeBottomSheet

    override fun setChatThemeBottomSheet(chatThemeBottomSheet: ChatThemeBottomSheet?) {
        // Also accepts null; the adapter does not dismiss a sheet it replaces.
        facade.chatThemeBottomSheet = chatThemeBottomSheet
    }

    override fun getFragmentContextView(): FragmentContextView? = facade.fragmentContextView

    override fun getThemeDelegate(): ThemeDelegate? = facade.themeDelegate

    override fun getParentThemeDelegate(): ThemeDelegate? = facade.parentThemeDelegate

    override fun updateMessagesVisiblePart(canRemoveUnreadFloatingDate: Boolean) {
        facade.updateMessagesVisiblePart(canRemoveUnreadFloatingDate)
    }

    override fun checkShowBlur(forPlayer: Boolean) {
        facade.checkShowBlur(forPlayer)
    }

    override fun hideUndoViews() {
        facade.hideUndoViews() }

    override fun checkGroupCallJoin(hintOnly: Boolean) {
        facade.checkGroupCallJoin(hintOnly)
    }

    override fun checkTopUndoView() {
        facade.checkTopUndoView()
    }

    override fun showScheduledOrNoSoundHint() {
        facade.showScheduledOrNoSoundHint()
    }

    override fun showVoiceHint(hide: Boolean, videoMessage: Boolean) {
        facade.showVoiceHint(hide, videoMessage)
    }

    override fun showInfoHint(messageObject: MessageObject?, progressSoundPath: CharSequence?, infoHintIconId: Int) {
        // A null message is not forwarded: the hint is skipped and the null is handed to
        // NullCheckReporter instead. As a result, the activity's showInfoHint receives only
        // non-null messages from here.
        if(messageObject != null) facade.showInfoHint(messageObject, progressSoundPath, infoHintIconId)
        else NullCheckReporter.report("messageObject is null")
    }

    override fun openAttachBotLayout(botId: Long, command: String?, fromStart: Boolean) {
        // Opens the attach menu before touching chatAttachAlert, which is read only after that
        // call returns.
        facade.openAttachMenu()
        // The ?. call skips showBotLayout with no report when chatAttachAlert is still null, and
        // the fourth argument is always false from here. For example, openAttachBotLayout(42,
        // null, true) becomes showBotLayout(42, null, true, false).
        facade.chatAttachAlert?.showBotLayout(botId, command, fromStart, false)
    }

    override fun updateChatListViewTopPadding() {
        facade.updateChatListViewTopPadding()
    }

    /**
     * convertingToast and convertingToastShown are separate members, and only the second has a
     * setter here.
     */
    override fun getConvertingToast(): Boolean = facade.convertingToast

    override fun getConvertingToastShown(): Boolean = facade.convertingToastShown

    override fun setConvertingToastShown(convertingToastShown: Boolean) {
        facade.convertingToastShown = convertingToastShown
    }

    override fun getOpenAnimationStartTime(): Long = facade.openAnimationStartTime

    override fun setOpenAnimationStartTime(openAnimationStartTime: Long) {
        facade.openAnimationStartTime = openAnimationStartTime
    }

    override fun getVideoConversionTimeHint(): HintView2? = facade.videoConversionTimeHint

    override fun setVideoConversionTimeHint(videoConversionTimeHint: HintView2?) {
        // Accepts null; the adapter neither hides nor detaches the hint it replaces.
        facade.videoConversionTimeHint = videoConversionTimeHint
    }

    override fun setPullingBottomOffset(progressDiff: Float) {
        // The value named progressDiff is stored as is, with no offset or scaling applied.
        facade.pullingBottomOffset = progressDiff
    }

    override fun getFragmentTransitionRunnable(): Runnable? {
        // Same read, check and report pattern as getMessages: null is reported and then returned.
        val fragmentTransitionRunnable = facade.fragmentTransitionRunnable
        if (fragmentTransitionRunnable != null) return fragmentTransitionRunnable
        NullCheckReporter.report("fragmentTransitionRunnable is null")
        return null
    }

    override fun getAttachMenuBotStartCommand(): String? = facade.attachMenuBotStartCommand

    /**
     * This member and those after it through setTransitionToChatProgress read or write the
     * ChatActivity passed in, not the facade, so they work on any chat screen the caller holds.
     */
    override fun needRemovePreviousSameChatActivity(activity: ChatActivity): Boolean = activity.needRemovePreviousSameChatActivity

    override fun dialog_id(activity: ChatActivity): Long = activity.dialog_id

    override fun threadMessageId(activity: ChatActivity): Long = activity.threadMessageId

    override fun chatActivityEnterView(activity: ChatActivity): ChatActivityEnterView? = activity.chatActivityEnterView

    override fun topPanelLayout(activity: ChatActivity): ChatActivityTopPanelLayout? = activity.topPanelLayout

    override fun bottomOverlay(activity: ChatActivity): FrameLayout? = activity.bottomOverlay

    override fun setTransitionToChatActivity(from: ChatActivity, to: ChatActivity?) {
        // Passing null for to clears the target activity stored on from.
        from.pullingDownAnimateToActivity = to
    }

    override fun setTransitionToChatProgress(from: ChatActivity, progress: Float) {
        // The progress is written before the invalidations, so the redraw they request sees the
        // new value. A null fragmentView or chatListView is skipped by ?. without error.
        from.pullingDownAnimateProgress = progress
        from.fragmentView?.invalidate()
        from.chatListView?.invalidate()
    }

    /**
     * Returns the literal 1 without consulting ChatActivity.
     */
    override fun getMODE_SCHEDULED(): Int = 1

    /**
     * Likewise returns the literal 7, independent of the facade.
     */
    override fun getMODE_SEARCH(): Int = 7

    /**
     * Always false for this adapter, whatever the facade's state.
     */
    override fun getPULL_DOWN_BACK_FRAGMENT(): Boolean = false
}
