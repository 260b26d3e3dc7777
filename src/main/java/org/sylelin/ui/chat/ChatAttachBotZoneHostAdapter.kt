/*
 * Forwards every member of ChatAttachBotZoneHost to one ChatActivity, so code written against the
 * host interface reads and writes the activity's own fields and calls its own methods. The adapter
 * holds only the activity reference. Each getter reads the activity at call time and each setter
 * writes straight back, so nothing is cached and a change made on either side is seen at once.
 * Three getters (messages, bottomViewsVisibilityController, botInfo) reject null with checkNotNull
 * and throw IllegalStateException. The other nullable members pass null through unchanged.
 */
package org.sylelin.ui.chat

import android.animation.ValueAnimator
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView

import androidx.collection.LongSparseArray

import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.UserConfig
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.ActionBarMenu
import org.sylelin.ui.ActionBar.ActionBarMenuItem
import org.sylelin.ui.ActionBar.INavigationLayout
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.AnimatedTextView
import org.sylelin.ui.Components.ChatActivityEnterView
import org.sylelin.ui.Components.HintView2
import org.sylelin.ui.Components.LinkSpanDrawable
import org.sylelin.ui.Components.RadialProgressView
import org.sylelin.ui.Components.SuggestEmojiView
import org.sylelin.ui.Components.UnreadCounterTextView
import org.sylelin.ui.Components.chat.ChatActivityBottomViewsVisibilityController
import org.sylelin.ui.Components.chat.layouts.ChatActivityChannelButtonsLayout
import org.sylelin.ui.ComposeDrawable
import org.sylelin.ui.NullCheckReporter

/**
 * Built around the activity it fronts. The reference is private and never reassigned, so one
 * adapter serves one ChatActivity for its whole life.
 */
