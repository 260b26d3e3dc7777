/*
 * Implements ChatForwardHost by forwarding each call to a single ChatActivity, so every read and
 * write lands on that screen's fields or methods. Most members are one-line pass-throughs; the
 * rest handle places where the host contract and the screen's nullability differ. Non-null getters
 * use !! and throw when the screen's view is missing. Five nullable getters report a null through
 * NullCheckReporter and still return null. Three commands throw on a null argument, and
 * presentFragment returns false for a null fragment without touching the screen. Only field-panel
 * editing goes to the lazily supplied ChatFieldPanel, and Group S returns fixed literals.
 */
package org.sylelin.ui.chat

import android.text.style.CharacterStyle
import android.util.SparseArray
import android.widget.FrameLayout
import android.widget.ImageView
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.MessagePreviewParams
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.Cells.ChatActionCell
import org.sylelin.ui.Cells.ChatMessageCell
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.MessagePreviewView
import org.sylelin.ui.Components.NumberTextView
import org.sylelin.ui.Components.PinnedLineView
import org.sylelin.ui.Components.RadialProgressView
import org.sylelin.ui.Components.TopicsTabsView
import org.sylelin.ui.Components.UndoView
import org.sylelin.ui.Components.blur3.BlurredBackgroundDrawableViewFactory
import org.sylelin.ui.Components.inset.WindowInsetsStateHolder
import org.sylelin.ui.NullCheckReporter

/**
 * fieldPanel is a function rather than an instance, so the panel is fetched at each
 * showFieldPanelForEdit call and may be created after this adapter. The same facade goes to
 * ChatZoneHostAdapter, so both layers act on one screen.
 */
