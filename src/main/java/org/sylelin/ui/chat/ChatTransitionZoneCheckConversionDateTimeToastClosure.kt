/*
 * Hint view whose vertical offset follows the host's video-conversion hint position, recomputed
 * after every layout.
 */
package org.sylelin.ui.chat

import android.content.Context
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.ui.Components.HintView2

class ChatTransitionZoneCheckConversionDateTimeToastClosure internal constructor(
    context: Context,
    private val zone: ChatTransitionZone
) : HintView2(context, 3) {
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Example: top 40, dp(120) 360 and hint Y 900 give translationY 500.
        setTranslationY((-top - AndroidUtilities.dp(120) + zone.host.getVideoConversionTimeHintY()).toFloat())
    }
}
