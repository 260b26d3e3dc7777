/*
 * Shows the account's contacts as a list of text cells, built once in createView. contacts() reads
 * the contacts controller's dictionary, drops the own user when allowSelf is false, and sorts by
 * lowercased display name. The adapter and the click listener index the same captured list. A tap
 * either hands the user to the delegate and closes, or opens that user's chat in place of this
 * screen.
 */
package org.sylelin.ui

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.sylelin.messenger.ContactsController
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.messenger.UserObject
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Cells.TextCell
import org.sylelin.ui.Components.LayoutHelper
import org.sylelin.ui.Components.RecyclerListView

/**
 * The account's contacts, by name. A tap opens the chat with the contact, or with `returnAsResult`
 * hands the user to the [ContactsActivityDelegate] and closes; `allowSelf = false` leaves the own user out.
 */
class ContactsActivity(args: Bundle?) : BaseFragment(args) {

    /** Receives the contact picked with `returnAsResult`. */
    fun interface ContactsActivityDelegate {
        fun didSelectContact(user: TLRPC.User, param: String?, activity: ContactsActivity?)
    }

    /**
     * Both flags come from the arguments. returnAsResult defaults to false and allowSelf to true,
     * so a bare screen opens chats and lists the own user.
     */
    private val returnAsResult = args?.getBoolean("returnAsResult", false) ?: false
    private val allowSelf = args?.getBoolean("allowSelf", true) ?: true
    private var delegate: ContactsActivityDelegate? = null

    fun setDelegate(delegate: ContactsActivityDelegate?) { this.delegate = delegate }

    /** The contacts shown, sorted by name. */
    fun contacts(): List<TLRPC.User> = ContactsController.getInstance(currentAccount).contactsDict.values
        .filter { allowSelf || it.id != userConfig.clientUserId }
        .sortedBy { UserObject.getUserName(it).lowercase() }

    override fun createView(context: Context): View {
        actionBar?.setTitle(LocaleController.getString(R.string.Contacts))
        actionBar?.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar?.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) { if (id == -1) finishFragment() }
        })
        // Captured once; the adapter and the click listener both index this list, so their
        // positions always match.
        val users = contacts()
        val root = FrameLayout(context)
        root.setBackgroundColor(getThemedColor(Theme.key_windowBackgroundWhite))
        val listView = RecyclerListView(context, resourceProvider)
        listView.layoutManager = LinearLayoutManager(context)
        listView.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = users.size
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                RecyclerListView.Holder(TextCell(parent.context).apply {
                    layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
                })
            // The second argument of setText draws a divider under every row except the last.
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                (holder.itemView as TextCell).setText(UserObject.getUserName(users[position]), position < users.size - 1)
            }
        }
        // getOrNull ignores positions outside the captured list.
        listView.setOnItemClickListener { _, position -> users.getOrNull(position)?.let { onContactClick(it) } }
        root.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT))
        fragmentView = root
        return root
    }

    private fun onContactClick(user: TLRPC.User) {
        // In result mode the delegate gets the user, a null param and this screen. The screen
        // closes afterwards even when no delegate is set.
        if (returnAsResult) {
            delegate?.didSelectContact(user, null, this)
            finishFragment()
            return
        }
        val args = Bundle()
        args.putLong("user_id", user.id)
        // Passing true removes this screen from the stack as the chat opens, so back from the chat
        // skips the contact list.
        presentFragment(ChatActivity(args), true)
    }
}
