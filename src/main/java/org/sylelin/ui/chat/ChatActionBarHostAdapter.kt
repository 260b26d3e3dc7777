/*
 * Implements ChatActionBarHost by forwarding every member, except the id constants, to a
 * ChatActivity that is also handed to the ChatZoneHostAdapter superclass. The adapter keeps no
 * state of its own: each getter reads the activity's current field, and each setter or setter
 * function writes straight through. Nullable members follow one of two rules. Some return null
 * silently. Others first call NullCheckReporter.report with the member's name and then return
 * null. Non-null view and adapter members use !!, so a read throws NullPointerException when the
 * activity's field is null. The action and mode ids are literal constants returned by getters.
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
import org.sylelin.ui.ChatActivity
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
import org.sylelin.ui.NullCheckReporter

/**
 * The same activity instance backs both this class and its superclass, so state set through either
 * one is visible to both.
 */
internal class ChatActionBarHostAdapter(private val facade: ChatActivity) :
    ChatZoneHostAdapter(facade), ChatActionBarHost {

    /**
     * The report runs on every read that finds null, so repeated reads send repeated reports, and
     * the caller still gets null.
     */
    override val actionModeViews: ArrayList<*>?
        get() = facade.actionModeViews
                ?: run { NullCheckReporter.report("actionModeViews is null"); null }
    /**
     * !! turns a null field into a NullPointerException at the point of read, so these getters
     * must only be used once the activity has set the field.
     */
    override val contentView: ChatActivityFragmentView get() = facade.contentView!!
    override val chatListView: ChatListRecyclerView get() = facade.chatListView!!
    override val chatInputBubbleContainer: FrameLayout get() = facade.chatInputBubbleContainer!!
    override val chatInputViewsContainer: ChatInputViewsContainer get() = facade.chatInputViewsContainer!!
    override val sideControlsButtonsLayout: ChatActivitySideControlsButtonsLayout get() = facade.sideControlsButtonsLayout!!
    /**
     * The write goes straight to the activity, so a value set here is what the activity and every
     * later read see.
     */
    override var instantCameraView: InstantCameraView?
        get() = facade.instantCameraView
        set(value) { facade.instantCameraView = value }
    /**
     * Unlike actionModeViews, a null mention container is passed through with no report.
     */
    override val mentionContainer: MentionsContainerView? get() = facade.mentionContainer
    override var selectedMessagesCountTextView: AnimatedTextView?
        get() = facade.selectedMessagesCountTextView
        set(value) { facade.selectedMessagesCountTextView = value }
    override var undoView: UndoView?
        get() = facade.undoView
        set(value) { facade.undoView = value }
    override val textSelectionHelper: ChatActivityTextSelectionHelper get() = facade.textSelectionHelper
    override val bottomViewsVisibilityController: ChatActivityBottomViewsVisibilityController?
        get() = facade.bottomViewsVisibilityController
                ?: run { NullCheckReporter.report("bottomViewsVisibilityController is null"); null }
    override var searchContainer: FrameLayout?
        get() = facade.searchContainer
        set(value) { facade.searchContainer = value }
    /**
     * The height is read from the activity on each access and is not cached, so it reflects any
     * change made since the last read.
     */
    override val searchContainerHeight: Int get() = facade.searchContainerHeight
    override var searchCountText: AnimatedTextView?
        get() = facade.searchCountText
        set(value) { facade.searchCountText = value }
    /**
     * These expression bodies return whatever the activity's method returns. The interface
     * declares Unit, so that call must also return Unit for the override to compile.
     */
    override fun setSearchExpandList(expandList: AnimatedTextView?) = facade.setSearchExpandList(expandList)
    override fun setSearchOtherButton(otherButton: AnimatedTextView?) = facade.setSearchOtherButton(otherButton)
    override var searchUserButton: ImageView?
        get() = facade.searchUserButton
        set(value) { facade.searchUserButton = value }
    override var searchCalendarButton: ImageView?
        get() = facade.searchCalendarButton
        set(value) { facade.searchCalendarButton = value }
    override val searchItem: ActionBarMenuItem? get() = facade.searchItem
    override fun setSearchingForUser(searchingForUser: Boolean) = facade.setSearchingForUser(searchingForUser)
    override fun setSearchingUserMessages(user: TLRPC.User?) = facade.setSearchingUserMessages(user)
    override fun setSearchingChatMessages(chat: TLRPC.Chat?) = facade.setSearchingChatMessages(chat)
    override var scrimView: View?
        get() = facade.scrimView
        set(value) { facade.scrimView = value }
    override var scrimViewAlpha: Float
        get() = facade.scrimViewAlpha
        set(value) { facade.scrimViewAlpha = value }
    /**
     * The scrim progress, task and reaction setters only forward, so their values live solely in
     * the activity.
     */
    override fun setScrimViewProgress(progress: Float) = facade.setScrimViewProgress(progress)
    override fun setScrimViewTask(task: Int?) = facade.setScrimViewTask(task)
    override fun setScrimViewReaction(reaction: Int?) = facade.setScrimViewReaction(reaction)
    override val scrimViewAlphaAnimator: ValueAnimator get() = facade.scrimViewAlphaAnimator
    override var scrimAnimatorSet: AnimatorSet?
        get() = facade.scrimAnimatorSet
        set(value) { facade.scrimAnimatorSet = value }
    override var scrimPaintAlpha: Float
        get() = facade.scrimPaintAlpha
        set(value) { facade.scrimPaintAlpha = value }
    override fun setScrimProgressDirection(progressDirection: Boolean) = facade.setScrimProgressDirection(progressDirection)
    override var scrimBlurBitmap: Bitmap?
        get() = facade.scrimBlurBitmap
        set(value) { facade.scrimBlurBitmap = value }
    override fun setScrimBlurBitmapPaint(paint: Paint?) = facade.setScrimBlurBitmapPaint(paint)
    override fun setScrimBlurBitmapShader(shader: BitmapShader?) = facade.setScrimBlurBitmapShader(shader)
    override fun setScrimBlurMatrix(matrix: Matrix?) = facade.setScrimBlurMatrix(matrix)
    /**
     * Both blur factories and the source bitmap report when missing rather than throw, so a blur
     * path can be skipped by the caller when null comes back.
     */
    override val scrimBlur3SourceBitmap: BlurredBackgroundSourceBitmap?
        get() = facade.scrimBlur3SourceBitmap
                ?: run { NullCheckReporter.report("scrimBlur3SourceBitmap is null"); null }
    override val scrimBlur3Factory: BlurredBackgroundDrawableViewFactory?
        get() = facade.scrimBlur3Factory
                ?: run { NullCheckReporter.report("scrimBlur3Factory is null"); null }
    override val glassBackgroundDrawableFactory: BlurredBackgroundDrawableViewFactory?
        get() = facade.glassBackgroundDrawableFactory
                ?: run { NullCheckReporter.report("glassBackgroundDrawableFactory is null"); null }
    override val blurredBackgroundColorProvider: BlurredBackgroundColorProviderThemed get() = facade.blurredBackgroundColorProvider
    override val chatMode: Int get() = facade.chatMode
    /**
     * Unlike the selection arrays below, a missing chat adapter throws instead of being reported.
     */
    override val chatAdapter: ChatActivityAdapter get() = facade.chatAdapter!!
    /**
     * All three selection arrays report and return null when absent, so callers iterating them
     * must handle a null array and not only empty entries.
     */
    override val selectedMessagesIds: Array<out SparseArray<*>>?
        get() = facade.selectedMessagesIds
                ?: run { NullCheckReporter.report("selectedMessagesIds is null"); null }
    override val selectedMessagesCanCopyIds: Array<out SparseArray<*>>?
        get() = facade.selectedMessagesCanCopyIds
                ?: run { NullCheckReporter.report("selectedMessagesCanCopyIds is null"); null }
    override val selectedMessagesCanStarIds: Array<out SparseArray<*>>?
        get() = facade.selectedMessagesCanStarIds
                ?: run { NullCheckReporter.report("selectedMessagesCanStarIds is null"); null }
    /**
     * The counts are read live from the activity, so two reads can differ if the selection changes
     * in between.
     */
    override val canEditMessagesCount: Int get() = facade.canEditMessagesCount
    override val cantDeleteMessagesCount: Int get() = facade.cantDeleteMessagesCount
    override val isAllChats: Boolean get() = facade.isAllChats
    override val pinnedMessageIds: ArrayList<*>?
        get() = facade.pinnedMessageIds
                ?: run { NullCheckReporter.report("pinnedMessageIds is null"); null }
    override var forceScrollToMessageBottom: Boolean
        get() = facade.forceScrollToMessageBottom
        set(value) { facade.forceScrollToMessageBottom = value }

    /**
     * These scroll setters and the one below only forward, so whatever the activity does with the
     * value decides when it takes effect.
     */
    override fun setForceScrollToFirst(forceScrollToFirst: Boolean) = facade.setForceScrollToFirst(forceScrollToFirst)

    override fun setForceNextPinnedMessageId(pinnedMessageId: Int) = facade.setForceNextPinnedMessageId(pinnedMessageId)

    override val createUnreadMessageAfterId: Int get() = facade.createUnreadMessageAfterId
    override val returnToMessageId: Int get() = facade.returnToMessageId
    override val returnToLoadIndex: Int get() = facade.returnToLoadIndex

    override fun setWasManualScroll(wasManualScroll: Boolean) = facade.setWasManualScroll(wasManualScroll)

    override val currentChat: TLRPC.Chat? get() = facade.currentChat
    /**
     * The round-message camera animator reports when null, the same as the blur sources.
     */
    override val animatorRoundMessageCameraVisibility: BoolAnimator?
        get() = facade.animatorRoundMessageCameraVisibility
                ?: run { NullCheckReporter.report("animatorRoundMessageCameraVisibility is null"); null }
    /**
     * The declared type narrows the interface's nullable ThemeDelegate to non-null. This is
     * allowed because a non-null type is a subtype, but callers using the interface still see a
     * nullable type.
     */
    override val themeDelegate: ThemeDelegate get() = facade.themeDelegate
    override val isSideMenuEnabled: Boolean get() = facade.isSideMenuEnabled

    override fun setFilterMessages(filterMessages: Boolean) = facade.setFilterMessages(filterMessages)

    // Fixed action and mode ids used by the chat screen
    override val save_to: Int get() = 25
    /**
     * Each getter returns the same literal on every read with no backing field, so these ids
     * cannot change at runtime. The seven action ids are pairwise distinct.
     */
    override val copy: Int get() = 10
    override val forward: Int get() = 11
    override val delete: Int get() = 12
    override val share: Int get() = 69
    override val edit: Int get() = 23
    override val star: Int get() = 22
    /**
     * The two mode ids differ from each other, 7 and 3, so a mode value can match at most one of
     * them.
     */
    override val MODE_SEARCH: Int get() = 7
    override val MODE_SAVED: Int get() = 3
    /**
     * This id is also a fixed literal, while the interface declares it near the other search
     * members.
     */
    override val MESSAGE_SEARCH_CONTAINER: Int get() = 4
}
