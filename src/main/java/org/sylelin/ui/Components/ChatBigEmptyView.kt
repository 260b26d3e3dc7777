package org.sylelin.ui.Components

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import org.sylelin.messenger.AndroidUtilities
import org.sylelin.ui.ActionBar.Theme

/**
 * The centred note a chat shows while it has no messages (a secret chat, saved messages, a group
 * just made): one status line, drawn in the chat's service colours.
 */
open class ChatBigEmptyView(
    context: Context,
    val parentView: View?,
    val type: Int,
    private val resourcesProvider: Theme.ResourcesProvider?,
) : LinearLayout(context) {
    private val statusTextView = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(12), AndroidUtilities.dp(16), AndroidUtilities.dp(12))
        statusTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
        statusTextView.gravity = Gravity.CENTER
        statusTextView.setTextColor(Theme.getColor(Theme.key_chat_serviceText, resourcesProvider))
        addView(statusTextView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER))
    }

    fun setStatusText(text: CharSequence?) { statusTextView.text = text }

    fun setTextColor(color: Int) { statusTextView.setTextColor(color) }

    companion object {
        const val EMPTY_VIEW_TYPE_SECRET = 0
        const val EMPTY_VIEW_TYPE_GROUP = 1
        const val EMPTY_VIEW_TYPE_SAVED = 2
    }
}
