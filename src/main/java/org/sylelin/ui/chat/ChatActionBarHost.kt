/*
 * Declares the contract a chat host must meet, on top of ChatZoneHost, to hand out the chat
 * screen's views, search controls, scrim and blur state, message-selection data, scroll flags and
 * a set of integer action and mode ids. Non-null members promise a value on every read. Nullable
 * members may yield null, and callers must check for it. Var members and setter functions let
 * callers push state back into the host. For several inputs, such as scrim progress and scroll
 * flags, the interface offers only a setter, so callers can change that state but cannot read it
 * back.
 */
package org.sylelin.ui.chat

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Matrix
import android.graphics.Paint
import android.util.SparseArray
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import me.vkryl.android.animator.BoolAnimator
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.ActionBarMenuItem
import org.sylelin.ui.Components.AnimatedTextView
import org.sylelin.ui.Components.InstantCameraView
import org.sylelin.ui.Components.MentionsContainerView
import org.sylelin.ui.Components.UndoView
import org.sylelin.ui.Components.blur3.BlurredBackgroundDrawableViewFactory
import org.sylelin.ui.Components.blur3.drawable.color.BlurredBackgroundColorProviderThemed
import org.sylelin.ui.Components.blur3.source.BlurredBackgroundSourceBitmap
import org.sylelin.ui.Components.chat.ChatActivityBottomViewsVisibilityController
import org.sylelin.ui.Components.chat.ChatInputViewsContainer
import org.sylelin.ui.Components.chat.layouts.ChatActivitySideControlsButtonsLayout

/**
 * Any implementation must also satisfy ChatZoneHost, so one object can serve as both host types.
 */
internal interface ChatActionBarHost : ChatZoneHost {
    /**
     * These non-null view properties leave no way to signal absence, so an implementation must
     * either return a view or fail on read.
     */
    val contentView: ChatActivityFragmentView
    val chatListView: ChatListRecyclerView
    val chatInputBubbleContainer: FrameLayout
    val chatInputViewsContainer: ChatInputViewsContainer
    val sideControlsButtonsLayout: ChatActivitySideControlsButtonsLayout
    /**
     * A var here lets a caller replace the host's reference, and null is a legal value to store.
     */
    var instantCameraView: InstantCameraView?
    val mentionContainer: MentionsContainerView?
    val actionModeViews: ArrayList<*>?
    var selectedMessagesCountTextView: AnimatedTextView?
    var undoView: UndoView?
    val textSelectionHelper: ChatActivityTextSelectionHelper
    /**
     * A nullable val may return null on any read, so callers must branch on null before use.
     */
    val bottomViewsVisibilityController: ChatActivityBottomViewsVisibilityController?
    var searchContainer: FrameLayout?
    val searchContainerHeight: Int
    /**
     * The search text and button slots are vars, so the view that builds the search UI can install
     * its views into the host.
     */
    var searchCountText: AnimatedTextView?
    var searchUserButton: ImageView?
    var searchCalendarButton: ImageView?
    val searchItem: ActionBarMenuItem?
    var scrimView: View?
    val scrimViewAlphaAnimator: ValueAnimator
    /**
     * The animator set and blur bitmap are replaceable, while scrimViewAlphaAnimator is read-only,
     * so callers keep one alpha animator but may swap the set and the bitmap.
     */
    var scrimAnimatorSet: AnimatorSet?
    var scrimBlurBitmap: Bitmap?
    val scrimBlur3SourceBitmap: BlurredBackgroundSourceBitmap?
    val scrimBlur3Factory: BlurredBackgroundDrawableViewFactory?
    val glassBackgroundDrawableFactory: BlurredBackgroundDrawableViewFactory?
    val blurredBackgroundColorProvider: BlurredBackgroundColorProviderThemed
    /**
     * Both alphas are readable and writable, unlike the scrim progress, task and reaction, which
     * can only be set.
     */
    var scrimPaintAlpha: Float
    var scrimViewAlpha: Float
    val chatMode: Int
    val chatAdapter: ChatActivityAdapter
    /**
     * Array<out ...> lets callers read these arrays but not store elements into them, and the
     * star-projected SparseArray means entries come back untyped.
     */
    val selectedMessagesIds: Array<out SparseArray<*>>?
    val selectedMessagesCanCopyIds: Array<out SparseArray<*>>?
    val selectedMessagesCanStarIds: Array<out SparseArray<*>>?
    val canEditMessagesCount: Int
    /**
     * These counts come back as plain Ints, so the host owns them and callers cannot change them
     * through this interface.
     */
    val cantDeleteMessagesCount: Int
    val isAllChats: Boolean
    val pinnedMessageIds: ArrayList<*>?
    var forceScrollToMessageBottom: Boolean
    val createUnreadMessageAfterId: Int
    val returnToMessageId: Int
    val returnToLoadIndex: Int
    val currentChat: TLRPC.Chat?
    val animatorRoundMessageCameraVisibility: BoolAnimator?
    val themeDelegate: ThemeDelegate?
    val isSideMenuEnabled: Boolean
    /**
     * The value is supplied by the implementation, so it can differ between hosts.
     */
    val MESSAGE_SEARCH_CONTAINER: Int
    /**
     * These write-only setters return Unit, so the caller gets no result and no confirmation back.
     */
    fun setSearchExpandList(expandList: AnimatedTextView?)
    fun setSearchOtherButton(otherButton: AnimatedTextView?)
    fun setSearchingForUser(searchingForUser: Boolean)
    fun setSearchingUserMessages(user: TLRPC.User?)
    fun setSearchingChatMessages(chat: TLRPC.Chat?)
    fun setScrimViewProgress(progress: Float)
    fun setScrimViewTask(task: Int?)
    fun setScrimViewReaction(reaction: Int?)
    fun setScrimProgressDirection(progressDirection: Boolean)
    fun setScrimBlurBitmapPaint(paint: Paint?)
    fun setScrimBlurBitmapShader(shader: BitmapShader?)
    fun setScrimBlurMatrix(matrix: Matrix?)
    fun setFilterMessages(filterMessages: Boolean)
    fun setForceScrollToFirst(forceScrollToFirst: Boolean)
    fun setForceNextPinnedMessageId(pinnedMessageId: Int)
    fun setWasManualScroll(wasManualScroll: Boolean)
    /**
     * The action and mode ids are abstract vals, so every implementation must supply its own
     * values, and the interface fixes none.
     */
    val save_to: Int
    val copy: Int
    val forward: Int
    val delete: Int
    val share: Int
    val edit: Int
    val star: Int
    val MODE_SEARCH: Int
    val MODE_SAVED: Int
}
