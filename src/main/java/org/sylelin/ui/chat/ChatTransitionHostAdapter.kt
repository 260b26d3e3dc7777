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
     * Returns the same instance that every other member delegates to.
     */
    override fun getChatActivity(): ChatActivity = facade

    override fun getCurrentAccount(): Int = facade.currentAccount

    override fun getFragmentView(): View? = facade.fragmentView

    override fun setFragmentBeginToShow(beginToShow: Boolean) {
        facade.fragmentBeginToShow = beginToShow
    }

    override fun getActionBar(): ActionBar = facade.actionBar

    override fun getContext(): Context = facade.getContext()

    override fun getParentLayout(): INavigationLayout? = facade.getParentLayout()

    override fun getMessagesController(): MessagesController = facade.getMessagesController()

    override fun getMediaDataController(): MediaDataController = facade.getMediaDataController()

    override fun getUserConfig(): UserConfig = facade.getUserConfig()

    override fun getNotificationCenter(): NotificationCenter = facade.getNotificationCenter()

    override fun presentFragment(fragment: BaseFragment): Boolean = facade.presentFragment(fragment)

    override fun showDialog(dialog: Dialog): Dialog?  = facade.showDialog(dialog)

    override fun showDialog(dialog: Dialog, onDismissListener: DialogInterface.OnDismissListener?): Dialog?  = facade.showDialog(dialog, onDismissListener)

    override fun getDialogId(): Long =  facade.getDialogId()

    override fun getTopicId(): Long = facade.getTopicId()

    override fun isReport(): Boolean = facade.isReport()

    override fun isMessagesSearchListVisible(): Boolean = facade.isMessagesSearchListVisible()

    override fun getChatMode(): Int = facade.getChatMode()

    override fun getDialog_id(): Long = facade.dialog_id

    override fun getThreadMessageId(): Long = facade.getThreadMessageId()

    override fun getFirstLoading(): Boolean = facade.getFirstLoading()

    override fun getFirstOpen(): Boolean = facade.getFirstOpen()

    override fun setFirstOpen(firstOpen: Boolean) {
        facade.setFirstOpen(firstOpen)
    }

    override fun getNeedRemovePreviousSameChatActivity(): Boolean = facade.getNeedRemovePreviousSameChatActivity()

    override fun getThreadMessageObject(): MessageObject? = facade.getThreadMessageObject()

    /**
     * A null list is still returned to the caller, but it is reported first so unexpected nulls
     * show up without a crash.
     */
    override fun getMessages(): ArrayList<*>? {
        val messages = facade.messages
        if (messages != null) return messages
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
        // Writes straight into the ChatActivity field; nothing here sends a visibility callback.
        facade.isFullyVisible =fullyVisible

    }

    override fun isTopic(): Boolean = facade.isTopic

    override fun getReversed(): Boolean = facade.reversed

    override fun getChatListViewPaddingTop(): Float = facade.chatListViewPaddingTop

    override fun getAvatarContainer(): ChatAvatarContainer? = facade.avatarContainer

    override fun getFromPullingDownTransition(): Boolean = facade.getFromPullingDownTransition()

    override fun setToPullingDownTransition(toPullingDownTransition: Boolean) {
        facade.setToPullingDownTransition(toPullingDownTransition)
    }

    override fun getSwitchFromTopics(): Boolean = facade.switchFromTopics

    override fun setSwitchingFromTopics(switchingFromTopics: Boolean) {
        facade.setSwitchingFromTopics(switchingFromTopics)
    }

    override fun setSwitchingFromTopicsProgress(switchingFromTopicsProgress: Float) {
        facade.setSwitchingFromTopicsProgress(switchingFromTopicsProgress)
    }

    override fun getFragmentTransition(): AnimatorSet? = facade.getFragmentTransition()

    override fun setFragmentTransition(animatorSet: AnimatorSet?) {
        facade.setFragmentTransition(animatorSet)
    }

    override fun setWasManualScroll(wasManualScroll: Boolean) {
        facade.setWasManualScroll(wasManualScroll)
    }

    override fun getLastCallCheckFromServer(): Boolean = facade.getLastCallCheckFromServer()

    override fun getTransitionAnimationIndex(): Int = facade.getTransitionAnimationIndex()

    override fun setTransitionAnimationIndex(index: Int) {
        facade.setTransitionAnimationIndex(index)
    }

    override fun getTransitionAnimationGlobalIndex(): Int = facade.getTransitionAnimationGlobalIndex()

    override fun getFixedKeyboardHeight(): Int = facade.getFixedKeyboardHeight()

    override fun setFixedKeyboardHeight(fixedKeyboardHeight: Int) {
        facade.setFixedKeyboardHeight(fixedKeyboardHeight)
    }

    override fun getCancelFixedPositionRunnable(): Runnable? = facade.getCancelFixedPositionRunnable()

    override fun setCancelFixedPositionRunnable(cancelFixedPositionRunnable: Runnable?) {
        facade.setCancelFixedPositionRunnable(cancelFixedPositionRunnable)
    }

    override fun getKeyboardWasVisible(): Boolean = facade.getKeyboardWasVisible()

    override fun setKeyboardWasVisible(keyboardWasVisible: Boolean) {
        facade.setKeyboardWasVisible(keyboardWasVisible)
    }

    override fun getGroupEmojiPackHint(): HintView2? = facade.getGroupEmojiPackHint()

    override fun setGroupEmojiPackHint(groupEmojiPackHint: HintView2?) {
        facade.setGroupEmojiPackHint(groupEmojiPackHint)
    }

    override fun getSavedMessagesHint(): HintView2? = facade.getSavedMessagesHint()

    override fun getSavedMessagesSearchHint(): HintView2? = facade.getSavedMessagesSearchHint()

    override fun getVideoConversionTimeHintY(): Float = facade.getVideoConversionTimeHintY()

    override fun setVideoConversionTimeHintY(y: Float) {
        facade.setVideoConversionTimeHintY(y)
    }

    override fun getCloseChatDialog(): Dialog? = facade.getCloseChatDialog()

    override fun getShowCloseChatDialogLater(): Boolean = facade.getShowCloseChatDialogLater()

    override fun getPinBulletin(): Bulletin? = facade.getPinBulletin()

    override fun getShowPinBulletin(): Boolean = facade.getShowPinBulletin()

    override fun setShowPinBulletin(showPinBulletin: Boolean) {
        facade.setShowPinBulletin(showPinBulletin)
    }

    override fun getProgressDialogCurrent(): Browser.Progress? = facade.getProgressDialogCurrent()

    override fun setProgressDialogCurrent(progressDialogCurrent: Browser.Progress?) {
        facade.setProgressDialogCurrent(progressDialogCurrent)
    }

    override fun getFlagSecure(): FlagSecureReason? = facade.getFlagSecure()

    override fun getPendingRequestsDelegate(): ChatActivityMemberRequestsDelegate? = facade.getPendingRequestsDelegate()

    override fun getSearchLastCount(): Int = facade.getSearchLastCount()

    override fun setSearchLastCount(searchLastCount: Int) {
        facade.setSearchLastCount(searchLastCount)
    }

    override fun getSearchLastIndex(): Int = facade.getSearchLastIndex()

    override fun setSearchLastIndex(searchLastIndex: Int) {
        facade.setSearchLastIndex(searchLastIndex)
    }

    override fun getSearchingFiltered(): Boolean = facade.getSearchingFiltered()

    override fun getSearchCountText(): AnimatedTextView? = facade.getSearchCountText()

    override fun getSearchExpandList(): AnimatedTextView? = facade.getSearchExpandList()

    override fun getChatListView(): ChatListRecyclerView? = facade.getChatListView()

    override fun getContentView(): ChatActivityFragmentView? = facade.contentView

    override fun getChatActivityEnterView(): ChatActivityEnterView? = facade.chatActivityEnterView

    override fun getCurrentChat(): TLRPC.Chat? = facade.currentChat

    override fun getCurrentUser(): TLRPC.User? = facade.currentUser

    override fun getUserInfo(): TLRPC.UserFull?  = facade.userInfo

    override fun getBottomChannelButtonsLayout(): ChatActivityChannelButtonsLayout? = facade.getBottomChannelButtonsLayout()

    override fun getSideControlsButtonsLayout(): ChatActivitySideControlsButtonsLayout? = facade.getSideControlsButtonsLayout()

    override fun getTopUndoView(): UndoView? = facade.getTopUndoView()

    override fun getAttachMenuBotToOpen(): String = facade.getAttachMenuBotToOpen()

    override fun setAttachMenuBotToOpen(attachMenuBotToOpen: String) {
        facade.setAttachMenuBotToOpen(attachMenuBotToOpen)
    }

    override fun getBackToPreviousFragment(): ChatActivity? = facade.getBackToPreviousFragment()

    override fun setBackToPreviousFragment(backToPreviousFragment: ChatActivity) {
        facade.setBackToPreviousFragment(backToPreviousFragment)
    }

    override fun getBottomOverlay(): FrameLayout? = facade.getBottomOverlay()

    override fun getChatThemeBottomSheet(): ChatThemeBottomSheet? = facade.getChatThemeBottomSheet()

    override fun setChatThemeBottomSheet(chatThemeBottomSheet: ChatThemeBottomSheet?) {
        facade.setChatThemeBottomSheet(chatThemeBottomSheet)
    }

    override fun getFragmentContextView(): FragmentContextView? = facade.fragmentContextView

    override fun getThemeDelegate(): ThemeDelegate? = facade.themeDelegate

    override fun getParentThemeDelegate(): ThemeDelegate? = facade.getParentThemeDelegate()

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
        // ChatActivity takes a non-null message here, so a null is reported and the hint is
        // skipped rather than passed on.
        if(messageObject != null) facade.showInfoHint(messageObject, progressSoundPath, infoHintIconId)
        else NullCheckReporter.report("messageObject is null")
    }

    /**
     * The order matters: openAttachMenu() is what creates or shows chatAttachAlert. When it is
     * still null afterwards, the bot layout call is skipped silently through the safe call.
     */
    override fun openAttachBotLayout(botId: Long, command: String?, fromStart: Boolean) {
        facade.openAttachMenu()
        // The trailing false is a fixed argument; callers cannot change it through this interface.
        facade.chatAttachAlert?.showBotLayout(botId, command, fromStart, false)
    }

    override fun updateChatListViewTopPadding() {
        facade.updateChatListViewTopPadding()
    }

    override fun getConvertingToast(): Boolean = facade.getConvertingToast()

    override fun getConvertingToastShown(): Boolean = facade.getConvertingToastShown()

    override fun setConvertingToastShown(convertingToastShown: Boolean) {
        facade.setConvertingToastShown(convertingToastShown)
    }

    override fun getOpenAnimationStartTime(): Long = facade.getOpenAnimationStartTime()

    override fun setOpenAnimationStartTime(openAnimationStartTime: Long) {
        facade.setOpenAnimationStartTime(openAnimationStartTime)
    }

    override fun getVideoConversionTimeHint(): HintView2? = facade.getVideoConversionTimeHint()

    override fun setVideoConversionTimeHint(videoConversionTimeHint: HintView2?) {
        facade.setVideoConversionTimeHint(videoConversionTimeHint)
    }

    override fun setPullingBottomOffset(progressDiff: Float) {
        facade.setPullingBottomOffset(progressDiff)
    }

    /**
     * Same pattern as getMessages(): a null runnable is reported and then returned to the caller
     * unchanged.
     */
    override fun getFragmentTransitionRunnable(): Runnable? {
        val fragmentTransitionRunnable = facade.getFragmentTransitionRunnable()
        if (fragmentTransitionRunnable != null) return fragmentTransitionRunnable
        NullCheckReporter.report("fragmentTransitionRunnable is null")
        return null
    }

    override fun getAttachMenuBotStartCommand(): String? = facade.getAttachMenuBotStartCommand()

    override fun needRemovePreviousSameChatActivity(activity: ChatActivity): Boolean = facade.needRemovePreviousSameChatActivity(activity)

    override fun dialog_id(activity: ChatActivity): Long = facade.dialog_id(activity)

    override fun threadMessageId(activity: ChatActivity): Long = facade.threadMessageId(activity)

    override fun chatActivityEnterView(activity: ChatActivity): ChatActivityEnterView? = facade.chatActivityEnterView(activity)

    override fun topPanelLayout(activity: ChatActivity): ChatActivityTopPanelLayout = facade.topPanelLayout(activity)

    override fun bottomOverlay(activity: ChatActivity): FrameLayout = facade.bottomOverlay(activity)

    /**
     * Acts on the source screen passed in, not on facade, so one host can link any two chat
     * screens.
     */
    override fun setTransitionToChatActivity(from: ChatActivity, to: ChatActivity?) {
        from.setPullingDownAnimateToActivity(to)
    }

    /**
     * Updating only the stored progress would leave the frame stale. Both the fragment view and
     * the list are invalidated so the new progress is drawn on the next frame. Either may be null
     * and is then skipped.
     */
    override fun setTransitionToChatProgress(from: ChatActivity, progress: Float) {
        from.setPullingDownAnimateProgress(progress)
        from.fragmentView?.invalidate()
        from.getChatListView()?.invalidate()
    }

    /**
     * Fixed values rather than reads from ChatActivity, so they must be kept equal to the mode
     * numbers ChatActivity uses. For example, a search screen reports getChatMode() == 7.
     */
    override fun getMODE_SCHEDULED(): Int = 1

    override fun getMODE_SEARCH(): Int = 7

    /**
     * Always false, so transition code taking the pull-down-back branch never runs through this
     * adapter.
     */
    override fun getPULL_DOWN_BACK_FRAGMENT(): Boolean = false
}
