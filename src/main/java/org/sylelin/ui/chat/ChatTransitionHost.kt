/*
 * Declares what chat transition code may touch on a chat screen: its views, controllers,
 * identifiers and hint widgets to read, the flags, counters and runnables a transition changes,
 * and a few actions such as showing dialogs and hints, opening the attach bot layout or refreshing
 * padding. Most members act on the single screen behind the host. A trailing group takes a
 * ChatActivity argument and reads or writes that screen instead, so one caller can handle two
 * chats at once. Many getters return nullable types, and callers must handle null from them.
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

/**
 * ChatTransitionHostAdapter implements this by forwarding almost every member to one wrapped
 * ChatActivity. Several getter and setter names look paired but reach different fields, as noted
 * below.
 */
interface ChatTransitionHost {
    fun getChatActivity(): ChatActivity

    fun getCurrentAccount(): Int

    fun getFragmentView(): View?

    fun setFragmentBeginToShow(beginToShow: Boolean)

    fun getActionBar(): ActionBar?

    fun getContext(): Context?

    fun getParentLayout(): INavigationLayout?

    fun getMessagesController(): MessagesController

    fun getMediaDataController(): MediaDataController

    fun getUserConfig(): UserConfig

    fun getNotificationCenter(): NotificationCenter

    fun presentFragment(fragment: BaseFragment): Boolean

    fun showDialog(dialog: Dialog): Dialog?

    fun showDialog(dialog: Dialog, onDismissListener: DialogInterface.OnDismissListener?): Dialog?

    fun getDialogId(): Long

    fun getTopicId(): Long

    fun isReport(): Boolean

    fun isMessagesSearchListVisible(): Boolean

    fun getChatMode(): Int

    /**
     * Distinct from getDialogId: the adapter reads the activity's dialog_id here and its dialogId
     * there, so the two agree only if the activity keeps those members equal.
     */
    fun getDialog_id(): Long

    fun getThreadMessageId(): Long

    fun getFirstLoading(): Boolean

    fun getFirstOpen(): Boolean

    fun setFirstOpen(firstOpen: Boolean)

    fun getNeedRemovePreviousSameChatActivity(): Boolean

    fun getThreadMessageObject(): MessageObject?

    fun getMessages(): ArrayList<*>?

    fun getFragmentOpened(): Boolean

    fun setFragmentOpened(fragmentOpened: Boolean)

    fun setOpenAnimationEnded(openAnimationEnded: Boolean)

    fun isFullyVisible(): Boolean

    fun setFullyVisible(fullyVisible: Boolean)

    fun isTopic(): Boolean

    fun getReversed(): Boolean

    fun getChatListViewPaddingTop(): Float

    fun getAvatarContainer(): ChatAvatarContainer?

    fun getFromPullingDownTransition(): Boolean

    /**
     * Not the setter for getFromPullingDownTransition: the adapter writes toPullingDownTransition,
     * while that getter reads fromPullingDownTransition.
     */
    fun setToPullingDownTransition(toPullingDownTransition: Boolean)

    fun getSwitchFromTopics(): Boolean

    /**
     * Likewise, this writes switchingFromTopics, a different member from the switchFromTopics read
     * by getSwitchFromTopics.
     */
    fun setSwitchingFromTopics(switchingFromTopics: Boolean)

    fun setSwitchingFromTopicsProgress(switchingFromTopicsProgress: Float)

    fun getFragmentTransition(): AnimatorSet?

    fun setFragmentTransition(animatorSet: AnimatorSet?)

    fun setWasManualScroll(wasManualScroll: Boolean)

    fun getLastCallCheckFromServer(): Boolean

    fun getTransitionAnimationIndex(): Int

    fun setTransitionAnimationIndex(index: Int)

    /**
     * Read-only, unlike the index pair just above; nothing on this interface writes the global
     * index.
     */
    fun getTransitionAnimationGlobalIndex(): Int

    fun getFixedKeyboardHeight(): Int

    fun setFixedKeyboardHeight(fixedKeyboardHeight: Int)

    /**
     * Pairs with setCancelFixedPositionRunnable, so a transition can read a pending runnable and
     * then replace it or clear it with null.
     */
    fun getCancelFixedPositionRunnable(): Runnable?

    fun setCancelFixedPositionRunnable(cancelFixedPositionRunnable: Runnable?)

    fun getKeyboardWasVisible(): Boolean

    fun setKeyboardWasVisible(keyboardWasVisible: Boolean)

    fun getGroupEmojiPackHint(): HintView2?

    fun setGroupEmojiPackHint(groupEmojiPackHint: HintView2?)

    fun getSavedMessagesHint(): HintView2?

    fun getSavedMessagesSearchHint(): HintView2?

    fun getVideoConversionTimeHintY(): Float

    fun setVideoConversionTimeHintY(y: Float)

    fun getCloseChatDialog(): Dialog?

    fun getShowCloseChatDialogLater(): Boolean

    fun getPinBulletin(): Bulletin?

    fun getShowPinBulletin(): Boolean