class ChatAttachBotZoneHostAdapter(
    private val facade: ChatActivity,
) : ChatAttachBotZoneHost {

    /**
     * Returns the same object that was passed to the constructor.
     */
    override val chatActivity: ChatActivity get() = facade

    override val currentAccount: Int get() = facade.currentAccount
    override val chatMode: Int get() = facade.chatMode
    /**
     * dialog_id here and dialogId further down read two differently named activity members, and
     * the adapter does not reconcile them.
     */
    override val dialog_id: Long get() = facade.dialog_id
    override val currentUser: TLRPC.User? get() = facade.currentUser
    override val currentChat: TLRPC.Chat? get() = facade.currentChat
    override val userInfo: TLRPC.UserFull? get() = facade.userInfo
    override val forumTopic: TLRPC.TL_forumTopic? get() = facade.forumTopic
    override val userBlocked: Boolean get() = facade.userBlocked
    override val isInsideContainer: Boolean get() = facade.isInsideContainer
    override val isSubscriberSuggestions: Boolean get() = facade.isSubscriberSuggestions

    /**
     * The message lambda, and so NullCheckReporter.report, runs only when the activity's messages
     * is null. checkNotNull then throws IllegalStateException, so a caller either gets a non-null
     * list or an exception.
     */
    override val messages: ArrayList<MessageObject>
        get() = checkNotNull(facade.messages) { NullCheckReporter.report("messages is null") }

    override val editingMessageObject: MessageObject? get() = facade.editingMessageObject
    override val replyingMessageObject: MessageObject? get() = facade.replyingMessageObject

    /**
     * A read-write pass-through: assigning here sets the activity's botButtons, so a later read
     * through either the host or the activity gives the same value.
     */
    override var botButtons: MessageObject?
        get() = facade.botButtons
        set(value) { facade.botButtons = value }

    override var botReplyButtons: MessageObject?
        get() = facade.botReplyButtons
        set(value) { facade.botReplyButtons = value }

    override val botUser: String? get() = facade.botUser
    override val closeChatDialog: Dialog? get() = facade.closeChatDialog
    override val parentLayout: INavigationLayout? get() = facade.parentLayout
    override val bottomOverlayChatText: UnreadCounterTextView? get() = facade.bottomOverlayChatText

    /**
     * Exposed as a function rather than a property. It only writes the activity's
     * bottomOverlayChatWaitsReply and has no getter here.
     */
    override fun setBottomOverlayChatWaitsReply(waitsReply: Boolean) {
        facade.bottomOverlayChatWaitsReply = waitsReply
    }

    override var bottomOverlayLinks: Boolean
        get() = facade.bottomOverlayLinks
        set(value) { facade.bottomOverlayLinks = value }

    override val bottomOverlayLinksText: LinkSpanDrawable.LinksTextView? get() = facade.bottomOverlayLinksText
    override val bottomOverlayProgress: RadialProgressView? get() = facade.bottomOverlayProgress
    override val bottomOverlayStartButton: TextView? get() = facade.bottomOverlayStartButton
    override val bottomChannelButtonsLayout: ChatActivityChannelButtonsLayout? get() = facade.bottomChannelButtonsLayout
    override val chatActivityEnterView: ChatActivityEnterView? get() = facade.chatActivityEnterView
    override val suggestEmojiPanel: SuggestEmojiView? get() = facade.suggestEmojiPanel

    /**
     * An Int flag stored on the activity, not in the adapter, so a value written through the host
     * survives as long as the activity does.
     */
    override var topViewWasVisible: Int
        get() = facade.topViewWasVisible
        set(value) { facade.topViewWasVisible = value }

    override val searchItem: ActionBarMenuItem? get() = facade.searchItem
    override val searchItemVisible: Boolean get() = facade.searchItemVisible
    override val searchContainer: FrameLayout? get() = facade.searchContainer
    override val searchCountText: AnimatedTextView? get() = facade.searchCountText

    /**
     * Both the animator and its progress live on the activity, so a later access through this host
     * or through the activity sees the same animator and progress value.
     */
    override var searchExpandAnimator: ValueAnimator?
        get() = facade.searchExpandAnimator
        set(value) { facade.searchExpandAnimator = value }

    override var searchExpandProgress: Float
        get() = facade.searchExpandProgress
        set(value) { facade.searchExpandProgress = value }

    override val attachItem: ActionBarMenu.LazyItem? get() = facade.attachItem
    override val editTextItem: ActionBarMenu.LazyItem? get() = facade.editTextItem
    override val headerItem: ActionBarMenuItem? get() = facade.headerItem
    override val otherIcon: ComposeDrawable? get() = facade.otherIcon
    override val muteItem: ActionBarMenuItem.Item? get() = facade.muteItem
    override val muteItemGap: ActionBarMenuItem.Item? get() = facade.muteItemGap

    override var groupEmojiPackHint: HintView2?
        get() = facade.groupEmojiPackHint
        set(value) { facade.groupEmojiPackHint = value }

    /**
     * Read-write. Setting it here changes the activity's sentBotStart directly.
     */
    override var sentBotStart: Boolean
        get() = facade.sentBotStart
        set(value) { facade.sentBotStart = value }

    override val themeDelegate: ThemeDelegate? get() = facade.themeDelegate
    override val context: Context? get() = facade.context
    override val parentActivity: Activity? get() = facade.parentActivity

    /**
     * Returns whatever the activity resolves for the given color key, with no fallback added here.
     */
    override fun getThemedColor(color: Int): Int = facade.getThemedColor(color)

    override val messagesController: MessagesController? get() = facade.messagesController
    override val dialogId: Long get() = facade.dialogId
    override val userConfig: UserConfig? get() = facade.userConfig
    override val topicId: Long get() = facade.topicId
    override val savedDialogId: Long get() = facade.savedDialogId
    override val isReport: Boolean get() = facade.isReport
    override val isThreadChat: Boolean get() = facade.isThreadChat

    /**
     * These three calls run on the activity directly. The adapter adds no checks and no ordering
     * of its own.
     */
    override fun finishFragment() = facade.finishFragment()
    override fun removeSelfFromStack() = facade.removeSelfFromStack()
    override fun hideFieldPanel(hide: Boolean) = facade.hideFieldPanel(hide)

    /**
     * Non-null by type. A null on the activity runs the report lambda and then throws
     * IllegalStateException.
     */
    override val bottomViewsVisibilityController: ChatActivityBottomViewsVisibilityController
        get() = checkNotNull(facade.bottomViewsVisibilityController) { NullCheckReporter.report("bottomViewsVisibilityController is null") }

    /**
     * The interface name inPreviewMode maps to the activity's isInPreviewMode.
     */
    override val inPreviewMode: Boolean get() = facade.isInPreviewMode

    /**
     * The type is nullable to match the interface, yet this getter never returns null. A null
     * botInfo on the activity throws IllegalStateException after the report lambda runs.
     */
    override val botInfo: LongSparseArray<*>?
        get() = checkNotNull(facade.botInfo) { NullCheckReporter.report("botInfo is null") }

    /**
     * Both flags are passed unchanged, so whether the change animates is decided by the caller.
     */
    override fun showBottomOverlayProgress(show: Boolean, animated: Boolean) {
        facade.showBottomOverlayProgress(show, animated)
    }

    override fun createSearchContainer() = facade.createSearchContainer()
    override fun invalidateChatListViewTopPadding() = facade.invalidateChatListViewTopPadding()
    override fun checkRaiseSensors() = facade.checkRaiseSensors()
    override fun updateActionModeTitle() = facade.updateActionModeTitle()

    /**
     * Returns the activity's answer as is.
     */
    override fun shouldDisplaySwipeToLeftToReplyInForum(): Boolean = facade.shouldDisplaySwipeToLeftToReplyInForum()
}
