/*
 * Shows a title field and a create button. The button trims the title and sends one create-chat
 * request with the users passed in the arguments. The reply is handled on the UI thread: a reply
 * without a chat reports failure, otherwise the updates are processed and the delegate gets the
 * new chat's id. The creating flag keeps a second tap from sending while a request is out.
 */
package org.sylelin.ui

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView
import org.sylelin.messenger.AndroidUtilities
import org.sylelin.messenger.LocaleController
import org.sylelin.messenger.R
import org.sylelin.tgnet.ConnectionsManager
import org.sylelin.tgnet.TLRPC
import org.sylelin.ui.ActionBar.ActionBar
import org.sylelin.ui.ActionBar.BaseFragment
import org.sylelin.ui.ActionBar.Theme
import org.sylelin.ui.Components.LayoutHelper

/**
 * The last step of creating a group: its title (preset from the "title" argument), then
 * `messages.createChat` with the users of the "result" argument. The [GroupCreateFinalActivityDelegate]
 * hears when the request starts, when it failed and the id of the created chat.
 */
class GroupCreateFinalActivity(args: Bundle?) : BaseFragment(args) {

    /** Told how the creation goes. */
    interface GroupCreateFinalActivityDelegate {
        fun didStartChatCreation()
        fun didFinishChatCreation(fragment: GroupCreateFinalActivity?, chatId: Long)
        fun didFailChatCreation()
        fun needOpenInviteLink(chat: TLRPC.TL_chatInviteExported?)
    }

    /**
     * Set by the screen that opens this one, before it is shown; with none set the chat is still
     * created but no one is told.
     */
    private var delegate: GroupCreateFinalActivityDelegate? = null
    private var titleField: EditText? = null
    /**
     * True from the send until the reply reaches the UI thread, where it is cleared on success and
     * failure alike, so a failed attempt can be tried again.
     */
    private var creating = false

    fun setDelegate(delegate: GroupCreateFinalActivityDelegate?) { this.delegate = delegate }

    override fun createView(context: Context): View {
        actionBar?.setTitle(LocaleController.getString(R.string.NewGroup))
        actionBar?.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar?.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) {
                if (id == -1) finishFragment()
            }
        })
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.setBackgroundColor(getThemedColor(Theme.key_windowBackgroundWhite))
        val field = EditText(context)
        field.hint = LocaleController.getString(R.string.EnterGroupNamePlaceholder)
        // Without a "title" argument the field starts empty and shows the hint.
        field.setText(arguments?.getString("title") ?: "")
        field.setPadding(AndroidUtilities.dp(20f), AndroidUtilities.dp(16f), AndroidUtilities.dp(20f), AndroidUtilities.dp(16f))
        root.addView(field, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT))
        titleField = field
        val create = TextView(context)
        create.text = LocaleController.getString(R.string.CreateGroupButton)
        create.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        create.setTextColor(getThemedColor(Theme.key_windowBackgroundWhiteBlueText4))
        create.setPadding(AndroidUtilities.dp(20f), AndroidUtilities.dp(14f), AndroidUtilities.dp(20f), AndroidUtilities.dp(14f))
        create.setOnClickListener { createChat() }
        root.addView(create, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT))
        fragmentView = root
        return root
    }

    /** Sends `messages.createChat` once; an empty title does nothing. */
    fun createChat() {
        // Whitespace alone counts as empty: a title of "  " sends nothing and leaves the flag
        // untouched.
        val title = titleField?.text?.toString()?.trim().orEmpty()
        if (creating || title.isEmpty()) return
        creating = true
        val req = TLRPC.TL_messages_createChat()
        req.title = title
        // Without a "result" array the request goes out with no users.
        arguments?.getLongArray("result")?.forEach { req.users.add(messagesController.getInputUser(it)) }
        // Told before the request is sent, on the thread that called createChat.
        delegate?.didStartChatCreation()
        ConnectionsManager.getInstance(currentAccount).sendRequest(req) { response, _ ->
            AndroidUtilities.runOnUIThread {
                creating = false
                // Any reply that is not an Updates or that holds no chat, an error reply included,
                // counts as a failure.
                val chat = (response as? TLRPC.Updates)?.chats?.firstOrNull()
                if (chat == null) {
                    delegate?.didFailChatCreation()
                    return@runOnUIThread
                }
                // The answer's chat-created message lists the group, as a received message lists its chat.
                messagesController.processUpdates(response, false)
                // This screen is passed so the delegate can present the chat from it.
                delegate?.didFinishChatCreation(this, chat.id)
            }
        }
    }
}