    fun setShowPinBulletin(showPinBulletin: Boolean)

    fun getProgressDialogCurrent(): Browser.Progress?

    fun setProgressDialogCurrent(progressDialogCurrent: Browser.Progress?)

    fun getFlagSecure(): FlagSecureReason?

    fun getPendingRequestsDelegate(): ChatActivityMemberRequestsDelegate?

    fun getSearchLastCount(): Int

    fun setSearchLastCount(searchLastCount: Int)

    fun getSearchLastIndex(): Int

    fun setSearchLastIndex(searchLastIndex: Int)

    fun getSearchingFiltered(): Boolean

    fun getSearchCountText(): AnimatedTextView?

    fun getSearchExpandList(): AnimatedTextView?

    fun getChatListView(): ChatListRecyclerView?

    fun getContentView(): ChatActivityFragmentView?

    fun getChatActivityEnterView(): ChatActivityEnterView?

    fun getCurrentChat(): TLRPC.Chat?

    fun getCurrentUser(): TLRPC.User?

    fun getUserInfo(): TLRPC.UserFull?

    fun getBottomChannelButtonsLayout(): ChatActivityChannelButtonsLayout?

    fun getSideControlsButtonsLayout(): ChatActivitySideControlsButtonsLayout?

    fun getTopUndoView(): UndoView?

    fun getAttachMenuBotToOpen(): String

    fun setAttachMenuBotToOpen(attachMenuBotToOpen: String)

    /**
     * Returned as nullable but set only with a non-null ChatActivity, so this interface offers no
     * way to clear it.
     */
    fun getBackToPreviousFragment(): ChatActivity?

    fun setBackToPreviousFragment(backToPreviousFragment: ChatActivity)

    fun getBottomOverlay(): FrameLayout?

    fun getChatThemeBottomSheet(): ChatThemeBottomSheet?

    fun setChatThemeBottomSheet(chatThemeBottomSheet: ChatThemeBottomSheet?)

    fun getFragmentContextView(): FragmentContextView?

    fun getThemeDelegate(): ThemeDelegate?

    fun getParentThemeDelegate(): ThemeDelegate?

    fun updateMessagesVisiblePart(canRemoveUnreadFloatingDate: Boolean)

    fun checkShowBlur(forPlayer: Boolean)

    fun hideUndoViews()

    fun checkGroupCallJoin(hintOnly: Boolean)

    fun checkTopUndoView()

    fun showScheduledOrNoSoundHint()

    fun showVoiceHint(hide: Boolean, videoMessage: Boolean)

    /**
     * messageObject may be null in the signature, yet the adapter shows nothing in that case and
     * only reports the null.
     */
    fun showInfoHint(messageObject: MessageObject?, progressSoundPath: CharSequence?, infoHintIconId: Int)

    /**
     * Opens the attach menu first and then asks its alert for the bot layout. If no alert exists
     * after opening, the bot layout is not shown.
     */
    fun openAttachBotLayout(botId: Long, command: String?, fromStart: Boolean)

    fun updateChatListViewTopPadding()

    fun getConvertingToast(): Boolean

    fun getConvertingToastShown(): Boolean

    fun setConvertingToastShown(convertingToastShown: Boolean)

    fun getOpenAnimationStartTime(): Long

    fun setOpenAnimationStartTime(openAnimationStartTime: Long)

    fun getVideoConversionTimeHint(): HintView2?

    fun setVideoConversionTimeHint(videoConversionTimeHint: HintView2?)

    /**
     * The argument is named progressDiff, but it is stored unchanged as the activity's
     * pullingBottomOffset.
     */
    fun setPullingBottomOffset(progressDiff: Float)

    fun getFragmentTransitionRunnable(): Runnable?

    fun getAttachMenuBotStartCommand(): String?

    fun needRemovePreviousSameChatActivity(activity: ChatActivity): Boolean

    /**
     * From needRemovePreviousSameChatActivity just above through setTransitionToChatProgress,
     * members take the ChatActivity to use as an argument and ignore the host's own screen.
     */
    fun dialog_id(activity: ChatActivity): Long

    fun threadMessageId(activity: ChatActivity): Long

    fun chatActivityEnterView(activity: ChatActivity): ChatActivityEnterView?

    fun topPanelLayout(activity: ChatActivity): ChatActivityTopPanelLayout?

    fun bottomOverlay(activity: ChatActivity): FrameLayout?

    fun setTransitionToChatActivity(from: ChatActivity, to: ChatActivity?)

    /**
     * Stores progress on from and redraws its fragment view and chat list, so callers need not
     * invalidate after each step.
     */
    fun setTransitionToChatProgress(from: ChatActivity, progress: Float)

    /**
     * The mode values come from the host, not from ChatActivity; the adapter returns fixed
     * literals for them and for getPULL_DOWN_BACK_FRAGMENT.
     */
    fun getMODE_SCHEDULED(): Int

    fun getMODE_SEARCH(): Int

    fun getPULL_DOWN_BACK_FRAGMENT(): Boolean
}
