/*
 * Keeps an in-memory list of recent search picks and shows each one as a ProfileSearchCell with a
 * name. putRecentSearch moves an entry to the front and redraws. Binding takes the name from the
 * stored user or chat, or looks the user up by id as a last resort. The list lasts only as long as
 * the adapter.
 */
package org.sylelin.ui.Adapters

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.sylelin.messenger.MessagesController
import org.sylelin.messenger.UserObject
import org.sylelin.tgnet.TLObject
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Cells.ProfileSearchCell

/**
 * The chat list's search results. With no query it lists the recent searches (the chats opened from a
 * search, newest first); [putRecentSearch] adds one.
 */
class DialogsSearchAdapter(
    private val context: Context,
    private val currentAccount: Int,
    private val resourcesProvider: Theme.ResourcesProvider?,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** A recent search: the dialog and the user or chat it showed. */
    class RecentSearchObject(@JvmField val did: Long, @JvmField val `object`: TLObject)

    private val recent = ArrayList<RecentSearchObject>()

    /** The recent searches, newest first. */
    val recentSearch: List<RecentSearchObject> get() = recent

    /** Puts [obj] (the user or chat of [did]) first among the recent searches. */
    fun putRecentSearch(did: Long, obj: TLObject) {
        // Removing every entry with the same did first keeps each dialog once: putting a dialog
        // that is already third moves it to the front instead of adding it twice.
        recent.removeAll { it.did == did }
        recent.add(0, RecentSearchObject(did, obj))
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = recent.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val cell = ProfileSearchCell(context, resourcesProvider)
        cell.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
        return object : RecyclerView.ViewHolder(cell) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = recent[position]
        // A user gives its display name and a chat its title; any other object falls back to the
        // loaded user with that did, and the name is null when there is none.
        val name = when (val o = item.`object`) {
            is TLRPC.User -> UserObject.getUserName(o)
            is TLRPC.Chat -> o.title
            else -> MessagesController.getInstance(currentAccount).getUser(item.did)?.let { UserObject.getUserName(it) }
        }
        (holder.itemView as ProfileSearchCell).setData(item.did, name)
    }
}
