/*
 * Adapts a ChatActivity to the ChatRootViewHost interface, so code written against that interface
 * can read and change the chat screen's state without depending on the activity class. Almost
 * every member forwards straight to the activity held in facade: getters read one of its
 * properties and setters assign one. A few members do more: share goes through a ChatPinnedZone,
 * dumpCanvas checks for a missing view, and setTextSelectionHelper ignores null. The adapter keeps
 * no state of its own apart from that pinned zone, so each read reflects the activity's state at
 * the moment of the call.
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
import org.sylelin.messenger.AndroidUtilities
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
 * Needs a ChatActivity at construction. Callers must not hold on to it past that activity's
 * lifetime, since every forwarded call reaches the same instance.
 */
class ChatRootViewHostAdapter(
    private val facade: ChatActivity,
) : ChatRootViewHost {
    /**
     * Built eagerly in the constructor around a second adapter over the same facade, so the
     * pinned-zone logic works on the same activity state as this adapter. In this class it is
     * reached only through share.
     */
    private val pinnedZone: ChatPinnedZone = ChatPinnedZone(ChatPinnedHostAdapter(facade))

    override fun chatActivity(): ChatActivity = facade

    /**
     * Returns the activity's current account index unchanged. Nothing here checks it, so the value
     * is whatever account the activity was opened with.
     */
    override fun getCurrentAccount(): Int = facade.currentAccount

    override fun getThemeDelegate(): ThemeDelegate = facade.themeDelegate

    override fun getThemedColor(colorKey: Int): Int = facade.getThemedColor(colorKey)

    override fun getParentActivity(): Activity? = facade.parentActivity

    override fun getMessagesController(): MessagesController = facade.messagesController

    override fun getMessagesStorage(): MessagesStorage = facade.messagesStorage

    override fun getNotificationCenter(): NotificationCenter = facade.notificationCenter

    override fun getSendMessagesHelper(): SendMessagesHelper = facade.sendMessagesHelper

    override fun getUserConfig(): UserConfig = facade.userConfig

    override fun getAccountInstance(): AccountInstance = facade.accountInstance

    override fun getMediaDataController(): MediaDataController = facade.mediaDataController

    /**
     * Reads facade.resourceProvider. getResourceProviderField further down reads a different
     * property, resourceProviderField, and the two are not assumed to hold the same object.
     */
    override fun getResourceProvider(): Theme.ResourcesProvider? = facade.resourceProvider

    override fun presentFragment(fragment: BaseFragment): Boolean = facade.presentFragment(fragment)

    override fun finishFragment() {
        facade.finishFragment()
    }

    override fun getInPreviewMode(): Boolean = facade.isInPreviewMode

    override fun getInBubbleMode(): Boolean = facade.isInBubbleMode()

    override fun isInsideContainer(): Boolean = facade.isInsideContainer

    override fun getResourceProviderField(): Theme.ResourcesProvider? = facade.resourceProviderField

    override fun getParentLayout(): INavigationLayout? = facade.parentLayout

    override fun getActionBar(): ActionBar? = facade.actionBar

    override fun setHasOwnBackground(hasOwnBackground: Boolean) {
        facade.setHasOwnBackground(hasOwnBackground)
    }

    /**
     * Only the main provider can be read back here. The white variant set below has a setter but
     * no getter in this interface.
     */
    override fun getBlurredBackgroundColorProvider(): BlurredBackgroundColorProviderThemed? =
        facade.blurredBackgroundColorProvider

    override fun setBlurredBackgroundColorProvider(provider: BlurredBackgroundColorProviderThemed) {
        facade.blurredBackgroundColorProvider = provider
    }

    override fun setBlurredBackgroundColorProviderWhite(provider: BlurredBackgroundColorProviderThemed) {
        facade.blurredBackgroundColorProviderWhite = provider
    }

    override fun getTextSelectionHelper(): ChatActivityTextSelectionHelper? = facade.textSelectionHelper

    override fun setTextSelectionHelper(helper: ChatActivityTextSelectionHelper?) {
        // A null helper is ignored rather than stored, so this method cannot clear the activity's
        // helper; any previously set helper stays in place.
        if (helper != null) facade.textSelectionHelper = helper
    }

    override fun getActionBarBackgroundPaint(): Paint? = facade.actionBarBackgroundPaint

    override fun setSharedResources(sharedResources: ChatMessageSharedResources) {
        facade.sharedResources = sharedResources
    }

    /**
     * These arrays come straight from the activity's properties, indexed the same way the activity
     * indexes them. Selection-related members below read and update the same activity state.
     */
    override fun getSelectedMessagesIds(): Array<SparseArray<MessageObject>> = facade.selectedMessagesIds

    override fun getSelectedMessagesCanCopyIds(): Array<SparseArray<MessageObject>> =
        facade.selectedMessagesCanCopyIds

    override fun getSelectedMessagesCanStarIds(): Array<SparseArray<MessageObject>> =
        facade.selectedMessagesCanStarIds

    override fun getMessagesDict(): Array<SparseArray<MessageObject>> = facade.messagesDict

    override fun setScheduledOrNoSoundHint(hint: HintView?) {
        facade.scheduledOrNoSoundHint = hint
    }

    override fun setScheduledHint(hint: HintView?) {
        facade.scheduledHint = hint
    }

    override fun setInfoTopView(cell: ChatActionCell?) {
        facade.infoTopView = cell
    }

    override fun setAspectRatioFrameLayout(layout: AspectRatioFrameLayout?) {
        facade.aspectRatioFrameLayout = layout
    }

    override fun setVideoTextureView(textureView: TextureView?) {
        facade.videoTextureView = textureView
    }

    /**
     * Goes through the activity's setter method rather than a plain field assignment, so any extra
     * work that method does also runs.
     */
    override fun setMediaBanTooltip(hint: HintView?) {
        facade.setMediaBanTooltip(hint)
    }

    override fun setNoSoundHintView(hint: HintView?) {
        facade.noSoundHintView = hint
    }

    override fun setForwardHintView(hint: HintView?) {
        facade.forwardHintView = hint
    }

    override fun setChecksHintView(hint: ChecksHintView?) {
        facade.checksHintView = hint
    }

    override fun setTextSelectionHint(hint: TextSelectionHint?) {
        facade.textSelectionHint = hint
    }

    override fun setEmojiButtonRed(view: View?) {
        facade.setEmojiButtonRed(view)
    }

    override fun setGifHintTextView(hint: HintView?) {
        facade.gifHintTextView = hint
    }

    override fun setEmojiHintTextView(hint: HintView?) {
        facade.emojiHintTextView = hint
    }

    override fun setPollHintView(hint: HintView?) {
        facade.pollHintView = hint
    }

    override fun setTimerHintView(hint: HintView?) {
        facade.timerHintView = hint
    }

    override fun setVideoPlayerContainer(layout: FrameLayout?) {
        facade.videoPlayerContainer = layout
    }

    override fun setVoiceHintTextView(hint: HintView?) {
        facade.voiceHintTextView = hint
    }

    override fun setBlurredView(view: BluredView?) {
        facade.blurredView = view
    }

    override fun setDummyMessageCell(cell: ChatMessageCell?) {
        facade.dummyMessageCell = cell
    }

    /**
     * The selection counters below are each written independently. No method here recomputes them,
     * so a caller changing the selection must set every counter it affects.
     */
    override fun setCantDeleteMessagesCount(count: Int) {
        facade.cantDeleteMessagesCount = count
    }

    override fun setCanEditMessagesCount(count: Int) {
        facade.canEditMessagesCount = count
    }

    override fun setCantForwardMessagesCount(count: Int) {
        facade.cantForwardMessagesCount = count
    }

    override fun setCanForwardMessagesCount(count: Int) {
        facade.canForwardMessagesCount = count
    }

    override fun setCantSaveMessagesCount(count: Int) {
        facade.cantSaveMessagesCount = count
    }

    override fun setCanSaveDocumentsCount(count: Int) {
        facade.canSaveDocumentsCount = count
    }

    override fun getChatAttachAlert(): ChatAttachAlert? = facade.chatAttachAlert

    override fun setChatAttachAlert(chatAttachAlert: ChatAttachAlert?) {
        facade.chatAttachAlert = chatAttachAlert
    }

    override fun isReport(): Boolean = facade.isReport

    override fun isInPollAddOptionMode(): Boolean = facade.isInPollAddOptionMode

    override fun pollAddOptionModeClose() {
        facade.pollAddOptionModeClose()
    }

    override fun clearSelectionMode() {
        facade.clearSelectionMode()
    }

    /**
     * Passes both flags through and returns the activity's answer unchanged.
     */
    override fun checkRecordLocked(video: Boolean, locked: Boolean): Boolean =
        facade.checkRecordLocked(video, locked)

    override fun getDialogId(): Long = facade.dialogId

    override fun getThreadId(): Long = facade.threadId

    override fun getTopicId(): Long = facade.topicId

    override fun getCurrentUser(): TLRPC.User? = facade.currentUser

    override fun getCurrentChat(): TLRPC.Chat? = facade.currentChat

    override fun getChatInfo(): TLRPC.ChatFull? = facade.chatInfo

    override fun getUserInfo(): TLRPC.UserFull? = facade.userInfo

    override fun getForumTopic(): TLRPC.TL_forumTopic? = facade.forumTopic

    override fun getAvatarContainer(): ChatAvatarContainer? = facade.avatarContainer

    override fun getMessageContent(
        messageObject: MessageObject,
        threadId: Long,
        isThreadMessage: Boolean,
    ): CharSequence = facade.getMessageContent(messageObject, threadId, isThreadMessage)

    /**
     * Creation and lookup are separate calls. getUndoView and getTopUndoView return nullable
     * values, so callers must handle null.
     */
    override fun createUndoView() {
        facade.createUndoView()
    }

    override fun getUndoView(): UndoView? = facade.undoView

    override fun getTopUndoView(): UndoView? = facade.topUndoView

    override fun createDeleteMessagesAlert(
        finalSelectedMessage: MessageObject?,
        groupedMessages: MessageObject.GroupedMessages?,
    ) {
        facade.createDeleteMessagesAlert(finalSelectedMessage, groupedMessages)
    }

    override fun openForward(animated: Boolean) {
        facade.openForward(animated)
    }

    /**
     * Unlike the surrounding forwarders, sharing is handled by the pinned zone rather than by the
     * activity directly.
     */
    override fun share() {
        pinnedZone.share()
    }

    override fun getCanSaveMusicCount(): Int = facade.canSaveMusicCount

    override fun setCanSaveMusicCount(count: Int) {
        facade.canSaveMusicCount = count
    }

    override fun getHasUnfavedSelected(): Boolean = facade.hasUnfavedSelected

    override fun hideActionMode() {
        facade.hideActionMode()
    }

    override fun updatePinnedMessageView(animated: Boolean) {
        facade.updatePinnedMessageView(animated)
    }

    override fun updateVisibleRows() {
        facade.updateVisibleRows()
    }

    override fun performHistoryClear(deleteHistoryForAll: Boolean, deleteHistory: Boolean) {
        facade.performHistoryClear(deleteHistoryForAll, deleteHistory)
    }

    override fun getAddToContactsButton(): TextView? = facade.addToContactsButton

    override fun shareMyContact(type: Int, messageObject: MessageObject?) {
        facade.shareMyContact(type, messageObject)
    }

    override fun toggleMute(instant: Boolean) {
        facade.toggleMute(instant)
    }

    /**
     * Replaces the activity's selected message, null included. Later calls such as
     * processSelectedOption run on the activity with whatever selection is set at that point.
     */
    override fun setSelectedObject(message: MessageObject?) {
        facade.selectedObject = message
    }

    override fun processSelectedOption(option: Int) {
        facade.processSelectedOption(option)
    }

    override fun startEditingMessageObject(message: MessageObject?) {
        facade.startEditingMessageObject(message)
    }

    override fun getHeaderItem(): ActionBarMenuItem? = facade.headerItem

    override fun getAttachItem(): ActionBarMenu.LazyItem? = facade.attachItem

    override fun openAttachMenu() {
        facade.openAttachMenu()
    }

    override fun openSearchWithText(text: String?) {
        facade.openSearchWithText(text)
    }

    override fun isSupportedTags(): Boolean = facade.isSupportedTags

    override fun getChatActivityEnterView(): ChatActivityEnterView? = facade.chatActivityEnterView

    override fun getEditTextStart(): Int = facade.editTextStart

    override fun getEditTextEnd(): Int = facade.editTextEnd

    override fun showChatThemeBottomSheet() {
        facade.showChatThemeBottomSheet()
    }

    override fun updateTopicButtons() {
        facade.updateTopicButtons()
    }

    override fun updateBottomOverlay() {
        facade.updateBottomOverlay()
    }

    override fun updateTopPanel(animated: Boolean) {
        facade.updateTopPanel(animated)
    }

    /**
     * Does nothing while the activity has no fragment view, for example before setFragmentView has
     * been given one, so the dump is skipped rather than failing.
     */
    override fun dumpCanvas() {
        val fragmentView = facade.fragmentView
        if (fragmentView != null) {
            AndroidUtilities.dumpCanvas(fragmentView)
        }
    }

    override fun setScrimPopupWindow(window: ActionBarPopupWindow?) {
        facade.scrimPopupWindow = window
    }

    override fun setMenuDeleteItem(item: ActionBarMenuSubItem?) {
        facade.setMenuDeleteItem(item)
    }

    override fun setScrimPopupWindowItems(items: Array<ActionBarMenuSubItem?>?) {
        facade.setScrimPopupWindowItems(items)
    }

    /**
     * This getter and setter pair reads and writes one activity flag, so a value set here is what
     * later reads return.
     */
    override fun getScrimPopupWindowHideDimOnDismiss(): Boolean =
        facade.scrimPopupWindowHideDimOnDismiss

    override fun setScrimPopupWindowHideDimOnDismiss(hideDimOnDismiss: Boolean) {
        facade.scrimPopupWindowHideDimOnDismiss = hideDimOnDismiss
    }

    override fun getChatLayoutManager(): GridLayoutManagerFixed? = facade.chatLayoutManager

    override fun getChatListView(): ChatListRecyclerView? = facade.chatListView

    override fun hideHints(hide: Boolean) {
        facade.hideHints(hide)
    }

    /**
     * Two overloads: one passes only an on/off flag, the other names a view and a float amount.
     * Each reaches the activity method with the matching signature.
     */
    override fun dimBehindView(dim: Boolean) {
        facade.dimBehindView(dim)
    }

    override fun dimBehindView(view: View?, value: Float) {
        facade.dimBehindView(view, value)
    }

    override fun getChatThemeBottomSheet(): ChatThemeBottomSheet? = facade.chatThemeBottomSheet

    /**
     * The fragment view and the content view are assigned by separate calls and are not kept in
     * sync here.
     */
    override fun setFragmentView(view: View?) {
        facade.fragmentView = view
    }

    override fun setContentView(view: ChatActivityFragmentView?) {
        facade.contentView = view
    }

    override fun setInvalidateBlurredSourcesView(view: OnPostDrawView?) {
        facade.invalidateBlurredSourcesView = view
    }

    /**
     * The delay is passed through unchanged; the activity decides how it is used.
     */
    override fun invalidateMergedVisibleBlurredPositionsAndSourcesImpl(delay: Int) {
        facade.invalidateMergedVisibleBlurredPositionsAndSourcesImpl(delay)
    }

    override fun getViewPositionWatcher(): ViewPositionWatcher? = facade.viewPositionWatcher

    override fun setViewPositionWatcher(viewPositionWatcher: ViewPositionWatcher?) {
        facade.viewPositionWatcher = viewPositionWatcher
    }

    override fun getParentChatActivity(): ChatActivity? = facade.parentChatActivity

    override fun getGlassBackgroundDrawableFactory(): BlurredBackgroundDrawableViewFactory? =
        facade.glassBackgroundDrawableFactory

    override fun getGlassBackgroundDrawableFactoryFrosted(): BlurredBackgroundDrawableViewFactory? =
        facade.glassBackgroundDrawableFactoryFrosted

    override fun getNavbarContentDrawableFactory(): BlurredBackgroundDrawableViewFactory? =
        facade.navbarContentDrawableFactory

    override fun getScrimBlur3Factory(): BlurredBackgroundDrawableViewFactory? =
        facade.scrimBlur3Factory

    /**
     * The mode is returned as a raw int from the activity. No mapping is applied here.
     */
    override fun getChatMode(): Int = facade.chatMode

    override fun isComments(): Boolean = facade.isComments

    override fun setChatInputViewsContainer(container: ChatInputViewsContainer?) {
        facade.chatInputViewsContainer = container
    }

    override fun setChatInputBubbleContainer(container: FrameLayout?) {
        facade.chatInputBubbleContainer = container
    }

    override fun setChatInputInAppContainer(container: FrameLayout?) {
        facade.chatInputInAppContainer = container
    }

    override fun getWindowInsetsStateHolder(): WindowInsetsStateHolder? =
        facade.windowInsetsStateHolder

    override fun updateBackground() {
        facade.updateBackground()
    }

    override fun setEmptyViewContainer(container: FrameLayout?) {
        facade.emptyViewContainer = container
    }

    override fun getMentionContainer(): MentionsContainerView? = facade.mentionContainer
}
