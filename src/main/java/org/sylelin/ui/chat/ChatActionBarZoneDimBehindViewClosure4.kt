/*
 * When the dim-behind animation finishes hiding the dim (enable is false), clears the host's scrim
 * state and redraws the affected views. A finished show animation changes nothing.
 */
package org.sylelin.ui.chat

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

import org.sylelin.ui.Cells.ChatMessageCell

class ChatActionBarZoneDimBehindViewClosure4(
    private val enable: Boolean,
    private val zone: ChatActionBarZone,
    private val cell: ChatMessageCell?,
    private val containerView: ChatActivityFragmentView?,
    private val listView: ChatListRecyclerView?,
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        if (!enable) {
            zone.host.scrimBlurBitmap?.let { bmp ->
                zone.host.setScrimBlurBitmapShader(null)
                zone.host.setScrimBlurBitmapPaint(null)
                bmp.recycle()
                zone.host.scrimBlurBitmap = null
            }
            cell?.invalidate()
            zone.scrimView = null
            zone.host.setScrimViewTask(null)
            zone.host.setScrimViewReaction(null)
            // The container and the list are redrawn so that they no longer show the scrim.
            containerView?.invalidate()
            listView?.invalidate()
        }
    }
}
