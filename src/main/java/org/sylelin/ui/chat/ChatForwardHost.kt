/*
 * Defines what forward, reply, pinned-bar and search code may read and change on a chat screen
 * without holding the screen itself. ChatForwardHostAdapter implements it by delegating every
 * member to one ChatActivity. Members are grouped by concern. Get/set pairs share one piece of
 * mutable screen state, plain getters expose views and objects, and commands open panels, change
 * scroll state or navigate. Setters write straight into the screen, so a value set here is what
 * every other reader of that screen then sees. Nullable returns mark state that may be absent,
 * while some non-null getters throw in the adapter when the view does not exist yet.
 */
package org.sylelin.ui.chat

import android.animation.AnimatorSet
import android.text.style.CharacterStyle
import android.util.SparseArray
import android.widget.FrameLayout
import android.widget.ImageView
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.MessagePreviewParams
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.ActionBarMenu
import org.sylelin.ui.ActionBar.ActionBarMenuItem
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.SimpleTextView
import org.sylelin.ui.Cells.ChatActionCell
import org.sylelin.ui.Cells.ChatMessageCell
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.ChatPullingDownDrawable
import org.sylelin.ui.Components.BackupImageView
import org.sylelin.ui.Components.Bulletin
import org.sylelin.ui.Components.ChatActivityEnterView
import org.sylelin.ui.Components.ChatActivityTopPanelLayout
import org.sylelin.ui.Components.FragmentContextView
import org.sylelin.ui.Components.MentionsContainerView
import org.sylelin.ui.Components.MessagePreviewView
import org.sylelin.ui.Components.NumberTextView
import org.sylelin.ui.Components.PinnedLineView
import org.sylelin.ui.Components.RadialProgressView
import org.sylelin.ui.Components.Reactions.ReactionsLayoutInBubble
import org.sylelin.ui.Components.SuggestEmojiView
import org.sylelin.ui.Components.TopicsTabsView
import org.sylelin.ui.Components.UndoView
import org.sylelin.ui.Components.blur3.BlurredBackgroundDrawableViewFactory
import org.sylelin.ui.Components.chat.ChatInputViewsContainer
import org.sylelin.ui.Components.chat.layouts.ChatActivitySideControlsButtonsLayout
import org.sylelin.ui.Components.inset.WindowInsetsStateHolder

/**
 * Extending ChatZoneHost means an implementation must satisfy that contract too; the adapter does
 * it by subclassing ChatZoneHostAdapter over the same screen.
 */
interface ChatForwardHost : ChatZoneHost {
    // ────────── Group A: core ──────────
    fun getContentView(): ChatActivityFragmentView
    /**
     * Nullable and passed through unchanged by the adapter, so callers must handle a screen whose
     * edit-text item is not set.
     */
    fun getEditTextItem(): ActionBarMenu.LazyItem?
    fun getChatMode(): Int

    // ────────── Group B: input views ──────────
    fun getWindowInsetsStateHolder(): WindowInsetsStateHolder?
    fun getChatInputViewsContainer(): ChatInputViewsContainer
    /**
     * Like getChatInputViewsContainer, getSuggestEmojiPanel and getSideControlsButtonsLayout, this
     * returns non-null, and the adapter throws NullPointerException when the screen has not
     * created the view, so call it only once the input area exists.
     */
    fun getChatActivityEnterView(): ChatActivityEnterView
    fun getSuggestEmojiPanel(): SuggestEmojiView
    /**
     * Both counts are the screen's stored ints, returned without any range check.
     */
    fun getReactionsMentionCount(): Int
    fun getPollVotesMentionCount(): Int
    fun getSideControlsButtonsLayout(): ChatActivitySideControlsButtonsLayout
    /**
     * Get/set pair over one screen field; setting null clears it for every reader.
     */
    fun getFoundWebPage(): TLRPC.WebPage?
    fun setFoundWebPage(value: TLRPC.WebPage?)
    /**
     * This pair only stores the quote, while updateReplyQuote in Group R hands it to the screen's
     * own method instead.
     */
    fun getReplyingQuote(): ChatActivity.ReplyQuote?
    fun setReplyingQuote(value: ChatActivity.ReplyQuote?)

    // ────────── Group C: forward editor ──────────
    fun getReplyingMessageObject(): MessageObject?
    fun setReplyingMessageObject(value: MessageObject?)
    /**
     * Preview state for forward, reply and link edits is held here (null until a part is set).
     */
    fun getMessagePreviewParams(): MessagePreviewParams?
    fun getEditingMessageObject(): MessageObject?
    fun getForwardingPreviewView(): MessagePreviewView?
    fun setForwardingPreviewView(value: MessagePreviewView?)
    /**
     * These three are write-only: the host offers no getter, so callers cannot read back what they
     * set.
     */
    fun setForbidForwardingWithDismiss(value: Boolean)
    fun setIgnoreDraft(value: Boolean)
    fun setOpenKeyboardOnAttachMenuClose(value: Boolean)
    /**
     * Null when the screen holds no send-as peers object.
     */
    fun getSendAsPeersObj(): TLRPC.TL_channels_sendAsPeers?

