/*
 * Rebuilds a horizontal row of tappable emoji each time setReactions is called, replacing whatever
 * row was there before.
 */
package org.sylelin.ui.Components

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.ui.Components.Reactions.ReactionsLayoutInBubble

/** The strip of reactions a long-pressed message offers above its menu. */
open class ReactionsContainerLayout(context: Context) : FrameLayout(context) {

    /** Shows [reactions] in a row; a tap on one hands it to [onPick]. */
    fun setReactions(reactions: List<ReactionsLayoutInBubble.VisibleReaction>, onPick: (ReactionsLayoutInBubble.VisibleReaction) -> Unit) {
        // Clears the previous row so that repeated calls do not stack rows.
        removeAllViews()
        val row = LinearLayout(context)
        row.gravity = Gravity.CENTER
        for (reaction in reactions) {
            row.addView(TextView(context).apply {
                // Only emojicon is shown. A reaction with a null emojicon gets an empty label that
                // can still be tapped.
                text = reaction.emojicon
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24f)
                setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8))
                // Each listener captures its own reaction, so the tapped reaction is passed to
                // onPick unchanged.
                setOnClickListener { onPick(reaction) }
            })
        }
        addView(row, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT.toFloat()))
    }
}
