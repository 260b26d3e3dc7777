/*
 * Lists the account's contacts, the signed-in user left out and sorted by lowercased display name,
 * as check-box rows; a tap toggles the contact's id in an ordered set. The Next menu item hands
 * that set to the title step. Its delegate, once the chat exists, takes this screen off the stack
 * and has the title step present the new chat in its own place.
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
import org.sylelin.ui.Cells.CheckBoxCell
import org.sylelin.ui.Components.LayoutHelper
import org.sylelin.ui.Components.RecyclerListView

/**
 * The new group screen, opened from the chat list's options popup: the account's contacts, a tap picking
 * one; Next goes on with the picked ones to [GroupCreateFinalActivity], and the created group opens.
 */
class GroupCreateActivity(args: Bundle?) : BaseFragment(args) {

    /** The ids of the picked contacts, in the order they were picked. */
    private val picked = LinkedHashSet<Long>()

    override fun createView(context: Context): View {
        actionBar?.setTitle(LocaleController.getString(R.string.NewGroup))
        actionBar?.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar?.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            // -1 is the back button; NEXT is the one menu item this screen adds.
            override fun onItemClick(id: Int) { if (id == -1) finishFragment() else if (id == NEXT) openFinal() }
        })
        actionBar?.createMenu()?.addItem(NEXT, LocaleController.getString(R.string.Next))
        // The contact list is read once here, so contacts added while the screen is open only show
        // once the view is created again. The adapter and the click listener both index this same
        // list.
        val users = ContactsController.getInstance(currentAccount).contactsDict.values
            .filter { it.id != userConfig.clientUserId }
            .sortedBy { UserObject.getUserName(it).lowercase() }
        val root = FrameLayout(context)
        root.setBackgroundColor(getThemedColor(Theme.key_windowBackgroundWhite))
        val listView = RecyclerListView(context, resourceProvider)
        listView.layoutManager = LinearLayoutManager(context)
        listView.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = users.size
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                RecyclerListView.Holder(CheckBoxCell(parent.context, 1, resourceProvider).apply {
                    layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
                })
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val user = users[position]
                (holder.itemView as CheckBoxCell).setText(UserObject.getUserName(user), null, user.id in picked, position < users.size - 1)
            }
        }
        listView.setOnItemClickListener { view, position ->
            val user: TLRPC.User = users.getOrNull(position) ?: return@setOnItemClickListener
            // remove returns false when the id was not picked, so one tap toggles: a picked id
            // leaves the set, any other is added at its end.
            if (!picked.remove(user.id)) picked.add(user.id)
            (view as CheckBoxCell).setChecked(user.id in picked, true)
        }
        root.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT))
        fragmentView = root
        return root
    }

    /** The title step for the picked contacts (none picked: nothing); once the group is made, its chat replaces both steps. */
    private fun openFinal() {
        if (picked.isEmpty()) return
        // The ids travel as a long array under "result", in the order they were picked, which is
        // the array GroupCreateFinalActivity turns into the request's users.
        val final = GroupCreateFinalActivity(Bundle().apply { putLongArray("result", picked.toLongArray()) })
        final.setDelegate(object : GroupCreateFinalActivity.GroupCreateFinalActivityDelegate {
            override fun didStartChatCreation() {}
            override fun didFailChatCreation() {}
            override fun needOpenInviteLink(chat: TLRPC.TL_chatInviteExported?) {}
            override fun didFinishChatCreation(fragment: GroupCreateFinalActivity?, chatId: Long) {
                // This screen leaves the stack first, so once the title step has given way to the
                // chat, going back skips both steps.
                removeSelfFromStack()
                fragment?.presentFragment(ChatActivity(Bundle().apply { putLong("chat_id", chatId) }), true)
            }
        })
        presentFragment(final)
    }

    private companion object {
        const val NEXT = 1
    }
}
