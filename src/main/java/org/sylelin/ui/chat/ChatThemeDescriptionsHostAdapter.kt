/*
 * Adapts a ChatActivity to the ChatThemeDescriptionsHost contract by forwarding each member it
 * declares to the same-named member of the activity. The constructor also hands the activity to
 * ChatZoneHostAdapter. Getters read through to the activity on every access, so callers see its
 * current state rather than a snapshot. Three values are narrowed to non-null and throw if the
 * activity has not set them yet.
 */
package org.sylelin.ui.chat

import org.sylelin.ui.ChatActivity

/**
 * The same facade is stored here and passed to ChatZoneHostAdapter, so members declared in both
 * layers operate on one activity instance.
 */
internal class ChatThemeDescriptionsHostAdapter(
    private val facade: ChatActivity,
) : ChatZoneHostAdapter(facade), ChatThemeDescriptionsHost {
    /**
     * The only read-write member in this adapter. The setter writes straight back to the activity,
     * so a change made through here is seen by the activity immediately.
     */
    override var isPauseOnThemePreview: Boolean
        get() = facade.isPauseOnThemePreview
        set(value) { facade.isPauseOnThemePreview = value }
    /**
     * Like every plain getter below, this re-reads the facade on each call and caches nothing. If
     * the activity's value is nullable, the result can be null, and a value replaced on the
     * activity is picked up on the next read.
     */
    override val forceDisallowRedrawThemeDescriptions get() = facade.forceDisallowRedrawThemeDescriptions
    override val blurredBackgroundColorProvider get() = facade.blurredBackgroundColorProvider
    override val blurredBackgroundColorProviderWhite get() = facade.blurredBackgroundColorProviderWhite
    override val chatActivityEnterView get() = facade.chatActivityEnterView
    override val chatAttachAlert get() = facade.chatAttachAlert
    override val chatListView get() = facade.chatListView
    override val messagesSearchListView get() = facade.messagesSearchListView
    override val scrimPopupWindowItems get() = facade.scrimPopupWindowItems
    override val scrimPopupWindow get() = facade.scrimPopupWindow
    override val pinnedLineView get() = facade.pinnedLineView
    override val chatActivityEnterTopView get() = facade.chatActivityEnterTopView
    override val headerItem get() = facade.headerItem
    override val fragmentContextView get() = facade.fragmentContextView
    override val avatarContainer get() = facade.avatarContainer
    override val contentView get() = facade.contentView
    override val topPanelLayout get() = facade.topPanelLayout
    override val suggestEmojiPanel get() = facade.suggestEmojiPanel
    override val chatInputViewsContainer get() = facade.chatInputViewsContainer
    override val sideControlsButtonsLayout get() = facade.sideControlsButtonsLayout
    override val bottomOverlay get() = facade.bottomOverlay
    override val bottomChannelButtonsLayout get() = facade.bottomChannelButtonsLayout
    /**
     * Narrows the activity's nullable value to non-null. When it is null, error() throws
     * IllegalStateException with this message instead of returning null, so theme code must read
     * it only after the activity has set it.
     */
    override val glassAttachedDrawables get() = facade.glassAttachedDrawables.let { attached ->
        if (attached != null) {
            attached
        } else {
            error("glassAttachedDrawables is null")
        }
    }
    override val selectedMessagesCountTextView get() = facade.selectedMessagesCountTextView
    override val mentionContainer get() = facade.mentionContainer
    override val searchContainer get() = facade.searchContainer
    override val searchCalendarButton get() = facade.searchCalendarButton
    override val searchUserButton get() = facade.searchUserButton
    override val bottomOverlayText get() = facade.bottomOverlayText
    override val bottomOverlayChatText get() = facade.bottomOverlayChatText
    override val bottomOverlayProgress get() = facade.bottomOverlayProgress
    override val bigEmptyView get() = facade.bigEmptyView
    override val emptyView get() = facade.emptyView
    override val progressBar get() = facade.progressBar
    override val progressView2 get() = facade.progressView2
    override val gifHintTextView get() = facade.gifHintTextView
    override val noSoundHintView get() = facade.noSoundHintView
    override val forwardHintView get() = facade.forwardHintView
    override val floatingDateView get() = facade.floatingDateView
    override val infoTopView get() = facade.infoTopView
    override val pinnedCounterTextView get() = facade.pinnedCounterTextView
    /**
     * Throws IllegalStateException on null in the same way as glassAttachedDrawables. Otherwise
     * the let-bound reference from the activity is returned as is, not a copy.
     */
    override val pinnedNameTextView get() = facade.pinnedNameTextView.let { views ->
        if (views != null) {
            views
        } else {
            error("pinnedNameTextView is null")
        }
    }
    /**
     * Guarded the same way as pinnedNameTextView, with its own message so a failure names which of
     * the two was missing.
     */
    override val pinnedMessageTextView get() = facade.pinnedMessageTextView.let { views ->
        if (views != null) {
            views
        } else {
            error("pinnedMessageTextView is null")
        }
    }
    override val alertNameTextView get() = facade.alertNameTextView
    override val alertTextView get() = facade.alertTextView
    override val closePinned get() = facade.closePinned
    override val pinnedListButton get() = facade.pinnedListButton
    override val closeReportSpam get() = facade.closeReportSpam
    override val addToContactsButton get() = facade.addToContactsButton
    override val reportSpamButton get() = facade.reportSpamButton
    override val replyCloseImageView get() = facade.replyCloseImageView
    override val pendingRequestsDelegate get() = facade.pendingRequestsDelegate
    override val undoView get() = facade.undoView
    override val topUndoView get() = facade.topUndoView
    override val themeDelegate get() = facade.themeDelegate
    /**
     * Exposed without a setter, so this adapter cannot change the activity's flag.
     */
    override val isReport get() = facade.isReport

    /**
     * The key is passed through unchanged, so lookups and misses behave exactly as in the
     * activity's own method. getThemedPaint below works the same way.
     */
    override fun getThemedDrawable(key: String) = facade.getThemedDrawable(key)
    override fun getThemedPaint(paintKey: String) = facade.getThemedPaint(paintKey)
    /**
     * Forwards directly with no null check of its own, unlike the three guarded properties above.
     */
    override fun invalidateAllGlassAttachedViews() = facade.invalidateAllGlassAttachedViews()
}
