/*
 * Shows the chat's found messages as text rows of at most two lines. The adapter holds the results
 * list by reference and never notifies itself. The row count and contents therefore follow
 * whatever that list holds at each layout.
 */
package org.sylelin.ui.Adapters

import android.content.Context
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.MessageObject
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Components.RecyclerListView

/**
 * The rows of the chat's search results list: one row a found message (its text), newest first.
 * [results] is the chat's list of found messages; the chat calls notifyDataSetChanged when it changes.
 */
class MessagesSearchAdapter(
    private val context: Context,
    private val resourcesProvider: Theme.ResourcesProvider?,
    val results: List<MessageObject>,
) : RecyclerListView.SelectionAdapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = results.size

    override fun isEnabled(holder: RecyclerView.ViewHolder): Boolean = true

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = TextView(context)
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
        view.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText, resourcesProvider))
        view.setPadding(AndroidUtilities.dp(16f), AndroidUtilities.dp(10f), AndroidUtilities.dp(16f), AndroidUtilities.dp(10f))
        // At most two lines per row, cut with an ellipsis, so a long message keeps its row short.
        view.maxLines = 2
        view.ellipsize = android.text.TextUtils.TruncateAt.END
        view.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
        return object : RecyclerView.ViewHolder(view) {}
    }

    /**
     * The position maps straight to the list index, so the list must not shrink between counting
     * and binding.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as TextView).text = results[position].messageText
    }
}
