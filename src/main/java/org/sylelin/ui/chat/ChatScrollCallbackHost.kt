/*
 * Declares the chat-screen state and actions that scroll callback code reads or changes: an
 * animation index, a texture-view check flag, allowed notification ids, the layout, the adapter,
 * the messages and a refresh of visible rows.
 */
package org.sylelin.ui.chat

import androidx.recyclerview.widget.GridLayoutManagerFixed
import java.util.ArrayList
import org.sylelin.messenger.NotificationCenter
import org.sylelin.ui.PinchToZoomHelper

interface ChatScrollCallbackHost {
    var scrollCallbackAnimationIndex: Int
    fun setCheckTextureViewPosition(value: Boolean)
    val allowedNotificationsDuringChatListAnimations: IntArray
    val pinchToZoomHelper: PinchToZoomHelper?
    val chatLayoutManager: GridLayoutManagerFixed?
    val chatListViewPaddingTop: Float
    /**
     * The element type is a wildcard, so callers must cast each entry themselves.
     */
    val messages: ArrayList<*>?
    val chatAdapter: ChatActivityAdapter?
    val notificationCenter: NotificationCenter?
    fun updateVisibleRows()
}
