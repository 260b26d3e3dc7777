/*
 * Declares, in one interface with no behavior of its own, what a chat root view can ask of its
 * owning chat screen and what it can hand back to it. Getters expose the host's account services,
 * current chat state and views. Setters pass view objects and counters to the host to keep.
 * Command methods ask the host to act. The interface sets no call order; whether a getter returns
 * what its matching setter received depends on the implementer, and nullable results mean callers
 * must handle a missing object.
 */
package org.sylelin.ui.chat

import android.app.Activity
import android.graphics.Paint
import android.util.SparseArray
import android.view.TextureView
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManagerFixed

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout

import org.sylelin.messenger.AccountInstance
import org.sylelin.messenger.ChatMessageSharedResources
import org.sylelin.messenger.MediaDataController
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.MessagesStorage
import org.sylelin.messenger.NotificationCenter
import org.sylelin.messenger.SendMessagesHelper
import org.sylelin.messenger.UserConfig
import org.sylelin.messenger.utils.OnPostDrawView
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.ActionBarMenu
import org.sylelin.ui.ActionBar.ActionBarMenuItem
import org.sylelin.ui.ActionBar.ActionBarMenuSubItem
import org.sylelin.ui.ActionBar.ActionBarPopupWindow
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.INavigationLayout
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Cells.ChatActionCell
import org.sylelin.ui.Cells.ChatMessageCell
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.BluredView
import org.sylelin.ui.Components.ChatActivityEnterView
import org.sylelin.ui.Components.ChatAttachAlert
import org.sylelin.ui.Components.ChatAvatarContainer
import org.sylelin.ui.Components.ChatThemeBottomSheet
import org.sylelin.ui.Components.ChecksHintView
import org.sylelin.ui.Components.HintView
import org.sylelin.ui.Components.MentionsContainerView
import org.sylelin.ui.Components.TextSelectionHint
import org.sylelin.ui.Components.UndoView
import org.sylelin.ui.Components.blur3.BlurredBackgroundDrawableViewFactory
import org.sylelin.ui.Components.blur3.drawable.color.BlurredBackgroundColorProviderThemed
import org.sylelin.ui.Components.chat.ChatInputViewsContainer
import org.sylelin.ui.Components.chat.ViewPositionWatcher
import org.sylelin.ui.Components.inset.WindowInsetsStateHolder

/**
 * Contract between [ChatRootView] and the [ChatActivity] that created it.
 */
