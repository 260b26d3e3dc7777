/*
 * Implements ChatScrollCallbackHost by forwarding each member to one ChatActivity instance. The
 * exception is allowedNotificationsDuringChatListAnimations, which reads a static ChatActivity
 * member. Nothing is cached, so every read reflects the activity's current state.
 */
package org.sylelin.ui.chat

import androidx.recyclerview.widget.GridLayoutManagerFixed
import java.util.ArrayList
import org.sylelin.messenger.NotificationCenter
import org.sylelin.ui.ChatActivity
import org.sylelin.ui.NullCheckReporter
import org.sylelin.ui.PinchToZoomHelper

class ChatScrollCallbackHostAdapter(
    private val facade: ChatActivity,
) : ChatScrollCallbackHost {

    override var scrollCallbackAnimationIndex: Int
        get() = facade.scrollCallbackAnimationIndex
        set(value) {
            facade.scrollCallbackAnimationIndex = value
        }

    /**
     * This flag can be written but not read: the interface declares no getter for it.
     */
    override fun setCheckTextureViewPosition(value: Boolean) {
        facade.checkTextureViewPosition = value
    }

    override val allowedNotificationsDuringChatListAnimations: IntArray
        get() = ChatActivity.allowedNotificationsDuringChatListAnimations

    override val pinchToZoomHelper: PinchToZoomHelper?
        get() = facade.pinchToZoomHelper

    override val chatLayoutManager: GridLayoutManagerFixed?
        get() = facade.chatLayoutManager

    override val chatListViewPaddingTop: Float
        get() = facade.chatListViewPaddingTop

    /**
     * Unlike the other nullable getters, which pass null through silently, this one reports a null
     * list through NullCheckReporter first. The caller still receives null afterwards and must
     * handle it.
     */
    override val messages: ArrayList<*>?
        get() {
            val messages = facade.messages
            if (messages != null) {
                return messages
            }
            NullCheckReporter.report("messages is null")
            return null
        }

    override val chatAdapter: ChatActivityAdapter?
        get() = facade.chatAdapter

    /**
     * The same report-then-return-null pattern as messages applies, so a missing notification
     * center is logged but never thrown.
     */
    override val notificationCenter: NotificationCenter?
        get() {
            val center = facade.notificationCenter
            if (center != null) {
                return center
            }
            NullCheckReporter.report("notificationCenter is null")
            return null
        }

    override fun updateVisibleRows() {
        facade.updateVisibleRows()
    }
}
