/*
 * Forwards every ChatLinkHost call to the one ChatActivity held in facade, so link-handling code
 * reads and changes the activity's own state rather than a copy. Most getters return the
 * activity's property as is. Five getters throw IllegalStateException instead of returning null.
 * The progress-dialog setters write straight into activity fields, so anything set here is what
 * the activity later sees. The long-press and phone-number handlers log and return early when a
 * required argument is null, and sendSecretMessageRead answers null without reaching the activity.
 */
package org.sylelin.ui.chat

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.text.style.CharacterStyle
import android.util.SparseArray
import android.view.TextureView
import android.widget.FrameLayout

import java.util.ArrayList

import me.vkryl.android.animator.BoolAnimator

import org.sylelin.messenger.FileLoader
import org.sylelin.messenger.FileLog
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.SendMessagesHelper
import org.sylelin.messenger.browser.Browser
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.ActionBarPopupWindow
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Cells.ChatMessageCell
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.ChatActivityEnterView
import org.sylelin.ui.Components.ChatAvatarContainer
import org.sylelin.ui.Components.MentionsContainerView
import org.sylelin.ui.Components.MessagePreviewView
import org.sylelin.ui.Components.RecyclerListView
import org.sylelin.ui.Components.UndoView
import org.sylelin.ui.Components.quickforward.QuickShareSelectorOverlayLayout
import org.sylelin.ui.PhotoViewer

/**
 * Exposes [ChatActivity] state and actions through [ChatLinkHost] by delegating to the activity.
 */