interface ChatRootViewHost {
    /**
     * Unlike getParentChatActivity, this returns a non-null ChatActivity, so callers can use it
     * without a null check.
     */
    fun chatActivity(): ChatActivity
    /**
     * Nullable, so callers must check for null before using the result as an Activity or Context.
     */
    fun getParentActivity(): Activity?
    fun getParentLayout(): INavigationLayout?
    fun dumpCanvas()
    /**
     * Pairs with setTextSelectionHelper. Both sides are nullable, so a caller may read null here.
     */
    fun getTextSelectionHelper(): ChatActivityTextSelectionHelper?
    fun getActionBar(): ActionBar?
    fun getThemeDelegate(): ThemeDelegate?
    fun presentFragment(fragment: BaseFragment): Boolean
    /**
     * Returns nothing; a caller that needs the sheet afterwards reads it through
     * getChatThemeBottomSheet, which may still return null.
     */
    fun showChatThemeBottomSheet()
    fun updateTopicButtons()
    fun getInPreviewMode(): Boolean
    fun getInBubbleMode(): Boolean
    fun getParentChatActivity(): ChatActivity?
    fun getResourceProviderField(): Theme.ResourcesProvider?
    fun getResourceProvider(): Theme.ResourcesProvider?
    fun getBlurredBackgroundColorProvider(): BlurredBackgroundColorProviderThemed?
    fun getThemedColor(key: Int): Int
    /**
     * setViewPositionWatcher and getViewPositionWatcher form a nullable pair, so null is a valid
     * value to pass and to receive.
     */
    fun setChatInputViewsContainer(container: ChatInputViewsContainer?)
    fun setViewPositionWatcher(watcher: ViewPositionWatcher?)
    fun getViewPositionWatcher(): ViewPositionWatcher?
    fun updateBackground()
    /**
     * createUndoView returns nothing. A caller that needs the view reads it afterwards through
     * getUndoView, whose result is still nullable.
     */
    fun createUndoView()
    fun getUndoView(): UndoView?
    fun getTopUndoView(): UndoView?
    fun getAvatarContainer(): ChatAvatarContainer?
    fun getAttachItem(): ActionBarMenu.LazyItem?
    fun getHeaderItem(): ActionBarMenuItem?
    fun setBlurredBackgroundColorProviderWhite(provider: BlurredBackgroundColorProviderThemed)
    /**
     * The mode comes back as a raw Int. No constants are declared in this interface, so callers
     * compare it against values defined elsewhere.
     */
    fun getChatMode(): Int
    /**
     * Each selection getter returns a non-null array of SparseArray. Callers pick an array slot
     * first, then look up a MessageObject by its int key within that slot. The array length is not
     * fixed by this type.
     */
    fun getSelectedMessagesIds(): Array<SparseArray<MessageObject>>
    fun getSelectedMessagesCanCopyIds(): Array<SparseArray<MessageObject>>
    fun getSelectedMessagesCanStarIds(): Array<SparseArray<MessageObject>>
    fun isSupportedTags(): Boolean
    /**
     * UserConfig, MessagesController, MessagesStorage, SendMessagesHelper, NotificationCenter and
     * AccountInstance are all returned non-null. Among the service getters, only
     * getMediaDataController needs a null check.
     */
    fun getUserConfig(): UserConfig
    fun getMessagesController(): MessagesController
    /**
     * getThreadId and getTopicId are separate members, both returning Long.
     */
    fun getThreadId(): Long
    fun isReport(): Boolean
    fun clearSelectionMode()
    fun getTopicId(): Long
    fun getMessagesStorage(): MessagesStorage
    fun getSendMessagesHelper(): SendMessagesHelper
    /**
     * The current user and the current chat are both nullable, while getDialogId always returns a
     * Long.
     */
    fun getCurrentUser(): TLRPC.User?
    fun getDialogId(): Long
    fun getCurrentChat(): TLRPC.Chat?
    fun startEditingMessageObject(selectedObject: MessageObject?)
    fun getChatThemeBottomSheet(): ChatThemeBottomSheet?
    fun updatePinnedMessageView(animated: Boolean)
    /**
     * Callers can test isInPollAddOptionMode before calling pollAddOptionModeClose.
     */
    fun isInPollAddOptionMode(): Boolean
    fun pollAddOptionModeClose()
    fun openSearchWithText(text: String?)
    fun updateTopPanel(animated: Boolean)
    fun getChatActivityEnterView(): ChatActivityEnterView?
    fun getCanSaveMusicCount(): Int
    fun getCurrentAccount(): Int
    fun getAccountInstance(): AccountInstance
    fun share()
    /**
     * The content depends on the previous message's id and on whether that message was sent, not
     * only on messageObject. The result is never null.
     */
    fun getMessageContent(messageObject: MessageObject, previousMessageObjectId: Long, previousMessageSent: Boolean): CharSequence
    fun getForumTopic(): TLRPC.TL_forumTopic?
    fun isComments(): Boolean
    fun getNotificationCenter(): NotificationCenter
    fun getUserInfo(): TLRPC.UserFull?
    fun isInsideContainer(): Boolean
    /**
     * The option is an Int, and forwardingMessage may be null.
     */
    fun shareMyContact(selectedMyInfo: Int, forwardingMessage: MessageObject?)
    fun hideHints(animated: Boolean)
    /**
     * Read side of the flag written by setScrimPopupWindowHideDimOnDismiss.
     */
    fun getScrimPopupWindowHideDimOnDismiss(): Boolean
    fun getMediaDataController(): MediaDataController?
    fun setFragmentView(fragmentView: View?)
    /**
     * The start and end of the edit text are returned as plain Int values. The interface does not
     * require start to be at most end.
     */
    fun getEditTextStart(): Int
    fun getEditTextEnd(): Int
    fun setContentView(contentView: ChatActivityFragmentView?)
    /**
     * dimBehindView is overloaded. This form takes a nullable view and a Float; the other takes a
     * single Boolean. Kotlin chooses between them by argument types.
     */
    fun dimBehindView(animatedView: View?, value: Float)
    fun getAddToContactsButton(): TextView?
    fun getHasUnfavedSelected(): Boolean
    fun dimBehindView(show: Boolean)
    fun updateBottomOverlay()
    fun hideActionMode()
    fun getMentionContainer(): MentionsContainerView?
    fun createDeleteMessagesAlert(finalSelectedObject: MessageObject?, finalGroup: MessageObject.GroupedMessages?)
    fun getGlassBackgroundDrawableFactory(): BlurredBackgroundDrawableViewFactory?
    fun getGlassBackgroundDrawableFactoryFrosted(): BlurredBackgroundDrawableViewFactory?
    fun getNavbarContentDrawableFactory(): BlurredBackgroundDrawableViewFactory?
    fun getWindowInsetsStateHolder(): WindowInsetsStateHolder?
    fun getChatInfo(): TLRPC.ChatFull?
    fun updateVisibleRows()
    /**
     * Nullable, so any drawing code using this Paint must handle null.
     */
    fun getActionBarBackgroundPaint(): Paint?
    fun setCantDeleteMessagesCount(value: Int)
    fun getScrimBlur3Factory(): BlurredBackgroundDrawableViewFactory?
    fun setScrimPopupWindowHideDimOnDismiss(hideDimOnDismiss: Boolean)
    /**
     * Every hint-view setter from setChecksHintView through setPollHintView accepts null.
     */
    fun setChecksHintView(checksHintView: ChecksHintView?)
    fun setEmojiHintTextView(emojiHintTextView: HintView?)
    fun setMediaBanTooltip(mediaBanTooltip: HintView?)
    fun setScheduledOrNoSoundHint(scheduledOrNoSoundHint: HintView?)
    fun setScheduledHint(scheduledHint: HintView?)
    fun setTimerHintView(timerHintView: HintView?)
    fun setNoSoundHintView(noSoundHintView: HintView?)
    fun setVoiceHintTextView(voiceHintTextView: HintView?)
    fun setGifHintTextView(gifHintTextView: HintView?)
    fun setPollHintView(pollHintView: HintView?)
    fun getChatListView(): ChatListRecyclerView?
    fun getChatLayoutManager(): GridLayoutManagerFixed?
    fun setMenuDeleteItem(deleteItem: ActionBarMenuSubItem?)
    /**
     * The count setters, from setCantDeleteMessagesCount through setCantSaveMessagesCount, take a
     * plain Int with no range enforced by this type. Among these counters, only can-save-music has
     * a getter, getCanSaveMusicCount.
     */
    fun setCanSaveDocumentsCount(count: Int)
    fun setScrimPopupWindowItems(items: Array<ActionBarMenuSubItem?>?)
    fun setCantForwardMessagesCount(count: Int)
    fun setCanForwardMessagesCount(count: Int)
    fun setEmptyViewContainer(emptyViewContainer: FrameLayout?)
    fun setForwardHintView(forwardHintView: HintView?)
    fun setCanSaveMusicCount(count: Int)
    fun setCanEditMessagesCount(count: Int)
    fun setCantSaveMessagesCount(count: Int)
    fun setInfoTopView(infoTopView: ChatActionCell?)
    fun setScrimPopupWindow(scrimPopupWindow: ActionBarPopupWindow?)
    fun setChatInputInAppContainer(bottomBackgroundContainer: FrameLayout?)
    fun setHasOwnBackground(hasOwnBackground: Boolean)
    /**
     * Unlike most setters here, this one requires a non-null argument.
     */
    fun setSharedResources(sharedResources: ChatMessageSharedResources)
    fun setVideoPlayerContainer(videoPlayerContainer: FrameLayout?)
    fun setAspectRatioFrameLayout(aspectRatioFrameLayout: AspectRatioFrameLayout?)
    fun setVideoTextureView(videoTextureView: TextureView?)
    fun setTextSelectionHelper(textSelectionHelper: ChatActivityTextSelectionHelper?)
    fun setChatInputBubbleContainer(bottomBackgroundContainerBubble: FrameLayout?)
    fun setInvalidateBlurredSourcesView(invalidateBlurredSourcesView: OnPostDrawView?)
    fun setBlurredView(blurredView: BluredView?)
    fun setChatAttachAlert(chatAttachAlert: ChatAttachAlert?)
    fun setEmojiButtonRed(emojiButtonRed: View?)
    fun performHistoryClear(isAutoDelete: Boolean, revokeForMe: Boolean)
    fun setSelectedObject(selectedObject: MessageObject?)
    /**
     * Takes a non-null provider, while getBlurredBackgroundColorProvider returns a nullable one.
     * setBlurredBackgroundColorProviderWhite is a separate non-null setter.
     */
    fun setBlurredBackgroundColorProvider(provider: BlurredBackgroundColorProviderThemed)
    fun setTextSelectionHint(textSelectionHint: TextSelectionHint?)
    fun setDummyMessageCell(dummyMessageCell: ChatMessageCell?)
    /**
     * Same shape as the selection getters: an array of SparseArray keyed by int.
     */
    fun getMessagesDict(): Array<SparseArray<MessageObject>>
    /**
     * Pairs with setChatAttachAlert and may return null.
     */
    fun getChatAttachAlert(): ChatAttachAlert?
    fun openAttachMenu()
    /**
     * The option arrives as a raw Int code with no constants declared here.
     */
    fun processSelectedOption(option: Int)
    fun invalidateMergedVisibleBlurredPositionsAndSourcesImpl(index: Int)
    /**
     * Returns a Boolean result, and takes two flags: whether to force-close on discard and whether
     * to animate.
     */
    fun checkRecordLocked(forceCloseOnDiscard: Boolean, animated: Boolean): Boolean
    fun openForward(isStory: Boolean)
    fun toggleMute(forceMute: Boolean)
    /**
     * Declared last, with no arguments and no result.
     */
    fun finishFragment()
}
