/*
 * ScrollView that caps its measured height at the smallest of the offered height, 35% of the
 * display height and 400dp, keeping the parent's measure mode.
 */
package org.sylelin.ui.dialogs

import android.app.Activity
import android.view.View
import android.widget.ScrollView

import kotlin.math.min

import org.sylelin.messenger.AndroidUtilities

class DialogsPreviewSectionShowChatPreviewScrollViewClosure(context: Activity?) : ScrollView(context) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // E.g. a 2000px-tall display at density 2.5 gives min(700, 1000) = 700px, so an offered
        // 900px shrinks to 700px.
        super.onMeasure(
            widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(
                min(
                    View.MeasureSpec.getSize(heightMeasureSpec).toDouble(),
                    min(
                        (AndroidUtilities.displaySize.y * 0.35f).toDouble(),
                        AndroidUtilities.dp(400f).toDouble()
                    )
                ).toInt(), View.MeasureSpec.getMode(heightMeasureSpec)
            )
        )
    }
}