class ChatForwardHostAdapter(
    private val facade: ChatActivity,
    private val fieldPanel: () -> ChatFieldPanel
) : ChatZoneHostAdapter(facade), ChatForwardHost {

    // ── Group A: core ──
    override fun getContentView() = facade.contentView!!
    /**
     * Passed through unchanged, null included.
     */
    override fun getEditTextItem() = facade.editTextItem
    override fun getChatMode() = facade.chatMode

    // ── Group B: input views ──
    override fun getWindowInsetsStateHolder(): WindowInsetsStateHolder? {
        // Reading the field once into a local keeps the null check and the return on the same
        // value.
        val ref: WindowInsetsStateHolder? = facade.windowInsetsStateHolder
        if (ref != null) return ref
        // Reports and returns null rather than throwing, so callers must handle null; each null
        // read reports again.
        NullCheckReporter.reportNull("windowInsetsStateHolder is null")
        return null
    }
    /**
     * !! throws NullPointerException when the screen has not created this view, which is how the
     * non-null contract is kept.
     */
    override fun getChatInputViewsContainer() = facade.chatInputViewsContainer!!
    override fun getChatActivityEnterView() = facade.chatActivityEnterView!!
    override fun getSuggestEmojiPanel() = facade.suggestEmojiPanel!!
    override fun getReactionsMentionCount() = facade.reactionsMentionCount
    override fun getPollVotesMentionCount() = facade.pollVotesMentionCount
    override fun getSideControlsButtonsLayout() = facade.sideControlsButtonsLayout!!

    // ── Group B props ──
    override fun getFoundWebPage() = facade.foundWebPage
    /**
     * Plain assignment on the screen, so every later getFoundWebPage sees the new value.
     */
    override fun setFoundWebPage(value: TLRPC.WebPage?) { facade.foundWebPage = value }
    override fun getReplyingQuote() = facade.replyingQuote
    override fun setReplyingQuote(value: ChatActivity.ReplyQuote?) { facade.replyingQuote = value }

    // ── Group C: forward editor ──
    override fun getReplyingMessageObject() = facade.replyingMessageObject
    override fun setReplyingMessageObject(value: MessageObject?) { facade.replyingMessageObject = value }
    /**
     * Returns the screen's own params object, so changes made by a caller change the screen's
     * preview state.
     */
    override fun getMessagePreviewParams() = facade.messagePreviewParams
    override fun getEditingMessageObject() = facade.editingMessageObject
    override fun getForwardingPreviewView() = facade.forwardingPreviewView
    override fun setForwardingPreviewView(value: MessagePreviewView?) { facade.forwardingPreviewView = value }
    /**
     * These three flags are only written, never read, through this adapter.
     */
    override fun setForbidForwardingWithDismiss(value: Boolean) { facade.forbidForwardingWithDismiss = value }
    override fun setIgnoreDraft(value: Boolean) { facade.ignoreDraft = value }
    override fun setOpenKeyboardOnAttachMenuClose(value: Boolean) { facade.openKeyboardOnAttachMenuClose = value }
    override fun getSendAsPeersObj() = facade.sendAsPeersObj

    // ── Group D: forum ──
    override fun getThreadMessageObject() = facade.threadMessageObject
    /**
     * The id and getThreadMessageObject are read separately and can disagree about whether a
     * thread is present.
     */
    override fun getThreadMessageId() = facade.threadMessageId
    override fun isTopic() = facade.isTopic
    override fun getForumTopic() = facade.forumTopic
    override fun getFieldPanelShown() = facade.fieldPanelShown
    override fun getChatInviterId() = facade.chatInviterId

    // ── Group E: dialog context ──
    override fun getMergeDialogId() = facade.mergeDialogId
    override fun getDialogFolderId() = facade.dialogFolderId
    override fun getDialogFilterId() = facade.dialogFilterId
    /**
     * Writes a static member of ChatActivity, not the facade, so it affects every screen.
     */
    override fun setReplacingChatActivity(value: Boolean) { ChatActivity.replacingChatActivity = value }
    override fun getPullingDownDrawable() = facade.pullingDownDrawable

    // ── Group F: search state ──
    override fun getBulletinDelegate() = facade.bulletinDelegate
    override fun setSwitchFromTopics(value: Boolean) { facade.switchFromTopics = value }
    override fun getSearchingQuery() = facade.searchingQuery
    override fun setSearchingQuery(value: String?) { facade.searchingQuery = value }
    override fun getSearchingReaction() = facade.searchingReaction
    override fun getSearchingUserMessages() = facade.searchingUserMessages
    /**
     * Calls the screen's setter method, unlike setSearchingQuery above, which assigns the field.
     */
    override fun setSearchingUserMessages(value: TLRPC.User?) { facade.setSearchingUserMessages(value) }
    override fun getSearchingChatMessages() = facade.searchingChatMessages
    override fun setSearchingChatMessages(value: TLRPC.Chat?) { facade.setSearchingChatMessages(value) }

    // ── Group G: info top view ──
    override fun getInfoTopView() = facade.infoTopView
    override fun setInfoTopView(value: ChatActionCell?) { facade.infoTopView = value }
    override fun setTopViewOffset(value: Float) { facade.topViewOffset = value }
    override fun getTopUndoView() = facade.topUndoView
    override fun setTopUndoView(value: UndoView?) { facade.topUndoView = value }

    // ── Group H: pinned panel ──
    override fun getFragmentContextView() = facade.fragmentContextView
    override fun getTopPanelLayout() = facade.topPanelLayout
    override fun getPinnedMessageView() = facade.pinnedMessageView
    override fun setPinnedMessageView(value: FrameLayout?) { facade.pinnedMessageView = value }
    override fun getPinnedLineView() = facade.pinnedLineView
    override fun setPinnedLineView(value: PinnedLineView?) { facade.pinnedLineView = value }
    override fun getPinnedCounterTextView() = facade.pinnedCounterTextView
    override fun setPinnedCounterTextView(value: NumberTextView?) { facade.pinnedCounterTextView = value }
    override fun getPinnedCounterTextViewX() = facade.pinnedCounterTextViewX
    override fun setPinnedCounterTextViewX(value: Int) { facade.pinnedCounterTextViewX = value }
    /**
     * Returns the screen's tracking-width host, which the pinned title slots report their widths
     * to.
     */
    override fun getTrackingWidthHost(): TrackingWidthHost = facade.trackingWidthHost
    override fun getPinnedNameTextView() = facade.pinnedNameTextView
    override fun getPinnedMessageTextView() = facade.pinnedMessageTextView
    override fun getPinnedMessageButton() = facade.pinnedMessageButton
    override fun getPinnedMessageImageView() = facade.pinnedMessageImageView
    /**
     * The three pinned setters take non-null views and store them on the screen, replacing any
     * earlier reference.
     */
    override fun setPinnedListButton(button: ImageView) { facade.pinnedListButton = button }
    override fun setClosePinned(button: ImageView) { facade.closePinned = button }
    override fun setPinnedProgress(progress: RadialProgressView) { facade.pinnedProgress = progress }
    override fun getSetPinnedTextTranslationX() = facade.setPinnedTextTranslationX
    override fun setSetPinnedTextTranslationX(value: Boolean) { facade.setPinnedTextTranslationX = value }
    override fun getPinnedNextAnimation() = facade.pinnedNextAnimation
    override fun getCurrentPinnedMessageId() = facade.currentPinnedMessageId
    override fun getPinnedMessageObjects() = facade.pinnedMessageObjects

    // ── Group I: messages ──
    override fun getSelectedMessagesIds(): Array<SparseArray<MessageObject>>? {
        // Same pattern as getWindowInsetsStateHolder: one read, report on null, then return null.
        val ref: Array<SparseArray<MessageObject>>? = facade.selectedMessagesIds
        if (ref != null) return ref
        NullCheckReporter.reportNull("selectedMessagesIds is null")
        return null
    }
    override fun getMessagesDict(): Array<SparseArray<MessageObject>>? {
        // The message names the field, so the report shows which of the null-reporting getters
        // fired.
        val ref: Array<SparseArray<MessageObject>>? = facade.messagesDict
        if (ref != null) return ref
        NullCheckReporter.reportNull("messagesDict is null")
        return null
    }

    // ── Group J: user/chat objects ──
    override fun getCurrentChat() = facade.currentChat
    override fun getCurrentUser() = facade.currentUser
    override fun getChatInfo() = facade.chatInfo
    override fun getUserInfo() = facade.userInfo

    // ── Group K: theme / scrim ──
    override fun getThemeDelegate() = facade.themeDelegate
    override fun getScrimBlur3Factory(): BlurredBackgroundDrawableViewFactory? {
        // Type inferred from the screen's field; the null branch reports and returns null like the
        // others.
        val ref = facade.scrimBlur3Factory
        if (ref != null) return ref
        NullCheckReporter.reportNull("scrimBlur3Factory is null")
        return null
    }

    // ── Group L: pinned / scroll ──
    override fun getPinnedMessageIds(): ArrayList<Int>? {
        // A null list is reported, and callers get null rather than an empty list.
        val ref: ArrayList<Int>? = facade.pinnedMessageIds
        if (ref != null) return ref
        NullCheckReporter.reportNull("pinnedMessageIds is null")
        return null
    }
    override fun getForceScrollToFirst() = facade.forceScrollToFirst
    /**
     * Both go through the screen's methods, not direct assignment.
     */
    override fun setForceScrollToFirst(value: Boolean) { facade.setForceScrollToFirst(value) }
    override fun setForceNextPinnedMessageId(value: Int) { facade.setForceNextPinnedMessageId(value) }

    // ── Group M: search ──
    override fun setSearchingForUser(value: Boolean) { facade.setSearchingForUser(value) }
    override fun getSearchItem() = facade.searchItem
    override fun getMentionContainer() = facade.mentionContainer

    // ── Group N: scroll ──
    override fun setWasManualScroll(value: Boolean) { facade.setWasManualScroll(value) }

    // ── Group O: panels ──
    override fun showFieldPanelForWebPage(show: Boolean, webPage: TLRPC.WebPage?, isBig: Boolean) {
        // All three arguments pass through unchanged.
        facade.showFieldPanelForWebPage(show, webPage, isBig)
    }
    override fun showFieldPanelForForward(show: Boolean, messages: ArrayList<MessageObject>?) {
        // The !! throws NullPointerException for null messages before the screen is reached,
        // although the interface parameter is nullable.
        facade.showFieldPanelForForward(show, messages!!)
    }
    override fun showFieldPanelForReply(messageObject: MessageObject?) {
        // A null messageObject closes the reply panel.
        facade.showFieldPanelForReply(messageObject)
    }
    override fun showFieldPanelForReplyQuote(messageObject: MessageObject?, quote: ChatActivity.ReplyQuote?) {
        // Both pass through as they are: a null message closes the panel, a null quote answers the
        // whole message.
        facade.showFieldPanelForReplyQuote(messageObject, quote)
    }
    override fun showFieldPanelForEdit(show: Boolean, messageObject: MessageObject?) {
        // fieldPanel() is called on every invocation, so a panel replaced in the meantime is the
        // one that is used.
        fieldPanel().showFieldPanelForEdit(show, messageObject)
    }

    // ── Group P: callbacks ──
    override fun getTopicTabsSideSize(position: TopicsTabsView.Position) = facade.getTopicTabsSideSize(position)
    override fun updateMessagesVisiblePart(scrollUp: Boolean) { facade.updateMessagesVisiblePart(scrollUp) }
    /**
     * A null message throws here before the screen is reached.
     */
    override fun unpinMessage(messageObject: MessageObject?) { facade.unpinMessage(messageObject!!) }
    override fun openPinnedMessagesList(fromChatActivity: Boolean) { facade.openPinnedMessagesList(fromChatActivity) }
    override fun didPressMessageUrl(span: CharacterStyle?, longPressFromLink: Boolean, messageObject: MessageObject?, cell: ChatMessageCell?) {
        // Every argument is passed on without null checks.
        facade.didPressMessageUrl(span, longPressFromLink, messageObject, cell)
    }
    /**
     * Delegated to the screen's method of the same name.
     */
    override fun invalidateMessagesVisiblePart() { facade.invalidateMessagesVisiblePart() }

    // ── Group Q: navigation ──
    override fun presentFragment(fragment: BaseFragment?, removeLast: Boolean) = fragment != null && facade.presentFragment(fragment, removeLast)
    /**
     * Sets the flag on the activity passed in, not on the facade, and a null activity throws.
     */
    override fun applyPullingDownTransition(chatActivity: ChatActivity?, value: Boolean) { chatActivity!!.setFromPullingDownTransition(value) }

    // ── Group R: misc ──
    override fun updateReplyQuote(quote: ChatActivity.ReplyQuote?) { facade.updateReplyQuote(quote) }
    /**
     * Passes the params through, null included.
     */
    override fun detachMessagePreview(messagePreviewParams: MessagePreviewParams?) { facade.detachMessagePreview(messagePreviewParams) }

    // ── Group S: constants ──
    override fun getMODE_SUGGESTIONS() = 8
    /**
     * The Text_ getters are fixed literals as well, and they must match the values the code that
     * uses them expects.
     */
    override fun getText_bold() = 50
    override fun getText_date() = 74
    override fun getText_italic() = 51
    override fun getText_link() = 53
    override fun getText_mono() = 52
    override fun getText_quote() = 58
    override fun getText_regular() = 54
    override fun getText_spoiler() = 57
    override fun getText_strike() = 55
    override fun getText_underline() = 56
}
