/*
 * Gathers, on top of ChatZoneHost, the views, popups and theming hooks of the chat screen that the
 * theme-description binder reads when it builds its descriptions. Almost all members are read-only
 * and nullable, so the binder must cope with views that are absent. The non-null object members
 * are themeDelegate, the two pinned text arrays, glassAttachedDrawables and the two blurred colour
 * providers. Beyond reads, the interface lets the binder invalidate all glass-attached views, look
 * up themed drawables and paints by key, and set isPauseOnThemePreview, its only writable
 * property.
 */
package org.sylelin.ui.chat

import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import me.vkryl.core.reference.ReferenceList

import org.sylelin.ui.ActionBar.ActionBarMenuItem
import org.sylelin.ui.ActionBar.ActionBarMenuSubItem
import org.sylelin.ui.ActionBar.ActionBarPopupWindow
import org.sylelin.ui.ActionBar.SimpleTextView
import org.sylelin.ui.Cells.ChatActionCell
import org.sylelin.ui.Components.AnimatedTextView
import org.sylelin.ui.Components.ChatActivityEnterTopView
import org.sylelin.ui.Components.ChatActivityEnterView
import org.sylelin.ui.Components.ChatActivityTopPanelLayout
import org.sylelin.ui.Components.ChatAttachAlert
import org.sylelin.ui.Components.ChatAvatarContainer
import org.sylelin.ui.Components.ChatBigEmptyView
import org.sylelin.ui.Components.FragmentContextView
import org.sylelin.ui.Components.HintView
import org.sylelin.ui.Components.MentionsContainerView
import org.sylelin.ui.Components.NumberTextView
import org.sylelin.ui.Components.PinnedLineView
import org.sylelin.ui.Components.RadialProgressView
import org.sylelin.ui.Components.RecyclerListView
import org.sylelin.ui.Components.SuggestEmojiView
import org.sylelin.ui.Components.UndoView
import org.sylelin.ui.Components.UnreadCounterTextView
import org.sylelin.ui.Components.blur3.drawable.color.BlurredBackgroundColorProviderThemed
import org.sylelin.ui.Components.chat.ChatInputViewsContainer
import org.sylelin.ui.Components.chat.layouts.ChatActivityChannelButtonsLayout
import org.sylelin.ui.Components.chat.layouts.ChatActivitySideControlsButtonsLayout
import org.sylelin.ui.Delegates.ChatActivityMemberRequestsDelegate

// The ChatActivity UI surface the theme-description binder needs.
interface ChatThemeDescriptionsHost : ChatZoneHost {
    /**
     * Non-null, unlike most of the views below, so callers need no null check before using it.
     */
    val themeDelegate: ThemeDelegate
    val progressBar: RadialProgressView?
    val contentView: ChatActivityFragmentView?
    val chatListView: RecyclerListView?
    val messagesSearchListView: RecyclerListView?
    val bigEmptyView: ChatBigEmptyView?
    val avatarContainer: ChatAvatarContainer?
    val chatActivityEnterView: ChatActivityEnterView?
    val chatActivityEnterTopView: View?
    val headerItem: ActionBarMenuItem?
    val gifHintTextView: HintView?
    val noSoundHintView: HintView?
    val forwardHintView: HintView?
    val mentionContainer: MentionsContainerView?
    val suggestEmojiPanel: SuggestEmojiView?
    val chatInputViewsContainer: ChatInputViewsContainer?
    val progressView2: View?
    val emptyView: TextView?
    val addToContactsButton: TextView?
    val alertNameTextView: TextView?
    val alertTextView: TextView?
    val floatingDateView: ChatActionCell?
    val infoTopView: ChatActionCell?
    val selectedMessagesCountTextView: AnimatedTextView?
    val bottomOverlay: FrameLayout?
    val bottomOverlayText: TextView?
    val bottomOverlayProgress: RadialProgressView?
    val bottomOverlayChatText: UnreadCounterTextView?
    val scrimPopupWindow: ActionBarPopupWindow?
    val scrimPopupWindowItems: Array<ActionBarMenuSubItem?>?
    val pinnedMessageTextView: Array<SimpleTextView?>
    /**
     * Both arrays are themselves non-null but may hold null slots, so each element needs its own
     * check.
     */
    val pinnedNameTextView: Array<SimpleTextView?>
    val pinnedCounterTextView: NumberTextView?
    val pinnedLineView: PinnedLineView?
    val undoView: UndoView?
    val topUndoView: UndoView?
    val fragmentContextView: FragmentContextView?
    val chatAttachAlert: ChatAttachAlert?
    val topPanelLayout: ChatActivityTopPanelLayout?
    val searchContainer: FrameLayout?
    val bottomChannelButtonsLayout: ChatActivityChannelButtonsLayout?
    val sideControlsButtonsLayout: ChatActivitySideControlsButtonsLayout?
    val reportSpamButton: TextView?
    val closeReportSpam: ImageView?

    val pinnedListButton: ImageView?
    val closePinned: ImageView?
    val replyCloseImageView: ImageView?
    val searchUserButton: ImageView?
    val searchCalendarButton: ImageView?
    val isReport: Boolean
    /**
     * A non-null list, so iterating it needs no null check, though it may still be empty.
     */
    val glassAttachedDrawables: ReferenceList<Drawable>
    fun invalidateAllGlassAttachedViews()
    /**
     * Exposed read-only here; the binder can consult it but cannot change it through this
     * interface.
     */
    val forceDisallowRedrawThemeDescriptions: Boolean
    /**
     * Both lookups are keyed by string and may return null, so callers must handle a missing
     * drawable or paint.
     */
    fun getThemedDrawable(key: String): Drawable?
    fun getThemedPaint(key: String): Paint?
    val pendingRequestsDelegate: ChatActivityMemberRequestsDelegate?
    val blurredBackgroundColorProvider: BlurredBackgroundColorProviderThemed
    /**
     * Two separate non-null providers are exposed side by side, so the binder can use each one
     * independently.
     */
    val blurredBackgroundColorProviderWhite: BlurredBackgroundColorProviderThemed
    /**
     * The only var in this interface; implementations must accept writes from the binder.
     */
    var isPauseOnThemePreview: Boolean
}