    // ────────── Group D: forum ──────────
    fun isTopic(): Boolean
    /**
     * Nullable even when isTopic is true; the adapter returns whatever the screen holds.
     */
    fun getForumTopic(): TLRPC.TL_forumTopic?
    fun getTopicTabsSideSize(position: TopicsTabsView.Position): Float
    /**
     * An Int read straight from the screen rather than a flag, so compare it with the screen's own
     * values.
     */
    fun getFieldPanelShown(): Int
    /**
     * The object may be null while getThreadMessageId still returns a Long, so do not rely on one
     * to check the other.
     */
    fun getThreadMessageObject(): MessageObject?
    fun getThreadMessageId(): Long
    fun getChatInviterId(): Long
    /**
     * In the adapter this sets a static flag on ChatActivity, shared by every screen rather than
     * held per host.
     */
    fun setReplacingChatActivity(value: Boolean)

    // ────────── Group E: dialog context ──────────
    fun getMergeDialogId(): Long
    /**
     * Folder and filter ids are plain Ints copied from the screen at each call.
     */
    fun getDialogFolderId(): Int
    fun getDialogFilterId(): Int
    /**
     * Drawable shown while pulling down to the next chat (null while none is pulled).
     */
    fun getPullingDownDrawable(): ChatPullingDownDrawable?

    // ────────── Group F: search state ──────────
    fun getBulletinDelegate(): Bulletin.Delegate
    /**
     * Write-only flag on the screen.
     */
    fun setSwitchFromTopics(value: Boolean)
    fun getSearchingQuery(): String?
    fun setSearchingQuery(value: String?)
    /**
     * Read-only here; unlike the user and chat search targets below, the reaction cannot be set
     * through this host.
     */
    fun getSearchingReaction(): ReactionsLayoutInBubble.VisibleReaction?
    fun getSearchingUserMessages(): TLRPC.User?
    fun setSearchingUserMessages(value: TLRPC.User?)
    /**
     * In the adapter the setter calls the screen's setter method rather than assigning the field.
     */
    fun getSearchingChatMessages(): TLRPC.Chat?
    fun setSearchingChatMessages(value: TLRPC.Chat?)

    // ────────── Group G: info top view ──────────
    fun getInfoTopView(): ChatActionCell?
    fun setInfoTopView(value: ChatActionCell?)
    /**
     * Write-only offset; nothing here reads it back.
     */
    fun setTopViewOffset(value: Float)
    /**
     * Setting null drops the screen's reference to the undo view.
     */
    fun getTopUndoView(): UndoView?
    fun setTopUndoView(value: UndoView?)

    // ────────── Group H: pinned panel ──────────
    fun getFragmentContextView(): FragmentContextView?
    fun getTopPanelLayout(): ChatActivityTopPanelLayout?
    fun getPinnedMessageView(): FrameLayout?
    fun setPinnedMessageView(value: FrameLayout?)
    /**
     * The pinned-bar setters let whoever builds these views hand them to the screen, replacing any
     * reference it held before.
     */
    fun getPinnedLineView(): PinnedLineView?
    fun setPinnedLineView(value: PinnedLineView?)
    /**
     * The counter view and its X position are stored separately, so moving the view does not
     * update the stored Int.
     */
    fun getPinnedCounterTextView(): NumberTextView?
    fun setPinnedCounterTextView(value: NumberTextView?)
    /**
     * Int pair kept on the screen beside the counter view.
     */
    fun getPinnedCounterTextViewX(): Int
    fun setPinnedCounterTextViewX(value: Int)
    /** Where the pinned bar's title slots publish their width ([TrackingWidthSimpleTextView]). */
    fun getTrackingWidthHost(): TrackingWidthHost
    /**
     * These four arrays are slots with nullable entries, and the array itself may be null, so
     * check both levels.
     */
    fun getPinnedNameTextView(): Array<SimpleTextView?>?
    fun getPinnedMessageTextView(): Array<SimpleTextView?>?
    fun getPinnedMessageButton(): Array<PinnedMessageButton?>?
    fun getPinnedMessageImageView(): Array<BackupImageView?>?
    fun setPinnedListButton(button: ImageView)
    /**
     * Takes a non-null view and is write-only, like setPinnedListButton and setPinnedProgress.
     */
    fun setClosePinned(button: ImageView)
    fun setPinnedProgress(progress: RadialProgressView)
    /**
     * Boolean pair stored on the screen under this exact name.
     */
    fun getSetPinnedTextTranslationX(): Boolean
    fun setSetPinnedTextTranslationX(value: Boolean)
    /**
     * Array of animator slots whose entries may be null.
     */
    fun getPinnedNextAnimation(): Array<AnimatorSet?>?
    fun getCurrentPinnedMessageId(): Int
    /**
     * The adapter returns the screen's field itself, so changes made to this map are changes to
     * the screen's map.
     */
    fun getPinnedMessageObjects(): HashMap<Int, MessageObject>?

