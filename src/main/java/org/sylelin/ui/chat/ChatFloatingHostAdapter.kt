/*
 * Satisfies ChatFloatingHost by delegating each member to a ChatActivity field or method, reading
 * at call time and writing straight through. As a result, ChatFloatingZone's animation bookkeeping
 * is stored on the activity rather than in the zone. Because floatingDateAnimation and
 * floatingTopicAnimation live on the activity, anything else touching those fields can cancel or
 * replace an animation the zone started. For that reason the zone's end listeners compare against
 * the stored value before clearing it.
 */
package org.sylelin.ui.chat

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.view.TextureView
import org.sylelin.ui.Cells.ChatActionCell
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.ChatActivityEnterView
import org.sylelin.ui.Components.TopicSeparator

/**
 * [ChatFloatingHost] backed by a [ChatActivity].
 */
internal class ChatFloatingHostAdapter(private val facade: ChatActivity) : ChatFloatingHost {
    override fun chatActivity(): ChatActivity = facade

    override val floatingDateView: ChatActionCell? get() = facade.floatingDateView
    /**
     * The date animation is written through a method, while the interface exposes its current
     * value only as a read-only val.
     */
    override fun setFloatingDateAnimation(animation: AnimatorSet?) {
        facade.floatingDateAnimation = animation
    }
    override val floatingDateAnimation: AnimatorSet? get() = facade.floatingDateAnimation
    override val scrollingFloatingDate: Boolean get() = facade.scrollingFloatingDate
    override val currentFloatingTopIsNotMessage: Boolean get() = facade.currentFloatingTopIsNotMessage
    override val currentFloatingDateOnScreen: Boolean get() = facade.currentFloatingDateOnScreen
    override var hideDateDelay: Int
        get() = facade.hideDateDelay
        set(value) { facade.hideDateDelay = value }
    override fun invalidateMessagesVisiblePart() = facade.invalidateMessagesVisiblePart()

    override val floatingTopicSeparator: TopicSeparator.Cell? get() = facade.floatingTopicSeparator
    override var floatingTopicViewAlpha: Float
        get() = facade.floatingTopicViewAlpha
        set(value) { facade.floatingTopicViewAlpha = value }
    override val floatingTopicViewOffset: Float get() = facade.floatingTopicViewOffset
    override var floatingTopicAnimation: ValueAnimator?
        get() = facade.floatingTopicAnimation
        set(value) { facade.floatingTopicAnimation = value }
    override val currentFloatingTopicOnScreen: Boolean get() = facade.currentFloatingTopicOnScreen
    override val scrollingFloatingTopic: Boolean get() = facade.scrollingFloatingTopic

    /**
     * Declares the narrower ChatListRecyclerView return type, which Kotlin accepts as a covariant
     * override of the interface's RecyclerListView property.
     */
    override val chatListView: ChatListRecyclerView? get() = facade.chatListView
    override val chatListViewPaddingTop: Float get() = facade.chatListViewPaddingTop
    override val sideMenuWidth: Int get() = facade.sideMenuWidth
    override val videoTextureView: TextureView? get() = facade.videoTextureView
    override val chatActivityEnterView: ChatActivityEnterView? get() = facade.chatActivityEnterView
    override val contentView: ChatActivityFragmentView? get() = facade.contentView

    /**
     * Only sets the activity flag; ChatFloatingZone.onRemoveFromParent calls this before releasing
     * media playback.
     */
    override fun setRemovingFromParent(removing: Boolean) {
        facade.removingFromParent = removing
    }
}
