/*
 * Lists an account's saved hashtag history as tappable text rows and passes a tapped tag to the
 * onHashtag callback. Rows are built only when update is called, so set currentAccount first and
 * call update again after the history changes.
 */
package org.sylelin.ui.Components

import android.content.Context
import android.util.TypedValue
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.HashtagSearchController
import org.sylelin.ui.ActionBar.Theme

/** The list of recently searched hashtags under the chat's search field; a tap on one searches it ([onHashtag]). */
open class HashtagHistoryView(context: Context) : FrameLayout(context) {

    /** The account whose recent hashtags are listed. */
    var currentAccount = 0
    /**
     * Read at tap time, so it may be set after the rows are built.
     */
    var onHashtag: ((String) -> Unit)? = null
    private val rows = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }

    init {
        setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
        addView(rows, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT))
    }

    /** Lists the account's recent hashtags again, newest first. */
    fun update() {
        // Rebuilds from scratch, so rows never pile up across calls.
        rows.removeAllViews()
        for (hashtag in HashtagSearchController.getInstance(currentAccount).history) {
            rows.addView(TextView(context).apply {
                text = hashtag
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
                setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText))
                setPadding(AndroidUtilities.dp(16f), AndroidUtilities.dp(12f), AndroidUtilities.dp(16f), AndroidUtilities.dp(12f))
                setOnClickListener { onHashtag?.invoke(hashtag) }
            }, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT))
        }
    }
}
