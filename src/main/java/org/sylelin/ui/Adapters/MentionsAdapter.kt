/*
 * Filters the mention panel's candidates from the senders of the chat's loaded messages, not from
 * a member list. searchUsernameOrHashtag rebuilds found and contextBot on every call, then
 * notifies both the list and the onChanged callback. getItem and binding read found. A space after
 * a name of one letter or more looks for an inline bot; anything else is a prefix search.
 */
package org.sylelin.ui.Adapters

import android.content.Context
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.MessageObject
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.UserObject
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Components.RecyclerListView

/**
 * The rows of the mentions panel: for a text "@query" the users of the chat (the senders of its
 * loaded messages) whose name or username starts with the query, newest sender first. A query
 * that names an inline bot ("@bot ...") is a bot context: the bot's placeholder is the caption.
 */
class MentionsAdapter(
    private val context: Context,
    private val currentAccount: Int,
    private val resourcesProvider: Theme.ResourcesProvider?,
    private val onChanged: () -> Unit,
) : RecyclerListView.SelectionAdapter<RecyclerView.ViewHolder>() {

    private val found = ArrayList<TLRPC.User>()
    var contextBot: TLRPC.User? = null
        private set
    private var searchingMentions = false

    /** The chat is searched by sender (the search field's "from" mode) rather than by text. */
    fun setSearchingMentions(value: Boolean) {
        searchingMentions = value
    }

    fun isBotContext(): Boolean = contextBot != null

    fun getBotCaption(): String? = contextBot?.bot_inline_placeholder

    /**
     * Finds the users for [text] (null: clears the rows); [messages] are the chat's loaded messages,
     * whose senders are the candidates. With [usernameOnly] only usernames are matched.
     */
    fun searchUsernameOrHashtag(text: CharSequence?, position: Int, messages: ArrayList<MessageObject>?, usernameOnly: Boolean, forSearch: Boolean) {
        found.clear()
        // Both results are reset first, so a call with null text or text without a leading @
        // leaves an empty panel and no bot.
        contextBot = null
        val value = text?.toString()
        if (value != null && value.startsWith("@")) {
            val controller = MessagesController.getInstance(currentAccount)
            val seen = HashSet<Long>()
            // Only positive sender ids count, each once in the order first seen, and only those
            // the controller has loaded become candidates.
            val senders = (messages ?: emptyList<MessageObject>()).mapNotNull { message ->
                message.getFromChatId().takeIf { it > 0 && seen.add(it) }?.let { controller.getUser(it) }
            }
            val space = value.indexOf(' ')
            // space > 1 needs at least one character between @ and the space, so @gif cats checks
            // the username gif. @ cats and every forSearch call go to the prefix search instead.
            if (space > 1 && !forSearch) {
                val name = value.substring(1, space)
                // The bot has to be a loaded sender with an inline placeholder; the username
                // comparison ignores case.
                contextBot = senders.firstOrNull { it.bot && it.bot_inline_placeholder != null && it.username.equals(name, true) }
            } else {
                // The query drops the @, outer spaces and case, so @Ann matches the username anna
                // or a name word Annie. A lone @ gives an empty query, which matches every sender.
                val query = value.substring(1).trim().lowercase()
                for (user in senders) {
                    val username = user.username?.lowercase() ?: ""
                    val name = UserObject.getUserName(user).lowercase()
                    // Splitting the display name on spaces lets any word match. usernameOnly turns
                    // this off, and users without a username then never match a non-empty query.
                    val matches = username.startsWith(query) ||
                        !usernameOnly && name.split(' ').any { it.startsWith(query) }
                    if (matches) found.add(user)
                }
            }
        }
        notifyDataSetChanged()
        onChanged()
    }

    fun getItem(position: Int): TLRPC.User? = found.getOrNull(position)

    override fun getItemCount(): Int = found.size

    override fun isEnabled(holder: RecyclerView.ViewHolder): Boolean = true

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = TextView(context)
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
        view.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText, resourcesProvider))
        view.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(10), AndroidUtilities.dp(16), AndroidUtilities.dp(10))
        view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return RecyclerListView.Holder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val user = found[position]
        (holder.itemView as TextView).text = UserObject.getUserName(user) + (user.username?.let { "  @$it" } ?: "")
    }
}