    // ────────── Group I: messages ──────────
    fun getSelectedMessagesIds(): Array<SparseArray<MessageObject>>?
    fun getMessagesDict(): Array<SparseArray<MessageObject>>?

    // ────────── Group J: user/chat objects ──────────
    fun getCurrentChat(): TLRPC.Chat?
    fun getCurrentUser(): TLRPC.User?
    fun getChatInfo(): TLRPC.ChatFull?
    fun getUserInfo(): TLRPC.UserFull?

    // ────────── Group K: theme / scrim ──────────
    fun getThemeDelegate(): ThemeDelegate?
    fun getScrimBlur3Factory(): BlurredBackgroundDrawableViewFactory?

    // ────────── Group L: pinned / scroll ──────────
    fun getPinnedMessageIds(): ArrayList<Int>?
    fun getForceScrollToFirst(): Boolean
    /**
     * Both setters call the screen's methods rather than assigning fields.
     */
    fun setForceScrollToFirst(value: Boolean)
    fun setForceNextPinnedMessageId(value: Int)

    // ────────── Group M: search ──────────
    fun setSearchingForUser(value: Boolean)
    /**
     * Null when the screen has no search item.
     */
    fun getSearchItem(): ActionBarMenuItem?
    fun getMentionContainer(): MentionsContainerView?

    // ────────── Group N: scroll ──────────
    fun setWasManualScroll(value: Boolean)

    // ────────── Group O: panels ──────────
    fun showFieldPanelForWebPage(show: Boolean, webPage: TLRPC.WebPage?, isBig: Boolean)
    /**
     * Although the parameters are nullable, the adapter requires non-null messages and unpin
     * targets and throws otherwise; a null reply target closes the reply panel.
     */
    fun showFieldPanelForForward(show: Boolean, messages: ArrayList<MessageObject>?)
    /**
     * A null message closes the reply panel.
     */
    fun showFieldPanelForReply(messageObject: MessageObject?)
    /**
     * A null message closes the panel and a null quote replies to the whole message.
     */
    fun showFieldPanelForReplyQuote(messageObject: MessageObject?, quote: ChatActivity.ReplyQuote?)
    /**
     * The only panel command the adapter routes to its ChatFieldPanel instead of the screen.
     */
    fun showFieldPanelForEdit(show: Boolean, messageObject: MessageObject?)

    // ────────── Group P: callbacks ──────────
    fun updateMessagesVisiblePart(scrollUp: Boolean)
    /**
     * The parameter is nullable, but the adapter throws on null before reaching the screen.
     */
    fun unpinMessage(messageObject: MessageObject?)
    /**
     * Delegated to the screen with the flag unchanged.
     */
    fun openPinnedMessagesList(fromChatActivity: Boolean)
    /**
     * Every argument may be null and is passed on as is.
     */
    fun didPressMessageUrl(span: CharacterStyle?, longPressFromLink: Boolean, messageObject: MessageObject?, cell: ChatMessageCell?)
    /**
     * Delegated to the screen's method of the same name.
     */
    fun invalidateMessagesVisiblePart()

    // ────────── Group Q: navigation ──────────
    fun presentFragment(fragment: BaseFragment?, removeLast: Boolean): Boolean
    /**
     * Acts on the activity passed in, not on this host's screen, and the adapter throws when it is
     * null.
     */
    fun applyPullingDownTransition(chatActivity: ChatActivity?, value: Boolean)

    // ────────── Group R: misc ──────────
    fun updateReplyQuote(quote: ChatActivity.ReplyQuote?)
    /**
     * Hands the given params to the screen's detach method, null included.
     */
    fun detachMessagePreview(messagePreviewParams: MessagePreviewParams?)

    // ────────── Group S: constants ──────────
    fun getMODE_SUGGESTIONS(): Int
    /**
     * The Text_ getters expose fixed Int values from the implementation, so callers get them
     * through the host instead of the screen.
     */
    fun getText_bold(): Int
    fun getText_date(): Int
    fun getText_italic(): Int
    fun getText_link(): Int
    fun getText_mono(): Int
    fun getText_quote(): Int
    fun getText_regular(): Int
    fun getText_spoiler(): Int
    fun getText_strike(): Int
    fun getText_underline(): Int
}
