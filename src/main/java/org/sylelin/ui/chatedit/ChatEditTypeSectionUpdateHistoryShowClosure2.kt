/*
 * Animator listener that, when the animation ends, makes historyCell VISIBLE or GONE according to
 * finalShow and resets translationY to zero on each view in nextViews, so those views end with no
 * offset from their layout positions.
 */
package org.sylelin.ui.chatedit

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import org.sylelin.ui.Cells.TextCell

class ChatEditTypeSectionUpdateHistoryShowClosure2 internal constructor(
    internal val historyCell: TextCell,
    internal val finalShow: Boolean,
    internal val nextViews: ArrayList<View>
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        historyCell.visibility = if (finalShow) View.VISIBLE else View.GONE
        for (i in nextViews.indices) {
            nextViews[i].translationY = 0f
        }
    }
}
