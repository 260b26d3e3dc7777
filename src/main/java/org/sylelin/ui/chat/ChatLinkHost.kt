/*
 * Declares what a chat screen must expose for message-link handling: views, dialog identity,
 * message lists, controllers, link-progress state and callbacks for pressed or long-pressed spans
 * in message cells. Every object-typed return is nullable, so callers null-check each one.
 * Progress state is kept as get/set pairs that implementations must store.
 */
package org.sylelin.ui.chat

import android.app.Dialog
import android.text.style.CharacterStyle
import android.util.SparseArray
import android.view.TextureView
import android.widget.FrameLayout

import me.vkryl.android.animator.BoolAnimator

import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.browser.Browser
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.ActionBarPopupWindow
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.Cells.ChatMessageCell
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.ChatAvatarContainer
import org.sylelin.ui.Components.MentionsContainerView
import org.sylelin.ui.Components.MessagePreviewView
import org.sylelin.ui.Components.RecyclerListView
import org.sylelin.ui.Components.UndoView
import org.sylelin.ui.Components.quickforward.QuickShareSelectorOverlayLayout
import org.sylelin.ui.PhotoViewer

/**
 * All members are abstract, so every implementer must supply each one, and adding a member breaks
 * every implementation until it does.
 */
interface ChatLinkHost {
    // Fragment / activity references
    fun getSwipeBackEnabled(): Boolean
    fun finishFragment()

    /**
     * Returns a nullable ChatActivity, so link code may have no activity to work with.
     */
    fun getChatActivity(): ChatActivity?

    // UI views
    fun getContext(): android.content.Context?
    fun getParentActivity(): android.app.Activity?
    fun getActionBar(): ActionBar?
    fun getChatListView(): RecyclerListView?
    fun getChatListRecyclerView(): ChatListRecyclerView?
    fun getVideoPlayerContainer(): FrameLayout?
    fun getVideoTextureView(): TextureView?
    fun getPhotoViewerProvider(): PhotoViewer.PhotoViewerProvider?
    fun getMentionContainer(): MentionsContainerView?
    fun getQuickShareSelectorOverlay(): QuickShareSelectorOverlayLayout?
    fun getForwardingPreviewView(): MessagePreviewView?
    fun getScrimPopupWindow(): ActionBarPopupWindow?
    fun getChatActivityEnterView(): org.sylelin.ui.Components.ChatActivityEnterView?
    fun getUndoView(): UndoView?
    fun getAvatarContainer(): ChatAvatarContainer?
    fun getFileLoader(): org.sylelin.messenger.FileLoader?
    fun createUndoView()

    // dialog / data
    fun getDialogId(): Long
    /**
     * Declared alongside getDialogId with the same Long type; the contract does not relate the two
     * values.
     */
    fun getDialog_id(): Long
    fun getMergeDialogId(): Long
    fun getInlineReturn(): Long
    fun getTopicId(): Long
    fun getChatMode(): Int
    fun getCurrentChat(): TLRPC.Chat?
    fun getCurrentUser(): TLRPC.User?
    fun getMessages(): ArrayList<MessageObject>?
    fun getMessagesDict(): Array<SparseArray<MessageObject>>?

    // controllers / managers
    fun getMessagesController(): org.sylelin.messenger.MessagesController?
    fun getSendMessagesHelper(): org.sylelin.messenger.SendMessagesHelper?
    fun getCurrentAccount(): Int
    fun getThemeDelegate(): ThemeDelegate?

    // loading progress (mutable)
    fun getProgressDialogCurrent(): Browser.Progress?
    fun setProgressDialogCurrent(value: Browser.Progress?)
    /**
     * The id and type of the message showing link progress are plain Ints, each with its own
     * setter. Callers should update the pair together so they describe the same message.
     */
    fun getProgressDialogAtMessageId(): Int
    fun setProgressDialogAtMessageId(value: Int)
    fun getProgressDialogAtMessageType(): Int
    fun setProgressDialogAtMessageType(value: Int)

    // misc state
    fun getValidGroupedMessage(message: MessageObject?): MessageObject.GroupedMessages?
    fun isKeyboardVisible(): Boolean
    fun isPeerNoForwards(): Boolean
    fun getPullingDownOffset(): Float
    /**
     * Same shape as getMessagesDict: a nullable array of SparseArray values keyed by Int, so both
     * the array and each slot need bounds and null checks.
     */
    fun getSelectedMessagesIds(): Array<SparseArray<MessageObject>>?
    fun getAnimatorSearchResultAsListVisibility(): BoolAnimator?
    fun getResourceProvider(): org.sylelin.ui.ActionBar.Theme.ResourcesProvider?

    // ── methods: callbacks (5) ───────────────────────────────────────────────
    fun didPressPhoneNumber(selectedView: ChatMessageCell?, span: CharacterStyle?, url: String?)
    /**
     * Each callback accepts a null cell, span and text, so implementations must tolerate any of
     * them missing.
     */
    fun didLongPressLink(cell: ChatMessageCell?, message: MessageObject?, span: CharacterStyle?, urlFinal: String?)
    fun didLongPressCard(selectedView: ChatMessageCell?, span: CharacterStyle?, title: String?)
    fun didLongPressUsername(selectedView: ChatMessageCell?, span: CharacterStyle?, title: String?)
    fun didLongPressFormattedDate(messageView: ChatMessageCell?, span: CharacterStyle?, dateStr: String?, entity: TLRPC.TL_messageEntityFormattedDate?)

    // ── methods: cross-file (6) ─────────────────────────────────────────────
    fun setProgressDialogLinkSpan(span: CharacterStyle?)
    fun setProgressDialogBotButtonUrl(link: String?)
    fun resetProgressDialogLoading()
    /**
     * Returns a Boolean, so callers can tell from the result whether the link was handled; the
     * meaning of type is not declared here.
     */
    fun openLinkInternally(longPressUrl: String?, messageView: ChatMessageCell?, span: CharacterStyle?, type: Int): Boolean
    fun hideFieldPanel(hide: Boolean)
    fun hideHints(hide: Boolean)

    // ── methods: local dependencies (5) ──────────────────────────────────────
    fun openHashtagSearch(hashtag: String?)
    /**
     * The fragment is nullable and a Boolean comes back, so callers should check the result.
     */
    fun presentFragment(fragment: BaseFragment?): Boolean
    fun openDelegateHashtagSearch(hashtag: String?)
    /**
     * Both the dialog and the result are nullable.
     */
    fun showDialog(dialog: Dialog?): Dialog?
    fun sendSecretMessageRead(message: MessageObject?, cache: Boolean): Runnable?
}
