/*
 * Declares what the floating date and topic overlays need from the chat screen: the overlay views,
 * their running animations, on-screen and scrolling flags, the shared hide delay, list geometry
 * used for positioning, and a teardown hook. ChatFloatingZone works only through this interface.
 */
package org.sylelin.ui.chat

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.view.TextureView
import org.sylelin.ui.Cells.ChatActionCell
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.Components.ChatActivityEnterView
import org.sylelin.ui.Components.RecyclerListView
import org.sylelin.ui.Components.TopicSeparator

/**
 * Facade over [ChatActivity] for the floating date and topic overlays.
 */
internal interface ChatFloatingHost {
    fun chatActivity(): ChatActivity

    val floatingDateView: ChatActionCell?
    fun setFloatingDateAnimation(animation: AnimatorSet?)
    val floatingDateAnimation: AnimatorSet?
    val scrollingFloatingDate: Boolean
    val currentFloatingTopIsNotMessage: Boolean
    val currentFloatingDateOnScreen: Boolean
    /**
     * Shared by the date and topic overlays; both hide paths use it as the start delay of their
     * fade-out.
     */
    var hideDateDelay: Int
    fun invalidateMessagesVisiblePart()

    val floatingTopicSeparator: TopicSeparator.Cell?
    var floatingTopicViewAlpha: Float
    val floatingTopicViewOffset: Float
    var floatingTopicAnimation: ValueAnimator?
    val currentFloatingTopicOnScreen: Boolean
    val scrollingFloatingTopic: Boolean

    val chatListView: RecyclerListView?
    val chatListViewPaddingTop: Float
    val sideMenuWidth: Int
    val videoTextureView: TextureView?
    val chatActivityEnterView: ChatActivityEnterView?
    val contentView: ChatActivityFragmentView?

    fun setRemovingFromParent(removing: Boolean)
}
