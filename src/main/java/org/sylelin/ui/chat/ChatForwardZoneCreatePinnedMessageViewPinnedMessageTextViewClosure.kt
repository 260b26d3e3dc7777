/*
 * A pinned-message text view. When it is the first of the host's pinned text views and the second
 * pinned-next animation exists, its vertical movement drives the host's pinned line view.
 */
package org.sylelin.ui.chat

import android.content.Context
import org.sylelin.ui.ActionBar.SimpleTextView

class ChatForwardZoneCreatePinnedMessageViewPinnedMessageTextViewClosure(
    context: Context,
    private val zone: ChatForwardZone
) : SimpleTextView(context) {

    override fun setTranslationY(translationY: Float) {
        super.setTranslationY(translationY)
        // Only the first text view, while the second animation slot is present, moves the line.
        // Other moves leave the line where it is.
        if (zone.host.getPinnedMessageTextView() != null && this === zone.host.getPinnedMessageTextView()?.get(0) && zone.host.getPinnedNextAnimation() != null && zone.host.getPinnedNextAnimation()?.get(
                1
            ) != null
        ) {
            // In a forced scroll to the first pin, the line follows upward moves at half speed.
            // For example, a translationY of -20 puts the line at -10.
            if (zone.host.getForceScrollToFirst() && translationY < 0) {
                if (zone.host.getPinnedLineView() != null) {
                    zone.host.getPinnedLineView()?.translationY = translationY / 2
                }
            } else if (zone.host.getPinnedLineView() != null) {
                // Downward moves, or any move outside a forced scroll, snap the line back to 0.
                zone.host.getPinnedLineView()?.translationY = 0f
            }
        }
    }
}
