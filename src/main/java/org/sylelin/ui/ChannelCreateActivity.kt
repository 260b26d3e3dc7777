/*
 * Builds a small form (a name field, a description field and a create button) and turns a tap on
 * the button into one channels.createChannel request. createChannel trims both fields and refuses
 * to send while the name is blank or a request is still pending. The creating flag is the only
 * state shared between the tap and the answer. The answer is handled on the UI thread: the first
 * chat of the returned Updates goes to MessagesController, and a chat screen for it replaces this
 * one. Any other answer only lets the user tap again.
 */
package org.sylelin.ui

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.EditText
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
 * The new channel screen (its `step` argument says which step), opened from the chat list's options popup.
 * Step 0 takes the channel's name and description and sends `channels.createChannel`; the created
 * channel is listed as a chat that receives a message is, and opens in place of this screen.
 */
class ChannelCreateActivity(args: Bundle?) : BaseFragment(args) {

    /**
     * Null until createView builds the form. createChannel reads it with safe calls, so a missing
     * field yields an empty title and no request is sent.
     */
    private var nameField: EditText? = null
    private var descriptionField: EditText? = null
    /**
     * True from the moment a request goes out until its answer is handled on the UI thread; while
     * it is true, further taps on the button return at once.
     */
    private var creating = false

    override fun createView(context: Context): View {
        actionBar?.setTitle(LocaleController.getString(R.string.NewChannel))
        actionBar?.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar?.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            // Id -1 is the back arrow, the only item this screen's action bar handles.
            override fun onItemClick(id: Int) { if (id == -1) finishFragment() }
        })
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.setBackgroundColor(getThemedColor(Theme.key_windowBackgroundWhite))
        // A local helper that builds one EditText with the given hint and padding and appends it
        // to root, so the fields appear top to bottom in the order they are created.
        fun field(hint: Int) = EditText(context).also {
            it.hint = LocaleController.getString(hint)
            it.setPadding(AndroidUtilities.dp(20f), AndroidUtilities.dp(16f), AndroidUtilities.dp(20f), AndroidUtilities.dp(16f))
            root.addView(it, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT))
        }
        nameField = field(R.string.EnterChannelName)
        descriptionField = field(R.string.DescriptionPlaceholder)
        val create = TextView(context)
        create.text = LocaleController.getString(R.string.CreateChannelButton)
        create.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        create.setTextColor(getThemedColor(Theme.key_windowBackgroundWhiteBlueText4))
        create.setPadding(AndroidUtilities.dp(20f), AndroidUtilities.dp(14f), AndroidUtilities.dp(20f), AndroidUtilities.dp(14f))
        create.setOnClickListener { createChannel() }
        root.addView(create, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT))
        fragmentView = root
        return root
    }

    /** Sends `channels.createChannel` once; an empty name does nothing. */
    private fun createChannel() {
        // Trimmed before the check, so a name made only of spaces counts as empty; a null field or
        // null text also becomes empty through orEmpty.
        val title = nameField?.text?.toString()?.trim().orEmpty()
        // Both guards return before creating is set, so a rejected tap leaves the screen ready for
        // the next one.
        if (creating || title.isEmpty()) return
        creating = true
        val req = TLRPC.TL_channels_createChannel()
        // broadcast = true asks for a channel rather than a megagroup.
        req.broadcast = true
        req.title = title
        // An empty or missing description is sent as empty text, because orEmpty never yields
        // null.
        req.about = descriptionField?.text?.toString()?.trim().orEmpty()
        ConnectionsManager.getInstance(currentAccount).sendRequest(req) { response, _ ->
            AndroidUtilities.runOnUIThread {
                // Cleared before the answer is inspected, so an error or an answer without a chat
                // lets the user tap again.
                creating = false
                // Only an Updates answer carries the new chat; its first chat is taken as the
                // channel, and any other answer ends here.
                val channel = (response as? TLRPC.Updates)?.chats?.firstOrNull() ?: return@runOnUIThread
                // The updates are applied before the chat screen opens, because
                // ChatActivity.onFragmentCreate returns false when neither MessagesController nor
                // storage knows the chat id.
                messagesController.processUpdates(response, false)
                // The second argument removes this screen, so going back from the new chat does
                // not return to the form.
                presentFragment(ChatActivity(Bundle().apply { putLong("chat_id", channel.id) }), true)
            }
        }
    }
}