class ChatLinkHostAdapter(
    private val facade: ChatActivity,
) : ChatLinkHost {
    /**
     * Always returns the wrapped activity; the nullable return type never yields null here.
     */
    override fun getChatActivity(): ChatActivity? = facade

    override fun getCurrentAccount(): Int = facade.currentAccount

    /**
     * Reads the activity's dialog_id property, while getDialogId reads dialogId; the two getters
     * are backed by different properties.
     */
    override fun getDialog_id(): Long = facade.dialog_id

    override fun getActionBar(): ActionBar? = facade.actionBar

    /**
     * Returns the same themeDelegate object that getThemeDelegate returns, typed here as a
     * resources provider.
     */
    override fun getResourceProvider(): Theme.ResourcesProvider = facade.themeDelegate

    override fun getContext(): Context? = facade.context

    override fun getParentActivity(): Activity? = facade.parentActivity

    override fun getDialogId(): Long = facade.dialogId

    override fun getTopicId(): Long = facade.topicId

    override fun getMessagesController(): MessagesController? = facade.messagesController

    override fun getSendMessagesHelper(): SendMessagesHelper? = facade.sendMessagesHelper

    override fun getFileLoader(): FileLoader? = facade.fileLoader

    override fun isPeerNoForwards(): Boolean = facade.isPeerNoForwards

    override fun isKeyboardVisible(): Boolean = facade.isKeyboardVisible

    override fun getChatListView(): RecyclerListView? = facade.chatListView

    /**
     * A null fragment gives false without calling the activity; otherwise the activity's own
     * presentFragment result is returned.
     */
    override fun presentFragment(fragment: BaseFragment?): Boolean = fragment != null && facade.presentFragment(fragment)

    override fun showDialog(dialog: Dialog?): Dialog? = facade.showDialog(dialog)

    /**
     * Returns the same chatListView as getChatListView, typed as ChatListRecyclerView for callers
     * that need that type.
     */
    override fun getChatListRecyclerView(): ChatListRecyclerView? = facade.chatListView

    override fun getChatMode(): Int = facade.chatMode

    override fun getCurrentChat(): TLRPC.Chat? = facade.currentChat

    override fun getCurrentUser(): TLRPC.User? = facade.currentUser

    /**
     * Kotlin's error() throws IllegalStateException with the given message, so despite the
     * nullable type this never returns null; a caller gets an exception if the activity has no
     * message list yet.
     */
    override fun getMessages(): ArrayList<MessageObject>? {
        val m = facade.messages
        if (m == null) {
            error("messages is null")
        }
        return m
    }

    /**
     * Same rule as getMessages: a missing dictionary throws IllegalStateException, and a present
     * one is returned as the activity's own array.
     */
    override fun getMessagesDict(): Array<SparseArray<MessageObject>>? {
        val dict = facade.messagesDict
        if (dict == null) {
            error("messagesDict is null")
        }
        return dict
    }

    override fun getMergeDialogId(): Long = facade.mergeDialogId

    /**
     * Throws IllegalStateException when the activity has no selection arrays; otherwise returns
     * them directly, so changes made through the result affect the activity's selection.
     */
    override fun getSelectedMessagesIds(): Array<SparseArray<MessageObject>>? {
        val ids = facade.selectedMessagesIds
        if (ids == null) {
            error("selectedMessagesIds is null")
        }
        return ids
    }

    override fun getChatActivityEnterView(): ChatActivityEnterView? = facade.chatActivityEnterView

    override fun getAvatarContainer(): ChatAvatarContainer? = facade.avatarContainer

    override fun getMentionContainer(): MentionsContainerView? = facade.mentionContainer

    override fun getForwardingPreviewView(): MessagePreviewView? = facade.forwardingPreviewView

    override fun getQuickShareSelectorOverlay(): QuickShareSelectorOverlayLayout? = facade.quickShareSelectorOverlay

    override fun getScrimPopupWindow(): ActionBarPopupWindow? = facade.scrimPopupWindow

    override fun getUndoView(): UndoView? = facade.undoView

    override fun getThemeDelegate(): ThemeDelegate? = facade.themeDelegate

    override fun getVideoTextureView(): TextureView? = facade.videoTextureView

    override fun getVideoPlayerContainer(): FrameLayout? = facade.videoPlayerContainer

    /**
     * A null provider throws IllegalStateException rather than reaching the caller as null.
     */
    override fun getPhotoViewerProvider(): PhotoViewer.PhotoViewerProvider? {
        val p = facade.photoViewerProvider
        if (p == null) {
            error("photoViewerProvider is null")
        }
        return p
    }

    /**
     * Follows the same throw-on-null rule as the other checked getters.
     */
    override fun getAnimatorSearchResultAsListVisibility(): BoolAnimator? {
        val b = facade.animatorSearchResultAsListVisibility
        if (b == null) {
            error("animatorSearchResultAsListVisibility is null")
        }
        return b
    }

    override fun getPullingDownOffset(): Float = facade.pullingDownOffset

    override fun getSwipeBackEnabled(): Boolean = facade.swipeBackEnabled

    override fun getInlineReturn(): Long = facade.inlineReturn

    override fun getProgressDialogCurrent(): Browser.Progress? = facade.progressDialogCurrent

    /**
     * Writes straight into the activity field; getProgressDialogCurrent then reads back this
     * value.
     */
    override fun setProgressDialogCurrent(value: Browser.Progress?) {
        facade.progressDialogCurrent = value
    }

    override fun getProgressDialogAtMessageId(): Int = facade.progressDialogAtMessageId

    /**
     * Stored on the activity together with the message type, so both describe the message the
     * current progress belongs to.
     */
    override fun setProgressDialogAtMessageId(value: Int) {
        facade.progressDialogAtMessageId = value
    }

    override fun getProgressDialogAtMessageType(): Int = facade.progressDialogAtMessageType

    override fun setProgressDialogAtMessageType(value: Int) {
        facade.progressDialogAtMessageType = value
    }

    /**
     * Only a setter is exposed; the span is read back solely inside the activity.
     */
    override fun setProgressDialogLinkSpan(value: CharacterStyle?) {
        facade.progressDialogLinkSpan = value
    }

    /**
     * Goes through the activity's method rather than assigning a field.
     */
    override fun setProgressDialogBotButtonUrl(value: String?) {
        facade.setProgressDialogBotButtonUrl(value)
    }

    override fun openDelegateHashtagSearch(hashtag: String?) {
        // If the activity has no delegate, the safe call skips everything; if the delegate exists
        // but hashtag is null, the function returns before openHashtagSearch is called.
        facade.chatActivityDelegate?.openHashtagSearch(hashtag ?: return)
    }

    override fun getValidGroupedMessage(messageObject: MessageObject?): MessageObject.GroupedMessages? =
        facade.getValidGroupedMessage(messageObject)

    /**
     * All four arguments, including a null url, cell or style, reach the activity unchanged, and
     * its result is returned as is.
     */
    override fun openLinkInternally(
        url: String?,
        cell: ChatMessageCell?,
        style: CharacterStyle?,
        offset: Int,
    ): Boolean = facade.openLinkInternally(url, cell, style, offset)

    override fun openHashtagSearch(tag: String?) {
        facade.openHashtagSearch(tag)
    }

    override fun hideFieldPanel(animated: Boolean) {
        facade.hideFieldPanel(animated)
    }

    override fun hideHints(animated: Boolean) {
        facade.hideHints(animated)
    }

    override fun didLongPressLink(
        cell: ChatMessageCell?,
        messageObject: MessageObject?,
        style: CharacterStyle?,
        url: String?,
    ) {
        facade.didLongPressLink(cell, messageObject, style, url)
    }

    /**
     * A null cell is logged through FileLog.e and the call ends there, so the activity never
     * receives a null cell; style and url pass through even when null.
     */
    override fun didLongPressUsername(cell: ChatMessageCell?, style: CharacterStyle?, url: String?) {
        if (cell == null) {
            FileLog.e("ChatLinkHostAdapter.didLongPressUsername: cell is null")
            return
        }
        facade.didLongPressUsername(cell, style, url)
    }

    /**
     * Same guard as didLongPressUsername: only cell is checked, and style and url are forwarded as
     * given.
     */
    override fun didLongPressCard(cell: ChatMessageCell?, style: CharacterStyle?, url: String?) {
        if (cell == null) {
            FileLog.e("ChatLinkHostAdapter.didLongPressCard: cell is null")
            return
        }
        facade.didLongPressCard(cell, style, url)
    }

    override fun didLongPressFormattedDate(
        cell: ChatMessageCell?,
        style: CharacterStyle?,
        url: String?,
        entity: TLRPC.TL_messageEntityFormattedDate?,
    ) {
        // Only cell is required; a null entity is still passed on to the activity.
        if (cell == null) {
            FileLog.e("ChatLinkHostAdapter.didLongPressFormattedDate: cell is null")
            return
        }
        facade.didLongPressFormattedDate(cell, style, url, entity)
    }

    override fun didPressPhoneNumber(cell: ChatMessageCell?, style: CharacterStyle?, url: String?) {
        // Both cell and style must be present, and either being null logs one shared message and
        // returns; url may still be null.
        if (cell == null || style == null) {
            FileLog.e("ChatLinkHostAdapter.didPressPhoneNumber: cell or link is null")
            return
        }
        facade.didPressPhoneNumber(cell, style, url)
    }

    override fun resetProgressDialogLoading() {
        facade.resetProgressDialogLoading()
    }

    override fun createUndoView() {
        facade.createUndoView()
    }

    override fun finishFragment() {
        facade.finishFragment()
    }

    /**
     * Always returns null without consulting the activity, whatever messageObject and
     * correctCurrent are, so callers never get a Runnable back.
     */
    override fun sendSecretMessageRead(messageObject: MessageObject?, correctCurrent: Boolean): Runnable? = null
}
