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

    override val floatingDateView: ChatActionCell? get() = facade.getFloatingDateView()
    override fun setFloatingDateAnimation(animation: AnimatorSet?) {
        facade.setFloatingDateAnimation(animation)
    }
    override val floatingDateAnimation: AnimatorSet? get() = facade.getFloatingDateAnimation()
    override val scrollingFloatingDate: Boolean get() = facade.getScrollingFloatingDate()
    override val currentFloatingTopIsNotMessage: Boolean get() = facade.getCurrentFloatingTopIsNotMessage()
    override val currentFloatingDateOnScreen: Boolean get() = facade.getCurrentFloatingDateOnScreen()
    override var hideDateDelay: Int
        get() = facade.getHideDateDelay()
        set(value) { facade.setHideDateDelay(value) }
    override fun invalidateMessagesVisiblePart() = facade.invalidateMessagesVisiblePart()

    override val floatingTopicSeparator: TopicSeparator.Cell? get() = facade.getFloatingTopicSeparator()
    override var floatingTopicViewAlpha: Float
        get() = facade.getFloatingTopicViewAlpha()
        set(value) { facade.setFloatingTopicViewAlpha(value) }
    override val floatingTopicViewOffset: Float get() = facade.getFloatingTopicViewOffset()
    override var floatingTopicAnimation: ValueAnimator?
        get() = facade.getFloatingTopicAnimation()
        set(value) { facade.setFloatingTopicAnimation(value) }
    override val currentFloatingTopicOnScreen: Boolean get() = facade.getCurrentFloatingTopicOnScreen()
    override val scrollingFloatingTopic: Boolean get() = facade.getScrollingFloatingTopic()

    /**
     * Narrows the interface type to ChatListRecyclerView, which Kotlin allows for a val override.
     */
    override val chatListView: ChatListRecyclerView? get() = facade.getChatListView()
    override val chatListViewPaddingTop: Float get() = facade.chatListViewPaddingTop
    override val sideMenuWidth: Int get() = facade.getSideMenuWidth()
    override val videoTextureView: TextureView? get() = facade.getVideoTextureView()
    override val chatActivityEnterView: ChatActivityEnterView? get() = facade.chatActivityEnterView
    override val contentView: ChatActivityFragmentView? get() = facade.contentView

    override fun setRemovingFromParent(removing: Boolean) {
        facade.setRemovingFromParent(removing)
    }
}
